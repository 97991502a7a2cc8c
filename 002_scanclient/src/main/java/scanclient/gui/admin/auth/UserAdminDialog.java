package scanclient.gui.admin.auth;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.LayoutStyle;

import scanclient.gui.theme.GuiTheme;
import scanclient.model.auth.AuthUtils;
import scanclient.model.auth.ObservableAuthData;

import daltetec.gui.components.DialogEx;

public class UserAdminDialog extends DialogEx {

    private JButton cmdClose;
    private AuthenticatorAdminPanel pnlAuths;
    private JPanel pnlButtons;
    private UserGroupAdminPanel pnlGroups;
    private LicenseGroupAdminPanel pnlLicenseGroups;
    private PermissionAdminPanel pnlPermissions;
    private UserAdminPanel pnlUsers;
    private WindowsAuthenticatorAdminPanel pnlWinAuths;
    private JTabbedPane tabPane;

    public UserAdminDialog(Window parent, boolean modal) {
        super(parent, modal);
        initComponents();
        translate();
        getRootPane().setDefaultButton(cmdClose);
        pack();
    }

    public void applyTheme(GuiTheme theme) {
        pnlUsers.applyTheme(theme);
        pnlGroups.applyTheme(theme);
        pnlPermissions.applyTheme(theme);
        pnlLicenseGroups.applyTheme(theme);
        pnlWinAuths.applyTheme(theme);
        pnlAuths.applyTheme(theme);
    }

    public void loadData(AuthUtils.AuthData authData) {
        ObservableAuthData observableAuthData = new ObservableAuthData(authData);
        pnlUsers.initData(observableAuthData);
        pnlGroups.initData(observableAuthData);
        pnlPermissions.initData(observableAuthData);
        pnlLicenseGroups.initData(observableAuthData);
        pnlWinAuths.initData(observableAuthData);
        pnlAuths.initData(observableAuthData);
    }

    private void initComponents() {
        tabPane = new JTabbedPane();
        pnlUsers = new UserAdminPanel();
        pnlGroups = new UserGroupAdminPanel();
        pnlPermissions = new PermissionAdminPanel();
        pnlLicenseGroups = new LicenseGroupAdminPanel();
        pnlWinAuths = new WindowsAuthenticatorAdminPanel();
        pnlAuths = new AuthenticatorAdminPanel();
        pnlButtons = new JPanel();
        cmdClose = new JButton();
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setName(texts[13]);

        tabPane.setName(texts[6]);
        pnlUsers.setName(texts[2]);
        tabPane.addTab(texts[8], pnlUsers);
        pnlGroups.setName(texts[12]);
        pnlGroups.setOpaque(false);
        tabPane.addTab(texts[7], pnlGroups);
        pnlPermissions.setName(texts[14]);
        pnlPermissions.setOpaque(false);
        tabPane.addTab(texts[5], pnlPermissions);
        pnlLicenseGroups.setName(texts[9]);
        pnlLicenseGroups.setOpaque(false);
        tabPane.addTab(texts[16], pnlLicenseGroups);
        pnlWinAuths.setName(texts[0]);
        pnlWinAuths.setOpaque(false);
        tabPane.addTab(texts[1], pnlWinAuths);
        pnlAuths.setName(texts[11]);
        pnlAuths.setOpaque(false);
        tabPane.addTab(texts[3], pnlAuths);

        pnlButtons.setName(texts[15]);
        pnlButtons.setOpaque(false);
        cmdClose.setText(texts[4]);
        cmdClose.setName(texts[10]);
        cmdClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cmdCloseActionPerformed(evt);
            }
        });

        GroupLayout pnlButtonsLayout = new GroupLayout(pnlButtons);
        pnlButtons.setLayout(pnlButtonsLayout);
        pnlButtonsLayout.setHorizontalGroup(pnlButtonsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, pnlButtonsLayout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(cmdClose)));
        pnlButtonsLayout.setVerticalGroup(pnlButtonsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(cmdClose));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(pnlButtons, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(tabPane, GroupLayout.DEFAULT_SIZE, 684, Short.MAX_VALUE))
                        .addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(tabPane, GroupLayout.DEFAULT_SIZE, 479, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(pnlButtons, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap()));

        pack();
    }

    private void cmdCloseActionPerformed(ActionEvent evt) {
        dispose();
    }

    private static final String[] texts;
    static {
        // Decodes the obfuscated text table, chunk by chunk.
        String[] table = new String[17];
        int index = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u000b';
        int pos = -1;
        outer: while (true) {
            int key = 28;
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int j = 0; j < chars.length; j++) {
                    int mask;
                    switch (j % 7) {
                        case 0:
                            mask = 61;
                            break;
                        case 1:
                            mask = 91;
                            break;
                        case 2:
                            mask = 82;
                            break;
                        case 3:
                            mask = 216;
                            break;
                        case 4:
                            mask = 175;
                            break;
                        case 5:
                            mask = 240;
                            break;
                        default:
                            mask = 100;
                            break;
                    }
                    chars[j] = (char) (chars[j] ^ (key ^ mask));
                }
                String decoded = new String(chars).intern();
                switch (stage) {
                    case 0:
                        table[index++] = decoded;
                        if ((pos += chunkLength) < dataLength) {
                            chunkLength = data.charAt(pos);
                            break;
                        }
                        texts = table;
                        break outer;
                    default:
                        table[index++] = decoded;
                        if ((pos += chunkLength) < dataLength) {
                            chunkLength = data.charAt(pos);
                            continue outer;
                        }
                        data = "";
                        dataLength = "".length();
                        chunkLength = '\n';
                        pos = -1;
                        break;
                }
                key = 230;
                pos++;
                chunk = data.substring(pos, pos + chunkLength);
                stage = 0;
            }
        }
    }
}
