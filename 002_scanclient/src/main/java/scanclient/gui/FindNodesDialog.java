/*
 * Implements one shared, non-modal window that looks for blank page images in a batch, either
 * across all of the batch's pages or only in the pages of selected nodes, and hands every hit to
 * an ISelectionSetter. showDialog creates the instance on its first call, then each call passes
 * the nodes and batch to setSearchNodes before showing the window. Find All scans every search
 * page inside a WaitDialog and selects all blank pages. Find Next resumes after lastBlankPage and
 * wraps to the start once. In real-time mode, changes to the scope, the threshold or the checkbox
 * rerun Find All, while the mute flags stop those listeners from firing during programmatic
 * updates.
 */
package scanclient.gui;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;

import org.apache.log4j.Logger;

import scanclient.AppConfig;
import scanclient.gui.actions.ISelectionSetter;
import scanclient.model.Batch;
import scanclient.model.Page;
import scanclient.model.WNode;
import scanclient.util.Holder;

import daltetec.gui.SelectionDisplayOption;
import daltetec.gui.WaitDialog;
import daltetec.gui.components.FrameEx;

/**
 * Non-modal dialog for finding nodes.
 * 
 * <p>
 * Implemented as Singleton.
 * 
 */
public class FindNodesDialog extends FrameEx implements PropertyChangeListener
{
  private static Logger logger = Logger.getLogger(FindNodesDialog.class);

  /**
   * The one shared instance, built by the first showDialog call and never reset, so later calls
   * reuse it with its original selection setter.
   */
  private static FindNodesDialog findDlg = null;

  private static String PREF_KEY_SCOPE;
  private static String SCOPE_BATCH;
  private static String SCOPE_SELECTION;
  private static String PREF_KEY_BLANK_THRESHOLD;

  private static final String[] stringTable;

  // Decodes the obfuscated string table.
  static
  {
    final String[] strings = new String[44];
    final int[] mask = { 193, 151, 215, 135, 79, 38, 242 };
    int count = 0;
    String data = "";
    int dataLength = data.length();
    char segmentLength = 8;
    int key = 24;
    int pos = -1;
    boolean lastPart = false;
    for (;;)
    {
      final char[] chars = data.substring(++pos, pos + segmentLength).toCharArray();
      for (int l = 0; l < chars.length; l++)
      {
        chars[l] = (char) (chars[l] ^ (key ^ mask[l % 7]));
      }
      strings[count++] = new String(chars).intern();
      if ((pos += segmentLength) < dataLength)
      {
        segmentLength = data.charAt(pos);
        continue;
      }
      if (lastPart)
      {
        break;
      }
      // Second encoded block
      data = "";
      dataLength = data.length();
      segmentLength = 17;
      key = 210;
      pos = -1;
      lastPart = true;
    }
    stringTable = strings;

    // These four table entries are the preference keys and the two scope values stored under
    // PREF_KEY_SCOPE, and the constructor reads them back.
    PREF_KEY_SCOPE = stringTable[37];
    SCOPE_BATCH = stringTable[18];
    SCOPE_SELECTION = stringTable[16];
    PREF_KEY_BLANK_THRESHOLD = stringTable[19];
  }

  // ====================================================
  // Instances
  // ====================================================

  private Collection<WNode> searchNodes = null;
  /**
   * The batch whose hierarchy listener is registered on this dialog, and the batch that
   * selection-scope nodes must still belong to in order to be searched.
   */
  private Batch searchBatch = null;
  /**
   * Cursor for Find Next. setSearchNodes and findAllAction reset it to null, so the next Find Next
   * starts again at the first search page.
   */
  private Page lastBlankPage = null;

  /** Flag used to temporary disable the scope change listener. */
  private boolean muteScopeListener = false;

  /** Flag used to temporary disable Blank Threshold listener. */
  private boolean muteThresholdListener = false;

  /** Flag used to temporary disable Real Time Find listener. */
  private boolean muteRealtimeListener = false;

  /** Setter used to set the selection. */
  private ISelectionSetter selectionSetter = null;

  // ====================================================
  // Swing Components Matrix
  // ====================================================

  private ButtonGroup btnGrpScope;
  private JPanel pnlBottom;
  private JPanel pnlFind;

  private JButton cmdClose;
  private JButton cmdFindAll;
  private JButton cmdFindNext;
  private JCheckBox chkBlankPages;
  private JCheckBox chkRealTime;
  private JLabel lblBlankThreshold;
  private JLabel lblResults;
  private JRadioButton radScopeBatch;
  private JRadioButton radScopeSelection;
  private JSeparator jSeparator1;
  private JSlider sldBlankThreshold;
  private JTabbedPane tabPane;

  // ====================================================
  // Constructors
  // ====================================================

  private FindNodesDialog(final ISelectionSetter setter)
  {
    // The setter is fixed here, so a different setter passed to a later showDialog call is
    // ignored.
    selectionSetter = setter;

    initComponents();

    // Slider positions 0, 10, ... 100 get labels "0" to "10". The label i therefore marks the
    // value i*10, which getBlankThreshold turns into i/100; for example, position 30 gives 0.03
    // and is labelled "3".
    final Hashtable<Integer, JLabel> labels = new Hashtable<Integer, JLabel>();
    for (int i = 0; i <= 10; i++)
    {
      labels.put(new Integer(i * 10), new JLabel(String.valueOf(i)));
    }
    sldBlankThreshold.setLabelTable(labels);

    try
    {
      muteScopeListener = true;
      // While the flag is set, scopeChanged returns at once, so restoring the stored scope neither
      // writes it back nor starts a real-time search. A stored value that matches neither constant
      // leaves the batch button selected as initComponents set it.
      String scope = AppConfig.getPreferences().get(PREF_KEY_SCOPE, SCOPE_BATCH);
      if (scope.equals(SCOPE_BATCH))
      {
        radScopeBatch.setSelected(true);
      } else if (scope.equals(SCOPE_SELECTION))
      {
        radScopeSelection.setSelected(true);
      }
    } finally
    {
      muteScopeListener = false;
    }

    try
    {
      muteThresholdListener = true;
      // With no stored value the slider gets 3, meaning a threshold of 0.003. The muted listener
      // also skips updateSliderLabel, so the threshold text is filled by the translate call at the
      // end of the constructor.
      sldBlankThreshold.setValue(AppConfig.getPreferences().getInt(PREF_KEY_BLANK_THRESHOLD, 3));
    } finally
    {
      muteThresholdListener = false;
    }

    // Real Time starts unchecked and Blank Pages starts checked, so this enables Find All and Find
    // Next. The results label starts blank.
    updateBottomButtonsState();
    updateResultsLabel(-1);
    translate();
  }

  // ====================================================
  // Translation methods
  // ====================================================

  @Override
  public void translate()
  {
    super.translate();

    updateSliderLabel();
  }

  // ====================================================
  // Helper methods
  // ====================================================

  private void updateSliderLabel()
  {
    // Scales the threshold to the figure shown to the user; for example, slider 30 gives 0.03,
    // displayed as 3.0, which matches the tick labelled "3".
    float value = getBlankThreshold() * 100;
    lblBlankThreshold.setText(getTransMsg(stringTable[10], new Object[] { value }));
  }

  /**
   * Updates buttons enable state based on the Real Time and Blank flags:
   * <ul>
   * <li><b>Real Time</b> is enabled only when <b>Blank Flag</b> is set.
   * <li><b>Find All</b> and <b>Find Next</b> are enabled only when <b>Blank Flag</b> is set
   * and <b>Real Time</b> is not.
   * </ul>
   */
  private void updateBottomButtonsState()
  {
    boolean isBlank = chkBlankPages.isSelected();
    boolean isRTime = chkRealTime.isSelected();

    chkRealTime.setEnabled(isBlank);

    cmdFindAll.setEnabled(isBlank && (!isRTime));
    cmdFindNext.setEnabled(isBlank && (!isRTime));
  }

  private void updateResultsLabel(int results)
  {
    // A negative count, always -1 in this class, blanks the label; that marks results as stale or
    // not a count, as after Find Next or a threshold change.
    if (results < 0)
    {
      lblResults.setText("");
    } else
    {
      lblResults.setText(getTransMsg(stringTable[12], new Object[] { results }));
    }
  }

  private void updateScopeSelectionText()
  {
    // searchNodes stays null until setSearchNodes runs, and showDialog always calls that right
    // after construction. The text shows the count for several nodes, the node's name for exactly
    // one, and a fixed text for none.
    if (searchNodes.size() > 1)
    {
      radScopeSelection.setText(getTransMsg(stringTable[40], new Object[] { searchNodes.size() }));
    } else if (searchNodes.size() == 1)
    {
      WNode node = searchNodes.iterator().next();
      radScopeSelection.setText(getTransMsg(stringTable[15], new Object[] { node.getName() }));
    } else
    {
      radScopeSelection.setText(getTransMsg(stringTable[30], new Object[] {}));
    }
  }

  private void updateScopeSelectionButtonsState()
  {
    // With nothing selected, the selection scope is disabled and batch scope is forced.
    // setSelected raises no action event, so scopeChanged does not run and the stored scope
    // preference is left as it was.
    if (searchNodes.isEmpty())
    {
      radScopeSelection.setEnabled(false);
      radScopeBatch.setSelected(true);
    } else
    {
      radScopeSelection.setEnabled(true);
    }
  }

  private void disableRealTime()
  {
    // The flag makes chkRealTimeActionPerformed return early, and the finally block clears it even
    // if updating the buttons throws.
    try
    {
      muteRealtimeListener = true;
      chkRealTime.setSelected(false);
      updateBottomButtonsState();
    } finally
    {
      muteRealtimeListener = false;
    }
  }

  // ====================================================
  // Public Instance methods
  // ====================================================

  /**
   * Sets the nodes to find in and the batch they belong to.
   */
  public void setSearchNodes(final Collection<WNode> nodes, final Batch batch)
  {
    Batch old = this.searchBatch;
    // The nodes are copied into a list this dialog owns, so propertyChange can remove entries
    // without touching the caller's collection; a null argument becomes an empty list.
    this.searchNodes = (nodes != null ? new ArrayList<WNode>(nodes) : new ArrayList<WNode>());
    this.searchBatch = batch;

    // If the only search node is the batch itself, remove it as node!
    if (searchNodes.size() == 1 && searchNodes.iterator().next().equals(searchBatch))
    {
      searchNodes.clear();
    }

    // The batch label falls back to an empty name when no batch is given.
    radScopeBatch.setText(getTransMsg(stringTable[28], new Object[] { searchBatch != null ? searchBatch.getName() : "" }));
    updateScopeSelectionText();
    updateScopeSelectionButtonsState();

    // Detaching from the previous batch before attaching to the new one means only the current
    // batch's hierarchy changes reach propertyChange.
    if (old != null)
    {
      old.removeHierarchyPropertyChangeListener(this);
    }
    this.searchBatch.addHierarchyPropertyChangeListener(this);

    // Clearing the cursor and the count makes old results from the previous batch disappear and
    // starts Find Next from the top of the new scope.
    lastBlankPage = null;
    updateResultsLabel(-1);
  }

  /**
   * Returns a list of pages to search blank pages in
   * (depending on the selected scope, all or the selected ones).
   */
  private List<Page> getSearchPages()
  {
    List<Page> pages = null;

    // Batch scope searches every page the batch returns; selection scope collects the pages of
    // each selected node, in node order.
    if (radScopeBatch.isSelected())
    {
      // Search all pages from batch
      pages = searchBatch.getPages();
    } else
    {
      // Search only pages from selection
      pages = new ArrayList<Page>();
      for (WNode node : searchNodes)
      {
        // Be sure nodes still belongs to current batch
        if (searchBatch.equals(node.getBatch()))
        {
          pages.addAll(node.getPages());
        }
      }
    }

    return pages;
  }

  /**
   * Finds and returns the first blank page after the given page from the given list of pages,
   * or <code>null</code> if no blank page was found.
   * <p>
   * <b>Set the page parameter <code>null</code> to find the first blank page in a list!</b>
   */
  private Page findNextBlankPage(final List<Page> pages, final Page page, final float threshold)
  {
    if (pages == null || pages.isEmpty())
    {
      return null;
    }

    Page result = null;

    // If the page is not in the list, indexOf gives -1 and start becomes 0, so the search restarts
    // from the beginning. Example: pages [A,B,C] with page B gives start 2, so only C is tested.
    int start = 0;
    if (page != null)
    {
      start = pages.indexOf(page) + 1;
    }

    for (int i = start; i < pages.size(); i++)
    {
      Page nextPage = pages.get(i);
      // The first page whose image is blank at this threshold wins; later pages are not tested.
      if (nextPage.isImageBlank(threshold))
      {
        result = nextPage;
        break;
      }
    }

    return result;
  }

  /**
   * Finds and returns list of all blank pages.
   */
  private List<Page> findAllBlankPages(final List<Page> pages, final float threshold)
  {
    List<Page> found = new ArrayList<Page>();

    // A null list gives an empty result rather than null, so callers can call size() on it
    // directly.
    if (pages != null)
    {
      for (Page p : pages)
      {
        if (p.isImageBlank(threshold))
        {
          found.add(p);
        }
      }
    }

    return found;
  }

  /** Returns the blank threshold as the slider value divided by 1000. */
  private float getBlankThreshold()
  {
    // A slider range of 0..100 maps to 0.0..0.1; for example, 25 gives 0.025.
    return sldBlankThreshold.getValue() / 1000.0F;
  }

  /**
   * Called when the scope radio selection changed.
   */
  private void scopeChanged()
  {
    if (muteScopeListener)
    {
      return;
    }

    // Every scope change made by the user is persisted, even when real-time mode is off.
    AppConfig.getPreferences().put(PREF_KEY_SCOPE, radScopeSelection.isSelected() ? SCOPE_SELECTION : SCOPE_BATCH);

    // Trigger Real Time search
    if (chkRealTime.isSelected())
    {
      // Keep current page/batch selection,
      // no confirmation about no blank pages found!
      findAllAction(false, SelectionDisplayOption.NONE);
    }
  }

  // ====================================================
  // Overriding Methods
  // ====================================================

  @Override
  public void setVisible(final boolean v)
  {
    // Records whether the window was already showing, so that only a hidden-to-shown change turns
    // real-time mode off.
    boolean before = isVisible();

    // If showing a hidden dialog, disable real time
    if (!before && v)
    {
      // Showing a hidden window always starts with real-time mode off, so opening the window never
      // starts a scan on its own.
      disableRealTime();
    }

    super.setVisible(v);

    // Real Time find still enabled, do it after set visible
    if ((!v) || (!chkRealTime.isSelected()))
    {
      return;
    }

    findAllAction(true, SelectionDisplayOption.NONE);
  }

  // ====================================================
  // Actions/Events
  // ====================================================

  /**
   * Finds all blank pages.
   * <p>Sets them as the new selection.
   * 
   * @param notify if <code>true</code> and no blank page was found, show a message to the user
   */
  private void findAllAction(final boolean notify, final SelectionDisplayOption displayOption)
  {
    // When Blank Pages is unchecked nothing happens: no scan, no label change and no change to the
    // selection.
    if (chkBlankPages.isSelected())
    {
      final List<Page> pages = getSearchPages();
      // The Holder carries the result out of the anonymous runnable, because a local variable
      // captured by it must be final.
      final Holder<List<Page>> resultHolder = new Holder<List<Page>>();
      // The threshold is read once, before the scan, so every page in a single scan is tested
      // against the same value.
      final float blankThreshold = getBlankThreshold();

      try
      {
        WaitDialog.displayEDT(new WaitDialog.Runnable()
        {
          @Override
          public void run(final WaitDialog waitDlg)
          {
            List<Page> result = findAllBlankPages(pages, blankThreshold);
            resultHolder.set(result);
          }
        }, this, getTransMsg(stringTable[34], new Object[] {}), null, 500L);
      } catch (Exception e)
      {
        // On failure the scan counts as finding nothing: the label shows 0, the selection is
        // cleared, and a message appears if notify is set.
        resultHolder.set(new ArrayList<Page>());
        logger.error(stringTable[7], e);
      }

      List<Page> list = resultHolder.get();

      // After a full scan, Find Next starts again from the first page.
      lastBlankPage = null;
      updateResultsLabel(list.size());
      logger.debug(String.format(stringTable[25], list.size()));

      if (!list.isEmpty())
      {
        // displayOption comes from the caller: NONE for real-time rescans and LEAD_INDEX for the
        // Find All button.
        selectionSetter.setSelection(list, displayOption);
      } else
      {
        // Clean selection
        selectionSetter.clearSelection();

        if (notify)
        {
          JOptionPane.showMessageDialog(this, getTransMsg(stringTable[42], new Object[] {}));
        }
      }
    }
  }

  // ====================================================
  // Static Methods
  // ====================================================

  /**
   * Shows the non-modal dialog (or restores it if already shown).
   */
  public static FindNodesDialog showDialog(final Collection<WNode> nodes, final Batch batch, final ISelectionSetter setter)
  {
    // The window is built and positioned only once; later calls just refresh the nodes and bring
    // it back.
    if (findDlg == null)
    {
      findDlg = new FindNodesDialog(setter);
      findDlg.setLocationRelativeTo(AppConfig.getMainFrame());
    }

    // Nodes are set before setVisible, so a real-time scan started inside setVisible already
    // searches the new scope.
    findDlg.setSearchNodes(nodes, batch);
    // NORMAL brings the window back if it was minimised.
    findDlg.setState(Frame.NORMAL);
    findDlg.setVisible(true);

    return findDlg;
  }

  /**
   * Hides the dialog (if visible).
   */
  public static void hideDialog()
  {
    if (findDlg != null)
    {
      findDlg.setVisible(false);
    }
  }

  /**
   * Called to notify dialog when a node name changed.
   */
  public static void nodeNameChanged(final WNode node)
  {
    // Exits when the window was never created.
    if (findDlg == null)
    {
      return;
    }

    // The radio text names a node only when exactly one node is searched, so renames matter only
    // in that case.
    if (findDlg.searchNodes.size() != 1)
    {
      return;
    }

    if (!findDlg.searchNodes.contains(node))
    {
      return;
    }

    // Name changed on the only search node!
    // Adjust the name in the text!
    findDlg.updateScopeSelectionText();
  }

  /**
   * Called when a property in the search batch hierarchy changes;
   * removes search nodes that no longer belong to a batch.
   */
  @Override
  public void propertyChange(final PropertyChangeEvent e)
  {
    // Only one property name, taken from the table, triggers the check; all other hierarchy events
    // are ignored.
    if (e.getPropertyName().equals(stringTable[26]))
    {
      // Check each node for its batch!
      for (Iterator<WNode> ni = searchNodes.iterator(); ni.hasNext();)
      {
        WNode n = ni.next();
        if (n.getBatch() == null)
        {
          // Removing through the iterator avoids a ConcurrentModificationException while walking
          // the list. If every node is removed, the update below disables the selection scope and
          // forces batch scope.
          ni.remove();
        }
      }

      updateScopeSelectionText();
      updateScopeSelectionButtonsState();
    }
  }

  // ====================================================
  // Swing Initializer
  // ====================================================

  @SuppressWarnings("unchecked")
  private void initComponents() {
      
      btnGrpScope = new javax.swing.ButtonGroup();
      tabPane = new javax.swing.JTabbedPane();
      pnlFind = new javax.swing.JPanel();
      chkBlankPages = new javax.swing.JCheckBox();
      sldBlankThreshold = new javax.swing.JSlider();
      lblBlankThreshold = new javax.swing.JLabel();
      radScopeBatch = new javax.swing.JRadioButton();
      radScopeSelection = new javax.swing.JRadioButton();
      jSeparator1 = new javax.swing.JSeparator();
      lblResults = new javax.swing.JLabel();
      pnlBottom = new javax.swing.JPanel();
      chkRealTime = new javax.swing.JCheckBox();
      cmdFindAll = new javax.swing.JButton();
      cmdFindNext = new javax.swing.JButton();
      cmdClose = new javax.swing.JButton();

      setName(stringTable[29]); // NOI18N

      tabPane.setName(stringTable[38]); // NOI18N

      pnlFind.setName(stringTable[33]); // NOI18N
      pnlFind.setOpaque(false);

      // Blank Pages starts checked; it is the only search criterion, so every Find action depends
      // on it.
      chkBlankPages.setSelected(true);
      chkBlankPages.setText(stringTable[4]);
      chkBlankPages.setName(stringTable[14]); // NOI18N
      chkBlankPages.setOpaque(false);
      chkBlankPages.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
          chkBlankPagesActionPerformed(evt);
        }
      });

      sldBlankThreshold.setMajorTickSpacing(10);
      sldBlankThreshold.setMinorTickSpacing(1);
      sldBlankThreshold.setPaintLabels(true);
      sldBlankThreshold.setPaintTicks(true);
      sldBlankThreshold.setSnapToTicks(true);
      // This starting value is replaced in the constructor by the stored or default threshold.
      sldBlankThreshold.setValue(30);
      sldBlankThreshold.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
      sldBlankThreshold.setName(stringTable[6]); // NOI18N
      sldBlankThreshold.setOpaque(false);
      sldBlankThreshold.addChangeListener(new javax.swing.event.ChangeListener() {
        public void stateChanged(javax.swing.event.ChangeEvent evt) {
          sldBlankThresholdStateChanged(evt);
        }
      });

      lblBlankThreshold.setText(stringTable[36]);
      lblBlankThreshold.setName(stringTable[31]); // NOI18N

      btnGrpScope.add(radScopeBatch);
      // Batch scope is the default until the constructor restores the stored scope.
      radScopeBatch.setSelected(true);
      radScopeBatch.setText(stringTable[17]);
      radScopeBatch.setName(stringTable[24]); // NOI18N
      radScopeBatch.setOpaque(false);
      radScopeBatch.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
          radScopeBatchActionPerformed(evt);
        }
      });

      btnGrpScope.add(radScopeSelection);
      radScopeSelection.setText(stringTable[9]);
      radScopeSelection.setName(stringTable[13]); // NOI18N
      radScopeSelection.setOpaque(false);
      radScopeSelection.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
          radScopeSelectionActionPerformed(evt);
        }
      });

      jSeparator1.setForeground(new java.awt.Color(204, 204, 204));
      jSeparator1.setName(stringTable[22]); // NOI18N

      lblResults.setForeground(java.awt.Color.blue);
      lblResults.setText(stringTable[5]);
      lblResults.setName(stringTable[11]); // NOI18N

      javax.swing.GroupLayout pnlFindLayout = new javax.swing.GroupLayout(pnlFind);
      pnlFind.setLayout(pnlFindLayout);
      pnlFindLayout.setHorizontalGroup(
          pnlFindLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addGroup(pnlFindLayout.createSequentialGroup()
              .addGroup(pnlFindLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                  .addGroup(pnlFindLayout.createSequentialGroup()
                      .addGap(10, 10, 10)
                      .addGroup(pnlFindLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                          .addComponent(jSeparator1)
                          .addGroup(pnlFindLayout.createSequentialGroup()
                              .addGroup(pnlFindLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                  .addComponent(radScopeSelection, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                  .addComponent(radScopeBatch, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                  .addComponent(chkBlankPages))
                              .addGap(0, 0, Short.MAX_VALUE))
                          .addGroup(pnlFindLayout.createSequentialGroup()
                              .addGap(21, 21, 21)
                              .addGroup(pnlFindLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                  .addComponent(lblBlankThreshold, javax.swing.GroupLayout.DEFAULT_SIZE, 556, Short.MAX_VALUE)
                                  .addGroup(pnlFindLayout.createSequentialGroup()
                                      .addComponent(sldBlankThreshold, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                      .addGap(21, 21, 21))))))
                  .addGroup(pnlFindLayout.createSequentialGroup()
                      .addContainerGap()
                      .addComponent(lblResults, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
              .addContainerGap())
      );
      pnlFindLayout.setVerticalGroup(
          pnlFindLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, pnlFindLayout.createSequentialGroup()
              .addContainerGap()
              .addComponent(radScopeBatch, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
              .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
              .addComponent(radScopeSelection, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
              .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
              .addComponent(jSeparator1, javax.swing.GroupLayout.PREFERRED_SIZE, 10, javax.swing.GroupLayout.PREFERRED_SIZE)
              .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
              .addComponent(chkBlankPages)
              .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
              .addComponent(sldBlankThreshold, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
              .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
              .addComponent(lblBlankThreshold)
              .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 154, Short.MAX_VALUE)
              .addComponent(lblResults)
              .addContainerGap())
      );

      tabPane.addTab(stringTable[23], pnlFind);

      pnlBottom.setName(stringTable[20]); // NOI18N

      chkRealTime.setText(stringTable[1]);
      chkRealTime.setName(stringTable[27]); // NOI18N
      chkRealTime.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
          chkRealTimeActionPerformed(evt);
        }
      });

      cmdFindAll.setText(stringTable[3]);
      // Both find buttons start disabled; updateBottomButtonsState, called from the constructor,
      // sets their real state.
      cmdFindAll.setEnabled(false);
      cmdFindAll.setName(stringTable[8]); // NOI18N
      cmdFindAll.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
          cmdFindAllActionPerformed(evt);
        }
      });

      cmdFindNext.setText(stringTable[32]);
      cmdFindNext.setEnabled(false);
      cmdFindNext.setName(stringTable[41]); // NOI18N
      cmdFindNext.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
          cmdFindNextActionPerformed(evt);
        }
      });

      cmdClose.setText(stringTable[43]);
      cmdClose.setName(stringTable[0]); // NOI18N
      cmdClose.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
          cmdCloseActionPerformed(evt);
        }
      });

      javax.swing.GroupLayout pnlBottomLayout = new javax.swing.GroupLayout(pnlBottom);
      pnlBottom.setLayout(pnlBottomLayout);
      pnlBottomLayout.setHorizontalGroup(
          pnlBottomLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, pnlBottomLayout.createSequentialGroup()
              .addComponent(chkRealTime)
              .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
              .addComponent(cmdFindAll)
              .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
              .addComponent(cmdFindNext)
              .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
              .addComponent(cmdClose))
      );
      pnlBottomLayout.setVerticalGroup(
          pnlBottomLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, pnlBottomLayout.createSequentialGroup()
              .addGap(0, 0, Short.MAX_VALUE)
              .addGroup(pnlBottomLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                  .addComponent(cmdFindNext)
                  .addComponent(cmdFindAll)
                  .addComponent(chkRealTime)
                  .addComponent(cmdClose)))
      );

      // The content pane stacks the tab pane above the bottom button row, and both stretch to the
      // window width.
      javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
      getContentPane().setLayout(layout);
      layout.setHorizontalGroup(
          layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addGroup(layout.createSequentialGroup()
              .addContainerGap()
              .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                  .addComponent(tabPane)
                  .addComponent(pnlBottom, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
              .addContainerGap())
      );
      layout.setVerticalGroup(
          layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addGroup(layout.createSequentialGroup()
              .addContainerGap()
              .addComponent(tabPane)
              .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
              .addComponent(pnlBottom, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
              .addContainerGap())
      );

      // Sizes the window to the preferred sizes of its contents before showDialog centres it on
      // the main frame.
      pack();
  }

  private void cmdCloseActionPerformed(final ActionEvent evt) {//GEN-FIRST:event_cmdCloseActionPerformed
    // Closing only hides the window; the shared instance and its batch listener stay in place for
    // the next showDialog.
    setVisible(false);
  }//GEN-LAST:event_cmdCloseActionPerformed

  private void cmdFindNextActionPerformed(final ActionEvent evt) {//GEN-FIRST:event_cmdFindNextActionPerformed
    if (chkBlankPages.isSelected())
    {
      final List<Page> pages = getSearchPages();
      // Saved because the search below overwrites lastBlankPage, and the wrap-around test needs to
      // know whether this search started from a previous hit.
      final Page oldLastBlank = lastBlankPage;
      final Holder<Page> resultHolder = new Holder<Page>();

      try
      {
        WaitDialog.displayEDT(new WaitDialog.Runnable()
        {
          @Override
          public void run(final WaitDialog waitDlg)
          {
            // The runnable reads lastBlankPage and the threshold when it runs, not values captured
            // earlier.
            Page result = findNextBlankPage(pages, lastBlankPage, getBlankThreshold());
            resultHolder.set(result);
          }
        }, this, getTransMsg(stringTable[34], new Object[] {}), null, 500L);
      } catch (Exception e)
      {
        resultHolder.set(null);
        logger.error(stringTable[2], e);
      }

      Page page = resultHolder.get();

      lastBlankPage = page;
      // The count label is blanked, since Find Next yields a single page rather than a count.
      updateResultsLabel(-1);
      logger.debug(String.format(stringTable[39], page != null ? page.toString() : stringTable[21], page != null ? page.getId()
          : -1L, page != null ? page.getFileName() : stringTable[21]));

      // Wrap around: search again from the beginning if nothing was found after the last blank page
      if (page == null && oldLastBlank != null)
      {
        // The retry runs outside the WaitDialog and outside the try block, so an exception here is
        // not caught by this method.
        page = findNextBlankPage(pages, lastBlankPage, getBlankThreshold());
        lastBlankPage = page;
        logger.debug(String.format(stringTable[39], page != null ? page.toString() : stringTable[21], page != null ? page.getId()
            : -1L, page != null ? page.getFileName() : stringTable[21]));
      }

      if (page != null)
      {
        // A single page is selected with LEAD_INDEX display.
        selectionSetter.setSelection(Arrays.asList(new Page[] { page }), SelectionDisplayOption.LEAD_INDEX);
      } else
      {
        // Clean selection
        selectionSetter.clearSelection();

        JOptionPane.showMessageDialog(this, getTransMsg(stringTable[42], new Object[] {}));
      }
    }
  }//GEN-LAST:event_cmdFindNextActionPerformed

  private void chkRealTimeActionPerformed(final ActionEvent evt) {//GEN-FIRST:event_chkRealTimeActionPerformed
    // The log line comes before the mute check, so it is written even when the rest of the handler
    // is skipped.
    logger.debug(stringTable[35] + chkRealTime.isSelected());

    if (muteRealtimeListener)
    {
      return;
    }

    updateBottomButtonsState();

    // Turning Real Time on runs a silent scan right away; turning it off only re-enables the Find
    // buttons.
    if (chkRealTime.isSelected())
    {
      // Do not display result dialog, keep page selection!
      findAllAction(false, SelectionDisplayOption.NONE);
    }
  }//GEN-LAST:event_chkRealTimeActionPerformed

  private void sldBlankThresholdStateChanged(final ChangeEvent evt) {//GEN-FIRST:event_sldBlankThresholdStateChanged
    if (muteThresholdListener)
    {
      return;
    }

    // Every value change writes the preference. In real-time mode each change also triggers a full
    // rescan, so dragging across several ticks runs several scans.
    AppConfig.getPreferences().putInt(PREF_KEY_BLANK_THRESHOLD, sldBlankThreshold.getValue());
    updateSliderLabel();

    if (chkRealTime.isSelected())
    {
      // Do not display result dialog, keep page selection!
      findAllAction(false, SelectionDisplayOption.NONE);
    } else
    {
      // Without real-time mode, the shown count belonged to the old threshold, so it is blanked.
      updateResultsLabel(-1);
    }
  }//GEN-LAST:event_sldBlankThresholdStateChanged

  private void chkBlankPagesActionPerformed(final ActionEvent evt) {//GEN-FIRST:event_chkBlankPagesActionPerformed
    boolean sel = chkBlankPages.isSelected();
    // Unchecking disables the threshold controls, and through updateBottomButtonsState also the
    // Real Time box and both Find buttons. Real Time keeps its checked state while disabled.
    sldBlankThreshold.setEnabled(sel);
    lblBlankThreshold.setEnabled(sel);

    updateBottomButtonsState();
  }//GEN-LAST:event_chkBlankPagesActionPerformed

  private void radScopeBatchActionPerformed(final ActionEvent evt) {//GEN-FIRST:event_radScopeBatchActionPerformed
    // Both radio buttons go through scopeChanged, so each selection change, including re-clicking
    // the selected button, persists the scope.
    scopeChanged();
  }//GEN-LAST:event_radScopeBatchActionPerformed

  private void radScopeSelectionActionPerformed(final ActionEvent evt) {//GEN-FIRST:event_radScopeSelectionActionPerformed
    scopeChanged();
  }//GEN-LAST:event_radScopeSelectionActionPerformed

  private void cmdFindAllActionPerformed(final ActionEvent evt) {//GEN-FIRST:event_cmdFindAllActionPerformed
    // Display result dialog, set page selection!
    findAllAction(true, SelectionDisplayOption.LEAD_INDEX);
  }//GEN-LAST:event_cmdFindAllActionPerformed

}
