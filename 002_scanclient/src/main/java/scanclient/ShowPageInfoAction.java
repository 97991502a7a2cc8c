/*
 * Swing action that copies a Boolean value from the view's show-page-info action onto every image
 * viewer the view returns, so all viewers show or hide page info alike. The key for that value is
 * built once in the static block: each character of a literal is XOR-ed with the fixed key
 * combined with a mask picked by the character's position modulo 7.
 */
package scanclient;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import scanclient.gui.ImageViewerPanel;

class ShowPageInfoAction extends AbstractAction {
    final ScanClientView view;
    private static final String valueKey;

    ShowPageInfoAction(ScanClientView view, String name) {
        super(name);
        this.view = view;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        for (ImageViewerPanel im : this.view.getImageViewers()) {
            // The value is read through view.getShowPageInfoAction() rather than from the event,
            // and it is cast to Boolean, so a Boolean must already be stored under that key.
            im.setShowPageInfo((Boolean) this.view.getShowPageInfoAction().getValue(valueKey));
        }
    }

    // Decodes the obfuscated action value key.
    static {
        char[] chars = "".toCharArray();
        int charCount = chars.length;
        int key = 158;
        int pos = 0;
        while (true) {
            if (charCount <= pos) {
                valueKey = new String(chars).intern();
                break;
            }
            int mask;
            switch (pos % 7) {
                case 0:
                    mask = 179;
                    break;
                case 1:
                    mask = 60;
                    break;
                case 2:
                    mask = 155;
                    break;
                case 3:
                    mask = 235;
                    break;
                case 4:
                    mask = 61;
                    break;
                case 5:
                    mask = 195;
                    break;
                default:
                    mask = 70;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ (key ^ mask));
            pos++;
        }
    }
}
