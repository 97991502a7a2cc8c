/*
 * Lets the user pick a database table for a data source through three linked lists that cascade
 * left to right. init fills the schemas map from the server's rows and puts its keys into lstC.
 * Selecting in lstC fills lstS from that map. Selecting in lstS asks the server for tables and
 * fills lstT, and selecting in lstT enables the Select button. Callers must run init before
 * showing the dialog, then read OK and call get once it hides.
 */
package scanclient.gui;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import scanclient.AppConfig;
import scanclient.model.DataSourceDef;

import daltetec.gui.components.DialogEx;
import daltetec.gui.utils.SwingUtils;
import daltetec.util.DbUtils;

public class DbTableLookupDialog extends DialogEx
{

	/**
	 * Groups the second column of each server row under its first column. Keys fill lstC and each
	 * value list fills lstS. Because this is a HashMap, lstC's order is unspecified, and a null
	 * key can be stored although it is never listed.
	 */
	private Map<String, List<String>> schemas = new HashMap<String, List<String>>();
	private DataSourceDef dataSource;
	/**
	 * Set to true only by the Select button. Cancel and the window's close box leave it unchanged,
	 * and nothing here resets it, so a reused dialog keeps a previous true.
	 */
	public boolean OK = false;

	static private Logger logger;

/**
	 * Creates new form DbTableLookupDialog
	 */
	public DbTableLookupDialog(Window parent, boolean modal)
	{
		// initComponents reads the static strings table, which the class's static initializer has
		// already filled by this point.
		super(parent, modal);
		initComponents();
		translate();
		SwingUtils.prepareJList(lstC);
		SwingUtils.prepareJList(lstS);
		SwingUtils.prepareJList(lstT);
		// Stays disabled until lstTValueChanged sees a selected table.
		cmdSelect.setEnabled(false);
	}

	public void init(DataSourceDef dsd)
	{
		// Any exception while loading rows is swallowed, so the dialog continues with whatever
		// rows were grouped before the failure.
		try
		{
			dataSource = dsd;
			List<String[]> rows = AppConfig.getServerConnection().getSchemas(dataSource);
			logger.debug(String.format(strings[18], rows.size(), dataSource.getName()));
			for (String[] row : rows)
			{
				// Each row must hold at least two entries; the first becomes a lstC key and the
				// second is appended to that key's list.
				String schema = row[0];
				String table = row[1];
				logger.debug(String.format(strings[6], schema, table));
				// Repeated first-column values share one list, and repeated second-column values
				// are kept as duplicates.
				if (!schemas.containsKey(schema))
					schemas.put(schema, new ArrayList<String>());
				schemas.get(schema).add(table);
			}
		} catch (Exception e)
		{
		}

		DefaultListModel dlm = new DefaultListModel();
		for (String schema : schemas.keySet())
			if (schema != null)
				dlm.addElement(schema);
		lstC.setModel(dlm);
		// lstC is disabled when the map has no non-null key, for example when every row's first
		// column is null.
		lstC.setEnabled(!dlm.isEmpty());		
		if (lstC.isEnabled())
		{
			// This selection fires lstC's listener, which fills lstS for the first key.
			lstC.setSelectedIndex(0);
		} else
		{
			// With no lstC entries no selection event fires, so the column is hidden and
			// lstCValueChanged is called directly. With lstC disabled it looks up the null key, so
			// rows whose first column was null still reach lstS.
			spC.setVisible(false);
			lblC.setVisible(false);
			lstCValueChanged(null);
		}
		// Selecting the first schema triggers the table query. When lstS is empty,
		// lstSValueChanged is called directly so lstT gets an empty model.
		if (lstS.getModel().getSize() > 0)
			lstS.setSelectedIndex(0);
		else
			lstSValueChanged(null);
	}

	/**
	 * Any of the three selections may be null; for instance, lstC yields null when it is empty.
	 * The server connection turns them into the qualified name stored in the TableDef, and its
	 * failures are rethrown unchecked.
	 */
	public DbUtils.TableDef get()
	{
		String catalog, schema, name, dbIndexName;
		catalog = (String) lstC.getSelectedValue();
		schema = (String) lstS.getSelectedValue();
		name = (String) lstT.getSelectedValue();
		try
		{
			dbIndexName = AppConfig.getServerConnection().getFullyQualifiedTableName(dataSource, catalog, schema, name);
		} catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		return new DbUtils.TableDef(catalog, schema, name, dbIndexName);
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel2 = new JPanel();
        spC = new JScrollPane();
        lstC = new JList();
        lblS = new JLabel();
        lblC = new JLabel();
        jScrollPane2 = new JScrollPane();
        lstS = new JList();
        jScrollPane3 = new JScrollPane();
        lstT = new JList();
        lblT = new JLabel();
        cmdCancel = new JButton();
        cmdSelect = new JButton();

        // Closing the window disposes the dialog without setting OK.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Display texts come from this class's resource map, keyed by entries of the strings
        // table.
        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(DbTableLookupDialog.class);
        setTitle(resourceMap.getString(strings[17])); // NOI18N
        setName(strings[2]); // NOI18N

        jPanel2.setName(strings[14]); // NOI18N

        spC.setName(strings[5]); // NOI18N

        lstC.setName(strings[1]); // NOI18N
        // Each list's selection listener drives the next list, forming the
        // catalog-to-schema-to-table cascade.
        lstC.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                lstCValueChanged(evt);
            }
        });
        spC.setViewportView(lstC);

        lblS.setText(resourceMap.getString(strings[8])); // NOI18N
        lblS.setName(strings[22]); // NOI18N

        lblC.setText(resourceMap.getString(strings[7])); // NOI18N
        lblC.setName(strings[0]); // NOI18N

        jScrollPane2.setName(strings[4]); // NOI18N

        lstS.setName(strings[10]); // NOI18N
        lstS.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                lstSValueChanged(evt);
            }
        });
        jScrollPane2.setViewportView(lstS);

        jScrollPane3.setName(strings[19]); // NOI18N

        lstT.setName(strings[21]); // NOI18N
        lstT.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                lstTValueChanged(evt);
            }
        });
        jScrollPane3.setViewportView(lstT);

        lblT.setText(resourceMap.getString(strings[9])); // NOI18N
        lblT.setName(strings[11]); // NOI18N

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        // Three columns sit side by side, each made of a label over a scroll pane. The panes start
        // at 162 to 164 pixels wide and can grow without limit.
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(spC, GroupLayout.DEFAULT_SIZE, 162, Short.MAX_VALUE)
                        .addComponent(lblC))
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(lblS)
                        .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 164, Short.MAX_VALUE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 164, Short.MAX_VALUE)
                        .addComponent(lblT))
                    .addContainerGap())
        );
        // Each label sits above its list, and every list starts 233 pixels tall.
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel2Layout.createParallelGroup(Alignment.TRAILING)
                        .addGroup(jPanel2Layout.createSequentialGroup()
                            .addComponent(lblC)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(spC, GroupLayout.DEFAULT_SIZE, 233, Short.MAX_VALUE))
                        .addGroup(jPanel2Layout.createSequentialGroup()
                            .addComponent(lblT)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 233, Short.MAX_VALUE))
                        .addGroup(Alignment.LEADING, jPanel2Layout.createSequentialGroup()
                            .addComponent(lblS)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 233, Short.MAX_VALUE)))
                    .addContainerGap())
        );

        cmdCancel.setText(resourceMap.getString(strings[13])); // NOI18N
        cmdCancel.setName(strings[16]); // NOI18N
        cmdCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cmdCancelActionPerformed(evt);
            }
        });

        cmdSelect.setText(resourceMap.getString(strings[15])); // NOI18N
        cmdSelect.setName(strings[3]); // NOI18N
        cmdSelect.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cmdSelectActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The two buttons are right-aligned below the panel, with a leading gap of at least 367
        // pixels.
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                    .addContainerGap(367, Short.MAX_VALUE)
                    .addComponent(cmdSelect)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(cmdCancel)
                    .addContainerGap())
                .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                    .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(cmdCancel)
                        .addComponent(cmdSelect))
                    .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

	/**
	 * Rebuilds lstS from the schemas map for the current lstC value, while showing a wait cursor.
	 */
	private void lstCValueChanged(ListSelectionEvent evt)
	{
		try
		{
			this.setCursor(AppConfig.WAIT_CURSOR);
			DefaultListModel dlm = new DefaultListModel();
			String catalog = null;
			if (lstC.isEnabled())
				catalog = (String) lstC.getSelectedValue();
			// When lstC is enabled but nothing is selected, catalog stays null and lstS gets an
			// empty model.
			if (catalog != null || !lstC.isEnabled())
			{
				List<String> xx = schemas.get(catalog);
				if (xx != null)
					for (String string : xx)
						dlm.addElement(string);
			}
			lstS.setModel(dlm);
		} catch (Exception ex)
		{
			// On failure the table list is refreshed from lstS's current selection instead of
			// rebuilding lstS.
			lstSValueChanged(null);
		} finally
		{
			// The cursor is restored on every path, including the exception path.
			this.setCursor(AppConfig.DEFAULT_CURSOR);
		}
	}

	/**
	 * Queries the server for the selected schema's tables on every selection change, with no
	 * caching. The lstC value is passed as catalog, or null when lstC is disabled.
	 */
	private void lstSValueChanged(ListSelectionEvent evt)
	{
		try
		{
			this.setCursor(AppConfig.WAIT_CURSOR);
			DefaultListModel dlm = new DefaultListModel();
			String catalog = null;
			if (lstC.isEnabled())
				catalog = (String) lstC.getSelectedValue();
			String schema = (String) lstS.getSelectedValue();
			try
			{
				// A null schema skips the query, so lstT is cleared with an empty model.
				if (schema != null)
				{
					List<String> xx = AppConfig.getServerConnection().getTablesForSchema(dataSource, catalog, schema);
					logger.debug(String.format(strings[12], xx.size(), dataSource.getName(), catalog, schema));
					for (String table : xx)
					{
						dlm.addElement(table);
					}
				}
				lstT.setModel(dlm);
			} catch (Exception e)
			{
				// The error is logged with the schema and rethrown, so lstT keeps its old model
				// and the exception leaves the listener; the finally block still resets the
				// cursor.
				logger.error(strings[20] + schema, e);
				throw new RuntimeException(e);
			}
		} finally
		{
			this.setCursor(AppConfig.DEFAULT_CURSOR);
		}
	}


private void cmdCancelActionPerformed(ActionEvent evt)//GEN-FIRST:event_cmdCancelActionPerformed
{//GEN-HEADEREND:event_cmdCancelActionPerformed
	// Hides the dialog and leaves OK as it was.
	setVisible(false);
}//GEN-LAST:event_cmdCancelActionPerformed

private void cmdSelectActionPerformed(ActionEvent evt)//GEN-FIRST:event_cmdSelectActionPerformed
{//GEN-HEADEREND:event_cmdSelectActionPerformed
	// OK is set before hiding so a modal caller, whose setVisible(true) returns once the dialog
	// hides, already sees it.
	OK = true;
	setVisible(false);
}//GEN-LAST:event_cmdSelectActionPerformed

    private void lstTValueChanged(ListSelectionEvent evt) {//GEN-FIRST:event_lstTValueChanged
		// Select is usable only while a table is selected in lstT.
		cmdSelect.setEnabled(lstT.getSelectedValue() != null);
    }//GEN-LAST:event_lstTValueChanged


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton cmdCancel;
    private JButton cmdSelect;
    private JPanel jPanel2;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane3;
    private JLabel lblC;
    private JLabel lblS;
    private JLabel lblT;
    private JList lstC;
    private JList lstS;
    private JList lstT;
    /**
     * init hides spC and lblC when lstC has no entries.
     */
    private JScrollPane spC;
    // End of variables declaration//GEN-END:variables

	private static final String[] strings;

	// Decodes the string table used by this class and creates the logger.
	static
	{
		// Holds 23 entries, indexed 0 to 22 by the rest of the class.
		String[] decoded = new String[23];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = 4;
		int pos = -1;

		outer:
		while (true)
		{
			int seed = 220;
			pos++;
			String chunk = data.substring(pos, pos + chunkLength);
			int phase = -1;

			// Each chunk's characters are XORed with the seed combined with a key that cycles
			// every seven positions. The character after a chunk gives the length of the next
			// chunk.
			while (true)
			{
				char[] chars = chunk.toCharArray();
				for (int i = 0; i < chars.length; i++)
				{
					int key;
					switch (i % 7)
					{
						case 0:
							key = 42;
							break;
						case 1:
							key = 243;
							break;
						case 2:
							key = 240;
							break;
						case 3:
							key = 107;
							break;
						case 4:
							key = 9;
							break;
						case 5:
							key = 51;
							break;
						default:
							key = 9;
							break;
					}
					chars[i] = (char) (chars[i] ^ (seed ^ key));
				}
				String value = new String(chars).intern();

				decoded[count++] = value;
				pos += chunkLength;
				// After a phase-0 chunk, reaching the end of the data stops decoding. The first
				// pass instead switches to a second data block, decoded with seed 183.
				if (phase == 0)
				{
					if (pos < dataLength)
					{
						chunkLength = data.charAt(pos);
					} else
					{
						break outer;
					}
				} else
				{
					if (pos < dataLength)
					{
						chunkLength = data.charAt(pos);
						continue outer;
					}
					data = "";
					dataLength = data.length();
					chunkLength = 4;
					pos = -1;
				}
				seed = 183;
				pos++;
				chunk = data.substring(pos, pos + chunkLength);
				phase = 0;
			}
		}
		strings = decoded;
		// The logger is created only after the strings table is assigned; init and the list
		// handlers rely on both.
		logger = Logger.getLogger(DbTableLookupDialog.class);
	}

}
