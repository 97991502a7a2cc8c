/*
 * Adds a context action that opens the selected pages in new tabs through the view. Unlike the
 * floating-window action, it does not ask the view whether tabs are supported. It is enabled for
 * any non-empty selection made only of Page nodes and is always available. The static initializer
 * fills a two-entry label table, but here entry 1 is the display name and entry 0 the
 * internationalization key.
 */
package scanclient.gui.actions;

import com.miriria.tc.model.object.ActionType;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import scanclient.ScanClientView;
import scanclient.model.Page;
import scanclient.model.WNode;

public class OpenInNewTabAction extends AbstractContextAction {

    /**
     * The target that receives the selected pages in actionPerformed.
     */
    private ScanClientView view;
    
    public OpenInNewTabAction(ContextProvider contextProvider, ScanClientView view) {
        super(contextProvider);
        // Index 1 serves as the name here, while getI18NKey returns index 0, the reverse of the
        // sibling actions.
        setInternationalizedName(labels[1]);
        this.view = view;
    }

    /**
     * Two decoded entries: index 0 is returned as the i18n key and index 1 is used as the action
     * name.
     */
    private final static String[] labels;

    // Decodes the encoded label table.
    static {
        String[] decoded = new String[2];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        int chunkLength = 21;
        int offset = -1;
        while (true) {
            // The pre-increment skips the length character before each chunk after the first. The
            // first pass reads positions 0 to 20 with the initial length of 21.
            char[] chars = encoded.substring(++offset, offset + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                // The key depends on position modulo seven, so it repeats every seven characters
                // of a chunk.
                switch (i % 7) {
                    case 0:
                        key = 44;
                        break;
                    case 1:
                        key = 163;
                        break;
                    case 2:
                        key = 176;
                        break;
                    case 3:
                        key = 209;
                        break;
                    case 4:
                        key = 79;
                        break;
                    case 5:
                        key = 139;
                        break;
                    default:
                        key = 54;
                        break;
                }
                // Each character is XORed with the fixed value combined with the positional key.
                chars[i] = (char) (chars[i] ^ (130 ^ key));
            }
            decoded[count++] = new String(chars).intern();
            // The character after a chunk sets the next chunk's length; decoding ends at the end
            // of the encoded text.
            if ((offset += chunkLength) < length) {
                chunkLength = encoded.charAt(offset);
            } else {
                break;
            }
        }
        labels = decoded;
    }

    /**
     * @return the key used when internationalizing this action.
     */
    @Override
    protected String getI18NKey() {
        return labels[0];
    }

    public ActionType getActionType() {
        return ActionType.OpenInNewTab;
    }

    public boolean isContextActionEnabled() {
        List selection = getSelection();
        // A null or empty selection disables the action.
        if (selection == null || selection.isEmpty()) {
            return false;
        }

        // All the selected nodes need to be of the specified type
        for (WNode node : (List<WNode>) selection) {
            if (!(node instanceof Page)) {
                return false;
            }
        }

        return true;
    }

    public void actionPerformed(ActionEvent e) {
        ArrayList<Page> pages = new ArrayList<Page>();

        // Failed casts are ignored, so only Page nodes reach the view.
        for (WNode node : getSelection()) {
            try {
                pages.add((Page) node);
            } catch (ClassCastException ex) {
                //OK, each selection should be a Page.
            }
        }

        // The collected pages are handed to the view together in one call.
        view.displayPages(pages);
    }

    @Override
    public boolean isAvailable() {
        // No permission check: every user is offered this action, and only the selection test
        // limits it.
        return true;
    }
}
