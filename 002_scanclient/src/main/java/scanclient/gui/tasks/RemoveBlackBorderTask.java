/*
 * Runs the black-border removal over a list of pages as a background task, updating a progress
 * message before each page. Every page in the list gets the same crop flag, and the per-page work
 * is left to Page.removeBlackBorder.
 */
package scanclient.gui.tasks;

import java.awt.Component;
import java.util.List;

import scanclient.model.Page;

import daltetec.gui.GuiConfig;

public class RemoveBlackBorderTask extends AbstractImageManipulationTask {

    /**
     * Passed unchanged to every page's removeBlackBorder call.
     */
    private final boolean crop;
    private static final String[] strings;

    // Decodes the string table.
    static {
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        // The packed data is read as consecutive chunks: the first chunk length is this constant,
        // each later length is the char that directly follows the previous chunk, and each char is
        // XORed with a key picked by its position modulo 7; decoding stops once the offset reaches
        // the packed length.
        char chunkLength = '\u0015';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int key;
                switch (j % 7) {
                    case 0:
                        key = 185;
                        break;
                    case 1:
                        key = 225;
                        break;
                    case 2:
                        key = 199;
                        break;
                    case 3:
                        key = 174;
                        break;
                    case 4:
                        key = 68;
                        break;
                    case 5:
                        key = 152;
                        break;
                    default:
                        key = 75;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (169 ^ key));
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

    public RemoveBlackBorderTask(List<Page> pages, boolean crop, Component component) {
        super(pages, component);
        this.crop = crop;
    }

    @Override protected Object doInBackground() throws Exception {
        int i = 0;
        for (Page page : pages) {
            // The pre-increment makes the counter 1-based, so for three pages the message gets 1
            // of 3, 2 of 3, then 3 of 3 as its counter and total arguments.
            setMessage(GuiConfig.getTransMsg(strings[0], strings[1], ++i, pages.size()));
            page.removeBlackBorder(crop);
        }
        return null;
    }
}
