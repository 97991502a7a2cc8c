/*
 * Rotates a list of pages by one angle as a background task, showing a progress message per page
 * and logging the elapsed time at debug level. When Page.autoRotateBothSides is set, it first
 * prunes the list so only one side of each two-sided pair is passed to Page.rotate.
 */
package scanclient.gui.tasks;

import java.awt.Component;
import java.util.List;

import scanclient.model.Page;

import daltetec.gui.GuiConfig;

public class RotatePagesTask extends AbstractImageManipulationTask {

    /**
     * Applied to every remaining page through Page.rotate.
     */
    private final double angle;
    private static final String[] strings;

    // Decodes the string table.
    static {
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        // Same chunk layout as the other task tables: the first length is this constant, each
        // later length is the char after the previous chunk, and chars are XORed with a
        // position-modulo-7 key.
        char chunkLength = '+';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int key;
                switch (j % 7) {
                    case 0:
                        key = 225;
                        break;
                    case 1:
                        key = 64;
                        break;
                    case 2:
                        key = 140;
                        break;
                    case 3:
                        key = 137;
                        break;
                    case 4:
                        key = 100;
                        break;
                    case 5:
                        key = 30;
                        break;
                    default:
                        key = 80;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (114 ^ key));
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
            } else {
                break;
            }
        }
        strings = decoded;
    }

    public RotatePagesTask(List<Page> pages, double angle) {
        this(pages, angle, null);
    }

    public RotatePagesTask(List<Page> pages, double angle, Component component) {
        super(pages, component);
        this.angle = angle;
    }

    @Override protected Object doInBackground() throws Exception {
        long begin = System.currentTimeMillis();

        // The pages list itself is changed: for [A, B] where B is A's other side, B is removed and
        // only A stays. Removing a side that is not in the list does nothing.
        if (Page.autoRotateBothSides) {
            for (int j = 0; j < pages.size(); j++) {
                final Page side2 = pages.get(j).getOtherSide();
                if (side2 != null) {
                    pages.remove(side2);
                }
            }
        }

        // The total shown in the message is the size after any pruning above.
        int i = 0;
        for (Page page : pages) {
            setMessage(GuiConfig.getTransMsg(strings[2], strings[1], ++i, pages.size()));
            page.rotate(angle, true, true);
        }

        // The end time is taken only when debug logging is on; the log gets the page count and the
        // elapsed milliseconds.
        if (logger.isDebugEnabled()) {
            long end = System.currentTimeMillis();
            logger.debug(String.format(strings[0], pages.size(), end - begin));
        }
        return null;
    }
}
