package scanclient.gui;

import com.miriria.tc.model.object.BarcodeType;

import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;

import org.apache.log4j.Logger;

import scanclient.AppConfig;
import scanclient.gui.admin.model.EntityDialog;
import scanclient.gui.print.patch.PatchCodePrintable.PatchPattern;
import scanclient.gui.print.patch.PatchCodeSeparatorPreviewer;
import scanclient.gui.utils.ErrorHandler;
import scanclient.model.BatchSeparation;
import scanclient.model.BatchSeparation.BatchAction;
import scanclient.model.Job;

import daltetec.gui.GuiConfig;
import daltetec.gui.components.ITComboBox;

public class BatchSeparationDialog extends EntityDialog<Job> {
    
    private static Logger logger = Logger.getLogger(BatchSeparationDialog.class);
    
    private static class BatchActionWrapper {
        private BatchAction action;
        private static final String[] actionMessages;

        // Decodes the obfuscated message table of this class
        static {
            String[] strings = new String[3];
            int stringIndex = 0;
            String encoded = "";
            int encodedLength = "".length();
            char chunkSize = '\u000f';
            int position = -1;
            while (true) {
                position++;
                char[] chars = encoded.substring(position, position + chunkSize).toCharArray();
                for (int charPos = 0; charPos < chars.length; charPos++) {
                    int mask;
                    switch (charPos % 7) {
                    case 0:
                        mask = 204;
                        break;
                    case 1:
                        mask = 208;
                        break;
                    case 2:
                        mask = 143;
                        break;
                    case 3:
                        mask = 57;
                        break;
                    case 4:
                        mask = 170;
                        break;
                    case 5:
                        mask = 13;
                        break;
                    default:
                        mask = 79;
                        break;
                    }
                    chars[charPos] = (char) (chars[charPos] ^ (131 ^ mask));
                }
                strings[stringIndex++] = new String(chars).intern();
                if ((position += chunkSize) < encodedLength) {
                    chunkSize = encoded.charAt(position);
                    continue;
                }
                break;
            }
            actionMessages = strings;
        }

        public BatchActionWrapper(BatchAction action) {
            this.action = action;
        }
        public String toString() {
            switch (action) {
            case CLOSE: return GuiConfig.getTransMsg(actionMessages[0], actionMessages[2], new Object[0]);
            case SUSPEND: return GuiConfig.getTransMsg(actionMessages[1], actionMessages[2], new Object[0]);
            }
            return "";
        }
        public BatchAction getAction() {
            return action;
        }
    }
    
    private BatchSeparation separation = null;
    private Job job = null;
    private int newSeparationIndex = -1;
    private javax.swing.ButtonGroup btnGroupNextJob;
    private ITComboBox cmbAction;
    private ITComboBox cmbJobs;
    private ITComboBox cmbPatchType;
    private javax.swing.JButton cmdCancel;
    private javax.swing.JButton cmdOK;
    private javax.swing.JButton cmdPrint;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JLabel lblBatchActionPost;
    private javax.swing.JLabel lblBatchActionPre;
    private javax.swing.JLabel lblPatchTypePost;
    private javax.swing.JLabel lblPatchTypePre;
    private javax.swing.JLabel lblPrintSheetForRule;
    private javax.swing.JLabel lblSwitchToJob;
    private com.jidesoft.swing.MultilineLabel multilineLabel1;
    private javax.swing.JPanel pnlPreview;
    private javax.swing.JPanel pnlSeparatorSheets;
    private javax.swing.JPanel pnlStep1;
    private javax.swing.JPanel pnlStep2;
    private javax.swing.JPanel pnlStep3;
    private PatchCodeSeparatorPreviewer previewer;
    private javax.swing.JRadioButton rdoJobFromSeparatorSheet;
    private javax.swing.JRadioButton rdoSameJob;
    
    private static final String[] messages;

    // Decodes the obfuscated message table; it is stored in two blocks with different keys
    static {
        String[] strings = new String[54];
        int stringIndex = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkSize = '\b';
        int position = -1;
        int key = 245;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + chunkSize).toCharArray();
            for (int charPos = 0; charPos < chars.length; charPos++) {
                int mask;
                switch (charPos % 7) {
                case 0:
                    mask = 3;
                    break;
                case 1:
                    mask = 81;
                    break;
                case 2:
                    mask = 209;
                    break;
                case 3:
                    mask = 161;
                    break;
                case 4:
                    mask = 216;
                    break;
                case 5:
                    mask = 229;
                    break;
                default:
                    mask = 164;
                    break;
                }
                chars[charPos] = (char) (chars[charPos] ^ (key ^ mask));
            }
            strings[stringIndex++] = new String(chars).intern();
            if ((position += chunkSize) < encodedLength) {
                chunkSize = encoded.charAt(position);
                continue;
            }
            if (secondPart)
                break;
            encoded = "";
            encodedLength = "".length();
            chunkSize = '\u001f';
            position = -1;
            key = 101;
            secondPart = true;
        }
        messages = strings;
    }
	
    private HashMap<BarcodeType, PatchPattern> patchPatternMap;
            
    public BatchSeparationDialog(java.awt.Window parent, boolean modal, boolean enableFTDIPrinter, boolean enableLinePrinter, String password) {
        super(parent, modal);
        initComponents();
        init(enableFTDIPrinter, enableLinePrinter, password);
        translate();
        getRootPane().setDefaultButton(cmdOK);
        
        cmbAction.removeAllItems();
        for (BatchAction action : BatchAction.values())
            cmbAction.addItem(new BatchActionWrapper(action));
    }
    
    @Override
    public void translate() {
        super.translate();
        previewer.setCaptions(getTransMsg(messages[41]), getTransMsg(messages[5]));
    }

    public void setJobs(java.util.List<Job> jobs) {
        cmbJobs.removeAllItems();
        
        List<Job> sortedJobs = new ArrayList<Job>(jobs);
        try {
            Collections.sort(sortedJobs, new Comparator<Job>() {
                 @Override
                public int compare(Job o1, Job o2) {
                    return o1.toString().compareTo(o2.toString());
                }
            });
        }
        catch (Exception e) {
            logger.error(messages[11], e);
        }
        
        for (Job job : sortedJobs)
            cmbJobs.addItem(job);
    }
    
    public void setValidPatchTypes(java.util.List<BarcodeType> patchTypes) {
        if (patchTypes.size() > 0)
            cmbPatchType.setModel(new DefaultComboBoxModel(patchTypes.toArray()));
        else
            logger.info(messages[23]);
    }
    
    public void setSeparation(Job job, BatchSeparation separation, int newSeparationIndex) {
        this.job = job;
        this.separation = separation;
        this.newSeparationIndex = newSeparationIndex;
        newObjectMode = false;
        
        if (job != null) {
            if (separation != null) {
                cmbPatchType.setSelectedItem(separation.getPatchType());
                if (separation.getJobInfoBarcodeType() != null)
                    rdoJobFromSeparatorSheet.setSelected(true);
                else
                    rdoSameJob.setSelected(true);
                selectBatchAction(separation.getBatchAction());
            }
            else {
                if (cmbPatchType.getModel().getSize() > 0) 
                    cmbPatchType.setSelectedIndex(0);
                rdoJobFromSeparatorSheet.setSelected(true);
                selectBatchAction(BatchAction.CLOSE);
            }
            updateJobComboState();
            updatePreviewBarcode();
            super.requestEntityEdit(Arrays.asList(job));
        }            
    }
    
    public BatchSeparation getSeparation() {
        BatchSeparation separation = (this.separation != null)? this.separation : new BatchSeparation();
        saveSeparation(separation);
        return separation;
    }
    
    private void saveSeparation(BatchSeparation separation) {
        separation.setBatchAction(((BatchActionWrapper)cmbAction.getSelectedItem()).getAction());
        separation.setPatchType((BarcodeType)cmbPatchType.getSelectedItem());
        separation.setReadNextJobFromSeparatorSheet(rdoJobFromSeparatorSheet.isSelected());
    }
    
    private void selectBatchAction(BatchAction action) {
        for (int i=0; i<cmbAction.getModel().getSize(); i++)
            if (((BatchActionWrapper)cmbAction.getModel().getElementAt(i)).getAction() == action) {
                cmbAction.setSelectedIndex(i);
                break;
            }
    }
    
    private void updateJobComboState() {
        cmbJobs.setEnabled(!rdoSameJob.isSelected());
        lblSwitchToJob.setEnabled(!rdoSameJob.isSelected());
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        btnGroupNextJob = new javax.swing.ButtonGroup();
        pnlStep1 = new javax.swing.JPanel();
        lblPatchTypePre = new javax.swing.JLabel();
        cmbPatchType = new ITComboBox();
        lblPatchTypePost = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        multilineLabel1 = new com.jidesoft.swing.MultilineLabel();
        pnlStep2 = new javax.swing.JPanel();
        lblBatchActionPre = new javax.swing.JLabel();
        cmbAction = new ITComboBox();
        lblBatchActionPost = new javax.swing.JLabel();
        pnlStep3 = new javax.swing.JPanel();
        rdoSameJob = new javax.swing.JRadioButton();
        rdoJobFromSeparatorSheet = new javax.swing.JRadioButton();
        pnlSeparatorSheets = new javax.swing.JPanel();
        lblPrintSheetForRule = new javax.swing.JLabel();
        lblSwitchToJob = new javax.swing.JLabel();
        cmbJobs = new ITComboBox();
        cmdPrint = new javax.swing.JButton();
        pnlPreview = new javax.swing.JPanel();
        previewer = new scanclient.gui.print.patch.PatchCodeSeparatorPreviewer();
        cmdCancel = new javax.swing.JButton();
        cmdOK = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(messages[24]); // NOI18N
        setName(messages[2]); // NOI18N

        pnlStep1.setBorder(javax.swing.BorderFactory.createTitledBorder(messages[14])); // NOI18N
        pnlStep1.setName(messages[6]); // NOI18N

        lblPatchTypePre.setText(messages[3]);
        lblPatchTypePre.setName(messages[30]); // NOI18N

        cmbPatchType.setModel(new javax.swing.DefaultComboBoxModel(new String[] { messages[34], messages[18], messages[22], messages[37] }));
        cmbPatchType.setName(messages[17]); // NOI18N
        cmbPatchType.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmbPatchTypeActionPerformed(evt);
            }
        });

        lblPatchTypePost.setText(messages[12]);
        lblPatchTypePost.setName(messages[51]); // NOI18N

        jScrollPane1.setBorder(null);
        jScrollPane1.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane1.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        jScrollPane1.setName(messages[13]); // NOI18N

        multilineLabel1.setColumns(20);
        multilineLabel1.setRows(2);
        multilineLabel1.setText(messages[32]);
        multilineLabel1.setFont(multilineLabel1.getFont().deriveFont(multilineLabel1.getFont().getSize()-1f));
        multilineLabel1.setName(messages[33]); // NOI18N
        jScrollPane1.setViewportView(multilineLabel1);

        javax.swing.GroupLayout pnlStep1Layout = new javax.swing.GroupLayout(pnlStep1);
        pnlStep1.setLayout(pnlStep1Layout);
        pnlStep1Layout.setHorizontalGroup(
            pnlStep1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlStep1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnlStep1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1)
                    .addGroup(pnlStep1Layout.createSequentialGroup()
                        .addComponent(lblPatchTypePre)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cmbPatchType, javax.swing.GroupLayout.PREFERRED_SIZE, 109, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(lblPatchTypePost)
                        .addGap(0, 9, Short.MAX_VALUE)))
                .addContainerGap())
        );
        pnlStep1Layout.setVerticalGroup(
            pnlStep1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlStep1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnlStep1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblPatchTypePre)
                    .addComponent(cmbPatchType, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblPatchTypePost))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pnlStep2.setBorder(javax.swing.BorderFactory.createTitledBorder(messages[52])); // NOI18N
        pnlStep2.setName(messages[45]); // NOI18N

        lblBatchActionPre.setText(messages[35]);
        lblBatchActionPre.setName(messages[27]); // NOI18N

        cmbAction.setModel(new javax.swing.DefaultComboBoxModel(new String[] { messages[34], messages[18], messages[22], messages[37] }));
        cmbAction.setName(messages[44]); // NOI18N

        lblBatchActionPost.setText(messages[36]);
        lblBatchActionPost.setName(messages[20]); // NOI18N

        javax.swing.GroupLayout pnlStep2Layout = new javax.swing.GroupLayout(pnlStep2);
        pnlStep2.setLayout(pnlStep2Layout);
        pnlStep2Layout.setHorizontalGroup(
            pnlStep2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlStep2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lblBatchActionPre)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cmbAction, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(lblBatchActionPost)
                .addContainerGap(173, Short.MAX_VALUE))
        );
        pnlStep2Layout.setVerticalGroup(
            pnlStep2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlStep2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnlStep2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblBatchActionPre)
                    .addComponent(cmbAction, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblBatchActionPost))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pnlStep3.setBorder(javax.swing.BorderFactory.createTitledBorder(messages[40])); // NOI18N
        pnlStep3.setName(messages[0]); // NOI18N

        btnGroupNextJob.add(rdoSameJob);
        rdoSameJob.setText(messages[48]);
        rdoSameJob.setName(messages[9]); // NOI18N
        rdoSameJob.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rdoSameJobActionPerformed(evt);
            }
        });

        btnGroupNextJob.add(rdoJobFromSeparatorSheet);
        rdoJobFromSeparatorSheet.setText(messages[43]);
        rdoJobFromSeparatorSheet.setName(messages[42]); // NOI18N
        rdoJobFromSeparatorSheet.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rdoJobFromSeparatorSheetActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout pnlStep3Layout = new javax.swing.GroupLayout(pnlStep3);
        pnlStep3.setLayout(pnlStep3Layout);
        pnlStep3Layout.setHorizontalGroup(
            pnlStep3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlStep3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnlStep3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(rdoSameJob)
                    .addComponent(rdoJobFromSeparatorSheet))
                .addContainerGap(151, Short.MAX_VALUE))
        );
        pnlStep3Layout.setVerticalGroup(
            pnlStep3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlStep3Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(rdoSameJob)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(rdoJobFromSeparatorSheet)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pnlSeparatorSheets.setBorder(javax.swing.BorderFactory.createTitledBorder(messages[28])); // NOI18N
        pnlSeparatorSheets.setName(messages[49]); // NOI18N

        lblPrintSheetForRule.setText(messages[46]);
        lblPrintSheetForRule.setName(messages[4]); // NOI18N

        lblSwitchToJob.setText(messages[29]);
        lblSwitchToJob.setName(messages[31]); // NOI18N

        cmbJobs.setModel(new javax.swing.DefaultComboBoxModel(new String[] { messages[34], messages[18], messages[22], messages[37] }));
        cmbJobs.setName(messages[47]); // NOI18N
        cmbJobs.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectedJobChanged(evt);
            }
        });

        cmdPrint.setText(messages[7]);
        cmdPrint.setName(messages[25]); // NOI18N
        cmdPrint.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdPrintActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout pnlSeparatorSheetsLayout = new javax.swing.GroupLayout(pnlSeparatorSheets);
        pnlSeparatorSheets.setLayout(pnlSeparatorSheetsLayout);
        pnlSeparatorSheetsLayout.setHorizontalGroup(
            pnlSeparatorSheetsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlSeparatorSheetsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnlSeparatorSheetsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(lblPrintSheetForRule)
                    .addGroup(pnlSeparatorSheetsLayout.createSequentialGroup()
                        .addComponent(lblSwitchToJob)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(cmbJobs, javax.swing.GroupLayout.PREFERRED_SIZE, 351, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, pnlSeparatorSheetsLayout.createSequentialGroup()
                        .addGap(0, 433, Short.MAX_VALUE)
                        .addComponent(cmdPrint)))
                .addContainerGap())
        );
        pnlSeparatorSheetsLayout.setVerticalGroup(
            pnlSeparatorSheetsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlSeparatorSheetsLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lblPrintSheetForRule)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(pnlSeparatorSheetsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblSwitchToJob)
                    .addComponent(cmbJobs, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(cmdPrint)
                .addContainerGap())
        );

        pnlPreview.setBorder(javax.swing.BorderFactory.createTitledBorder(messages[26])); // NOI18N
        pnlPreview.setName(messages[21]); // NOI18N

        previewer.setName(messages[10]); // NOI18N

        javax.swing.GroupLayout pnlPreviewLayout = new javax.swing.GroupLayout(pnlPreview);
        pnlPreview.setLayout(pnlPreviewLayout);
        pnlPreviewLayout.setHorizontalGroup(
            pnlPreviewLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlPreviewLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(previewer, javax.swing.GroupLayout.DEFAULT_SIZE, 322, Short.MAX_VALUE)
                .addContainerGap())
        );
        pnlPreviewLayout.setVerticalGroup(
            pnlPreviewLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(previewer, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        cmdCancel.setText(messages[38]);
        cmdCancel.setName(messages[53]); // NOI18N
        cmdCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdCancelActionPerformed(evt);
            }
        });

        cmdOK.setText(messages[8]);
        cmdOK.setName(messages[15]); // NOI18N
        cmdOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdOKActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                            .addComponent(pnlStep2, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(pnlStep1, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(pnlStep3, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(pnlSeparatorSheets, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(pnlPreview, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(cmdOK)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cmdCancel)))
                .addContainerGap())
        );

        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {pnlSeparatorSheets, pnlStep1, pnlStep2, pnlStep3});

        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(pnlPreview, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(pnlStep1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(pnlStep2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(pnlStep3, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(pnlSeparatorSheets, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(cmdCancel)
                    .addComponent(cmdOK))
                .addGap(15, 15, 15))
        );

        pack();
    }//GEN-END:initComponents

    private void rdoSameJobActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rdoSameJobActionPerformed
        updateJobComboState();
        updatePreviewBarcode();
    }//GEN-LAST:event_rdoSameJobActionPerformed

    private void rdoJobFromSeparatorSheetActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rdoJobFromSeparatorSheetActionPerformed
        updateJobComboState();
        updatePreviewBarcode();
    }//GEN-LAST:event_rdoJobFromSeparatorSheetActionPerformed

    private void cmbPatchTypeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmbPatchTypeActionPerformed
        if (!cmbPatchType.isEnabled())
            return;
        
        updatePreviewPatchCode();
    }//GEN-LAST:event_cmbPatchTypeActionPerformed

    private void cmdCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmdCancelActionPerformed
        this.dispose();
    }//GEN-LAST:event_cmdCancelActionPerformed

    private void cmdOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmdOKActionPerformed
        handleOKEvent(evt, Arrays.asList(job));
    }//GEN-LAST:event_cmdOKActionPerformed

    private void selectedJobChanged(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_selectedJobChanged
        updatePreviewBarcode();
    }//GEN-LAST:event_selectedJobChanged

    private void cmdPrintActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmdPrintActionPerformed
        PrinterJob printJob = PrinterJob.getPrinterJob();
        printJob.setPrintable(previewer.getPrintable());
        if (printJob.printDialog()) {
            try {
                printJob.print();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }//GEN-LAST:event_cmdPrintActionPerformed

    private PatchPattern getPatchPattern(BarcodeType type) {
        if (patchPatternMap == null) {
            patchPatternMap = new HashMap<BarcodeType, PatchPattern>();
            patchPatternMap.put(BarcodeType.Patch1, PatchPattern.Patch1);
            patchPatternMap.put(BarcodeType.Patch2, PatchPattern.Patch2);
            patchPatternMap.put(BarcodeType.Patch3, PatchPattern.Patch3);
            patchPatternMap.put(BarcodeType.Patch4, PatchPattern.Patch4);
            patchPatternMap.put(BarcodeType.Patch6, PatchPattern.Patch6);
            patchPatternMap.put(BarcodeType.PatchT, PatchPattern.PatchT);
        }
        
        return patchPatternMap.get(type);
    }
        
    private void updatePreviewBarcode() {
        if (rdoJobFromSeparatorSheet.isSelected()) {
            Job selectedJob = (Job)cmbJobs.getSelectedItem();
            if (selectedJob != null) {
                String barcodePrefix = messages[19];
                String text = barcodePrefix + selectedJob.getName();
                previewer.setBarcodeText(text);
                previewer.setNextJobName(selectedJob.getName());
                return;
            }
        }            
        
        previewer.setBarcodeText(null);
        previewer.setNextJobName(null);
    }

    private void updatePreviewPatchCode() {
        BarcodeType type= (BarcodeType)cmbPatchType.getSelectedItem();
        if (type != null) {
            PatchPattern pattern = getPatchPattern(type);
            if (pattern != null)
                previewer.setPatchPattern(pattern);
        }
    }
    
    @Override
    protected JButton getOKButton() {
        return cmdOK;
    }

    @Override
    protected boolean checkDialog() {
        return true;
    }

    @Override
    protected void saveSingleObject(Job job) {
        if (newSeparationIndex == -1) {
            int index = job.getSeparations().indexOf(separation);
            if (index == -1)
                throw new RuntimeException(messages[50]);
            saveSeparation((BatchSeparation) job.getSeparations().get(index));
            return;
        }
        BatchSeparation newSeparation = new BatchSeparation();
        saveSeparation(newSeparation);
        if (newSeparationIndex == job.getSeparations().size())
            job.addSeparation(newSeparation);
        else
            job.getSeparations().add(newSeparationIndex, newSeparation);
        separation = newSeparation;
    }

    @Override
    protected boolean validateSingleObject(Job obj) {
        return true;
    }

    @Override
    protected boolean isObjectModified(Job obj1, Job obj2) {
        return !obj1.equalsWithJob(obj2);
    }

    @Override
    protected Collection<Map<String, ?>> saveToServer(List<Job> jobs) throws Exception {
        try {
            setCursor(AppConfig.WAIT_CURSOR);
            if (jobs.size() != 1)
                throw new RuntimeException(messages[16]);
            Job job = jobs.get(0);
            Collection<Map<String, ?>> updateManagerEntities = AppConfig.getServerConnection().saveJob(job);
            super.sendEntityEditEndRequest();
            return updateManagerEntities;
        }
        catch(Exception ex) {
            ErrorHandler.handleError(this, getTransMsg(multiObjectMode ? messages[39] : messages[1]), ex);
            throw ex;
        }
        finally {
            setCursor(AppConfig.DEFAULT_CURSOR);
        }
    }
}
