package scanclient.gui.print;

import java.awt.Font;

/**
 * Contains information about the header and footer of a page.
 * It holds the text and font of the payload, and handles
 * a line separator.
 */
public class HFInfo {
    private Font font;
    private String leading;
    private String trailing;
    private String centered;
    private boolean separator;

    /**
     * Creates a new header and footer info
     * @param leading the left justified text
     * @param centered the centered text
     * @param trailing the right justified text
     * @param font the font to use
     * @param separator if a line separator should be drawn
     */
    public HFInfo(final String leading, final String centered, final String trailing,
                  final Font font, final boolean separator) {
        this.leading = leading;
        this.trailing = trailing;
        this.centered = centered;
        this.font = font;
        this.separator = separator;
    }

    /**
     * Get the font;
     * @return the font
     */
    public Font getFont() {
        return font;
    }

    /**
     * Get the left justified text
     * @return the text
     */
    public String getLeftJustified() {
        return leading;
    }

    /**
     * Get the right justified text
     * @return the text
     */
    public String getRightJustified() {
        return trailing;
    }

    /**
     * Get the centered text
     * @return the text
     */
    public String getCentered() {
        return centered;
    }

    /**
     * Get if a line separator should be drawn
     * @return true if a line separator should be drawn
     */
    public boolean drawLineSeparator() {
        return separator;
    }
}
