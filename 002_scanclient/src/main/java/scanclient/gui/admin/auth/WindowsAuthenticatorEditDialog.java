package scanclient.gui.admin.auth;

import com.jidesoft.list.SortableListModel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SpinnerListModel;
import javax.swing.SpinnerNumberModel;

import org.apache.log4j.Logger;

import scanclient.gui.utils.TriStateCheckBoxList;
import scanclient.gui.utils.TriStateListModel;
import scanclient.gui.utils.TriStateObject;
import scanclient.model.auth.Group;
import scanclient.model.auth.ObservableAuthData;
import scanclient.model.auth.WindowsAuthMatcher;
import scanclient.util.StringUtils;

import daltetec.gui.utils.JideLocalizeUtils;
import daltetec.gui.utils.LocalizedQuickListFilterField;

public class WindowsAuthenticatorEditDialog extends AuthObjectDialog<WindowsAuthMatcher> {
    private static Logger  logger;

    private final String       MULTIPLE_VALUES;
    private final ObservableAuthData allData;
    private GroupsModel groupsModel;
    private List<WindowsAuthMatcher> winAuths = null;


    private ButtonGroup buttonGroup1;
    private JButton cmdCancel;
    private JButton cmdClearGroups;
    private JButton cmdOK;
    private JButton cmdSelectAllGroups;
    private LocalizedQuickListFilterField fltGroups;
    private JScrollPane jScrollPane1;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JLabel lblDescription;
    private JLabel lblGroups;
    private JLabel lblNotice;
    private JLabel lblObjectName;
    private JLabel lblPriority;
    private JLabel lblType;
    private TriStateCheckBoxList lstGroups;
    private JRadioButton optDomain;
    private JRadioButton optGroup;
    private JPanel pnlButton;
    private JPanel pnlGeneral;
    private JPanel pnlGroups;
    private JSpinner spnPriority;
    private JToolBar tlbAssocGroups;
    private JTextField txtDescription;
    private JTextField txtName;

    /**
     * Creates new form WindowsAuthenticatorEditDialog
     */
    public WindowsAuthenticatorEditDialog(final Window parent,
            final boolean modal,
            final ObservableAuthData allData) {
        super(parent, modal);

        this.allData = allData;

        initComponents();
        translate();

        MULTIPLE_VALUES = getTransMsg(strings[16]);

        JideLocalizeUtils.installSearchable(lstGroups);

        groupsModel = new GroupsModel(allData.groups);
        SortableListModel sortableModel = new SortableListModel(groupsModel);
        sortableModel.setAutoResort(true);
        sortableModel.sort(1);

        fltGroups.setListModel(sortableModel);
        lstGroups.setModel(fltGroups.getDisplayListModel());

        tlbAssocGroups.add(Box.createHorizontalGlue(), 1);

        getRootPane().setDefaultButton(cmdOK);
    }

    /**
     * set WindowsAuthenticator
     */
    public void setWindowsAuthenticators(final List<WindowsAuthMatcher> winAuths,
            final boolean isNewObject) {

        this.winAuths = winAuths;
        newObjectMode = false;
        multiObjectMode = false;

        if (winAuths.isEmpty()) {
            // empty
        } else if (winAuths.size() == 1) {
            // single
            WindowsAuthMatcher matcher = winAuths.get(0);

            newObjectMode = isNewObject;
            if (newObjectMode) {
                setTitle(getTransMsg(strings[35]));
            } else {
                setTitle(getTransMsg(strings[10],
                        matcher.toString()));
            }
            if (matcher.isDomain()) {
                optDomain.setSelected(true);
                optGroup.setSelected(false);
                txtName.setText(matcher.getWindowsDomain());
            } else if (matcher.isGroup()) {
                optDomain.setSelected(false);
                optGroup.setSelected(true);
                List<String> nameSIDList = matcher.getWindowsGroupSIDs();
                txtName.setText(StringUtils.listToString("",
                        nameSIDList));
            }

            txtDescription.setText(matcher.getDescription());
            int priority = matcher.getPriority();
            spnPriority.setModel(new SpinnerNumberModel(new Integer(priority),
                        null,
                        null,
                        Integer.valueOf(1)));

            setSelectedGroups(matcher.getUserGroups());
        } else {
            // multi
            multiObjectMode = true;
            StringBuilder names = new StringBuilder();
            for (WindowsAuthMatcher authenticator : winAuths) {
                if (names.length() > 0) {
                    names.append(strings[20]);
                }
                names.append(authenticator.toString());
            }
            String nameString = names.toString();

            setTitle(getTransMsg(strings[25],
                                 nameString));

            optDomain.setEnabled(false);
            optGroup.setEnabled(false);
            txtName.setText(MULTIPLE_VALUES);
            txtName.setEnabled(false);

            txtDescription.setText(MULTIPLE_VALUES);
            txtDescription.setEnabled(false);

            spnPriority.setModel(new SpinnerListModel(new String[] {
                        MULTIPLE_VALUES
                        }));
            spnPriority.setEnabled(false);

            setSelectedGroupsForMultipleAuthenticators(winAuths);
        }
    }

    public List<WindowsAuthMatcher> getWindowsAuthenticators() {
        return winAuths;
    }

    private void setSelectedGroups(Collection<Group> userGroups) {
        groupsModel.setAllElementsAtState(0);
        groupsModel.setElementsAtState(userGroups,
                1);
    }

    private void setSelectedGroupsForMultipleAuthenticators(
            Collection<WindowsAuthMatcher> windowsAuthenticators) {
        groupsModel.setGroupsForMultipleWindowsAuthenticators(windowsAuthenticators);
    }

    @Override
    protected JButton getOKButton() {
        return cmdOK;
    }

    @Override
    protected boolean checkDialog() {
        return true;
    }

    @Override
    protected void saveSingleObject(WindowsAuthMatcher field) {
        if (optDomain.isEnabled()
            && optGroup.isEnabled()) {
            String windowsDomain = "";
            List<String> windowsGroupSIDs = new ArrayList<String>();
            if (optDomain.isSelected()) {
                field.setWindowsDomain(txtName.getText());
            } else if (optGroup.isSelected()) {
                field.setWindowsGroupSIDs(StringUtils.splitString("",
                        txtName.getText()));
            }
        }

        if (txtDescription.isEnabled()) {
            String text = txtDescription.getText();
            if (text != null) {
                text = text.trim();
            }
            field.setDescription(text);
        }

        if (spnPriority.isEnabled()) {
            field.setPriority((Integer) spnPriority.getValue());
        }


        if (multiObjectMode) {
            field.getUserGroups().removeAll(groupsModel.
                    getAllElementsAtState(0));
            field.getUserGroups().addAll(groupsModel.getAllElementsAtState(
                    1));
        } else {
            field.setUserGroups(new HashSet<Group>(groupsModel.
                    getAllElementsAtState(1)));
        }
    }

    @Override
    protected boolean validateSingleObject(WindowsAuthMatcher field) {
        if (field.getUserGroups().isEmpty()) {
            String msg;
            if (multiObjectMode) {
                msg = getTransMsg(strings[36],
                                  field.getIdentifier());
            } else {
                msg = getTransMsg(strings[30]);
            }
            JOptionPane.showMessageDialog(WindowsAuthenticatorEditDialog.this,
                    msg);
            return false;
        }

        return true;
    }

    @Override
    protected boolean isObjectModified(final WindowsAuthMatcher field,
            final WindowsAuthMatcher orig) {
        return !field.equalsWithWindowsAuthMatcher(orig);
    }

    private class GroupsModel extends TriStateListModel<Group> {

        public GroupsModel(List<Group> dataList) {
            super(dataList);
        }

        @Override
        public boolean isMixedStateAllowed() {
            return multiObjectMode;
        }

        public void setGroupsForMultipleWindowsAuthenticators(
            Collection<WindowsAuthMatcher> windowsAuthenticators) {
            // Selected if every authenticator has the group, cleared if none has it, mixed otherwise.
            for (int index = 0; index < getSize(); index++) {
                TriStateObject.DefaultTriStateObject obj = modelItems.get(index);
                Group group = (Group) obj.getObject();
                boolean allHaveIt = true;
                boolean noOneHasIt = true;
                for (WindowsAuthMatcher windowsAuthenticator : windowsAuthenticators) {
                    if (windowsAuthenticator.getUserGroups().contains(group)) {
                        noOneHasIt = false;
                    } else {
                        allHaveIt = false;
                    }
                    if (!noOneHasIt && !allHaveIt) {
                        break;
                    }
                }
                if (allHaveIt) {
                    obj.setState(1);
                } else if (noOneHasIt) {
                    obj.setState(0);
                } else {
                    obj.allowMixedState(true);
                    obj.setState(2);
                }
            }
            fireContentsChanged(this, 0, getSize() - 1);
        }

    }

    private void initComponents() {

        buttonGroup1 = new ButtonGroup();
        pnlGeneral = new JPanel();
        lblType = new JLabel();
        optDomain = new JRadioButton();
        optGroup = new JRadioButton();
        lblObjectName = new JLabel();
        txtName = new JTextField();
        lblNotice = new JLabel();
        lblDescription = new JLabel();
        txtDescription = new JTextField();
        lblPriority = new JLabel();
        spnPriority = new JSpinner();
        jSeparator1 = new JSeparator();
        pnlGroups = new JPanel();
        jScrollPane1 = new JScrollPane();
        lstGroups = new TriStateCheckBoxList();
        fltGroups = new LocalizedQuickListFilterField();
        tlbAssocGroups = new JToolBar();
        lblGroups = new JLabel();
        cmdSelectAllGroups = new JButton();
        cmdClearGroups = new JButton();
        pnlButton = new JPanel();
        cmdCancel = new JButton();
        cmdOK = new JButton();
        jSeparator2 = new JSeparator();

        setDefaultCloseOperation(
            javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setName(strings[32]);

        pnlGeneral.setName(strings[18]);
        pnlGeneral.setLayout(new GridBagLayout());

        lblType.setFont(lblType.getFont());
        lblType.setText(strings[7]);
        lblType.setName(strings[21]);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0,
                0,
                5,
                0);
        pnlGeneral.add(lblType,
                gridBagConstraints);

        buttonGroup1.add(optDomain);
        optDomain.setSelected(true);
        optDomain.setText(strings[3]);
        optDomain.setName(strings[29]);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0,
                10,
                5,
                0);
        pnlGeneral.add(optDomain,
                gridBagConstraints);

        buttonGroup1.add(optGroup);
        optGroup.setText(strings[1]);
        optGroup.setName(strings[40]);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0,
                10,
                5,
                0);
        pnlGeneral.add(optGroup,
                gridBagConstraints);

        lblObjectName.setFont(lblObjectName.getFont());
        lblObjectName.setText(strings[37]);
        lblObjectName.setName(strings[14]);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0,
                0,
                5,
                0);
        pnlGeneral.add(lblObjectName,
                gridBagConstraints);

        txtName.setName(strings[19]);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0,
                10,
                0,
                0);
        pnlGeneral.add(txtName,
                gridBagConstraints);

        lblNotice.setFont(lblNotice.getFont().
                deriveFont(lblNotice.getFont().getSize() -
                1F));
        lblNotice.setText(strings[38]);
        lblNotice.setName(strings[5]);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0,
                10,
                5,
                0);
        pnlGeneral.add(lblNotice,
                gridBagConstraints);

        lblDescription.setText(strings[24]);
        lblDescription.setName(strings[26]);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0,
                0,
                5,
                0);
        pnlGeneral.add(lblDescription,
                gridBagConstraints);

        txtDescription.setName(strings[15]);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0,
                10,
                5,
                0);
        pnlGeneral.add(txtDescription,
                gridBagConstraints);

        lblPriority.setText(strings[23]);
        lblPriority.setName(strings[11]);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0,
                0,
                5,
                0);
        pnlGeneral.add(lblPriority,
                gridBagConstraints);

        spnPriority.setName(strings[12]);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.ipadx = 20;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0,
                10,
                5,
                0);
        pnlGeneral.add(spnPriority,
                gridBagConstraints);

        jSeparator1.setName(strings[27]);

        pnlGroups.setName(strings[43]);

        jScrollPane1.setName(strings[31]);

        lstGroups.setName(strings[28]);
        jScrollPane1.setViewportView(lstGroups);

        fltGroups.setName(strings[6]);

        tlbAssocGroups.setFloatable(false);
        tlbAssocGroups.setRollover(true);
        tlbAssocGroups.setName(strings[17]);

        lblGroups.setText(strings[39]);
        lblGroups.setName(strings[33]);
        tlbAssocGroups.add(lblGroups);

        cmdSelectAllGroups.setIcon(new ImageIcon(getClass().
                getResource(strings[22])));
        cmdSelectAllGroups.setFocusable(false);
        cmdSelectAllGroups.setName(strings[4]);
        cmdSelectAllGroups.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                cmdSelectAllGroupsActionPerformed(evt);
            }
        });
        tlbAssocGroups.add(cmdSelectAllGroups);

        cmdClearGroups.setIcon(new ImageIcon(getClass().
                getResource(strings[34])));
        cmdClearGroups.setFocusable(false);
        cmdClearGroups.setName(strings[0]);
        cmdClearGroups.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                cmdClearGroupsActionPerformed(evt);
            }
        });
        tlbAssocGroups.add(cmdClearGroups);

        GroupLayout pnlGroupsLayout = new GroupLayout(pnlGroups);
        pnlGroups.setLayout(pnlGroupsLayout);
        pnlGroupsLayout.setHorizontalGroup(pnlGroupsLayout.createParallelGroup(
                Alignment.LEADING).
                addComponent(tlbAssocGroups,
                        Alignment.TRAILING,
                        GroupLayout.DEFAULT_SIZE,
                        GroupLayout.DEFAULT_SIZE,
                Short.MAX_VALUE).
                addComponent(jScrollPane1).
                addComponent(fltGroups,
                        GroupLayout.DEFAULT_SIZE,
                        GroupLayout.DEFAULT_SIZE,
                Short.MAX_VALUE));
        pnlGroupsLayout.setVerticalGroup(pnlGroupsLayout.createParallelGroup(
                Alignment.LEADING).
                addGroup(pnlGroupsLayout.createSequentialGroup().
                        addComponent(tlbAssocGroups,
                                GroupLayout.PREFERRED_SIZE,
                                25,
                                GroupLayout.PREFERRED_SIZE).
                        addGap(0,
                                        0,
                                0).
                        addComponent(jScrollPane1).
                        addPreferredGap(ComponentPlacement.RELATED).
                        addComponent(fltGroups,
                                GroupLayout.PREFERRED_SIZE,
                                GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE)));

        pnlButton.setName(strings[2]);

        cmdCancel.setText(strings[42]);
        cmdCancel.setName(strings[41]);
        cmdCancel.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                cmdCancelActionPerformed(evt);
            }
        });

        cmdOK.setText(strings[8]);
        cmdOK.setName(strings[13]);
        cmdOK.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                cmdOKActionPerformed(evt);
            }
        });

        jSeparator2.setName(strings[9]);

        GroupLayout pnlButtonLayout = new GroupLayout(pnlButton);
        pnlButton.setLayout(pnlButtonLayout);
        pnlButtonLayout.setHorizontalGroup(pnlButtonLayout.createParallelGroup(
                Alignment.LEADING).
                addGroup(pnlButtonLayout.createSequentialGroup().
                        addGap(0,
                                        0,
                                Short.MAX_VALUE).
                        addComponent(cmdOK).
                        addPreferredGap(ComponentPlacement.RELATED).
                        addComponent(cmdCancel)).
                addComponent(jSeparator2));
        pnlButtonLayout.setVerticalGroup(pnlButtonLayout.createParallelGroup(
                Alignment.LEADING).
                addGroup(Alignment.TRAILING,
                        pnlButtonLayout.createSequentialGroup().
                        addContainerGap(GroupLayout.DEFAULT_SIZE,
                                Short.MAX_VALUE).
                        addComponent(jSeparator2,
                                GroupLayout.PREFERRED_SIZE,
                                10,
                                GroupLayout.PREFERRED_SIZE).
                        addGap(0,
                                        0,
                                0).
                        addGroup(pnlButtonLayout.createParallelGroup(
                                Alignment.BASELINE).
                                addComponent(cmdCancel).
                                addComponent(cmdOK))));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING).
                addGroup(layout.createSequentialGroup().
                        addContainerGap().
                        addGroup(layout.createParallelGroup(Alignment.LEADING).
                                addComponent(jSeparator1).
                                addComponent(pnlGeneral,
                                        Alignment.TRAILING,
                                        GroupLayout.DEFAULT_SIZE,
                                        434,
                        Short.MAX_VALUE).
                                addComponent(pnlButton,
                                        Alignment.TRAILING,
                                        GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.DEFAULT_SIZE,
                        Short.MAX_VALUE).
                                addComponent(pnlGroups,
                                        GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.DEFAULT_SIZE,
                        Short.MAX_VALUE)).
                        addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING).
                addGroup(Alignment.TRAILING,
                        layout.createSequentialGroup().
                        addContainerGap().
                        addComponent(pnlGeneral,
                                GroupLayout.PREFERRED_SIZE,
                                GroupLayout.DEFAULT_SIZE,
                                GroupLayout.PREFERRED_SIZE).
                        addPreferredGap(ComponentPlacement.UNRELATED).
                        addComponent(jSeparator1,
                                GroupLayout.PREFERRED_SIZE,
                                GroupLayout.DEFAULT_SIZE,
                                GroupLayout.PREFERRED_SIZE).
                        addPreferredGap(ComponentPlacement.RELATED).
                        addComponent(pnlGroups,
                                GroupLayout.DEFAULT_SIZE,
                                GroupLayout.DEFAULT_SIZE,
                                Short.MAX_VALUE).
                        addPreferredGap(ComponentPlacement.RELATED).
                        addComponent(pnlButton,
                                GroupLayout.PREFERRED_SIZE,
                                GroupLayout.DEFAULT_SIZE,
                                GroupLayout.PREFERRED_SIZE).
                        addContainerGap()));

        pack();
    }

    private void cmdCancelActionPerformed(ActionEvent evt) {
        dispose();
    }

    private void cmdOKActionPerformed(ActionEvent evt) {
        handleOKEvent(evt, winAuths);
    }

    private void cmdSelectAllGroupsActionPerformed(ActionEvent evt) {
        lstGroups.setAllElementsAtState(1);
    }

    private void cmdClearGroupsActionPerformed(ActionEvent evt) {
        lstGroups.setAllElementsAtState(0);
    }

    private static final String[] strings;

    // Texts and component names are stored encoded: each blob is a sequence of
    // segments, the first of a fixed length and every further one preceded by a
    // char holding its length; each char is XORed with the blob key and a mask.
    static {
        String[] decoded = new String[44];
        int count = 0;
        String[] blobs = {"", ""};
        char[] firstLengths = {'\u000e', '\u0006'};
        int[] keys = {226, 118};
        int[] mask = {242, 92, 58, 155, 125, 47, 44};
        for (int blob = 0; blob < blobs.length; blob++) {
            String data = blobs[blob];
            int length = data.length();
            char segmentLength = firstLengths[blob];
            int pos = -1;
            while (true) {
                pos++;
                char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
                for (int j = 0; j < chars.length; j++) {
                    chars[j] = (char) (chars[j] ^ (keys[blob] ^ mask[j % 7]));
                }
                decoded[count++] = new String(chars).intern();
                pos += segmentLength;
                if (pos >= length) {
                    break;
                }
                segmentLength = data.charAt(pos);
            }
        }
        strings = decoded;
        logger = Logger.getLogger(WindowsAuthenticatorEditDialog.class);
    }

}
