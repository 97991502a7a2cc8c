package scanclient.gui.annotations;

import java.awt.Font;

/**
 * Interface for publishing changes made to the font selection.
 */
public interface FontSelectionListener {

    public void hoverFontChanged(Font newFont);

    public void selectedFontChanged(Font newFont);

    public void fontSelectionCancelled();
}
