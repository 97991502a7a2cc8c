package scanclient.gui.admin.model;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;

import scanclient.AppConfig;
import scanclient.gui.utils.ErrorHandler;
import scanclient.model.AbstractUuidEntity;
import scanclient.model.Job;
import scanclient.model.ObservableJobSetupData;
import scanclient.model.auth.perm.Permission;

public class JobWorkflowStepsEditDialog extends EntityDialog<Job>
{
    private static Logger logger =
        Logger.getLogger(JobWorkflowStepsEditDialog.class);
//  ------------------- Objects (in order of usage) -----------------
    private Job originalJob = null;
    private Job workingCopy = null;
//  ====================== Construction methods ======================
    public JobWorkflowStepsEditDialog(Window parent,
                          boolean modal,
                          ObservableJobSetupData data,                   
                          boolean addMode,
                          boolean viewMode,
                          String objectName)
    {
        super(parent, modal);
        initComponents();
        init(addMode, viewMode, objectName);
        translate();
        pnlSteps.setParentDialog(this);
        pnlSteps.initData(data);
        getRootPane().setDefaultButton(cmdOK);
    }
//  ----------------------------------------------------------------
    public void setJob(Job job, List<Permission> perms) 
    {
        this.originalJob = job;
        workingCopy = job.backup();
        setTitle(getTransMsg(msgs[3], workingCopy.getName()));
        pnlSteps.setJob(workingCopy, perms);
        super.requestEntityEdit(Arrays.asList(new Object[]{workingCopy, workingCopy.getBatchIndexClass()}));
    }
//  ------------------------------------------------------------------
    public void hideEditStepButton()
    {
        pnlSteps.hideEditStepButton();
    }
    
            
//  ------------------------  initComponents ----------------------
    private void initComponents()
    {

        pnlButtons = new JPanel();
        cmdOK = new JButton();
        cmdCancel = new JButton();
        pnlSteps = new WorkflowStepsPanel();
        jSeparator1 = new JSeparator();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setName(msgs[8]);

        pnlButtons.setName(msgs[10]);

        cmdOK.setText(msgs[9]);
        cmdOK.setName(msgs[2]);
        cmdOK.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                cmdOKActionPerformed(evt);
            }
        });

        cmdCancel.setText(msgs[5]);
        cmdCancel.setName(msgs[6]);
        cmdCancel.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                cmdCancelActionPerformed(evt);
            }
        });

        GroupLayout pnlButtonsLayout = new GroupLayout(pnlButtons);
        pnlButtons.setLayout(pnlButtonsLayout);
        pnlButtonsLayout.setHorizontalGroup(
                pnlButtonsLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, pnlButtonsLayout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(cmdOK).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(cmdCancel))
                );
        pnlButtonsLayout.setVerticalGroup(
                pnlButtonsLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(pnlButtonsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(cmdCancel).addComponent(cmdOK))
                );

        pnlSteps.setName(msgs[7]);
        
        jSeparator1.setName(msgs[4]);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(pnlButtons, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(pnlSteps, GroupLayout.DEFAULT_SIZE, 610, Short.MAX_VALUE).addComponent(jSeparator1)).addContainerGap())
                );

        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap().addComponent(pnlSteps, GroupLayout.DEFAULT_SIZE, 179, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(pnlButtons, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap())
                );

        pack();
    }

    private void cmdOKActionPerformed(ActionEvent evt) 
    {
        handleOKEvent(evt, Arrays.asList(originalJob));        
    }

    private void cmdCancelActionPerformed(ActionEvent evt) 
    {
        dispose();
    }
    
    // ------------------ Variable declarations ------------------------
    private javax.swing.JButton cmdCancel;
    private javax.swing.JButton cmdOK;
    private javax.swing.JPanel pnlButtons;
    private WorkflowStepsPanel pnlSteps;
    private javax.swing.JSeparator jSeparator1;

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
        job.setWorkflow(workingCopy.getWorkflow());
    }

    @Override
    protected boolean validateSingleObject(Job job) {
        return true;
    }

    @Override
    protected boolean isObjectModified(Job job, Job otherJob) {
        return !job.equalsWithJob(otherJob);
    }

    @Override
    protected Collection<Map<String, ?>> saveToServer(List<Job> jobs) throws Exception {
        try {
            setCursor(AppConfig.WAIT_CURSOR);
            if (jobs.size() != 1) {
                throw new RuntimeException(msgs[0]);
            }
            Job job = jobs.get(0);
            Collection result = AppConfig.getServerConnection().saveJob(job);
            sendEntityEditEndRequest();
            return result;
        } catch (Exception e) {
            ErrorHandler.handleError(this, getTransMsg(msgs[1]), e);
            throw e;
        } finally {
            setCursor(AppConfig.DEFAULT_CURSOR);
        }
    }
    
    private static final String[] msgs;

    static {
        String[] decoded = new String[11];
        int count = decodeStrings(decoded, 0, "", '\u001f', 121);
        decodeStrings(decoded, count, "", '\u0002', 55);
        msgs = decoded;
    }

    // Decodes the length-prefixed chunks of encoded into target, starting at
    // index, and returns the next free index.
    private static int decodeStrings(String[] target, int index, String encoded, int firstLength, int key) {
        int chunkLength = firstLength;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 63;
                        break;
                    case 1:
                        mask = 89;
                        break;
                    case 2:
                        mask = 245;
                        break;
                    case 3:
                        mask = 251;
                        break;
                    case 4:
                        mask = 32;
                        break;
                    case 5:
                        mask = 140;
                        break;
                    default:
                        mask = 67;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            target[index++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= encoded.length()) {
                return index;
            }
            chunkLength = encoded.charAt(pos);
        }
    }
}
