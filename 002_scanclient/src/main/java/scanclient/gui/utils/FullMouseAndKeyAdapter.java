package scanclient.gui.utils;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;

/** A mouse adapter (clicks, motion, wheel) that takes key events as well; each method does nothing. */
public abstract class FullMouseAndKeyAdapter extends MouseAdapter implements KeyListener
{
    @Override
    public void keyTyped(KeyEvent e) {}

    @Override
    public void keyPressed(KeyEvent e) {}

    @Override
    public void keyReleased(KeyEvent e) {}
}
