package scanclient.gui.annotations;

/**
 * Interface for publishing changes made to the font size selection.
 */
public interface FontSizeSelectionListener {
    public void hoverFontSizeChanged(Integer size);
    public void selectedFontSizeChanged(Integer size);
    public void fontSizeSelectionCancelled();
}
