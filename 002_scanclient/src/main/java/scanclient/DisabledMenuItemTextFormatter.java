/*
 * Rewrites popup menu item texts just before the menu shows. A named, disabled item whose text
 * starts with a given prefix has one pattern's matches removed. If the rest then matches a
 * three-group pattern, the text is rebuilt through a format string that also gets the inactive
 * text colour as hex. The patterns and the format come from four strings unmasked once in the
 * static block.
 */
package scanclient;

import java.awt.SystemColor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import daltetec.gui.utils.SwingUtils;

class DisabledMenuItemTextFormatter implements PopupMenuListener {
        /**
         * Filled by the static block: index 0 is the three-group regex, 1 the regex removed from
         * texts, 2 the format string, and 3 the required text prefix.
         */
        private static final String[] popupPatterns;
        final ScanClientView view;

        // Decodes the obfuscated string constants, stored as two packed blocks of length-prefixed chunks.
        static {
            // Two packed blocks are read in turn. The first chunk length of each block is fixed in
            // the code; each later chunk is preceded by one character giving its length.
            String[] decoded = new String[4];
            int count = 0;
            String packed = "";
            int packedLength = packed.length();
            int chunkLength = '\'';
            int offset = -1;
            int key = 70;
            boolean secondBlock = false;
            while (true) {
                offset++;
                decoded[count++] = decode(packed.substring(offset, offset + chunkLength), key);
                offset += chunkLength;
                // Another chunk follows in this block; its length is the character at offset,
                // which the increment at the loop top then skips.
                if (offset < packedLength) {
                    chunkLength = packed.charAt(offset);
                    continue;
                }
                // A block has ended: stop after the second, otherwise switch to the second block
                // with its own first length and key.
                if (secondBlock) {
                    break;
                }
                secondBlock = true;
                packed = "";
                packedLength = packed.length();
                chunkLength = '+';
                offset = -1;
                key = 207;
            }
            popupPatterns = decoded;
        }

        DisabledMenuItemTextFormatter(ScanClientView view) {
            this.view = view;
        }

        /**
         * Each character is XORed with key XOR a mask chosen by its position modulo 7, so the
         * masks repeat every seven characters and applying it twice restores the input.
         */
        private static String decode(String encoded, int key) {
            char[] chars = encoded.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 10;
                        break;
                    case 1:
                        mask = 131;
                        break;
                    case 2:
                        mask = 178;
                        break;
                    case 3:
                        mask = 168;
                        break;
                    case 4:
                        mask = 213;
                        break;
                    case 5:
                        mask = 27;
                        break;
                    default:
                        mask = 219;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            return new String(chars).intern();
        }

        public void popupMenuCanceled(PopupMenuEvent e) { }

        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            JPopupMenu popupMenu = (JPopupMenu) e.getSource();
            // Compiled once on each showing, before the loop, and shared by every item of this
            // menu.
            Pattern startsWithPtrnWithDesc = Pattern.compile(popupPatterns[0]);
            for (MenuElement menuElement : SwingUtils.getAllMenuElements(popupMenu)) {
                if (menuElement instanceof JMenuItem) {
                    JMenuItem menuItem = (JMenuItem) menuElement;
                    // Unnamed items are left untouched.
                    if (menuItem.getName() == null) continue;
                    boolean menuEnabled = menuItem.isEnabled();
                    String menuText = view.getAbstractButtonText(menuItem);
                    // Enabled items and items without the prefix keep their text, though setText
                    // below still writes it back.
                    if (!menuEnabled && menuText.startsWith(popupPatterns[3])) {
                        menuText = menuText.replaceAll(popupPatterns[1], "");
                        Matcher matcher = startsWithPtrnWithDesc.matcher(menuText);
                        // The alpha byte is masked off: an inactive grey of 0xFF808080 gives
                        // "808080".
                        String disabledTextColor = "" + Integer.toHexString(SystemColor.textInactiveText.getRGB() & 0xFFFFFF);
                        // If the stripped text does not match, it is written back stripped but
                        // otherwise unchanged.
                        if (matcher.matches()) {
                            menuText = String.format(popupPatterns[2],
                                    matcher.group(1), disabledTextColor, matcher.group(2), matcher.group(3));
                        }
                    }
                    menuItem.setText(menuText);
                }
            }
        }

        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) { }
    }
