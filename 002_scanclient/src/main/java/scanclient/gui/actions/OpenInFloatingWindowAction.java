/*
 * Adds a context action that opens each selected page in its own floating window through the view.
 * It is enabled only when the view supports opening pages in tabs and the selection is a non-empty
 * set of Page nodes. It is always available, with no permission check. The static initializer
 * fills a two-entry label table: entry 0 becomes the display name and entry 1 the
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

public class OpenInFloatingWindowAction extends AbstractContextAction {

    /**
     * Used both to test tab support in isContextActionEnabled and to show the pages in
     * actionPerformed.
     */
    private ScanClientView view;
    
    public OpenInFloatingWindowAction(ContextProvider contextProvider, ScanClientView view) {
        super(contextProvider);
        this.view = view;
        // The label table is ready here because the static initializer runs before any
        // constructor.
        setInternationalizedName(labels[0]);
    }

    /**
     * Two decoded entries: index 0 is the action name and index 1 the i18n key.
     */
    private final static String[] labels;

    // Decodes the encoded label table.
    static {
        String[] decoded = new String[2];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        int chunkLength = 22;
        int offset = -1;
        while (true) {
            // The pre-increment skips the length character before each chunk after the first. The
            // first pass reads positions 0 to 21 with the initial length of 22.
            char[] chars = encoded.substring(++offset, offset + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                // The key is chosen by position modulo seven, so it repeats every seven characters
                // of a chunk.
                switch (i % 7) {
                    case 0:
                        key = 245;
                        break;
                    case 1:
                        key = 239;
                        break;
                    case 2:
                        key = 197;
                        break;
                    case 3:
                        key = 14;
                        break;
                    case 4:
                        key = 17;
                        break;
                    case 5:
                        key = 142;
                        break;
                    default:
                        key = 138;
                        break;
                }
                // Each character is XORed with the fixed value combined with the positional key.
                chars[i] = (char) (chars[i] ^ (121 ^ key));
            }
            decoded[count++] = new String(chars).intern();
            // The character following a chunk gives the next chunk's length; the loop ends at the
            // end of the encoded text.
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
        return labels[1];
    }

    public ActionType getActionType() {
        return ActionType.OpenInFloatingWindow;
    }

    public boolean isContextActionEnabled() {
     
        //If the view can't open in tab, "open in floating window" isn't supported either.
        if (!view.canOpenPageInTab()) {
            return false;
        }
        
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

    public boolean isAvailable() {
        // Offered to every user regardless of permissions; only isContextActionEnabled restricts
        // use.
        return true;
    }

    public void actionPerformed(ActionEvent e) {
        ArrayList<Page> pages = new ArrayList<Page>();

        // Nodes that fail the cast to Page are skipped, so a mixed selection passes only its pages
        // on to the view.
        for (WNode node : getSelection()) {
            try {
                pages.add((Page) node);
            } catch (ClassCastException ex) {
                //OK, each selection should be a Page.
            }
        }

        // All collected pages go to the view in one call.
        view.displayPagesInFloatingWindows(pages);
    }
}
