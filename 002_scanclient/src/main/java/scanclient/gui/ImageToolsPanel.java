/*
 * Builds and drives the toolbar that sits above a page image viewer, covering navigation, zoom,
 * rotation, annotation, image clean-up, OCR language and delete controls. The constructor builds
 * every control, translates it and applies permission-based visibility. setImgPnl links the
 * toolbar to an ImagePanel held through a weak reference, and that panel's property events keep
 * the zoom slider and fit toggles in step. setPage stores the current page and calls
 * updateButtons, which binds fresh action objects to that page and recomputes enabled states from
 * the page and from the modes of the parent ImageViewerPanel. Resource keys, preference keys and
 * watched property names come from static string tables filled when the class is initialized.
 */
package scanclient.gui;

import com.miriria.tc.model.object.ImageColorMode;
import com.miriria.gui.GuiPermission;
import com.jidesoft.action.Chevron;
import com.jidesoft.action.CommandBar;
import com.jidesoft.action.CommandBarSeparator;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideMenu;
import com.jidesoft.swing.JideSplitButton;
import com.jidesoft.swing.JideToggleButton;
import com.jidesoft.swing.JideToggleSplitButton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultButtonModel;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import scanclient.AppConfig;
import scanclient.gui.actions.AbstractContextAction;
import scanclient.gui.actions.DeleteSelectedNodesAction;
import scanclient.gui.actions.DeskewPagesAction;
import scanclient.gui.actions.InvertPagesAction;
import scanclient.gui.actions.RedoLastImageAction;
import scanclient.gui.actions.RemoveBlackBorderAction;
import scanclient.gui.actions.RestoreOriginalImageAction;
import scanclient.gui.actions.RestorePreviousImageAction;
import scanclient.gui.actions.RotatePageAction;
import scanclient.gui.actions.SingleNodeContext;
import scanclient.gui.annotations.AnnotationManager;
import scanclient.gui.model.UserPermissions;
import scanclient.gui.theme.GuiTheme;
import scanclient.gui.theme.ThemeManager;
import scanclient.gui.utils.CurvesPanel;
import scanclient.model.Document;
import scanclient.model.Folder;
import scanclient.model.ImageManipulation;
import scanclient.model.Page;
import scanclient.model.WNode;
import scanclient.util.translate.R2LUtils;

import daltetec.gui.GuiConfig;
import daltetec.gui.components.ImagePanel;
import daltetec.gui.utils.ComponentUtils;
import daltetec.gui.utils.PreferencesEx;
import daltetec.gui.utils.SwingUtils;
import daltetec.ocr.OCRLangSetting;

/**
 * Extends CurvesPanel, whose background painter and curve flags applyTheme configures; the single
 * CommandBar is placed in this panel's BorderLayout.
 */
public class ImageToolsPanel extends CurvesPanel {

  /**
   * Set once in the constructor and handed to every image action that updateButtons creates, so
   * each rotate, invert, deskew, border, undo or redo action on the current page goes through it.
   */
  private final IBatchActions batchActionsImpl;

  private CommandBarSeparator sepAdjustments;
  /**
   * Icons shared by all instances and loaded once in the static initializer; updateButtons gives
   * them to each newly built action as its toolbar icon, and initComponents puts the undo and redo
   * icons straight onto their buttons.
   */
  static Icon rotateLeft90Icon;
  static Icon rotateRight90Icon;
  static Icon rotate180Icon;
  static Icon invertImageIcon;
  static Icon deletePageIcon;
  static Icon deskewIcon;
  static Icon undoImageIcon;
  static Icon redoImageIcon;
  /**
   * Created lazily by getGuiControllerListener so that the constructor and cleanup register and
   * remove the very same instance.
   */
  private PropertyChangeListener guiControllerListener;
  private JideButton cmdDeleteImage;
  private JideToggleButton cmdEDocView;
  private JideToggleButton cmdFitHeight;
  private JideToggleButton cmdFitPage;
  private JideToggleButton cmdFitWidth;
  /**
   * Keeps at most one of fit width, fit height, fit page and 100% selected; the group is cleared
   * whenever the zoom is set freely by the zoom buttons, the slider or a ZOOM style reported by
   * the panel.
   */
  private ButtonGroup cmdGroupZoom;
  /**
   * Holds the OCR language check items so that only one stays checked; setRBOCRLanguages empties
   * and refills it.
   */
  private ButtonGroup cmdGroupOcr;
  private JideButton cmdInvert;
  private JideToggleButton cmdExtract;  
  private JideButton cmdAdjust;
  private JideButton cmdDeskew;
  /**
   * Package-private; the action listener in initComponents uses it as the anchor for the border
   * removal popup, which opens just below it.
   */
  JideButton cmdRemoveBlackBorder;
  private JPopupMenu popupRemoveBlackBorder;
  private JMenuItem mnuFillBlackBorder;
  private JMenuItem mnuCropBlackBorder;
  private JideSplitButton cmdUndoImage;
  private JMenuItem mnuRestorePreviousImage;
  private JMenuItem mnuRestoreOriginalImage;
  private JideButton cmdRedoImage;
  private JideButton cmdMDV;
  private JideButton cmdNextDoc;
  private JideButton cmdNextFolder;
  private JideButton cmdNextPage;
  private JideButton cmdPrevDoc;
  private JideButton cmdPrevFolder;
  private JideButton cmdPrevPage;
  private JideToggleSplitButton cmdRBOcr;
  private JideButton cmdRotate180;
  private JideButton cmdRotateLeft90;
  private JideButton cmdRotateRight90;
  private JideToggleButton cmdZoom100;
  private JideButton cmdZoomIn;
  private JideButton cmdZoomOut;
  private JideToggleButton editAnnotations;
  private CommandBarSeparator sepRotate;
  private CommandBarSeparator sepRBOcr;
  private CommandBarSeparator sepPageView;
  private CommandBarSeparator sepNavigation;
  private CommandBarSeparator sepMDV;
  private CommandBarSeparator sepZoom;
  private JSlider sliderZoom;
  private CommandBar toolbar;
  private JTextField txtPage;
  private CommandBarSeparator sepAnnotations;
  private JideToggleButton viewAnnotations;
  /**
   * Null until setImgPnl is called, and the zoom handlers read it without a null check on the
   * reference itself, so setImgPnl must run before any zoom control or the slider is used. The
   * weak reference lets the image panel be collected even while this toolbar still exists.
   */
  private WeakReference<ImagePanel> imgPnlRef;
/**
 * Set by setModeZoneEdit. When true, setButtonsVisibility hides navigation, annotation, crop, OCR,
 * e-doc view and delete controls, and updateButtons disables adjust and crop.
 */
private boolean zoneIndexingMode = false;

  /**
   * Hides every control except the four fit toggles, zoom out, the slider, zoom in and
   * sepPageView. A later setButtonsVisibility run, from a permission change or setModeZoneEdit,
   * sets visibility again and can show controls that this method hid.
   */
  public void hideAllButtonsExceptZoom() {
    cmdRotateLeft90.setVisible(false);
    cmdRotateRight90.setVisible(false);

    cmdRotate180.setVisible(false);
    cmdInvert.setVisible(false);
    cmdDeskew.setVisible(false);

    cmdRemoveBlackBorder.setVisible(false);
    cmdRedoImage.setVisible(false);
    cmdUndoImage.setVisible(false);

    viewAnnotations.setVisible(false);
    editAnnotations.setVisible(false);
    cmdInvert.setVisible(false);

    cmdExtract.setVisible(false);
    cmdAdjust.setVisible(false);
    cmdDeleteImage.setVisible(false);

    cmdRBOcr.setVisible(false);
    cmdEDocView.setVisible(false);

    cmdPrevDoc.setVisible(false);
    cmdPrevFolder.setVisible(false);
    cmdPrevPage.setVisible(false);
    cmdNextDoc.setVisible(false);
    cmdNextFolder.setVisible(false);
    cmdNextPage.setVisible(false);
    txtPage.setVisible(false);
    cmdMDV.setVisible(false);

    sepNavigation.setVisible(false);
    sepMDV.setVisible(false);
    sepZoom.setVisible(false);
    sepRotate.setVisible(false);
    sepAnnotations.setVisible(false);
    sepAdjustments.setVisible(false);
    sepRBOcr.setVisible(false);
  }

  /**
   * Order matters: initComponents must create every field first, because translate, the preference
   * read and setButtonsVisibility all touch the controls. translate runs before any action is
   * assigned, so at that point only its first call and the tooltip part do any work.
   */
  public ImageToolsPanel(IBatchActions acts) {
    initComponents();
    toolbar.setFloatable(false);
    toolbar.setOpaque(false);
    translate();

    batchActionsImpl = acts;
    // Restores the e-doc view toggle from a boolean preference and defaults to selected when the
    // key is unset; cmdEDocViewActionPerformed writes the same key back.
    cmdEDocView.setSelected(AppConfig.getPreferences().getBoolean(ImageToolsPanel.strings[75], true));
    // Without a UserPermissions instance no listener is registered, and setButtonsVisibility
    // returns at once, so every control keeps its default visibility.
    if (UserPermissions.getInstance() != null) {
      UserPermissions.getInstance().addChangeListener(getGuiControllerListener());
    }

    setButtonsVisibility();

    // Only the direction-bearing buttons, the six navigation buttons plus undo and redo, are
    // passed to R2LUtils; the rotation, zoom and tool icons are left unchanged.
    R2LUtils.autoFlipComponentImage(cmdPrevFolder);
    R2LUtils.autoFlipComponentImage(cmdPrevDoc);
    R2LUtils.autoFlipComponentImage(cmdPrevPage);
    R2LUtils.autoFlipComponentImage(cmdNextFolder);
    R2LUtils.autoFlipComponentImage(cmdNextDoc);
    R2LUtils.autoFlipComponentImage(cmdNextPage);
    R2LUtils.autoFlipComponentImage(cmdUndoImage);
    R2LUtils.autoFlipComponentImage(cmdRedoImage);

    // adjust icon surrounding space for small screens
    buttons = ComponentUtils.getAllContainedComponents(toolbar);
    // The component list is also stored in the final buttons field for applyTheme. Only JideButton
    // instances get the scaled margin, with a base of 4 pixels on every side, so the text field
    // and slider keep their own insets.
    for (Component button : buttons) {
      if (button instanceof JideButton) {
        JideButton jb = (JideButton) button;
        int size = SwingUtils.adjustForScreenResolution(4);
        jb.setMargin(new Insets(size, size, size, size));
      }
    }
  }

  /**
   * Reacts only when the event's property name equals one of the four watched permission names;
   * any other property change on UserPermissions is ignored.
   */
  private PropertyChangeListener getGuiControllerListener() {
    if (guiControllerListener == null) {
      guiControllerListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
          String propName = evt.getPropertyName();
          if (propName.equals(permissionPropertyNames[3]) || 
              propName.equals(permissionPropertyNames[2]) || 
              propName.equals(permissionPropertyNames[1]) || 
              propName.equals(permissionPropertyNames[0])) {
            setButtonsVisibility();
          }
        }
      };
    }
    return guiControllerListener;

  }

  /**
   * theme.setupToolbarButtons receives the component snapshot taken in the constructor, so only
   * controls that existed then are styled. For each overflow Chevron the existing popup customizer
   * is wrapped rather than replaced.
   */
  public void applyTheme(GuiTheme theme) {
    toolbar.setBorder(null);
    setBackground(theme.getImageToolsBackground());
    setBackgroundPainter(theme.getImageToolsPainter());
    setFixedCurves(true);
    setPaintCurves(false);
    theme.setupToolbarButtons(buttons, false, 1f, false);
    for (Component c : ComponentUtils.getAllContainedComponents(toolbar)) {
      if (c instanceof Chevron) {
        Chevron chevron = (Chevron) c;

        // The original customizer is captured and called first, and the first popup child is then
        // given the background of the theme that is current when the popup opens, which is not
        // necessarily the theme passed to this method.
        final JideMenu.PopupMenuCustomizer pmc = chevron.getPopupMenuCustomizer();
        chevron.setPopupMenuCustomizer(new JideMenu.PopupMenuCustomizer() {

          @Override
          public void customize(JPopupMenu popup) {
            pmc.customize(popup);
            popup.getComponent(0).setBackground(ThemeManager.getInstance().getCurrentTheme().getImageToolsBackground());
            ((JComponent) popup.getComponent(0)).setOpaque(true);
          }
        });
      }
    }
  }

  /**
   * Creates every control and adds it to the toolbar; the order of toolbar.add calls is the
   * left-to-right order on screen. Button groups are created before the toggles join them.
   */
  private void initComponents() {
    cmdGroupZoom = new ButtonGroup();

    toolbar = new CommandBar(strings[9]);
    cmdPrevFolder = new JideButton();
    cmdPrevDoc = new JideButton();
    cmdPrevPage = new JideButton();
    txtPage = new JTextField();
    cmdNextPage = new JideButton();
    cmdNextDoc = new JideButton();
    cmdNextFolder = new JideButton();
    sepNavigation = new CommandBarSeparator();
    cmdMDV = new JideButton();
    sepMDV = new CommandBarSeparator();
    cmdFitWidth = new JideToggleButton();
    cmdFitHeight = new JideToggleButton();
    cmdFitPage = new JideToggleButton();
    cmdZoom100 = new JideToggleButton();
    sepPageView = new CommandBarSeparator();
    cmdZoomOut = new JideButton();
    sliderZoom = new JSlider() {
      @Override
      public void updateUI() {
        super.updateUI();
      }
    };
    cmdZoomIn = new JideButton();
    sepZoom = new CommandBarSeparator();
    cmdRotateLeft90 = new JideButton();
    cmdRotateRight90 = new JideButton();
    cmdRotate180 = new JideButton();
    sepRotate = new CommandBarSeparator();
    viewAnnotations = new JideToggleButton();
    editAnnotations = new JideToggleButton();
    sepAnnotations = new CommandBarSeparator();
    cmdInvert = new JideButton();
    cmdExtract = new JideToggleButton();
    cmdAdjust = new JideButton();
    cmdDeskew = new JideButton();
    cmdRemoveBlackBorder = new JideButton();
    cmdUndoImage = new JideSplitButton();
    cmdRedoImage = new JideButton();
    sepAdjustments = new CommandBarSeparator();
    cmdRBOcr = new JideToggleSplitButton();
    sepRBOcr = new CommandBarSeparator();
    cmdEDocView = new JideToggleButton();
    cmdDeleteImage = new JideButton();

    setLayout(new BorderLayout());

    toolbar.setBorderPainted(false);
    toolbar.setFocusable(false);
    toolbar.setName(strings[9]); // NOI18N

    org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance().getContext().getResourceMap(ImageToolsPanel.class);
    cmdPrevFolder.setIcon(resourceMap.getIcon(strings[31])); // NOI18N
    cmdPrevFolder.setFocusPainted(false);
    cmdPrevFolder.setFocusable(false);
    cmdPrevFolder.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
    cmdPrevFolder.setName(strings[38]); // NOI18N
    cmdPrevFolder.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
    toolbar.add(cmdPrevFolder);

    cmdPrevDoc.setIcon(resourceMap.getIcon(strings[62])); // NOI18N
    cmdPrevDoc.setFocusPainted(false);
    cmdPrevDoc.setFocusable(false);
    cmdPrevDoc.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
    cmdPrevDoc.setName(strings[2]); // NOI18N
    cmdPrevDoc.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
    toolbar.add(cmdPrevDoc);

    cmdPrevPage.setIcon(resourceMap.getIcon(strings[40])); // NOI18N
    cmdPrevPage.setFocusPainted(false);
    cmdPrevPage.setFocusable(false);
    cmdPrevPage.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
    cmdPrevPage.setName(strings[10]); // NOI18N
    cmdPrevPage.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
    toolbar.add(cmdPrevPage);

    // Only the starting text; updateButtons overwrites it with the 1-based page index whenever a
    // page is set.
    txtPage.setText(resourceMap.getString(strings[48])); // NOI18N
    // Fixed 30x22 size on all three size hints, so the toolbar layout can neither stretch nor
    // squeeze the page field.
    txtPage.setMaximumSize(new Dimension(30, 22));
    txtPage.setMinimumSize(new Dimension(30, 22));
    txtPage.setName(strings[69]); // NOI18N
    txtPage.setPreferredSize(new Dimension(30, 22));
    toolbar.add(txtPage);

    cmdNextPage.setIcon(resourceMap.getIcon(strings[65])); // NOI18N
    cmdNextPage.setFocusPainted(false);
    cmdNextPage.setFocusable(false);
    cmdNextPage.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
    cmdNextPage.setName(strings[58]); // NOI18N
    cmdNextPage.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
    toolbar.add(cmdNextPage);

    cmdNextDoc.setIcon(resourceMap.getIcon(strings[71])); // NOI18N
    cmdNextDoc.setFocusPainted(false);
    cmdNextDoc.setFocusable(false);
    cmdNextDoc.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
    cmdNextDoc.setName(strings[18]); // NOI18N
    cmdNextDoc.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
    toolbar.add(cmdNextDoc);

    cmdNextFolder.setIcon(resourceMap.getIcon(strings[29])); // NOI18N
    cmdNextFolder.setFocusPainted(false);
    cmdNextFolder.setFocusable(false);
    cmdNextFolder.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
    cmdNextFolder.setName(strings[79]); // NOI18N
    cmdNextFolder.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
    toolbar.add(cmdNextFolder);

    // Every separator in the toolbar uses this pattern: 2 pixels wide, at least 100 high, and up
    // to Short.MAX_VALUE (32767) high so it can fill the bar's height.
    sepNavigation.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    sepNavigation.setMaximumSize(new Dimension(2, 32767));
    sepNavigation.setMinimumSize(new Dimension(2, 100));
    sepNavigation.setName(strings[49]); // NOI18N
    toolbar.add(sepNavigation);

    cmdMDV.setIcon(resourceMap.getIcon(strings[46])); // NOI18N
    cmdMDV.setFocusPainted(false);
    cmdMDV.setFocusable(false);
    cmdMDV.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
    cmdMDV.setName(strings[30]); // NOI18N
    cmdMDV.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
    cmdMDV.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        cmdMDVActionPerformed(evt);
      }
    });
    toolbar.add(cmdMDV);

    sepMDV.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    sepMDV.setMaximumSize(new Dimension(2, 32767));
    sepMDV.setMinimumSize(new Dimension(2, 100));
    sepMDV.setName(strings[15]); // NOI18N
    toolbar.add(sepMDV);

    cmdFitWidth.setIcon(resourceMap.getIcon(strings[28])); // NOI18N
    cmdGroupZoom.add(cmdFitWidth);
    cmdFitWidth.setFocusPainted(false);
    cmdFitWidth.setFocusable(false);
    cmdFitWidth.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
    cmdFitWidth.setName(strings[3]); // NOI18N
    cmdFitWidth.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
    cmdFitWidth.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        cmdFitWidthActionPerformed(evt);
      }
    });
    toolbar.add(cmdFitWidth);

    cmdFitHeight.setIcon(resourceMap.getIcon(strings[26])); // NOI18N
    cmdGroupZoom.add(cmdFitHeight);
    cmdFitHeight.setFocusPainted(false);
    cmdFitHeight.setFocusable(false);
    cmdFitHeight.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
    cmdFitHeight.setName(strings[42]); // NOI18N
    cmdFitHeight.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
    cmdFitHeight.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        cmdFitHeightActionPerformed(evt);
      }
    });
    toolbar.add(cmdFitHeight);

    cmdFitPage.setIcon(resourceMap.getIcon(strings[60])); // NOI18N
    cmdGroupZoom.add(cmdFitPage);
    cmdFitPage.setFocusPainted(false);
    cmdFitPage.setFocusable(false);
    cmdFitPage.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
    cmdFitPage.setName(strings[77]); // NOI18N
    // Fit page starts selected, and it is the only zoom toggle that starts that way.
    cmdFitPage.setSelected(true);
    cmdFitPage.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
    cmdFitPage.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        cmdFitPageActionPerformed(evt);
      }
    });
    toolbar.add(cmdFitPage);

    cmdZoom100.setIcon(resourceMap.getIcon(strings[21])); // NOI18N
    cmdGroupZoom.add(cmdZoom100);
    cmdZoom100.setFocusPainted(false);
    cmdZoom100.setFocusable(false);
    cmdZoom100.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
    cmdZoom100.setName(strings[73]); // NOI18N
    cmdZoom100.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
    cmdZoom100.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        cmdZoom100ActionPerformed(evt);
      }
    });
    toolbar.add(cmdZoom100);

    sepPageView.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    sepPageView.setMaximumSize(new Dimension(2, 32767));
    sepPageView.setMinimumSize(new Dimension(2, 100));
    sepPageView.setName(strings[66]); // NOI18N
    toolbar.add(sepPageView);

    cmdZoomOut.setIcon(resourceMap.getIcon(strings[25])); // NOI18N
    cmdZoomOut.setFocusPainted(false);
    cmdZoomOut.setFocusable(false);
    cmdZoomOut.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
    cmdZoomOut.setName(strings[4]); // NOI18N
    cmdZoomOut.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
    cmdZoomOut.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        cmdZoomOutActionPerformed(evt);
      }
    });
    toolbar.add(cmdZoomOut);

    sliderZoom.setForeground(resourceMap.getColor(strings[57])); // NOI18N
    // The slider runs from the default minimum 0 to 1000, and its midpoint 500 (the major tick)
    // stands for 100% zoom in zoomValueToSliderValue and sliderValueToZoomValue.
    sliderZoom.setMajorTickSpacing(500);
    sliderZoom.setMaximum(1000);
    sliderZoom.setFocusable(false);
    sliderZoom.setMaximumSize(new Dimension(45, 24));
    sliderZoom.setMinimumSize(new Dimension(45, 24));
    sliderZoom.setName(strings[67]); // NOI18N
    sliderZoom.setOpaque(false);
    sliderZoom.setPreferredSize(new Dimension(45, 24));
    sliderZoom.setRequestFocusEnabled(false);
    // Three listeners share the work: mouse release snaps near-midpoint values to 500, the change
    // listener drives the panel zoom, and the vetoable listener only prints values.
    sliderZoom.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseReleased(java.awt.event.MouseEvent evt) {
        sliderZoomMouseReleased(evt);
      }
    });
    sliderZoom.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent evt) {
        sliderZoomStateChanged(evt);
      }
    });
    sliderZoom.addVetoableChangeListener(new java.beans.VetoableChangeListener() {
      public void vetoableChange(java.beans.PropertyChangeEvent evt) throws java.beans.PropertyVetoException {
        sliderZoomVetoableChange(evt);
      }
    });
    toolbar.add(sliderZoom);

    cmdZoomIn.setIcon(resourceMap.getIcon(strings[84])); // NOI18N
    cmdZoomIn.setFocusPainted(false);
    cmdZoomIn.setFocusable(false);
    cmdZoomIn.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
    cmdZoomIn.setName(strings[81]); // NOI18N
    cmdZoomIn.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
    cmdZoomIn.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        cmdZoomInActionPerformed(evt);
      }
    });
    toolbar.add(cmdZoomIn);

    sepZoom.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    sepZoom.setMaximumSize(new Dimension(2, 32767));
    sepZoom.setMinimumSize(new Dimension(2, 100));
    sepZoom.setName(strings[63]); // NOI18N
    toolbar.add(sepZoom);

    cmdRotateLeft90.setIcon(resourceMap.getIcon(strings[47])); // NOI18N
    cmdRotateLeft90.setFocusPainted(false);
    cmdRotateLeft90.setFocusable(false);
    cmdRotateLeft90.setName(strings[59]); // NOI18N
    // Once updateButtons assigns an Action, this button shows just the action's icon and not its
    // name; the same holds for the other buttons set this way.
    cmdRotateLeft90.setHideActionText(true);
    toolbar.add(cmdRotateLeft90);

    cmdRotateRight90.setIcon(resourceMap.getIcon(strings[7])); // NOI18N
    cmdRotateRight90.setFocusPainted(false);
    cmdRotateRight90.setFocusable(false);
    cmdRotateRight90.setName(strings[70]); // NOI18N
    cmdRotateRight90.setHideActionText(true);
    toolbar.add(cmdRotateRight90);

    cmdRotate180.setIcon(resourceMap.getIcon(strings[35])); // NOI18N
    cmdRotate180.setFocusPainted(false);
    cmdRotate180.setFocusable(false);
    cmdRotate180.setName(strings[68]); // NOI18N
    cmdRotate180.setHideActionText(true);
    toolbar.add(cmdRotate180);

    sepRotate.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    sepRotate.setMaximumSize(new Dimension(2, 32767));
    sepRotate.setMinimumSize(new Dimension(2, 100));
    sepRotate.setName(strings[5]); // NOI18N
    toolbar.add(sepRotate);

    viewAnnotations.setIcon(resourceMap.getIcon(strings[80])); // NOI18N
    viewAnnotations.setSelected(true);
    viewAnnotations.setText(resourceMap.getString(strings[1])); // NOI18N
    viewAnnotations.setContentAreaFilled(false);
    viewAnnotations.setFocusable(false);
    viewAnnotations.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
    viewAnnotations.setName(strings[19]); // NOI18N
    viewAnnotations.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
    viewAnnotations.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        viewAnnotationsActionPerformed(evt);
      }
    });
    toolbar.add(viewAnnotations);

    editAnnotations.setIcon(resourceMap.getIcon(strings[12])); // NOI18N
    editAnnotations.setText(resourceMap.getString(strings[39])); // NOI18N
    editAnnotations.setContentAreaFilled(false);
    editAnnotations.setFocusable(false);
    editAnnotations.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
    editAnnotations.setName(strings[41]); // NOI18N
    editAnnotations.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
    editAnnotations.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        editAnnotationsActionPerformed(evt);
      }
    });
    toolbar.add(editAnnotations);

    sepAnnotations.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    sepAnnotations.setMaximumSize(new Dimension(2, 32767));
    sepAnnotations.setMinimumSize(new Dimension(2, 100));
    sepAnnotations.setName(strings[56]); // NOI18N
    toolbar.add(sepAnnotations);

    cmdInvert.setIcon(resourceMap.getIcon(strings[23])); // NOI18N
    cmdInvert.setFocusPainted(false);
    cmdInvert.setFocusable(false);
    cmdInvert.setName(strings[45]); // NOI18N
    cmdInvert.setHideActionText(true);
    toolbar.add(cmdInvert);

    cmdExtract.setIcon(resourceMap.getIcon(strings[52])); // NOI18N
    cmdExtract.setFocusPainted(false);
    cmdExtract.setFocusable(false);
    cmdExtract.setName(strings[8]); // NOI18N
    cmdExtract.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        cmdExtractActionPerformed(evt);
      }
    });
    toolbar.add(cmdExtract);

    sepAdjustments.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    sepAdjustments.setMaximumSize(new Dimension(2, 32767));
    sepAdjustments.setMinimumSize(new Dimension(2, 100));
    sepAdjustments.setName(strings[11]); // NOI18N
    toolbar.add(sepAdjustments);

    cmdAdjust.setIcon(resourceMap.getIcon(strings[13])); // NOI18N
    cmdAdjust.setFocusPainted(false);
    cmdAdjust.setFocusable(false);
    cmdAdjust.setName(strings[32]); // NOI18N
    cmdAdjust.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        cmdAdjustActionPerformed(evt);
      }
    });
    toolbar.add(cmdAdjust);

    cmdDeskew.setIcon(resourceMap.getIcon(strings[61])); // NOI18N
    cmdDeskew.setFocusPainted(false);
    cmdDeskew.setFocusable(false);
    cmdDeskew.setName(strings[83]); // NOI18N
    cmdDeskew.setHideActionText(true);
    toolbar.add(cmdDeskew);

    cmdRemoveBlackBorder.setIcon(resourceMap.getIcon(strings[55])); // NOI18N
    cmdRemoveBlackBorder.setFocusPainted(false);
    cmdRemoveBlackBorder.setFocusable(false);
    cmdRemoveBlackBorder.setName(strings[33]); // NOI18N
    cmdRemoveBlackBorder.setHideActionText(true);
    cmdRemoveBlackBorder.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        // The popup opens under the button at x 0 and y equal to the button's height.
        getRemoveBlackBorderPopup().show(cmdRemoveBlackBorder, 0, cmdRemoveBlackBorder.getHeight());
      }
    });
    toolbar.add(cmdRemoveBlackBorder);

    // Created eagerly, because translate and updateButtons call getAction and setAction on
    // mnuFillBlackBorder and mnuCropBlackBorder and would fail if those items did not exist yet.
    getRemoveBlackBorderPopup();

    cmdUndoImage.setIcon(undoImageIcon);
    cmdUndoImage.setFocusPainted(false);
    cmdUndoImage.setFocusable(false);
    cmdUndoImage.setName(strings[27]); // NOI18N
    cmdUndoImage.setHideActionText(true);
    toolbar.add(cmdUndoImage);

    mnuRestorePreviousImage = new JMenuItem();
    // The previous-image item is bold because updateButtons gives the split button itself the same
    // action, so this item repeats what a click on the main part does.
    mnuRestorePreviousImage.setFont(mnuRestorePreviousImage.getFont().deriveFont(Font.BOLD));// bold
    cmdUndoImage.add(mnuRestorePreviousImage);
    mnuRestoreOriginalImage = new JMenuItem();
    cmdUndoImage.add(mnuRestoreOriginalImage);

    cmdRedoImage.setIcon(redoImageIcon);
    cmdRedoImage.setFocusPainted(false);
    cmdRedoImage.setFocusable(false);
    cmdRedoImage.setName(strings[14]); // NOI18N
    cmdRedoImage.setHideActionText(true);
    toolbar.add(cmdRedoImage);

    // sepAdjustments is already in the toolbar; adding a component again moves it, so the
    // separator ends up after the redo button and not before cmdAdjust.
    sepAdjustments.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    sepAdjustments.setMaximumSize(new Dimension(2, 32767));
    sepAdjustments.setMinimumSize(new Dimension(2, 100));
    sepAdjustments.setName(strings[11]);
    toolbar.add(sepAdjustments);

    cmdGroupOcr = new ButtonGroup();
    
    cmdRBOcr.setIcon(resourceMap.getIcon(strings[20])); // NOI18N
    // Before the language menu opens, the listener makes sure one language is checked, falling
    // back to the stored preference.
    cmdRBOcr.getPopupMenu().addPopupMenuListener(new PopupMenuListener() {

      @Override
      public void popupMenuCanceled(PopupMenuEvent e) {
      }

      @Override
      public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
      }

      @Override
      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        // Looks for any checked language item; the first one found ends the scan.
        boolean active = false;
        
        for (Component component : cmdRBOcr.getPopupMenu().getComponents()) {
          if (component instanceof javax.swing.JCheckBoxMenuItem) {
            if (((javax.swing.JCheckBoxMenuItem) component).isSelected()) {
              active = true;
              break;
            }
          }
        }
        
        // without a checked language, check the last chosen one
        if (!active) {
          // Matching is by substring: the first item whose text contains the stored value, or the
          // table default when nothing is stored, gets checked. If no item matches, the menu opens
          // with nothing checked.
          String curLang = AppConfig.getPreferences().get(ImageToolsPanel.strings[17], ImageToolsPanel.strings[37]);
          for (Component component : cmdRBOcr.getPopupMenu().getComponents()) {
            if (component instanceof javax.swing.JCheckBoxMenuItem
                    && ((javax.swing.JCheckBoxMenuItem) component).getText().indexOf(curLang) >= 0) {
              ((javax.swing.JCheckBoxMenuItem) component).setSelected(true);
              break;
            }
          }
        }
      }
    });
    
    cmdRBOcr.setButtonStyle(JideButton.TOOLBAR_STYLE);
    // Starts disabled; setRBOCRLanguages and setRBOcrEnabled decide later whether it can be used.
    cmdRBOcr.setEnabled(false);
    cmdRBOcr.setFocusPainted(false);
    cmdRBOcr.setFocusable(false);
    cmdRBOcr.setHorizontalTextPosition(JideButton.CENTER);
    cmdRBOcr.setName(strings[22]); // NOI18N
    cmdRBOcr.setVerticalTextPosition(JideButton.BOTTOM);
    toolbar.add(cmdRBOcr);

    sepRBOcr.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    sepRBOcr.setMaximumSize(new Dimension(2, 32767));
    sepRBOcr.setMinimumSize(new Dimension(2, 100));
    sepRBOcr.setName(strings[51]); // NOI18N
    toolbar.add(sepRBOcr);

    cmdEDocView.setIcon(resourceMap.getIcon(strings[34])); // NOI18N
    cmdEDocView.setText(resourceMap.getString(strings[64])); // NOI18N
    cmdEDocView.setFocusable(false);
    cmdEDocView.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
    cmdEDocView.setName(strings[74]); // NOI18N
    cmdEDocView.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
    cmdEDocView.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        cmdEDocViewActionPerformed(evt);
      }
    });
    toolbar.add(cmdEDocView);

    cmdDeleteImage.setIcon(resourceMap.getIcon(strings[50])); // NOI18N
    cmdDeleteImage.setText(resourceMap.getString(strings[54]));
    cmdDeleteImage.setFocusPainted(false);
    cmdDeleteImage.setFocusable(false);
    cmdDeleteImage.setName(strings[78]);
    cmdDeleteImage.setHideActionText(true);
    toolbar.add(cmdDeleteImage);

    // Places the toolbar in the BorderLayout region named by a table entry.
    add(toolbar, strings[36]); 
  }

  /**
   * Builds the popup and its two items on first call only; later calls return the same menu.
   */
  final JPopupMenu getRemoveBlackBorderPopup() {
    if (popupRemoveBlackBorder == null) {
      popupRemoveBlackBorder = new JPopupMenu();

      mnuFillBlackBorder = new JMenuItem();
      popupRemoveBlackBorder.add(mnuFillBlackBorder);
      mnuCropBlackBorder = new JMenuItem();
      popupRemoveBlackBorder.add(mnuCropBlackBorder);
    }

    return popupRemoveBlackBorder;
  }

  /**
   * Multiplies the zoom by 0.9, so 1.0 becomes 0.9. Math.min caps the result at 10 but sets no
   * lower bound. Clearing the group shows that no fit mode applies any more.
   */
  final void cmdZoomOutActionPerformed(ActionEvent evt) {
    final ImagePanel pnl = imgPnlRef.get();
    if (pnl != null) {
      pnl.setZoomLevel(Math.min(10, pnl.getZoomLevel() * 0.9f));
      cmdGroupZoom.clearSelection();
    }
  }

  /**
   * Dividing by 0.8 is a 25% step: 1.0 becomes 1.25, and 9.0 would become 11.25 but is capped at
   * 10. The two steps are not inverse, so zoom in followed by zoom out from 1.0 gives 1.125.
   */
  final void cmdZoomInActionPerformed(ActionEvent evt) {
    final ImagePanel pnl = imgPnlRef.get();
    if (pnl != null) {
      pnl.setZoomLevel(Math.min(10, pnl.getZoomLevel() / 0.8f));
      cmdGroupZoom.clearSelection();
    }
  }

  /**
   * Only sets the panel style; the toggle selects itself through its group, and the panel's
   * property event later calls setSelectedStyle to confirm it.
   */
  final void cmdFitWidthActionPerformed(ActionEvent evt) {
    final ImagePanel pnl = imgPnlRef.get();
    if (pnl != null) {
      pnl.setStyle(ImagePanel.Style.FIT_WIDTH);
    }
  }

  final void cmdFitHeightActionPerformed(ActionEvent evt) {
    final ImagePanel pnl = imgPnlRef.get();
    if (pnl != null) {
      pnl.setStyle(ImagePanel.Style.FIT_HEIGHT);
    }
  }

  final void cmdFitPageActionPerformed(ActionEvent evt) {
    final ImagePanel pnl = imgPnlRef.get();
    if (pnl != null) {
      pnl.setStyle(ImagePanel.Style.FIT_PAGE);
    }
  }

  /**
   * Sets zoom 1.0 directly. The toggle's group selection stays until the panel reports its new
   * style through setSelectedStyle.
   */
  final void cmdZoom100ActionPerformed(ActionEvent evt) {
    final ImagePanel pnl = imgPnlRef.get();
    if (pnl != null) {
      pnl.setZoomLevel(1.0f);
    }
  }

  /**
   * Lower bound that keeps the content at least 100 pixels wide: with a content width of 2000 the
   * bound is 0.05, so a requested 0.02 becomes 0.05 and 0.3 stays 0.3. The panel reference is not
   * checked here, so callers must have confirmed that it is present.
   */
  float getMinZoom(float zoom) {
    float zoomFor100 = 100f / imgPnlRef.get().getContentProvider().getContentWidth();
    return Math.max(zoom, zoomFor100);
  }

  /**
   * Maps zoom to slider position piecewise with breakPoint 500. Zoom up to 1 scales linearly, so
   * 0.5 gives 250. Above 1 the range 1 to 10 is spread over 500 to 1000, so 2.8 gives (1.8 * 500 /
   * 9) + 500 = 600 and 10 gives 1000. The result is truncated to int.
   */
  int zoomValueToSliderValue() {
    ImagePanel pnl = imgPnlRef.get();
    float breakPoint = sliderZoom.getMaximum() / 2f;
    int maxZoom = 500;
    float z = pnl.getZoomLevel();
    if (z <= 1) {
      z *= breakPoint;
    } else {
      z -= 1;
      z *= breakPoint;
      z /= 9;
      z += breakPoint;
    }
    return (int) z;
  }

  /**
   * Inverse of zoomValueToSliderValue. Positions strictly between 475 and 515 snap to 500, which
   * means zoom 1.0. Otherwise 250 gives 0.5 and 600 gives (100 * 9 / 500) + 1 = 2.8. The result is
   * then raised to the getMinZoom bound.
   */
  float sliderValueToZoomValue() {
    float breakPoint = sliderZoom.getMaximum() / 2f;
    float val = sliderZoom.getValue();
    float z = val / 100f;
    if (val > breakPoint - 25 && val < breakPoint + 15) {
      val = breakPoint;
      final int v = (int) val;
      // The snap is posted with invokeLater so the slider value is not changed while its own
      // change event is still being delivered; the deferred setValue fires stateChanged again with
      // 500.
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          sliderZoom.setValue(v);
        }
      });
    }
    if (val <= breakPoint) {
      val /= breakPoint;
    } else {
      val -= breakPoint;
      val *= 9f;
      val /= breakPoint;
      val++;
    }
    return getMinZoom(val);
  }

  /**
   * muteZoomChange stops the loop where the panel listener moves the slider and the slider then
   * sets the panel zoom again. Animation is turned off so dragging applies zoom at once, and is
   * then set back to true whatever it was before.
   */
  final void sliderZoomStateChanged(ChangeEvent evt) {
    if (muteZoomChange) {
      return;
    }
    final ImagePanel pnl = imgPnlRef.get();
    if (pnl != null) {
      pnl.setAnimatedZooming(false);
      pnl.setZoomLevel(sliderValueToZoomValue());
      pnl.setAnimatedZooming(true);
      cmdGroupZoom.clearSelection();
    }
  }

  /**
   * Prints the new value to standard output and never vetoes.
   */
  final void sliderZoomVetoableChange(PropertyChangeEvent evt) throws PropertyVetoException {
    System.out.println(evt.getNewValue());
  }

  /**
   * On release, a value between 475 and 515 is pushed to 501 and then to 500. The model fires only
   * when its value changes, so the detour ensures a final change event with 500 even if the value
   * was already 500.
   */
  final void sliderZoomMouseReleased(MouseEvent evt) {
    float val = sliderZoom.getValue();
    float breakPoint = sliderZoom.getMaximum() / 2;
    if (val > breakPoint - 25 && val < breakPoint + 15) {
      sliderZoom.setValue((int) breakPoint + 1);
      sliderZoom.setValue((int) breakPoint);
    }
  }

  /**
   * Stores the toggle state under the same preference key the constructor reads.
   */
  final void cmdEDocViewActionPerformed(ActionEvent evt) {
    AppConfig.getPreferences().putBoolean(ImageToolsPanel.strings[75], cmdEDocView.isSelected());
  }

  /**
   * Like the other mode handlers, this casts getParent() to ImageViewerPanel, so the toolbar must
   * sit directly inside one or a ClassCastException follows.
   */
  final void viewAnnotationsActionPerformed(ActionEvent evt) {
    ((ImageViewerPanel) getParent()).setAnnotationViewMode(viewAnnotations.isSelected());
  }

  final void cmdExtractActionPerformed(ActionEvent evt) {    
    ((ImageViewerPanel) getParent()).setCropMode(cmdExtract.isSelected());
  }

  /**
   * Builds a screen rectangle for the clicked control: its size comes from getBounds and its
   * location from converting getLocation to screen coordinates. A source that is not a JComponent
   * passes null to the parent.
   */
  final void cmdAdjustActionPerformed(ActionEvent evt) {
    Rectangle rc = null;
    if (evt.getSource() instanceof JComponent) {
      JComponent comp = (JComponent) evt.getSource();
      rc = comp.getBounds();
      Point p = comp.getLocation();
      SwingUtilities.convertPointToScreen(p, this);
      rc.x = p.x;
      rc.y = p.y;
    }
    ((ImageViewerPanel) getParent()).showImageAdjustmentControls(rc);
  }

  /**
   * Clears any pending new-annotation type before switching edit mode, then runs updateButtons
   * because crop availability depends on whether annotation editing is on.
   */
  final void editAnnotationsActionPerformed(ActionEvent evt) {
    AnnotationManager.getInstance().getPropertiesPanel().clearNewNodeTypeSelection();
    ((ImageViewerPanel) getParent()).setAnnotationEditMode(editAnnotations.isSelected());
    updateButtons();
  }

  final void cmdMDVActionPerformed(ActionEvent evt) {
  }

  public ImagePanel getImgPnl() {
    return imgPnlRef.get();
  }

  /**
   * True only while the image panel listener writes the panel's zoom into the slider, so
   * sliderZoomStateChanged ignores that change.
   */
  boolean muteZoomChange = false;

  /**
   * Mirrors the panel's style onto the zoom toggles. ZOOM has no toggle, so the group is cleared;
   * a style outside these four cases changes nothing.
   */
  private void setSelectedStyle(ImagePanel.Style style) {
    switch (style) {
      case FIT_WIDTH:
        cmdFitWidth.setSelected(true);
        break;
      case FIT_HEIGHT:
        cmdFitHeight.setSelected(true);
        break;
      case ZOOM:
        cmdGroupZoom.clearSelection();
        break;
      case FIT_PAGE:
        cmdFitPage.setSelected(true);
        break;
    }
  }

  /**
   * Each call replaces the weak reference and adds a new listener to the given panel, while panels
   * passed earlier keep their listeners. The listener captures pnl directly and reads its style
   * from it.
   */
  public void setImgPnl(final ImagePanel pnl) {
    imgPnlRef = new WeakReference<ImagePanel>(pnl);
    pnl.addPropertyChangeListener(new PropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        String prop = evt.getPropertyName();
        // For the first watched property the slider follows the panel's zoom, unless the user is
        // dragging it, and the style toggles are then synced; the other watched property only
        // syncs the toggles.
        if (prop.equals(imagePanelPropertyNames[1])) {
          if (!sliderZoom.getValueIsAdjusting()) {
            muteZoomChange = true;
            sliderZoom.setValue(zoomValueToSliderValue());
            muteZoomChange = false;
          }
          setSelectedStyle(pnl.getStyle());
        } else if (prop.equals(imagePanelPropertyNames[0])) {
          setSelectedStyle(pnl.getStyle());
        }
      }
    });
  }
  /**
   * Current page; null is allowed, and updateButtons then disables the page-dependent controls.
   */
  private Page page;

  public void setPage(Page page) {
    this.page = page;
    updateButtons();
  }

  /**
   * Recomputes everything that depends on the current page: navigation targets, fresh actions
   * bound to the page, zoom enablement and the mode-dependent tools. Called from setPage, the mode
   * setters and the edit-annotations handler.
   */
  private void updateButtons() {
    final boolean hasPage = page != null;

    boolean isInEditAnnotationsState = editAnnotations.isSelected();
    boolean isInRBOcrState = cmdRBOcr.isSelected();
    // Needs the parent to be an ImageViewerPanel even when no page is set.
    boolean isInIndexingState = ((ImageViewerPanel) getParent()).isIndexMode();

    // Each navigation target must pass isNodeAncestor against the work node of the page's batch;
    // with no page or no batch the node is null.
    WNode parentNode = hasPage && page.getBatch() != null ? page.getBatch().getWorkNode() : null;

    Folder folder = hasPage ? page.getParentOfClass(Folder.class) : null;
    // previous folder -------------------------------------
    final boolean canGoToNextPrevFolder = hasPage && folder != null;
    // Folder lookups run only when the page lies inside a Folder; otherwise both folder buttons
    // are disabled without any search.
    final Page prevFolderPage = hasPage && canGoToNextPrevFolder ? (Page) WNode.getNextPrevPageForLevel(page, false,
            Folder.class) : null;
    boolean prevFolderEnabled = hasPage && canGoToNextPrevFolder && prevFolderPage != null
            && prevFolderPage.isNodeAncestor(parentNode);
    // next folder ------------------------------------------
    final Page nextFolderPage = hasPage && canGoToNextPrevFolder ? (Page) WNode.getNextPrevPageForLevel(page, true,
            Folder.class) : null;
    boolean nextFolderEnabled = hasPage && canGoToNextPrevFolder && nextFolderPage != null
            && nextFolderPage.isNodeAncestor(parentNode);

    cmdPrevFolder.setEnabled(prevFolderEnabled);
    cmdNextFolder.setEnabled(nextFolderEnabled);
    // previous doc ------------------------------------------
    final Page prevDocPage = hasPage ? (Page) WNode.getNextPrevPageForLevel(page, false, Document.class) : null;
    boolean prevDocEnabled = hasPage && prevDocPage != null && prevDocPage.isNodeAncestor(parentNode);
    // next doc ------------------------------------------
    final Page nextDocPage = hasPage ? (Page) WNode.getNextPrevPageForLevel(page, true, Document.class) : null;
    boolean nextDocEnabled = hasPage && nextDocPage != null && nextDocPage.isNodeAncestor(parentNode);

    cmdPrevDoc.setEnabled(prevDocEnabled);
    cmdNextDoc.setEnabled(nextDocEnabled);

    // next page ------------------------------------------
    final Page nextPage = hasPage ? (Page) page.getNextSiblingLevel() : null;
    boolean nextPageEnabled = hasPage && nextPage != null && nextPage.isNodeAncestor(parentNode);
    // previous page ------------------------------------------
    final Page prevPage = hasPage ? (Page) page.getPreviousSiblingLevel() : null;
    boolean prevPageEnabled = hasPage && prevPage != null && prevPage.isNodeAncestor(parentNode);

    cmdPrevPage.setEnabled(prevPageEnabled);
    cmdNextPage.setEnabled(nextPageEnabled);
    // isFullImage gates editing tools such as adjust, crop and annotation editing.
    final boolean isFullImage = hasPage && page.getFullImageExists();
    // Boolean.getBoolean reads a JVM system property named by a table entry and is true only when
    // that property's text is "true", ignoring case.
    boolean ALLOW_EDOC_IMAGE_EDITING_FEATURES = Boolean.getBoolean(strings[0]);
    final boolean isEDocFile = hasPage && page.isEDoc() && page.getFullPath().endsWith(strings[72]);
    // An e-doc page counts as view-only unless its path ends with the suffix entry and the system
    // property is set. An e-doc with another suffix is view-only; one with the matching suffix and
    // the property true is not.
    final boolean isEDocView = hasPage && page.isEDoc() && !(isEDocFile && ALLOW_EDOC_IMAGE_EDITING_FEATURES);

    // A new context and new actions are built on every call, so each button's action is bound to
    // the current page; the previous actions are simply replaced.
    final SingleNodeContext batchModelActions = new SingleNodeContext(page);

    // Left rotation is built as a 270 degree turn, right as 90.
    final RotatePageAction mnuRotate270 = new RotatePageAction(270, batchModelActions, batchActionsImpl);
    mnuRotate270.setToolbarIcon(rotateLeft90Icon);

    final RotatePageAction mnuRotate90 = new RotatePageAction(90, batchModelActions, batchActionsImpl);
    mnuRotate90.setToolbarIcon(rotateRight90Icon);

    final RotatePageAction mnuRotate180 = new RotatePageAction(180, batchModelActions, batchActionsImpl);
    mnuRotate180.setToolbarIcon(rotate180Icon);

    final InvertPagesAction mnuInvert = new InvertPagesAction(batchModelActions, batchActionsImpl);
    mnuInvert.setToolbarIcon(invertImageIcon);

    final DeleteSelectedNodesAction mnuDeletePage = new DeleteSelectedNodesAction(batchModelActions);
    mnuDeletePage.setToolbarIcon(deletePageIcon);

    cmdRotate180.setAction(mnuRotate180);
    cmdRotateLeft90.setAction(mnuRotate270);
    cmdRotateRight90.setAction(mnuRotate90);
    cmdInvert.setAction(mnuInvert);

    cmdDeleteImage.setAction(mnuDeletePage);

    final DeskewPagesAction mnuDeskew = new DeskewPagesAction(batchModelActions, batchActionsImpl);
    mnuDeskew.setToolbarIcon(deskewIcon);
    cmdDeskew.setAction(mnuDeskew);

    final RemoveBlackBorderAction mnuFillBlackBorderAction = new RemoveBlackBorderAction(batchModelActions,
            batchActionsImpl, false);
    mnuFillBlackBorder.setAction(mnuFillBlackBorderAction);

    final RemoveBlackBorderAction mnuCropBlackBorderAction = new RemoveBlackBorderAction(batchModelActions,
            batchActionsImpl, true);
    mnuCropBlackBorder.setAction(mnuCropBlackBorderAction);

    // The border button has no action of its own. It is enabled when either menu action is
    // enabled, read only after both items received their new actions.
    cmdRemoveBlackBorder.setEnabled(mnuFillBlackBorder.isEnabled() || mnuCropBlackBorder.isEnabled());

    // Item texts are rebuilt here because setAction replaces each item's text with the new
    // action's name.
    updateBlackBorderRemovalTexts();

    final RestorePreviousImageAction mnuRestorePreviousImageAction = new RestorePreviousImageAction(batchModelActions,
            batchActionsImpl);
    mnuRestorePreviousImageAction.setToolbarIcon(undoImageIcon);
    mnuRestorePreviousImage.setAction(mnuRestorePreviousImageAction);

    final RestoreOriginalImageAction mnuRestoreOriginalImageAction = new RestoreOriginalImageAction(batchModelActions,
            batchActionsImpl);
    mnuRestoreOriginalImage.setAction(mnuRestoreOriginalImageAction);

    // The main part of the undo split button shares the previous-image action; restoring the
    // original is reachable only from its menu.
    cmdUndoImage.setAction(mnuRestorePreviousImageAction);

    final RedoLastImageAction mnuRedoLastImageAction = new RedoLastImageAction(batchModelActions, batchActionsImpl);
    mnuRedoLastImageAction.setToolbarIcon(redoImageIcon);
    cmdRedoImage.setAction(mnuRedoLastImageAction);

    // All zoom controls need a page that is not shown as a view-only e-doc.
    cmdFitHeight.setEnabled(hasPage && !isEDocView);
    cmdFitPage.setEnabled(hasPage && !isEDocView);
    cmdFitWidth.setEnabled(hasPage && !isEDocView);
    cmdZoom100.setEnabled(hasPage && !isEDocView);
    cmdZoomIn.setEnabled(hasPage && !isEDocView);
    cmdZoomOut.setEnabled(hasPage && !isEDocView);
    sliderZoom.setEnabled(hasPage && !isEDocView);

    // Adjust also needs a full image that is not BINARY and zone mode off. isFullImage being false
    // short-circuits before page is read, so a null page cannot reach getImageScanMode.
    cmdAdjust.setEnabled(isFullImage && !isEDocView && page.getImageScanMode() != ImageColorMode.BINARY
            && !zoneIndexingMode);
    // Visibility follows enablement here, overriding the permission-based visibility that
    // setButtonsVisibility set for this button.
    cmdAdjust.setVisible(cmdAdjust.isEnabled());

    // Crop is unavailable while annotation editing, OCR or indexing is active, and for any e-doc
    // page.
    cmdExtract.setEnabled(isFullImage && !page.isEDoc() && !isInEditAnnotationsState && !zoneIndexingMode
            && !isInRBOcrState && !isInIndexingState);

    // enable/disable RB OCR
    setRBOcrEnabled(true);

    // Viewing annotations needs a job that allows them and a known page size; editing needs the
    // full image instead of the page size.
    viewAnnotations.setEnabled(hasPage && !isEDocView && page.getJob() != null
            && page.getJob().isAllowAnnotations() && page.isPageSizeExists());
    editAnnotations.setEnabled(isFullImage && !isEDocView && page.getJob() != null
            && page.getJob().isAllowAnnotations());

    // The e-doc view toggle is enabled only for e-doc pages whose job has displayEDocsInBrowser
    // set.
    boolean isEDocViewVisible = hasPage && page.isEDoc() && page.getJob() != null
            && page.getJob().isDisplayEDocsInBrowser();
    cmdEDocView.setEnabled(isEDocViewVisible);

    // Shows the page's level index plus one, so index 0 is shown as 1; with no page the previous
    // text stays.
    if (hasPage) {
      txtPage.setText(Integer.toString(page.getLevelIndex() + 1));
    }

  }

  /**
   * This class attaches no listener to the navigation buttons or the page field; other code
   * reaches them through these getters.
   */
  public JideButton getPrevDocButton() {
    return cmdPrevDoc;
  }
  
  public JideButton getPrevPageButton() {
    return cmdPrevPage;
  }

  public JideButton getNextPageButton() {
    return cmdNextPage;
  }

  public JideButton getNextDocButton() {
    return cmdNextDoc;
  }

  public JideButton getNextFolderButton() {
    return cmdNextFolder;
  }

  public JideButton getPrevFolderButton() {
    return cmdPrevFolder;
  }

  public JideButton getMDVButton() {
    return cmdMDV;
  }

  public JTextField getTxtPage() {
    return txtPage;
  }

  public JideToggleButton getEDocViewButton() {
    return cmdEDocView;
  }

  public JideToggleSplitButton getRBOcrButton() {
    return cmdRBOcr;
  }

  public boolean isModeAnnotationsEdit() {
    return editAnnotations.isSelected();
  }

  public boolean isModeAnnotationsView() {
    return viewAnnotations.isSelected();
  }

  /**
   * Visibility is recomputed first and enablement second, so updateButtons' rule that cmdAdjust is
   * visible only when enabled wins over the permission-based visibility.
   */
  public void setModeZoneEdit(boolean selected) {
    zoneIndexingMode = selected;
    this.setButtonsVisibility();
    updateButtons();
  }

  /**
   * Only sets the split button's selection, then refreshes, because crop availability depends on
   * the OCR state.
   */
  public void setModeOCR(boolean selected) {
    cmdRBOcr.setButtonSelected(selected);
    updateButtons();
  }
  
  /**
   * AbstractButton.setSelected fires no action event, so cmdExtractActionPerformed is not run and
   * the parent is not called back; this only syncs the toggle.
   */
  public void setModeCrop(boolean selected) {
    cmdExtract.setSelected(selected);
    updateButtons();
  }  

  /**
   * Like setModeCrop, selects the toggle without running its action handler, then refreshes the
   * dependent buttons.
   */
  public void setModeAnnotationsEdit(boolean selected) {
    editAnnotations.setSelected(selected);
    updateButtons();
  }

  /**
   * Sets visibility from permissions and zone mode only and leaves enablement to updateButtons.
   * Without a UserPermissions instance nothing changes. The zoom controls, sepPageView and
   * sepAdjustments are never touched here.
   */
  private void setButtonsVisibility() {
    UserPermissions prm = UserPermissions.getInstance();
    if (prm == null) {
      return;
    }
    boolean hasIndex = !zoneIndexingMode;
    cmdPrevFolder.setVisible(hasIndex);
    cmdPrevDoc.setVisible(hasIndex);
    cmdPrevPage.setVisible(hasIndex);
    cmdNextFolder.setVisible(hasIndex);
    cmdNextDoc.setVisible(hasIndex);
    cmdNextPage.setVisible(hasIndex);
    txtPage.setVisible(hasIndex);
    sepNavigation.setVisible(hasIndex);

    // MDV shows for a full edition, or for a non-read-only user outside zone mode; a read-only
    // user without the full edition never sees it.
    boolean hasMDV = prm.isFullEdition() || (prm.isReadOnly() ? false : !zoneIndexingMode);
    cmdMDV.setVisible(hasMDV);
    sepMDV.setVisible(hasMDV);
    
    // Rotation, invert, adjust and deskew visibility depends only on permissions, so these stay
    // visible in zone mode when allowed.
    boolean hasRotate = prm.isAllowed(GuiPermission.ROTATE_IMAGE);
    sepRotate.setVisible(hasRotate);
    cmdRotate180.setVisible(hasRotate);
    cmdRotateLeft90.setVisible(hasRotate);
    cmdRotateRight90.setVisible(hasRotate);

    boolean hasAnnotationsEnabled = !zoneIndexingMode && prm.isAllowed(GuiPermission.ANNOTATE_IMAGE);
    editAnnotations.setVisible(hasAnnotationsEnabled);
    viewAnnotations.setVisible(hasAnnotationsEnabled);

    sepAnnotations.setVisible(hasAnnotationsEnabled);

    cmdInvert.setVisible(prm.isAllowed(GuiPermission.INVERT_IMAGE));
    cmdExtract.setVisible(prm.isAllowed(GuiPermission.CROP) && !zoneIndexingMode);
    
    cmdAdjust.setVisible(prm.isAllowed(GuiPermission.ADJUST_BRIGHTNESS_CONTRAST));
    cmdDeskew.setVisible(prm.isAllowed(GuiPermission.DESKEW_IMAGE));
    // Border removal needs ImageManipulation support and at least one of the fill or crop
    // permissions.
    cmdRemoveBlackBorder.setVisible(ImageManipulation.isBlackBorderRemovalAvailable()
            && (prm.isAllowed(GuiPermission.FILL_BLACK_BORDER)
            || prm.isAllowed(GuiPermission.CROP_BLACK_BORDER)));
    
    cmdRBOcr.setVisible(!zoneIndexingMode);
    sepRBOcr.setVisible(!zoneIndexingMode);

    cmdEDocView.setVisible(!zoneIndexingMode);
    cmdDeleteImage.setVisible(!zoneIndexingMode && prm.isAllowed(GuiPermission.DELETE_PAGE));    
  }

  /**
   * The parameter can only veto: the result is true only if languages are loaded, a non-e-doc page
   * is set, the parent is in index mode or allows OCR always, and the argument is true. Passing
   * false always disables the button.
   */
  public void setRBOcrEnabled(boolean enableButton) {
      enableButton = !menuItemLangMap.isEmpty() && page != null && !page.isEDoc() &&
          (((ImageViewerPanel) getParent()).isIndexMode() 
          || ((ImageViewerPanel) getParent()).isAllowRBOCRAlways() ) && enableButton;
  
      cmdRBOcr.setEnabled(enableButton);
  }
  
  /**
   * Translates the panel's components through GuiConfig with the application's action map, then
   * asks each assigned action to translate itself. Before the first updateButtons no actions
   * exist, so those checks all skip.
   */
  public void translate() {
    GuiConfig.translate(ImageToolsPanel.this, strings[24], Application.getInstance().getContext().getActionMap(getClass(), this));

    if (cmdRotate180.getAction() != null) {
      ((AbstractContextAction) cmdRotate180.getAction()).translate();
    }
    if (cmdRotateLeft90.getAction() != null) {
      ((AbstractContextAction) cmdRotateLeft90.getAction()).translate();
    }
    if (cmdRotateRight90.getAction() != null) {
      ((AbstractContextAction) cmdRotateRight90.getAction()).translate();
    }
    if (cmdInvert.getAction() != null) {
      ((AbstractContextAction) cmdInvert.getAction()).translate();
    }
    if (cmdDeleteImage.getAction() != null) {
      ((AbstractContextAction) cmdDeleteImage.getAction()).translate();
    }

    if (cmdDeskew.getAction() != null) {
      ((AbstractContextAction) cmdDeskew.getAction()).translate();
    }
    if (mnuFillBlackBorder.getAction() != null) {
      ((AbstractContextAction) mnuFillBlackBorder.getAction()).translate();
    }
    if (mnuCropBlackBorder.getAction() != null) {
      ((AbstractContextAction) mnuCropBlackBorder.getAction()).translate();
    }
    if (mnuRestorePreviousImage.getAction() != null) {
      ((AbstractContextAction) mnuRestorePreviousImage.getAction()).translate();
    }
    if (mnuRestoreOriginalImage.getAction() != null) {
      ((AbstractContextAction) mnuRestoreOriginalImage.getAction()).translate();
    }
    if (cmdRedoImage.getAction() != null) {
      ((AbstractContextAction) cmdRedoImage.getAction()).translate();
    }
    // The tooltip must be set before updateBlackBorderRemovalTexts, which uses it as the prefix of
    // both menu item texts.
    cmdRemoveBlackBorder.setToolTipText(GuiConfig.getTransMsg(strings[43], strings[53]));
    updateBlackBorderRemovalTexts();
  }

  /**
   * Each item text is the border button's tooltip, a separator entry and the value the action
   * stores under a key entry. An item whose action is still null keeps its current text.
   */
  private void updateBlackBorderRemovalTexts() {
    String s = cmdRemoveBlackBorder.getToolTipText();
    Action a = mnuFillBlackBorder.getAction();
    if (a != null) {
      mnuFillBlackBorder.setText(s + strings[6] + a.getValue(strings[82]));
    }
    a = mnuCropBlackBorder.getAction();
    if (a != null) {
      mnuCropBlackBorder.setText(s + strings[6] + a.getValue(strings[82]));
    }

  }

  /**
   * Maps each language check item to its setting. Its emptiness gates setRBOcrEnabled, and
   * getSelectedRBOCRLanguage uses it to turn a checked item into a setting.
   */
  private Map<JCheckBoxMenuItem, OCRLangSetting> menuItemLangMap = new HashMap<JCheckBoxMenuItem, OCRLangSetting>();
  /**
   * Assigned once in the constructor with the toolbar's components at that time, and reused by
   * applyTheme.
   */
  private final List<Component> buttons;

  /**
   * Sorts a copy of the list by name with case-sensitive String.compareTo, so the caller's list is
   * left as it was. Old items are removed from the group, the map and the menu before the new ones
   * are added.
   */
  public void setRBOCRLanguages(List<OCRLangSetting> languageList) {
    List<OCRLangSetting> rbOcrLanguageList = new ArrayList<OCRLangSetting>(languageList);
    
    Collections.sort(rbOcrLanguageList, new Comparator<OCRLangSetting>() {
      @Override
      public int compare(OCRLangSetting o1, OCRLangSetting o2) {
        return o1.getName().compareTo(o2.getName());
      }
    });

    for (JCheckBoxMenuItem oldItem : menuItemLangMap.keySet()) {
      cmdGroupOcr.remove(oldItem);
    }
    menuItemLangMap.clear();
    cmdRBOcr.removeAll();
    // Enabled only when at least one language exists; a later updateButtons can still disable it
    // through setRBOcrEnabled.
    cmdRBOcr.setEnabled(rbOcrLanguageList.size() > 0);

    PreferencesEx pf = AppConfig.getPreferences();
    String curLang = pf.get(ImageToolsPanel.strings[17], ImageToolsPanel.strings[37]);
    JLabel label = new JLabel();
    int fontSize = label.getFont().getSize();
    // Uses the font family named by a table entry at the default JLabel font size.
    Font font = new Font(ImageToolsPanel.strings[44], Font.PLAIN, fontSize);
    boolean foundActiveLanguage = false;
    for (int nCntLimit = 0; nCntLimit < rbOcrLanguageList.size(); nCntLimit++) {
      final JCheckBoxMenuItem rbOCRLanguageMenuItem = new JCheckBoxMenuItem(rbOcrLanguageList.get(nCntLimit).getName());
      final String langName = rbOcrLanguageList.get(nCntLimit).getName();
      rbOCRLanguageMenuItem.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent evt) {
          // Stores the chosen language name as a preference.
          AppConfig.getPreferences().put(languageActionStrings[0], langName);
          
          // When the OCR toggle is not yet on, it is selected and then a non-public
          // DefaultButtonModel method, named by a table entry, is called by reflection with a new
          // ACTION_PERFORMED event whose source is cmdRBOcr. Any failure is only printed, and the
          // button stays selected.
          if (!cmdRBOcr.isButtonSelected()) {
            cmdRBOcr.setButtonSelected(true);
            ActionEvent actionEvent = new ActionEvent(cmdRBOcr, ActionEvent.ACTION_PERFORMED, languageActionStrings[1]);
            try {
              Method rbOcrButtonSelectMethod = DefaultButtonModel.class.getDeclaredMethod(languageActionStrings[2], ActionEvent.class);
              rbOcrButtonSelectMethod.setAccessible(true);
              rbOcrButtonSelectMethod.invoke(cmdRBOcr.getModel(), actionEvent);
            } catch (Exception ex) {
              ex.printStackTrace();
            }            
          }
        }
      });
      rbOCRLanguageMenuItem.setFont(font);  
      
      menuItemLangMap.put(rbOCRLanguageMenuItem, rbOcrLanguageList.get(nCntLimit));      
      

      // Substring match on the stored language: every item whose name contains it is selected, and
      // because the group keeps one selection, the last such item in sorted order stays checked.
      if (langName.indexOf(curLang) >= 0) {
        rbOCRLanguageMenuItem.setSelected(true);
        foundActiveLanguage = true;
      }
      cmdRBOcr.add(rbOCRLanguageMenuItem);
      cmdGroupOcr.add(rbOCRLanguageMenuItem);
    }
    // With no match, the first element of the group, the alphabetically first language since items
    // were added in sorted order, is checked.
    if (!foundActiveLanguage && rbOcrLanguageList.size() > 0) {
      cmdGroupOcr.getElements().nextElement().setSelected(true);
    }
  }
  
  /**
   * Returns the setting of the first checked item in menu order, or null when the menu is empty or
   * nothing is checked.
   */
  public OCRLangSetting getSelectedRBOCRLanguage() {
    for (Component component : cmdRBOcr.getPopupMenu().getComponents()) {
      if (component instanceof javax.swing.JCheckBoxMenuItem) {
        javax.swing.JCheckBoxMenuItem menuItem = (javax.swing.JCheckBoxMenuItem) component;
        if (menuItem.isSelected()) {
          return menuItemLangMap.get(menuItem);
        }
      }
    }
    return null;
  }  

  /**
   * Removes the same listener the constructor added; without this call the UserPermissions
   * instance keeps a reference to this panel through the listener.
   */
  public void cleanup() {
    if (UserPermissions.getInstance() != null) {
      UserPermissions.getInstance().removeChangeListener(getGuiControllerListener());
    }
  }

  /**
   * 85 entries used as component names, resource keys, preference keys and a layout position;
   * filled in the static block below, which also loads the shared icons and therefore needs the
   * Application instance to exist when this class is first initialized.
   */
  private static final String[] strings;
  static {
    int[] mask = {156, 205, 208, 142, 20, 30, 90};
    String[] decoded = new String[85];
    // Two calls fill the one array with the same mask but different keys; the second call starts
    // at the index the first one returned.
    int index = decodeStrings("", 21, 247, mask, decoded, 0);
    decodeStrings("", 9, 42, mask, decoded, index);
    strings = decoded;

    // Icons are loaded once per class from the class's resource map and shared by all instances.
    ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(
            ImageToolsPanel.class);
    rotateLeft90Icon = resourceMap.getIcon(strings[47]); // NOI18N
    rotateRight90Icon = resourceMap.getIcon(strings[7]); // NOI18N
    rotate180Icon = resourceMap.getIcon(strings[35]); // NOI18N
    invertImageIcon = resourceMap.getIcon(strings[23]); // NOI18N
    deletePageIcon = resourceMap.getIcon(strings[50]); // NOI18N
    deskewIcon = resourceMap.getIcon(strings[61]);
    undoImageIcon = resourceMap.getIcon(strings[16]);
    redoImageIcon = resourceMap.getIcon(strings[76]);
  }

  // property names watched on the user permissions
  private static final String[] permissionPropertyNames;
  // property names watched on the image panel
  private static final String[] imagePanelPropertyNames;
  // preference key, action command and button model method used by the language items
  private static final String[] languageActionStrings;
  static {
    int[] permissionMask = {197, 223, 36, 134, 108, 134, 219};
    String[] permissionNames = new String[4];
    // Fills the four watched permission names from two chunks, the second continuing at the
    // returned index.
    int index = decodeStrings("", 15, 12, permissionMask, permissionNames, 0);
    decodeStrings("", 9, 43, permissionMask, permissionNames, index);
    permissionPropertyNames = permissionNames;

    String[] panelNames = new String[2];
    // Two image panel property names, decoded with their own mask and key.
    decodeStrings("", 5, 162, new int[] {90, 235, 178, 8, 144, 103, 130}, panelNames, 0);
    imagePanelPropertyNames = panelNames;

    String[] actionStrings = new String[3];
    // Three strings for the language items, decoded with their own mask and key.
    decodeStrings("", 8, 126, new int[] {214, 114, 195, 174, 198, 195, 221}, actionStrings, 0);
    languageActionStrings = actionStrings;
  }

  /**
   * Decodes XOR-masked strings into {@code target} starting at {@code index}. The first chunk has
   * {@code firstLength} characters; every later chunk is preceded by a character holding its length.
   * Returns the index after the last decoded string.
   */
  private static int decodeStrings(String data, int firstLength, int key, int[] mask, String[] target, int index) {
    // pos walks through data, and after each string a single char gives the next string's length
    // as its character code.
    int pos = 0;
    int length = firstLength;
    while (true) {
      char[] chars = data.substring(pos, pos + length).toCharArray();
      for (int j = 0; j < chars.length; j++) {
        // The per-character key is key XOR mask[j % 7], so the mask repeats every seven characters
        // and starts again at mask[0] for each string; character 8 of a string uses mask[1].
        chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
      }
      // Interning makes equal results share one String instance; target needs a free slot for
      // every chunk, or the store throws ArrayIndexOutOfBoundsException.
      target[index++] = new String(chars).intern();
      pos += length;
      // Decoding stops as soon as a string ends exactly at or past the end of data, and the index
      // after the last stored string is returned.
      if (pos >= data.length()) {
        return index;
      }
      length = data.charAt(pos);
      pos++;
    }
  }
}
