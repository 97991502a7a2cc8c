/*
 * Layers painters into one: each non-null painter given to the constructor paints in turn with the
 * same object and size, so later ones draw over earlier ones.
 */
package scanclient.gui.utils.painters;

import java.awt.Graphics2D;
import java.util.Arrays;
import java.util.List;

import daltetec.gui.utils.painters.Painter;

/**
 * Paints its painters one over the other, in the order given.
 */
public class CompoundPainter<T> extends AbstractPainter<T> {

    private final List<Painter<T>> painters;

    @SafeVarargs
    public CompoundPainter(Painter<T>... painters) {
        // Arrays.asList gives a fixed-size list backed by the varargs array, so entries can be
        // replaced through getPainters but not added or removed.
        this.painters = Arrays.asList(painters);
    }

    public List<Painter<T>> getPainters() {
        return painters;
    }

    @Override
    protected void doPaint(Graphics2D g, T object, int width, int height) {
        for (Painter<T> p : painters) {
            if (p != null) {
                p.paint(g, object, width, height);
            }
        }
    }
}
