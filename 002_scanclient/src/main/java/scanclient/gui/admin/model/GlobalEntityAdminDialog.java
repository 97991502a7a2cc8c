package scanclient.gui.admin.model;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

import scanclient.gui.theme.GuiTheme;
import scanclient.gui.theme.ThemableComponent;
import scanclient.model.DataSourceDef;
import scanclient.model.Job;
import scanclient.model.ObservableJobSetupData;
import scanclient.model.ScanProfile;
import scanclient.model.auth.perm.Permission;
import scanclient.model.index.DocumentClass;
import scanclient.model.index.FieldType;
import scanclient.model.index.FolderClass;
import scanclient.model.index.RecognitionProfile;

import daltetec.gui.components.DialogEx;
import daltetec.model.release.ReleaseDestination;

/**
 * Dialog for the administration of global entities.<br>
 * Loads a new admin panel from data and class and displays it.<br>
 */
public class GlobalEntityAdminDialog extends DialogEx implements ThemableComponent {

    private final static String[] STRINGS;

    // Decodes the string table used for titles and component names.
    static {
        String[] decoded = new String[16];
        int count = 0;
        String[] parts = new String[]{"", ""};
        int[] firstChunkLengths = new int[]{'\u0019', '\u000e'};
        int[] keys = new int[]{83, 205};
        int[] mask = new int[]{237, 218, 193, 13, 32, 57, 63};
        for (int part = 0; part < parts.length; part++) {
            String encoded = parts[part];
            int pos = 0;
            int chunkLength = firstChunkLengths[part];
            while (true) {
                char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
                for (int j = 0; j < chars.length; j++) {
                    chars[j] = (char) (chars[j] ^ (keys[part] ^ mask[j % 7]));
                }
                decoded[count++] = new String(chars).intern();
                pos += chunkLength;
                if (pos >= encoded.length()) {
                    break;
                }
                chunkLength = encoded.charAt(pos);
                pos++;
            }
        }
        STRINGS = decoded;
    }


    private AbstractGlobalEntityAdminPanel actualPanel = null;

    public GlobalEntityAdminDialog(final Window parent, final boolean modal) {
        super(parent, modal);
        initComponents();

        translate();
        this.getContentPane().setBackground(Color.white);
        pnlButtons.setVisible(false);
    }

    /**
     * Registers an external close button which disposes this {@link GlobalEntityAdminDialog}.
     *
     * @param cmdClose the button that closes this dialog
     */
    public void setCloseButton(final JButton cmdClose) {
        pnlButtons.setVisible(false);
        this.getRootPane().setDefaultButton(cmdClose);
        cmdClose.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                cmdCloseActionPerformed(evt);
            }
        });
    }


    public void loadData(final ObservableJobSetupData data, final Class clazz) {
        final AbstractGlobalEntityAdminPanel panel;
        if (clazz == Job.class) {
            JobAdminPanel jobAdminPanel = new JobAdminPanel();
            jobAdminPanel.initData(data);
            panel = jobAdminPanel;
            setTitle(getTransMsg(STRINGS[14]));
        } else if (clazz == DocumentClass.class) {
            DocumentClassAdminPanel documentClassAdminPanel = new DocumentClassAdminPanel();
            documentClassAdminPanel.initData(data, null);
            panel = documentClassAdminPanel;
            setTitle(getTransMsg(STRINGS[0]));
        } else if (clazz == FolderClass.class) {
            FolderClassAdminPanel folderClassAdminPanel = new FolderClassAdminPanel();
            folderClassAdminPanel.initData(data, null);
            panel = folderClassAdminPanel;
            setTitle(getTransMsg(STRINGS[13]));
        } else if (clazz == FieldType.class) {
            FieldTypeAdminPanel fieldTypeAdminPanel = new FieldTypeAdminPanel();
            fieldTypeAdminPanel.initData(data, null);
            panel = fieldTypeAdminPanel;
            setTitle(getTransMsg(STRINGS[15]));
        } else if (clazz == RecognitionProfile.class) {
            RecognitionProfileAdminPanel recognitionProfileAdminPanel = new RecognitionProfileAdminPanel();
            recognitionProfileAdminPanel.initData(data, null);
            panel = recognitionProfileAdminPanel;
            setTitle(getTransMsg(STRINGS[1]));
        } else if (clazz == DataSourceDef.class) {
            DataSourceAdminPanel dataSourceAdminPanel = new DataSourceAdminPanel();
            dataSourceAdminPanel.initData(data, null);
            panel = dataSourceAdminPanel;
            setTitle(getTransMsg(STRINGS[5]));
        } else if (clazz == ScanProfile.class) {
            ScanProfileAdminPanel scanProfileAdminPanel = new ScanProfileAdminPanel();
            scanProfileAdminPanel.initData(data, null);
            panel = scanProfileAdminPanel;
            setTitle(getTransMsg(STRINGS[7]));
        } else if (clazz == ReleaseDestination.class) {
            ReleaseDestinationAdminPanel releaseDestinationAdminPanel = new ReleaseDestinationAdminPanel();
            releaseDestinationAdminPanel.initData(data, null);
            panel = releaseDestinationAdminPanel;
            setTitle(getTransMsg(STRINGS[10]));
        } else return;

        panel.setShowToolBarCloseButton(false);
        this.setName(STRINGS[8] + clazz.getSimpleName());

        setActualPanel(panel);
    }


    public void loadPublishedJobs(final String name, Map<Job, Integer> allRevisions,
                                  List<Permission> noReadDownloadForJobs) {
        final PublishedJobsAdminPanel panel = new PublishedJobsAdminPanel();
        panel.initData(allRevisions, noReadDownloadForJobs);

        panel.setShowToolBarCloseButton(false);

        setTitle(getTransMsg(STRINGS[2], name));
        this.setName(STRINGS[11]);

        setActualPanel(panel);
    }


    private void setActualPanel(AbstractGlobalEntityAdminPanel panel) {
        actualPanel = panel;
        if (actualPanel != null) {
            GroupLayout layout = (GroupLayout) pnl.getLayout();
            layout.replace(pnl.getComponent(0), actualPanel);
        }
    }

    /**
     * may be null if no panel has been loaded
     */
    public AbstractGlobalEntityAdminPanel getPanel() {
        return actualPanel;
    }

    @Override
    public void dispose() {
        if (actualPanel instanceof GlobalEntityAdminPanel)
            ((GlobalEntityAdminPanel) actualPanel).closePanel();
        super.dispose();
    }


    @Override
    public void applyTheme(GuiTheme theme) {
        if (actualPanel instanceof ThemableComponent && theme != null)
            ((ThemableComponent) actualPanel).applyTheme(theme);
    }

    public void setSelectedEntities(Collection set) {
        actualPanel.setSelectedEntities(set);
    }

    @Override
    public void setLocationRelativeTo(final Component c) {
        super.setLocationRelativeTo(c);
        actualPanel.getGroupTablePanel().ensureRowSelectionVisible();
    }


    private void initComponents() {
        pnlButtons = new JPanel();
        cmdClose = new JButton();
        pnl = new JPanel();
        pnlDummy = new JPanel();

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setBackground(new Color(255, 255, 255));

        pnlButtons.setName(STRINGS[4]); // NOI18N
        pnlButtons.setOpaque(false);

        cmdClose.setText(STRINGS[9]); // NOI18N
        cmdClose.setName(STRINGS[6]); // NOI18N
        cmdClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cmdCloseActionPerformed(evt);
            }
        });

        GroupLayout pnlButtonsLayout = new GroupLayout(pnlButtons);
        pnlButtons.setLayout(pnlButtonsLayout);
        pnlButtonsLayout.setHorizontalGroup(
                pnlButtonsLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, pnlButtonsLayout.createSequentialGroup().addContainerGap(521, Short.MAX_VALUE).addComponent(cmdClose).addContainerGap()));
        pnlButtonsLayout.setVerticalGroup(
                pnlButtonsLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(pnlButtonsLayout.createSequentialGroup().addComponent(cmdClose).addGap(0, 10, Short.MAX_VALUE)));

        pnl.setBorder(BorderFactory.createLineBorder(new java.awt.Color(204, 204, 204)));
        pnl.setName(STRINGS[3]); // NOI18N
        pnl.setOpaque(false);

        pnlDummy.setName(STRINGS[12]); // NOI18N
        pnlDummy.setOpaque(false);

        GroupLayout pnlDummyLayout = new GroupLayout(pnlDummy);
        pnlDummy.setLayout(pnlDummyLayout);
        pnlDummyLayout.setHorizontalGroup(
                pnlDummyLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 0, Short.MAX_VALUE));
        pnlDummyLayout.setVerticalGroup(
                pnlDummyLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 274, Short.MAX_VALUE));

        GroupLayout pnlLayout = new GroupLayout(pnl);
        pnl.setLayout(pnlLayout);

        pnlLayout.setHorizontalGroup(
                pnlLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(pnlDummy, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

        pnlLayout.setVerticalGroup(
                pnlLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(pnlDummy, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));


        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(pnlButtons, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(pnl, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(pnl, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(pnlButtons, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));

        pack();
    }


    private void cmdCloseActionPerformed(ActionEvent evt) {
        dispose();
    }

    // Variables declaration - do not modify
    private javax.swing.JButton cmdClose;
    private javax.swing.JPanel pnl;
    private javax.swing.JPanel pnlButtons;
    private javax.swing.JPanel pnlDummy;
    // End of variables declaration
}
