/*
 * Runs a Swing dialog that shows live scan progress: a large preview of the page most recently
 * handed to it, folder, document and page counts taken from that page's batch, a status message, a
 * small thumbnail of the first page of the current document or folder, and a button to interrupt.
 * The constructor builds the widgets in initComponents, then overrides their fonts, colours and
 * sizes from the current theme and reads whether previews use full resolution. Callers drive it
 * through setPage for each new page and setMessage for status text. setPage records the page in
 * lastPageReceived before calling updateImgPnlPrev, which the combo box also calls when its choice
 * changes. All widget texts and names come from lookupStrings, which the static initializer fills
 * before any instance exists.
 */
package scanclient.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.LayoutStyle;

import org.apache.log4j.Logger;

import scanclient.AppConfig;
import scanclient.comm.ConfigConst;
import scanclient.gui.theme.GuiTheme;
import scanclient.gui.theme.ThemeManager;
import scanclient.gui.utils.CurvesPanel;
import scanclient.model.Batch;
import scanclient.model.Document;
import scanclient.model.Folder;
import scanclient.model.Page;
import scanclient.model.WNode;
import scanclient.util.ColorUtils;
import scanclient.util.ImageUtils;

import daltetec.gui.components.DialogEx;
import daltetec.gui.components.ITComboBox;
import daltetec.gui.components.ImagePanel;
import daltetec.gui.utils.DropShadowBorderEx;

public class ScanLivePreviewDialog extends DialogEx
{
  /**
   * The class logger.
   */
  Logger logger = Logger.getLogger(lookupStrings[27]);
  
  /**
   * The last page sent to this dialog.
   */
  private Page lastPageReceived; 
  
  /**
   * Determine whether this dialog should use the image's full resolution for the
   * image preview.
   */
  private boolean useFullImage = true;
  
  /**
   * Keeps track of the last sub-node parent that had its thumbnail shown for imgPnlPrev.
   */
  private WNode prevParentNode = null;

  /**
   * Index 0 shows the first page of the page's document and index 1 the first page of its folder,
   * as read in updateImgPnlPrev.
   */
  private ITComboBox cmbShowFirst;
  
  private ImagePanel imgPnl;
  private ImagePanel imgPnlPrev;
  private JPanel imgPnlOuter;
  
  private JButton cmdInterrupt;
  private JLabel lblDocs;
  private JLabel lblDocsVal;
  private JLabel lblFolders;
  private JLabel lblFoldersVal;
  private JLabel lblPages;
  private JLabel lblPagesVal;
  private JLabel lblStatus;
  private JLabel lblTitle;
  private CurvesPanel pnlCurves;
  private CurvesPanel pnlLeft;
  private JSeparator sepMiddle;
  private JSeparator sepTop;
  
  public ScanLivePreviewDialog(Window parent, boolean modal)
  {
    super(parent, modal);
    // Widgets must exist before anything below touches them, and the font, colour and size
    // settings that follow replace the ones initComponents gave.
    initComponents();
    closeOnEscape = false;
    translate();
    
    getContentPane().setBackground(Color.white);

    lblTitle.setFont(AppConfig.getAppFont(24.0f));
    
    lblStatus.setFont(AppConfig.getAppFont(20.0f));
    
    imgPnlOuter.setBorder(BorderFactory.createCompoundBorder(new DropShadowBorderEx(), BorderFactory.createLineBorder(new Color(200, 200, 200), 1)));

    GuiTheme gt = ThemeManager.getInstance().getCurrentTheme();
    
    Color c = gt.getBaseColor();
    
    // sort out the fonts for our labels
    {
      Font f = AppConfig.getAppFont(18.0f);
      
      lblFolders.setFont(f);
      lblFoldersVal.setFont(f);
      lblDocs.setFont(f);
      lblDocsVal.setFont(f);
      lblPages.setFont(f);
      lblPagesVal.setFont(f);
    }
    
    {
      // One darker shade of the theme's base colour is shared by all three count values so they
      // read as a group.
      Color c2 = ColorUtils.setLuma(c, 50);
      
      lblFoldersVal.setForeground(c2);
      lblDocsVal.setForeground(c2);
      lblPagesVal.setForeground(c2);
    }
    
    // The large preview area and the left column get two vertical gradients of the theme base
    // colour with different ranges.
    pnlCurves.setBackgroundPainter(gt.getVerticalBaseColorGradientPainter(70, 120));
    pnlLeft.setBackgroundPainter(gt.getVerticalBaseColorGradientPainter(200, 230));
    
    sepTop.setForeground(ColorUtils.setLuma(c, 200));
    sepTop.setBackground(ColorUtils.setLuma(c, 215));
    sepMiddle.setForeground(ColorUtils.setLuma(c, 210));
    sepMiddle.setBackground(ColorUtils.setLuma(c, 225));
    
    imgPnl.setStyle(ImagePanel.Style.FIT_PAGE);
    
    // make the cancel button stand out.
    {
      // The rest colour is luma 50, hover 90 and pressed 70; releasing returns to the hover colour
      // because the pointer is still over the button.
      Color clrCancel = new Color(0x461717);
      clrCancel = ColorUtils.setLuma(clrCancel, 50);
      
      cmdInterrupt.setBackground(ColorUtils.setLuma(clrCancel, 50));
      cmdInterrupt.setBorder(BorderFactory.createLineBorder(ColorUtils.setLuma(clrCancel, 20), 2));
      
      final Color fclrCancel = clrCancel;
      
      cmdInterrupt.addMouseListener(new MouseAdapter()
      {
        @Override
        public void mouseEntered(MouseEvent e)
        {
          cmdInterrupt.setBackground(ColorUtils.setLuma(fclrCancel, 90));
        }
        
        @Override
        public void mouseExited(MouseEvent e)
        {
          cmdInterrupt.setBackground(ColorUtils.setLuma(fclrCancel, 50));
        }
        
        @Override
        public void mouseReleased(MouseEvent e)
        {
          mouseEntered(e);
        }
        
        @Override
        public void mousePressed(MouseEvent e)
        {
          cmdInterrupt.setBackground(ColorUtils.setLuma(fclrCancel, 70));
        }
      });
    }
    
    // Show first: 
    // 0 = Document
    // 1 = Folder
    String[] trans = getTransArr(lookupStrings[9], 2);
    // Replaces the model set in initComponents with translated entries, keeping the same two-entry
    // order that updateImgPnlPrev relies on.
    cmbShowFirst.setModel(new DefaultComboBoxModel(new Vector(Arrays.asList(trans))));
    
    imgPnlPrev.setPreferredSize(new Dimension(150, 200));
    
    pnlCurves.setPreferredSize(new Dimension(400, 450));
    // This replaces the 607 by 450 minimum that initComponents set on the same panel.
    pnlCurves.setMinimumSize(new Dimension(400, 450));
    
    useFullImage = ConfigConst.getBooleanProperty(lookupStrings[31]);
    logger.debug(lookupStrings[11] + useFullImage);
    
    // Packs again so the preferred and minimum sizes set above take effect.
    pack();
  }
  
  /**
   * Retrieve an appropriate scale for preview image based on the actual page dimensions
   * and the available preview window.
   * 
   * @param tp the page to look at
   * 
   * @return a scale for displaying the preview image in the preview window.
   */
  public int getPreviewImageMaxEdge(Page tp)
  {
    // calculate the ideal resolution for the preview window
    int idealEdge = ImageUtils.getAppropriateThumbnailMaxEdge(tp.getImageWidth(),
                                                              tp.getImageHeight(),
                                                              imgPnl.getWidth(),
                                                              imgPnl.getHeight());
    
    // Example: an ideal edge of 800 with a 3000-pixel page and full images on gives min(800, 3000)
    // = 800, so the caller builds an 800-pixel thumbnail. With an ideal edge of 3500 the minimum
    // is 3000, which equals the page's max edge, so 0 is returned and the caller uses the unscaled
    // image. With full images off, the cap is MAX_THUMB_SIZE, so 0 is only returned if that
    // happens to equal the page's own max edge.
    int imageEdge = (useFullImage ? tp.getImageMaxEdge() : tp.MAX_THUMB_SIZE);
    
    int ret = Math.min(idealEdge, imageEdge);
    if(ret == tp.getImageMaxEdge())
    {
      // zero means full image size!!
      ret = 0;
    }
    
    return ret;
  }
  
  @Override
  public void setSize(Dimension d)
  {
    // Delegates unchanged to the superclass, as does the two-int overload below.
    super.setSize(d);
  }
  
  @Override
  public void setSize(int width, int height)
  {
    super.setSize(width, height);
  }
  
  /**
   * Set the "cancel scan" button to be enabled or disabled
   * 
   * @param canCancel true if the scan can be cancelled, false otherwise
   */
  public void setCanCancel(boolean canCancel)
  {
    // This only toggles the button; cmdInterruptActionPerformed also disables it after a click, so
    // re-enabling needs a call here.
    cmdInterrupt.setEnabled(canCancel);
  }
  
  public void setMessage(String msg)
  {
    lblStatus.setText(msg);
    // Draws the label right away instead of queueing a repaint, so the new text shows even while
    // the caller keeps the event thread busy; setPage and updateImgPnlPrev do the same for their
    // widgets.
    lblStatus.paintImmediately(0, 0, lblStatus.getWidth(), lblStatus.getHeight());
  }
  
  /**
   * Get the "cancel scan" button.
   * 
   * @return the "cancel scan" button
   */
  public JButton getCancelButton()
  {
    return cmdInterrupt;
  }
  
  /**
   * Set the page for viewing preview.
   * All we have to do to view on page is get a preview image from it, and components
   * and counts from the "master" batch.
   * 
   * @param tp the page to show
   */
  public void setPage(Page tp)
  {
    long ms_set = System.currentTimeMillis();
    long ms_startSetPage = ms_set;
    
    if(logger.isDebugEnabled()) 
    {
      logger.debug(String.format(lookupStrings[21], tp.getFileName()));
    }
    
    // show/hide folder related stuff if the root preview item is not a folder
    boolean isFolderRootNode = (tp.getParentOfClass(Folder.class) != null);
    // The folder row and the combo box are shown only when the page has a Folder ancestor.
    lblFolders.setVisible(isFolderRootNode);
    lblFoldersVal.setVisible(isFolderRootNode);
    cmbShowFirst.setVisible(isFolderRootNode);
    
    lastPageReceived = tp;
    // The thumbnail is refreshed before the main image is fetched, so it is updated even if the
    // method returns early below for lack of an image.
    updateImgPnlPrev();
    
    long ms_endPrevStuff = System.currentTimeMillis();
    
    if(logger.isDebugEnabled()) 
    {
      logger.debug(String.format(lookupStrings[3], ms_endPrevStuff - ms_startSetPage));
    }
    
    long ms_startGetPreviewImage = ms_endPrevStuff;
    
    // A cached preview image is preferred; only when it is null is an image derived from the page,
    // either unscaled when getPreviewImageMaxEdge returns 0 or as a thumbnail at the returned
    // edge.
    BufferedImage img = tp.getPreviewImage();
    if(img != null)
    {
      if(logger.isDebugEnabled()) 
      {
        logger.debug(lookupStrings[23]);
      }
    }
    else
    {
      if(logger.isDebugEnabled()) 
      {
        logger.debug(lookupStrings[13]);
      }

      int imageScale = getPreviewImageMaxEdge(tp);
      if(imageScale == 0)
      {
        // no scaling
        img = tp.getCompatibleImage();
      }
      else
      {
        // scale image appropriately for the preview window's current size
        img = tp.getThumbnail(imageScale);
      }
    }
    
    if(img == null)
    {
      // With no image at all, the previous preview and counts stay on screen; lastPageReceived and
      // the thumbnail were already updated above.
      return;
    }
    
    long ms_endGetPreviewImage = System.currentTimeMillis();
    if(logger.isDebugEnabled())
    {
      logger.debug(String.format(lookupStrings[2], img.getWidth(), img.getHeight(),
                                 imgPnl.getWidth(), imgPnl.getHeight(),
                                 ms_endGetPreviewImage - ms_startGetPreviewImage));
    }
    
    long ms_setPreviewImage = ms_endGetPreviewImage;
    
    // viewing image now...
    imgPnl.setImage(img);
    imgPnl.paintImmediately(0, 0, imgPnl.getWidth(), imgPnl.getHeight());

    // Counts are for the whole batch the page belongs to, not for the page's own document or
    // folder; with no batch the labels keep their old text.
    Batch master = tp.getBatch();
    if(master != null)
    {
      int folderCount = master.getFolderCount();
      int docCount = master.getDocumentCount();
      int pageCount = master.getPageCount();
      
      lblFoldersVal.setText(Integer.toString(folderCount));
      lblFoldersVal.paintImmediately(0, 0, lblFoldersVal.getWidth(), lblFoldersVal.getHeight());
      
      lblDocsVal.setText(Integer.toString(docCount));
      lblDocsVal.paintImmediately(0, 0, lblDocsVal.getWidth(), lblDocsVal.getHeight());
      
      lblPagesVal.setText(Integer.toString(pageCount));
    }
    
    // Runs whether or not a batch was found, so the pages value is repainted in either case.
    lblPagesVal.paintImmediately(0, 0, lblPagesVal.getWidth(), lblPagesVal.getHeight());
    long ms_finishedSetPage = System.currentTimeMillis();
    
    if(logger.isDebugEnabled()) 
    {
      logger.debug(String.format(lookupStrings[7], ms_finishedSetPage - ms_setPreviewImage,
                                 ms_finishedSetPage - ms_startSetPage));
    }
  }
  
  /**
   * Attempt to set the preview node's thumbnail in imgPnlPrev.
   * 
   * This shows either the parent document's first page thumbnail, or the parent folder's
   * first page thumbnail.
   */
  private void updateImgPnlPrev()
  {
    Page tp = lastPageReceived;
    if(tp == null)
    {
      return;
    }

    // the page's parent folder, if any
    WNode tpFolder = tp.getParentOfClass(Folder.class);

    // the combo box is only usable when there is a folder; 
    // otherwise the document's first page is shown (index 0)
    cmbShowFirst.setVisible(tpFolder != null);
    if(tpFolder == null)
    {
      // With no folder, the selection is forced to the document entry so the lookup below uses the
      // Document ancestor.
      cmbShowFirst.setSelectedIndex(0);
    }
    
    boolean bShowDocumentFirstPage = cmbShowFirst.getSelectedIndex() == 0;

    // When the folder entry is chosen, tpFolder keeps the Folder ancestor found above; otherwise
    // it is replaced by the Document ancestor, which may be null.
    if(bShowDocumentFirstPage)
    {
      // get document sub-node
      tpFolder = tp.getParentOfClass(Document.class);
    }
    
    if(tpFolder == null)
    {
      return;
    }
    
    // Identity check: as long as pages keep arriving under the same parent, the existing thumbnail
    // is kept and no image work is done.
    if(tpFolder == prevParentNode)
    {
      // we're already showing this one's thumbnail
      return;
    }
    
    // we get the first page's thumbnail
    Page tpFirstPageInFolder = tpFolder.getFirstChildOfClass(Page.class);
    if(tpFirstPageInFolder != null)
    {
      // get thumbnail at appropriate resolution
      BufferedImage img = tpFirstPageInFolder.
        getThumbnail(ImageUtils.getAppropriateThumbnailMaxEdge(tpFirstPageInFolder.getImageWidth(),
                                                               tpFirstPageInFolder.getImageHeight(),
                                                               imgPnlPrev.getWidth(), 
                                                               imgPnlPrev.getHeight()));
      if(img != null)
      {
        prevParentNode = tpFolder;
        imgPnlPrev.setImage(img);
        imgPnlPrev.paintImmediately(0, 0, imgPnlPrev.getWidth(), imgPnlPrev.getHeight());
      }
    }
  }
  /** This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents() {

    pnlLeft = new CurvesPanel();
    cmdInterrupt = new JButton();
    lblStatus = new JLabel();
    lblTitle = new JLabel();
    sepTop = new JSeparator();
    lblFolders = new JLabel();
    lblDocs = new JLabel();
    lblPages = new JLabel();
    lblDocsVal = new JLabel();
    lblPagesVal = new JLabel();
    lblFoldersVal = new JLabel();
    cmbShowFirst = new ITComboBox();
    sepMiddle = new JSeparator();
    imgPnlOuter = new JPanel();
    imgPnlPrev = new ImagePanel();
    pnlCurves = new CurvesPanel();
    imgPnl = new ImagePanel();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle(lookupStrings[18]);
    setName(lookupStrings[5]);

    pnlLeft.setBackground(new Color(153, 204, 255));
    pnlLeft.setForeground(new Color(255, 255, 255));
    pnlLeft.setFixedCurves(true);
    pnlLeft.setName(lookupStrings[25]);

    cmdInterrupt.setBackground(new Color(0, 153, 0));
    cmdInterrupt.setFont(cmdInterrupt.getFont().deriveFont(cmdInterrupt.getFont().getSize()+4f));
    cmdInterrupt.setForeground(new Color(255, 255, 255));
    cmdInterrupt.setText(lookupStrings[8]);
    cmdInterrupt.setBorder(BorderFactory.createLineBorder(new Color(0, 102, 0), 2));
    // Turning off content-area fill while staying opaque lets the button paint its plain
    // background colour, which the mouse listener in the constructor changes on hover and press.
    cmdInterrupt.setContentAreaFilled(false);
    cmdInterrupt.setFocusPainted(false);
    cmdInterrupt.setName(lookupStrings[10]);
    cmdInterrupt.setOpaque(true);
    cmdInterrupt.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        cmdInterruptActionPerformed(evt);
      }
    });

    lblStatus.setFont(lblStatus.getFont().deriveFont(lblStatus.getFont().getSize()+6f));
    lblStatus.setText(lookupStrings[0]);
    lblStatus.setName(lookupStrings[37]);

    lblTitle.setFont(lblTitle.getFont().deriveFont(lblTitle.getFont().getSize()+13f));
    lblTitle.setText(lookupStrings[34]);
    lblTitle.setName(lookupStrings[39]);

    sepTop.setBackground(new Color(204, 204, 204));
    sepTop.setForeground(new Color(204, 204, 204));
    sepTop.setName(lookupStrings[33]);

    lblFolders.setFont(lblFolders.getFont().deriveFont(lblFolders.getFont().getSize()+4f));
    lblFolders.setText(lookupStrings[12]);
    lblFolders.setName(lookupStrings[20]);

    lblDocs.setFont(lblDocs.getFont().deriveFont(lblDocs.getFont().getSize()+4f));
    lblDocs.setText(lookupStrings[30]);
    lblDocs.setName(lookupStrings[32]);

    lblPages.setFont(lblPages.getFont().deriveFont(lblPages.getFont().getSize()+4f));
    lblPages.setText(lookupStrings[38]);
    lblPages.setName(lookupStrings[19]);

    lblDocsVal.setFont(lblDocsVal.getFont().deriveFont(lblDocsVal.getFont().getSize()+4f));
    lblDocsVal.setText("");
    lblDocsVal.setName(lookupStrings[24]);

    lblPagesVal.setFont(lblPagesVal.getFont().deriveFont(lblPagesVal.getFont().getSize()+4f));
    lblPagesVal.setText("");
    lblPagesVal.setName(lookupStrings[15]);

    lblFoldersVal.setFont(lblFoldersVal.getFont().deriveFont(lblFoldersVal.getFont().getSize()+4f));
    lblFoldersVal.setText("");
    lblFoldersVal.setName(lookupStrings[29]);

    // Placeholder two-entry model; the constructor replaces it with translated entries in the same
    // order.
    cmbShowFirst.setModel(new DefaultComboBoxModel(new String[] { lookupStrings[35], lookupStrings[1] }));
    cmbShowFirst.setName(lookupStrings[17]);
    cmbShowFirst.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        cmbShowFirstActionPerformed(evt);
      }
    });

    sepMiddle.setForeground(new Color(204, 204, 204));
    sepMiddle.setName(lookupStrings[26]);

    imgPnlOuter.setName(lookupStrings[22]);
    imgPnlOuter.setOpaque(false);
    imgPnlOuter.setLayout(new BorderLayout());

    imgPnlPrev.setBorder(null);
    imgPnlPrev.setName(lookupStrings[14]);

    // An empty GroupLayout with a stretchable gap gives the thumbnail panel a default size of 121
    // by 139 that can grow; the constructor later sets its preferred size to 150 by 200.
    GroupLayout imgPnlPrevLayout = new GroupLayout(imgPnlPrev);
    imgPnlPrev.setLayout(imgPnlPrevLayout);
    imgPnlPrevLayout.setHorizontalGroup(
      imgPnlPrevLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGap(0, 121, Short.MAX_VALUE)
    );
    imgPnlPrevLayout.setVerticalGroup(
      imgPnlPrevLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGap(0, 139, Short.MAX_VALUE)
    );

    imgPnlOuter.add(imgPnlPrev, lookupStrings[36]);

    GroupLayout pnlLeftLayout = new GroupLayout(pnlLeft);
    pnlLeft.setLayout(pnlLeftLayout);
    // Horizontally, the wide widgets stretch across the column, the labels and their values form
    // two columns 18 pixels apart with the values taking extra width, and the thumbnail frame sits
    // 31 pixels in at its preferred size.
    pnlLeftLayout.setHorizontalGroup(
      pnlLeftLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(pnlLeftLayout.createSequentialGroup()
        .addContainerGap()
        .addGroup(pnlLeftLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
          .addComponent(cmdInterrupt, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
          .addComponent(lblTitle, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
          .addComponent(lblStatus, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
          .addComponent(sepTop)
          .addComponent(sepMiddle)
          .addGroup(pnlLeftLayout.createSequentialGroup()
        .addGroup(pnlLeftLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
          .addComponent(lblDocs)
          .addComponent(lblPages)
          .addComponent(lblFolders))
        .addGap(18, 18, 18)
        .addGroup(pnlLeftLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
          .addComponent(lblFoldersVal, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
          .addComponent(lblDocsVal, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
          .addComponent(lblPagesVal, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
          .addComponent(cmbShowFirst, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        .addContainerGap())
      .addGroup(pnlLeftLayout.createSequentialGroup()
        .addGap(31, 31, 31)
        .addComponent(imgPnlOuter, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );
    // Vertically, from top to bottom: title, status, top separator, the three baseline-aligned
    // count rows, middle separator, combo box, thumbnail frame, a gap that absorbs extra height,
    // then the interrupt button fixed at 45 pixels.
    pnlLeftLayout.setVerticalGroup(
      pnlLeftLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(pnlLeftLayout.createSequentialGroup()
        .addContainerGap()
        .addComponent(lblTitle)
        .addGap(18, 18, 18)
        .addComponent(lblStatus)
        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
        .addComponent(sepTop, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
        .addGap(27, 27, 27)
        .addGroup(pnlLeftLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
          .addComponent(lblFolders)
          .addComponent(lblFoldersVal))
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(pnlLeftLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
          .addComponent(lblDocs)
          .addComponent(lblDocsVal))
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(pnlLeftLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
          .addComponent(lblPages)
          .addComponent(lblPagesVal))
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(sepMiddle, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(cmbShowFirst, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(imgPnlOuter, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 11, Short.MAX_VALUE)
        .addComponent(cmdInterrupt, GroupLayout.PREFERRED_SIZE, 45, GroupLayout.PREFERRED_SIZE)
        .addContainerGap())
    );

    // The left column goes into the content pane; the preview area is added below with the same
    // constraint string used for the other BorderLayout children.
    getContentPane().add(pnlLeft, lookupStrings[16]);

    pnlCurves.setFixedCurves(true);
    pnlCurves.setMinimumSize(new Dimension(607, 450));
    pnlCurves.setName(lookupStrings[4]);
    pnlCurves.setLayout(new BorderLayout());

    imgPnl.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    imgPnl.setMinimumSize(new Dimension(407, 450));
    imgPnl.setName(lookupStrings[6]);
    imgPnl.setPreferredSize(new Dimension(407, 450));

    // As with the thumbnail, an empty GroupLayout with a stretchable gap gives the main preview
    // panel a default size that grows with the dialog.
    GroupLayout imgPnlLayout = new GroupLayout(imgPnl);
    imgPnl.setLayout(imgPnlLayout);
    imgPnlLayout.setHorizontalGroup(
      imgPnlLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGap(0, 597, Short.MAX_VALUE)
    );
    imgPnlLayout.setVerticalGroup(
      imgPnlLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGap(0, 440, Short.MAX_VALUE)
    );

    pnlCurves.add(imgPnl, lookupStrings[36]);

    getContentPane().add(pnlCurves, lookupStrings[36]);

    pack();
  }

  private void cmbShowFirstActionPerformed(ActionEvent evt)
  {
    // Changing between the document and folder entry gives a different parent node, so the
    // identity check in updateImgPnlPrev does not block the refresh.
    updateImgPnlPrev();
  }

  private void cmdInterruptActionPerformed(ActionEvent evt)
  {
    // Within this class a click only relabels and disables the button; getCancelButton exposes the
    // button so other code can attach its own listeners.
    cmdInterrupt.setText(getTransMsg(lookupStrings[28], new Object[0]));
    cmdInterrupt.setEnabled(false);
  }

  private static final String[] lookupStrings;
  
  // decodes the class's string table: first part with key 45, second part with key 71
  static {
    String[] decodedStrings = new String[40];
    int lookupStringsNextIndex = 0;
    String serializedLookupStrings = "";
    int serializedLookupStringsLength = serializedLookupStrings.length();
    // The first part has a fixed length; after each part, the character at the next position gives
    // the length of the part that follows.
    int partLength = 15;
    int partStartPos = -1;
    int key = 45;
    int stage = -1;
    partStartPos++;
    String deserializedLookupStringsPart = serializedLookupStrings.substring(partStartPos, partStartPos + partLength);
    while(true) {
      char[] cs = deserializedLookupStringsPart.toCharArray();
      int csSize = cs.length;
      for (int j = 0; j < csSize; j++) {
        int mask;
        // Each character is XORed with the stage key combined with one of seven fixed masks chosen
        // by its position modulo 7, so the same key gives different results at different offsets.
        switch (j%7) {
          case 0: mask = 126; break;
          case 1: mask = 115; break;
          case 2: mask = 229; break;
          case 3: mask = 37; break;
          case 4: mask = 227; break;
          case 5: mask = 39; break;
          default: mask = 238; break;
        }
        cs[j] = (char) (cs[j] ^ (key ^ mask));
      }
      // Interned strings are stored at consecutive indexes, so the index each member uses depends
      // on the order the parts were encoded in.
      decodedStrings[lookupStringsNextIndex++] = new String(cs).intern();
      
      partStartPos += partLength;
      // When the current source runs out, stage -1 means switch to the second source with its own
      // key and a first part of length 6, and stage 0 means both sources are done.
      if (partStartPos < serializedLookupStringsLength) {
        partLength = serializedLookupStrings.charAt(partStartPos);
      } else if (stage == 0) {
        break;
      } else {
        serializedLookupStrings = "";
        serializedLookupStringsLength = serializedLookupStrings.length();
        partLength = 6;
        partStartPos = -1;
        key = 71;
        stage = 0;
      }
      partStartPos++;
      deserializedLookupStringsPart = serializedLookupStrings.substring(partStartPos, partStartPos + partLength);
    }
    // Published only after every part is decoded, so the array is complete before any instance
    // field or constructor reads it.
    lookupStrings = decodedStrings;
  }
}
