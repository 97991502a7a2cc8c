/*
 * A modal Swing dialog that splits one batch of documents and folders into a current batch and a
 * new one. After construction, init must be called with the batch, the selected nodes and a split
 * id; this sets which source options can be used and fills in their count labels. Pressing Split
 * builds the list of moving nodes from the selection or from every complete node, then runs the
 * close checks of ScanClientView on an XML-cloned copy of both halves. If neither check aborts, it
 * asks the server connection to split the original batch and keeps the two returned processes.
 * Once the dialog hides, callers read OK, the processes and getNextAction. The flag
 * hasNonIndexedFolderWithIndexedDocs is set by the indexed-option handler and read by
 * setNextStepControlsEnabled.
 */
package scanclient.gui;

import com.miriria.tc.model.object.CallContext;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.ListIterator;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;

import org.apache.log4j.Logger;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import scanclient.AppConfig;
import scanclient.ScanClientView;
import scanclient.gui.utils.ErrorHandler;
import scanclient.model.Batch;
import scanclient.model.Document;
import scanclient.model.Folder;
import scanclient.model.Job;
import scanclient.model.WNode;
import scanclient.model.remote.Remote;
import scanclient.util.Holder;
import scanclient.util.ObjUtils;

import daltetec.gui.components.DialogEx;
import daltetec.model.workflow.ProcessImpl;

/**
 * Holds the split inputs given to init and the outcome read by callers. All state is kept in
 * fields because the result is read after the modal dialog hides.
 */
public class NewSubBatchDialog extends DialogEx {
    private final static Logger logger = Logger.getLogger(NewSubBatchDialog.class);

    /**
     * Texts filled once in the static block and read only by fixed index: as resource keys, as
     * component names and as message keys passed to getTransMsg or getTransArr. The highest index
     * used is 64, which matches the array length of 65.
     */
    private static final String[] STRINGS;

    static {
        String[] strings = new String[65];
        // The second decodeStrings call starts writing at the count the first call returns, so its
        // texts follow the first group with no gap and no overlap.
        int count = decodeStrings(strings, 0, "", 11, 117);
        decodeStrings(strings, count, "", 15, 172);
        STRINGS = strings;
    }
    
    /**
     * The view whose closeBatch_performChecks validates each half of the split before the server
     * is called.
     */
    private ScanClientView scv;

    private List<WNode> selNodes;
    private Batch batch;
    private String splitUuid = null;
    /**
     * Stays false on cancel or when either close check aborts. It is set to true just before the
     * server call, so a caller seeing true knows both checks passed, even when the server call
     * then threw and was reported through ErrorHandler.
     */
    public boolean OK = false;

    /**
     * The processes for the current and the new batch come from index 0 and index 1 of the
     * server's reply. They stay null until a split call returns a non-null array.
     */
    private ProcessImpl curBatchProc;
    private ProcessImpl newBatchProc;

    /**
     * True only after the user confirmed the indexed option while some folder with no empty or
     * invalid field held a document that has one. While it is true and optIndexed is selected, the
     * new batch is forced to the suspend option.
     */
    private boolean hasNonIndexedFolderWithIndexedDocs = false;

    /** Creates new form NewSubBatchDialog */
    public NewSubBatchDialog(Window parent, boolean modal, ScanClientView scv) {
        // initComponents must run before anything else touches the controls, because it creates
        // every control field; until then those fields are null.
        super(parent, modal);
        this.scv = scv;
        initComponents();
        translate();
    }

    // Decodes the scrambled texts packed in data; every text after the first is preceded by its length
    private static int decodeStrings(String[] target, int count, String data, int firstLength, int key) {
        int pos = 0;
        int len = firstLength;
        while (true) {
            // Slice bounds follow from pos and len. For example, with firstLength 3, a data char
            // holding 2 after the first three chars, and two more chars, the first slice is chars
            // 0 to 2, then pos becomes 4, and the second slice is chars 4 to 5.
            char[] chars = data.substring(pos, pos + len).toCharArray();
            for (int i = 0; i < chars.length; i++)
                chars[i] = (char) (chars[i] ^ (key ^ mask(i % 7)));
            // intern makes equal decoded texts share one String instance.
            target[count++] = new String(chars).intern();
            pos += len;
            // Stops once the slice just read reaches the end of data, so the last slice has no
            // length char after it.
            if (pos >= data.length())
                return count;
            // The length char is read and pos steps past it, so the next slice starts right after
            // it.
            len = data.charAt(pos++);
        }
    }

    /**
     * Gives one value for each position 0 to 5 of a seven-char cycle. Position 6, or any other
     * index, falls to the default branch.
     */
    private static int mask(int index) {
        switch (index) {
            case 0:
                return 183;
            case 1:
                return 61;
            case 2:
                return 145;
            case 3:
                return 32;
            case 4:
                return 87;
            case 5:
                return 88;
            default:
                return 97;
        }
    }

    /**
     * Must be called after construction and before the dialog is shown, since
     * cmdSplitActionPerformed reads batch, selNodes and splitUuid. It decides which source options
     * can be used and writes the count labels.
     */
    public void init(Batch b, List<WNode> selectedNodes, String splitUuid) {
        this.selNodes = selectedNodes;
        this.batch = b;
        this.splitUuid = splitUuid;
        // With nothing selected, the selection option cannot apply, so the indexed option becomes
        // the starting choice.
        if (selectedNodes.isEmpty()) {
            optSel.setEnabled(false);
            optIndexed.setSelected(true);
        }

        // Documents and folders are counted in separate passes. Selected nodes of any other WNode
        // type add to neither count.
        if (selectedNodes.size() > 0) {
            int docCount = 0;
            int folderCount = 0;

            for (WNode n : selectedNodes)
                if (n instanceof Document)
                    docCount++;

            for (WNode n : selectedNodes)
                if (n instanceof Folder)
                    folderCount++;

            // The label is STRINGS[10], then the formatted document part and, only when the job
            // uses the folder level, the folder part, and then STRINGS[44].
            String s = STRINGS[10];
            String s1 = "";
            s1 += getTransMsg(STRINGS[64], docCount,
                    b.getDocumentCount());
            if (b.getJob().isUseFolderLevel()) {
                s1 += getTransMsg(STRINGS[58], folderCount,
                        b.getFolderCount());
            }
            s += s1 + STRINGS[44];
            lblSel.setText(s);

            // A selection that holds neither a document nor a folder disables the selection
            // option, even though that option was left selected.
            if (docCount == 0 && folderCount == 0) {
                optSel.setEnabled(false);
            }
        }

        // Starts from the batch totals and subtracts every node in the preorder walk that has an
        // empty or invalid field, which leaves the count of complete nodes. For example, 5
        // documents with 2 incomplete give 3 of 5. Nodes that are neither Document nor Folder
        // change no count.
        int docCount = b.getDocumentCount();
        int folderCount = b.getFolderCount();

        Enumeration en = b.preorderEnumeration();
        while (en.hasMoreElements()) {
            WNode ch = (WNode) en.nextElement();
            if (ch.isAtLeastOneFieldEmptyOrInvalid(true)) {
                if (ch instanceof Document)
                    docCount--;
                if (ch instanceof Folder)
                    folderCount--;
            }
        }


        // Built the same way as the selection label, but from the complete-node counts and with
        // different message keys.
        String t = STRINGS[10];
        String t1 = "";
        t1 += getTransMsg(STRINGS[22],
                docCount, b.getDocumentCount());
        if (b.getJob().isUseFolderLevel()) {
            t1 += getTransMsg(STRINGS[57], folderCount,
                    b.getFolderCount());
        }                    
        t += t1 + STRINGS[44];
        lblIndexed.setText(t);

        // When nothing was subtracted, every document and folder is complete, and the indexed
        // option would move all of them. The option is then disabled and its label replaced:
        // STRINGS[24] when the batch has no documents, otherwise STRINGS[23].
        if (docCount == b.getDocumentCount() &&
            folderCount == b.getFolderCount()
        ) {
            optIndexed.setEnabled(false);
            lblIndexed.setEnabled(false);
            lblIndexed.setText((docCount == 0) ?
                getTransMsg(STRINGS[24]) :
                getTransMsg(STRINGS[23])
            );
        }
    }    
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // buttonGroup1 makes the two source options exclusive, buttonGroup2 the three next-action
        // options, buttonGroup3 the current batch's suspend and close options, and buttonGroup4
        // the new batch's pair.
        buttonGroup1 = new javax.swing.ButtonGroup();
        buttonGroup2 = new javax.swing.ButtonGroup();
        buttonGroup3 = new javax.swing.ButtonGroup();
        buttonGroup4 = new javax.swing.ButtonGroup();
        jSeparator1 = new javax.swing.JSeparator();
        jPanel1 = new javax.swing.JPanel();
        lblAfterSplit = new javax.swing.JLabel();
        optNextCur = new javax.swing.JRadioButton();
        optNextNew = new javax.swing.JRadioButton();
        optNextClose = new javax.swing.JRadioButton();
        lblSplit = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        optSel = new javax.swing.JRadioButton();
        lblSel = new javax.swing.JLabel();
        optIndexed = new javax.swing.JRadioButton();
        lblIndexed = new javax.swing.JLabel();
        cmdCancel = new javax.swing.JButton();
        cmdSplit = new javax.swing.JButton();
        jSeparator2 = new javax.swing.JSeparator();
        jPanel3 = new javax.swing.JPanel();
        lblCur = new javax.swing.JLabel();
        lblNew = new javax.swing.JLabel();
        optCurSuspend = new javax.swing.JRadioButton();
        optCurClose = new javax.swing.JRadioButton();
        jSeparator3 = new javax.swing.JSeparator();
        optNewSuspend = new javax.swing.JRadioButton();
        optNewClose = new javax.swing.JRadioButton();
        lblNotice = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Texts come from the framework's resource map for this class. The keys are taken from
        // STRINGS.
        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(NewSubBatchDialog.class);
        setTitle(resourceMap.getString(STRINGS[41]));
        setName(STRINGS[30]);
        setResizable(false);

        jSeparator1.setName(STRINGS[62]);

        jPanel1.setName(STRINGS[33]);

        lblAfterSplit.setText(resourceMap.getString(STRINGS[56]));
        lblAfterSplit.setName(STRINGS[27]);

        buttonGroup2.add(optNextCur);
        // Continuing with the current batch is the default next action. This matches the disabled
        // current-batch controls below, which is the state setNextStepControlsEnabled produces for
        // this choice.
        optNextCur.setSelected(true);
        optNextCur.setText(resourceMap.getString(STRINGS[40]));
        optNextCur.setName(STRINGS[39]);
        optNextCur.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                optNextCurActionPerformed(evt);
            }
        });

        buttonGroup2.add(optNextNew);
        optNextNew.setText(resourceMap.getString(STRINGS[8]));
        optNextNew.setName(STRINGS[20]);
        optNextNew.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                optNextNewActionPerformed(evt);
            }
        });

        buttonGroup2.add(optNextClose);
        optNextClose.setText(resourceMap.getString(STRINGS[7]));
        optNextClose.setName(STRINGS[59]);
        optNextClose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                optNextCloseActionPerformed(evt);
            }
        });

        // Panel 1 stacks the next-action heading above its three options, which are indented by 10
        // pixels.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(lblAfterSplit, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(optNextCur, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(optNextNew, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(optNextClose, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                .addContainerGap(200, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(lblAfterSplit, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(optNextCur, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(optNextNew, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(optNextClose, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        lblSplit.setFont(lblSplit.getFont().deriveFont(lblSplit.getFont().getSize()+5f));
        lblSplit.setText(resourceMap.getString(STRINGS[4]));
        lblSplit.setName(STRINGS[28]);

        jPanel2.setName(STRINGS[51]);

        buttonGroup1.add(optSel);
        optSel.setFont(optSel.getFont().deriveFont(optSel.getFont().getSize()+1f));
        // Using the selection is the default source. init switches to the indexed option when the
        // selection is empty.
        optSel.setSelected(true);
        optSel.setText(resourceMap.getString(STRINGS[18]));
        optSel.setName(STRINGS[15]);
        optSel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                optSelActionPerformed(evt);
            }
        });

        lblSel.setFont(lblSel.getFont().deriveFont(lblSel.getFont().getSize()-1f));
        lblSel.setText(resourceMap.getString(STRINGS[1]));
        lblSel.setName(STRINGS[16]);

        buttonGroup1.add(optIndexed);
        optIndexed.setFont(optIndexed.getFont().deriveFont(optIndexed.getFont().getSize()+1f));
        optIndexed.setText(resourceMap.getString(STRINGS[26]));
        optIndexed.setName(STRINGS[42]);
        optIndexed.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                optIndexedActionPerformed(evt);
            }
        });

        lblIndexed.setFont(lblIndexed.getFont().deriveFont(lblIndexed.getFont().getSize()-1f));
        lblIndexed.setText(resourceMap.getString(STRINGS[49]));
        lblIndexed.setName(STRINGS[47]);

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(optIndexed)
                    .addComponent(optSel)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addGap(21, 21, 21)
                        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(lblIndexed)
                            .addComponent(lblSel))))
                .addContainerGap(14, Short.MAX_VALUE))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addComponent(optSel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lblSel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(optIndexed)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lblIndexed)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        cmdCancel.setText(resourceMap.getString(STRINGS[19]));
        cmdCancel.setName(STRINGS[36]);
        cmdCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdCancelActionPerformed(evt);
            }
        });

        cmdSplit.setText(resourceMap.getString(STRINGS[48]));
        cmdSplit.setName(STRINGS[60]);
        cmdSplit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdSplitActionPerformed(evt);
            }
        });

        jSeparator2.setName(STRINGS[52]);

        jPanel3.setName(STRINGS[5]);

        lblCur.setText(resourceMap.getString(STRINGS[38]));
        // The current-batch end-state controls start disabled. They are enabled only when the next
        // action is the new batch or close, as set in setNextStepControlsEnabled.
        lblCur.setEnabled(false);
        lblCur.setName(STRINGS[50]);

        lblNew.setText(resourceMap.getString(STRINGS[0]));
        lblNew.setName(STRINGS[3]);

        buttonGroup3.add(optCurSuspend);
        optCurSuspend.setText(resourceMap.getString(STRINGS[25]));
        optCurSuspend.setEnabled(false);
        optCurSuspend.setName(STRINGS[14]);

        buttonGroup3.add(optCurClose);
        // Close is the preselected end state for both batches. With optNextCur, cmdSplit still
        // suspends the current batch regardless of this choice.
        optCurClose.setSelected(true);
        optCurClose.setText(resourceMap.getString(STRINGS[53]));
        optCurClose.setEnabled(false);
        optCurClose.setName(STRINGS[21]);

        jSeparator3.setOrientation(javax.swing.SwingConstants.VERTICAL);
        jSeparator3.setName(STRINGS[34]);

        buttonGroup4.add(optNewSuspend);
        optNewSuspend.setText(resourceMap.getString(STRINGS[17]));
        optNewSuspend.setName(STRINGS[29]);

        buttonGroup4.add(optNewClose);
        // The new-batch controls start enabled, matching what setNextStepControlsEnabled gives for
        // the default next action.
        optNewClose.setSelected(true);
        optNewClose.setText(resourceMap.getString(STRINGS[37]));
        optNewClose.setName(STRINGS[12]);

        lblNotice.setFont(lblNotice.getFont().deriveFont(lblNotice.getFont().getSize()-1f));
        lblNotice.setText(resourceMap.getString(STRINGS[45]));
        lblNotice.setName(STRINGS[2]);

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        // Panel 3 places the current-batch options and the new-batch options side by side, split
        // by a vertical separator, with the notice label below them.
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(lblNotice, GroupLayout.DEFAULT_SIZE, 498, Short.MAX_VALUE)
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(lblCur)
                            .addGroup(jPanel3Layout.createSequentialGroup()
                                .addGap(10, 10, 10)
                                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(optCurClose)
                                    .addComponent(optCurSuspend))))
                        .addGap(18, 18, 18)
                        .addComponent(jSeparator3, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(lblNew)
                            .addGroup(jPanel3Layout.createSequentialGroup()
                                .addGap(10, 10, 10)
                                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(optNewClose)
                                    .addComponent(optNewSuspend))))))
                .addContainerGap())
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                    .addComponent(jSeparator3, GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.LEADING, jPanel3Layout.createSequentialGroup()
                        .addComponent(lblNew)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(optNewSuspend)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(optNewClose))
                    .addGroup(GroupLayout.Alignment.LEADING, jPanel3Layout.createSequentialGroup()
                        .addComponent(lblCur)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(optCurSuspend)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(optCurClose)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(lblNotice)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // From top to bottom the content holds the title, the source panel, a separator, the
        // next-action panel, a separator, the end-state panel and the two buttons.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(lblSplit, GroupLayout.DEFAULT_SIZE, 254, Short.MAX_VALUE)
                        .addGap(268, 268, 268))
                    .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(cmdSplit)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cmdCancel))
                    .addComponent(jSeparator2, GroupLayout.DEFAULT_SIZE, 522, Short.MAX_VALUE)
                    .addComponent(jSeparator1, GroupLayout.DEFAULT_SIZE, 522, Short.MAX_VALUE)
                    .addComponent(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lblSplit)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(14, 14, 14)
                .addComponent(jSeparator2, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cmdCancel)
                    .addComponent(cmdSplit))
                .addContainerGap())
        );

        // pack sizes the dialog to its preferred layout, which matters because setResizable(false)
        // stops the user from resizing it.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Hiding the modal dialog returns control to the code that showed it, which then sees OK as
     * false.
     */
    private void cmdCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmdCancelActionPerformed
        OK = false;
        setVisible(false);
    }//GEN-LAST:event_cmdCancelActionPerformed

    /**
     * Works in three steps, and any abort leaves the dialog open with OK false. First it collects
     * the moving nodes. Then it checks both halves on a clone. Finally it calls the server with
     * the original batch.
     */
    private void cmdSplitActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmdSplitActionPerformed
        List<WNode> nodesMoving = new ArrayList<WNode>();
        // In indexed mode, every document and folder with no empty or invalid field is moved.
        if (optIndexed.isSelected()) {
            for (Document d : batch.getDocuments())
                if (!d.isAtLeastOneFieldEmptyOrInvalid(true))
                    nodesMoving.add(d);
            for (Folder f : batch.getFolders())
                if (!f.isAtLeastOneFieldEmptyOrInvalid(true))
                    nodesMoving.add(f);

            // At the folder level, a complete document inside an incomplete folder is dropped from
            // the list. For example, a complete document D in folder F, where F has an empty
            // field, stays behind. The list iterator's remove allows removal during the walk.
            if (batch.getJob().isUseFolderLevel()) {
                ListIterator it = nodesMoving.listIterator();
                while (it.hasNext()) {
                    WNode n = (WNode) it.next();
                    if (n instanceof Document &&
                        ((WNode) n.getParent()).isAtLeastOneFieldEmptyOrInvalid(true)
                    )
                        it.remove();
                }
            }
        } else {
            // In selection mode, each selected node moves, and each selected folder takes its
            // children with it. A document selected along with its folder therefore appears twice
            // in the list.
            for (WNode n : selNodes) {
                nodesMoving.add(n);
                if (n instanceof Folder)
                    if (n.getChildren() != null)
                        nodesMoving.addAll(n.getChildren());
            }
        }

        // клонировать объекты
        Batch theClone = (Batch)ObjUtils.objFromXml(ObjUtils.objToXml(batch));
        // contains uses equals, so a clone node is picked only if WNode equality matches the copy
        // to its original node in nodesMoving.
        List<WNode> selectedClone = new ArrayList<WNode>();
        // The breadth-first walk adds parents to selectedClone before their children.
        Enumeration en = theClone.breadthFirstEnumeration();
        while (en.hasMoreElements()) {
            WNode n = (WNode)en.nextElement();
            if (nodesMoving.contains(n))
                selectedClone.add(n);
        }

        // Разделение
        Batch newBatch = theClone.split(selectedClone);

        Job theNewJob = theClone.getJob().clone();
        theNewJob.add(newBatch);

        // The current batch is suspended when work continues with it, or when the user chose
        // suspend for it. This same flag later goes to the server.
        boolean curSuspend = optNextCur.isSelected() || optCurSuspend.isSelected();
        ScanClientView.CloseResult replyCur = scv.closeBatch_performChecks(
                theClone, new Holder(curSuspend),
                CallContext.AfterSplit, false, false, false, new Holder(null));

        // On an abort, the warning text depends on the suspend flag: STRINGS[6] for suspend,
        // STRINGS[11] for close. The return keeps the dialog visible so the user can change the
        // options.
        if (replyCur == ScanClientView.CloseResult.ABORT) {
            String msg = (curSuspend) ?
                STRINGS[6] : STRINGS[11];
            JOptionPane.showMessageDialog(this, getTransMsg(msg, new Object[0]),
                getTransMsg(STRINGS[61]), JOptionPane.WARNING_MESSAGE);
            return;
        }

        // This mirrors the current-batch check for the new half. Here optNextNew forces suspend,
        // and the messages are STRINGS[9] and STRINGS[13].
        boolean newSuspend = optNextNew.isSelected() || optNewSuspend.isSelected();
        ScanClientView.CloseResult replyNew = scv.closeBatch_performChecks(
                newBatch, new Holder(newSuspend),
                CallContext.AfterSplit, false, false, false, new Holder(null));

        if (replyNew == ScanClientView.CloseResult.ABORT) {
            String msg = (newSuspend) ?
                STRINGS[9] : STRINGS[13];
            JOptionPane.showMessageDialog(this, getTransMsg(msg, new Object[0]),
                getTransMsg(STRINGS[61]), JOptionPane.WARNING_MESSAGE);
            return;
        }

        OK = true;
        try {
            Remote rem = AppConfig.getServerConnection();
            // The original batch and the original nodes are sent, not their clones. Only the step
            // and branch names are read from the checked clones. The two flags match the curb and
            // both values computed in setNextStepControlsEnabled.
            ProcessImpl[] procs = rem.splitBatch(
                batch, // исходный
                nodesMoving, // перемещаемые
                theClone.getClientStepName(),
                theClone.getNextBranchName(),
                newBatch.getClientStepName(),
                newBatch.getNextBranchName(),
                optNextNew.isSelected() || optNextClose.isSelected(),
                optNextCur.isSelected() || optNextClose.isSelected(),
                curSuspend, newSuspend, splitUuid);
            // A null reply leaves both process fields unchanged, so getNewBatchId keeps returning
            // 0.
            if (procs != null) {
                curBatchProc = procs[0];
                newBatchProc = procs[1];
            }
        } catch (Exception e) {
            // Any failure is reported, and the dialog still hides below, with OK already true.
            ErrorHandler.handleError(this, getTransMsg(STRINGS[61]), e);
        }

        setVisible(false);
    }//GEN-LAST:event_cmdSplitActionPerformed

    /**
     * If the batch itself has an empty or invalid field, the user is told and the choice goes back
     * to the selection option.
     */
    private void optIndexedActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_optIndexedActionPerformed
        if (batch.isAtLeastOneFieldEmptyOrInvalid(true)) {
            JOptionPane.showMessageDialog(this,
                getTransMsg(STRINGS[43]));
            optSel.setSelected(true);
        }

        // Without the folder level, no mixed folder cases exist, and the stored flag keeps its
        // previous value.
        if (!batch.getJob().isUseFolderLevel())
            return;

        // This local flag shadows the field and is copied to it only when the user confirms. Its
        // value is true when a folder with no empty or invalid field holds a document that has
        // one.
        boolean hasNonIndexedFolderWithIndexedDocs = false;
        for (Folder f : batch.getFolders())
            if (!f.isAtLeastOneFieldEmptyOrInvalid(true))
                for (Document d : f.getDocuments())
                    if (d.isAtLeastOneFieldEmptyOrInvalid(true)) {
                        hasNonIndexedFolderWithIndexedDocs = true;
                        // break leaves only the inner document loop. The outer loop keeps going,
                        // and the flag just stays true.
                        break;
                    }
        
        // True when a folder with an empty or invalid field holds a complete document. These are
        // the documents cmdSplit drops at the folder level.
        boolean hasIndexedFolderWithNonIndexedDocs = false;
        for (Folder f : batch.getFolders())
            if (f.isAtLeastOneFieldEmptyOrInvalid(true))
                for (Document d : f.getDocuments())
                    if (!d.isAtLeastOneFieldEmptyOrInvalid(true)) {
                        hasIndexedFolderWithNonIndexedDocs = true;
                        break;
                    }
        
        if (!hasNonIndexedFolderWithIndexedDocs &&
            !hasIndexedFolderWithNonIndexedDocs
        )
            return;
        
        // The warning text joins a lead-in, one part for each case found, and a closing part.
        String txt = getTransMsg(STRINGS[46]);
        if (hasNonIndexedFolderWithIndexedDocs) {
            txt += getTransMsg(STRINGS[31]);
        }
        if (hasIndexedFolderWithNonIndexedDocs) {
            txt += getTransMsg(STRINGS[32]);
        }
        txt += getTransMsg(STRINGS[63]);

        // The two button labels come from getTransArr(STRINGS[55], 2), and STRINGS[35] is the
        // default choice. A return of 0 means the first button. Closing the window returns -1,
        // which reverts to the selection option.
        int ok = JOptionPane.showOptionDialog(this, txt,
            getTransMsg(STRINGS[54]), JOptionPane.YES_NO_OPTION,
            JOptionPane.WARNING_MESSAGE, null, getTransArr(
                STRINGS[55], 2),
            getTransMsg(STRINGS[35]));

        if (ok == 0) {
            // The flag is stored before the refresh, because setNextStepControlsEnabled reads it
            // to lock the new batch to suspend.
            this.hasNonIndexedFolderWithIndexedDocs = hasNonIndexedFolderWithIndexedDocs;
            setNextStepControlsEnabled();
        } else 
            optSel.setSelected(true);
        
    }//GEN-LAST:event_optIndexedActionPerformed

    /**
     * Each next-action or source change recomputes which end-state controls are enabled.
     */
    private void optNextCurActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_optNextCurActionPerformed
        setNextStepControlsEnabled();
    }//GEN-LAST:event_optNextCurActionPerformed

    private void optNextNewActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_optNextNewActionPerformed
        setNextStepControlsEnabled();
    }//GEN-LAST:event_optNextNewActionPerformed

    private void optNextCloseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_optNextCloseActionPerformed
        setNextStepControlsEnabled();
    }//GEN-LAST:event_optNextCloseActionPerformed

    private void optSelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_optSelActionPerformed
        setNextStepControlsEnabled();
    }//GEN-LAST:event_optSelActionPerformed

    /**
     * Returns 0 until a split call has returned a process for the new batch.
     */
    public long getNewBatchId() {
        return (newBatchProc != null) ? newBatchProc.getNodeId() : 0;
    }

    public ProcessImpl getCurrentProcess() {
        return curBatchProc;
    }

    public ProcessImpl getNewProcess() {
        return newBatchProc;
    }

    /**
     * Returns 1 for continuing with the current batch, 2 for the new batch and 3 for close. It
     * returns 0 only when no next-action option is selected.
     */
    public int getNextAction() {
        if (optNextCur.isSelected())
            return 1;
        else if (optNextNew.isSelected())
            return 2;
        else if (optNextClose.isSelected())
            return 3;
        else
            return 0;
    }

    /**
     * The batch that work continues with gets no end-state choice. For example, with optNextCur,
     * curb is false and both is true, so only the new-batch controls are enabled. With
     * optNextClose, both sets are enabled.
     */
    public void setNextStepControlsEnabled() {
        boolean both = optNextCur.isSelected() || optNextClose.isSelected();
        boolean curb = optNextNew.isSelected() || optNextClose.isSelected();
        
        lblCur.setEnabled(curb);
        optCurClose.setEnabled(curb);
        optCurSuspend.setEnabled(curb);
        // The new-batch controls are also disabled while the indexed option is chosen and the
        // stored flag is set. The flag is not cleared when the source changes, so the check on
        // optIndexed keeps it from applying in selection mode.
        lblNew.setEnabled(both &&
            (!optIndexed.isSelected() || !hasNonIndexedFolderWithIndexedDocs)
        );
        optNewClose.setEnabled(both &&
            (!optIndexed.isSelected() || !hasNonIndexedFolderWithIndexedDocs)
        );
        optNewSuspend.setEnabled(both &&
            (!optIndexed.isSelected() || !hasNonIndexedFolderWithIndexedDocs)
        );
        
        // Selecting optNewSuspend through its button group also deselects optNewClose. This forces
        // the new batch to be suspended in this case.
        if (optIndexed.isSelected() && hasNonIndexedFolderWithIndexedDocs) {
            optNewClose.setSelected(false);
            optNewSuspend.setSelected(true);
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroup1;
    /**
     * These fields are created in initComponents and are non-null after the constructor returns.
     */
    private javax.swing.ButtonGroup buttonGroup2;
    private javax.swing.ButtonGroup buttonGroup3;
    private javax.swing.ButtonGroup buttonGroup4;
    private javax.swing.JButton cmdCancel;
    private javax.swing.JButton cmdSplit;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JSeparator jSeparator3;
    private javax.swing.JLabel lblAfterSplit;
    private javax.swing.JLabel lblCur;
    private javax.swing.JLabel lblIndexed;
    private javax.swing.JLabel lblNew;
    private javax.swing.JLabel lblNotice;
    private javax.swing.JLabel lblSel;
    private javax.swing.JLabel lblSplit;
    private javax.swing.JRadioButton optCurClose;
    private javax.swing.JRadioButton optCurSuspend;
    private javax.swing.JRadioButton optIndexed;
    private javax.swing.JRadioButton optNewClose;
    private javax.swing.JRadioButton optNewSuspend;
    private javax.swing.JRadioButton optNextClose;
    private javax.swing.JRadioButton optNextCur;
    private javax.swing.JRadioButton optNextNew;
    private javax.swing.JRadioButton optSel;
    // End of variables declaration//GEN-END:variables

}
