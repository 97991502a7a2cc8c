/*
 * Shows a caller's table model in a JIDE GroupTable with a toolbar (find, table options, optional
 * close), a quick filter field and a status label. setModel wraps the model in a chain of group,
 * quick-filter, filterable and sortable models, and the table sees only the outermost one. The
 * header popup switches between a grouping header and an auto-filter header, and each switch is
 * saved as a user preference under the key passed to init. Callers register a single listener per
 * event kind, and relays read those fields when an event arrives. The selection methods translate
 * between table rows and rows of the caller's model.
 */
package daltetec.gui.components;

import com.jidesoft.grid.AutoFilterTableHeader;
import com.jidesoft.grid.DefaultGroupRow;
import com.jidesoft.grid.DefaultGroupTableModel;
import com.jidesoft.grid.FilterableTreeTableModel;
import com.jidesoft.grid.GroupTable;
import com.jidesoft.grid.GroupTableHeader;
import com.jidesoft.grid.Row;
import com.jidesoft.grid.SortableTableHeader;
import com.jidesoft.grid.SortableTreeTableModel;
import com.jidesoft.grid.TableHeaderPopupMenuCustomizer;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.grid.TableUtils;
import com.jidesoft.swing.PartialLineBorder;
import com.jidesoft.swing.PartialSide;
import com.jidesoft.swing.SearchableBar;
import com.jidesoft.swing.TableSearchable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

import daltetec.gui.GuiConfig;
import daltetec.gui.utils.JideGridsUtils;
import daltetec.gui.utils.JideLocalizeUtils;
import daltetec.gui.utils.LocalizedAutoResizePopupMenuCustomizer;
import daltetec.gui.utils.LocalizedGroupTableHeader;
import daltetec.gui.utils.LocalizedGroupTablePopupMenuCustomizer;
import daltetec.gui.utils.LocalizedGroupTableSearchable;
import daltetec.gui.utils.LocalizedQuickTableFilterField;
import daltetec.gui.utils.LocalizedSelectTablePopupMenuCustomizer;
import daltetec.gui.utils.LocalizedTableColumnChooserPopupMenuCustomizer;
import daltetec.gui.utils.SwingUtils;

/**
 * Purpose: A table panel with the ability to group rows by columns, filter and search.<br>
 */
public class GroupTablePanel extends PanelEx {

    //<editor-fold defaultstate="collapsed" desc="Class declarations">
    private static Logger logger = Logger.getLogger(GroupTablePanel.class);
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Class members">
    private DefaultGroupTableModel groupTableModel = null;
    /**
     * Stays null until setModel runs; getDisplayRowCount and getSelectedIndexes read rows from it,
     * and StyledGroupTableModel is handed it as its outer model.
     */
    private SortableTreeTableModel sortableTableModel = null;  // the model actually seen by the table (includes table sorting)
    private GroupTableHeader groupHeader;
    private AutoFilterTableHeader autoFilterHeader;
    /**
     * Always one of groupHeader or autoFilterHeader, because setTableHeader is only called with
     * one of those two.
     */
    private SortableTableHeader currentHeader;
    /**
     * Used as is when init is given a null or empty key; the stored value is "normal", "filter" or
     * "group".
     */
    private String headerPreferenceKey = "GroupTablePanel.Header";    // preference key for retrieving the headers AutoFilter status
    private JideGridsUtils.TableHeaderPopupMenuInstallerEx headerPopupMenu;
    private TableSearchable searchable;
    private SearchableBar.Installer searchbleBarInstaller;
    private SearchableBar searchableBar;
    /**
     * Called with a null event on a left double-click, so it must not read the event.
     */
    private ActionListener doubleClickListener = null;
    private TableModelListener tableChangeListener = null;  // listens to table change events
    private ListSelectionListener tableSelectionListener = null;  // listens to table selection change events
    /**
     * Kept so the next setModel call can remove it before adding a new one.
     */
    private ListSelectionListener selectionRelay = null;  // relay registered on the table's selection model
    private GroupTablePanelPopupCallback popupListener = null;  // receives table popup requests
    /**
     * Held in screen coordinates, converted in prepareForPopup before the popup callback runs.
     */
    private Point lastPopupLocation = new Point(0, 0);
    private JButton cmdFind;
    private JButton cmdTableOptions;
    private JButton cmdTlbClose;
    private Box.Filler filler1;
    private LocalizedQuickTableFilterField filterField;
    private JLabel lblStatus;
    private JPanel pnlBottom;
    private JPanel pnlTable;
    private JPanel pnlTop;
    private JScrollPane scrlPane;
    private GroupTable table;
    private JToolBar toolbar;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Construction/Initialization">
    public GroupTablePanel() {
        // Must run first: every statement below uses components that initComponents creates.
        initComponents();

        // Normalize for screen resolution
        int topBorder = (int) Math.ceil( 4 * SwingUtils.getScreenResolutionFactor());
        pnlTop.setBorder( BorderFactory.createEmptyBorder( topBorder, topBorder, topBorder, topBorder));
        int botBorder = (int) Math.ceil( 2 * SwingUtils.getScreenResolutionFactor());
        pnlBottom.setBorder( BorderFactory.createEmptyBorder( botBorder, botBorder, botBorder, botBorder));

        // prepare table
        table.setRowHeight( Math.round( table.getFontMetrics( table.getFont()).getHeight() * 1.20f));
        groupHeader = new LocalizedGroupTableHeader( table);
        groupHeader.setGroupHeaderEnabled( true);
        autoFilterHeader = new AutoFilterTableHeader( table);
        // With auto-filter off, the initial header behaves as a plain sortable header, the
        // "normal" style.
        autoFilterHeader.setAutoFilterEnabled( false);
        currentHeader = autoFilterHeader;
        table.setTableHeader( currentHeader);

        // prepare our version of the header popup menu
        headerPopupMenu = new JideGridsUtils.TableHeaderPopupMenuInstallerEx( table) {
            @Override
            protected void customizeMenuItems( JTableHeader header, JPopupMenu popup, int clickingColumn) {
                super.customizeMenuItems( header, popup, clickingColumn);
                JCheckBoxMenuItem groupMenuItem, autoFilterMenuItem;

                autoFilterMenuItem = new JCheckBoxMenuItem( new AbstractAction( getTransMsg( "__rc_autoFilter")) {
                    public void actionPerformed( ActionEvent e) {
                        // Toggles the auto-filter; when the group header is showing, the item
                        // always turns filtering on, e.g. group header plus click gives the
                        // auto-filter header with filters enabled.
                        boolean newChecked = !autoFilterHeader.isAutoFilterEnabled();

                        // we don't want to go into autoFilter off and grouping on situation so we will turn off grouping
                        // when we turn autoFilter on
                        if (currentHeader == groupHeader) {
                            newChecked = true;
                        }
                        autoFilterHeader.setAutoFilterEnabled( newChecked);
                        setTableHeader( autoFilterHeader);
                    }
                });

                // Checked only when the auto-filter header is showing and its filters are on.
                autoFilterMenuItem.setSelected( (autoFilterHeader.isAutoFilterEnabled()) && (currentHeader == autoFilterHeader));

              groupMenuItem = new JCheckBoxMenuItem( new AbstractAction( getTransMsg( "__rc_groupByBox")) {
                  public void actionPerformed( ActionEvent e) {
                    // Group toggle: filters always end up off; from the auto-filter header it
                    // shows the group header, from the group header it returns to the plain
                    // auto-filter header.
                    autoFilterHeader.setAutoFilterEnabled( false);
                    boolean newEnabled = (currentHeader == autoFilterHeader);
                    setTableHeader( newEnabled ? groupHeader : autoFilterHeader);
                  }
              });

              groupMenuItem.setSelected( currentHeader == groupHeader);

              // Inserted after super.customizeMenuItems so these items sit at indexes 0 to 2, at
              // the top of the menu.
              popup.insert( autoFilterMenuItem, 0);
              popup.insert( groupMenuItem, 1);
              popup.insert( new JPopupMenu.Separator(), 2);
              // The new items need the panel's orientation for right-to-left layouts.
              popup.applyComponentOrientation( getComponentOrientation());
          }
        };
        headerPopupMenu.addTableHeaderPopupMenuCustomizer( new LocalizedAutoResizePopupMenuCustomizer());
        headerPopupMenu.addTableHeaderPopupMenuCustomizer( new LocalizedGroupTablePopupMenuCustomizer());
        headerPopupMenu.addTableHeaderPopupMenuCustomizer( new LocalizedTableColumnChooserPopupMenuCustomizer());
        headerPopupMenu.addTableHeaderPopupMenuCustomizer( new LocalizedSelectTablePopupMenuCustomizer());
        // Gives the whole header popup the panel's component orientation.
        headerPopupMenu.addTableHeaderPopupMenuCustomizer( new TableHeaderPopupMenuCustomizer() {
            public void customizePopupMenu( JTableHeader header, JPopupMenu popup, int clickingColumn) {
                popup.applyComponentOrientation(  getComponentOrientation());
            }
        });

        // Creates searchable and searchableBar, which cmdFindActionPerformed and
        // applyComponentOrientation use.
        enableSearch();

        table.addMouseListener( new MouseAdapter() {
            @Override
            public void mousePressed( MouseEvent e) {
                // The popup trigger is tested on both press and release because platforms differ
                // in which of the two is the trigger.
                if (e.isPopupTrigger())
                    prepareForPopup( e);
            }

            @Override
            public void mouseReleased( MouseEvent e) {
                if (e.isPopupTrigger())
                    prepareForPopup( e);
            }

            @Override
            public void mouseClicked( MouseEvent e){
                // Fires only on a count of exactly 2, so a third quick click does not fire again.
                if (SwingUtilities.isLeftMouseButton( e) && (e.getClickCount() == 2 && doubleClickListener != null))
                    doubleClickListener.actionPerformed( null);
            }
        });

        // Default to non-modal usage: the close button is hidden
        cmdTlbClose.setVisible( false);

        translate();

        // Make current table background the same as the panel's
        ((JViewport) SwingUtilities.getAncestorOfClass( JViewport.class, table)).setOpaque( false);
        ((JScrollPane) SwingUtilities.getAncestorOfClass( JScrollPane.class, table)).setOpaque( false);

        // Draws only a one-pixel line at the top and bottom of the scroll pane, in the system
        // control color.
        Border border = BorderFactory.createCompoundBorder(
                new PartialLineBorder( SystemColor.control, 1, PartialSide.NORTH),
                new PartialLineBorder( SystemColor.control, 1, PartialSide.SOUTH)
        );
        ((JScrollPane) SwingUtilities.getAncestorOfClass( JScrollPane.class, table)).setBorder( border);
    }

    @Override
    public void applyComponentOrientation( ComponentOrientation o) {
        super.applyComponentOrientation( o);
        // The search bar is in the component tree only while open, so the recursive super call
        // would miss it when it is closed.
        searchableBar.applyComponentOrientation(o);
    }

    public void setBottomPanelVisible( boolean visible) {
        pnlBottom.setVisible( visible);
    }

    public JButton getCmdClose() {
        return cmdTlbClose;
    }

    public void addToolBarButton( JButton btn) {
        // Inserts before the last toolbar component, cmdTlbClose, e.g. with three buttons the
        // index is 2; each added button goes just before close, keeping the order in which they
        // were added.
        toolbar.add( btn, toolbar.getComponentCount() - 1);
    }

    public void setShowCloseButton( boolean showCloseButton) {
        cmdTlbClose.setVisible( showCloseButton);
    }

    public boolean isShowCloseButton() {
       return cmdTlbClose.isVisible();
    }

    /**
     * Styles a toolbar button as an icon-only, non-focusable button.
     */
    public void prepareToolbarButton( JButton b) {
        // Clearing the text leaves the button icon-only; the text positions apply if text is set
        // later.
        b.setText( "");
        b.setOpaque( false);
        b.setFocusable( false);
        b.setHorizontalTextPosition( javax.swing.SwingConstants.CENTER);
        b.setVerticalTextPosition( javax.swing.SwingConstants.BOTTOM);
    }

    private void setTableHeader( SortableTableHeader header) {
        // Order matters: orientation first, then the header is installed, then the viewport view
        // is set again so the scroll pane picks up the new header.
        header.applyComponentOrientation(table.getComponentOrientation());  // give the new header the table's orientation
        currentHeader = header;
        table.setTableHeader( header);
        (( JViewport) table.getParent()).setView( table);  // re-set the view so the new header is shown
        String headerPreference;
        // Saved on every switch, including the one made by init, so the stored value always
        // matches the header shown.
        if (header == autoFilterHeader)
            headerPreference = autoFilterHeader.isAutoFilterEnabled() ? "filter" : "normal";
        else
            headerPreference = "group";
        GuiConfig.saveUserPreference( headerPreferenceKey, headerPreference);
    }

    private void enableSearch() {
        // Cell searching goes through the displayed group table, and the bar opened below uses it.
        searchable = new LocalizedGroupTableSearchable( table);
        searchable.setSearchColumnIndices( new int[0]);  // will allow searching in all columns
        searchable.setRepeats( true);

        searchbleBarInstaller = new SearchableBar.Installer() {
            // Adds the bar at the bottom of pnlTable and marks cmdFind selected; cmdFind's
            // selected state is how cmdFindActionPerformed tells whether the bar is open.
            public void openSearchBar( SearchableBar searchableBar) {
                pnlTable.add( searchableBar, BorderLayout.PAGE_END);
                pnlTable.invalidate();
                pnlTable.revalidate();
                cmdFind.setSelected( true);
                searchableBar.focusSearchField();
            }

            // Removes the bar and clears cmdFind's selected state, so the next click on cmdFind
            // opens it again.
            public void closeSearchBar( SearchableBar searchableBar) {
                pnlTable.remove( searchableBar);
                pnlTable.invalidate();
                pnlTable.revalidate();
                cmdFind.setSelected( false);
            }
        };

        searchableBar = JideLocalizeUtils.installSearchableBar( searchable, KeyStroke.getKeyStroke( KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK), searchbleBarInstaller);  // support CTRL-F to toggle JIDE search bar
        searchableBar.setName( "TableSearchableBar");
    }

    public void init( String tableName, String headerPrefKey) {
        table.setName( tableName);  // set the name so that the Table Columns chooser has a name so the column's width/order and so on can be saved

        // set the persisted header style for this panel
        setHeaderPreferenceKey( headerPrefKey);
        // "group" is matched ignoring case but "filter" only exactly, so "FILTER" or any unknown
        // value gives the plain auto-filter header with filters off.
        String header = GuiConfig.getUserPreference( headerPreferenceKey, "normal");
        if (header.equalsIgnoreCase( "group"))
            setTableHeader( groupHeader);
        else {
            autoFilterHeader.setAutoFilterEnabled( header.equals( "filter"));
            setTableHeader( autoFilterHeader);
        }
    }

    /**
     * Apply filtering, sorting and grouping to the specified model and set before we set the model on the table
     */
    public void setModel( TableModel model) {
        // Wrapping order, inner to outer: caller's model, styled group model, the quick filter's
        // display model, FilterableTreeTableModel, SortableTreeTableModel; only the outermost is
        // set on the table.
        groupTableModel = new JideGridsUtils.StyledGroupTableModel( model);
        filterField.setTableModel( groupTableModel);
        sortableTableModel = new SortableTreeTableModel( new FilterableTreeTableModel( filterField.getDisplayTableModel()));
        table.setModel( sortableTableModel);
        (( JideGridsUtils.StyledGroupTableModel) groupTableModel).setOuterModel( sortableTableModel);

        // if listeners were hooked up before the model was set on the table, hook them up now!
        table.getModel().addTableModelListener( new TableModelListener() {
            public void tableChanged( TableModelEvent e) {
                if (tableChangeListener != null)
                    tableChangeListener.tableChanged( e);
            }
        });

        // A JTable keeps its selection model across setModel, so without this removal each call
        // would add another relay and selection events would be delivered more than once.
        if (selectionRelay != null)
            table.getSelectionModel().removeListSelectionListener( selectionRelay);
        selectionRelay = new ListSelectionListener() {
            public void valueChanged( ListSelectionEvent e) {
                if (tableSelectionListener != null)
                    tableSelectionListener.valueChanged( e);
            }
        };
        table.getSelectionModel().addListSelectionListener( selectionRelay);
    }

    private void setHeaderPreferenceKey( String key) {
        // A null or empty key keeps the current key, by default "GroupTablePanel.Header".
        if (key != null && !key.isEmpty())
            headerPreferenceKey = key;
    }

    public void setFilterFieldHintText( String txt) {
        filterField.setHintText( txt);
    }

    public void setFilterFieldToolTipText( String txt) {
        filterField.setToolTipText( txt);
    }

    /**
     * Sets the columns that the search bar searches in.
     */
    public void setSearchableColumnIndices( int[] idx) {
      // An empty array searches every column, as in enableSearch.
      searchable.setSearchColumnIndices(idx);
    }

    public void registerKeyboardEnterActionListener( ActionListener al) {
        // Fires on key press, and only while the table itself has focus.
        table.registerKeyboardAction( al, KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0, false), JComponent.WHEN_FOCUSED);
    }

    public void registerKeyboardDeleteActionListener( ActionListener al) {
        table.registerKeyboardAction( al, KeyStroke.getKeyStroke( KeyEvent.VK_DELETE, 0, false), JComponent.WHEN_FOCUSED);
    }

    public void registerDoubleClickActionListener( ActionListener al) {
        // Each register method holds a single slot: a new listener replaces the previous one, and
        // null turns the callback off.
        doubleClickListener = al;
    }

    public void registerTableChangeListener( TableModelListener tml) {
        tableChangeListener = tml;
    }

    public void registerTableSelectionListener( ListSelectionListener lsl) {
        tableSelectionListener = lsl;
    }

    public void setTablePopupListener( GroupTablePanelPopupCallback pl) {
        popupListener = pl;
    }

    public GroupTable getTable() {
        return table;
    }

    public JToolBar getToolBar() {
        return toolbar;
    }

    public JLabel getStatusLabel() {
        return lblStatus;
    }

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Interface">
    /**
     * The number of data rows currently shown, not counting group rows.
     */
    public int getDisplayRowCount() {
        // Before setModel, groupTableModel is null and the table model's count is used. With
        // grouping, rows are counted on the displayed model, which sits above the quick filter,
        // auto-filter and sort wrappers, and group rows are skipped.
        if (groupTableModel != null && groupTableModel.hasGroupColumns()) {
            int count = 0;
            for (int i = 0; i < sortableTableModel.getRowCount(); i++) {
                Row row = sortableTableModel.getRowAt(i);
                if (!(row instanceof DefaultGroupRow)) {
                    count++;
                }
            }
            return count;
        } else
            return table.getModel().getRowCount();
    }

    /**
     * Returns the model indexes of the selected table rows, without resolving group rows.
     */
    public List<Integer> getSelectedIndexes_noGroup() {
        // View rows are selected table rows; each one is mapped through every wrapper down to the
        // caller's model.
        int[] rows = table.getSelectedRows();
        List rv = new ArrayList( rows.length);
        for (int row : rows) {
            // Results are added unchecked here, so a group row's mapping goes into the list as
            // returned, unlike in getSelectedIndexes.
            row = TableModelWrapperUtils.getActualRowAt( table.getModel(), row);
            rv.add( row);
        }

        return rv;
    }

    /**
     * Accommodates group rows by returning the indexes of the selected tree/model rows as they appear in the table's model.
     * NOTE:
     *     Accommodates row sorting as well as group rows.
     */
    public List<Integer> getSelectedIndexes() {
        // Without group columns there are no group rows to expand, so the simpler mapping is
        // enough.
        if (!JideGridsUtils.hasGroupColumns( sortableTableModel))
          return getSelectedIndexes_noGroup();

        // saveSelection returns Row objects, so group rows can be told apart from data rows by
        // type.
        Row[] rows = TableUtils.saveSelection( table);
        List<Row> selectedRows = new ArrayList<>();
        // A selected group row stands for all of its descendants, which replace it in the list.
        for (Row row : rows)
          if (row instanceof DefaultGroupRow)
            selectedRows.addAll( JideGridsUtils.getChildrenRecursively( table.getModel(), row, true));
          else
            selectedRows.add( row);
        List rv = new ArrayList( selectedRows.size());
        for (Row row : selectedRows) {
            // Maps each Row to its index in the displayed model, then down to the caller's model.
            int idx = TableModelWrapperUtils.getActualRowAt( table.getModel(), sortableTableModel.getRowIndex( row));
            // Negative results are dropped; a row selected directly and also reached through its
            // selected group keeps only its first entry.
            if (idx >= 0 && !rv.contains( idx))  // filter out children that do not have an entry in the model because they are found in the expanded group node too!!
              rv.add( idx);
        }

        return rv;
    }

  /**
     * Select the rows in this model (as opposed to the table).
     * This means that filtering/sorting may need to be applied and may result in non-selection.
     */
    public void setSelectedIndexes( List<Integer> rowIndexes) {
        // The old selection is cleared first, so an empty list leaves nothing selected.
        table.getSelectionModel().clearSelection();
        for (int rowIndex : rowIndexes) {
            // Maps a caller-model index up through the wrappers to a table row; a negative result
            // means the row is not displayed, and it is skipped.
            int tableRow = TableModelWrapperUtils.getRowAt( table.getModel(), rowIndex);
            if (tableRow >= 0) {
                table.getSelectionModel().addSelectionInterval( tableRow, tableRow);
                // Scrolling after each added row leaves the view on the last displayed row in the
                // list.
                table.scrollRowToVisible( tableRow);
            }
        }
    }

    private void selectItemAt( Point p) {
        // A null point or one outside any row leaves the selection as it is.
        if (p == null) return;
        int vrow = table.rowAtPoint( p);
        if (vrow < 0) return;

        Row row = table.getRowAt( vrow);
        table.setSelectedRow( row);
    }

    private void prepareForPopup( MouseEvent e) {
        int vrow = table.rowAtPoint( e.getPoint());
        // A right-click on an unselected row replaces the selection with that row; on a row
        // already selected the multi-selection is kept, so the popup acts on all of it.
        if (vrow >= 0 && !table.isRowSelected( vrow))
          table.getSelectionModel().setSelectionInterval( vrow, vrow);  // select the row the user right-clicked on
        // Stored before the callback runs, so doPopup can read getLastPopupLocation.
        lastPopupLocation = new Point( e.getPoint());
        SwingUtilities.convertPointToScreen( lastPopupLocation, table);
        if (popupListener != null)
            popupListener.doPopup( e);
    }

    public Point getLastPopupLocation() {
      return lastPopupLocation;
    }

    public void ensureRowSelectionVisible() {
        TableUtils.ensureRowSelectionVisible( table);
    }

    //</editor-fold>

  /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        pnlTop = new JPanel();
        toolbar = new JToolBar();
        cmdFind = new JButton();
        cmdTableOptions = new JButton();
        cmdTlbClose = new JButton();
        // Its maximum width of 32767 and weightx 1 let it take the spare width, pushing the filter
        // field to the right edge.
        filler1 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 0));
        filterField = new LocalizedQuickTableFilterField();
        pnlTable = new JPanel();
        scrlPane = new JScrollPane();
        // Cell tooltips and their placement are delegated to SwingUtils for each mouse position.
        table = new GroupTable() {
            public String getToolTipText(MouseEvent e
) {
                return SwingUtils.getTableCellToolTip( this, e);
            }

            public Point getToolTipLocation(MouseEvent e
) {
                return SwingUtils.getTableCellToolTipLocation( this, e);
            }
        };
        pnlBottom = new JPanel();
        lblStatus = new JLabel();

        setBackground(new Color(255, 255, 255));
        setOpaque(false);

        pnlTop.setName("pnlTop"); // NOI18N
        pnlTop.setOpaque(false);
        pnlTop.setLayout(new GridBagLayout());

        toolbar.setBackground(new Color(255, 204, 204));
        toolbar.setFloatable(false);
        toolbar.setRollover(true);
        toolbar.setName("toolbar"); // NOI18N
        toolbar.setOpaque(false);

        cmdFind.setIcon(new ImageIcon(getClass().getResource("/daltetec/gui/icons/filefind.png"))); // NOI18N
        cmdFind.setToolTipText("Find");
        cmdFind.setFocusable(false);
        cmdFind.setHorizontalTextPosition(SwingConstants.CENTER);
        cmdFind.setName("cmdFind"); // NOI18N
        cmdFind.setOpaque(false);
        cmdFind.setVerticalTextPosition(SwingConstants.BOTTOM);
        cmdFind.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt
) {
                cmdFindActionPerformed(evt);
            }
        });

        toolbar.add(cmdFind);

        cmdTableOptions.setIcon(new ImageIcon(getClass().getResource("/daltetec/gui/icons/gear.png"))); // NOI18N
        cmdTableOptions.setToolTipText("Table options");
        cmdTableOptions.setFocusable(false);
        cmdTableOptions.setHorizontalTextPosition(SwingConstants.CENTER);
        cmdTableOptions.setName("cmdTableOptions"); // NOI18N
        cmdTableOptions.setOpaque(false);
        cmdTableOptions.setVerticalTextPosition(SwingConstants.BOTTOM);
        cmdTableOptions.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt
) {
                cmdTableOptionsActionPerformed(evt);
            }
        });

        toolbar.add(cmdTableOptions);

        cmdTlbClose.setIcon(new ImageIcon(getClass().getResource("/daltetec/gui/icons/close.png"))); // NOI18N
        cmdTlbClose.setToolTipText("Close dialog");
        cmdTlbClose.setFocusable(false);
        cmdTlbClose.setHorizontalTextPosition(SwingConstants.CENTER);
        cmdTlbClose.setName("cmdTlbClose"); // NOI18N
        cmdTlbClose.setOpaque(false);
        cmdTlbClose.setVerticalTextPosition(SwingConstants.BOTTOM);
        // No action listener is attached here; callers reach the button through getCmdClose.
        toolbar.add(cmdTlbClose);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // One grid row: toolbar at column 0, filler at 1, filter field at 2.
        pnlTop.add(toolbar, gridBagConstraints);

        filler1.setName("filler1"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        pnlTop.add(filler1, gridBagConstraints);

        filterField.setName("filterField"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        pnlTop.add(filterField, gridBagConstraints);

        pnlTable.setName("pnlTable"); // NOI18N
        pnlTable.setOpaque(false);
        pnlTable.setLayout(new BorderLayout());

        scrlPane.setBorder(null);
        scrlPane.setName("scrlPane"); // NOI18N

        table.setFillsViewportHeight(true);
        table.setName("GroupTablePanel.table"); // NOI18N
        table.setShowHorizontalLines(false);
        table.setShowLeafNodeTreeLines(false);
        table.setShowSortOrderNumber(false);
        table.setShowVerticalLines(false);
        scrlPane.setViewportView(table);

        pnlTable.add(scrlPane, BorderLayout.CENTER);

        pnlBottom.setBackground(new Color(255, 255, 255));
        pnlBottom.setName("pnlBottom"); // NOI18N
        pnlBottom.setOpaque(false);

        lblStatus.setName("lblStatus"); // NOI18N

        GroupLayout pnlBottomLayout = new GroupLayout(pnlBottom);
        pnlBottom.setLayout(pnlBottomLayout);
        pnlBottomLayout.setHorizontalGroup(
            pnlBottomLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(lblStatus, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE , Short.MAX_VALUE)
        );
        pnlBottomLayout.setVerticalGroup(
            pnlBottomLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(lblStatus, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 26, Short.MAX_VALUE)
        );

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(pnlTable, GroupLayout.DEFAULT_SIZE, 659, Short.MAX_VALUE)
            .addComponent(pnlBottom, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE , Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addComponent(pnlTop, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE , Short.MAX_VALUE)
                .addContainerGap())
        );
        // Stacks top, table and bottom panels with no gaps; only pnlTable grows vertically, the
        // other two keep their preferred height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(pnlTop, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(pnlTable, GroupLayout.DEFAULT_SIZE, 352, Short.MAX_VALUE)
                .addGap(0, 0, 0)
                .addComponent(pnlBottom, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0))
        );
    }// </editor-fold>//GEN-END:initComponents

    private void cmdTableOptionsActionPerformed(ActionEvent evt
) {// GEN-FIRST:event_cmdTableOptionsActionPerformed
        // Column -1 means the menu is not tied to a header column; it is shown just under the
        // button, overlapping it by one pixel.
        headerPopupMenu.getPopupMenu( -1).show( cmdTableOptions, 1, cmdTableOptions.getHeight() - 1);
    }// GEN-LAST:event_cmdTableOptionsActionPerformed

    private void cmdFindActionPerformed(ActionEvent evt
) {// GEN-FIRST:event_cmdFindActionPerformed
        // JButton does not toggle its own selected state; only the installer's open and close set
        // it, so it tracks whether the bar is showing.
        if (!cmdFind.isSelected())
            searchbleBarInstaller.openSearchBar( searchableBar);
        else
            searchbleBarInstaller.closeSearchBar( searchableBar);
    }// GEN-LAST:event_cmdFindActionPerformed
}
