package scanclient.gui.admin.model;

import com.miriria.tc.model.object.ImageColorMode;
import com.miriria.tc.model.object.ImageImportOptions;
import com.miriria.tc.model.object.PageOrientation;
import com.miriria.tc.model.object.PageSize;
import com.miriria.tc.model.object.RasterizationImportOptions;

import java.awt.Component;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import scanclient.AppConfig;
import scanclient.model.EmailImportOptions;
import scanclient.model.FileImportOptions;
import scanclient.model.Job;
import scanclient.util.StringUtils;

import daltetec.gui.components.ITComboBox;
import daltetec.gui.components.PanelEx;

/**
 * Sheet that enables the assignment of import options to a job.
 */
public class JobImportOptionsPanel extends PanelEx {
  ImageColorModeWrapper DEF_CMWRAPPER = new ImageColorModeWrapper(null, false);

  private static final String[] STRINGS;

  // decodes the encoded string table (two encoded parts)
  static {
    String[] decoded = new String[118];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    char chunkLength = '\u000e';
    int pos = -1;
    int key = 226;
    boolean secondPart = false;
    while (true) {
      pos++;
      char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
      for (int j = 0; j < chars.length; j++) {
        int mask;
        switch (j % 7) {
          case 0:
            mask = 175;
            break;
          case 1:
            mask = 115;
            break;
          case 2:
            mask = 41;
            break;
          case 3:
            mask = 236;
            break;
          case 4:
            mask = 127;
            break;
          case 5:
            mask = 50;
            break;
          default:
            mask = 52;
            break;
        }
        chars[j] = (char) (chars[j] ^ (key ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      pos += chunkLength;
      if (pos < dataLength) {
        chunkLength = data.charAt(pos);
        continue;
      }
      if (secondPart) break;
      data = "";
      dataLength = data.length();
      chunkLength = '\u001e';
      pos = -1;
      key = 96;
      secondPart = true;
    }
    STRINGS = decoded;
  }
  
  /**
   * Creates new form JobImportOptionsPanel.
   */
  public JobImportOptionsPanel() {
    initComponents();
    
    //fill imageMaxDpi
    Integer[] DPIS = new Integer[]{72, 96, 100, 150, 200, 240, 300, 400, 600};
    cmbImageMaxDpi.setModel(new DefaultComboBoxModel<>(DPIS));
    cmbImageMaxDpi.setMaximumRowCount(cmbImageMaxDpi.getItemCount());
            
    //fill image import conversion
    cmbImageConversion.setModel(new DefaultComboBoxModel<>(DEF_CMWRAPPER.values(true)));
    
    //fill textPdfDpi
    cmbTextPdfDpi.setModel(new DefaultComboBoxModel<>(DPIS));
    cmbTextPdfDpi.setMaximumRowCount(DPIS.length);
    
    //fill textpdf mode (no original)
    cmbTextPdfMode.setModel(new DefaultComboBoxModel<>(DEF_CMWRAPPER.values(false)));
    
    //select defaults
    cmbTextPdfDpi.setSelectedItem(RasterizationImportOptions.DEFAULT.getDpi());
    chkTextPdfMaxEdge.setSelected(RasterizationImportOptions.DEFAULT.isRestrictMaxEdgeSize());
    spnTextPdfMaxEdge.setValue(RasterizationImportOptions.DEFAULT.getMaxEdgeSize());
    spnTextPdfMaxEdge.setEnabled(chkTextPdfMaxEdge.isSelected());
    
    //fill paper sizes
    List<PageSize> theList = Arrays.asList(PageSize.values());
    Collections.sort(theList, new Comparator<PageSize>() {
      @Override
      public int compare(PageSize ps1, PageSize ps2) {
        return ps1.toString().compareTo(ps2.toString());
      }
    });
    cmbPageSize.setModel(new DefaultComboBoxModel<>(new Vector<PageSize>(theList)));
    
    //select defaults
    cmbPageSize.setSelectedItem(RasterizationImportOptions.DEFAULT.getPageSize());
    
    //patch renderer
    final ListCellRenderer renderer = cmbPageSize.getRenderer();
    ListCellRenderer newRenderer = new ListCellRenderer() {  
      @Override
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
          boolean cellHasFocus) {
        
        String display = null;
        if (null != value) {
          display = value.toString().toLowerCase();
          display = StringUtils.capitalizeFirstLetter(display);
        }
        
        return renderer.getListCellRendererComponent(list, display, index, isSelected, cellHasFocus);
      }
    };
    cmbPageSize.setRenderer(newRenderer);
    
    // hide the e-mail import options if disabled
    if (AppConfig.isEmailImportDisabled()) {
      lblEmailImportOptions.setVisible(false);
      pnlEmailOtions.setVisible(false);
      
      sepPDFOptions.setVisible(false);
    }
  }
  
  /** Only used for setting values (not saving ones). */
  public void setJob(Job job) {
    //assign doc options
    chkEDoc.setSelected(job.isSupportEDocs());
    chkPDFasImages.setSelected(job.isPdfsAsImages());
    chkDisplayEDocsInBrowser.setSelected(job.isDisplayEDocsInBrowser());
    chkDecrypt.setSelected(job.isDecryptionAllowed());
    
    //enable/disable related options
    chkEDocActionPerformed(null);
    
    //make sure they arent null
    EmailImportOptions emailImportOptions = job.getEmailImportOptions();
    FileImportOptions fileImportOptions = job.getFileImportOptions();
    ImageImportOptions imageImportOptions = job.getImageImportOptions();
    RasterizationImportOptions rasterizationImportOptions = job.getRasterizationImportOptions();
    
    //assign to file options
    if (null == fileImportOptions) fileImportOptions = FileImportOptions.DEFAULT;
    chkFEDocs.setSelected(fileImportOptions.isCreateDocumentsForEDocs());
    chkFMulti.setSelected(fileImportOptions.isCreateDocumentsForMultiDocs());
    chkFEach.setSelected(fileImportOptions.isCreateDocumentsForEachFile());
    
    //assign to email options
    if (null == emailImportOptions) emailImportOptions = EmailImportOptions.DEFAULT;
    chkEOrig.setSelected(emailImportOptions.isImportOriginalEmail());
    chkEAtt.setSelected(emailImportOptions.isImportAttachments());
    chkETxt.setSelected(emailImportOptions.isImportTextVersion());
    chkERtf.setSelected(emailImportOptions.isImportRtfVersion());
    chkEHtml.setSelected(emailImportOptions.isImportHtmlVersion());
    chkEImage.setSelected(emailImportOptions.isImportImageVersion());
    chkEInclHeader.setSelected(emailImportOptions.isImportIncludeHeader());  
    chkEmailDoc.setSelected(emailImportOptions.isCreateDocuments());
    chkDocForEmail.setSelected(emailImportOptions.isCreateDocumentForEmail());
    chkDocForEmbeddedEmail.setSelected(emailImportOptions.isCreateDocumentForEmbeddedEmail());
    chkEFld.setSelected(emailImportOptions.isCreateFolder());
    chkEFldEmb.setSelected(emailImportOptions.isCreateFoldersForEmbeddedEmails());
    
    //assign to image options
    if (null == imageImportOptions) imageImportOptions = ImageImportOptions.DEFAULT;

    cmbImageConversion.setSelectedItem(new ImageColorModeWrapper(imageImportOptions.getImagesMode(), imageImportOptions.isBinaryDithering()));
    chkImageMaxDpi.setSelected(imageImportOptions.isRestrictDpi());
    cmbImageMaxDpi.setSelectedItem(imageImportOptions.isRestrictDpi() ? imageImportOptions.getMaxDpi() : 200);
    chkImageMaxEdge.setSelected(imageImportOptions.isRestrictEdgeSize());
    spnImageMaxEdge.setValue(imageImportOptions.isRestrictEdgeSize() ? imageImportOptions.getMaxEdgeSize() : 4000);
    
    //assign to rsterization options
    if (null == rasterizationImportOptions) rasterizationImportOptions = RasterizationImportOptions.DEFAULT;

    cmbTextPdfDpi.setSelectedItem(rasterizationImportOptions.getDpi());
    ImageColorModeWrapper modeWrapper = new ImageColorModeWrapper(rasterizationImportOptions.getImageColorMode(), rasterizationImportOptions.isBinaryDithering());
    cmbTextPdfMode.setSelectedItem(modeWrapper);
    chkTextPdfMaxEdge.setSelected(rasterizationImportOptions.isRestrictMaxEdgeSize());
    spnTextPdfMaxEdge.setValue(rasterizationImportOptions.getMaxEdgeSize());
    spnTextPdfMaxEdge.setEnabled(chkTextPdfMaxEdge.isSelected());
    
    //set paper size and alignment
    cmbPageSize.setSelectedItem(rasterizationImportOptions.getPageSize());
    if (rasterizationImportOptions.getOrientation() == PageOrientation.PORTRAIT)
      radPortrait.setSelected(true);
    else
      radLandscape.setSelected(true);
  }
  
  /** Saves all settings into {@link Job}. */
  public void saveJob(Job job) {
    //assign doc options
    job.setSupportEDocs(chkEDoc.isSelected());
    job.setPdfsAsImages(chkPDFasImages.isSelected());
    job.setDisplayEDocsInBrowser(chkDisplayEDocsInBrowser.isSelected());
    job.setDecryptionAllowed(chkDecrypt.isEnabled() && chkDecrypt.isSelected());
    
    //perform saving...
    if (null == job.getFileImportOptions()) {
      FileImportOptions fileImportOptions = new FileImportOptions();
      saveFileImportOptions(fileImportOptions);
      if (!fileImportOptions.equalsWithFileImportOptions(FileImportOptions.DEFAULT))
        job.setFileImportOptions(fileImportOptions);
    } else
      saveFileImportOptions(job.getFileImportOptions());

    if (null == job.getEmailImportOptions()) {
      EmailImportOptions emailImportOptions = new EmailImportOptions();
      saveEmailImportOptions(emailImportOptions);
      if (!emailImportOptions.equalsWithEmailImportOptions(EmailImportOptions.DEFAULT))
        job.setEmailImportOptions(emailImportOptions);
    } else
      saveEmailImportOptions(job.getEmailImportOptions());

    if (null == job.getImageImportOptions()) {
      ImageImportOptions imageImportOptions = new ImageImportOptions();
      saveImageImportOptions(imageImportOptions);
      if (!imageImportOptions.equalsWithImageImportOptions(ImageImportOptions.DEFAULT))
        job.setImageImportOptions(imageImportOptions);
    } else
      saveImageImportOptions(job.getImageImportOptions());

    if (null == job.getRasterizationImportOptions()) {
      RasterizationImportOptions rasterizationImportOptions = new RasterizationImportOptions();
      saveRasterizationImportOptions(rasterizationImportOptions);
      if (!rasterizationImportOptions.equalsWithRasterizationImportOptions(RasterizationImportOptions.DEFAULT))
        job.setRasterizationImportOptions(rasterizationImportOptions);
    } else
      saveRasterizationImportOptions(job.getRasterizationImportOptions());
  }
  
  /** Fills the given file options with the UI values. */
  private void saveFileImportOptions(FileImportOptions fileOptions) {
    fileOptions.setCreateDocumentsForEDocs(chkFEDocs.isSelected());
    fileOptions.setCreateDocumentsForEachFile(chkFEach.isSelected());
    fileOptions.setCreateDocumentsForMultiDocs(chkFMulti.isSelected());
  }
  
  /** Fills the given email options with the UI values. */
  private void saveEmailImportOptions(EmailImportOptions emailOptions) {
    emailOptions.setImportOriginalEmail(chkEOrig.isSelected());
    emailOptions.setImportAttachments(chkEAtt.isSelected());
    emailOptions.setImportTextVersion(chkETxt.isSelected());
    emailOptions.setImportRtfVersion(chkERtf.isSelected());
    emailOptions.setImportHtmlVersion(chkEHtml.isSelected());
    emailOptions.setImportImageVersion(chkEImage.isSelected());
    emailOptions.setImportIncludeHeader(chkEInclHeader.isSelected());
    emailOptions.setCreateDocuments(chkEmailDoc.isSelected());
    emailOptions.setCreateDocumentForEmail(chkDocForEmail.isSelected());
    emailOptions.setCreateDocumentForEmbeddedEmail(chkDocForEmbeddedEmail.isSelected());
    emailOptions.setCreateFolder(chkEFld.isSelected());
    emailOptions.setCreateFoldersForEmbeddedEmails(chkEFldEmb.isSelected());
  }
  
  /** Fills the given image options with the UI values. */
  private void saveImageImportOptions(ImageImportOptions imageOptions) {
    imageOptions.setImagesMode(((ImageColorModeWrapper) cmbImageConversion.getSelectedItem()).getImageMode());
    imageOptions.setBinaryDithering(((ImageColorModeWrapper) cmbImageConversion.getSelectedItem()).getDithering());
    int maxDpi = chkImageMaxDpi.isSelected() ? (int) cmbImageMaxDpi.getSelectedItem() : 0;
    imageOptions.setMaxDpi(maxDpi);
    int maxEdge = chkImageMaxEdge.isSelected() ? (int) spnImageMaxEdge.getValue() : 0;
    imageOptions.setMaxEdgeSize(maxEdge);
  }
  
  /** Fills the given rasterization options with the UI values. */
  private void saveRasterizationImportOptions(RasterizationImportOptions rasterizationOptions) {
    rasterizationOptions.setDpi((Integer) cmbTextPdfDpi.getSelectedItem());
    rasterizationOptions.setImageColorMode(((ImageColorModeWrapper) cmbTextPdfMode.getSelectedItem()).getImageMode());
    rasterizationOptions.setBinaryDithering(((ImageColorModeWrapper) cmbTextPdfMode.getSelectedItem()).getDithering());
    int maxEdgeSize = chkTextPdfMaxEdge.isSelected() ? (int) spnTextPdfMaxEdge.getValue() : 0;
    rasterizationOptions.setMaxEdgeSize(maxEdgeSize);
    rasterizationOptions.setPageSize((PageSize) cmbPageSize.getSelectedItem());
    rasterizationOptions.setOrientation(radPortrait.isSelected() ? PageOrientation.PORTRAIT : PageOrientation.LANDSCAPE);
  }
  
  /** This non serializable class wrappes a {@link ImageColorMode} in order to store dithering. */
  class ImageColorModeWrapper {
    private final ImageColorMode mode;
    private final boolean dither;
    private static final String[] MESSAGE_KEYS;

    // decodes the encoded message keys
    static {
      String[] decoded = new String[3];
      int count = 0;
      String data = "";
      int dataLength = data.length();
      char chunkLength = '\r';
      int pos = -1;
      while (true) {
        pos++;
        char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
        for (int j = 0; j < chars.length; j++) {
          int mask;
          switch (j % 7) {
            case 0:
              mask = 32;
              break;
            case 1:
              mask = 79;
              break;
            case 2:
              mask = 113;
              break;
            case 3:
              mask = 164;
              break;
            case 4:
              mask = 213;
              break;
            case 5:
              mask = 79;
              break;
            default:
              mask = 13;
              break;
          }
          chars[j] = (char) (chars[j] ^ (157 ^ mask));
        }
        decoded[count++] = new String(chars).intern();
        pos += chunkLength;
        if (pos >= dataLength) break;
        chunkLength = data.charAt(pos);
      }
      MESSAGE_KEYS = decoded;
    }

    ImageColorModeWrapper(ImageColorMode mode, boolean dither) {
      this.mode = mode;
      this.dither = dither;
    }

    /** @return The wrapped color mode. Might be <null>..! */
    ImageColorMode getImageMode() {
      return mode;
    }

    boolean getDithering() {
      return dither;
    }

    @Override  
    public String toString() {
      //special case..
      if (null == mode) return getTransMsg(MESSAGE_KEYS[2]);
      //special case: binary with or without dithering
      if (mode.equals(ImageColorMode.BINARY)) {
        return dither ? getTransMsg(MESSAGE_KEYS[0]) : getTransMsg(MESSAGE_KEYS[1]);
      }
      return mode.toString();
    }

    /** @return A list of color wrappers to be used from the UI. */
    ImageColorModeWrapper[] values(boolean includeOriginal) {
      int capa = ImageColorMode.values().length + 1;
      if (includeOriginal) capa++;
      ImageColorModeWrapper[] wrappers = new ImageColorModeWrapper[capa];
      
      capa = 0;
      if (includeOriginal) wrappers[capa++] = new ImageColorModeWrapper(null, false);
      for (ImageColorMode mode : ImageColorMode.values()) {
        wrappers[capa++] = new ImageColorModeWrapper(mode, false);
        if (mode.equals(ImageColorMode.BINARY))
          wrappers[capa++] = new ImageColorModeWrapper(mode, true);
      }
      
      return wrappers;
    }

    @Override
    public int hashCode() {
      int hash = 5;
      hash = 79 * hash + (this.mode != null ? this.mode.hashCode() : 0);
      hash = 79 * hash + (this.dither ? 1 : 0);
      return hash;
    }

    @Override
    public boolean equals(Object obj) {
      if (obj == null)
        return false;
      if (getClass() != obj.getClass())
        return false;
      final ImageColorModeWrapper other = (ImageColorModeWrapper) obj;
      if (this.mode != other.mode)
        return false;
      if (this.dither != other.dither)
        return false;
      return true;
    }
  }
  
  /** This method is called from within the constructor to
   * initialize the form.
   * WARNING: Do NOT modify this code. The content of this method is
   * always regenerated by the Form Editor.
   */
  @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents() {

    grpOrientation = new javax.swing.ButtonGroup();
    lblImageImportOptions = new javax.swing.JLabel();
    pnlImageConv = new javax.swing.JPanel();
    lblImageConversion = new javax.swing.JLabel();
    cmbImageConversion = new ITComboBox();
    lblImageConversion2 = new javax.swing.JLabel();
    pnlMaxDpi = new javax.swing.JPanel();
    chkImageMaxDpi = new javax.swing.JCheckBox();
    cmbImageMaxDpi = new ITComboBox();
    lblImageMaxDpi = new javax.swing.JLabel();
    pnlMaxEdgeSize = new javax.swing.JPanel();
    chkImageMaxEdge = new javax.swing.JCheckBox();
    spnImageMaxEdge = new javax.swing.JSpinner();
    lblImageMaxEdge = new javax.swing.JLabel();
    sepImageOptions = new javax.swing.JSeparator();
    lbleDocOptions = new javax.swing.JLabel();
    chkEDoc = new javax.swing.JCheckBox();
    chkPDFasImages = new javax.swing.JCheckBox();
    chkDisplayEDocsInBrowser = new javax.swing.JCheckBox();
    chkDecrypt = new javax.swing.JCheckBox();
    sepEDocOptions = new javax.swing.JSeparator();
    lblFileImportOptions = new javax.swing.JLabel();
    chkFMulti = new javax.swing.JCheckBox();
    chkFEDocs = new javax.swing.JCheckBox();
    chkFEach = new javax.swing.JCheckBox();
    sepFileOptions = new javax.swing.JSeparator();
    lblPdfImportOptions = new javax.swing.JLabel();
    pnlPdfRast = new javax.swing.JPanel();
    lblPdfText1 = new javax.swing.JLabel();
    cmbTextPdfMode = new ITComboBox();
    lblPdfText2 = new javax.swing.JLabel();
    cmbTextPdfDpi = new ITComboBox();
    lblPdfText3 = new javax.swing.JLabel();
    pnlPdfMaxEdge = new javax.swing.JPanel();
    chkTextPdfMaxEdge = new javax.swing.JCheckBox();
    spnTextPdfMaxEdge = new javax.swing.JSpinner();
    lblTextPdfMaxEdge1 = new javax.swing.JLabel();
    sepPDFOptions = new javax.swing.JSeparator();
    lblEmailImportOptions = new javax.swing.JLabel();
    pnlEmailOtions = new javax.swing.JPanel();
    chkEOrig = new javax.swing.JCheckBox();
    chkETxt = new javax.swing.JCheckBox();
    chkEAtt = new javax.swing.JCheckBox();
    chkERtf = new javax.swing.JCheckBox();
    chkEHtml = new javax.swing.JCheckBox();
    chkEmailDoc = new javax.swing.JCheckBox();
    chkEFld = new javax.swing.JCheckBox();
    chkEFldEmb = new javax.swing.JCheckBox();
    chkDocForEmail = new javax.swing.JCheckBox();
    chkDocForEmbeddedEmail = new javax.swing.JCheckBox();
    chkEInclHeader = new javax.swing.JCheckBox();
    chkEImage = new javax.swing.JCheckBox();
    filler2 = new javax.swing.Box.Filler(new java.awt.Dimension(0, 0), new java.awt.Dimension(0, 0), new java.awt.Dimension(32767, 32767));
    lblNoPagination = new javax.swing.JLabel();
    pnlPaginationOptions = new javax.swing.JPanel();
    lblPageSize = new javax.swing.JLabel();
    cmbPageSize = new ITComboBox();
    lblOrientation = new javax.swing.JLabel();
    radPortrait = new javax.swing.JRadioButton();
    radLandscape = new javax.swing.JRadioButton();

    setLayout(new java.awt.GridBagLayout());

    lblImageImportOptions.setFont(lblImageImportOptions.getFont().deriveFont(lblImageImportOptions.getFont().getStyle() | java.awt.Font.BOLD));
    lblImageImportOptions.setIcon(new javax.swing.ImageIcon(getClass().getResource(STRINGS[34]))); // NOI18N
    lblImageImportOptions.setText(STRINGS[62]); // NOI18N
    lblImageImportOptions.setName(STRINGS[4]); // NOI18N
    java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
    add(lblImageImportOptions, gridBagConstraints);

    pnlImageConv.setName(STRINGS[63]); // NOI18N
    pnlImageConv.setOpaque(false);

    lblImageConversion.setText(STRINGS[19]); // NOI18N
    lblImageConversion.setName(STRINGS[44]); // NOI18N

    cmbImageConversion.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { STRINGS[106], STRINGS[111], STRINGS[83], STRINGS[24], STRINGS[116] }));
    cmbImageConversion.setName(STRINGS[113]); // NOI18N
    cmbImageConversion.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        cmbImageConversionActionPerformed(evt);
      }
    });

    lblImageConversion2.setText(STRINGS[31]); // NOI18N
    lblImageConversion2.setName(STRINGS[97]); // NOI18N

    javax.swing.GroupLayout pnlImageConvLayout = new javax.swing.GroupLayout(pnlImageConv);
    pnlImageConv.setLayout(pnlImageConvLayout);
    pnlImageConvLayout.setHorizontalGroup(
      pnlImageConvLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(pnlImageConvLayout.createSequentialGroup()
        .addComponent(lblImageConversion)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(cmbImageConversion, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(lblImageConversion2))
    );
    pnlImageConvLayout.setVerticalGroup(
      pnlImageConvLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(pnlImageConvLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
        .addComponent(lblImageConversion)
        .addComponent(cmbImageConversion, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        .addComponent(lblImageConversion2))
    );

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
    gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
    add(pnlImageConv, gridBagConstraints);

    pnlMaxDpi.setName(STRINGS[5]); // NOI18N
    pnlMaxDpi.setOpaque(false);

    chkImageMaxDpi.setText(STRINGS[10]); // NOI18N
    chkImageMaxDpi.setName(STRINGS[78]); // NOI18N
    chkImageMaxDpi.setOpaque(false);
    chkImageMaxDpi.addChangeListener(new javax.swing.event.ChangeListener() {
      public void stateChanged(javax.swing.event.ChangeEvent evt) {
        chkImageMaxDpiStateChanged(evt);
      }
    });

    cmbImageMaxDpi.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { STRINGS[46], STRINGS[79], STRINGS[20], STRINGS[22], STRINGS[66], STRINGS[68], STRINGS[108], STRINGS[107], STRINGS[25] }));
    cmbImageMaxDpi.setEnabled(false);
    cmbImageMaxDpi.setName(STRINGS[117]); // NOI18N

    lblImageMaxDpi.setText(STRINGS[90]); // NOI18N
    lblImageMaxDpi.setName(STRINGS[115]); // NOI18N

    javax.swing.GroupLayout pnlMaxDpiLayout = new javax.swing.GroupLayout(pnlMaxDpi);
    pnlMaxDpi.setLayout(pnlMaxDpiLayout);
    pnlMaxDpiLayout.setHorizontalGroup(
      pnlMaxDpiLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(pnlMaxDpiLayout.createSequentialGroup()
        .addComponent(chkImageMaxDpi)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(cmbImageMaxDpi, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(lblImageMaxDpi))
    );
    pnlMaxDpiLayout.setVerticalGroup(
      pnlMaxDpiLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(pnlMaxDpiLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
        .addComponent(chkImageMaxDpi)
        .addComponent(cmbImageMaxDpi, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        .addComponent(lblImageMaxDpi))
    );

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
    gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 0);
    add(pnlMaxDpi, gridBagConstraints);

    pnlMaxEdgeSize.setName(STRINGS[0]); // NOI18N
    pnlMaxEdgeSize.setOpaque(false);

    chkImageMaxEdge.setText(STRINGS[9]); // NOI18N
    chkImageMaxEdge.setName(STRINGS[57]); // NOI18N
    chkImageMaxEdge.setOpaque(false);
    chkImageMaxEdge.addChangeListener(new javax.swing.event.ChangeListener() {
      public void stateChanged(javax.swing.event.ChangeEvent evt) {
        chkImageMaxEdgeStateChanged(evt);
      }
    });

    spnImageMaxEdge.setModel(new javax.swing.SpinnerNumberModel(5000, 200, 10000, 100));
    spnImageMaxEdge.setEnabled(false);
    spnImageMaxEdge.setName(STRINGS[60]); // NOI18N

    lblImageMaxEdge.setText(STRINGS[81]); // NOI18N
    lblImageMaxEdge.setName(STRINGS[69]); // NOI18N

    javax.swing.GroupLayout pnlMaxEdgeSizeLayout = new javax.swing.GroupLayout(pnlMaxEdgeSize);
    pnlMaxEdgeSize.setLayout(pnlMaxEdgeSizeLayout);
    pnlMaxEdgeSizeLayout.setHorizontalGroup(
      pnlMaxEdgeSizeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(pnlMaxEdgeSizeLayout.createSequentialGroup()
        .addComponent(chkImageMaxEdge)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(spnImageMaxEdge, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(lblImageMaxEdge))
    );
    pnlMaxEdgeSizeLayout.setVerticalGroup(
      pnlMaxEdgeSizeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(pnlMaxEdgeSizeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
        .addComponent(chkImageMaxEdge)
        .addComponent(spnImageMaxEdge, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        .addComponent(lblImageMaxEdge))
    );

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
    gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 0);
    add(pnlMaxEdgeSize, gridBagConstraints);

    sepImageOptions.setName(STRINGS[37]); // NOI18N
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE;
    gridBagConstraints.insets = new java.awt.Insets(5, 0, 10, 0);
    add(sepImageOptions, gridBagConstraints);

    lbleDocOptions.setFont(lbleDocOptions.getFont().deriveFont(lbleDocOptions.getFont().getStyle() | java.awt.Font.BOLD));
    lbleDocOptions.setIcon(new javax.swing.ImageIcon(getClass().getResource(STRINGS[50]))); // NOI18N
    lbleDocOptions.setText(STRINGS[77]); // NOI18N
    lbleDocOptions.setName(STRINGS[42]); // NOI18N
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 5;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
    gridBagConstraints.weightx = 1.0;
    add(lbleDocOptions, gridBagConstraints);

    chkEDoc.setText(STRINGS[61]); // NOI18N
    chkEDoc.setName(STRINGS[15]); // NOI18N
    chkEDoc.setOpaque(false);
    chkEDoc.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        chkEDocActionPerformed(evt);
      }
    });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 7;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
    gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
    add(chkEDoc, gridBagConstraints);

    chkPDFasImages.setText(STRINGS[38]); // NOI18N
    chkPDFasImages.setName(STRINGS[49]); // NOI18N
    chkPDFasImages.setOpaque(false);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 6;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
    gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
    add(chkPDFasImages, gridBagConstraints);

    chkDisplayEDocsInBrowser.setText(STRINGS[89]); // NOI18N
    chkDisplayEDocsInBrowser.setName(STRINGS[84]); // NOI18N
    chkDisplayEDocsInBrowser.setOpaque(false);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 8;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
    gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 0);
    add(chkDisplayEDocsInBrowser, gridBagConstraints);

    chkDecrypt.setText(STRINGS[32]); // NOI18N
    chkDecrypt.setName(STRINGS[26]); // NOI18N
    chkDecrypt.setOpaque(false);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 9;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
    gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
    add(chkDecrypt, gridBagConstraints);

    sepEDocOptions.setName(STRINGS[52]); // NOI18N
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 10;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE;
    gridBagConstraints.insets = new java.awt.Insets(5, 0, 10, 0);
    add(sepEDocOptions, gridBagConstraints);

    lblFileImportOptions.setFont(lblFileImportOptions.getFont().deriveFont(lblFileImportOptions.getFont().getStyle() | java.awt.Font.BOLD));
    lblFileImportOptions.setIcon(new javax.swing.ImageIcon(getClass().getResource(STRINGS[109]))); // NOI18N
    lblFileImportOptions.setText(STRINGS[101]); // NOI18N
    lblFileImportOptions.setName(STRINGS[82]); // NOI18N
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 11;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
    add(lblFileImportOptions, gridBagConstraints);

    chkFMulti.setText(STRINGS[110]); // NOI18N
    chkFMulti.setName(STRINGS[58]); // NOI18N
    chkFMulti.setOpaque(false);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 12;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
    gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
    add(chkFMulti, gridBagConstraints);

    chkFEDocs.setText(STRINGS[21]); // NOI18N
    chkFEDocs.setName(STRINGS[11]); // NOI18N
    chkFEDocs.setOpaque(false);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 13;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
    gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
    add(chkFEDocs, gridBagConstraints);

    chkFEach.setText(STRINGS[102]); // NOI18N
    chkFEach.setName(STRINGS[104]); // NOI18N
    chkFEach.setOpaque(false);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 14;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
    gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
    add(chkFEach, gridBagConstraints);

    sepFileOptions.setName(STRINGS[51]); // NOI18N
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 15;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE;
    gridBagConstraints.insets = new java.awt.Insets(5, 0, 10, 0);
    add(sepFileOptions, gridBagConstraints);

    lblPdfImportOptions.setFont(lblPdfImportOptions.getFont().deriveFont(lblPdfImportOptions.getFont().getStyle() | java.awt.Font.BOLD));
    lblPdfImportOptions.setIcon(new javax.swing.ImageIcon(getClass().getResource(STRINGS[18]))); // NOI18N
    lblPdfImportOptions.setText(STRINGS[39]); // NOI18N
    lblPdfImportOptions.setName(STRINGS[29]); // NOI18N
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 16;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
    add(lblPdfImportOptions, gridBagConstraints);

    pnlPdfRast.setName(STRINGS[86]); // NOI18N
    pnlPdfRast.setOpaque(false);

    lblPdfText1.setText(STRINGS[70]); // NOI18N
    lblPdfText1.setName(STRINGS[36]); // NOI18N

    cmbTextPdfMode.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { STRINGS[27], STRINGS[48], STRINGS[111] }));
    cmbTextPdfMode.setName(STRINGS[65]); // NOI18N

    lblPdfText2.setText(STRINGS[35]); // NOI18N
    lblPdfText2.setName(STRINGS[92]); // NOI18N

    cmbTextPdfDpi.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { STRINGS[46], STRINGS[79], STRINGS[20], STRINGS[22], STRINGS[66], STRINGS[68], STRINGS[108], STRINGS[107], STRINGS[25] }));
    cmbTextPdfDpi.setName(STRINGS[12]); // NOI18N
    cmbTextPdfDpi.setOpaque(false);

    lblPdfText3.setText(STRINGS[90]); // NOI18N
    lblPdfText3.setName(STRINGS[85]); // NOI18N

    javax.swing.GroupLayout pnlPdfRastLayout = new javax.swing.GroupLayout(pnlPdfRast);
    pnlPdfRast.setLayout(pnlPdfRastLayout);
    pnlPdfRastLayout.setHorizontalGroup(
      pnlPdfRastLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(pnlPdfRastLayout.createSequentialGroup()
        .addComponent(lblPdfText1)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(cmbTextPdfMode, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(lblPdfText2)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(cmbTextPdfDpi, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(lblPdfText3, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );
    pnlPdfRastLayout.setVerticalGroup(
      pnlPdfRastLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(pnlPdfRastLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
        .addComponent(lblPdfText1)
        .addComponent(cmbTextPdfMode, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        .addComponent(lblPdfText2)
        .addComponent(cmbTextPdfDpi, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        .addComponent(lblPdfText3))
    );

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 17;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
    gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
    add(pnlPdfRast, gridBagConstraints);

    pnlPdfMaxEdge.setName(STRINGS[87]); // NOI18N
    pnlPdfMaxEdge.setOpaque(false);

    chkTextPdfMaxEdge.setText(STRINGS[94]); // NOI18N
    chkTextPdfMaxEdge.setName(STRINGS[8]); // NOI18N
    chkTextPdfMaxEdge.setOpaque(false);
    chkTextPdfMaxEdge.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        chkTextPdfMaxEdgeActionPerformed(evt);
      }
    });

    spnTextPdfMaxEdge.setModel(new javax.swing.SpinnerNumberModel(5000, 200, 10000, 100));
    spnTextPdfMaxEdge.setEnabled(false);
    spnTextPdfMaxEdge.setName(STRINGS[98]); // NOI18N

    lblTextPdfMaxEdge1.setText(STRINGS[81]); // NOI18N
    lblTextPdfMaxEdge1.setName(STRINGS[43]); // NOI18N

    javax.swing.GroupLayout pnlPdfMaxEdgeLayout = new javax.swing.GroupLayout(pnlPdfMaxEdge);
    pnlPdfMaxEdge.setLayout(pnlPdfMaxEdgeLayout);
    pnlPdfMaxEdgeLayout.setHorizontalGroup(
      pnlPdfMaxEdgeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, pnlPdfMaxEdgeLayout.createSequentialGroup()
        .addComponent(chkTextPdfMaxEdge)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(spnTextPdfMaxEdge, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(lblTextPdfMaxEdge1))
    );
    pnlPdfMaxEdgeLayout.setVerticalGroup(
      pnlPdfMaxEdgeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(pnlPdfMaxEdgeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
        .addComponent(chkTextPdfMaxEdge)
        .addComponent(spnTextPdfMaxEdge, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        .addComponent(lblTextPdfMaxEdge1))
    );

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 18;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
    gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 0);
    add(pnlPdfMaxEdge, gridBagConstraints);

    sepPDFOptions.setName(STRINGS[56]); // NOI18N
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 21;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE;
    gridBagConstraints.insets = new java.awt.Insets(5, 0, 10, 0);
    add(sepPDFOptions, gridBagConstraints);

    lblEmailImportOptions.setFont(lblEmailImportOptions.getFont().deriveFont(lblEmailImportOptions.getFont().getStyle() | java.awt.Font.BOLD));
    lblEmailImportOptions.setIcon(new javax.swing.ImageIcon(getClass().getResource(STRINGS[6]))); // NOI18N
    lblEmailImportOptions.setText(STRINGS[75]); // NOI18N
    lblEmailImportOptions.setName(STRINGS[14]); // NOI18N
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 22;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
    add(lblEmailImportOptions, gridBagConstraints);

    pnlEmailOtions.setName(STRINGS[59]); // NOI18N
    pnlEmailOtions.setOpaque(false);
    pnlEmailOtions.setLayout(new java.awt.GridBagLayout());

    chkEOrig.setText(STRINGS[93]); // NOI18N
    chkEOrig.setName(STRINGS[47]); // NOI18N
    chkEOrig.setOpaque(false);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
    gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
    pnlEmailOtions.add(chkEOrig, gridBagConstraints);

    chkETxt.setText(STRINGS[100]); // NOI18N
    chkETxt.setName(STRINGS[17]); // NOI18N
    chkETxt.setOpaque(false);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
    gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
    pnlEmailOtions.add(chkETxt, gridBagConstraints);

    chkEAtt.setText(STRINGS[64]); // NOI18N
    chkEAtt.setName(STRINGS[72]); // NOI18N
    chkEAtt.setOpaque(false);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
    gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
    pnlEmailOtions.add(chkEAtt, gridBagConstraints);

    chkERtf.setText(STRINGS[40]); // NOI18N
    chkERtf.setName(STRINGS[33]); // NOI18N
    chkERtf.setOpaque(false);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
    gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
    pnlEmailOtions.add(chkERtf, gridBagConstraints);

    chkEHtml.setText(STRINGS[54]); // NOI18N
    chkEHtml.setName(STRINGS[73]); // NOI18N
    chkEHtml.setOpaque(false);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
    gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
    pnlEmailOtions.add(chkEHtml, gridBagConstraints);

    chkEmailDoc.setText(STRINGS[3]); // NOI18N
    chkEmailDoc.setName(STRINGS[55]); // NOI18N
    chkEmailDoc.setOpaque(false);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
    pnlEmailOtions.add(chkEmailDoc, gridBagConstraints);

    chkEFld.setText(STRINGS[80]); // NOI18N
    chkEFld.setName(STRINGS[67]); // NOI18N
    chkEFld.setOpaque(false);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
    gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
    pnlEmailOtions.add(chkEFld, gridBagConstraints);

    chkEFldEmb.setText(STRINGS[53]); // NOI18N
    chkEFldEmb.setName(STRINGS[96]); // NOI18N
    chkEFldEmb.setOpaque(false);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
    gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
    pnlEmailOtions.add(chkEFldEmb, gridBagConstraints);

    chkDocForEmail.setText(STRINGS[76]); // NOI18N
    chkDocForEmail.setName(STRINGS[105]); // NOI18N
    chkDocForEmail.setOpaque(false);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
    gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
    pnlEmailOtions.add(chkDocForEmail, gridBagConstraints);

    chkDocForEmbeddedEmail.setText(STRINGS[16]); // NOI18N
    chkDocForEmbeddedEmail.setName(STRINGS[74]); // NOI18N
    chkDocForEmbeddedEmail.setOpaque(false);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
    gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
    pnlEmailOtions.add(chkDocForEmbeddedEmail, gridBagConstraints);

    chkEInclHeader.setText(STRINGS[28]); // NOI18N
    chkEInclHeader.setName(STRINGS[2]); // NOI18N
    chkEInclHeader.setOpaque(false);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 6;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
    gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
    pnlEmailOtions.add(chkEInclHeader, gridBagConstraints);

    chkEImage.setText(STRINGS[23]); // NOI18N
    chkEImage.setName(STRINGS[99]); // NOI18N
    chkEImage.setOpaque(false);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 5;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
    gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
    pnlEmailOtions.add(chkEImage, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 23;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
    add(pnlEmailOtions, gridBagConstraints);

    filler2.setName(STRINGS[88]); // NOI18N
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 24;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    add(filler2, gridBagConstraints);

    lblNoPagination.setText(STRINGS[91]); // NOI18N
    lblNoPagination.setName(STRINGS[7]); // NOI18N
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 19;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
    gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
    add(lblNoPagination, gridBagConstraints);

    pnlPaginationOptions.setName(STRINGS[1]); // NOI18N
    pnlPaginationOptions.setOpaque(false);

    lblPageSize.setText(STRINGS[95]); // NOI18N
    lblPageSize.setName(STRINGS[30]); // NOI18N

    cmbPageSize.setName(STRINGS[114]); // NOI18N

    lblOrientation.setText(STRINGS[112]); // NOI18N
    lblOrientation.setName(STRINGS[71]); // NOI18N

    grpOrientation.add(radPortrait);
    radPortrait.setSelected(true);
    radPortrait.setText(STRINGS[103]); // NOI18N
    radPortrait.setName(STRINGS[45]); // NOI18N
    radPortrait.setOpaque(false);

    grpOrientation.add(radLandscape);
    radLandscape.setText(STRINGS[41]); // NOI18N
    radLandscape.setName(STRINGS[13]); // NOI18N
    radLandscape.setOpaque(false);

    javax.swing.GroupLayout pnlPaginationOptionsLayout = new javax.swing.GroupLayout(pnlPaginationOptions);
    pnlPaginationOptions.setLayout(pnlPaginationOptionsLayout);
    pnlPaginationOptionsLayout.setHorizontalGroup(
      pnlPaginationOptionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(pnlPaginationOptionsLayout.createSequentialGroup()
        .addGroup(pnlPaginationOptionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addGroup(pnlPaginationOptionsLayout.createSequentialGroup()
            .addComponent(lblPageSize)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(cmbPageSize, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
          .addGroup(pnlPaginationOptionsLayout.createSequentialGroup()
            .addComponent(lblOrientation)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
            .addComponent(radPortrait)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
            .addComponent(radLandscape)
            .addGap(0, 0, Short.MAX_VALUE)))
        .addGap(0, 0, 0))
    );

    pnlPaginationOptionsLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {lblOrientation, lblPageSize});

    pnlPaginationOptionsLayout.setVerticalGroup(
      pnlPaginationOptionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(pnlPaginationOptionsLayout.createSequentialGroup()
        .addGap(0, 0, 0)
        .addGroup(pnlPaginationOptionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
          .addComponent(lblPageSize)
          .addComponent(cmbPageSize, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(pnlPaginationOptionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
          .addComponent(lblOrientation)
          .addComponent(radPortrait)
          .addComponent(radLandscape))
        .addGap(0, 0, Short.MAX_VALUE))
    );

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 20;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
    gridBagConstraints.insets = new java.awt.Insets(5, 20, 5, 0);
    add(pnlPaginationOptions, gridBagConstraints);
  }// </editor-fold>//GEN-END:initComponents

  private void chkImageMaxEdgeStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_chkImageMaxEdgeStateChanged
    spnImageMaxEdge.setEnabled(chkImageMaxEdge.isSelected());
    int maxEdgeSize = (int) spnImageMaxEdge.getValue();
    if (maxEdgeSize == 0) spnImageMaxEdge.setValue(0);
  }//GEN-LAST:event_chkImageMaxEdgeStateChanged

  private void chkImageMaxDpiStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_chkImageMaxDpiStateChanged
    cmbImageMaxDpi.setEnabled(chkImageMaxDpi.isSelected());
  }//GEN-LAST:event_chkImageMaxDpiStateChanged

  private void cmbImageConversionActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmbImageConversionActionPerformed
    //hide the label only when no conversion is selected
    ImageColorModeWrapper selectedItem = (ImageColorModeWrapper) cmbImageConversion.getSelectedItem();
    boolean visible = selectedItem == null || selectedItem.getImageMode() != null;
    lblImageConversion2.setVisible(visible);
  }//GEN-LAST:event_cmbImageConversionActionPerformed

  private void chkTextPdfMaxEdgeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_chkTextPdfMaxEdgeActionPerformed
    spnTextPdfMaxEdge.setEnabled(chkTextPdfMaxEdge.isSelected());
    int maxEdgeSize = (int) spnTextPdfMaxEdge.getValue();
    if (maxEdgeSize == 0) spnTextPdfMaxEdge.setValue(4000);
  }//GEN-LAST:event_chkTextPdfMaxEdgeActionPerformed

  private void chkEDocActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_chkEDocActionPerformed
    boolean enableDisplayInBrowser = chkEDoc.isSelected();
    chkDisplayEDocsInBrowser.setEnabled(enableDisplayInBrowser);
  }//GEN-LAST:event_chkEDocActionPerformed

  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JCheckBox chkDecrypt;
  private javax.swing.JCheckBox chkDisplayEDocsInBrowser;
  private javax.swing.JCheckBox chkDocForEmail;
  private javax.swing.JCheckBox chkDocForEmbeddedEmail;
  private javax.swing.JCheckBox chkEAtt;
  private javax.swing.JCheckBox chkEDoc;
  private javax.swing.JCheckBox chkEFld;
  private javax.swing.JCheckBox chkEFldEmb;
  private javax.swing.JCheckBox chkEHtml;
  private javax.swing.JCheckBox chkEImage;
  private javax.swing.JCheckBox chkEInclHeader;
  private javax.swing.JCheckBox chkEOrig;
  private javax.swing.JCheckBox chkERtf;
  private javax.swing.JCheckBox chkETxt;
  private javax.swing.JCheckBox chkEmailDoc;
  private javax.swing.JCheckBox chkFEDocs;
  private javax.swing.JCheckBox chkFEach;
  private javax.swing.JCheckBox chkFMulti;
  private javax.swing.JCheckBox chkImageMaxDpi;
  private javax.swing.JCheckBox chkImageMaxEdge;
  private javax.swing.JCheckBox chkPDFasImages;
  private javax.swing.JCheckBox chkTextPdfMaxEdge;
  private ITComboBox cmbImageConversion;
  private ITComboBox cmbImageMaxDpi;
  private ITComboBox cmbPageSize;
  private ITComboBox cmbTextPdfDpi;
  private ITComboBox cmbTextPdfMode;
  private javax.swing.Box.Filler filler2;
  private javax.swing.ButtonGroup grpOrientation;
  private javax.swing.JLabel lblEmailImportOptions;
  private javax.swing.JLabel lblFileImportOptions;
  private javax.swing.JLabel lblImageConversion;
  private javax.swing.JLabel lblImageConversion2;
  private javax.swing.JLabel lblImageImportOptions;
  private javax.swing.JLabel lblImageMaxDpi;
  private javax.swing.JLabel lblImageMaxEdge;
  private javax.swing.JLabel lblNoPagination;
  private javax.swing.JLabel lblOrientation;
  private javax.swing.JLabel lblPageSize;
  private javax.swing.JLabel lblPdfImportOptions;
  private javax.swing.JLabel lblPdfText1;
  private javax.swing.JLabel lblPdfText2;
  private javax.swing.JLabel lblPdfText3;
  private javax.swing.JLabel lblTextPdfMaxEdge1;
  private javax.swing.JLabel lbleDocOptions;
  private javax.swing.JPanel pnlEmailOtions;
  private javax.swing.JPanel pnlImageConv;
  private javax.swing.JPanel pnlMaxDpi;
  private javax.swing.JPanel pnlMaxEdgeSize;
  private javax.swing.JPanel pnlPaginationOptions;
  private javax.swing.JPanel pnlPdfMaxEdge;
  private javax.swing.JPanel pnlPdfRast;
  private javax.swing.JRadioButton radLandscape;
  private javax.swing.JRadioButton radPortrait;
  private javax.swing.JSeparator sepEDocOptions;
  private javax.swing.JSeparator sepFileOptions;
  private javax.swing.JSeparator sepImageOptions;
  private javax.swing.JSeparator sepPDFOptions;
  private javax.swing.JSpinner spnImageMaxEdge;
  private javax.swing.JSpinner spnTextPdfMaxEdge;
  // End of variables declaration//GEN-END:variables
}
