package scanclient.gui.admin.model;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.ListCellRenderer;
import javax.swing.SpinnerNumberModel;

import scanclient.AppConfig;
import scanclient.gui.theme.ThemeManager;
import scanclient.model.ObservableJobSetupData;
import scanclient.model.index.Field;
import scanclient.model.index.FormType;
import scanclient.model.index.IndexZone;
import scanclient.model.index.RecognitionProfile;
import scanclient.model.index.RecognitionProfile.RecognitionProfileType;
import scanclient.model.index.SamplePage;
import scanclient.util.StringUtils;

import daltetec.graphics.Freeable;
import daltetec.gui.GuiConfig;
import daltetec.gui.components.ITComboBox;
import daltetec.gui.utils.JTextComponentRegexValidator;

/**
 * Dialog used to edit the properties (e.g. name, field or extraction method)
 * of an index zone within a sample page.
 */
public class IndexZonePropertiesDialog extends EntityDialog<IndexZone> {
  
  /**
   * Reference to the complete set of job setup data (e.g. the recognition
   * profiles) of the current job design.
   */
  private ObservableJobSetupData allData;
  
  /** Instance of the {@link IndexZone} that is currently being edited/viewed */
  private IndexZone indexZone;
  
  /**
   * Instance of the {@link SamplePage} that contains the object currently being
   * edited/viewed.
   */
  private SamplePage parentPage;
  
  /**
   * Instance of the {@link FormType} that contains the object currently being
   * edited/viewed.
   */
  private FormType parentFormType;
  
  /** Instance of the {@link File} containing the raw data for this zone */
  private File samplePageFile;
  
  private javax.swing.JCheckBox chkCS;
  private javax.swing.JCheckBox chkMaskOut;
  private javax.swing.JCheckBox chkRegEx;
  private ITComboBox cmbField;
  private scanclient.gui.utils.RecognitionProfileComboBox cmbProfile;
  private ITComboBox cmbZones;
  private javax.swing.JButton cmdCancel;
  private javax.swing.JButton cmdColor;
  private javax.swing.JButton cmdOK;
  private javax.swing.JButton cmdProfiles;
  private javax.swing.ButtonGroup grpMethod;
  private javax.swing.JPanel jPanel1;
  private javax.swing.JSeparator jSeparator1;
  private javax.swing.JSeparator jSeparator2;
  private javax.swing.JSeparator jSeparator3;
  private javax.swing.JLabel lblColor;
  private javax.swing.JLabel lblColor1;
  private javax.swing.JLabel lblConfidence;
  private javax.swing.JLabel lblConfidenceUnit;
  private javax.swing.JLabel lblItem;
  private javax.swing.JLabel lblMarkedValue;
  private javax.swing.JLabel lblMatchPattern;
  private javax.swing.JLabel lblMethod;
  private javax.swing.JLabel lblName;
  private javax.swing.JLabel lblOCR;
  private javax.swing.JLabel lblOMR;
  private javax.swing.JLabel lblRegExConfidence;
  private javax.swing.JLabel lblRegExConfidenceUnits;
  private javax.swing.JLabel lblSubPattern;
  private javax.swing.JLabel lblUndefinedValue;
  private javax.swing.JLabel lblUnmarkedValue;
  private javax.swing.JPanel pnlDetails;
  private javax.swing.JPanel pnlEmpty;
  private javax.swing.JPanel pnlOCR;
  private javax.swing.JPanel pnlOMR;
  private javax.swing.JRadioButton radProfile;
  private javax.swing.JRadioButton radZone;
  private javax.swing.JSpinner spnConfidence;
  private javax.swing.JSpinner spnRegExConfidence;
  private javax.swing.JTextField txtMarkedValue;
  private javax.swing.JTextField txtMatchPattern;
  private javax.swing.JTextField txtName;
  private javax.swing.JTextField txtSubPattern;
  private javax.swing.JTextField txtUndefinedValue;
  private javax.swing.JTextField txtUnmarkedValue;
  
  private static final String[] resourceKeys;
  
  static {
    // Decode the encoded resource keys, stored as length-prefixed chunks in two parts
    String[] keys = new String[97];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    char chunkLength = '\u000f';
    int position = -1;
    int xorKey = 238;
    boolean firstPart = true;
    while (true) {
      position++;
      char[] chars = data.substring(position, position + chunkLength).toCharArray();
      for (int i = 0; i < chars.length; i++) {
        int mask;
        switch (i % 7) {
          case 0:
            mask = 37;
            break;
          case 1:
            mask = 17;
            break;
          case 2:
            mask = 12;
            break;
          case 3:
            mask = 237;
            break;
          case 4:
            mask = 176;
            break;
          case 5:
            mask = 181;
            break;
          default:
            mask = 86;
            break;
        }
        chars[i] = (char) (chars[i] ^ (xorKey ^ mask));
      }
      keys[count++] = new String(chars).intern();
      if ((position += chunkLength) < dataLength) {
        chunkLength = data.charAt(position);
        continue;
      }
      if (!firstPart) {
        break;
      }
      firstPart = false;
      data = "";
      dataLength = data.length();
      chunkLength = '\u000e';
      position = -1;
      xorKey = 128;
    }
    resourceKeys = keys;
  }
  
  /** Creates new form IndexZonePropertiesDialog */
  public IndexZonePropertiesDialog(java.awt.Window parent,
      boolean modal,
      ObservableJobSetupData allData,
      boolean modifyMode,
      boolean ro,
      String info) {
    super(parent, modal);
    this.allData = allData;
    initComponents();
    
    txtMatchPattern.setFont(AppConfig.getEditorFont());
    JTextComponentRegexValidator.install(txtMatchPattern);
    txtSubPattern.setFont(AppConfig.getEditorFont());
    
    init(modifyMode, ro, info);
    
    if (AppConfig.isLiteEdition()) {
      this.lblMethod.setVisible(false);
      this.radProfile.setVisible(false);
      this.cmbProfile.setVisible(false);
      this.cmdProfiles.setVisible(false);
      this.chkMaskOut.setVisible(false);
      this.radZone.setVisible(false);
      this.cmbZones.setVisible(false);
      this.jSeparator2.setVisible(modal);
      this.jSeparator3.setVisible(modal);
      this.pnlDetails.setVisible(false);
    }
    
    // Use custom renderer to display Fields not used by other zones of the
    // parent form type in bold
    ListCellRenderer fieldslcr = this.cmbField.getRenderer();
    this.cmbField.setRenderer(new ListCellRenderer() {
      
      @Override
      public Component getListCellRendererComponent(JList list,
          Object value,
          int index,
          boolean isSelected,
          boolean cellHasFocus) {
        Component c = fieldslcr.getListCellRendererComponent(list,
            value,
            index,
            isSelected,
            cellHasFocus);
        if (IndexZonePropertiesDialog.this.indexZone == null
            || IndexZonePropertiesDialog.this.parentFormType == null) {
          return c;
        }
        boolean isUnused = true;
        if (value instanceof Field) {
          Field field = (Field) value;
          if (field.equals(getField())) {
            isUnused = false;
          }
          else {
            for (SamplePage page : IndexZonePropertiesDialog.this.parentFormType.getSamplePages()) {
              for (IndexZone zone : page.getIndexZones()) {
                if (IndexZonePropertiesDialog.this.indexZone.equals(zone)) { // Skip self, in case it has already been assigned the selected Field
                  continue;
                }
                if (field.equals(zone.getField())) {
                  isUnused = false;
                  break;
                }
              }
            }
          }
        }
        else {
          isUnused = false;
        }
        // Change font style to bold for unused properties
        Font f = c.getFont();
        c.setFont(f.deriveFont(isUnused ? Font.BOLD : Font.PLAIN));
        
        return c;
      }
      
    });
    
    // Use custom renderer to display the name of the IndexZone objects within the list instead of toString()
    ListCellRenderer zoneslcr = this.cmbZones.getRenderer();
    this.cmbZones.setRenderer(new ListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(JList list,
          Object value,
          int index,
          boolean isSelected,
          boolean cellHasFocus) {
        if (value instanceof IndexZone) {
          IndexZone iz = (IndexZone) value;
          value = iz.getName();
        }
        
        return zoneslcr.getListCellRendererComponent(list,
            value,
            index,
            isSelected,
            cellHasFocus);
      }
    });
    
    translate();
    
    // init default button
    getRootPane().setDefaultButton(cmdOK);
    txtName.requestFocus();
    
    if (allData != null) {
      if (allData.recognitionProfiles != null) {
        setRecognitionProfiles(allData.recognitionProfiles);
      }
    }
  }
  
  /**
   * Extends the standard label translation with the text of the cmdProfiles
   * button.
   */
  @Override
  public void translate() {
    super.translate();
    this.cmdProfiles.setText(GuiConfig.getTransMsg(resourceKeys[92], resourceKeys[75]));
  }
  
  /**
   * Sets the index zone to be edited and fills the dialog with its properties.
   *
   * @param zone
   *            instance of the index zone that should be edited
   * @param fields
   *            list of the fields that can be assigned to the zone
   * @param page
   *            reference to page containing this zone
   * @param pageFile file in the local file system that holds the sample page image
   * @param formType instance of the current object's parent FormType 
   */
  public void set(IndexZone zone, List<Field> fields, SamplePage page, File pageFile, FormType formType) {
    this.indexZone = zone;
    this.parentPage = page;
    this.samplePageFile = pageFile;
    this.parentFormType = formType;
    this.lblColor.setBackground(zone.getBackColor());
    DefaultComboBoxModel model = new DefaultComboBoxModel();
    model.addElement(getTransMsg(resourceKeys[84]));
    if (fields != null) {
      List<Field> l = new ArrayList<>(fields);
      Collections.sort(l, (f1, f2) -> f1.getName().compareTo(f2.getName()));
      for (Field field : l) {
        model.addElement(field);
      }
    }
    this.cmbField.setModel(model);
    Field field = zone.getField();
    if (field != null) {
      cmbField.setSelectedItem(field);
    }
    else {
      cmbField.setSelectedIndex(0);
    }
    
    this.txtName.setText(zone.getName());
    
    DefaultComboBoxModel mIndicatorZone = new DefaultComboBoxModel();
    mIndicatorZone.addElement(getTransMsg(resourceKeys[5]));
    for (IndexZone z : page.getIndexZones()) {
      if (zone.equals(z)) {
        continue;
      }
      RecognitionProfile rp = z.getRecognitionProfile();
      if (rp == null || rp.getType() != RecognitionProfile.RecognitionProfileType.OCR) {
        continue;
      }
      mIndicatorZone.addElement(z);
    }
    // Maybe value used to be associated to a different zone of this page
    if (zone.getUseValueFrom() != null && mIndicatorZone.getIndexOf(zone.getUseValueFrom()) < 0) {
      mIndicatorZone.addElement(zone.getUseValueFrom());
    }
    this.cmbZones.setModel(mIndicatorZone);
    
    RecognitionProfile profile = zone.getRecognitionProfile();
    this.cmbProfile.setRecognitionProfile(profile);

    boolean rbZone = zone.getUseValueFrom() != null;
    if (rbZone) {
      cmbZones.setSelectedItem(zone.getUseValueFrom());
      radZone.setSelected(true);
    }
    else {
      cmbZones.setSelectedIndex(0);
      radProfile.setSelected(true);
    }
    extractionMethodChanged();
    chkMaskOut.setSelected(zone.hasZoneData());
    float minConfidence = zone.getMinConfidence();
    this.spnConfidence.setValue((int) (minConfidence * 100));
    
    boolean regEx = !StringUtils.nullOrEmpty(zone.getRegexPattern());
    this.chkRegEx.setSelected(regEx);
    chkRegExActionPerformed(null);
    this.txtMatchPattern.setText(zone.getRegexPattern());
    this.txtSubPattern.setText(zone.getSubstitutionPattern());
    this.chkCS.setSelected(zone.isCaseSensitive());
    this.spnRegExConfidence.setValue((int) (zone.getRegexMinConfidence() * 100));
    
    boolean omr = profile != null && profile.getType() == RecognitionProfile.RecognitionProfileType.OMR;
    this.txtMarkedValue.setText(omr ? zone.getOmrMarkedValue() : "");
    this.txtUnmarkedValue.setText(omr ? zone.getOmrUnmarkedValue() : "");
    this.txtUndefinedValue.setText(omr ? zone.getOmrUndefinedValue() : "");
  }
  
  /**
   * Populate the GUI with the given recognition profiles.
   * 
   * @param defs 
   */
  private void setRecognitionProfiles(List<RecognitionProfile> defs) {
    cmbProfile.populateRecognitionProfiles(defs);
  }
  
  /**
   * Returns the field that is selected in the combo-box on the screen (where
   * present), or null otherwise.
   */
  private Field getField() {
    Object selection = cmbField.getSelectedItem();
    
    if (selection != null) {
      if (selection instanceof Field) {
        return (Field) selection;
      }
    }
    
    return null;
  }
  
  /**
   * Returns the index zone (if any) selected as source for this zones'
   * value.
   */
  private IndexZone getIndexZoneForExtraction() {
    Object selectedObject = cmbZones.getSelectedItem();
    if (selectedObject instanceof IndexZone) {
      return (IndexZone) selectedObject;
    }
    return null;
  }
  
  /**
   * @return minimum confidence set by the user for this field (if any)
   */
  private float getMinConfidence() {
    return ((Integer) spnConfidence.getValue()).intValue() / 100f;
  }
  
  /**
   * @return minimum confidence set by the user for the regular expression (if any)
   */
  private float getRegExMinConfidence() {
    return ((Integer) spnRegExConfidence.getValue()).intValue() / 100f;
  }
  
  /**
   * Returns the recognition profile (if any) chosen as source for this
   * zones' value.
   */
  private RecognitionProfile getRecognitionProfile() {
    if (radProfile.isSelected()) {
      return cmbProfile.getRecognitionProfile();
    }
    return null;
  }

  /**
   * Updates the 'mask out' check-box, which is only enabled when a non-OMR
   * recognition profile is selected.
   */
  private void updateMaskOutChecbox() {
    if (radProfile.isSelected()) {
      RecognitionProfile rp = this.cmbProfile.getRecognitionProfile();
      this.chkMaskOut.setEnabled(rp != null && rp.getType() != RecognitionProfile.RecognitionProfileType.OMR);
    }
    else {
      this.chkMaskOut.setEnabled(false);
    }
  }
  
  /**
   * Updates the confidence spinner and the details panel based on the currently
   * selected recognition profile or source zone
   */
  private void updatePanel() {
    Field f = getField();
    RecognitionProfile recognitionProfile = getRecognitionProfile();
    IndexZone indexZone = (f != null) ? getIndexZoneForExtraction() : null;
    RecognitionProfileType rpType = (recognitionProfile != null)
        ? RecognitionProfile.getChildrenType(recognitionProfile)
        : null;
    
    if (recognitionProfile != null && recognitionProfile.returnsConfidence()) {
      this.spnConfidence.setEnabled(true);
      this.spnConfidence.setModel(new SpinnerNumberModel(((Integer) this.spnConfidence.getValue()).intValue(), 0, 100, 1));
    }
    else if ((rpType == RecognitionProfileType.BARCODE || rpType == RecognitionProfileType.OMR)) {
      // Barcode and OMR profiles only allow a confidence of either 0 or 100
      this.spnConfidence.setEnabled(true);
      int currentValue = ((Integer) this.spnConfidence.getValue()).intValue();
      currentValue = (currentValue == 0 || currentValue == 100) ? currentValue : 100;
      this.spnConfidence.setModel(new SpinnerNumberModel(currentValue, 0, 100, 100));
    }
    else {
      this.spnConfidence.setEnabled(false);
      this.spnConfidence.setValue(75);
    }
    
    // Show one of the panels, based on the processing method selected
    CardLayout cl = (CardLayout) pnlDetails.getLayout();
    if ((recognitionProfile != null && recognitionProfile.getType() == RecognitionProfileType.OCR) || indexZone != null) {
      cl.show(pnlDetails, resourceKeys[80]);
    }
    else if (recognitionProfile != null && recognitionProfile.getType() == RecognitionProfileType.OMR) {
      cl.show(pnlDetails, resourceKeys[23]);
    }
    else {
      cl.show(pnlDetails, resourceKeys[52]);
    }
  }
  
  private void extractionMethodChanged() {
    if (this.radProfile.isSelected()) {
      // Using recognition profiles
      this.cmbProfile.setEnabled(true);
      this.cmdProfiles.setEnabled(true);
      this.cmbZones.setEnabled(false);
    }
    else {
      // Using other zones on the page
      this.cmbProfile.setEnabled(false);
      this.cmdProfiles.setEnabled(false);
      this.cmbZones.setEnabled(true);
    }
    updateMaskOutChecbox();
    updatePanel();
  }
  
  private void initComponents() {
    grpMethod = new javax.swing.ButtonGroup();
    cmdOK = new javax.swing.JButton();
    cmdCancel = new javax.swing.JButton();
    jSeparator1 = new javax.swing.JSeparator();
    jPanel1 = new javax.swing.JPanel();
    lblName = new javax.swing.JLabel();
    txtName = new javax.swing.JTextField();
    lblItem = new javax.swing.JLabel();
    cmbField = new ITComboBox();
    lblColor1 = new javax.swing.JLabel();
    cmdColor = new javax.swing.JButton();
    lblColor = new javax.swing.JLabel();
    cmbProfile = new scanclient.gui.utils.RecognitionProfileComboBox() {
      @Override
      public java.awt.Dimension getMinimumSize() {
        return getPreferredSize();
      }
    };
    cmdProfiles = new javax.swing.JButton();
    jSeparator2 = new javax.swing.JSeparator();
    jSeparator3 = new javax.swing.JSeparator();
    cmbZones = new ITComboBox();
    chkMaskOut = new javax.swing.JCheckBox();
    lblMethod = new javax.swing.JLabel();
    radProfile = new javax.swing.JRadioButton();
    radZone = new javax.swing.JRadioButton();
    pnlDetails = new javax.swing.JPanel();
    pnlOCR = new javax.swing.JPanel();
    lblOCR = new javax.swing.JLabel();
    chkRegEx = new javax.swing.JCheckBox();
    lblMatchPattern = new javax.swing.JLabel();
    txtMatchPattern = new javax.swing.JTextField();
    lblSubPattern = new javax.swing.JLabel();
    txtSubPattern = new javax.swing.JTextField();
    chkCS = new javax.swing.JCheckBox();
    lblRegExConfidence = new javax.swing.JLabel();
    lblRegExConfidenceUnits = new javax.swing.JLabel();
    spnRegExConfidence = new javax.swing.JSpinner();
    pnlOMR = new javax.swing.JPanel();
    lblOMR = new javax.swing.JLabel();
    lblMarkedValue = new javax.swing.JLabel();
    lblUnmarkedValue = new javax.swing.JLabel();
    lblUndefinedValue = new javax.swing.JLabel();
    txtMarkedValue = new javax.swing.JTextField();
    txtUnmarkedValue = new javax.swing.JTextField();
    txtUndefinedValue = new javax.swing.JTextField();
    pnlEmpty = new javax.swing.JPanel();
    lblConfidence = new javax.swing.JLabel();
    spnConfidence = new javax.swing.JSpinner();
    lblConfidenceUnit = new javax.swing.JLabel();
    
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance().getContext()
        .getResourceMap(
            IndexZonePropertiesDialog.class);
    setTitle(resourceMap.getString(resourceKeys[14])); // NOI18N
    setName(resourceKeys[59]); // NOI18N
    
    cmdOK.setText(resourceMap.getString(resourceKeys[29])); // NOI18N
    cmdOK.setName(resourceKeys[24]); // NOI18N
    cmdOK.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        cmdOKActionPerformed(evt);
      }
    });
    
    cmdCancel.setText(resourceMap.getString(resourceKeys[40])); // NOI18N
    cmdCancel.setName(resourceKeys[10]); // NOI18N
    cmdCancel.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        cmdCancelActionPerformed(evt);
      }
    });
    
    jSeparator1.setName(resourceKeys[93]); // NOI18N
    
    jPanel1.setName(resourceKeys[30]); // NOI18N
    jPanel1.setLayout(new java.awt.GridBagLayout());
    
    lblName.setText(resourceMap.getString(resourceKeys[73])); // NOI18N
    lblName.setName(resourceKeys[28]); // NOI18N
    java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
    gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
    jPanel1.add(lblName, gridBagConstraints);
    
    txtName.setText(resourceMap.getString(resourceKeys[36])); // NOI18N
    txtName.setName(resourceKeys[38]); // NOI18N
    java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
    gridBagConstraints1.gridx = 1;
    gridBagConstraints1.gridy = 1;
    gridBagConstraints1.gridwidth = java.awt.GridBagConstraints.REMAINDER;
    gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints1.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
    gridBagConstraints1.weightx = 1.0;
    gridBagConstraints1.insets = new java.awt.Insets(0, 10, 5, 0);
    jPanel1.add(txtName, gridBagConstraints1);
    
    lblItem.setText(resourceMap.getString(resourceKeys[43])); // NOI18N
    lblItem.setName(resourceKeys[37]); // NOI18N
    java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
    gridBagConstraints2.gridx = 0;
    gridBagConstraints2.gridy = 0;
    gridBagConstraints2.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
    gridBagConstraints2.insets = new java.awt.Insets(0, 0, 5, 0);
    jPanel1.add(lblItem, gridBagConstraints2);
    
    cmbField.setModel(new javax.swing.DefaultComboBoxModel(new String[] {resourceKeys[74], resourceKeys[58], resourceKeys[57], resourceKeys[71]})); // NOI18N
    cmbField.setName(resourceKeys[20]); // NOI18N
    cmbField.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        cmbFieldActionPerformed(evt);
      }
    });
    java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
    gridBagConstraints3.gridx = 1;
    gridBagConstraints3.gridy = 0;
    gridBagConstraints3.gridwidth = java.awt.GridBagConstraints.REMAINDER;
    gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints3.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
    gridBagConstraints3.weightx = 1.0;
    gridBagConstraints3.insets = new java.awt.Insets(0, 10, 5, 0);
    jPanel1.add(cmbField, gridBagConstraints3);
    
    lblColor1.setText(resourceMap.getString(resourceKeys[12])); // NOI18N
    lblColor1.setName(resourceKeys[18]); // NOI18N
    java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
    gridBagConstraints4.gridx = 0;
    gridBagConstraints4.gridy = 2;
    gridBagConstraints4.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
    gridBagConstraints4.insets = new java.awt.Insets(0, 0, 5, 0);
    jPanel1.add(lblColor1, gridBagConstraints4);
    
    cmdColor.setText(resourceMap.getString(resourceKeys[64])); // NOI18N
    cmdColor.setName(resourceKeys[50]); // NOI18N
    cmdColor.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        cmdColorActionPerformed(evt);
      }
    });
    java.awt.GridBagConstraints gridBagConstraints5 = new java.awt.GridBagConstraints();
    gridBagConstraints5.gridx = 1;
    gridBagConstraints5.gridy = 2;
    gridBagConstraints5.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints5.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
    gridBagConstraints5.insets = new java.awt.Insets(0, 10, 5, 0);
    jPanel1.add(cmdColor, gridBagConstraints5);
    
    lblColor.setBackground(resourceMap.getColor(resourceKeys[16])); // NOI18N
    lblColor.setText(resourceMap.getString(resourceKeys[41])); // NOI18N
    lblColor.setMinimumSize(new java.awt.Dimension(20, 20));
    lblColor.setName(resourceKeys[72]); // NOI18N
    lblColor.setOpaque(true);
    lblColor.setPreferredSize(new java.awt.Dimension(20, 20));
    java.awt.GridBagConstraints gridBagConstraints6 = new java.awt.GridBagConstraints();
    gridBagConstraints6.gridx = 2;
    gridBagConstraints6.gridy = 2;
    gridBagConstraints6.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
    gridBagConstraints6.insets = new java.awt.Insets(0, 5, 5, 0);
    jPanel1.add(lblColor, gridBagConstraints6);
    
    cmbProfile.setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 2, 2, 2));
    cmbProfile.setMinimumSize(new java.awt.Dimension(50, 26));
    cmbProfile.setName(resourceKeys[42]); // NOI18N
    cmbProfile.setPreferredSize(new java.awt.Dimension(50, 26));
    cmbProfile.setShowProfileType(true);
    cmbProfile.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        cmbProfileActionPerformed(evt);
      }
    });
    java.awt.GridBagConstraints gridBagConstraints7 = new java.awt.GridBagConstraints();
    gridBagConstraints7.gridx = 1;
    gridBagConstraints7.gridy = 5;
    gridBagConstraints7.gridwidth = 2;
    gridBagConstraints7.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints7.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
    gridBagConstraints7.weightx = 1.0;
    gridBagConstraints7.insets = new java.awt.Insets(10, 10, 0, 0);
    jPanel1.add(cmbProfile, gridBagConstraints7);
    
    cmdProfiles.setText(resourceMap.getString(resourceKeys[89])); // NOI18N
    cmdProfiles.setActionCommand(resourceMap.getString(resourceKeys[91])); // NOI18N
    cmdProfiles.setName(resourceKeys[47]); // NOI18N
    cmdProfiles.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        cmdProfilesActionPerformed(evt);
      }
    });
    java.awt.GridBagConstraints gridBagConstraints8 = new java.awt.GridBagConstraints();
    gridBagConstraints8.gridx = 3;
    gridBagConstraints8.gridy = 5;
    gridBagConstraints8.gridwidth = java.awt.GridBagConstraints.REMAINDER;
    gridBagConstraints8.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
    gridBagConstraints8.insets = new java.awt.Insets(10, 5, 0, 0);
    jPanel1.add(cmdProfiles, gridBagConstraints8);
    
    jSeparator2.setName(resourceKeys[13]); // NOI18N
    java.awt.GridBagConstraints gridBagConstraints9 = new java.awt.GridBagConstraints();
    gridBagConstraints9.gridx = 0;
    gridBagConstraints9.gridy = 3;
    gridBagConstraints9.gridwidth = java.awt.GridBagConstraints.REMAINDER;
    gridBagConstraints9.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints9.insets = new java.awt.Insets(10, 0, 0, 0);
    jPanel1.add(jSeparator2, gridBagConstraints9);
    
    jSeparator3.setName(resourceKeys[48]); // NOI18N
    java.awt.GridBagConstraints gridBagConstraints10 = new java.awt.GridBagConstraints();
    gridBagConstraints10.gridx = 0;
    gridBagConstraints10.gridy = 9;
    gridBagConstraints10.gridwidth = java.awt.GridBagConstraints.REMAINDER;
    gridBagConstraints10.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints10.insets = new java.awt.Insets(10, 0, 0, 0);
    jPanel1.add(jSeparator3, gridBagConstraints10);
    
    cmbZones.setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 2, 2, 2));
    cmbZones.setName(resourceKeys[39]); // NOI18N
    cmbZones.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        cmbZonesActionPerformed(evt);
      }
    });
    java.awt.GridBagConstraints gridBagConstraints11 = new java.awt.GridBagConstraints();
    gridBagConstraints11.gridx = 1;
    gridBagConstraints11.gridy = 7;
    gridBagConstraints11.gridwidth = 2;
    gridBagConstraints11.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints11.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
    gridBagConstraints11.insets = new java.awt.Insets(10, 10, 2, 0);
    jPanel1.add(cmbZones, gridBagConstraints11);
    
    chkMaskOut.setText(resourceMap.getString(resourceKeys[44])); // NOI18N
    chkMaskOut.setBorder(null);
    chkMaskOut.setName(resourceKeys[83]); // NOI18N
    java.awt.GridBagConstraints gridBagConstraints12 = new java.awt.GridBagConstraints();
    gridBagConstraints12.gridx = 0;
    gridBagConstraints12.gridy = 6;
    gridBagConstraints12.gridwidth = java.awt.GridBagConstraints.REMAINDER;
    gridBagConstraints12.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints12.insets = new java.awt.Insets(10, 30, 0, 0);
    jPanel1.add(chkMaskOut, gridBagConstraints12);
    
    lblMethod.setFont(lblMethod.getFont().deriveFont(lblMethod.getFont().getStyle() | java.awt.Font.BOLD));
    lblMethod.setText(resourceMap.getString(resourceKeys[32])); // NOI18N
    lblMethod.setName(resourceKeys[3]); // NOI18N
    java.awt.GridBagConstraints gridBagConstraints13 = new java.awt.GridBagConstraints();
    gridBagConstraints13.gridx = 0;
    gridBagConstraints13.gridy = 4;
    gridBagConstraints13.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
    gridBagConstraints13.insets = new java.awt.Insets(10, 0, 0, 0);
    jPanel1.add(lblMethod, gridBagConstraints13);
    
    grpMethod.add(radProfile);
    radProfile.setSelected(true);
    radProfile.setText(resourceMap.getString(resourceKeys[0])); // NOI18N
    radProfile.setName(resourceKeys[22]); // NOI18N
    radProfile.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        radProfileActionPerformed(evt);
      }
    });
    java.awt.GridBagConstraints gridBagConstraints14 = new java.awt.GridBagConstraints();
    gridBagConstraints14.gridx = 0;
    gridBagConstraints14.gridy = 5;
    gridBagConstraints14.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
    gridBagConstraints14.insets = new java.awt.Insets(0, 10, 0, 0);
    jPanel1.add(radProfile, gridBagConstraints14);
    
    grpMethod.add(radZone);
    radZone.setText(resourceMap.getString(resourceKeys[26])); // NOI18N
    radZone.setName(resourceKeys[4]); // NOI18N
    radZone.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        radZoneActionPerformed(evt);
      }
    });
    java.awt.GridBagConstraints gridBagConstraints15 = new java.awt.GridBagConstraints();
    gridBagConstraints15.gridx = 0;
    gridBagConstraints15.gridy = 7;
    gridBagConstraints15.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
    gridBagConstraints15.insets = new java.awt.Insets(0, 10, 0, 0);
    jPanel1.add(radZone, gridBagConstraints15);
    
    pnlDetails.setName(resourceKeys[15]); // NOI18N
    pnlDetails.setLayout(new java.awt.CardLayout());
    
    pnlOCR.setName(resourceKeys[88]); // NOI18N
    
    lblOCR.setFont(lblOCR.getFont().deriveFont(lblOCR.getFont().getStyle() | java.awt.Font.BOLD));
    lblOCR.setText(resourceMap.getString(resourceKeys[31])); // NOI18N
    lblOCR.setName(resourceKeys[70]); // NOI18N
    
    chkRegEx.setText(resourceMap.getString(resourceKeys[85])); // NOI18N
    chkRegEx.setName(resourceKeys[7]); // NOI18N
    chkRegEx.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        chkRegExActionPerformed(evt);
      }
    });
    
    lblMatchPattern.setText(resourceMap.getString(resourceKeys[1])); // NOI18N
    lblMatchPattern.setName(resourceKeys[21]); // NOI18N
    
    txtMatchPattern.setText(resourceMap.getString(resourceKeys[82])); // NOI18N
    txtMatchPattern.setName(resourceKeys[6]); // NOI18N
    
    lblSubPattern.setText(resourceMap.getString(resourceKeys[94])); // NOI18N
    lblSubPattern.setName(resourceKeys[63]); // NOI18N
    
    txtSubPattern.setText(resourceMap.getString(resourceKeys[81])); // NOI18N
    txtSubPattern.setName(resourceKeys[79]); // NOI18N
    
    chkCS.setSelected(true);
    chkCS.setText(resourceMap.getString(resourceKeys[49])); // NOI18N
    chkCS.setName(resourceKeys[68]); // NOI18N
    
    lblRegExConfidence.setText(resourceMap.getString(resourceKeys[55])); // NOI18N
    lblRegExConfidence.setName(resourceKeys[77]); // NOI18N
    
    lblRegExConfidenceUnits.setText(resourceMap.getString(resourceKeys[60])); // NOI18N
    lblRegExConfidenceUnits.setName(resourceKeys[87]); // NOI18N
    
    spnRegExConfidence.setModel(new javax.swing.SpinnerNumberModel(0, 0, 100, 1));
    spnRegExConfidence.setName(resourceKeys[11]); // NOI18N
    
    javax.swing.GroupLayout pnlOCRLayout = new javax.swing.GroupLayout(pnlOCR);
    pnlOCR.setLayout(pnlOCRLayout);
    pnlOCRLayout.setHorizontalGroup(
        pnlOCRLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlOCRLayout.createSequentialGroup()
                .addGap(21, 21, 21)
                .addGroup(pnlOCRLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(pnlOCRLayout.createSequentialGroup()
                        .addComponent(lblSubPattern)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(txtSubPattern))
                    .addGroup(pnlOCRLayout.createSequentialGroup()
                        .addComponent(lblMatchPattern)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(txtMatchPattern))
                    .addGroup(pnlOCRLayout.createSequentialGroup()
                        .addGroup(pnlOCRLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(pnlOCRLayout.createSequentialGroup()
                                .addComponent(lblRegExConfidence)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(spnRegExConfidence, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
                                    javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(lblRegExConfidenceUnits))
                            .addComponent(chkCS))
                        .addGap(0, 0, Short.MAX_VALUE))))
            .addGroup(pnlOCRLayout.createSequentialGroup()
                .addGroup(pnlOCRLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(lblOCR)
                    .addComponent(chkRegEx))
                .addGap(0, 0, Short.MAX_VALUE)));
    
    pnlOCRLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {lblMatchPattern, lblSubPattern});
    
    pnlOCRLayout.setVerticalGroup(
        pnlOCRLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlOCRLayout.createSequentialGroup()
                .addComponent(lblOCR)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(chkRegEx)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(pnlOCRLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblMatchPattern)
                    .addComponent(txtMatchPattern, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
                        javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(pnlOCRLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblSubPattern)
                    .addComponent(txtSubPattern, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
                        javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(chkCS)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(pnlOCRLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblRegExConfidence)
                    .addComponent(lblRegExConfidenceUnits)
                    .addComponent(spnRegExConfidence, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
                        javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap()));
    
    pnlDetails.add(pnlOCR, resourceKeys[80]); // NOI18N
    
    pnlOMR.setName(resourceKeys[67]); // NOI18N
    
    lblOMR.setFont(lblOMR.getFont().deriveFont(lblOMR.getFont().getStyle() | java.awt.Font.BOLD));
    lblOMR.setText(resourceMap.getString(resourceKeys[8])); // NOI18N
    lblOMR.setName(resourceKeys[69]); // NOI18N
    
    lblMarkedValue.setText(resourceMap.getString(resourceKeys[53])); // NOI18N
    lblMarkedValue.setName(resourceKeys[78]); // NOI18N
    
    lblUnmarkedValue.setText(resourceMap.getString(resourceKeys[61])); // NOI18N
    lblUnmarkedValue.setName(resourceKeys[34]); // NOI18N
    
    lblUndefinedValue.setText(resourceMap.getString(resourceKeys[2])); // NOI18N
    lblUndefinedValue.setName(resourceKeys[17]); // NOI18N
    
    txtMarkedValue.setText(resourceMap.getString(resourceKeys[9])); // NOI18N
    txtMarkedValue.setName(resourceKeys[95]); // NOI18N
    
    txtUnmarkedValue.setText(resourceMap.getString(resourceKeys[65])); // NOI18N
    txtUnmarkedValue.setName(resourceKeys[96]); // NOI18N
    
    txtUndefinedValue.setText(resourceMap.getString(resourceKeys[45])); // NOI18N
    txtUndefinedValue.setName(resourceKeys[90]); // NOI18N
    
    javax.swing.GroupLayout pnlOMRLayout = new javax.swing.GroupLayout(pnlOMR);
    pnlOMR.setLayout(pnlOMRLayout);
    pnlOMRLayout.setHorizontalGroup(
        pnlOMRLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlOMRLayout.createSequentialGroup()
                .addComponent(lblOMR)
                .addGap(0, 0, Short.MAX_VALUE))
            .addGroup(pnlOMRLayout.createSequentialGroup()
                .addComponent(lblMarkedValue)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(txtMarkedValue))
            .addGroup(pnlOMRLayout.createSequentialGroup()
                .addComponent(lblUnmarkedValue)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(txtUnmarkedValue))
            .addGroup(pnlOMRLayout.createSequentialGroup()
                .addComponent(lblUndefinedValue)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(txtUndefinedValue)));
    
    pnlOMRLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL,
        new java.awt.Component[] {lblMarkedValue, lblUndefinedValue, lblUnmarkedValue});
    
    pnlOMRLayout.setVerticalGroup(
        pnlOMRLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlOMRLayout.createSequentialGroup()
                .addComponent(lblOMR)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(pnlOMRLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblMarkedValue)
                    .addComponent(txtMarkedValue, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
                        javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(pnlOMRLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblUnmarkedValue)
                    .addComponent(txtUnmarkedValue, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
                        javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(pnlOMRLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblUndefinedValue)
                    .addComponent(txtUndefinedValue, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
                        javax.swing.GroupLayout.PREFERRED_SIZE))));
    
    pnlDetails.add(pnlOMR, resourceKeys[23]); // NOI18N

    pnlEmpty.setName(resourceKeys[76]); // NOI18N

    javax.swing.GroupLayout pnlEmptyLayout = new javax.swing.GroupLayout(pnlEmpty);
    pnlEmpty.setLayout(pnlEmptyLayout);
    pnlEmptyLayout.setHorizontalGroup(
        pnlEmptyLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 67, Short.MAX_VALUE)
    );
    pnlEmptyLayout.setVerticalGroup(
        pnlEmptyLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 35, Short.MAX_VALUE)
    );

    pnlDetails.add(pnlEmpty, resourceKeys[52]);

    lblConfidence.setText(resourceMap.getString(resourceKeys[46])); // NOI18N
    lblConfidence.setName(resourceKeys[56]); // NOI18N

    spnConfidence.setModel(new javax.swing.SpinnerNumberModel(0, 0, 100, 1));
    spnConfidence.setName(resourceKeys[51]); // NOI18N

    lblConfidenceUnit.setText(resourceMap.getString(resourceKeys[33])); // NOI18N
    lblConfidenceUnit.setName(resourceKeys[86]); // NOI18N
    
    javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
    getContentPane().setLayout(layout);
    layout.setHorizontalGroup(
        layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(cmdOK)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cmdCancel))
                    .addComponent(jSeparator1)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(lblConfidence)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(spnConfidence, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
                            javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(lblConfidenceUnit)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(pnlDetails, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap()));
    layout.setVerticalGroup(
        layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
                    javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblConfidence)
                    .addComponent(spnConfidence, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
                        javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblConfidenceUnit))
                .addGap(18, 18, 18)
                .addComponent(pnlDetails, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addComponent(jSeparator1, javax.swing.GroupLayout.PREFERRED_SIZE, 2, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(cmdCancel)
                    .addComponent(cmdOK))
                .addContainerGap()));
    
    pack();
  }// </editor-fold>//GEN-END:initComponents
  
  private void cmdCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmdCancelActionPerformed
    setVisible(false);
  }//GEN-LAST:event_cmdCancelActionPerformed
  
  private void cmdColorActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmdColorActionPerformed
    new JColorChooser();
    Color col = JColorChooser.showDialog(this, getTransMsg(resourceKeys[19]), lblColor.getBackground());
    if (col != null) {
      lblColor.setBackground(col);
    }
  }//GEN-LAST:event_cmdColorActionPerformed
  
  private void cmbFieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmbFieldActionPerformed
    Field f = getField();
    if (f != null) {
      List<String> zoneNames = parentPage.getIndexZones().stream()
          .filter(z -> !z.equals(indexZone))
          .map(z -> z.getName())
          .collect(Collectors.toList());
          
      String name = f.getName();
      if (zoneNames.contains(name)) {
        name = ExtractionDesignerPanel.generateNextName(name + "", zoneNames);
      }
      txtName.setText(name);
    }
    else {
      cmbProfile.setRecognitionProfile(null);
      cmbZones.setSelectedItem(0);
    }
    updatePanel();
  }//GEN-LAST:event_cmbFieldActionPerformed
  
  private void cmdOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmdOKActionPerformed
    handleOKEvent(evt, Arrays.asList(this.indexZone));
  }//GEN-LAST:event_cmdOKActionPerformed
  
  private void cmdProfilesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmdProfilesActionPerformed
    GlobalEntityAdminDialog dlg = new GlobalEntityAdminDialog(this, true);
    dlg.loadData(allData, RecognitionProfile.class);
    dlg.setSelectedEntities(Arrays.asList(this.cmbProfile.getRecognitionProfile()));
    dlg.applyTheme(ThemeManager.getInstance().getCurrentTheme());
    dlg.pack();
    dlg.setLocationRelativeTo(this);
    dlg.setVisible(true);
    RecognitionProfile p = this.cmbProfile.getRecognitionProfile();
    setRecognitionProfiles(this.allData.recognitionProfiles);
    int p1 = this.allData.recognitionProfiles.indexOf(p);
    this.cmbProfile.setRecognitionProfile((p1 >= 0) ? this.allData.recognitionProfiles.get(p1) : null);
  }//GEN-LAST:event_cmdProfilesActionPerformed
  
  private void cmbProfileActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmbProfileActionPerformed
    RecognitionProfile p = cmbProfile.getRecognitionProfile();
    if (p != null) {
      cmbZones.setSelectedIndex(0);
    }
    updateMaskOutChecbox();
    updatePanel();
  }//GEN-LAST:event_cmbProfileActionPerformed
  
  private void cmbZonesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmbZonesActionPerformed
    IndexZone iz = getIndexZoneForExtraction();
    if (iz != null) {
      cmbProfile.setSelectedIndex(0);
    }
    updatePanel();
  }//GEN-LAST:event_cmbZonesActionPerformed
  
  private void chkRegExActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_chkRegExActionPerformed
    boolean isRegEx = chkRegEx.isSelected();
    lblMatchPattern.setEnabled(isRegEx);
    txtMatchPattern.setEnabled(isRegEx);
    lblSubPattern.setEnabled(isRegEx);
    txtSubPattern.setEnabled(isRegEx);
    chkCS.setEnabled(isRegEx);
    lblRegExConfidence.setEnabled(isRegEx);
    spnRegExConfidence.setEnabled(isRegEx);
    lblRegExConfidenceUnits.setEnabled(isRegEx);
  }//GEN-LAST:event_chkRegExActionPerformed
  
  private void radProfileActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_radProfileActionPerformed
    extractionMethodChanged();
  }//GEN-LAST:event_radProfileActionPerformed
  
  private void radZoneActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_radZoneActionPerformed
    extractionMethodChanged();
  }//GEN-LAST:event_radZoneActionPerformed
  
  @Override
  protected JButton getOKButton() {
    return cmdOK;
  }
  
  @Override
  protected boolean checkDialog() {
    // Check name
    String name = txtName.getText();
    if (name != null) {
      name = name.trim();
      for (IndexZone zone : parentPage.getIndexZones()) {
        if (zone.equals(indexZone)) {
          continue;
        }
        if (name.equals(zone.getName())) {
          JOptionPane.showMessageDialog(this,
              getTransMsg(resourceKeys[27], name));
          txtName.requestFocus();
          return false;
        }
      }
    }
    // Check regular expression
    if (chkRegEx.isSelected()) {
      if (StringUtils.nullOrEmpty(txtMatchPattern.getText())) {
        JOptionPane.showMessageDialog(this,
            getTransMsg(resourceKeys[25]));
        return false;
      }
      try {
        Pattern.compile(txtMatchPattern.getText());
      }
      catch (Exception ex) {
        JOptionPane.showMessageDialog(this,
            GuiConfig.getTransMsg(resourceKeys[35], resourceKeys[54]));
        txtMatchPattern.requestFocus();
        return false;
      }
    }
    IndexZone zoneForExtraction = getIndexZoneForExtraction();
    if (zoneForExtraction == null) {
      return true;
    }
    if (zoneForExtraction.getRecognitionProfile() == null) {
      JOptionPane.showMessageDialog(this,
          getTransMsg(resourceKeys[66], zoneForExtraction.getName()));
      return false;
    }
    if (zoneForExtraction.getRecognitionProfile().getType() != RecognitionProfile.RecognitionProfileType.OCR) {
      JOptionPane.showMessageDialog(this,
          getTransMsg(resourceKeys[66], zoneForExtraction.getName()));
      return false;
    }
    return true;
  }
  
  @Override
  protected void saveSingleObject(IndexZone object) {
    String name = txtName.getText();
    object.setName(name != null ? name.trim() : "");
    Field f = getField();
    object.setField(f);
    Color c = lblColor.getBackground();
    object.setBackColor(c);
    object.setOutlineColor(c);
    RecognitionProfile rp = getRecognitionProfile();
    object.setRecognitionProfile(rp);
    if (rp != null && this.chkMaskOut.isSelected()
        || (rp != null && rp.getType() == RecognitionProfile.RecognitionProfileType.OMR)) {
      // Store the compressed image data of this zone when masking out or for OMR profiles
      byte[] zoneData = ((ByteBuffer) ((Freeable) ExtractionDesignerPanel
          .getIndexZonesCompressedImageData(Arrays.asList(object), samplePageFile)
          .get(0))
          .value).array();
      object.setOmrZoneData(zoneData);
    }
    else {
      object.setOmrZoneData(null);
    }
    IndexZone izForExtraction = getIndexZoneForExtraction();
    // Use the instance of the source zone held by the parent page
    if (izForExtraction != null) {
      int posinlist = parentPage.getIndexZones().indexOf(izForExtraction);
      izForExtraction = parentPage.getIndexZones().get(posinlist);
    }
    // If null, no IZ is used for extraction
    object.setUseValueFrom(izForExtraction);
    // Get min confidence (if any)
    float minConfidence = 0f;
    if (rp != null) {
      minConfidence = getMinConfidence();
    }
    object.setMinConfidence(minConfidence);
    // Get regular expression settings (if any)
    boolean isRegEx = chkRegEx.isSelected();
    String shouldMatch = isRegEx
        ? txtMatchPattern.getText()
        : null;
    object.setRegexPattern(shouldMatch);
    String substitutionPattern = isRegEx
        ? txtSubPattern.getText()
        : null;
    object.setSubstitutionPattern(substitutionPattern);
    object.setCaseSensitive(chkCS.isSelected());
    float regexMinconf = isRegEx
        ? getRegExMinConfidence()
        : 0.75f;
    object.setRegexMinConfidence(regexMinconf);
    // Get OMR-related parameters (where present)
    boolean isOMR = rp != null && rp.getType() == RecognitionProfile.RecognitionProfileType.OMR;
    String omrMarked = isOMR ? txtMarkedValue.getText() : null;
    object.setOmrMarkedValue(omrMarked);
    String omrUnmarked = isOMR ? txtUnmarkedValue.getText() : null;
    object.setOmrUnmarkedValue(omrUnmarked);
    String omrUndefined = isOMR ? txtUndefinedValue.getText() : null;
    object.setOmrUndefinedValue(omrUndefined);
  }
  
  @Override
  protected boolean validateSingleObject(IndexZone object) {
    // A zone without an OCR profile must not be used as value source by other zones
    if (object.getRecognitionProfile() != null
        && object.getRecognitionProfile().getType() == RecognitionProfileType.OCR) {
      return true;
    }
    for (IndexZone iz : parentPage.getIndexZones()) {
      if (object.equals(iz.getUseValueFrom())) {
        JOptionPane.showMessageDialog(this,
            getTransMsg(resourceKeys[62], iz.getName()));
        return false;
      }
    }
    return true;
  }
  
  @Override
  protected boolean isObjectModified(IndexZone obj, IndexZone copy) {
    return !obj.equalsWithIndexZone(copy);
  }
}
