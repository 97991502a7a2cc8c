/*
 * Shows one batch node's details in a modal dialog and lets the user change its name, description,
 * notes and status. showBatchInfoDialog builds the dialog, fetches the node from the server
 * connection and hands it to set, which fills every label and decides what may be edited. set also
 * keeps that node in the field bi, which the save, update-link and fork-link handlers read later.
 * Save writes the edited fields to the server and, on success, into the local node, then hides the
 * dialog. The public Saved flag tells callers, including nested dialogs opened from the fork
 * links, whether anything was changed.
 */
package scanclient.gui;

import com.miriria.tc.model.object.UploadState;
import com.miriria.workflow.Process.StepState;
import com.jidesoft.converter.DateConverter;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import scanclient.AppConfig;
import scanclient.comm.BatchInfo;
import scanclient.gui.utils.ErrorHandler;

import daltetec.gui.GuiConfig;
import daltetec.gui.components.DialogEx;
import daltetec.gui.components.ITComboBox;

public class BatchInfoDialog extends DialogEx {
    /**
     * Every resource key, format pattern and literal text the dialog uses is read from this table
     * by index; it is filled once in the static initializer before any instance exists.
     */
    private static final String[] messageKeys;

    // resource keys and formats are stored encoded and decoded once when the class loads
    static {
        // The table has 148 slots, which both decode runs fill between them in order.
        String[] keys = new String[148];
        // The second run starts writing at the slot count returned by the first, so the two runs
        // fill adjacent ranges of the same array.
        int count = decodeKeys("", 77, keys, 0);
        decodeKeys("", 185, keys, count);
        messageKeys = keys;
    }

    /**
     * Splits data into consecutive parts, turns each part into one string and stores it at
     * keys[count], keys[count+1] and so on, returning the next free slot index. The first part is
     * always 12 characters long ('\f' is char 12). Every later part is preceded by one character
     * whose char value is that part's length. Each character is XORed with seed XOR a mask that
     * cycles through seven fixed values by its position inside its part, restarting at each part.
     * A length prefix larger than the characters left makes substring throw, so data must end
     * exactly at a part boundary.
     */
    private static int decodeKeys(String data, int seed, String[] keys, int count) {
        int length = data.length();
        int pos = 0;
        char partLength = '\f';
        while (true) {
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            // The mask index k % 7 counts from the start of the current part, not from the start
            // of data.
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 147;
                        break;
                    case 1:
                        mask = 156;
                        break;
                    case 2:
                        mask = 175;
                        break;
                    case 3:
                        mask = 86;
                        break;
                    case 4:
                        mask = 99;
                        break;
                    case 5:
                        mask = 35;
                        break;
                    default:
                        mask = 34;
                        break;
                }
                // XOR is its own inverse, so the same seed and mask cycle both produce and read
                // this form.
                chars[k] = (char) (chars[k] ^ (seed ^ mask));
            }
            // Interning lets identical entries share one String instance.
            keys[count++] = new String(chars).intern();
            pos += partLength;
            // The loop ends only when the running position reaches or passes the end of data right
            // after a part.
            if (pos >= length) {
                return count;
            }
            // each following part is prefixed by its length
            partLength = data.charAt(pos);
            pos++;
        }
    }

    /**
     * Set to true once this dialog, or a dialog opened from it, has changed the node;
     * showBatchInfoDialog returns it after the modal dialog closes, and callers may read it
     * directly.
     */
    public boolean Saved = false;
    /**
     * The node last passed to set; null until then, and every handler that uses it either checks
     * for null or runs only after set has been called.
     */
    private BatchInfo bi;


    /** Creates new form BatchInfoDialog */
    public BatchInfoDialog(Window parent, boolean modal) {
        super(parent, modal);
        initComponents();
        translate();
        // Makes Enter in the dialog trigger the save button, so the same read-only rules in set
        // that disable it also block Enter.
        getRootPane().setDefaultButton(cmdSave);

        // Shows a hand cursor over the update link, which reacts to mouse clicks rather than
        // acting as a button.
        lblUpdateQMP.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    final private static Logger logger = Logger.getLogger(BatchInfoDialog.class);

    /**
     * After the base class translation, the title is chosen again because the title from
     * initComponents comes from the resource map and is not tied to the node.
     */
    @Override
    public void translate() {
        super.translate();

        translateTitle();
    }

    /**
     * Chooses between two node-specific titles by bi.nodeType; when bi is null or the type matches
     * neither comparison, the general title is used, so the title is never left null.
     */
    private void translateTitle() {
        String sTitle = null;

        if (bi != null) {
            if ("".equals(bi.nodeType)) {
                sTitle = getTransMsg(messageKeys[123]);
            } else if ("".equals(bi.nodeType)) {
                sTitle = getTransMsg(messageKeys[122]);
            }
        }
        if (sTitle == null) {
            sTitle = getTransMsg(messageKeys[72]);
        }
        setTitle(sTitle);
    }

    /**
     * Builds a one-line user label from username, full name and e-mail. A null part counts as
     * empty, and a username starting with the prefix in messageKeys[110] is dropped as if absent.
     * The full name comes first; a non-empty username follows, after a separator only if there is
     * a full name, and inside the bracket pair from messageKeys[5] and messageKeys[111] when
     * bBrackets is true. The e-mail is appended after a single space. When brackets were used, the
     * whole result is wrapped again in messageKeys[109] and messageKeys[124]. Example: full name
     * "Ann Lee", username "alee", no e-mail, bBrackets true gives outer-open + "Ann Lee" +
     * separator + open + "alee" + close + outer-close. With all three parts empty the result is an
     * empty string.
     */
    public static String friendlyUser(String sUsername, String sFullName,
            String sEmail, boolean bBrackets) {
        if (sUsername == null || sUsername.startsWith(messageKeys[110])) {
            sUsername = "";
        }
        if (sFullName == null) {
            sFullName = "";
        }
        if (sEmail == null) {
            sEmail = "";
        }

        String sName = "";
        if (!sFullName.isEmpty()) {
            sName += sFullName;
        }
        // The outer wrap is applied only when the username itself was bracketed; a full name or
        // e-mail alone is never wrapped.
        boolean bWrap = false;
        if (!sUsername.isEmpty()) {
            if (!sFullName.isEmpty()) {
                sName += messageKeys[10];
            }
            if (bBrackets) {
                sName += messageKeys[5];
            }
            sName += sUsername;
            if (bBrackets) {
                sName += messageKeys[111];
                bWrap = true;
            }
            if (!sFullName.isEmpty()) {
                sName += "";
            }
        }

        // The e-mail is added outside the username brackets but inside the outer wrap.
        if (!sEmail.isEmpty()) {
            sName += " " + sEmail;
        }

        if (bWrap) {
            sName = messageKeys[109] + sName + messageKeys[124];
        }
        return sName;
    }

    /**
     * Returns the translated type label for a node from the message section in messageKeys[13],
     * one of two specific labels or a general one when nodeType matches neither; bi must be
     * non-null because its field is read before any check.
     */
    public static String getNodeType(BatchInfo bi) {
        final String msgSection = messageKeys[13];
        if ("".equals(bi.nodeType)) {
            return(GuiConfig.getTransMsg(messageKeys[135], msgSection));
        }
        if ("".equals(bi.nodeType)) {
            return(GuiConfig.getTransMsg(messageKeys[118], msgSection));
        }
        return(GuiConfig.getTransMsg(messageKeys[22], msgSection));
    }

    /**
     * Fills every field of the dialog from bi and then stores bi, so the title and the click
     * handlers see the node that is displayed. It can be called again on an open dialog, as the
     * update link does after a refresh; every label is rewritten each time, so no text from the
     * previous node stays behind.
     */
    public void set(BatchInfo bi) {
        // The status list is loaded only when the server supplied at least one status; otherwise
        // the combo box keeps its current model and is disabled here.
        cmbStatus.setEnabled(bi.getJobStatuses() != null && bi.getJobStatuses().size() > 0);

        if (cmbStatus.isEnabled()) {
            // The list is copied into a Vector because DefaultComboBoxModel takes a Vector or an
            // array.
            cmbStatus.setModel(new DefaultComboBoxModel(new Vector(bi.getJobStatuses())));
            cmbStatus.setSelectedItem(bi.getStatus());
        }
        txtName.setText(bi.getBatchName());
        txtDescr.setText(bi.getDescription());
        txtNotes.setText(bi.getNotes());
        // Appending "" turns the numeric id into text.
        lblID.setText(bi.getId() + "");

        // A node whose own id differs from its batch id is a fork inside another batch. Example:
        // id 42 with batch id 10 is a fork; id 10 with batch id 10 is a batch root.
        boolean bFork = bi.getId() != bi.getBatchId();

        lblTypeV.setText(getNodeType(bi));

        // For a fork, the batch link always shows the root batch, while the parent link is shown
        // only when the direct parent is a different node from that root. Example: id 42, batch
        // 10, parent 10 shows only the batch link; id 42, batch 10, parent 30 shows both links.
        if (bFork) {
            // The pattern in messageKeys[3] takes two strings, a type label and an id text
            // formatted with the id as its argument.
            String s = String.format(messageKeys[3],
                    GuiConfig.getTransMsg(messageKeys[22], messageKeys[13]),
                    GuiConfig.getTransMsg(messageKeys[31], messageKeys[13], bi.getBatchId()));
            lblForkBatch.setText(s);
            lblForkBatch.setVisible(true);
            if (bi.getParentNodeId() != bi.getBatchId()) {
                s = String.format(messageKeys[3],
                        GuiConfig.getTransMsg(messageKeys[118], messageKeys[13]),
                        GuiConfig.getTransMsg(messageKeys[31], messageKeys[13], bi.getParentNodeId()));
                lblForkParent.setText(s);
                lblForkParent.setVisible(true);
            } else {
                lblForkParent.setText("");
                lblForkParent.setVisible(false);
            }
        } else {
            lblForkParent.setText("");
            // A root node hides both links; the batch link still gets the placeholder text so no
            // stale id stays in it.
            lblForkBatch.setText(getTransMsg(messageKeys[94]));
            lblForkParent.setVisible(false);
            lblForkBatch.setVisible(false);
        }
        // The type row and the fork heading appear only for forks, so a root batch shows no type
        // line.
        lblType.setVisible(bFork);
        lblTypeV.setVisible(bFork);
        lblForked.setVisible(bFork);

        // An original or copied-from batch id of 0 means none: the row is hidden and its value
        // label gets the placeholder text. Any other id is formatted with messageKeys[129].
        lblOrigBatchId.setText(bi.getOrigBatchId() == 0 ? getTransMsg(messageKeys[94]) : String.format(messageKeys[129], bi.getOrigBatchId()));
        lblOriginal.setVisible(bi.getOrigBatchId() != 0);
        lblOrigBatchId.setVisible(bi.getOrigBatchId() != 0);
        lblCopiedFromBatchId.setText(bi.getCopiedFromBatchId() == 0 ? getTransMsg(messageKeys[94]) : String.format(messageKeys[129], bi.getCopiedFromBatchId()));
        lblCopiedFrom.setVisible(bi.getCopiedFromBatchId() != 0);
        lblCopiedFromBatchId.setVisible(bi.getCopiedFromBatchId() != 0);

        String stepName = bi.getCurrentStepDisplayName();
        // A known step name is translated in the section messageKeys[107]; with no step, a fixed
        // message from that same section is shown instead.
        lblQueue.setText(stepName != null ? GuiConfig.getTranslatedString(stepName, messageKeys[107]) : GuiConfig.getTransMsg(messageKeys[32], messageKeys[107]));
        StepState stepState = bi.getStepState();
        lblMode.setText(stepState != null ? stepState.toString() : getTransMsg(messageKeys[94]));
        lblPriority.setText(bi.getPriority() + "");
        // One converter is reused for every date in this method; each date is formatted in its
        // date-and-time context.
        DateConverter dc = new DateConverter();
        // The creator is always shown through friendlyUser with brackets, so missing user data
        // gives an empty label rather than the placeholder.
        lblCreated.setText(friendlyUser(bi.getCreateUserUsername(), bi.getCreateUserName(), bi.getCreateUserEmail(), true));
        lblCreatedOnV.setText((bi.getCreated() != null) ? dc.toString(bi.getCreated(), DateConverter.DATETIME_CONTEXT) : getTransMsg(messageKeys[94]));
        // A lock holder is shown only while the step is PROCESSING and a lock username exists; in
        // any other state the placeholder is shown, even if lock user fields are still filled.
        if (bi.getStepState() == StepState.PROCESSING &&
                bi.getLockUserUsername() != null && bi.getLockUserUsername().length() > 0) {
            lblLocked.setText(friendlyUser(bi.getLockUserUsername(), bi.getLockUserName(), bi.getLockUserEmail(), true));
        } else {
            lblLocked.setText(getTransMsg(messageKeys[94]));
        }
        // The lock date is shown whenever the node has one, independent of the lock-holder check
        // above.
        lblLockedOnV.setText((bi.getLockedOn() != null) ? dc.toString(bi.getLockedOn(), DateConverter.DATETIME_CONTEXT) : getTransMsg(messageKeys[94]));
        // Each count picks its plural word only when it is greater than 1, so both 0 and 1 take
        // the singular word. Example: 3 folders, 1 document and 0 pages give the plural folder
        // word and singular document and page words.
        lblNodes.setText(String.format(messageKeys[139],
                bi.getNumFolders(), (bi.getNumFolders() > 1) ? getTransMsg(messageKeys[78]) : getTransMsg(messageKeys[134]),
                bi.getNumDocs(), (bi.getNumDocs() > 1) ? getTransMsg(messageKeys[17]) : getTransMsg(messageKeys[39]),
                bi.getNumPages(), (bi.getNumPages() > 1) ? getTransMsg(messageKeys[137]) : getTransMsg(messageKeys[86])
                ));
        // The job line combines the job name with an id text built from the job id through the
        // same message used for the fork links.
        lblJob.setText(String.format(messageKeys[55], bi.getJobName(),
                GuiConfig.getTransMsg(messageKeys[31], messageKeys[13], bi.getJobId())));
        // A node that is being processed or is a fork is read-only: the save button is off and the
        // notice label explains why.
        boolean bDisabled = bi.getStepState() == StepState.PROCESSING || bFork;
        // The name field uses setEditable, so its text stays selectable, while description and
        // notes are disabled completely.
        txtName.setEditable(!bDisabled);
        txtDescr.setEnabled(!bDisabled);
        txtNotes.setEnabled(!bDisabled);
        // This overrides the earlier enable decision: the combo box is usable only if the node is
        // editable and its model has entries, which may include entries left from an earlier set
        // call when no status list was supplied.
        cmbStatus.setEnabled(!bDisabled && cmbStatus.getItemCount() > 0);
        cmdSave.setEnabled(!bDisabled);
        lblLockedInfo.setVisible(bDisabled);

        UploadState us = bi.getUploadState();
        // Null upload data and submission details leave these labels with no text instead of the
        // placeholder used elsewhere.
        lblUploadStateV.setText(us != null ? us.toString().toUpperCase() : null);
        lblSubmittedOnV.setText(bi.submittedOn != null ? dc.toString(bi.submittedOn, DateConverter.DATETIME_CONTEXT) : null);
        lblSubmittedAtV.setText(bi.submittedAtName);
        String s = null;
        // suspended is a tri-state Boolean: null leaves the action label with no text, and true or
        // false choose one of two messages from the section messageKeys[56].
        if (bi.suspended != null) {
            if (bi.suspended) {
                s = GuiConfig.getTransMsg(messageKeys[61], messageKeys[56]);
            } else {
                s = GuiConfig.getTransMsg(messageKeys[104], messageKeys[56]);
            }
        }
        lblActionV.setText(s);
        // The attempt count is shown only when a submission date exists, whatever the attempt
        // value is.
        lblAttemptsV.setText(bi.submittedOn != null ? String.format(messageKeys[129], bi.attempts) : null);
        lblLastAttemptV.setText(bi.lastAttempt != null ? dc.toString(bi.lastAttempt, DateConverter.DATETIME_CONTEXT) : null);

        // Stored only after all fields are filled, and before translateTitle, which reads this
        // field.
        this.bi = bi;

        translateTitle();
    }

    /**
     * Opens a modal details dialog for nodeId and blocks until it is hidden, then returns whether
     * anything was saved. If loading the node throws, an error naming the node kind chosen from
     * nodeType is reported against parent, the dialog is never shown, and false is returned.
     */
    public static boolean showBatchInfoDialog(Window parent, long nodeId, String nodeType) {
        final BatchInfoDialog dlg = new BatchInfoDialog(parent, true);

        try {
            // set runs only on a successful fetch, so a failed fetch never shows a half-filled
            // dialog.
            dlg.set(AppConfig.getServerConnection().getBatchDetailedInfo(nodeId));
        } catch (Exception ex) {
            String msgKey;
            if ("".equals(nodeType)) {
                msgKey = messageKeys[117];
            } else if ("".equals(nodeType)) {
                msgKey = messageKeys[84];
            } else {
                msgKey = messageKeys[82];
            }

            ErrorHandler.handleError(parent, GuiConfig.getTransMsg(msgKey, dlg.getTransSectionName()), ex);
            return false;
        }

        // cascade over a parent BatchInfoDialog instead of centering on it
        if (parent instanceof BatchInfoDialog) {
            // The frame-to-content size difference is the width of the window borders and the
            // height of the title bar plus bottom border. Example: a 500x400 dialog with 490x370
            // content is placed 10 pixels right and 30 pixels below the parent's corner.
            int diffWidth = (dlg.getSize().width - dlg.getContentPane().getSize().width);
            int diffHeight = (dlg.getSize().height - dlg.getContentPane().getSize().height);

            dlg.setLocation(parent.getLocation().x + diffWidth, parent.getLocation().y + diffHeight);
        } else {
            dlg.setLocationRelativeTo(parent);
        }
        // Because the dialog is modal, this call returns only after the dialog is hidden by save,
        // close or the window's close button.
        dlg.setVisible(true);

        // Read after the dialog has closed, so it includes changes made in nested dialogs opened
        // from it.
        return dlg.Saved;
    }

    /**
     * Opens the details of a related node on top of this dialog. Nothing happens before set or
     * when the id is this node's own id, which stops a node from opening itself. A save in the
     * nested dialog also marks this dialog as saved so the caller knows to refresh.
     */
    private void lblAncestorNodeClicked(long nodeId, String nodeType) {
        if (bi == null || bi.getId() == nodeId) {
            return;
        }

        // Passing this dialog as parent makes the nested one cascade over it instead of being
        // centered.
        if (showBatchInfoDialog(this, nodeId, nodeType)) {
            Saved = true;
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // All components are created first so that the later blocks can set their properties and
        // add them to their panels in any order.
        pnlBottom = new JPanel();
        cmdClose = new JButton();
        cmdSave = new JButton();
        jPanel2 = new JPanel();
        lblOriginal = new JLabel();
        lblJob = new JLabel();
        lblId1 = new JLabel();
        lblCreated = new JLabel();
        lblLocked = new JLabel();
        lblCreated1 = new JLabel();
        lblID = new JLabel();
        lblOrigBatchId = new JLabel();
        lblCopiedFrom = new JLabel();
        lblCopiedFromBatchId = new JLabel();
        lblJob1 = new JLabel();
        lblNumber = new JLabel();
        lblNodes = new JLabel();
        lblLocked1 = new JLabel();
        lblMode1 = new JLabel();
        lblQueue1 = new JLabel();
        lblPriority1 = new JLabel();
        lblQueue = new JLabel();
        lblPriority = new JLabel();
        lblMode = new JLabel();
        lblUpdateQMP = new JLabel();
        lblType = new JLabel();
        lblTypeV = new JLabel();
        lblForked = new JLabel();
        lblForkParent = new JLabel();
        lblForkBatch = new JLabel();
        lblCreatedOn = new JLabel();
        lblCreatedOnV = new JLabel();
        lblLockedOn = new JLabel();
        lblLockedOnV = new JLabel();
        lblUploadState = new JLabel();
        lblUploadStateV = new JLabel();
        lblSubmittedOn = new JLabel();
        lblSubmittedOnV = new JLabel();
        lblSubmittedAt = new JLabel();
        lblSubmittedAtV = new JLabel();
        lblAction = new JLabel();
        lblActionV = new JLabel();
        lblAttempts = new JLabel();
        lblAttemptsV = new JLabel();
        lblLastAttempt = new JLabel();
        lblLastAttemptV = new JLabel();
        jPanel1 = new JPanel();
        lblBatchName = new JLabel();
        lblBatchDescription = new JLabel();
        lblStatus = new JLabel();
        txtName = new JTextField();
        txtDescr = new JTextField();
        cmbStatus = new ITComboBox();
        lblNotes = new JLabel();
        jScrollPane1 = new JScrollPane();
        txtNotes = new JTextArea();
        lblLockedInfo = new JLabel();

        // DISPOSE_ON_CLOSE applies only to the window's close button; the save and close buttons
        // just hide the dialog, and showBatchInfoDialog returns once it is hidden.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Initial texts, the title and the notice color are looked up by key in this class's
        // resource map; set and translate later replace most of these texts.
        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(BatchInfoDialog.class);
        // An empty argument array makes getString return the resource text without format
        // substitution.
        setTitle(resourceMap.getString(messageKeys[75], new Object[0])); // NOI18N
        setName(messageKeys[7]); // NOI18N

        pnlBottom.setName(messageKeys[58]); // NOI18N

        cmdClose.setText(resourceMap.getString(messageKeys[83], new Object[0])); // NOI18N
        cmdClose.setName(messageKeys[51]); // NOI18N
        // Each listener only forwards to a private handler method, so the behaviour lives in those
        // methods.
        cmdClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cmdCloseActionPerformed(evt);
            }
        });

        cmdSave.setText(resourceMap.getString(messageKeys[18], new Object[0])); // NOI18N
        cmdSave.setName(messageKeys[85]); // NOI18N
        cmdSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cmdSaveActionPerformed(evt);
            }
        });

        // The button bar keeps save then close at the right edge; the leading container gap grows
        // to take any extra width.
        GroupLayout pnlBottomLayout = new GroupLayout(pnlBottom);
        pnlBottom.setLayout(pnlBottomLayout);
        pnlBottomLayout.setHorizontalGroup(
            pnlBottomLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, pnlBottomLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(cmdSave)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cmdClose)
                .addContainerGap())
        );
        // Both buttons share one baseline row, and any spare height goes below them.
        pnlBottomLayout.setVerticalGroup(
            pnlBottomLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, pnlBottomLayout.createSequentialGroup()
                .addGroup(pnlBottomLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cmdClose)
                    .addComponent(cmdSave))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel2.setName(messageKeys[23]); // NOI18N
        // The read-only details use a two-column grid: bold headings in column 0 and value labels
        // in column 1 that stretch across the remaining columns.
        jPanel2.setLayout(new GridBagLayout());

        lblOriginal.setFont(lblOriginal.getFont().deriveFont(lblOriginal.getFont().getStyle() | Font.BOLD));
        lblOriginal.setText(resourceMap.getString(messageKeys[49], new Object[0])); // NOI18N
        lblOriginal.setName(messageKeys[141]); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Row 3 holds the original batch heading; rows 0 to 2 hold id, type and fork links.
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        jPanel2.add(lblOriginal, gridBagConstraints);

        lblJob.setText(resourceMap.getString(messageKeys[33], new Object[0])); // NOI18N
        lblJob.setName(messageKeys[114]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.weightx = 1.0;
        // Value labels in column 1 get a 5-pixel left inset to separate them from their headings.
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        jPanel2.add(lblJob, gridBagConstraints);

        lblId1.setFont(lblId1.getFont().deriveFont(lblId1.getFont().getStyle() | Font.BOLD));
        lblId1.setText(resourceMap.getString(messageKeys[38], new Object[0])); // NOI18N
        lblId1.setName(messageKeys[90]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        // The first row gets a 5-pixel top inset that no other row has, to keep it off the panel
        // edge.
        gridBagConstraints.insets = new Insets(5, 0, 5, 0);
        jPanel2.add(lblId1, gridBagConstraints);

        lblCreated.setText(resourceMap.getString(messageKeys[105], new Object[0])); // NOI18N
        lblCreated.setName(messageKeys[1]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        jPanel2.add(lblCreated, gridBagConstraints);

        lblLocked.setText(resourceMap.getString(messageKeys[100], new Object[0])); // NOI18N
        lblLocked.setName(messageKeys[27]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        jPanel2.add(lblLocked, gridBagConstraints);

        lblCreated1.setFont(lblCreated1.getFont().deriveFont(lblCreated1.getFont().getStyle() | Font.BOLD));
        lblCreated1.setText(resourceMap.getString(messageKeys[2], new Object[0])); // NOI18N
        lblCreated1.setName(messageKeys[29]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        jPanel2.add(lblCreated1, gridBagConstraints);

        lblID.setText(resourceMap.getString(messageKeys[36], new Object[0])); // NOI18N
        lblID.setName(messageKeys[89]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 0);
        jPanel2.add(lblID, gridBagConstraints);

        lblOrigBatchId.setText(resourceMap.getString(messageKeys[77], new Object[0])); // NOI18N
        lblOrigBatchId.setName(messageKeys[121]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        jPanel2.add(lblOrigBatchId, gridBagConstraints);

        lblCopiedFrom.setFont(lblCopiedFrom.getFont().deriveFont(lblCopiedFrom.getFont().getStyle() | Font.BOLD));
        lblCopiedFrom.setText(resourceMap.getString(messageKeys[143], new Object[0])); // NOI18N
        lblCopiedFrom.setName(messageKeys[69]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        // This heading uses LINE_START instead of the baseline anchor used by the other headings.
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        jPanel2.add(lblCopiedFrom, gridBagConstraints);

        lblCopiedFromBatchId.setText(resourceMap.getString(messageKeys[99], new Object[0])); // NOI18N
        lblCopiedFromBatchId.setName(messageKeys[102]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        jPanel2.add(lblCopiedFromBatchId, gridBagConstraints);

        lblJob1.setFont(lblJob1.getFont().deriveFont(lblJob1.getFont().getStyle() | Font.BOLD));
        lblJob1.setText(resourceMap.getString(messageKeys[132], new Object[0])); // NOI18N
        lblJob1.setName(messageKeys[67]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        jPanel2.add(lblJob1, gridBagConstraints);

        lblNumber.setFont(lblNumber.getFont().deriveFont(lblNumber.getFont().getStyle() | Font.BOLD));
        lblNumber.setText(resourceMap.getString(messageKeys[66], new Object[0])); // NOI18N
        lblNumber.setName(messageKeys[92]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Row 13 holds the folder, document and page counts that set formats into one line.
        gridBagConstraints.gridy = 13;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        jPanel2.add(lblNumber, gridBagConstraints);

        lblNodes.setText(resourceMap.getString(messageKeys[48], new Object[0])); // NOI18N
        lblNodes.setName(messageKeys[79]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 13;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        jPanel2.add(lblNodes, gridBagConstraints);

        lblLocked1.setFont(lblLocked1.getFont().deriveFont(lblLocked1.getFont().getStyle() | Font.BOLD));
        lblLocked1.setText(resourceMap.getString(messageKeys[8], new Object[0])); // NOI18N
        lblLocked1.setName(messageKeys[4]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        jPanel2.add(lblLocked1, gridBagConstraints);

        lblMode1.setFont(lblMode1.getFont().deriveFont(lblMode1.getFont().getStyle() | Font.BOLD));
        lblMode1.setText(resourceMap.getString(messageKeys[91], new Object[0])); // NOI18N
        lblMode1.setName(messageKeys[24]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Rows 10 to 12 show the queue step, step state and priority.
        gridBagConstraints.gridy = 11;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        jPanel2.add(lblMode1, gridBagConstraints);

        lblQueue1.setFont(lblQueue1.getFont().deriveFont(lblQueue1.getFont().getStyle() | Font.BOLD));
        lblQueue1.setText(resourceMap.getString(messageKeys[76], new Object[0])); // NOI18N
        lblQueue1.setName(messageKeys[116]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        jPanel2.add(lblQueue1, gridBagConstraints);

        lblPriority1.setFont(lblPriority1.getFont().deriveFont(lblPriority1.getFont().getStyle() | Font.BOLD));
        lblPriority1.setText(resourceMap.getString(messageKeys[140], new Object[0])); // NOI18N
        lblPriority1.setName(messageKeys[146]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 12;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        jPanel2.add(lblPriority1, gridBagConstraints);

        lblQueue.setText(resourceMap.getString(messageKeys[44], new Object[0])); // NOI18N
        lblQueue.setName(messageKeys[62]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        jPanel2.add(lblQueue, gridBagConstraints);

        lblPriority.setText(resourceMap.getString(messageKeys[147], new Object[0])); // NOI18N
        lblPriority.setName(messageKeys[125]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 12;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        jPanel2.add(lblPriority, gridBagConstraints);

        lblMode.setText(resourceMap.getString(messageKeys[130], new Object[0])); // NOI18N
        lblMode.setName(messageKeys[57]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        jPanel2.add(lblMode, gridBagConstraints);

        // The update link is right-aligned and has no heading.
        lblUpdateQMP.setHorizontalAlignment(SwingConstants.TRAILING);
        lblUpdateQMP.setText(resourceMap.getString(messageKeys[112], new Object[0])); // NOI18N
        lblUpdateQMP.setName(messageKeys[97]); // NOI18N
        lblUpdateQMP.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                lblUpdateQMPMouseClicked(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        // Row 20 is the last row, and its weighty of 1.0 takes all extra vertical space in the
        // panel, so the rows above stay packed at the top.
        gridBagConstraints.gridy = 20;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        jPanel2.add(lblUpdateQMP, gridBagConstraints);

        lblType.setFont(lblType.getFont().deriveFont(lblType.getFont().getStyle() | Font.BOLD));
        lblType.setText(resourceMap.getString(messageKeys[0], new Object[0])); // NOI18N
        lblType.setName(messageKeys[19]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        jPanel2.add(lblType, gridBagConstraints);

        lblTypeV.setText(resourceMap.getString(messageKeys[20], new Object[0])); // NOI18N
        lblTypeV.setName(messageKeys[14]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        jPanel2.add(lblTypeV, gridBagConstraints);

        lblForked.setFont(lblForked.getFont().deriveFont(lblForked.getFont().getStyle() | Font.BOLD));
        lblForked.setText(resourceMap.getString(messageKeys[11], new Object[0])); // NOI18N
        lblForked.setName(messageKeys[60]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        jPanel2.add(lblForked, gridBagConstraints);

        lblForkParent.setText(resourceMap.getString(messageKeys[87], new Object[0])); // NOI18N
        // Both fork links show a hand cursor and open the related node's details when clicked.
        lblForkParent.setCursor(new Cursor(Cursor.HAND_CURSOR));
        lblForkParent.setName(messageKeys[64]); // NOI18N
        lblForkParent.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                lblForkParentMouseClicked(evt);
            }
        });
        // Without a REMAINDER width this label leaves column 2 of row 2 free for the batch link
        // added next.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        jPanel2.add(lblForkParent, gridBagConstraints);

        lblForkBatch.setText(resourceMap.getString(messageKeys[113], new Object[0])); // NOI18N
        lblForkBatch.setCursor(new Cursor(Cursor.HAND_CURSOR));
        lblForkBatch.setName(messageKeys[144]); // NOI18N
        lblForkBatch.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                lblForkBatchMouseClicked(evt);
            }
        });
        // With gridx and gridy left at RELATIVE, this label goes right after the previously added
        // component, the parent link in row 2, so both links share one line.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        jPanel2.add(lblForkBatch, gridBagConstraints);

        lblCreatedOn.setFont(lblCreatedOn.getFont().deriveFont(lblCreatedOn.getFont().getStyle() | Font.BOLD));
        lblCreatedOn.setText(resourceMap.getString(messageKeys[93], new Object[0])); // NOI18N
        lblCreatedOn.setName(messageKeys[53]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        jPanel2.add(lblCreatedOn, gridBagConstraints);

        lblCreatedOnV.setText(resourceMap.getString(messageKeys[115], new Object[0])); // NOI18N
        lblCreatedOnV.setName(messageKeys[65]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        jPanel2.add(lblCreatedOnV, gridBagConstraints);

        lblLockedOn.setFont(lblLockedOn.getFont().deriveFont(lblLockedOn.getFont().getStyle() | Font.BOLD));
        lblLockedOn.setText(resourceMap.getString(messageKeys[34], new Object[0])); // NOI18N
        lblLockedOn.setName(messageKeys[128]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        jPanel2.add(lblLockedOn, gridBagConstraints);

        lblLockedOnV.setText(resourceMap.getString(messageKeys[127], new Object[0])); // NOI18N
        lblLockedOnV.setName(messageKeys[35]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        jPanel2.add(lblLockedOnV, gridBagConstraints);

        lblUploadState.setFont(lblUploadState.getFont().deriveFont(lblUploadState.getFont().getStyle() | Font.BOLD));
        lblUploadState.setText(resourceMap.getString(messageKeys[126], new Object[0])); // NOI18N
        lblUploadState.setName(messageKeys[43]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Row 14 starts the upload section; rows 15 to 19 below it show the submission details.
        gridBagConstraints.gridy = 14;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        jPanel2.add(lblUploadState, gridBagConstraints);

        lblUploadStateV.setText(resourceMap.getString(messageKeys[98], new Object[0])); // NOI18N
        lblUploadStateV.setName(messageKeys[30]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 14;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        jPanel2.add(lblUploadStateV, gridBagConstraints);

        lblSubmittedOn.setText(resourceMap.getString(messageKeys[45], new Object[0])); // NOI18N
        lblSubmittedOn.setName(messageKeys[25]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 15;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        // The submission headings use a 10-pixel left inset, indenting them under the upload
        // heading.
        gridBagConstraints.insets = new Insets(0, 10, 5, 0);
        jPanel2.add(lblSubmittedOn, gridBagConstraints);

        lblSubmittedOnV.setText(resourceMap.getString(messageKeys[145], new Object[0])); // NOI18N
        lblSubmittedOnV.setName(messageKeys[15]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 15;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        jPanel2.add(lblSubmittedOnV, gridBagConstraints);

        lblSubmittedAt.setText(resourceMap.getString(messageKeys[6], new Object[0])); // NOI18N
        lblSubmittedAt.setName(messageKeys[70]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 16;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0, 10, 5, 0);
        jPanel2.add(lblSubmittedAt, gridBagConstraints);

        lblSubmittedAtV.setText(resourceMap.getString(messageKeys[52], new Object[0])); // NOI18N
        lblSubmittedAtV.setName(messageKeys[74]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 16;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        jPanel2.add(lblSubmittedAtV, gridBagConstraints);

        lblAction.setText(resourceMap.getString(messageKeys[95], new Object[0])); // NOI18N
        lblAction.setName(messageKeys[138]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 17;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0, 10, 5, 0);
        jPanel2.add(lblAction, gridBagConstraints);

        lblActionV.setText(resourceMap.getString(messageKeys[131], new Object[0])); // NOI18N
        lblActionV.setName(messageKeys[9]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 17;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        jPanel2.add(lblActionV, gridBagConstraints);

        lblAttempts.setText(resourceMap.getString(messageKeys[120], new Object[0])); // NOI18N
        lblAttempts.setName(messageKeys[16]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 18;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0, 10, 5, 0);
        jPanel2.add(lblAttempts, gridBagConstraints);

        lblAttemptsV.setText(resourceMap.getString(messageKeys[136], new Object[0])); // NOI18N
        lblAttemptsV.setName(messageKeys[71]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 18;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        jPanel2.add(lblAttemptsV, gridBagConstraints);

        lblLastAttempt.setText(resourceMap.getString(messageKeys[12], new Object[0])); // NOI18N
        lblLastAttempt.setName(messageKeys[101]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 19;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0, 10, 5, 0);
        jPanel2.add(lblLastAttempt, gridBagConstraints);

        lblLastAttemptV.setText(resourceMap.getString(messageKeys[88], new Object[0])); // NOI18N
        lblLastAttemptV.setName(messageKeys[54]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 19;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        jPanel2.add(lblLastAttemptV, gridBagConstraints);

        jPanel1.setName(messageKeys[46]); // NOI18N
        // The editable fields use their own grid above the details panel: headings in column 0 and
        // inputs filling the rest of each row.
        jPanel1.setLayout(new GridBagLayout());

        lblBatchName.setFont(lblBatchName.getFont().deriveFont(lblBatchName.getFont().getStyle() | Font.BOLD));
        lblBatchName.setText(resourceMap.getString(messageKeys[68], new Object[0])); // NOI18N
        lblBatchName.setName(messageKeys[133]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        jPanel1.add(lblBatchName, gridBagConstraints);

        lblBatchDescription.setFont(lblBatchDescription.getFont().deriveFont(lblBatchDescription.getFont().getStyle() | Font.BOLD));
        lblBatchDescription.setText(resourceMap.getString(messageKeys[63], new Object[0])); // NOI18N
        lblBatchDescription.setName(messageKeys[103]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        jPanel1.add(lblBatchDescription, gridBagConstraints);

        lblStatus.setFont(lblStatus.getFont().deriveFont(lblStatus.getFont().getStyle() | Font.BOLD));
        lblStatus.setText(resourceMap.getString(messageKeys[37], new Object[0])); // NOI18N
        lblStatus.setName(messageKeys[28]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        jPanel1.add(lblStatus, gridBagConstraints);

        txtName.setText(resourceMap.getString(messageKeys[42], new Object[0])); // NOI18N
        txtName.setName(messageKeys[119]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // Inputs stretch horizontally because of weightx 1.0 and fill HORIZONTAL; the trailing
        // anchor only matters if the cell were wider than the field.
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_TRAILING;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        jPanel1.add(txtName, gridBagConstraints);

        txtDescr.setText(resourceMap.getString(messageKeys[59], new Object[0])); // NOI18N
        txtDescr.setName(messageKeys[50]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_TRAILING;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        jPanel1.add(txtDescr, gridBagConstraints);

        cmbStatus.setName(messageKeys[108]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_TRAILING;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        jPanel1.add(cmbStatus, gridBagConstraints);

        lblNotes.setFont(lblNotes.getFont().deriveFont(lblNotes.getFont().getStyle() | Font.BOLD));
        lblNotes.setText(resourceMap.getString(messageKeys[41], new Object[0])); // NOI18N
        lblNotes.setName(messageKeys[21]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        jPanel1.add(lblNotes, gridBagConstraints);

        jScrollPane1.setName(messageKeys[73]); // NOI18N

        // 20 columns and 2 rows set only the notes area's preferred size; it sits in a scroll
        // pane, so longer text scrolls.
        txtNotes.setColumns(20);
        txtNotes.setRows(2);
        txtNotes.setText(resourceMap.getString(messageKeys[106], new Object[0])); // NOI18N
        txtNotes.setName(messageKeys[26]); // NOI18N
        jScrollPane1.setViewportView(txtNotes);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // weighty 1.0 gives the notes row all extra height in this panel, so the notes area grows
        // when the dialog is made taller.
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        jPanel1.add(jScrollPane1, gridBagConstraints);

        // The notice is drawn one point smaller than the base font, in a color from the resource
        // map; set shows it only when the node is read-only.
        lblLockedInfo.setFont(lblLockedInfo.getFont().deriveFont(lblLockedInfo.getFont().getSize() - 1.0F));
        lblLockedInfo.setForeground(resourceMap.getColor(messageKeys[142]));
        lblLockedInfo.setText(resourceMap.getString(messageKeys[80], new Object[0])); // NOI18N
        lblLockedInfo.setName(messageKeys[40]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_TRAILING;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        jPanel1.add(lblLockedInfo, gridBagConstraints);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The edit panel and the details panel share the full width between container gaps, while
        // the button bar spans the entire width; the edit panel prefers a width of 437.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(pnlBottom, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, 437, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Top to bottom: edit panel, details panel, button bar. Only the edit panel can grow, from
        // a preferred height of 147, so extra height ends up in the notes area; details and
        // buttons stay at their preferred heights.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, 147, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pnlBottom, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        // pack sizes the dialog to its preferred layout; showBatchInfoDialog depends on that size
        // when it cascades the dialog over a parent.
        pack();
    }

    /**
     * Sends the edited name, description, notes and selected status to the server together with
     * the current node. A false result shows a message and leaves Saved unchanged, but still hides
     * the dialog. A true result copies the edits into the local node and sets Saved. If the call
     * or the cast throws, the error is reported and the dialog stays open so the user can retry or
     * close it.
     */
    private void cmdSaveActionPerformed(ActionEvent evt) {
        try {
            String sName = txtName.getText();
            String sDescr = txtDescr.getText();
            String sNotes = txtNotes.getText();
            // The selected item is cast to String, which works because set fills the model from
            // the node's job statuses; with no selection the cast gives null.
            String sStatus = (String) cmbStatus.getSelectedItem();

            if (!AppConfig.getServerConnection().
                    updateBatchDetailedInfo(bi, sName, sDescr, sNotes, sStatus)) {
                JOptionPane.showMessageDialog(this, getTransMsg(messageKeys[96]));
            } else {
                // Applying the edits to the local node lets callers that share the object see the
                // new values without fetching again.
                updateBatchInfo(bi);
                Saved = true;
            }
            // Hiding, rather than disposing, returns control to showBatchInfoDialog, which then
            // reads Saved.
            setVisible(false);
        } catch (Exception ex) {
            ErrorHandler.handleError(this, getTransMsg(messageKeys[47]), ex);
        }
    }

    /**
     * Closes without saving and leaves Saved as it is, so changes made earlier through nested
     * dialogs or the update link still count.
     */
    private void cmdCloseActionPerformed(ActionEvent evt) {
        this.setVisible(false);
    }

    /**
     * Opens the multi-batch update dialog with a set that holds only this node and its description
     * panel hidden. If that dialog ends with OK, the node is fetched again and redisplayed through
     * set. A failed fetch is only logged and the old values stay on screen. Saved is still set,
     * because the update itself already happened.
     */
    private void lblUpdateQMPMouseClicked(MouseEvent evt) {
        BatchMultiUpdateDialog dlg = new BatchMultiUpdateDialog(this, true);
        dlg.setDescriptionPanelVisible(false);
        dlg.setLocationRelativeTo(this);
        Set<BatchInfo> sbi = new HashSet<BatchInfo>();
        sbi.add(bi);
        dlg.set(sbi);
        dlg.setVisible(true);
        if (dlg.OK) {
            try {
                BatchInfo i = AppConfig.getServerConnection().getBatchDetailedInfo(bi.getId());
                set(i);
            } catch (Exception ex) {
                logger.error(messageKeys[81], ex);
            }
            Saved = true;
        }
    }

    /**
     * Opens the details of the direct parent node; the click can arrive only after set, but the
     * null check also covers a click before any node is loaded.
     */
    private void lblForkParentMouseClicked(MouseEvent evt) {
        if (bi != null) {
            lblAncestorNodeClicked(bi.getParentNodeId(), "");
        }
    }

    /**
     * Opens the details of the batch root that this fork belongs to.
     */
    private void lblForkBatchMouseClicked(MouseEvent evt) {
        if (bi != null) {
            lblAncestorNodeClicked(bi.getBatchId(), "");
        }
    }

    /**
     * Copies the current field values into bi, and takes activity, step state and priority from
     * the node this dialog displays. The save handler passes that same displayed node, so those
     * three values stay as they are there.
     */
    void updateBatchInfo(BatchInfo bi) {
        bi.setBatchName(txtName.getText());
        bi.setDescription(txtDescr.getText());
        bi.setNotes(txtNotes.getText());
        bi.setStatus((String) cmbStatus.getSelectedItem());
        bi.setActivity(this.bi.getActivity());
        bi.setStepState(this.bi.getStepState());
        bi.setPriority(this.bi.getPriority());
    }

    private JButton cmdClose;
    private JButton cmdSave;
    /**
     * Its model is replaced in set with the node's job statuses, and the save handlers cast its
     * selection to String.
     */
    private ITComboBox cmbStatus;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JScrollPane jScrollPane1;
    private JLabel lblAction;
    private JLabel lblActionV;
    private JLabel lblAttempts;
    private JLabel lblAttemptsV;
    private JLabel lblBatchDescription;
    private JLabel lblBatchName;
    private JLabel lblCopiedFrom;
    private JLabel lblCopiedFromBatchId;
    private JLabel lblCreated;
    private JLabel lblCreated1;
    private JLabel lblCreatedOn;
    private JLabel lblCreatedOnV;
    private JLabel lblForkBatch;
    private JLabel lblForkParent;
    private JLabel lblForked;
    private JLabel lblID;
    private JLabel lblId1;
    private JLabel lblJob;
    private JLabel lblJob1;
    private JLabel lblLastAttempt;
    private JLabel lblLastAttemptV;
    private JLabel lblLocked;
    private JLabel lblLocked1;
    /**
     * Visible only when the node is read-only, either while it is being processed or because it is
     * a fork.
     */
    private JLabel lblLockedInfo;
    private JLabel lblLockedOn;
    private JLabel lblLockedOnV;
    private JLabel lblMode;
    private JLabel lblMode1;
    private JLabel lblNodes;
    private JLabel lblNotes;
    private JLabel lblNumber;
    private JLabel lblOrigBatchId;
    private JLabel lblOriginal;
    private JLabel lblPriority;
    private JLabel lblPriority1;
    private JLabel lblQueue;
    private JLabel lblQueue1;
    private JLabel lblStatus;
    private JLabel lblSubmittedAt;
    private JLabel lblSubmittedAtV;
    private JLabel lblSubmittedOn;
    private JLabel lblSubmittedOnV;
    private JLabel lblType;
    private JLabel lblTypeV;
    /**
     * Acts as a clickable link that opens the multi-batch update dialog for this node.
     */
    private JLabel lblUpdateQMP;
    private JLabel lblUploadState;
    private JLabel lblUploadStateV;
    private JPanel pnlBottom;
    private JTextField txtDescr;
    private JTextField txtName;
    private JTextArea txtNotes;

}
