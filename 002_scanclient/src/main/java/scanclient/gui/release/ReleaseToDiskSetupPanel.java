package scanclient.gui.release;

import com.jidesoft.popup.JidePopup;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.text.BadLocationException;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.log4j.Logger;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import scanclient.gui.utils.ErrorHandler;

import daltetec.gui.GuiConfig;
import daltetec.gui.components.PanelEx;
import daltetec.model.release.DiskReleaseCommon;
import daltetec.model.release.IInfoProvider;
import daltetec.model.release.IReleaseConfigurationPanel;
import daltetec.model.release.IServerValidator;
import daltetec.model.release.ReleaseParam;
import daltetec.model.release.ReleaseParamName;

public class ReleaseToDiskSetupPanel extends PanelEx implements IReleaseConfigurationPanel {

    private static final Logger LOG = Logger.getLogger(ReleaseToDiskSetupPanel.class);
    private static final int[] STRING_KEYS = {76, 134, 171, 109, 247, 112, 130};
    private static final int[] POPUP_STRING_KEYS = {83, 102, 21, 101, 56, 108, 218};
    private static final String[] STRINGS;
    private static final String[] POPUP_STRINGS;

    static {
        String[] strings = new String[43];
        int count = decodeStrings("", '\t', 216, STRING_KEYS, strings, 0);
        decodeStrings("", '\u000f', 79, STRING_KEYS, strings, count);
        STRINGS = strings;
        POPUP_STRINGS = new String[2];
        decodeStrings("", '4', 174, POPUP_STRING_KEYS, POPUP_STRINGS, 0);
    }

    private Map<String, ReleaseParam.Def> paramsMap;
    private IServerValidator validator;
    private IInfoProvider infoProvider;

    /**
     * Decodes a sequence of length-prefixed segments from the given data into the target array,
     * starting at the given index. Returns the index after the last decoded entry.
     */
    private static int decodeStrings(String data, int firstLength, int key, int[] keys, String[] target, int index) {
        int length = data.length();
        int segmentLength = firstLength;
        int pos = 0;
        while (true) {
            char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] = (char) (chars[j] ^ (key ^ keys[j % 7]));
            }
            target[index++] = new String(chars).intern();
            pos += segmentLength;
            if (pos >= length) {
                return index;
            }
            segmentLength = data.charAt(pos);
            pos++;
        }
    }

    public ReleaseToDiskSetupPanel() {
        initComponents();
        translate();
        chkOverwrite.setSelected(true);
    }

    private void initComponents() {

        jTextField1 = new JTextField();
        lblFolder = new JLabel();
        txtFolder = new JTextField();
        lblMax = new JLabel();
        spinThreads = new JSpinner();
        lblOutNotice = new JLabel();
        chkOverwrite = new JCheckBox();
        lblFilename = new JLabel();
        txtFilename = new JTextField();
        lblFileNotice = new JLabel();
        lblTemplate = new JLabel();
        txtTemplate = new JTextField();
        lblPathNotice = new JLabel();
        chkRunForDocs = new JCheckBox();
        fileNameVarBtn = new JButton();

        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(ReleaseToDiskSetupPanel.class);
        jTextField1.setText(resourceMap.getString(STRINGS[19], new Object[0]));
        jTextField1.setName(STRINGS[4]);

        setName(STRINGS[21]);
        lblFolder.setText(resourceMap.getString(STRINGS[31], new Object[0]));
        lblFolder.setName(STRINGS[25]);

        txtFolder.setName(STRINGS[0]);

        lblMax.setText(resourceMap.getString(STRINGS[29], new Object[0]));
        lblMax.setName(STRINGS[12]);

        spinThreads.setModel(new SpinnerNumberModel(1, 1, 20, 1));
        spinThreads.setName(STRINGS[39]);

        lblOutNotice.setFont(lblOutNotice.getFont().deriveFont(lblOutNotice.getFont().getSize() - 1.0f));
        lblOutNotice.setText(resourceMap.getString(STRINGS[5], new Object[0]));
        lblOutNotice.setName(STRINGS[7]);

        chkOverwrite.setText(resourceMap.getString(STRINGS[14], new Object[0]));
        chkOverwrite.setName(STRINGS[42]);

        lblFilename.setText(resourceMap.getString(STRINGS[24], new Object[0]));
        lblFilename.setName(STRINGS[15]);

        txtFilename.setName(STRINGS[35]);

        lblFileNotice.setFont(lblFileNotice.getFont().deriveFont(lblFileNotice.getFont().getSize() - 1.0f));
        lblFileNotice.setText(resourceMap.getString(STRINGS[38], new Object[0]));
        lblFileNotice.setName(STRINGS[6]);

        lblTemplate.setText(resourceMap.getString(STRINGS[10], new Object[0]));
        lblTemplate.setName(STRINGS[16]);

        txtTemplate.setName(STRINGS[33]);

        lblPathNotice.setFont(lblPathNotice.getFont().deriveFont(lblPathNotice.getFont().getSize() - 1.0f));
        lblPathNotice.setText(resourceMap.getString(STRINGS[26], new Object[0]));
        lblPathNotice.setName(STRINGS[1]);

        chkRunForDocs.setText(resourceMap.getString(STRINGS[2], new Object[0]));
        chkRunForDocs.setToolTipText(resourceMap.getString(STRINGS[32], new Object[0]));
        chkRunForDocs.setName(STRINGS[27]);

        fileNameVarBtn.setFont(fileNameVarBtn.getFont().deriveFont(fileNameVarBtn.getFont().getSize() - 1.0f));
        fileNameVarBtn.setIcon(resourceMap.getIcon(STRINGS[28]));
        fileNameVarBtn.setText(resourceMap.getString(STRINGS[22], new Object[0])); 
        fileNameVarBtn.setHorizontalTextPosition(SwingConstants.LEADING);
        fileNameVarBtn.setMargin(new Insets(2, 2, 2, 2));
        fileNameVarBtn.setName(STRINGS[36]);
        fileNameVarBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                fileNameVarBtnActionPerformed(evt);
            }
        });
        
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(lblMax)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(spinThreads, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGroup(layout.createSequentialGroup()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(lblTemplate)
                        .addComponent(lblFolder)
                        .addComponent(lblFilename))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(chkOverwrite, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(lblOutNotice, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(txtTemplate)
                        .addComponent(txtFolder)
                        .addComponent(lblPathNotice, GroupLayout.DEFAULT_SIZE, 348, Short.MAX_VALUE)
                        .addComponent(lblFileNotice, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(chkRunForDocs)
                            .addGap(0, 0, Short.MAX_VALUE))
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(txtFilename)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(fileNameVarBtn)))))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lblMax)
                    .addComponent(spinThreads, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lblTemplate)
                    .addComponent(txtTemplate, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lblPathNotice)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(txtFolder, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblFolder))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lblOutNotice)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(txtFilename, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblFilename)
                    .addComponent(fileNameVarBtn))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lblFileNotice)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(chkOverwrite)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(chkRunForDocs)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    private void fileNameVarBtnActionPerformed(ActionEvent evt) {	
    	JidePopup filenameVarPopup = DynaVarsTreeUtils.createPopup(infoProvider, new DynaVarsTreeUtils.INodeAction() {

    		@Override
    		public void pickedNode(DefaultMutableTreeNode node, String variable) {
    			int start = txtFilename.getSelectionStart();
    			int end = txtFilename.getSelectionEnd();
    			String text = txtFilename.getText();
    			String pre = text.substring(0, start);
    			String sel = text.substring(start, end);
    			String post = text.substring(end);
    			// wrap the picked variable depending on the text around the selection
    			if (pre.endsWith("")) {
    				variable = "" + variable + "";
    			} else {
    				if (pre.endsWith(POPUP_STRINGS[1])) {
    					if (!post.startsWith("")) {
    						variable = variable + "";
    					}
    				} else {
    					variable = POPUP_STRINGS[1] + variable + "";
    				}
    			}
    			try {
    				if (!sel.equals("")) {
    					txtFilename.getDocument().remove(start, end - start);
    				}
    				txtFilename.getDocument().insertString(txtFilename.getCaretPosition(), variable, null);
    			} catch (BadLocationException ex) {
    				LOG.error(POPUP_STRINGS[0] + ex);
    			}
    		}
    	}, DynaVarsTreeUtils.NODE.PARENTREF, DynaVarsTreeUtils.NODE.COMMONVARS,
    	DynaVarsTreeUtils.NODE.IDXFIELDS, DynaVarsTreeUtils.NODE.OUTVARS);
    	filenameVarPopup.setOwner(fileNameVarBtn);
    	filenameVarPopup.showPopup();  
    }
    
    @Override
    public void init(List<ReleaseParam.Def> parameters, boolean inFields, IServerValidator validator, IInfoProvider infoProvider) {
        this.validator = validator;
        this.infoProvider = infoProvider;
        paramsMap = new HashMap<String, ReleaseParam.Def>();
        for (ReleaseParam.Def def : parameters) {
            paramsMap.put(def.getName(), def);
        }
        ReleaseParam.Def def = paramsMap.get(STRINGS[23]);
        spinThreads.setValue(def == null ? 1 : ReleaseParam.asInt(def.getValue(), 1));
        def = paramsMap.get(STRINGS[8]);
        txtTemplate.setText(def == null ? STRINGS[40] : def.getValue());
        def = paramsMap.get(STRINGS[20]);
        txtFolder.setText(def == null ? "" : def.getValue());
        def = paramsMap.get(STRINGS[11]);
        txtFilename.setText(def == null ? "" : def.getValue());
        if (txtFilename.getText().equals("")) {
            txtFilename.setText(STRINGS[17]);
        }
        def = paramsMap.get(STRINGS[30]);
        chkOverwrite.setSelected(def == null ? true : ReleaseParam.asBoolean(def.getValue(), true));
        def = paramsMap.get(STRINGS[13]);
        boolean docEnabled = infoProvider.getClassType() == IInfoProvider.IndexClassType.DOCUMENT;
        if (!inFields && docEnabled) {
            chkRunForDocs.setEnabled(false);
        }
        chkRunForDocs.setSelected(def == null ? false : ReleaseParam.asBoolean(def.getValue(), false));
        if (!inFields) {
            spinThreads.setEnabled(false);
        }
    }

    @Override
    public boolean useComponentsAnnotations() {
        return true;
    }

    @Override
    public void setEnabledComponent(String param, boolean enable) {
    }

    private void addToMap(Map<ReleaseParam.Def, String> map, ReleaseParam.Def def, String value) {
        if (def != null) {
            map.put(def, value);
        }
    }

    @Override
    public Map<ReleaseParam.Def, String> getValues() {
        HashMap<ReleaseParam.Def, String> map = new HashMap<>();
        addToMap(map, paramsMap.get(STRINGS[23]), Integer.toString((Integer) spinThreads.getValue()));
        String val = txtTemplate.getText().trim();
        addToMap(map, paramsMap.get(STRINGS[8]), val.equals("") ? STRINGS[40] : val);
        addToMap(map, paramsMap.get(STRINGS[20]), txtFolder.getText().trim());
        addToMap(map, paramsMap.get(STRINGS[11]), txtFilename.getText().trim());
        addToMap(map, paramsMap.get(STRINGS[30]), Boolean.toString(chkOverwrite.isSelected()));
        addToMap(map, paramsMap.get(STRINGS[13]), Boolean.toString(chkRunForDocs.isSelected()));
        return map;
    }

    @Override
    public boolean validateRC() {
        if (txtFolder.isEnabled() && !ReleaseToDiskSetupPanel.validateOutputFolder(txtFolder.getText().trim(), this, validator)) {
            txtFolder.requestFocusInWindow();
            return false;
        }
        if (!txtFilename.isEnabled()) return true;
        if (ReleaseToDiskSetupPanel.validateFilename(txtFilename.getText().trim(), this)) return true;
        txtFilename.requestFocusInWindow();
        return false;
    }

    @Override
    public String prePublishFieldsValidate(IInfoProvider infoProvider) {
        return null;
    }

    public static boolean validateOutputFolder(String outFolder, Component comp, IServerValidator validator) {
        if (outFolder.equals("")) {
            JOptionPane.showMessageDialog(comp, GuiConfig.getTransMsg(STRINGS[3], STRINGS[21], new Object[0]));
            return false;
        }
        try {
            DiskReleaseCommon.ValidateData data = new DiskReleaseCommon.ValidateData();
            data.typ = DiskReleaseCommon.ValidateData.CHECK_OUTPUT_DIR;
            data.outputFolder = outFolder;
            if (((DiskReleaseCommon.ValidateData)validator.validate(data)).outputFolderExist) return true;
            if (JOptionPane.showConfirmDialog(comp, GuiConfig.getTransMsg(STRINGS[18], STRINGS[21], new Object[0]), GuiConfig.getTransMsg(STRINGS[9], STRINGS[41], new Object[0]), JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) return false;
            return true;
        }
        catch (Exception ex) {
            ErrorHandler.handleError(comp, GuiConfig.getTransMsg(STRINGS[37], STRINGS[21], new Object[0]), ex);
            return false;
        }
    }

    public static boolean validateFilename(String filename, Component comp) {
        if (filename.equals("")) {
            JOptionPane.showMessageDialog(comp, GuiConfig.getTransMsg(STRINGS[34], STRINGS[21], new Object[0]));
            return false;
        }
        return true;
    }

    private JButton fileNameVarBtn;
    private JTextField jTextField1;
    @ReleaseParamName("MaxConcurrentThreads")
    private JLabel lblMax;
    @ReleaseParamName("OutputDirectory")
    private JLabel lblFolder;
    @ReleaseParamName("OutputDirectory")
    private JLabel lblOutNotice;
    @ReleaseParamName("OvewriteExistingFile")
    private JCheckBox chkOverwrite;
    @ReleaseParamName("OutputFilename")
    private JLabel lblFilename;
    @ReleaseParamName("OutputFilename")
    private JLabel lblFileNotice;
    @ReleaseParamName("Template")
    private JLabel lblTemplate;
    @ReleaseParamName("Template")
    private JLabel lblPathNotice;
    @ReleaseParamName("MaxConcurrentThreads")
    private JSpinner spinThreads;
    @ReleaseParamName("OutputDirectory")
    private JTextField txtFolder;
    @ReleaseParamName("OutputFilename")
    private JTextField txtFilename;
    @ReleaseParamName("Template")
    private JTextField txtTemplate;
    @ReleaseParamName("RunForDocuments")
    private JCheckBox chkRunForDocs;
}
