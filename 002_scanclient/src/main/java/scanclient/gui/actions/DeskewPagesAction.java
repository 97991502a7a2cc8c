package scanclient.gui.actions;

import com.miriria.tc.model.object.ActionType;
import com.miriria.gui.GuiPermission;

import java.awt.event.ActionEvent;

import scanclient.gui.IBatchActions;
import scanclient.gui.model.UserPermissions;
import scanclient.model.Page;
import scanclient.model.WNode;

public class DeskewPagesAction extends ImageManipulationAction {
    private static final String[] STRINGS = new String[2];

    static {
        // Strings are stored packed and masked; each chunk after the first is preceded by its length
        unpackStrings("", '\u0006', 82);
    }

    private static void unpackStrings(String packed, int length, int key) {
        int index = 0;
        int pos = 0;
        while (true) {
            char[] chars = packed.substring(pos, pos + length).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 27;
                        break;
                    case 1:
                        mask = 131;
                        break;
                    case 2:
                        mask = 114;
                        break;
                    case 3:
                        mask = 144;
                        break;
                    case 4:
                        mask = 71;
                        break;
                    case 5:
                        mask = 175;
                        break;
                    default:
                        mask = 223;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            STRINGS[index++] = new String(chars).intern();
            pos += length;
            if (pos >= packed.length()) {
                return;
            }
            length = packed.charAt(pos);
            pos++;
        }
    }

    public DeskewPagesAction(ContextProvider contextProvider, IBatchActions batchActionsImplementor) {
        super(contextProvider, batchActionsImplementor);
        setInternationalizedName(STRINGS[0]);
    }

    @Override
    protected String getI18NKey() {
        return STRINGS[1];
    }

    @Override
    public boolean isAvailable() {
        return UserPermissions.getInstance().isAllowed(GuiPermission.DESKEW_IMAGE);
    }

    @Override
    public ActionType getActionType() {
        return ActionType.Deskew;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        batchActionsImplementor.deskewPages(WNode.getNodesListOfClass(getSelection(), Page.class));
    }
}
