/*
 * A modal Swing dialog lists several candidate rows and lets the user pick one. A caller loads the
 * rows with setData, may set a label with setActionName, then shows the dialog. Afterwards it
 * reads the public OK flag and, if that is true, getSelectedRow. The OK button and a double-click
 * set OK to true, while Cancel sets it false. Closing the window leaves OK as it was, which is
 * false unless it was set before. Every fixed caption comes from the messages array that the
 * static initializer fills.
 */
package scanclient.gui;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import daltetec.gui.components.DialogEx;

public class IndexDbActionMultiMatchDialog extends DialogEx {

    /**
     * Read by the caller once the dialog closes. It becomes true only in cmdOKActionPerformed,
     * which a double-click on the table also reaches through doClick.
     */
    public boolean OK = false;
    /**
     * Stays null until setData runs, so getSelectedRow depends on setData having been called
     * first.
     */
    private DefaultTableModel model = null;
    private JButton cmdCancel;
    private JButton cmdOK;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JLabel lblActionName;
    private JLabel lblDatabase;
    private JLabel lblMsg;
    private JLabel lblRow;
    private JTable tbl;

    /** Creates new form IndexDbActionMultiMatchDialog */
    public IndexDbActionMultiMatchDialog(java.awt.Window parent, boolean modal) {
        super(parent, modal);
        initComponents();
        translate();
        // Enter anywhere in the dialog presses OK, unless a component handles the key itself.
        getRootPane().setDefaultButton(cmdOK);
        // Binds Enter to the action key stored in messages[3] while focus is inside the table.
        // This replaces the table's own Enter binding at that focus condition, which would
        // otherwise move the selection to the next row.
        tbl.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), messages[3]);
    }

    /**
     * Builds a new read-only model from copies of the given rows. Each inner list becomes one
     * table row, and header gives the column names in order. If there is at least one row, the
     * first row is selected, so pressing OK right away still yields a row.
     */
    public void setData(List<List> rows, List<String> header) {
        Vector data = new Vector();
        for (List row : rows) data.add(new Vector(row));
        Vector colNames = new Vector(header);
        // Overriding isCellEditable stops double-clicks from starting a cell edit, so they reach
        // the mouse listener that confirms the choice.
        model = new DefaultTableModel(data, colNames) {

            @Override
            public boolean isCellEditable(int row, int col) {
                return false;
            }
        };
        tbl.setModel(model);
        tbl.setRowHeight(18);
        // With an empty rows list nothing is selected, and tbl.getSelectedRow would then report
        // -1.
        if (rows.size() > 0) {
            tbl.getSelectionModel().setSelectionInterval(0, 0);
        }
    }

    /**
     * Returns selected data row
     *
     * @return Selected data row
     */
    public List getSelectedRow() {
        // Uses the table's selected view index directly as an index into the model's data vector.
        // This is correct here because no sorter or filter is installed, so view and model row
        // order are the same. The method needs a selected row and a model set by setData.
        return (List) model.getDataVector().get(tbl.getSelectedRow());
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        tbl = new JTable();
        jPanel1 = new JPanel();
        cmdCancel = new JButton();
        cmdOK = new JButton();
        lblRow = new JLabel();
        lblDatabase = new JLabel();
        lblActionName = new JLabel();
        lblMsg = new JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(messages[0]);
        setName(messages[5]);

        // An empty placeholder model is used until setData replaces it.
        tbl.setModel(new DefaultTableModel(
                new Object[0][],
                new String[0]));
        tbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tbl.getTableHeader().setReorderingAllowed(false);
        tbl.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                tblMouseClicked(evt);
            }
        });
        tbl.addKeyListener(new java.awt.event.KeyAdapter() {

            @Override
            public void keyReleased(java.awt.event.KeyEvent evt) {
                tblKeyReleased(evt);
            }
        });

        jScrollPane1.setViewportView(tbl);

        // Limits column selection to single selection as well, which together with the row mode
        // above keeps selection to one cell at a time.
        tbl.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        cmdCancel.setText(messages[8]);
        cmdCancel.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdCancelActionPerformed(evt);
            }
        });

        cmdOK.setText(messages[1]);
        cmdOK.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdOKActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // The container gap of 502 at its preferred size, which can grow without limit, pushes the
        // OK and Cancel buttons to the right edge.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap(502, Short.MAX_VALUE)
                .add(cmdOK)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(cmdCancel)
                .addContainerGap())
        );

        // The buttons share a baseline and sit at the bottom of the panel, with flexible space
        // above them.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(cmdCancel)
                    .add(cmdOK))
                .addContainerGap())
        );

        // Sets the label to its own current font, so the row label keeps the default plain style,
        // unlike the two bold labels below.
        lblRow.setFont(lblRow.getFont());
        lblRow.setText(messages[2]);

        lblDatabase.setFont(lblDatabase.getFont().deriveFont(lblDatabase.getFont().getStyle() | java.awt.Font.BOLD));
        lblDatabase.setText(messages[7]);

        lblActionName.setText(messages[6]);

        lblMsg.setFont(lblMsg.getFont().deriveFont(lblMsg.getFont().getStyle() | java.awt.Font.BOLD));
        lblMsg.setForeground(new Color(0, 51, 255));
        lblMsg.setHorizontalAlignment(SwingConstants.CENTER);
        lblMsg.setText(messages[4]);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The table scroll pane and the message label get a preferred width of 631 and may widen.
        // The database label and the action name sit side by side, and the action name takes up
        // the remaining width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(lblRow)
                        .add(0, 435, Short.MAX_VALUE))
                    .add(GroupLayout.TRAILING, jScrollPane1, GroupLayout.DEFAULT_SIZE, 631, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(lblDatabase)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(lblActionName, GroupLayout.DEFAULT_SIZE, 503, Short.MAX_VALUE))
                    .add(lblMsg, GroupLayout.DEFAULT_SIZE, 631, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Top to bottom the order is the database and action-name row, a fixed 9-pixel gap, the
        // message, the row label, the table (preferred height 315, able to grow), and then the
        // button panel at its preferred height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lblDatabase)
                    .add(lblActionName))
                .add(9, 9, 9)
                .add(lblMsg)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(lblRow)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 315, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
        pack();
    }

    /**
     * Sets the flag before dispose so the caller sees it once the modal dialog returns.
     */
    private void cmdOKActionPerformed(java.awt.event.ActionEvent evt) {
        OK = true;
        dispose();
    }

    private void cmdCancelActionPerformed(java.awt.event.ActionEvent evt) {
        OK = false;
        dispose();
    }

    /**
     * Consumes the release of Enter so listeners that come later do not act on it.
     */
    private void tblKeyReleased(java.awt.event.KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            evt.consume();
        }
    }

    private void tblMouseClicked(java.awt.event.MouseEvent evt) {
        // Routes a double-click through the OK button so the result is the same as pressing OK.
        if (evt.getClickCount() == 2) {
            cmdOK.doClick();
        }
    }

    /**
     * Package-private hook that replaces the default caption of the action-name label.
     */
    void setActionName(String s) {
        lblActionName.setText(s);
    }

    /**
     * Holds nine captions by index: title, OK text, row label, the Enter action key, message,
     * component name, action name, database label and cancel text.
     */
    private static final String[] messages;

    // Decodes the encoded UI strings chunk by chunk with a rotating XOR mask.
    static {
        String[] decoded = new String[9];
        int index = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\u0010';
        int position = -1;
        // Each pass of this outer loop takes one chunk of encoded starting at position. The char
        // that follows a chunk gives the length of the next chunk. The first chunk's length is
        // fixed at 16.
        outer: while (true) {
            int key = 99;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int pass = -1;
            // There are two source strings. Pass -1 uses key 99, and the default branch goes back
            // to outer for every further chunk. When the first source runs out, the second one is
            // loaded and pass 0 uses key 155. Both passes write into decoded through the shared
            // index counter, in order.
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int charIndex = 0;
                while (true) {
                    if (charCount <= charIndex) {
                        String value = new String(chars).intern();
                        switch (pass) {
                            case 0:
                                decoded[index++] = value;
                                // In pass 0, reaching the end of the second source is the only
                                // exit from the loop, and this is where decoded is published as
                                // messages.
                                if ((position += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(position);
                                    break;
                                }
                                messages = decoded;
                                break outer;
                            default:
                                decoded[index++] = value;
                                if ((position += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(position);
                                    continue outer;
                                }
                                encoded = "";
                                encodedLength = ""
                                        .length();
                                chunkLength = '\u0010';
                                position = -1;
                                break;
                        }
                        key = 155;
                        position++;
                        chunk = encoded.substring(position, position + chunkLength);
                        pass = 0;
                        break;
                    }
                    int mask;
                    // The mask repeats every 7 characters by index within the chunk. For example,
                    // charIndex 9 gives 9 % 7 = 2, so mask 109. The char is then XORed with key ^
                    // mask.
                    switch (charIndex % 7) {
                        case 0:
                            mask = 163;
                            break;
                        case 1:
                            mask = 82;
                            break;
                        case 2:
                            mask = 109;
                            break;
                        case 3:
                            mask = 99;
                            break;
                        case 4:
                            mask = 152;
                            break;
                        case 5:
                            mask = 176;
                            break;
                        default:
                            mask = 151;
                            break;
                    }
                    chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
                    charIndex++;
                }
            }
        }
    }

}
