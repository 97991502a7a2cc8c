package scanclient.gui.designer;

import com.miriria.tc.model.object.PagePosition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;

import scanclient.gui.theme.GuiTheme;

import daltetec.model.cognition.CDocument;
import daltetec.model.cognition.CGroup;
import daltetec.model.cognition.CPage;

final class DocumentTypesPanelDemo
implements Runnable {
    final GuiTheme guiTheme;
    private static final String[] strings;

    // decodes the obfuscated string table, stored in two encoded blocks
    static {
        String[] decoded = new String[18];
        int index = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0007';
        int position = -1;
        int key = 243;
        boolean secondBlock = false;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 101;
                        break;
                    case 1:
                        mask = 84;
                        break;
                    case 2:
                        mask = 3;
                        break;
                    case 3:
                        mask = 82;
                        break;
                    case 4:
                        mask = 195;
                        break;
                    case 5:
                        mask = 153;
                        break;
                    default:
                        mask = 203;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            decoded[index++] = new String(chars).intern();
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\u000b';
            position = -1;
            key = 115;
            secondBlock = true;
        }
        strings = decoded;
    }

    DocumentTypesPanelDemo(GuiTheme guiTheme) {
        this.guiTheme = guiTheme;
    }

    @Override
    public void run() {
        JFrame jFrame = new JFrame();
        jFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        CGroup[] groups = new CGroup[2];
        groups[0] = new CGroup(strings[7], Arrays.asList(new CDocument(strings[16], new ArrayList<CPage>(Arrays.asList(new CPage(strings[1], PagePosition.First), new CPage(strings[17], PagePosition.Middle), new CPage(strings[10], PagePosition.Last))), -1, -1), new CDocument(strings[2], new ArrayList<CPage>(Arrays.asList(new CPage(strings[3], PagePosition.First), new CPage(strings[0], PagePosition.Middle), new CPage(strings[6], PagePosition.Last))), -1, 10)));
        groups[1] = new CGroup(strings[5], Arrays.asList(new CDocument(strings[11], new ArrayList<CPage>(Arrays.asList(new CPage(strings[8], PagePosition.First), new CPage(strings[15], PagePosition.Middle), new CPage(strings[13], PagePosition.Last))), 3, -1), new CDocument(strings[14], new ArrayList<CPage>(Arrays.asList(new CPage(strings[12], PagePosition.First), new CPage(strings[9], PagePosition.Middle), new CPage(strings[4], PagePosition.Last))), 4, 9)));
        List<CGroup> list = Arrays.asList(groups);
        DocumentTypesPanel.ClassStatusesModel classStatusesModel = new DemoClassStatusesModel(this);
        DocumentTypesPanel documentTypesPanel = new DocumentTypesPanel(null);
        documentTypesPanel.setGroups(list, classStatusesModel);
        documentTypesPanel.applyTheme(this.guiTheme);
        jFrame.getContentPane().add(documentTypesPanel);
        jFrame.setSize(400, 700);
        jFrame.setVisible(true);
    }
}
