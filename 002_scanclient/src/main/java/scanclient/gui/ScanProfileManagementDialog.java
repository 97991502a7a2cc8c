/*
 * Shows the user's scan profiles in a sortable table and lets them create, duplicate, edit and
 * delete profiles through buttons or a double-click. A caller loads profiles with setProfiles, and
 * optionally setJobs, then shows the dialog and afterwards reads the edited list back with
 * getProfiles. The inner table model holds the working list, and each button handler changes it
 * through addProfile, replace or removeProfile, which fire the table events that refresh the view.
 * Selection changes drive updateButtonStates. Edits go through ScanProfileEditorDialog, and its
 * result is applied only when it was confirmed.
 */
package scanclient.gui;

import com.miriria.tc.model.object.ScanSource;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.ColumnIdentifierTableModel;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.StyleModel;
import com.jidesoft.grid.TableModelWrapperUtils;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;

import scanclient.AppConfig;
import scanclient.gui.utils.ErrorHandler;
import scanclient.model.Job;
import scanclient.model.ScanProfile;

import daltetec.gui.components.DialogEx;
import daltetec.gui.utils.SwingUtils;

/**
 * Scan profile management ui.
 */
public class ScanProfileManagementDialog extends DialogEx {

	private static Logger logger;

	/**
	 * Created lazily by getProfilesModel and always read through that method, so initComponents
	 * can bind the table to it before anything else uses it.
	 */
	private ScanProfilesTableModel profilesModel;

	/**
	 * Used only by the delete check, and stays null until setJobs is called; while null, that
	 * check is skipped.
	 */
	private List<Job> jobs = null;

	private static final String[] messages;

	// Decodes the packed, XOR-obfuscated string table
	static {
		int[] keyTable = new int[] { 226, 1, 15, 247, 43, 7, 89 };
		String[] decoded = new String[26];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// The first entry has a fixed length; each later length is read from the character that
		// follows the previous chunk.
		int chunkLength = '\t';
		int keyBase = 55;
		boolean secondPart = false;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				// Each character is XORed with keyBase and with a key value that cycles every 7
				// positions.
				chars[k] ^= keyBase ^ keyTable[k % 7];
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			// When the first packed text is used up, a second one is read with its own first
			// length and keyBase, appending to the same array; the loop ends after that second
			// pass.
			if (secondPart) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = 16;
			keyBase = 70;
			pos = -1;
			secondPart = true;
		}
		messages = decoded;
		// Runs once when the class loads, after the message table is filled, so the logger exists
		// and the AppConfig calls have run before any dialog is built.
		logger = Logger.getLogger(ScanProfileManagementDialog.class);
		AppConfig.ensureInitialized();
		AppConfig.verifyState();
	}


	public ScanProfileManagementDialog(Window owner, boolean modal) {
		super(owner, modal);
		// Components must exist before translate and the table preparation touch them, and
		// listeners are installed last.
		initComponents();
		translate();
		SwingUtils.prepareJTable(profilesTable);
		profilesTable.setShowHorizontalLines(true);
		installListeners();
	}

	/**
	 * Loads the list into the model, which drops global profiles, then selects currentProfile; the
	 * resulting selection event updates the buttons.
	 */
	public void setProfiles(List<ScanProfile> profiles, ScanProfile currentProfile) {
		getProfilesModel().setData(profiles);
		if (getProfilesModel().getRowCount() > 0) {
			int i = getProfilesModel().getIndexOf(currentProfile);
			profilesTable.getSelectionModel().setSelectionInterval(i, i);
		} else {
			// With no rows there is no selection event, so the buttons are refreshed directly.
			updateButtonStates();
		}
	}

	/**
	 * Returns a list of scan profiles for further use.
	 * 
	 * @param user include profiles that are not global
	 * @param net include global profiles
	 */
	public List<ScanProfile> getProfiles(boolean user, boolean net) {
		// The two conditions exclude each other, so with both flags set each profile is added
		// once. Only profiles held by the model are seen, and setData keeps only non-global ones.
		List<ScanProfile> ret = new ArrayList<ScanProfile>();
		for (ScanProfile p : getProfilesModel().getData()) {
			if (user && !p.isGlobal()) {
				ret.add(p);
			}
			if (net && p.isGlobal()) {
				ret.add(p);
			}
		}
		return ret;
	}

	public ArrayList<ScanProfile> getSelectedProfiles() {
		ArrayList<ScanProfile> ret = new ArrayList<ScanProfile>();
		// getSelectedRows gives view indices of the sortable table; each is mapped through the
		// sorting wrapper to the model row before the profile is fetched.
		for (int selRowModel : profilesTable.getSelectedRows()) {
			int selRow = TableModelWrapperUtils.getActualRowAt(profilesTable.getModel(), selRowModel);
			ret.add(getProfilesModel().getProfileAt(selRow));
		}
		return ret;
	}

	private void updateButtonStates() {
		// Edit and duplicate need exactly one selected row, while delete works on one or more.
		int count = profilesTable.getSelectedRowCount();
		cmdEdit.setEnabled(count == 1);
		cmdDelete.setEnabled(count >= 1);
		cmdDuplicate.setEnabled(count == 1);
	}

	private void installListeners() {
		profilesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent e) {
				// Skips intermediate events while a selection is still being dragged, so the
				// buttons update once per finished change.
				if (e.getValueIsAdjusting()) {
					return;
				}
				updateButtonStates();
			}

		});
	}

	/**
	 * Compares, ignoring case, against the name AppConfig derives for each profile in the model;
	 * used to find a free name when duplicating.
	 */
	public boolean profileNameExists(String name) {
		List<ScanProfile> profiles = getProfiles(true, true);
		for (ScanProfile p : profiles) {
			if (AppConfig.getProfileName(p).equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	public void setJobs(List<Job> jobs) {
		this.jobs = jobs;
	}

	/**
	 * Builds the dialog's components and layout.
	 */
	private void initComponents() {

		lblScanProfiles = new JLabel();
		cmdNew = new JButton();
		cmdEdit = new JButton();
		cmdDelete = new JButton();
		cmdDuplicate = new JButton();
		cmdClose = new JButton();
		jScrollPane2 = new JScrollPane();
		profilesTable = new SortableTable();

		// Closing the window disposes it, whereas the Close button only hides it.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setName(messages[20]);

		lblScanProfiles.setDisplayedMnemonic('f');
		lblScanProfiles.setText(messages[15]);
		lblScanProfiles.setName(messages[23]);

		cmdNew.setMnemonic('n');
		cmdNew.setText(messages[18]);
		cmdNew.setName(messages[12]);
		cmdNew.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				cmdNewActionPerformed(evt);
			}
		});

		cmdEdit.setMnemonic('e');
		cmdEdit.setText(messages[17]);
		cmdEdit.setEnabled(false);
		cmdEdit.setName(messages[19]);
		cmdEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				cmdEditActionPerformed(evt);
			}
		});

		cmdDelete.setMnemonic('d');
		cmdDelete.setText(messages[0]);
		cmdDelete.setEnabled(false);
		cmdDelete.setName(messages[5]);
		cmdDelete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				cmdDeleteActionPerformed(evt);
			}
		});

		cmdDuplicate.setMnemonic('p');
		cmdDuplicate.setText(messages[25]);
		cmdDuplicate.setName(messages[9]);
		cmdDuplicate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				cmdDuplicateActionPerformed(evt);
			}
		});

		cmdClose.setMnemonic('c');
		cmdClose.setText(messages[2]);
		cmdClose.setName(messages[3]);
		cmdClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				cmdCloseActionPerformed(evt);
			}
		});

		jScrollPane2.setName(messages[13]);

		// This call creates the model, because initComponents runs before any other use of it.
		profilesTable.setModel(getProfilesModel());
		profilesTable.setName(messages[10]);
		profilesTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				tblMouseClicked(evt);
			}
		});
		jScrollPane2.setViewportView(profilesTable);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addContainerGap().addGroup(
						layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
								layout.createSequentialGroup().addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 591, Short.MAX_VALUE).addPreferredGap(
										LayoutStyle.ComponentPlacement.UNRELATED).addGroup(
										layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(cmdEdit).addComponent(cmdNew).addComponent(
												cmdDelete).addComponent(cmdDuplicate).addComponent(cmdClose))).addComponent(lblScanProfiles)).addContainerGap()));

		layout.linkSize(SwingConstants.HORIZONTAL, new Component[] { cmdClose, cmdDelete, cmdDuplicate, cmdEdit, cmdNew });

		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addContainerGap().addComponent(lblScanProfiles).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(
						layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
								layout.createSequentialGroup().addComponent(cmdNew).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(
										cmdDuplicate).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(cmdEdit).addGap(18, 18, 18).addComponent(
										cmdDelete).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 153, Short.MAX_VALUE).addComponent(cmdClose)).addComponent(
								jScrollPane2, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)).addContainerGap()));

		pack();
	}

	private void cmdNewActionPerformed(ActionEvent evt) {
		// A new non-global profile with an empty name goes to the editor in new-profile mode,
		// along with the existing profiles.
		ScanProfile np = new ScanProfile(false);
		np.setName("");
		np.setCustomData(null);

		ScanProfileEditorDialog d = new ScanProfileEditorDialog(this, AppConfig.isWebCaptureEnabled(), AppConfig.isSaneEnabled(), getProfiles(true, true));
		d.setProfile(np, true);
		d.pack();
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		// Only a confirmed editor adds its result; cancelling leaves the model untouched.
		if (d.OK) {
			getProfilesModel().addProfile(d.getFinalProfile());
		}

	}

	private void cmdEditActionPerformed(ActionEvent evt) {
		// Needs at least one selected row, which the button state and the double-click check
		// provide; if several are selected, only the first is edited.
		ScanProfile orgp = getSelectedProfiles().get(0);
		ScanProfile p = editProfile(orgp, false);
		if (p == null) {
			return;
		}
		// Puts the edited profile in place of the original, in the same row.
		getProfilesModel().replace(orgp, p);
	}

	/**
	 * Returns the editor's confirmed result. It returns null when the profile's source is switched
	 * off in AppConfig, after an information message, or when the editor was cancelled; callers
	 * treat null as no change.
	 */
	private ScanProfile editProfile(ScanProfile p, boolean duplicate) {
		if (p.getSource() == ScanSource.WEBCAPTURE && !AppConfig.isWebCaptureEnabled()) {
			JOptionPane.showMessageDialog(this, getTransMsg(messages[21], new Object[] { AppConfig.getProfileName(p) }), getTransMsg(messages[22], new Object[0]), JOptionPane.INFORMATION_MESSAGE);
			return null;
		}
		if (p.getSource() == ScanSource.SANE && !AppConfig.isSaneEnabled()) {
			JOptionPane.showMessageDialog(this, getTransMsg(messages[7], new Object[] { AppConfig.getProfileName(p) }), getTransMsg(messages[24], new Object[0]), JOptionPane.INFORMATION_MESSAGE);
			return null;
		}
		ScanProfileEditorDialog d = new ScanProfileEditorDialog(this, AppConfig.isWebCaptureEnabled(), AppConfig.isSaneEnabled(), getProfiles(true, true));
		d.setProfile(p, duplicate);
		d.pack();
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		if (d.OK) {
			return d.getFinalProfile();
		} else {
			return null;
		}
	}

	private void cmdDeleteActionPerformed(ActionEvent evt) {
		// getSelectedProfiles returns a separate list, so removing rows inside the loop does not
		// disturb the iteration; each profile gets its own confirmation.
		for (ScanProfile p : getSelectedProfiles()) {
			int ret = JOptionPane.showOptionDialog(
					this,
					getTransMsg(messages[6], new Object[] { AppConfig.getProfileName(p) }),
					getTransMsg(messages[1], new Object[0]),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE,
					null,
					getTransArr(messages[4], 2),
					getTransMsg(messages[14], new Object[0]));

			if (ret == JOptionPane.YES_OPTION) {
				// delete it
				if (AppConfig.isServerMode()) {
					try {
						// In server mode the profile is deleted on the server first; if that
						// throws, the error is reported and the row stays in the model.
						AppConfig.getServerConnection().deleteScanProfile(p);
					} catch (Exception ex) {
						ErrorHandler.handleError(this, getTransMsg(messages[16], new Object[0]), ex);
						// cancel this delete
						continue;
					}
				} else if (AppConfig.isJobManagementEnabled() && jobs != null) {
					// Locally, with job management on and jobs set, a profile listed as allowed by
					// any job is kept, and the first such job is named in the message.
					Job inUseBy = null;
					for (Job j : jobs) {
						if (j.getAllowedScanProfiles().contains(p)) {
							inUseBy = j;
							break;
						}
					}
					if (inUseBy != null) {
						JOptionPane.showMessageDialog(this, getTransMsg(messages[8], new Object[] { AppConfig.getProfileName(p), inUseBy.getName() }));
						continue;
					}
				}
				// Reached only after a confirmed delete that passed the server step or the job
				// check.
				getProfilesModel().removeProfile(p);
			}

		}

	}

	private void cmdDuplicateActionPerformed(ActionEvent evt) {
		ArrayList<ScanProfile> sps = getSelectedProfiles();
		// Returns early unless exactly one row is selected.
		if (sps.size() == 0 || sps.size() > 1) {
			// invalid selection
			return;
		}
		ScanProfile orgp = sps.get(0);

		String basename = AppConfig.getProfileName(orgp);
		String dname;
		int i = 0;
		// Tries basename plus the separator in messages[11] plus 1, then 2 and so on, until
		// profileNameExists finds no clash, ignoring case. If the candidate ending in 1 is taken,
		// the one ending in 2 is used.
		do {
			dname = basename + messages[11] + (++i) + ""; //$NON-NLS-2$
		} while (profileNameExists(dname));

		// The clone gets the free name and is opened in duplicate mode; only a confirmed result is
		// added as a new row, and the original stays unchanged.
		ScanProfile newProfile = orgp.clone();
		newProfile.setName(dname);
		ScanProfile p = editProfile(newProfile, true);
		if (p == null) {
			return;
		}
		getProfilesModel().addProfile(p);
	}

	private void cmdCloseActionPerformed(ActionEvent evt) {
		// Hides instead of disposing, so the caller can still read the profiles after the dialog
		// closes.
		setVisible(false);
	}

	private void tblMouseClicked(MouseEvent evt) {
		if (evt.getClickCount() == 2) {
			// Double-clicks on empty space below the rows are ignored.
			if (profilesTable.rowAtPoint(evt.getPoint()) != -1) {
				cmdEditActionPerformed(null);
			}
		}
	}

	private ScanProfilesTableModel getProfilesModel() {
		if (profilesModel != null) {
			return profilesModel;
		}
		profilesModel = new ScanProfilesTableModel();
		return profilesModel;
	}

	private JButton cmdClose;

	private JButton cmdDelete;

	private JButton cmdDuplicate;

	private JButton cmdEdit;

	private JButton cmdNew;

	private JScrollPane jScrollPane2;

	private JLabel lblScanProfiles;

	private SortableTable profilesTable;

	/**
	 * Backs the table with its own ArrayList of profiles, reports rows and cell values from it,
	 * and gives the JIDE table a padded cell style and column identifiers.
	 */
	private class ScanProfilesTableModel extends AbstractTableModel implements StyleModel, ColumnIdentifierTableModel {

		private static final String[] tableStrings;

		// Decodes the packed, XOR-obfuscated string table
		static {
			int[] keyTable = new int[] { 1, 122, 182, 164, 157, 44, 246 };
			String[] decoded = new String[3];
			int count = 0;
			String packed = "";
			int packedLength = packed.length();
			int chunkLength = '\t';
			int pos = -1;
			while (true) {
				pos++;
				char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
				for (int k = 0; k < chars.length; k++) {
					chars[k] ^= 107 ^ keyTable[k % 7];
				}
				decoded[count++] = new String(chars).intern();
				// Same chunk walk as the outer table, but with a single packed text and a fixed
				// XOR base.
				if ((pos += chunkLength) < packedLength) {
					chunkLength = packed.charAt(pos);
					continue;
				}
				break;
			}
			tableStrings = decoded;
		}

		/**
		 * Column names come from getTransArr, asked for 3 entries, and getColumnCount follows the
		 * length of this array.
		 */
		private String[] columns = getTransArr(tableStrings[0], 3);

		/**
		 * Looked up by column index in getColumnClass.
		 */
		private Class[] columnClasses = new Class[] { String.class, ScanSource.class, String.class, String.class };

		private ArrayList<ScanProfile> data;

		private CellStyle defaultTableStyle;

		public ScanProfilesTableModel() {
			data = new ArrayList<ScanProfile>();
			defaultTableStyle = new CellStyle();
			defaultTableStyle.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		}

		public void setData(List<ScanProfile> data) {
			// Copies into a fresh list and skips global profiles, so adding or removing rows never
			// changes the caller's list and global profiles never appear as rows.
			this.data = new ArrayList<ScanProfile>(data.size());
			for (ScanProfile p : data) {
				if (!p.isGlobal()) {
					this.data.add(p);
				}
			}
			fireTableDataChanged();
		}

		public List<ScanProfile> getData() {
			return data;
		}

		/**
		 * Uses equals through indexOf, so the first equal profile wins and -1 means it is not
		 * present.
		 */
		public int getIndexOf(ScanProfile profile) {
			return data.indexOf(profile);
		}

		public ScanProfile getProfileAt(int index) {
			return data.get(index);
		}

		public void addProfile(ScanProfile p) {
			data.add(p);
			// New rows are always appended, so the inserted index is the last one; a list of size
			// 4 after the add reports row 3.
			fireTableRowsInserted(data.size() - 1, data.size() - 1);
		}

		public void removeProfile(ScanProfile p) {
			int i = data.indexOf(p);
			// A profile not in the list is ignored without firing any event; replace behaves the
			// same way.
			if (i == -1) {
				return;
			}
			data.remove(i);
			fireTableRowsDeleted(i, i);
		}

		public void replace(ScanProfile old, ScanProfile n) {
			int i = data.indexOf(old);
			if (i == -1) {
				return;
			}
			data.set(i, n);
			fireTableRowsUpdated(i, i);
		}

		@Override
		public int getRowCount() {
			return data.size();
		}

		@Override
		public int getColumnCount() {
			return columns.length;
		}

		@Override
		public String getColumnName(int columnIndex) {
			return columns[columnIndex];
		}

		@Override
		public Class getColumnClass(int columnIndex) {
			return columnClasses[columnIndex];
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			ScanProfile p = data.get(rowIndex);
			switch (columnIndex) {
				case 0:
					return AppConfig.getProfileName(p);
				case 1:
					// The source is shown as its toString text.
					return p.getSource().toString();
				case 2:
					return p.getDescription();
			}
			// Any other column index returns the third table string.
			return tableStrings[2];
		}

		@Override
		public CellStyle getCellStyleAt(int rowIndex, int columnIndex) {
			// Every cell shares one style whose empty border adds 3 pixels of padding on each
			// side; isCellStyleOn switches it on.
			return defaultTableStyle;
		}

		@Override
		public boolean isCellStyleOn() {
			return true;
		}

		@Override
		public Object getColumnIdentifier(int column) {
			// Each identifier is the second table string followed by the column number, so columns
			// 0, 1 and 2 get the suffixes 0, 1 and 2.
			return tableStrings[1] + column;
		}
	}
}
