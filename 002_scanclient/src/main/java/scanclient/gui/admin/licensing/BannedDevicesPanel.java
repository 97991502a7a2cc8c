package scanclient.gui.admin.licensing;

import com.miriria.scanserver.clientapi.ScanServerException_Exception;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.SortableTableModel;
import com.jidesoft.grid.TableModelWrapperUtils;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListSelectionModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import scanclient.AppConfig;
import scanclient.gui.utils.ErrorHandler;

import daltetec.gui.components.PanelEx;
import daltetec.gui.utils.LocalizedQuickTableFilterField;
import daltetec.gui.utils.SwingUtils;
import daltetec.licensing.NamedLicenseEntry;

public class BannedDevicesPanel extends PanelEx {


    /** Creates new form BannedDevicesPanel */
    public BannedDevicesPanel() {
        initComponents();

        SwingUtils.prepareJTable(bannedTable);
        bannedSelectionModel = new DefaultListSelectionModel();
        bannedTable.setSelectionModel(bannedSelectionModel);
        bannedTable.getTableHeader().setReorderingAllowed(true);

        bannedFilterField.setHintText(getTransMsg(stringTable[4]));

        bannedTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent evt) {
                bannedSelectionChanged();
            }
        });

        bannedTable.getModel().addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                bannedSelectionChanged();
            }
        });
    }

    public void initialize(int unlicensedModelId) {

        bannedModel = new NamedLicensesTableModel(false, unlicensedModelId);
        bannedFilterField.setTableModel(bannedModel);

        bannedTable.setModel(new SortableTableModel(bannedFilterField.getDisplayTableModel()));
    }

    public void setBannedLicenses(List<NamedLicenseEntry> licenses) {
        bannedModel.setEntries(licenses);
        bannedSelectionModel.clearSelection();
        cmdDeleteAllBanned.setEnabled(bannedModel.getRowCount() > 0);
        bannedSelectionChanged();
    }

    private void bannedSelectionChanged() {
        int selRows = bannedTable.getSelectedRows().length;
        cmdDeleteSelectedBanned.setEnabled(selRows > 0);
        if (selRows > 0) {
            bannedStatusLbl.setText(getTransMsg(stringTable[6],
                    selRows, bannedTable.getRowCount()));
        } else {
            bannedStatusLbl.setText(getTransMsg(stringTable[1],
                    bannedTable.getRowCount()));
        }
    }

    @Override
    protected String getTransSectionName() {
        return stringTable[11];
    }

    private static final String[] stringTable;
    static {
        // Two packed blocks of length-prefixed chunks, each decoded with its own key
        String[] stringPool = new String[22];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '$';
        int pos = -1;
        int key = 175;
        boolean secondBlock = false;
        while (true) {
            pos++;
            stringPool[count++] = decodeChunk(packed.substring(pos, pos + chunkLength), key);
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            secondBlock = true;
            packed = "";
            packedLength = "".length();
            chunkLength = '\u000f';
            pos = -1;
            key = 137;
        }
        stringTable = stringPool;
    }

    private static String decodeChunk(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 231;
                    break;
                case 1:
                    mask = 166;
                    break;
                case 2:
                    mask = 73;
                    break;
                case 3:
                    mask = 55;
                    break;
                case 4:
                    mask = 155;
                    break;
                case 5:
                    mask = 159;
                    break;
                default:
                    mask = 235;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    private NamedLicensesTableModel bannedModel;
    private ListSelectionModel bannedSelectionModel;

    // Variables declaration - do not modify
    private LocalizedQuickTableFilterField bannedFilterField;
    private JLabel bannedStatusLbl;
    private SortableTable bannedTable;
    private JButton cmdDeleteAllBanned;
    private JButton cmdDeleteSelectedBanned;
    private JPanel jPanel6;
    private JPanel jPanel7;
    private JScrollPane jScrollPane2;
    private JToolBar jToolBar2;
    // End of variables declaration

    private void initComponents() {

        jPanel6 = new JPanel();
        jToolBar2 = new JToolBar();
        cmdDeleteSelectedBanned = new JButton();
        cmdDeleteAllBanned = new JButton();
        bannedFilterField = new LocalizedQuickTableFilterField();
        jScrollPane2 = new JScrollPane();
        bannedTable = new SortableTable() {
            @Override
            public String getToolTipText(MouseEvent event) {
                return SwingUtils.getTableCellToolTip(this, event);
            }
            @Override
            public Point getToolTipLocation(MouseEvent event) {
                return SwingUtils.getTableCellToolTipLocation(this, event);
            }
        };
        jPanel7 = new JPanel();
        bannedStatusLbl = new JLabel();

        jPanel6.setName(stringTable[5]);
        jPanel6.setOpaque(false);

        jToolBar2.setFloatable(false);
        jToolBar2.setRollover(true);
        jToolBar2.setName(stringTable[9]);
        jToolBar2.setOpaque(false);

        cmdDeleteSelectedBanned.setIcon(new ImageIcon(getClass().getResource(stringTable[10])));
        cmdDeleteSelectedBanned.setToolTipText(stringTable[14]);
        cmdDeleteSelectedBanned.setDefaultCapable(false);
        cmdDeleteSelectedBanned.setName(stringTable[13]);
        cmdDeleteSelectedBanned.setOpaque(false);
        cmdDeleteSelectedBanned.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cmdDeleteSelectedBannedActionPerformed(evt);
            }
        });
        jToolBar2.add(cmdDeleteSelectedBanned);

        cmdDeleteAllBanned.setIcon(new ImageIcon(getClass().getResource(stringTable[21])));
        cmdDeleteAllBanned.setToolTipText(stringTable[18]);
        cmdDeleteAllBanned.setName(stringTable[17]);
        cmdDeleteAllBanned.setOpaque(false);
        cmdDeleteAllBanned.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cmdDeleteAllBannedActionPerformed(evt);
            }
        });
        jToolBar2.add(cmdDeleteAllBanned);

        bannedFilterField.setName(stringTable[16]);


    GroupLayout jPanel6Layout = new GroupLayout(jPanel6);
    jPanel6.setLayout(jPanel6Layout);
    jPanel6Layout.setHorizontalGroup(
        jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(jPanel6Layout.createSequentialGroup()
            .addComponent(bannedFilterField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jToolBar2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        )
    );
    jPanel6Layout.setVerticalGroup(
        jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addComponent(jToolBar2, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        .addComponent(bannedFilterField, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
    );


        jScrollPane2.setName(stringTable[15]);
        jScrollPane2.setOpaque(false);

        bannedTable.setName(stringTable[8]);
        bannedTable.setOpaque(false);
        jScrollPane2.setViewportView(bannedTable);

        jPanel7.setName(stringTable[12]);
        jPanel7.setOpaque(false);

        bannedStatusLbl.setText(stringTable[3]);
        bannedStatusLbl.setName(stringTable[20]);

    GroupLayout jPanel7Layout = new GroupLayout(jPanel7);
    jPanel7.setLayout(jPanel7Layout);
    jPanel7Layout.setHorizontalGroup(
        jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(jPanel7Layout.createSequentialGroup()
            .addComponent(bannedStatusLbl)
            .addGap(0, 0, Short.MAX_VALUE)
        )
    );
    jPanel7Layout.setVerticalGroup(
        jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addComponent(bannedStatusLbl)
    );


    GroupLayout layout = new GroupLayout(this);
    setLayout(layout);
    layout.setHorizontalGroup(
        layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
            .addContainerGap()
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jPanel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                .addComponent(jPanel7, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            )
            .addContainerGap()
        )
    );
    layout.setVerticalGroup(
        layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
            .addContainerGap()
            .addComponent(jPanel6, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 227, Short.MAX_VALUE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jPanel7, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addContainerGap()
        )
    );

  }

  private void cmdDeleteSelectedBannedActionPerformed(java.awt.event.ActionEvent evt) {
    int[] selRows = bannedTable.getSelectedRows();
    if (selRows.length > 0 && JOptionPane.showConfirmDialog(this,
            getTransMsg(stringTable[7]), getTransMsg(stringTable[19]),
            JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
        List<String> machineNames = new ArrayList<String>(selRows.length);
        for (int row : selRows) {
            int modelRow = TableModelWrapperUtils.getActualRowAt(bannedTable.getModel(), row);
                machineNames.add(bannedModel.getEntryAt(modelRow).getName());
        }
        try {
            setBannedLicenses(AppConfig.getServerConnection().removeNamesFromBanned(machineNames));
        } catch (ScanServerException_Exception ex) {
            ErrorHandler.handleError(this, getTransMsg(stringTable[2]), ex);
        }
    }
  }

  private void cmdDeleteAllBannedActionPerformed(java.awt.event.ActionEvent evt) {
    if (JOptionPane.showConfirmDialog(this,
            getTransMsg(stringTable[0]), getTransMsg(stringTable[19]),
            JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
        List<String> machineNames = null;
        int rowCount = bannedTable.getRowCount();
        // When a filter hides rows, only the visible entries are removed
        if (rowCount != bannedModel.getRowCount()) {
            machineNames = new ArrayList<String>(rowCount);
                    for (int i = 0; i < rowCount; i++) {
                        int modelRow = TableModelWrapperUtils.getActualRowAt(bannedTable.getModel(), i);
                        machineNames.add(bannedModel.getEntryAt(modelRow).getName());
                    }
                }
                try {
                    if (machineNames == null) {
                        AppConfig.getServerConnection().removeAllNamesFromBanned();
                        setBannedLicenses(new ArrayList<NamedLicenseEntry>());
                    } else {
                        setBannedLicenses(AppConfig.getServerConnection().removeNamesFromBanned(machineNames));
            }
        } catch (ScanServerException_Exception ex) {
            ErrorHandler.handleError(this, getTransMsg(stringTable[2]), ex);
        }
    }
  }

}
