/*
 * Edits the post-processing settings of a document source in a Swing panel: what happens to an
 * input file after successful processing and after permanent failure (move it to a directory, with
 * an optional purge after some hours, or delete it), how many retries are allowed, and how many
 * days of error history are kept. setConfiguration copies a DocumentSourceConfiguration into the
 * controls and then re-runs the enable logic. checkPanel checks the two spinner ranges, and
 * saveConfiguration writes the controls back into a configuration.
 * validateFileSystemSourceConfiguration then checks the saved move directories on disk, so it has
 * to run after saveConfiguration to see the user's edits. The browse buttons get no listener here;
 * the getters expose them and the directory fields so the containing code can wire them.
 */
package scanserver.importd.gui;

import com.miriria.importd.sources.DocumentSourceConfiguration;
import com.miriria.importd.sources.DocumentSourceConfiguration.PostProcessItemAction;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import daltetec.gui.components.PanelEx;

import scanserver.importd.sources.BaseFileSystemDocumentSourceConfiguration;

/**
 * The success and failure halves mirror each other field for field, so a change to one half
 * usually needs the same change in the other.
 */
public class DocumentSourcePostProcessPanel extends PanelEx {
	
	/**
	 * The spinner models are installed only after initComponents, because the spinners do not
	 * exist before it runs; doing it earlier would throw a NullPointerException.
	 */
	public DocumentSourcePostProcessPanel()
	{
		initComponents();
		// Retries start at 2 and run from 0 to 10; error history starts at 30 days and runs from 1
		// to 365. Both ranges match the limits that checkPanel enforces.
		spnRetries.setModel(new SpinnerNumberModel(2, 0, 10, 1));
		spnErrorHistory.setModel(new SpinnerNumberModel(30, 1, 365, 1));
		// A null maximum leaves the purge interval unbounded upward, with 1 hour as the default
		// and the minimum.
		spnSuccessMovePurgeHourInterval.setModel(new SpinnerNumberModel(1, 1, null, 1));
		spnFailureMovePurgeHourInterval.setModel(new SpinnerNumberModel(1, 1, null, 1));
	}
	
	/**
	 * Calls the inherited translate first, then overwrites the radio texts with the given labels.
	 * Each label goes to both the success and the failure button, and a null label keeps whatever
	 * text the buttons already had.
	 */
	public void translate(String moveLabel, String deleteLabel)
	{
		super.translate();
		if(moveLabel != null)
		{
			this.radSuccessMoveFiles.setText(moveLabel);
			this.radFailureMoveFiles.setText(moveLabel);
		}
		if(deleteLabel != null)
		{
			this.radSuccessDeleteFiles.setText(deleteLabel);
			this.radFailureDeleteFiles.setText(deleteLabel);
		}
	}
	
	/**
	 * Keeps the success-side controls consistent with the chosen action. The directory field, the
	 * browse button and the purge checkbox are enabled only while "move" is selected. The hour
	 * spinner and its label also need the checkbox to be ticked. The event is ignored, so code can
	 * call this with null to resync after changing the selection itself.
	 */
	private void successPostProcessChanged(ActionEvent evt)
	{
		boolean move = this.radSuccessMoveFiles.isSelected();
		this.txtSuccessMoveDir.setEnabled(move);
		this.cmdSuccessMoveDirBrowse.setEnabled(move);
		this.cbSuccessMovePurgeEnabled.setEnabled(move);
		// This reads the checkbox's enabled state that was set on the previous line, so the order
		// matters. Choosing delete disables the spinner even when the checkbox is still ticked.
		this.spnSuccessMovePurgeHourInterval.setEnabled(cbSuccessMovePurgeEnabled.isSelected() && cbSuccessMovePurgeEnabled.isEnabled());
		this.lblSuccessMovePurgeHours.setEnabled(cbSuccessMovePurgeEnabled.isSelected() && cbSuccessMovePurgeEnabled.isEnabled());
	}
	
	/**
	 * Failure-side counterpart of successPostProcessChanged, with the same enable rules applied to
	 * the failure controls.
	 */
	private void failurePostProcessChanged(ActionEvent evt)
	{
		boolean move = this.radFailureMoveFiles.isSelected();
		this.txtFailureMoveDir.setEnabled(move);
		this.cmdFailureMoveDirBrowse.setEnabled(move);
		this.cbFailureMovePurgeEnabled.setEnabled(move);
		// Same ordering rule as on the success side: the checkbox must be enabled or disabled
		// before its state is read here.
		this.spnFailureMovePurgeHourInterval.setEnabled(cbFailureMovePurgeEnabled.isSelected() && cbFailureMovePurgeEnabled.isEnabled());
		lblFailureMovePurgeHours.setEnabled(cbFailureMovePurgeEnabled.isSelected() && cbFailureMovePurgeEnabled.isEnabled());
	}
	
	/**
	 * Loads a configuration into the controls. config must not be null, since it is dereferenced
	 * at once. For an action other than MoveToDirectory, the move controls are reset to an empty
	 * folder, purge off and 1 hour. This stops values left over from a previously loaded
	 * configuration from showing, and later being saved.
	 */
	public void setConfiguration(DocumentSourceConfiguration config)
	{
		if(config.getSuccessAction() == PostProcessItemAction.MoveToDirectory)
		{
			// setSelected changes the radio button without firing an ActionEvent, so the enable
			// handlers are not triggered by this step.
			this.radSuccessMoveFiles.setSelected(true);
			this.txtSuccessMoveDir.setText(config.getSuccessMoveToFolder());
			this.cbSuccessMovePurgeEnabled.setSelected(config.isSuccessMovePurgeEnabled());
			this.spnSuccessMovePurgeHourInterval.setValue(config.getSuccessMovePurgeHourInterval());
		}
		else
		{
			// Any action other than MoveToDirectory is shown as "delete", because the panel offers
			// only these two choices.
			this.radSuccessDeleteFiles.setSelected(true);
			this.txtSuccessMoveDir.setText("");
			this.cbSuccessMovePurgeEnabled.setSelected(false);
			this.spnSuccessMovePurgeHourInterval.setValue(1);
		}
		
		if(config.getFailureAction() == PostProcessItemAction.MoveToDirectory)
		{
			this.radFailureMoveFiles.setSelected(true);
			this.txtFailureMoveDir.setText(config.getFailureMoveToFolder());
			this.cbFailureMovePurgeEnabled.setSelected(config.isFailureMovePurgeEnabled());
			this.spnFailureMovePurgeHourInterval.setValue(config.getFailureMovePurgeHourInterval());
		}
		else
		{
			this.radFailureDeleteFiles.setSelected(true);
			this.txtFailureMoveDir.setText("");
			this.cbFailureMovePurgeEnabled.setSelected(false);
			this.spnFailureMovePurgeHourInterval.setValue(1);
		}
		// Needed because the setSelected calls above fire no action events. Without these two
		// calls the directory fields and purge controls would keep the enabled state from before
		// the load.
		this.successPostProcessChanged(null);
		this.failurePostProcessChanged(null);
		
		// Retries and history days are loaded whatever the success or failure action is.
		this.spnRetries.setValue(config.getMaxRetries());
		this.spnErrorHistory.setValue(config.getErrorHistoryDays());
	}
	
	/**
	 * Checks the retries and error-history spinners against the same bounds as their models. It
	 * stops at the first value out of range: it shows the message from getTransMsg with the
	 * allowed bounds, moves focus to that spinner and returns false. For example, retries of 11
	 * yields the retries message with arguments 0 and 10.
	 */
	public boolean checkPanel()
	{
		// The cast expects the spinner to hold an Integer, which the int-based model from the
		// constructor produces.
		int retries = (Integer)this.spnRetries.getValue();
		if(retries < 0 || retries > 10)
		{
			JOptionPane.showMessageDialog(this, getTransMsg("__rc_retriesRangeError", 0, 10));
			this.spnRetries.requestFocus();
			return false;
		}
		
		int errorHistoryLimit = (Integer)this.spnErrorHistory.getValue();
		if(errorHistoryLimit < 1 || errorHistoryLimit > 365)
		{
			JOptionPane.showMessageDialog(this, getTransMsg("__rc_historyRangeError", 1, 365));
			this.spnErrorHistory.requestFocus();
			return false;
		}
		return true;
	}
	
	/**
	 * Writes the controls into config without validating them; callers are expected to run
	 * checkPanel first. In each delete branch, and whenever purge is off, the folder and interval
	 * are reset to fixed values (null or 1). This means a saved configuration never carries a
	 * purge interval the user could not see.
	 */
	public void saveConfiguration(DocumentSourceConfiguration config)
	{
		if(this.radSuccessMoveFiles.isSelected())
		{
			config.setSuccessAction(PostProcessItemAction.MoveToDirectory);
			// The directory text is trimmed, so "  D:\done  " is stored as "D:\done". A field
			// holding only blanks becomes "", which validateFileSystemSourceConfiguration later
			// rejects as empty.
			String moveDirName = this.txtSuccessMoveDir.getText();
			if(moveDirName != null)
				moveDirName = moveDirName.trim();
			config.setSuccessMoveToFolder(moveDirName);
			if(this.cbSuccessMovePurgeEnabled.isSelected())
			{
				config.setSuccessMovePurgeEnabled(true);
				// The spinner value goes through its string form, so a value of 24 becomes "24"
				// and then the int 24.
				config.setSuccessMovePurgeHourInterval(Integer.parseInt(this.spnSuccessMovePurgeHourInterval.getValue().toString()));
			}
			else
			{
				config.setSuccessMovePurgeEnabled(false);
				config.setSuccessMovePurgeHourInterval(1);
			}
		}
		else
		{
			config.setSuccessAction(PostProcessItemAction.Delete);
			// With delete selected, the folder is stored as null rather than the text still in the
			// field.
			config.setSuccessMoveToFolder(null);
			config.setSuccessMovePurgeEnabled(false);
			config.setSuccessMovePurgeHourInterval(1);
		}
		
		if(this.radFailureMoveFiles.isSelected())
		{
			config.setFailureAction(PostProcessItemAction.MoveToDirectory);
			String moveDirName = this.txtFailureMoveDir.getText();
			if(moveDirName != null)
				moveDirName = moveDirName.trim();
			config.setFailureMoveToFolder(moveDirName);
			if(this.cbFailureMovePurgeEnabled.isSelected())
			{
				config.setFailureMovePurgeEnabled(true);
				config.setFailureMovePurgeHourInterval(Integer.parseInt(this.spnFailureMovePurgeHourInterval.getValue().toString()));
			}
			else
			{
				config.setFailureMovePurgeEnabled(false);
				config.setFailureMovePurgeHourInterval(1);
			}
		}
		else
		{
			config.setFailureAction(PostProcessItemAction.Delete);
			config.setFailureMoveToFolder(null);
			config.setFailureMovePurgeEnabled(false);
			config.setFailureMovePurgeHourInterval(1);
		}

		// The casts rely on the spinners holding Integer values, as on the checkPanel reads.
		config.setMaxRetries((Integer)this.spnRetries.getValue());
		config.setErrorHistoryDays((Integer)this.spnErrorHistory.getValue());
	}
	
	/**
	 * Checks the move directories stored in config, not the text fields, so saveConfiguration must
	 * run first. The watch directory must be non-null, because the File constructor throws
	 * NullPointerException on null. Each move directory must be non-empty, must exist as a
	 * directory, and must differ from the watch directory. The success and failure directories
	 * must also differ from each other. The first failing check shows its message, focuses the
	 * related text field and returns false.
	 */
	public boolean validateFileSystemSourceConfiguration(BaseFileSystemDocumentSourceConfiguration config)
	{
		File watchDir = new File(config.getWatchDirectory());
		
		File successDir = null;
		if(config.getSuccessAction() == PostProcessItemAction.MoveToDirectory)
		{
			String moveDirName = config.getSuccessMoveToFolder();
			if(moveDirName == null || moveDirName.isEmpty())
			{
				JOptionPane.showMessageDialog(this, getTransMsg("__rc_succesDirEmpty"));
				this.getSuccesDirTextField().requestFocus();
				return false;
			}
			successDir = new File(moveDirName);
			// A path that names an existing regular file fails here as well, not only a path that
			// does not exist.
			if(!successDir.exists() || !successDir.isDirectory())
			{
				JOptionPane.showMessageDialog(this, getTransMsg("__rc_dirNotValid", moveDirName));
				this.getSuccesDirTextField().requestFocus();
				return false;
			}
			// File.equals compares abstract path names, not resolved locations. So a relative path
			// and an absolute path to the same folder count as different here.
			if(successDir.equals(watchDir))
			{
				JOptionPane.showMessageDialog(this, getTransMsg("__rc_successDirEqualsWatch"));
				this.getSuccesDirTextField().requestFocus();
				return false;
			}
		}

		// failureDir stays null unless the failure action is a move, which limits the check below
		// to the case where both sides move.
		File failureDir = null;
		if(config.getFailureAction() == PostProcessItemAction.MoveToDirectory)
		{
			String moveDirName = config.getFailureMoveToFolder();
			if(moveDirName == null || moveDirName.isEmpty())
			{
				JOptionPane.showMessageDialog(this, getTransMsg("__rc_failureDirEmpty"));
				this.getFailureDirTextField().requestFocus();
				return false;
			}
			failureDir = new File(moveDirName);
			if(!failureDir.exists() || !failureDir.isDirectory())
			{
				JOptionPane.showMessageDialog(this, getTransMsg("__rc_dirNotValid", moveDirName));
				this.getFailureDirTextField().requestFocus();
				return false;
			}
			if(failureDir.equals(watchDir))
			{
				JOptionPane.showMessageDialog(this, getTransMsg("__rc_failureDirEqualsWatch"));
				this.getFailureDirTextField().requestFocus();
				return false;
			}
		}
		// Runs only when both actions move files; a delete action on either side skips the
		// comparison. Focus goes to the failure field in this case.
		if(successDir != null && failureDir != null && successDir.equals(failureDir))
		{
			JOptionPane.showMessageDialog(this, getTransMsg("__rc_successDirEqualsFailure"));
			this.getFailureDirTextField().requestFocus();
			return false;
		}
		return true;
	}
	
	/**
	 * Exposes the browse button so the containing code can attach the directory chooser; this
	 * panel registers no listener on it.
	 */
	public JButton getSuccesDirBrowseButton()
	{
		return this.cmdSuccessMoveDirBrowse;
	}

	public JButton getFailureDirBrowseButton()
	{
		return this.cmdFailureMoveDirBrowse;
	}
	
	/**
	 * The validation method also uses this field to place focus on an invalid success directory.
	 */
	public JTextField getSuccesDirTextField()
	{
		return this.txtSuccessMoveDir;
	}

	public JTextField getFailureDirTextField()
	{
		return this.txtFailureMoveDir;
	}
	
	/**
	 * Only MoveToDirectory is handled; any other action leaves the panel unchanged. Disabling
	 * first forces both groups to delete, so no disabled move button is left selected. It then
	 * disables the move buttons and re-runs both enable handlers, because setSelected fires no
	 * action event. Enabling only re-enables the move buttons and keeps the current selection.
	 */
	public void setPostProcessItemActionEnabled(PostProcessItemAction action, boolean enabled)
	{
		if(action == PostProcessItemAction.MoveToDirectory)
		{
			if(!enabled)
			{
				this.radSuccessDeleteFiles.setSelected(true);
				this.radFailureDeleteFiles.setSelected(true);
			}
			this.radSuccessMoveFiles.setEnabled(enabled);
			this.successPostProcessChanged(null);
			this.radFailureMoveFiles.setEnabled(enabled);
			this.failurePostProcessChanged(null);
		}
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // buttonGroup1 makes the two success radios mutually exclusive, and buttonGroup2 does the
        // same for the two failure radios.
        buttonGroup1 = new javax.swing.ButtonGroup();
        buttonGroup2 = new javax.swing.ButtonGroup();
        lblProcessSuccess = new javax.swing.JLabel();
        radSuccessMoveFiles = new javax.swing.JRadioButton();
        radSuccessDeleteFiles = new javax.swing.JRadioButton();
        txtSuccessMoveDir = new javax.swing.JTextField();
        cmdSuccessMoveDirBrowse = new javax.swing.JButton();
        lblProcessFailure = new javax.swing.JLabel();
        radFailureMoveFiles = new javax.swing.JRadioButton();
        txtFailureMoveDir = new javax.swing.JTextField();
        cmdFailureMoveDirBrowse = new javax.swing.JButton();
        radFailureDeleteFiles = new javax.swing.JRadioButton();
        lblProcessError = new javax.swing.JLabel();
        pnlRetries = new javax.swing.JPanel();
        lblRetry = new javax.swing.JLabel();
        spnRetries = new javax.swing.JSpinner();
        lblRetry2 = new javax.swing.JLabel();
        pnlHistory = new javax.swing.JPanel();
        lblErrorHistory = new javax.swing.JLabel();
        spnErrorHistory = new javax.swing.JSpinner();
        lblErrorHistoryUnits = new javax.swing.JLabel();
        pnlFailureMovePurge = new javax.swing.JPanel();
        cbFailureMovePurgeEnabled = new javax.swing.JCheckBox();
        spnFailureMovePurgeHourInterval = new javax.swing.JSpinner();
        lblFailureMovePurgeHours = new javax.swing.JLabel();
        pnlSuccessMovePurge = new javax.swing.JPanel();
        cbSuccessMovePurgeEnabled = new javax.swing.JCheckBox();
        spnSuccessMovePurgeHourInterval = new javax.swing.JSpinner();
        lblSuccessMovePurgeHours = new javax.swing.JLabel();

        // The panel uses a grid: row 0 is the success label, move radio, directory field and
        // browse button. Row 1 is the success purge strip and row 2 the success delete radio. Row
        // 3 holds the error label and retries, row 4 the history strip. Rows 5 to 7 repeat the
        // success layout for failure.
        setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), "Post processing"));
        setLayout(new java.awt.GridBagLayout());

        lblProcessSuccess.setText("When processing is successful:");
        lblProcessSuccess.setName("lblProcessSuccess"); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
        add(lblProcessSuccess, gridBagConstraints);

        buttonGroup1.add(radSuccessMoveFiles);
        radSuccessMoveFiles.setText("Move files to directory:");
        radSuccessMoveFiles.setName("radSuccessMoveFiles"); // NOI18N
        // Both success radios route to the same handler, so choosing either one resyncs the
        // dependent controls.
        radSuccessMoveFiles.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                radSuccessMoveFilesActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new java.awt.Insets(10, 6, 0, 0);
        add(radSuccessMoveFiles, gridBagConstraints);

        buttonGroup1.add(radSuccessDeleteFiles);
        radSuccessDeleteFiles.setText("Delete files");
        radSuccessDeleteFiles.setName("radSuccessDeleteFiles"); // NOI18N
        radSuccessDeleteFiles.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                radSuccessDeleteFilesActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new java.awt.Insets(0, 6, 0, 0);
        add(radSuccessDeleteFiles, gridBagConstraints);

        txtSuccessMoveDir.setName("txtSuccessMoveDir"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
        // This is the only weightx in the main grid, so column 3 takes all extra width when the
        // panel widens. The failure directory field sits in the same column with horizontal fill,
        // so it widens too.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
        add(txtSuccessMoveDir, gridBagConstraints);

        cmdSuccessMoveDirBrowse.setText("Browse...");
        cmdSuccessMoveDirBrowse.setName("cmdSuccessMoveDirBrowse"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 10);
        add(cmdSuccessMoveDirBrowse, gridBagConstraints);

        lblProcessFailure.setText("When permanent failure happens:");
        lblProcessFailure.setName("lblProcessFailure"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
        add(lblProcessFailure, gridBagConstraints);

        buttonGroup2.add(radFailureMoveFiles);
        radFailureMoveFiles.setText("Move files to directory:");
        radFailureMoveFiles.setName("radFailureMoveFiles"); // NOI18N
        radFailureMoveFiles.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                radFailureMoveFilesActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new java.awt.Insets(10, 6, 0, 0);
        add(radFailureMoveFiles, gridBagConstraints);

        txtFailureMoveDir.setName("txtFailureMoveDir"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
        add(txtFailureMoveDir, gridBagConstraints);

        cmdFailureMoveDirBrowse.setText("Browse...");
        cmdFailureMoveDirBrowse.setName("cmdFailureMoveDirBrowse"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 5;
        // The failure browse button sits in column 5 of row 5, under the success browse button in
        // row 0.
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 10);
        add(cmdFailureMoveDirBrowse, gridBagConstraints);

        buttonGroup2.add(radFailureDeleteFiles);
        radFailureDeleteFiles.setText("Delete files");
        radFailureDeleteFiles.setName("radFailureDeleteFiles"); // NOI18N
        radFailureDeleteFiles.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                radFailureDeleteFilesActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new java.awt.Insets(0, 6, 0, 0);
        add(radFailureDeleteFiles, gridBagConstraints);

        lblProcessError.setText("When error happens:");
        lblProcessError.setName("lblProcessError"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // The error label sits in row 3, between the success rows (0 to 2) and the failure rows (5
        // to 7), which matches the on-screen order.
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
        add(lblProcessError, gridBagConstraints);

        pnlRetries.setName("pnlRetries"); // NOI18N

        lblRetry.setText("Retry up to ");
        lblRetry.setName("lblRetry"); // NOI18N

        spnRetries.setMinimumSize(new java.awt.Dimension(50, 20));
        spnRetries.setName("spnRetries"); // NOI18N
        spnRetries.setPreferredSize(new java.awt.Dimension(50, 20));

        lblRetry2.setText("times, before marking as permanent failure");
        lblRetry2.setName("lblRetry2"); // NOI18N

        // Each nested strip uses a GroupLayout to lay out label, spinner and unit text in one
        // baseline-aligned row; the strip itself is one cell of the outer grid.
        javax.swing.GroupLayout pnlRetriesLayout = new javax.swing.GroupLayout(pnlRetries);
        pnlRetries.setLayout(pnlRetriesLayout);
        pnlRetriesLayout.setHorizontalGroup(
            pnlRetriesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlRetriesLayout.createSequentialGroup()
                .addComponent(lblRetry)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(spnRetries, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lblRetry2)
                .addGap(0, 0, 0))
        );
        pnlRetriesLayout.setVerticalGroup(
            pnlRetriesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlRetriesLayout.createSequentialGroup()
                .addGroup(pnlRetriesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblRetry)
                    .addComponent(spnRetries, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblRetry2))
                .addGap(0, 0, 0))
        );

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        // REMAINDER lets the strip span from column 1 to the last column of its row.
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
        add(pnlRetries, gridBagConstraints);

        pnlHistory.setName("pnlHistory"); // NOI18N

        lblErrorHistory.setText("Keep history of errors for");
        lblErrorHistory.setName("lblErrorHistory"); // NOI18N

        spnErrorHistory.setMinimumSize(new java.awt.Dimension(50, 20));
        spnErrorHistory.setName("spnErrorHistory"); // NOI18N
        spnErrorHistory.setPreferredSize(new java.awt.Dimension(50, 20));

        lblErrorHistoryUnits.setText("days");
        lblErrorHistoryUnits.setName("lblErrorHistoryUnits"); // NOI18N

        javax.swing.GroupLayout pnlHistoryLayout = new javax.swing.GroupLayout(pnlHistory);
        pnlHistory.setLayout(pnlHistoryLayout);
        pnlHistoryLayout.setHorizontalGroup(
            pnlHistoryLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlHistoryLayout.createSequentialGroup()
                .addComponent(lblErrorHistory)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(spnErrorHistory, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lblErrorHistoryUnits))
        );
        pnlHistoryLayout.setVerticalGroup(
            pnlHistoryLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlHistoryLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(lblErrorHistory)
                .addComponent(spnErrorHistory, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent(lblErrorHistoryUnits))
        );

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 10);
        add(pnlHistory, gridBagConstraints);

        pnlFailureMovePurge.setName("pnlFailureMovePurge"); // NOI18N
        // The fixed preferred size gives the purge strip a stable height inside the grid row,
        // however its contents are sized.
        pnlFailureMovePurge.setPreferredSize(new java.awt.Dimension(200, 20));

        cbFailureMovePurgeEnabled.setText("Purge after");
        cbFailureMovePurgeEnabled.setMaximumSize(new java.awt.Dimension(86, 23));
        cbFailureMovePurgeEnabled.setMinimumSize(new java.awt.Dimension(86, 23));
        cbFailureMovePurgeEnabled.setName("cbFailureMovePurgeEnabled"); // NOI18N
        cbFailureMovePurgeEnabled.setPreferredSize(new java.awt.Dimension(86, 20));
        // The checkbox handler toggles only the hour spinner and its label; the directory controls
        // are left alone.
        cbFailureMovePurgeEnabled.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cbFailureMovePurgeEnabledActionPerformed(evt);
            }
        });

        spnFailureMovePurgeHourInterval.setMinimumSize(new java.awt.Dimension(50, 20));
        spnFailureMovePurgeHourInterval.setName("spnFailureMovePurgeHourInterval"); // NOI18N
        spnFailureMovePurgeHourInterval.setPreferredSize(new java.awt.Dimension(50, 20));

        lblFailureMovePurgeHours.setText("hour(s)");
        lblFailureMovePurgeHours.setName("lblFailureMovePurgeHours"); // NOI18N

        javax.swing.GroupLayout pnlFailureMovePurgeLayout = new javax.swing.GroupLayout(pnlFailureMovePurge);
        pnlFailureMovePurge.setLayout(pnlFailureMovePurgeLayout);
        pnlFailureMovePurgeLayout.setHorizontalGroup(
            pnlFailureMovePurgeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, pnlFailureMovePurgeLayout.createSequentialGroup()
                .addComponent(cbFailureMovePurgeEnabled, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(spnFailureMovePurgeHourInterval, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lblFailureMovePurgeHours)
                .addGap(0, 0, 0))
        );
        pnlFailureMovePurgeLayout.setVerticalGroup(
            pnlFailureMovePurgeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlFailureMovePurgeLayout.createSequentialGroup()
                .addGroup(pnlFailureMovePurgeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(spnFailureMovePurgeHourInterval, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(cbFailureMovePurgeEnabled, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblFailureMovePurgeHours))
                .addGap(0, 0, Short.MAX_VALUE))
        );

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        // The left inset of 20 indents the purge strip under the move radio it belongs to.
        gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 0);
        add(pnlFailureMovePurge, gridBagConstraints);

        pnlSuccessMovePurge.setName("pnlSuccessMovePurge"); // NOI18N
        pnlSuccessMovePurge.setPreferredSize(new java.awt.Dimension(200, 20));

        cbSuccessMovePurgeEnabled.setText("Purge after");
        cbSuccessMovePurgeEnabled.setMaximumSize(new java.awt.Dimension(86, 20));
        cbSuccessMovePurgeEnabled.setMinimumSize(new java.awt.Dimension(86, 20));
        cbSuccessMovePurgeEnabled.setName("cbSuccessMovePurgeEnabled"); // NOI18N
        cbSuccessMovePurgeEnabled.setPreferredSize(new java.awt.Dimension(86, 20));
        cbSuccessMovePurgeEnabled.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cbSuccessMovePurgeEnabledActionPerformed(evt);
            }
        });

        spnSuccessMovePurgeHourInterval.setMinimumSize(new java.awt.Dimension(50, 20));
        spnSuccessMovePurgeHourInterval.setName("spnSuccessMovePurgeHourInterval"); // NOI18N
        spnSuccessMovePurgeHourInterval.setPreferredSize(new java.awt.Dimension(50, 20));

        lblSuccessMovePurgeHours.setText("hour(s)");
        lblSuccessMovePurgeHours.setName("lblSuccessMovePurgeHours"); // NOI18N

        javax.swing.GroupLayout pnlSuccessMovePurgeLayout = new javax.swing.GroupLayout(pnlSuccessMovePurge);
        pnlSuccessMovePurge.setLayout(pnlSuccessMovePurgeLayout);
        pnlSuccessMovePurgeLayout.setHorizontalGroup(
            pnlSuccessMovePurgeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlSuccessMovePurgeLayout.createSequentialGroup()
                .addComponent(cbSuccessMovePurgeEnabled, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(spnSuccessMovePurgeHourInterval, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lblSuccessMovePurgeHours)
                .addGap(0, 0, 0))
        );
        pnlSuccessMovePurgeLayout.setVerticalGroup(
            pnlSuccessMovePurgeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlSuccessMovePurgeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(cbSuccessMovePurgeEnabled, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent(spnSuccessMovePurgeHourInterval, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent(lblSuccessMovePurgeHours))
        );

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 10);
        // Row 1 puts the success purge strip right under the success move row, and row 6 does the
        // same on the failure side.
        add(pnlSuccessMovePurge, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * The four radio handlers only forward to the shared success or failure resync method.
     */
    private void radSuccessMoveFilesActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_radSuccessMoveFilesActionPerformed
    {//GEN-HEADEREND:event_radSuccessMoveFilesActionPerformed
        successPostProcessChanged(evt);
    }//GEN-LAST:event_radSuccessMoveFilesActionPerformed

    private void radSuccessDeleteFilesActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_radSuccessDeleteFilesActionPerformed
    {//GEN-HEADEREND:event_radSuccessDeleteFilesActionPerformed
        successPostProcessChanged(evt);
    }//GEN-LAST:event_radSuccessDeleteFilesActionPerformed

    private void radFailureMoveFilesActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_radFailureMoveFilesActionPerformed
    {//GEN-HEADEREND:event_radFailureMoveFilesActionPerformed
        failurePostProcessChanged(evt);
    }//GEN-LAST:event_radFailureMoveFilesActionPerformed

    private void radFailureDeleteFilesActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_radFailureDeleteFilesActionPerformed
    {//GEN-HEADEREND:event_radFailureDeleteFilesActionPerformed
        failurePostProcessChanged(evt);
    }//GEN-LAST:event_radFailureDeleteFilesActionPerformed

    /**
     * Looks only at isSelected. The checkbox can fire only while it is enabled, which happens only
     * when move is selected, so the result matches the stricter rule in successPostProcessChanged.
     */
    private void cbSuccessMovePurgeEnabledActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_cbSuccessMovePurgeEnabledActionPerformed
    {//GEN-HEADEREND:event_cbSuccessMovePurgeEnabledActionPerformed
		this.spnSuccessMovePurgeHourInterval.setEnabled(cbSuccessMovePurgeEnabled.isSelected());
		this.lblSuccessMovePurgeHours.setEnabled(cbSuccessMovePurgeEnabled.isSelected());
    }//GEN-LAST:event_cbSuccessMovePurgeEnabledActionPerformed

    /**
     * Failure-side counterpart of the success checkbox handler, with the same reasoning about when
     * it can fire.
     */
    private void cbFailureMovePurgeEnabledActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_cbFailureMovePurgeEnabledActionPerformed
    {//GEN-HEADEREND:event_cbFailureMovePurgeEnabledActionPerformed
		this.spnFailureMovePurgeHourInterval.setEnabled(cbFailureMovePurgeEnabled.isSelected());
		this.lblFailureMovePurgeHours.setEnabled(cbFailureMovePurgeEnabled.isSelected());
    }//GEN-LAST:event_cbFailureMovePurgeEnabledActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroup1;
    /**
     * The failure move and delete radios share this group, independent of the success group.
     */
    private javax.swing.ButtonGroup buttonGroup2;
    private javax.swing.JCheckBox cbFailureMovePurgeEnabled;
    private javax.swing.JCheckBox cbSuccessMovePurgeEnabled;
    private javax.swing.JButton cmdFailureMoveDirBrowse;
    private javax.swing.JButton cmdSuccessMoveDirBrowse;
    private javax.swing.JLabel lblErrorHistory;
    private javax.swing.JLabel lblErrorHistoryUnits;
    private javax.swing.JLabel lblFailureMovePurgeHours;
    private javax.swing.JLabel lblProcessError;
    private javax.swing.JLabel lblProcessFailure;
    private javax.swing.JLabel lblProcessSuccess;
    private javax.swing.JLabel lblRetry;
    private javax.swing.JLabel lblRetry2;
    private javax.swing.JLabel lblSuccessMovePurgeHours;
    private javax.swing.JPanel pnlFailureMovePurge;
    private javax.swing.JPanel pnlHistory;
    private javax.swing.JPanel pnlRetries;
    private javax.swing.JPanel pnlSuccessMovePurge;
    private javax.swing.JRadioButton radFailureDeleteFiles;
    private javax.swing.JRadioButton radFailureMoveFiles;
    private javax.swing.JRadioButton radSuccessDeleteFiles;
    private javax.swing.JRadioButton radSuccessMoveFiles;
    private javax.swing.JSpinner spnErrorHistory;
    /**
     * Both purge spinners get their unbounded 1-hour model in the constructor, not where they are
     * created.
     */
    private javax.swing.JSpinner spnFailureMovePurgeHourInterval;
    private javax.swing.JSpinner spnRetries;
    private javax.swing.JSpinner spnSuccessMovePurgeHourInterval;
    /**
     * The text in this field is trimmed and stored only when the failure move action is saved.
     */
    private javax.swing.JTextField txtFailureMoveDir;
    private javax.swing.JTextField txtSuccessMoveDir;
    // End of variables declaration//GEN-END:variables
}
