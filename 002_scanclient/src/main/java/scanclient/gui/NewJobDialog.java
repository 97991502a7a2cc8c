/*
 * Swing dialog for entering a new job name or renaming an existing job, built on the EntityDialog
 * edit cycle. The constructor builds the form, caps the name field at 60 characters, translates
 * texts and makes OK the default button. setJob must run before OK is pressed: it records the
 * original job, picks new or rename mode, fills the field and announces the edit through
 * requestEntityEdit. On OK, the base class's handleOKEvent receives the original job and calls
 * back into the overridden hooks. Those hooks check for a blank name, copy the trimmed name,
 * reject case-insensitive duplicates from allData and send saveJob or renameJob to the server.
 */
package scanclient.gui;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import scanclient.AppConfig;
import scanclient.gui.admin.model.EntityDialog;
import scanclient.gui.utils.ErrorHandler;
import scanclient.gui.utils.PlainDocumentLimited;
import scanclient.model.Job;
import scanclient.model.JobSetupDataDTO;

public class NewJobDialog extends EntityDialog<Job> {

    /**
     * Job list used by validateSingleObject to reject duplicate names; it is dereferenced there,
     * so it must hold a job list before validation runs.
     */
    private JobSetupDataDTO allData = null;
    /**
     * Set by setJob and passed to handleOKEvent on OK; it stays null until setJob is called.
     */
    private Job originalJob = null;
	private JButton cmdCancel;
	private JButton cmdOK;
	private JLabel lblJobName;
	private JTextField txtName;
    /**
     * Filled once by the static block; entries serve as resource keys, component names and
     * translation keys.
     */
    private static final String[] STRINGS;

    // Decodes the dialog's string table: two encoded blocks, each a run of
    // length-prefixed chunks XOR-ed with a per-block key and a 7-entry table.
    static {
	// The array size bounds how many chunks both blocks together may produce.
	String[] strings = new String[15];
	int count = 0;
	String data = "";
	int dataLength = ""
		.length();
	char chunkLength = '\n';
	int pos = -1;
	int key = 150;
	boolean secondBlock = false;
	while (true) {
	    // Steps past the length character just consumed, or from -1 to 0 for the first chunk, so
	    // the substring starts at the chunk body.
	    pos++;
	    char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
	    for (int index = 0; index < chars.length; index++) {
		int mask;
		switch (index % 7) {
		case 0:
		    mask = 96;
		    break;
		case 1:
		    mask = 208;
		    break;
		case 2:
		    mask = 156;
		    break;
		case 3:
		    mask = 131;
		    break;
		case 4:
		    mask = 225;
		    break;
		case 5:
		    mask = 131;
		    break;
		default:
		    mask = 244;
		    break;
		}
		// XOR with (key ^ mask) is its own inverse, so the same pass both encodes and decodes each
		// character.
		chars[index] = (char) (chars[index] ^ (key ^ mask));
	    }
	    strings[count++] = new String(chars).intern();
	    pos += chunkLength;
	    // While data remains, the character at pos gives the next chunk's length; once a block is
	    // used up, the loop switches to the second block a single time and then stops.
	    if (pos < dataLength) {
		chunkLength = data.charAt(pos);
		continue;
	    }
	    if (secondBlock) {
		break;
	    }
	    secondBlock = true;
	    data = "";
	    dataLength = ""
		    .length();
	    chunkLength = '\n';
	    pos = -1;
	    key = 189;
	}
	STRINGS = strings;
    }

    /**
     * Creates new form NewJobDialog
     */
    public NewJobDialog(Window parent, boolean modal,
	    JobSetupDataDTO allData) {
	super(parent, modal);
	this.allData = allData;
	initComponents();
	// Runs after initComponents because txtName is created there.
	PlainDocumentLimited.limitMaxLength(txtName, 60);
	translate();

	// Make OK the default button of this dialog:
	getRootPane().setDefaultButton(cmdOK);
    }

    public void setJob(Job job, boolean newObjectMode) {
	this.originalJob = job;
	// Reset first so a null job leaves the dialog out of new-object mode.
	this.newObjectMode = false;

	if (job == null) {
	    return;
	}

	this.newObjectMode = newObjectMode;
	// In edit mode, the title (which includes the job's current name) and the label switch to
	// rename texts.
	if (!this.newObjectMode) {
	    setTitle(getTransMsg(STRINGS[8], job.getName()));
	    lblJobName.setText(getTransMsg(STRINGS[14]));
	}
	txtName.setText(job.getName());
	requestEntityEdit(Arrays.asList(job));
    }

    /**
     * This method is called from within the constructor to initialize the
     * form.
     */
    private void initComponents() {

	lblJobName = new JLabel();
	txtName = new JTextField();
	cmdOK = new JButton();
	cmdCancel = new JButton();

	setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
	ResourceMap resourceMap = Application.getInstance().getContext()
		.getResourceMap(NewJobDialog.class);
	setTitle(resourceMap.getString(STRINGS[13]));
	setName(STRINGS[4]);

	lblJobName.setText(resourceMap.getString(STRINGS[2]));
	lblJobName.setName(STRINGS[0]);

	cmdOK.setText(resourceMap.getString(STRINGS[5]));
	cmdOK.setName(STRINGS[9]);
	cmdOK.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent evt) {
		cmdOKActionPerformed(evt);
	    }
	});

	cmdCancel.setText(resourceMap.getString(STRINGS[10]));
	// Keeps Cancel from becoming the default button, so Enter always triggers OK.
	cmdCancel.setDefaultCapable(false);
	cmdCancel.setName(STRINGS[12]);
	cmdCancel.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent evt) {
		cmdCancelActionPerformed(evt);
	    }
	});

	GroupLayout layout = new GroupLayout(getContentPane());
	getContentPane().setLayout(layout);
	// Label and field share a preferred width of 380 and stretch; the zero-minimum growing gap
	// pushes OK and Cancel to the right edge.
	layout.setHorizontalGroup(layout
		.createParallelGroup(GroupLayout.Alignment.LEADING)
		.addGroup(layout
			.createSequentialGroup()
			.addContainerGap()
			.addGroup(layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(lblJobName,
					GroupLayout.DEFAULT_SIZE,
					380, Short.MAX_VALUE)
				.addComponent(txtName,
					GroupLayout.DEFAULT_SIZE,
					380, Short.MAX_VALUE)
				.addGroup(GroupLayout.Alignment.TRAILING, layout
					.createSequentialGroup()
					.addGap(0, 0, Short.MAX_VALUE)
					.addComponent(cmdOK)
					.addPreferredGap(
						LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(cmdCancel))).addContainerGap()));
	// The flexible gap between the field and the buttons absorbs extra height, keeping the buttons
	// at the bottom.
	layout.setVerticalGroup(layout
		.createParallelGroup(GroupLayout.Alignment.LEADING)
		.addGroup(layout
			.createSequentialGroup()
			.addContainerGap()
			.addComponent(lblJobName)
			.addPreferredGap(
				LayoutStyle.ComponentPlacement.RELATED)
			.addComponent(txtName,
				GroupLayout.PREFERRED_SIZE,
				GroupLayout.DEFAULT_SIZE,
				GroupLayout.PREFERRED_SIZE)
			.addPreferredGap(
				LayoutStyle.ComponentPlacement.RELATED,
				GroupLayout.DEFAULT_SIZE,
				Short.MAX_VALUE)
			.addGroup(layout
				.createParallelGroup(GroupLayout.Alignment.BASELINE)
				.addComponent(cmdCancel).addComponent(cmdOK)).addContainerGap()));

	pack();
    }

    private void cmdOKActionPerformed(ActionEvent evt) {

	handleOKEvent(evt, Arrays.asList(originalJob));
    }

    private void cmdCancelActionPerformed(ActionEvent evt) {
	dispose();
    }

    public String getJobName() {
	return txtName.getText().trim();
    }

    public void setJobName(String jobName) {
	txtName.setText(jobName);
	// Selecting all lets typing replace the prefilled name.
	txtName.selectAll();
    }

    /**
     * Only the texts change here; newObjectMode stays as setJob left it.
     */
    public void setRename() {
	setTitle(getTransMsg(STRINGS[7]));
	lblJobName.setText(getTransMsg(STRINGS[14]));
    }

    @Override
    protected JButton getOKButton() {
        return cmdOK;
    }

    @Override
    protected boolean checkDialog() {
	String jobName = txtName.getText();
	if (jobName != null) {
	    jobName = jobName.trim();
	}

	// A whitespace-only entry such as "   " trims to "" and is rejected, with focus returned to
	// the field.
	if (jobName == null || jobName.isEmpty()) {
	    JOptionPane.showMessageDialog(this,
		    getTransMsg(STRINGS[6]));
	    txtName.requestFocus();
	    return false;
	}
	return true;
    }

    @Override
    protected void saveSingleObject(Job job) {
	job.setName(txtName.getText().trim());
    }

    @Override
    protected boolean validateSingleObject(Job editedObject) {
	String jobName = editedObject.getName();

	// check if job name exists in allData
	for (Job job : allData.jobs) {
	    // Case-insensitive, so "Scan" clashes with an existing "scan" unless both have the same
	    // UUID; this lets a job keep its own name or change only its case.
	    if (jobName.equalsIgnoreCase(job.getName())) {
		if (!job.getUuid().equals(editedObject.getUuid())) {
		    JOptionPane
			    .showMessageDialog(
				    this,
				    getTransMsg(STRINGS[1]));
		    return false;
		}
	    }
	}
	return true;
    }

    @Override
    protected boolean isObjectModified(Job originalObject, Job editedObject) {
	// Exact-case comparison, so a case-only change counts as a modification.
	return (!editedObject.getName().equals(originalObject.getName()));
    }

    @Override
    protected Collection<Map<String, ?>> saveToServer(List< Job> editedObjects) throws Exception {
	try {
	    setCursor(AppConfig.WAIT_CURSOR);

	    // Only the first object is saved; this dialog always edits a single job.
	    Job editedJob = editedObjects.get(0);

	    Collection<Map<String, ?>> result = null;
	    if (newObjectMode) {
		result = AppConfig.getServerConnection().saveJob(editedJob);
	    } else {
		result = AppConfig.getServerConnection().renameJob(editedJob,
			editedJob.getName());
	    }
	    // Reached only when the server call returns; on an exception the edit-end request is
	    // skipped.
	    sendEntityEditEndRequest();
	    return result;
	} catch (Exception ex) {
	    // The message depends on the mode; the error is reported and then rethrown so the caller
	    // sees the failure, and the finally block restores the cursor in both cases.
	    String msg = null;
	    if (newObjectMode) {
		msg = getTransMsg(STRINGS[3]);
	    } else {
		msg = getTransMsg(STRINGS[11]);
	    }
	    ErrorHandler.handleError(this, msg, ex);
	    throw ex;
	} finally {
	    setCursor(AppConfig.DEFAULT_CURSOR);
	}
    }
}
