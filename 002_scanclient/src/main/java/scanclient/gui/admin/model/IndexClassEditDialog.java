package scanclient.gui.admin.model;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.apache.log4j.Logger;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import scanclient.AppConfig;
import scanclient.gui.theme.GuiTheme;
import scanclient.gui.theme.ThemableComponent;
import scanclient.model.ObservableJobSetupData;
import scanclient.model.index.BatchClass;
import scanclient.model.index.DbAction;
import scanclient.model.index.DocumentClass;
import scanclient.model.index.FolderClass;
import scanclient.model.index.FormType;
import scanclient.model.index.IndexClass;
import scanclient.model.meta.ObjectScanner;

import daltetec.gui.GuiConfig;
import daltetec.model.release.ReleaseConfiguration;
import daltetec.scripting.DefaultScript;
import daltetec.scripting.ScriptEnvironmentFactory;
import daltetec.util.CustomFormUtils;
import daltetec.util.ObservableList;

public class IndexClassEditDialog extends EntityDialog<IndexClass> implements ThemableComponent {

    private static Logger logger;
    private ObservableJobSetupData allData = null;
    private IndexClass original, workingCopy;
    private String defaultScript = null;
    private boolean originalScriptEmpty = true;
    private JButton cmdCancel;
    private JButton cmdDeleteScript;
    private JButton cmdOK;
    private JPanel jPanel1;
    private JSeparator jSeparator1;
    private JLabel lblDescription;
    private JLabel lblName;
    private CustomIndexingFormPanel pnlCIF;
    private DbActionsPanel pnlDbActions;
    private ExtractionDesignerPanel pnlFormTypes;
    private IndexClassFieldsPanel pnlIndexFields;
    private JPanel pnlIndexScript;
    private ReleaseConfigurationsPanel pnlRelConfs;
    private ScriptPanel pnlScript;
    private JTabbedPane tabPane;
    private JTextField txtDescr;
    private JTextField txtName;
    private static final String[] STRINGS;

    // Decodes the string table used by this class
    static {
        String[] strings = new String[50];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u0007';
        int pos = -1;
        int key = 176;
        boolean lastBlock = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 144;
                        break;
                    case 1:
                        mask = 81;
                        break;
                    case 2:
                        mask = 173;
                        break;
                    case 3:
                        mask = 236;
                        break;
                    case 4:
                        mask = 237;
                        break;
                    case 5:
                        mask = 44;
                        break;
                    default:
                        mask = 40;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            strings[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = '\u000e';
            pos = -1;
            key = 22;
            lastBlock = true;
        }
        STRINGS = strings;
        logger = Logger.getLogger(IndexClassEditDialog.class);
    }

    public IndexClassEditDialog(Window parent, boolean modal, ObservableJobSetupData allData, boolean hasDbActions, boolean hasReleaseConfs, String dialogTitle) {
        super(parent, modal);
        this.allData = allData;
        
        initComponents();
        init(hasDbActions, hasReleaseConfs, dialogTitle);
        translate();
        
        getRootPane().setDefaultButton(cmdOK);
        
        pnlIndexFields.init(allData, this);
        pnlDbActions.init(allData, this);
        pnlRelConfs.init(allData, this);
        pnlCIF.init(this);
        
        pnlCIF.setIndexScriptListener(pnlScript::setScript);
        pnlCIF.setIndexClassScriptProvider(pnlScript::getScript);

        pnlFormTypes.init(allData, this);
                        
        if (AppConfig.isStandalone()) {
            tabPane.remove(pnlDbActions);
            tabPane.remove(pnlRelConfs);
        } else if (AppConfig.isLiteEdition()) {
            tabPane.remove(pnlIndexScript);
        }
        
        tabPane.addChangeListener((ChangeEvent e) -> {
            if(tabPane.getSelectedComponent().equals(pnlFormTypes)) {
                pnlFormTypes.fieldsMayHaveChanged();
            }
        });

    }

    public void setIndexClass(IndexClass ic, boolean newObject) {
        if(ic == null) return;
        
        original = ic;
        workingCopy = original.backup();
        this.newObjectMode = newObject;
                
        String entityName = (workingCopy instanceof BatchClass)
                ? ((BatchClass) workingCopy).getJob().getName()
                : workingCopy.getName();
        
        if (newObjectMode) {
            if(workingCopy instanceof BatchClass) {
                throw new RuntimeException(STRINGS[41]);
            }
            
            setTitle(getTransMsg(workingCopy instanceof FolderClass ? STRINGS[21] : STRINGS[1]));
        } else {            
            setTitle(getTransMsg(STRINGS[8], entityName));
        }
                
        txtName.setText(entityName);
        txtDescr.setText(workingCopy.getDescription());
        if(workingCopy instanceof BatchClass) {
            txtName.setEnabled(false);
            txtName.setEditable(false);
            lblDescription.setVisible(false);
            txtDescr.setVisible(false);
        }
                
        pnlIndexFields.setIndexClass(workingCopy);
        pnlDbActions.setIndexClass(workingCopy);
        pnlRelConfs.setIndexClass(workingCopy);
                
        String objectScript = ic.getScript();
        
        defaultScript = ScriptEnvironmentFactory.getScript(DefaultScript.Indexing);
        originalScriptEmpty = objectScript == null || objectScript.trim().length() == 0;
        
        pnlScript.setScript(originalScriptEmpty ? defaultScript : objectScript);
        
        pnlCIF.setIndexClass(workingCopy);
        
        if(workingCopy instanceof DocumentClass) {
            final DocumentClass dc = (DocumentClass)workingCopy;
            
            pnlFormTypes.setDocumentClass(dc);
            
            List<FormType> formTypes = dc.getFormTypes();
            if(!(formTypes instanceof ObservableList)) dc.setFormTypes(new ObservableList<>(formTypes));
            
            pnlFormTypes.addFormTypeChangeListener(new ListDataListener() {

                @Override
                public void intervalAdded(ListDataEvent e) {
                    pnlCIF.formTypesStructureChanged(e);
                }

                @Override
                public void intervalRemoved(ListDataEvent e) {
                    pnlCIF.formTypesStructureChanged(e);
                }

                @Override
                public void contentsChanged(ListDataEvent e) {
                    pnlCIF.formTypesStructureChanged(e);
                }
            });
        } else {
            tabPane.remove(pnlFormTypes);
        }
                
        requestEntityEdit(Arrays.asList(original));
    }
      
    public void selectDbActionsPanel() {
        tabPane.setSelectedComponent(pnlDbActions);
    }
    
    public void selectReleasePanel() {
        tabPane.setSelectedComponent(pnlRelConfs);
    }

    public void selectFormTypesPanel() {
        tabPane.setSelectedComponent(pnlFormTypes);
    }
    
    public void setSelectedDbActions(Collection<DbAction> dbActions) {
        pnlDbActions.setSelectedDbActions(dbActions);
    }
    
    public void setSelectedReleaseConfigurations(Collection<ReleaseConfiguration> releaseConfigurations) {
        pnlRelConfs.setSelectedReleaseConfigurations(releaseConfigurations);
    }
    
    public void setSelectedFormTypes(Collection<FormType> formTypes) {
        if(!(workingCopy instanceof DocumentClass)) {
            throw new RuntimeException(STRINGS[46]);
        }
        pnlFormTypes.setSelectedFormTypes(formTypes);
    }
    
    private boolean scriptChanged() {
        
        final String scriptCurrent = pnlScript.getScript();
        final String scriptOriginal = original.getScript();
        final boolean originalEmpty = scriptOriginal == null || scriptOriginal.isEmpty();
        
        if (!originalEmpty && !scriptCurrent.equals(scriptOriginal)) return true;
        if (originalEmpty && !scriptCurrent.equals(defaultScript)) return true;
        return false;
    }

    private void closeDialog(boolean closing) {        
        
        // do not close while a table cell is being edited
        if(pnlIndexFields.getTable().isEditing()) {
            return;
        }
        
        if (!OK && allowModifications && scriptChanged()) {
            int response = JOptionPane.showConfirmDialog(IndexClassEditDialog.this, 
                    getTransMsg(STRINGS[43]), 
                    getTransMsg(STRINGS[27]), 
                    (closing ? JOptionPane.YES_NO_CANCEL_OPTION        : JOptionPane.YES_NO_OPTION)        , 
                    JOptionPane.WARNING_MESSAGE);

            if(response == JOptionPane.CANCEL_OPTION) return;
            if(response == JOptionPane.YES_OPTION) {
                cmdOK.doClick();
                return;
            }
        }

        super.setVisible(false);
        pnlFormTypes.close();
        dispose();
    }
    
    @Override public void setVisible(boolean visible) {
        if(!visible)
            this.closeDialog(true);
        else
            super.setVisible(visible);
    }
    
    @Override
    public void applyTheme(GuiTheme theme) {
        pnlIndexFields.applyTheme(theme);
        pnlDbActions.applyTheme(theme);
        pnlRelConfs.applyTheme(theme);
        pnlScript.applyTheme(theme);
        pnlFormTypes.applyTheme(theme);
    }

    @Override
    public void translate() {
        super.translate();
        pnlIndexFields.translate();
        pnlDbActions.translate();
        pnlRelConfs.translate();
        pnlScript.translate();
        pnlCIF.translate();
        pnlFormTypes.translate();
        
        tabPane.setTitleAt(4, GuiConfig.getTransMsg(STRINGS[29], STRINGS[37], new Object[0]));
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @SuppressWarnings("this-escape") private void initComponents() {

        tabPane = new JTabbedPane();
        pnlIndexFields = new IndexClassFieldsPanel();
        pnlDbActions = new DbActionsPanel();
        pnlRelConfs = new ReleaseConfigurationsPanel();
        pnlIndexScript = new JPanel();
        pnlScript = new ScriptPanel();
        cmdDeleteScript = new JButton();
        pnlCIF = new CustomIndexingFormPanel();
        pnlFormTypes = new ExtractionDesignerPanel();
        jSeparator1 = new JSeparator();
        cmdOK = new JButton();
        cmdCancel = new JButton();
        jPanel1 = new JPanel();
        lblDescription = new JLabel();
        lblName = new JLabel();
        txtName = new JTextField();
        txtDescr = new JTextField();

        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setName(STRINGS[30]);
        addWindowListener(new WindowAdapter() {
            @Override public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        tabPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabPane.setName(STRINGS[36]); // NOI18N

        pnlIndexFields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        pnlIndexFields.setName(STRINGS[32]); // NOI18N
        pnlIndexFields.setOpaque(false);

        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(IndexClassEditDialog.class);
        tabPane.addTab(resourceMap.getString(STRINGS[28], new Object[0]), pnlIndexFields); // NOI18N
        pnlDbActions.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        pnlDbActions.setName(STRINGS[42]); // NOI18N
        pnlDbActions.setOpaque(false);

        tabPane.addTab(resourceMap.getString(STRINGS[44], new Object[0]), pnlDbActions); // NOI18N
        pnlRelConfs.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        pnlRelConfs.setName(STRINGS[45]); // NOI18N
        pnlRelConfs.setOpaque(false);

        tabPane.addTab(resourceMap.getString(STRINGS[18], new Object[0]), pnlRelConfs); // NOI18N
        pnlIndexScript.setName(STRINGS[7]); // NOI18N
        pnlIndexScript.setOpaque(false);

        pnlScript.setName(STRINGS[19]); // NOI18N

        cmdDeleteScript.setText(resourceMap.getString(STRINGS[20], new Object[0])); // NOI18N
        cmdDeleteScript.setName(STRINGS[2]); // NOI18N
        cmdDeleteScript.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent evt) {
                cmdDeleteScriptActionPerformed(evt);
            }
        });

        GroupLayout pnlIndexScriptLayout = new GroupLayout(pnlIndexScript);
        pnlIndexScript.setLayout(pnlIndexScriptLayout);
        pnlIndexScriptLayout.setHorizontalGroup(
            pnlIndexScriptLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnlIndexScriptLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnlIndexScriptLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(pnlScript, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(pnlIndexScriptLayout.createSequentialGroup()
                        .addComponent(cmdDeleteScript)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        pnlIndexScriptLayout.setVerticalGroup(
            pnlIndexScriptLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnlIndexScriptLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(pnlScript, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(cmdDeleteScript)
                .addContainerGap())
        );

        tabPane.addTab(resourceMap.getString(STRINGS[31], new Object[0]), pnlIndexScript); // NOI18N
        pnlCIF.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        pnlCIF.setName(STRINGS[17]); // NOI18N
        pnlCIF.setOpaque(false);

        tabPane.addTab(resourceMap.getString(STRINGS[47], new Object[0]), pnlCIF); // NOI18N
        pnlFormTypes.setName(STRINGS[39]); // NOI18N

        tabPane.addTab(resourceMap.getString(STRINGS[24], new Object[0]), pnlFormTypes); // NOI18N

        jSeparator1.setName(STRINGS[35]);

        cmdOK.setText(resourceMap.getString(STRINGS[15], new Object[0])); // NOI18N
        cmdOK.setName(STRINGS[3]); // NOI18N
        cmdOK.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent evt) {
                cmdOKActionPerformed(evt);
            }
        });

        cmdCancel.setText(resourceMap.getString(STRINGS[26], new Object[0])); // NOI18N
        cmdCancel.setName(STRINGS[16]); // NOI18N
        cmdCancel.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent evt) {
                cmdCancelActionPerformed(evt);
            }
        });

        jPanel1.setName(STRINGS[0]);

        lblDescription.setText(resourceMap.getString(STRINGS[38], new Object[0])); // NOI18N
        lblDescription.setName(STRINGS[48]); // NOI18N

        lblName.setText(resourceMap.getString(STRINGS[34], new Object[0])); // NOI18N
        lblName.setName(STRINGS[4]); // NOI18N

        txtName.setText(resourceMap.getString(STRINGS[9], new Object[0])); // NOI18N
        txtName.setName(STRINGS[49]); // NOI18N
        txtName.addKeyListener(new KeyAdapter() {
            @Override public void keyReleased(KeyEvent evt) {
                txtNameKeyReleased(evt);
            }
        });

        txtDescr.setText(resourceMap.getString(STRINGS[6], new Object[0])); // NOI18N
        txtDescr.setName(STRINGS[13]); // NOI18N

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(lblName)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(txtName, GroupLayout.PREFERRED_SIZE, 235, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(lblDescription)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(txtDescr, GroupLayout.DEFAULT_SIZE, 68, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lblName)
                    .addComponent(txtName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblDescription)
                    .addComponent(txtDescr, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(0, 0, 0))
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jSeparator1)
                    .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(tabPane, GroupLayout.DEFAULT_SIZE, 893, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(cmdOK)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cmdCancel)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tabPane, GroupLayout.DEFAULT_SIZE, 443, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cmdCancel)
                    .addComponent(cmdOK))
                .addContainerGap())
        );

        pack();
    }

    @Override
    protected JButton getOKButton() {
        return cmdOK;
    }
    
    @Override protected boolean checkDialog() {
        if(!(workingCopy instanceof BatchClass)) {
            String name = txtName.getText();
            if(name != null)
                name = name.trim();

            if(name == null || name.isEmpty()) {
                JOptionPane.showMessageDialog(this, getTransMsg((workingCopy instanceof FolderClass ? STRINGS[11] : STRINGS[10])));
                txtName.requestFocus();
                return false;
            }
        }

        if (
                !pnlIndexFields.checkPanel() ||
                !pnlDbActions.checkPanel() ||
                !pnlRelConfs.checkPanel()
             ) return false;
        
        if(workingCopy instanceof DocumentClass) {
            if(!pnlFormTypes.checkPanel()) return false;
        }
        
        return true;
    }

    @Override protected void saveSingleObject(IndexClass ic) {
        if(!(workingCopy instanceof BatchClass)) {
            ic.setName(txtName.getText().trim());
            ic.setDescription(txtDescr.getText().trim());
        }

        pnlIndexFields.saveIndexClass(ic);
        pnlDbActions.saveIndexClass(ic);
        pnlRelConfs.saveIndexClass(ic);
        
        String script = pnlScript.getScript();
        if(!originalScriptEmpty || !defaultScript.equals(script)) {
            ic.setScript(script);
        }
        
        if(workingCopy instanceof DocumentClass) {
            pnlFormTypes.saveDocumentClass((DocumentClass)ic);
        }
        
        pnlCIF.saveIndexClass(ic);
    }

    @Override protected boolean validateSingleObject(IndexClass ic) {
        if( allData != null && !(workingCopy instanceof BatchClass)) {
            final String newName = ic.getName();
            final List<? extends IndexClass> icl = 
                    (ic instanceof FolderClass   ? allData.folderClasses
                :                                  allData.documentClasses)   ;

            for (IndexClass i : icl) { 
                if(newName.equalsIgnoreCase(i.getName()) && !i.getUuid().equals(ic.getUuid())) {
                    JOptionPane.showMessageDialog(this, getTransMsg(STRINGS[33]));
                    return false;
                }
            }
        }

        if (
                !pnlIndexFields.validateSingleObject(ic) ||
                !pnlDbActions.validateSingleObject(ic)   ||
                !pnlRelConfs.validateSingleObject(ic)
            ) {
            return false;
        }
        
        if(workingCopy instanceof DocumentClass) {
            if(!pnlFormTypes.validateSingleObject((DocumentClass)ic)) return false;
        }
        
        return true;
    }

    @Override protected boolean isObjectModified(IndexClass oldObject, IndexClass object) {
        return oldObject instanceof DocumentClass
                ? !((DocumentClass)oldObject).equalsWithDocumentClass((DocumentClass)object)
                : !oldObject.equalsWithIndexClass(object);
    }
    
    private void saveFormImagesToServer(IndexClass dc) throws Exception {
        final List<String> imageNames = CustomFormUtils.getImages(dc);

        final List<File> files = new ArrayList<>();
        final Path dirData = AppConfig.getFormDesignerDir().toPath();
        
        for(String s : imageNames) {
            final Path imageFile = dirData.resolve(s);
            
            if(!Files.exists(imageFile)) {
                logger.debug(String.format(STRINGS[14], imageFile.toString()));
                continue;
            }
            
            files.add(imageFile.toFile());
        }
        
        try {
            AppConfig.getServerConnection().uploadFileResources(files, null);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override protected Collection<Map<String, ?>> saveToServer(List<IndexClass> icl) throws Exception {
        
        try {
            setCursor(AppConfig.WAIT_CURSOR);
            
            for (IndexClass ic : icl) {
                if (ic instanceof DocumentClass) {
                    pnlFormTypes.saveSamplePagesToServer((DocumentClass) ic);
                }
                
                saveFormImagesToServer(ic);
            }
            
            return super.saveToServer(icl);
            
        } finally {
            setCursor(AppConfig.DEFAULT_CURSOR);
        }        
    }
    
    private void cmdCancelActionPerformed(ActionEvent evt) {
        this.closeDialog(true);
    }

    private void cmdOKActionPerformed(ActionEvent evt) {
        this.handleOKEvent(evt, Arrays.asList(original));
        
        if(OK && saveToServer) {
            ObjectScanner.replaceUuidEntityEqualObjects(allData.jobs, original);
            original.removeDeletedObjects();
        }
    }

    private void cmdDeleteScriptActionPerformed(ActionEvent evt) {
        if(!allowModifications) return;
        
        String current = pnlScript.getScript();
        
        if(original.getScript() != null || (original.getScript() == null && !current.equals(defaultScript))) {
            int result = JOptionPane.showOptionDialog(this,
                    GuiConfig.getTransMsg(STRINGS[5], STRINGS[23], new Object[0]),
                    GuiConfig.getTransMsg(STRINGS[22], STRINGS[23], new Object[0]), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null,
                    GuiConfig.getTransArr(STRINGS[25], STRINGS[23], 2),
                    GuiConfig.getTransMsg(STRINGS[12], STRINGS[40], new Object[0]));
            if( result != JOptionPane.YES_OPTION )
                return;
        }
        
        
        pnlScript.deleteScript();
    }

    private void formWindowClosing(WindowEvent evt) {
        this.closeDialog(true);
    }

    private void txtNameKeyReleased(KeyEvent evt) {
        workingCopy.setName(txtName.getText());
        pnlCIF.indexClassNameChanged();
        
        if(workingCopy instanceof DocumentClass) {            
            pnlFormTypes.documentClassNameChanged();
        }
    }
}
