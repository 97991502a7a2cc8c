package scanclient.gui;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import scanclient.gui.admin.model.EntityDialog;
import scanclient.gui.admin.model.GlobalEntityAdminDialog;
import scanclient.gui.theme.ThemeManager;
import scanclient.gui.utils.RecognitionProfileComboBox;
import scanclient.model.ObservableJobSetupData;
import scanclient.model.index.DocumentClass;
import scanclient.model.index.FormType;
import scanclient.model.index.RecognitionProfile;

public class FormTypeEditDialog extends EntityDialog<DocumentClass> {

    private ObservableJobSetupData allData = null;
    private DocumentClass docClass = null;
    private FormType formType = null;

    private static final String[] strings;

    // decodes the encoded string table used for resource keys and messages
    static {
        String[] decoded = new String[31];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char partLength = '\u000e';
        int pos = -1;
        outer: while (true) {
            int key = 247;
            pos++;
            String part = data.substring(pos, pos + partLength);
            int stage = -1;
            while (true) {
                char[] chars = part.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String result = new String(chars).intern();
                        switch (stage) {
                            case 0:
                                decoded[count++] = result;
                                if ((pos += partLength) < dataLength) {
                                    partLength = data.charAt(pos);
                                    break;
                                }
                                strings = decoded;
                                break outer;
                            default:
                                decoded[count++] = result;
                                if ((pos += partLength) < dataLength) {
                                    partLength = data.charAt(pos);
                                    continue outer;
                                }
                                data = "";
                                dataLength = ""
                                        .length();
                                partLength = '\u0007';
                                pos = -1;
                                break;
                        }
                        key = 112;
                        pos++;
                        part = data.substring(pos, pos + partLength);
                        stage = 0;
                        break;
                    }
                    char current = chars[index];
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 120;
                            break;
                        case 1:
                            mask = 152;
                            break;
                        case 2:
                            mask = 136;
                            break;
                        case 3:
                            mask = 50;
                            break;
                        case 4:
                            mask = 148;
                            break;
                        case 5:
                            mask = 218;
                            break;
                        default:
                            mask = 138;
                            break;
                    }
                    chars[index] = (char) (current ^ (key ^ mask));
                    index++;
                }
            }
        }
    }

    /**
     * Creates new form FormTypeEditDialog
     */
    public FormTypeEditDialog(java.awt.Window parent, boolean modal, ObservableJobSetupData allData, boolean allowLoad, boolean allowDelete,
                              String hint) {
        super(parent, modal);

        this.allData = allData;

        initComponents();        // build GUI

        init(allowLoad, allowDelete, hint);

        translate();

        getRootPane().setDefaultButton(cmdOK);
        txtName.requestFocus();

        // preliminarily remove barcode editor from dialog
        tabs.remove(pnlBarCodes);

        // set available recognition profiles
        if (allData != null) {
            setRecognitionProfiles(allData.recognitionProfiles);
        }
    }

    private void setRecognitionProfiles(List<RecognitionProfile> profileList) {
        cmbProfiles.populateRecognitionProfiles(profileList,
                                                RecognitionProfile.RecognitionProfileType.BARCODE,
                                                RecognitionProfile.RecognitionProfileType.PATCHCODE,
                                                RecognitionProfile.RecognitionProfileType.GROUP);

    }

    /**
     * Load the profile to edit.
     *
     * @param docClass       Document class with the form type to edit
     * @param formType the form type to edit
     * @param newMode  whether the form type is a new object
     */
    public void setFormType(DocumentClass docClass, FormType formType, boolean newMode) {
        this.docClass = docClass;
        this.formType = formType;

        newObjectMode = false;

        if ((docClass == null) || (formType == null)) {
            return;                  // do nothing
        }

        newObjectMode = newMode;      // is new object

        if (newObjectMode) {
            setTitle(getTransMsg(strings[18]));
            tabs.setSelectedComponent(pnlGeneral);
        } else {
            setTitle(getTransMsg(strings[30], formType.getName()));
        }

        // set gui content
        txtName.setText(formType.getName());
        txtDescription.setText(formType.getDescription());
        cmbProfiles.setRecognitionProfile(formType.getRecognitionProfile());

        // pass data objects also to base class
        super.requestEntityEdit(Arrays.asList(docClass));

        // the exact form type of the parent document class object is found in method saveSingleObject()
    }

    public void showGeneralPanel() {
        tabs.setSelectedComponent(pnlGeneral);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
        tabs = new JTabbedPane();
        pnlGeneral = new JPanel();
        txtName = new JTextField();
        txtDescription = new JTextField();
        lblDescription = new JLabel();
        lblName = new JLabel();
        pnlBarCodes = new JPanel();
        lblBarcode = new JLabel();
        cmdEditProfiles = new JButton();
        cmbProfiles = new RecognitionProfileComboBox();
        jPanel1 = new JPanel();
        cmdOK = new JButton();
        cmdCancel = new JButton();
        jSeparator1 = new JSeparator();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(FormTypeEditDialog.class);
        setTitle(resourceMap.getString(strings[13], new Object[0]));
        setName(strings[6]);
        setResizable(false);

        tabs.setName(strings[2]);

        pnlGeneral.setName(strings[26]);
        pnlGeneral.setOpaque(false);

        txtName.setText(resourceMap.getString(strings[25], new Object[0]));
        txtName.setName(strings[29]);

        txtDescription.setText(resourceMap.getString(strings[4], new Object[0]));
        txtDescription.setName(strings[1]);

        lblDescription.setText(resourceMap.getString(strings[27], new Object[0]));
        lblDescription.setName(strings[0]);

        lblName.setText(resourceMap.getString(strings[17], new Object[0]));
        lblName.setName(strings[3]);

        GroupLayout pnlGeneralLayout = new GroupLayout(pnlGeneral);
        pnlGeneral.setLayout(pnlGeneralLayout);
        pnlGeneralLayout.setHorizontalGroup(
            pnlGeneralLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnlGeneralLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnlGeneralLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(lblDescription)
                    .addComponent(lblName))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(pnlGeneralLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(txtDescription, GroupLayout.DEFAULT_SIZE, 279, Short.MAX_VALUE)
                    .addComponent(txtName, GroupLayout.DEFAULT_SIZE, 279, Short.MAX_VALUE))
                .addContainerGap())
        );
        pnlGeneralLayout.setVerticalGroup(
            pnlGeneralLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnlGeneralLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnlGeneralLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lblName)
                    .addComponent(txtName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(pnlGeneralLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lblDescription)
                    .addComponent(txtDescription, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(115, Short.MAX_VALUE))
        );

        tabs.addTab(resourceMap.getString(strings[15], new Object[0]), pnlGeneral);

        pnlBarCodes.setName(strings[16]);
        pnlBarCodes.setOpaque(false);

        lblBarcode.setText(resourceMap.getString(strings[22], new Object[0]));
        lblBarcode.setName(strings[10]);

        cmdEditProfiles.setText(resourceMap.getString(strings[11], new Object[0]));
        cmdEditProfiles.setName(strings[28]);
        cmdEditProfiles.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cmdEditProfilesActionPerformed(evt);
            }
        });

        cmbProfiles.setName(strings[5]);

        GroupLayout pnlBarCodesLayout = new GroupLayout(pnlBarCodes);
        pnlBarCodes.setLayout(pnlBarCodesLayout);
        pnlBarCodesLayout.setHorizontalGroup(
            pnlBarCodesLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnlBarCodesLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnlBarCodesLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(cmdEditProfiles)
                    .addGroup(pnlBarCodesLayout.createSequentialGroup()
                        .addComponent(lblBarcode)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cmbProfiles, GroupLayout.PREFERRED_SIZE, 260, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        pnlBarCodesLayout.setVerticalGroup(
            pnlBarCodesLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnlBarCodesLayout.createSequentialGroup()
                .addGap(18, 18, 18)
                .addGroup(pnlBarCodesLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lblBarcode)
                    .addComponent(cmbProfiles, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cmdEditProfiles)
                .addContainerGap(108, Short.MAX_VALUE))
        );

        tabs.addTab(resourceMap.getString(strings[23], new Object[0]), pnlBarCodes);

        jPanel1.setName(strings[9]);

        cmdOK.setText(resourceMap.getString(strings[14], new Object[0]));
        cmdOK.setName(strings[24]);
        cmdOK.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cmdOKActionPerformed(evt);
            }
        });

        cmdCancel.setText(resourceMap.getString(strings[12], new Object[0]));
        cmdCancel.setName(strings[19]);
        cmdCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cmdCancelActionPerformed(evt);
            }
        });

        jSeparator1.setName(strings[21]);

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                        .addComponent(cmdOK)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cmdCancel))
                    .addComponent(jSeparator1))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 5, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cmdCancel)
                    .addComponent(cmdOK))
                .addContainerGap())
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addComponent(tabs)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(tabs)
                .addGap(11, 11, 11)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        pack();
    }

    private void cmdCancelActionPerformed(ActionEvent evt) {
        OK = false;
        setVisible(false);
    }

    private void cmdOKActionPerformed(ActionEvent evt) {
        handleOKEvent(evt, Arrays.asList(docClass));
    }

    private void cmdEditProfilesActionPerformed(ActionEvent evt) {
        GlobalEntityAdminDialog dlgAdmin = new GlobalEntityAdminDialog(this,
                                                                       true);

        dlgAdmin.loadData(allData, RecognitionProfile.class);

        dlgAdmin.setSelectedEntities(Arrays.asList(new RecognitionProfile[]{cmbProfiles.getRecognitionProfile()}));
        dlgAdmin.applyTheme(ThemeManager.getInstance().getCurrentTheme());
        dlgAdmin.pack();

        // open admin dialog
        dlgAdmin.setLocationRelativeTo(this);
        dlgAdmin.setVisible(true);

        // afterwards refresh list of profiles in combos
        RecognitionProfile selProfile = cmbProfiles.getRecognitionProfile(); // get selected recognition profile
        setRecognitionProfiles(allData.recognitionProfiles);                 // refresh combo

        // try to reselect profile
        int idx = allData.recognitionProfiles.indexOf(selProfile);  // get index of old profile, if available
        cmbProfiles.setRecognitionProfile(idx >= 0 ? allData.recognitionProfiles.get(idx) : null);
    }

    /*
     * Variables declaration
     */
    private RecognitionProfileComboBox cmbProfiles;
    private JButton cmdCancel;
    private JButton cmdEditProfiles;
    private JButton cmdOK;
    private JPanel jPanel1;
    private JSeparator jSeparator1;
    private JLabel lblBarcode;
    private JLabel lblDescription;
    private JLabel lblName;
    private JPanel pnlBarCodes;
    private JPanel pnlGeneral;
    private JTabbedPane tabs;
    private JTextField txtDescription;
    private JTextField txtName;


    @Override
    protected JButton getOKButton() {
        return cmdOK;
    }

    @Override
    protected boolean checkDialog() {
        String typeName = txtName.getText().trim();

        if (typeName.equals("")) {
            JOptionPane.showMessageDialog(this, getTransMsg(strings[7]));
            txtName.requestFocus();
            return false;
        }

        if (docClass
                .getNonDeletedFormTypes()
                .stream().filter(dt -> !dt.equals(this.formType))
                .map(dt -> dt.getName())
                .anyMatch(name -> name.equals(typeName))) {
            JOptionPane.showMessageDialog(this, getTransMsg(strings[8]));
            txtName.requestFocus();
            return false;
        }

        return true;
    }

    @Override
    protected void saveSingleObject(DocumentClass docClass) {
        FormType saveFormType = null;

        if (newObjectMode) {
            // no old form type available
            saveFormType = formType;
        } else {
            // get the exact form type object from the document class
            // parameter to store the data into the parent object(!) (indirectly saving the whole document class)
            for (FormType type : docClass.getNonDeletedFormTypes()) {
                if (type.equals(this.formType)) {
                    saveFormType = type;
                    break;
                }
            }

            if (saveFormType == null) {
                throw new RuntimeException(strings[20]);
            }
        }

        saveFormType.setName(txtName.getText());
        saveFormType.setDescription(txtDescription.getText());
        saveFormType.setRecognitionProfile(cmbProfiles.getRecognitionProfile());
    }

    @Override
    protected boolean validateSingleObject(DocumentClass objclass) {
        return true;      // no validation for this object
    }

    @Override
    protected boolean isObjectModified(DocumentClass docClassObj1, DocumentClass docClassObj2) {
        return !docClassObj1.equalsWithDocumentClass(docClassObj2);
    }
}
