/*
 * A dialog edits one skill source configuration: its name, description, listening port, download
 * directory and an optional comma-separated list of app users whose files are filtered out. Batch
 * options and post-processing directories are handled by two sub-panels that load, check and save
 * their own part of the same object. The caller builds the dialog with the job list and an ok
 * holder, calls setConfiguration with the object to edit, then shows it. On OK, checkDialog
 * validates the fields in a fixed order, saveConfiguration writes the form back into that object,
 * and okHolder.value becomes true; Cancel and window close only dispose.
 */
package scanserver.importd.gui;

import com.miriria.importd.box.BoxConnector;
import com.miriria.importd.box.BoxFolderTreeBuilder;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.mail.Store;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import microsoft.exchange.webservices.data.core.ExchangeService;

import org.apache.log4j.Logger;

import scanclient.comm.JobInfo;
import scanclient.util.Holder;
import scanclient.util.ObjUtils;
import scanclient.util.Pair;

import daltetec.gui.GuiConfig;
import daltetec.gui.components.DialogEx;

import scanserver.importd.sources.BoxSkillSourceConfiguration;

/**
 * Texts come from the inherited getTransMsg and getTransSectionName, so message keys such as
 * __rc_successDirChooserTitle are looked up in this dialog's own translation section.
 */
public class BoxSkillConfigViewer extends DialogEx {
    private static final Logger logger = Logger.getLogger(BoxSkillConfigViewer.class);

    private Pair<String,String> selectedUser; 
    private BoxConnector boxConnector = new BoxConnector();
    private Thread boxThread; 
    private BoxFolderTreeBuilder.BoxFolderTreeFolder boxDirectoryTree; 

    /**
     * Shared with the caller and set to true only after a successful OK; nothing here resets it to
     * false, so the caller must pass a holder that starts at false to tell OK apart from Cancel or
     * close.
     */
    private final Holder<Boolean> okHolder; 
    private List<JobInfo> allJobs = null; // copy of the list of all jobs
    private ImportConfigurationsPanel configsPanel = null; // the configs panel
    /**  original configuration to be modified */
    private BoxSkillSourceConfiguration originalConfiguration = null;

    private ExchangeService exchangeService = null;   
    private Store store = null;

    /** Creates new form BoxSkillConfigViewer
     * @param jobs the list of all jobs */
    public BoxSkillConfigViewer(java.awt.Window parent, boolean modal, final List<JobInfo> jobs, ImportConfigurationsPanel configsPanel, Holder<Boolean> okHolder) {
        super(parent, modal);
        // A null job list becomes an empty list, so allJobs is never null when the batch options
        // panel receives it below.
        this.allJobs = jobs != null ? new ArrayList(jobs) : new ArrayList(); 
        this.configsPanel = configsPanel;
        this.okHolder = okHolder;
        // initComponents must run first, because translate, the default button and the listeners
        // added below all use the component fields it creates; any earlier use would hit null
        // fields.
        initComponents();
        translate();
        // Pressing Enter fires OK, which still goes through checkDialog before anything is saved.
        getRootPane().setDefaultButton(cmdOK);
        // The post-process directory fields are read-only, so a user can fill them only through
        // the two browse buttons wired up below.
        pnlPostProcess.getSuccesDirTextField().setEditable(false);
        pnlPostProcess.getFailureDirTextField().setEditable(false);
        
        pnlPostProcess.getSuccesDirBrowseButton().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cmdSuccessMoveDirBrowseActionPerformed(e);
            }
        });
        
        pnlPostProcess.getFailureDirBrowseButton().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cmdFailureMoveDirBrowseActionPerformed(e);
            }
        });

        // The batch panel gets this dialog's own copy of the jobs, not the list the caller passed
        // in.
        pnlBatchOptions.init(allJobs);
    }        
    
    /**
     * Opens the chooser at the directory currently in the field; a null result, from cancelling or
     * from an unusable choice, leaves the field as it was.
     */
    private void cmdSuccessMoveDirBrowseActionPerformed(final java.awt.event.ActionEvent evt) {
        String dir = pnlPostProcess.getSuccesDirTextField().getText();
        String selected = FileSystemConfigViewer.chooseDirectory(this, dir, getTransMsg("__rc_successDirChooserTitle"));
        if(selected != null) {
            pnlPostProcess.getSuccesDirTextField().setText(selected);
        }
    }

    /**
     * Keeps the users text field and its hint label enabled exactly when the checkbox is selected;
     * runs on every checkbox click.
     */
    private void updateIgnoreOptions() {
        if (chkIgnoreFromAppUsers.isSelected()) {
            txtIgnoreFromUsers.setEnabled(true);
            lblIgnoreFromUsersInfo.setEnabled(true);
        } else {
            txtIgnoreFromUsers.setEnabled(false);
            lblIgnoreFromUsersInfo.setEnabled(false);
        }
    }

    
    /**
     * Same flow as the success browse handler, for the failure directory field and its own title
     * key.
     */
    private void cmdFailureMoveDirBrowseActionPerformed(final java.awt.event.ActionEvent evt) {
        String dir = pnlPostProcess.getFailureDirTextField().getText();
        String selected = FileSystemConfigViewer.chooseDirectory(this, dir, getTransMsg("__rc_failureDirChooserTitle"));
        if(selected != null) {
            pnlPostProcess.getFailureDirTextField().setText(selected);
        }
    }    
    
    @Override
    public void translate() {
        // The base translation runs first, then the parts it is not given directly are translated.
        super.translate();
        // The popup menu is never added to the content pane, so it is translated on its own under
        // this dialog's section name.
        GuiConfig.translate(popupTemplates, getTransSectionName(), null);        
        // Each sub-panel translates its own labels.
        pnlBatchOptions.translate();
        pnlPostProcess.translate();
    }

    @Override
    public void applyComponentOrientation(ComponentOrientation o) {
        super.applyComponentOrientation(o);
        // The detached popup menu needs the orientation applied separately, for the same reason it
        // is translated separately.
        popupTemplates.applyComponentOrientation(o);
    }

    @Override
    public void dispose() {
        super.dispose();
    }
    
    /**
     * The reference is kept even when it is null, and a null leaves every field at its blank
     * default.
     */
    public void setConfiguration(BoxSkillSourceConfiguration c) {
        originalConfiguration = c;
        if (c == null) {
            return;
        }
        txtName.setText(c.getName());
        txtDesc.setText(c.getDescription());
        // Concatenating with an empty string turns the port into text, so a port of 8080 shows as
        // "8080".
        txtPort.setText(c.getPort() + "");
        txtDlDir.setText(c.getDownloadDirectory());

        // A non-empty array is joined back into the form the field accepts, so {"alice","bob"}
        // becomes "alice,bob". A null or empty array leaves the checkbox unchanged, and it starts
        // unselected.
        if (c.getIgnoreFromUsers() != null && c.getIgnoreFromUsers().length > 0) {
            chkIgnoreFromAppUsers.setSelected(true);
            txtIgnoreFromUsers.setText(String.join(",", c.getIgnoreFromUsers()));
            // Enabled here directly, because setSelected does not fire the checkbox's action
            // listener, so updateIgnoreOptions does not run.
            txtIgnoreFromUsers.setEnabled(true);
            lblIgnoreFromUsersInfo.setEnabled(true);
        }
        
        // Both sub-panels fill their own fields from the same configuration object.
        pnlBatchOptions.setConfiguration(c);
        pnlPostProcess.setConfiguration(c);        
    }
    
    /**
     * Checks the name, the ignore list, the port, the batch panel and then the post-process panel.
     * The first failure shows a message, moves focus to the field where one applies, and returns
     * false, so the later checks are skipped.
     */
    private boolean checkDialog() {
        String name = txtName.getText();
        if (name != null) {
            // The name is trimmed before the emptiness test, so a name of only spaces is rejected,
            // matching the trim done in saveConfiguration.
            name = name.trim();
        }
        if (name == null || name.isEmpty()) {
            javax.swing.JOptionPane.showMessageDialog(this, GuiConfig.getTransMsg("__rc_emptyName", "Global.Messages")); 
            txtName.requestFocus();
            return false;
        }

        // This tests the raw text, so only a completely empty field is rejected while the box is
        // ticked.
        if (chkIgnoreFromAppUsers.isSelected() && txtIgnoreFromUsers.getText().isEmpty()) {                    
            javax.swing.JOptionPane.showMessageDialog(this, getTransMsg("__rc_emptyIngoreUsers"));
            txtIgnoreFromUsers.requestFocus();
            return false;
        }

        // The port must parse the same way saveConfiguration parses it.
        try {
            // Only parseability is checked: "8080" and "-5" pass, while "" and "80 " fail, because
            // parseInt does not trim.
            Integer.parseInt(txtPort.getText());
        } catch (NumberFormatException e) {
            javax.swing.JOptionPane.showMessageDialog(this, "Please enter a valid port number.");
            txtPort.requestFocus();
            return false;
        }

        // Each sub-panel validates its own fields and shows its own messages before returning
        // false.
        if (! pnlBatchOptions.checkPanel()) {
            return false;
        }

        if (! pnlPostProcess.checkPanel()) {
            return false;
        }
        
        return true; 
    }
    
    /**
     * Copies every form value into c. It relies on checkDialog having passed on the same field
     * contents, since parseInt below would otherwise throw.
     */
    private void saveConfiguration(BoxSkillSourceConfiguration c) {
        String name = txtName.getText();
        if (name != null) {
            name = name.trim();
        }
        c.setName(name);
        c.setDescription(txtDesc.getText());
        // Cannot throw after checkDialog accepted this same text.
        c.setPort(Integer.parseInt(txtPort.getText()));
        c.setDownloadDirectory(txtDlDir.getText());

        // When the box is unticked, the list is cleared to null even if the text field still holds
        // names, so a stale list is not kept.
        if(chkIgnoreFromAppUsers.isSelected()) {
            // The comma-separated text is handed over as one string, exactly as typed.
            c.setIgnoreFromUsers(txtIgnoreFromUsers.getText());
        } else {
            c.setIgnoreFromUsers(null);
        }
        
        // The sub-panels write their own parts into the same object after the general fields.
        pnlBatchOptions.saveConfiguration(c);
        pnlPostProcess.saveConfiguration(c);        
    }
    
    /**
     * Shows a directories-only chooser and returns the absolute path of the chosen directory. It
     * returns null when the user does not approve or when the chosen path does not exist.
     */
    public static String chooseDirectory(Component parent, String title) {
        JFileChooser fc = new JFileChooser("");
        fc.setDialogTitle(title);
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fc.setMultiSelectionEnabled(false);

        int result = fc.showOpenDialog(parent);
        if (result != JFileChooser.APPROVE_OPTION) {
            return null;
        }

        File f = fc.getSelectedFile();
        // A chooser can return a typed name that does not exist on disk; that case is reported
        // with the path in the message and treated like a cancel.
        if (!f.exists()) {
            JOptionPane.showMessageDialog(null, GuiConfig.getTransMsg("__rc_dirDoesNotExist", "Global.Messages", f.getAbsolutePath()));
            return null;
        }

        return f.getAbsolutePath();
    }

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	@SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Every component is created before any of them is configured, because the layouts built
        // below refer to these fields.
        popupTemplates = new javax.swing.JPopupMenu();
        mnuTplImap = new javax.swing.JMenuItem();
        mnuTplImaps = new javax.swing.JMenuItem();
        mnuTplPop = new javax.swing.JMenuItem();
        mnuTplPops = new javax.swing.JMenuItem();
        mnuTplOffice365 = new javax.swing.JMenuItem();
        mnuTplExchange = new javax.swing.JMenuItem();
        btnGrpInline = new javax.swing.ButtonGroup();
        cmdOK = new javax.swing.JButton();
        cmdCancel = new javax.swing.JButton();
        pnlGeneral = new javax.swing.JPanel();
        lblName = new javax.swing.JLabel();
        lblDesc = new javax.swing.JLabel();
        txtName = new javax.swing.JTextField();
        txtDesc = new javax.swing.JTextField();
        lblPort = new javax.swing.JLabel();
        txtPort = new javax.swing.JTextField();
        lblDldir = new javax.swing.JLabel();
        pnlDlDir = new javax.swing.JPanel();
        btnBrowseDlDir = new javax.swing.JButton();
        txtDlDir = new javax.swing.JTextField();
        txtIgnoreFromUsers = new javax.swing.JTextField();
        lblFileFiltering = new javax.swing.JLabel();
        lblIgnoreFromUsersInfo = new javax.swing.JLabel();
        chkIgnoreFromAppUsers = new javax.swing.JCheckBox();
        pnlBatchOptions = new BatchOptionsPanel();
        pnlPostProcess = new DocumentSourcePostProcessPanel();

        popupTemplates.setName("popupTemplates"); // NOI18N

        // Each template label is HTML with a bold title and a URL pattern inside <small> tags;
        // mnuTplActionPerformed depends on exactly that one <small>…</small> pair. The angle
        // brackets are written as &lt; and &gt; because the label is rendered as HTML.
        mnuTplImap.setText("<html><b>IMAP</b><br><small>imap://&lt;host&gt;[:&lt;port:143&gt;]</small></html>");
        mnuTplImap.setName("mnuTplImap"); // NOI18N
        mnuTplImap.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnuTplActionPerformed(evt);
            }
        });
        popupTemplates.add(mnuTplImap);

        mnuTplImaps.setText("<html><b>Secure IMAP</b><br><small>imaps://&lt;host&gt;[:&lt;port:993&gt;]</small></html>");
        mnuTplImaps.setName("mnuTplImaps"); // NOI18N
        mnuTplImaps.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnuTplActionPerformed(evt);
            }
        });
        popupTemplates.add(mnuTplImaps);

        mnuTplPop.setText("<html><b>POP</b><br><small>pop3://&lt;host&gt;[:&lt;port:110&gt;]</small></html>");
        mnuTplPop.setName("mnuTplPop"); // NOI18N
        mnuTplPop.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnuTplActionPerformed(evt);
            }
        });
        popupTemplates.add(mnuTplPop);

        mnuTplPops.setText("<html><b>Secure POP</b><br><small>pop3s://&lt;host&gt;[:&lt;port:995&gt;]</small></html>");
        mnuTplPops.setName("mnuTplPops"); // NOI18N
        mnuTplPops.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnuTplActionPerformed(evt);
            }
        });
        popupTemplates.add(mnuTplPops);

        mnuTplOffice365.setText("<html><b>Microsoft Office 365</b><br><small>https://outlook.office365.com/EWS/Exchange.asmx</small></html>");
        mnuTplOffice365.setName("mnuTplOffice365"); // NOI18N
        mnuTplOffice365.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnuTplActionPerformed(evt);
            }
        });
        popupTemplates.add(mnuTplOffice365);

        mnuTplExchange.setText("<html><b>Exchange</b><br><small>https://&lt;host&gt;/ews/exchange.asmx</small></html>");
        mnuTplExchange.setName("mnuTplExchange"); // NOI18N
        mnuTplExchange.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnuTplActionPerformed(evt);
            }
        });
        popupTemplates.add(mnuTplExchange);

        // Closing the window disposes the dialog without touching the configuration or okHolder,
        // just like Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        cmdOK.setText("OK"); // NOI18N
        cmdOK.setName("cmdOK"); // NOI18N
        cmdOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdOKActionPerformed(evt);
            }
        });

        cmdCancel.setText("Cancel"); // NOI18N
        cmdCancel.setName("cmdCancel"); // NOI18N
        cmdCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdCancelActionPerformed(evt);
            }
        });

        pnlGeneral.setName("pnlGeneral"); // NOI18N
        pnlGeneral.setLayout(new java.awt.GridBagLayout());

        lblName.setText("Name:"); // NOI18N
        lblName.setName("lblName"); // NOI18N
        // pnlGeneral uses a grid. Row 0 holds the name, row 1 the description, row 2 the filter
        // label, checkbox and users field, row 3 the hint, row 4 the port and row 5 the download
        // directory. Column 0 holds labels, and the inputs span to the end of the row.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
        pnlGeneral.add(lblName, gridBagConstraints);

        lblDesc.setText("Description:"); // NOI18N
        lblDesc.setName("lblDesc"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
        pnlGeneral.add(lblDesc, gridBagConstraints);

        txtName.setName("txtName"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
        // Only this cell has a horizontal weight, so when the dialog widens, the extra width goes
        // to the input columns and the labels keep their preferred width.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
        pnlGeneral.add(txtName, gridBagConstraints);

        txtDesc.setName("txtDesc"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
        pnlGeneral.add(txtDesc, gridBagConstraints);

        lblPort.setText("Skill Listening Port:"); // NOI18N
        lblPort.setName("lblPort"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
        pnlGeneral.add(lblPort, gridBagConstraints);

        txtPort.setName("txtPort"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
        pnlGeneral.add(txtPort, gridBagConstraints);

        lblDldir.setText("Download Directory:"); // NOI18N
        lblDldir.setName("lblDldir"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
        pnlGeneral.add(lblDldir, gridBagConstraints);

        pnlDlDir.setName("pnlDlDir"); // NOI18N

        btnBrowseDlDir.setText("Browse..."); // NOI18N
        btnBrowseDlDir.setName("btnBrowseDlDir"); // NOI18N
        btnBrowseDlDir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnBrowseDlDirActionPerformed(evt);
            }
        });

        txtDlDir.setName("txtDlDir"); // NOI18N

        // The download directory text field stretches, and the browse button stays at its trailing
        // end.
        javax.swing.GroupLayout pnlDlDirLayout = new javax.swing.GroupLayout(pnlDlDir);
        pnlDlDir.setLayout(pnlDlDirLayout);
        pnlDlDirLayout.setHorizontalGroup(
            pnlDlDirLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, pnlDlDirLayout.createSequentialGroup()
                .addComponent(txtDlDir)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnBrowseDlDir))
        );
        pnlDlDirLayout.setVerticalGroup(
            pnlDlDirLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlDlDirLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(btnBrowseDlDir)
                .addComponent(txtDlDir, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        );

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
        pnlGeneral.add(pnlDlDir, gridBagConstraints);

        // The field and its hint start disabled to match the unticked checkbox; setConfiguration
        // or updateIgnoreOptions enables them.
        txtIgnoreFromUsers.setEnabled(false);
        txtIgnoreFromUsers.setName("txtIgnoreFromUsers"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        // The checkbox takes column 1 of row 2, so the users field starts in column 2 and the hint
        // sits under it in row 3.
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
        pnlGeneral.add(txtIgnoreFromUsers, gridBagConstraints);

        lblFileFiltering.setText("File filtering:");
        lblFileFiltering.setName("lblFileFiltering"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
        pnlGeneral.add(lblFileFiltering, gridBagConstraints);

        lblIgnoreFromUsersInfo.setFont(new java.awt.Font("Tahoma", java.awt.Font.ITALIC, 11)); // NOI18N
        lblIgnoreFromUsersInfo.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        lblIgnoreFromUsersInfo.setText("separate multiple users with a comma");
        lblIgnoreFromUsersInfo.setToolTipText("");
        lblIgnoreFromUsersInfo.setEnabled(false);
        lblIgnoreFromUsersInfo.setName("lblIgnoreFromUsersInfo"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        pnlGeneral.add(lblIgnoreFromUsersInfo, gridBagConstraints);

        chkIgnoreFromAppUsers.setText("Filter out files from specific application(s) App user(s):");
        chkIgnoreFromAppUsers.setToolTipText("");
        chkIgnoreFromAppUsers.setName("chkIgnoreFromAppUsers"); // NOI18N
        chkIgnoreFromAppUsers.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkIgnoreFromAppUsersActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
        pnlGeneral.add(chkIgnoreFromAppUsers, gridBagConstraints);

        pnlBatchOptions.setName("pnlBatchOptions"); // NOI18N

        pnlPostProcess.setName("pnlPostProcess"); // NOI18N

        // The content pane stacks the general panel, the batch panel, the post-process panel and
        // the button row vertically. All of them share the full width, and 717 is the general
        // panel's preferred width.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(cmdOK)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cmdCancel))
                    .addComponent(pnlPostProcess, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(pnlBatchOptions, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(pnlGeneral, javax.swing.GroupLayout.DEFAULT_SIZE, 717, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(pnlGeneral, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(pnlBatchOptions, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(pnlPostProcess, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(cmdCancel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(cmdOK, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );

        // Sizes the dialog to the preferred sizes of the components as they stand now, before the
        // constructor translates their texts.
        pack();
    }// </editor-fold>//GEN-END:initComponents
	
    /**
     * Requires setConfiguration to have been called with a non-null object, because
     * originalConfiguration is cloned and written to here. Nothing is written unless every check
     * in checkDialog passes.
     */
    private void cmdOKActionPerformed(final java.awt.event.ActionEvent evt) {
        if(! checkDialog()) {
            return; 
        }
        
        BoxSkillSourceConfiguration workingCopy = (BoxSkillSourceConfiguration)originalConfiguration.clone();
        saveConfiguration(workingCopy);
        // The form is written into the object the caller handed to setConfiguration, so the caller
        // sees the edits in place.
        saveConfiguration(originalConfiguration);
        
        // The XML is built only when debug logging is on, so normal runs skip the serialization.
        if(logger.isDebugEnabled()) {
            final String xml = ObjUtils.objToXml(originalConfiguration);
            logger.debug("xml=" + xml);
        }//endif
        
        // Set before hiding, so a caller blocked in a modal setVisible already sees true when that
        // call returns.
        this.okHolder.value = true;
        this.setVisible(false);
        this.dispose();
    }
    
    /**
     * The configuration and okHolder are left untouched, so edits made in the widgets are simply
     * dropped.
     */
    private void cmdCancelActionPerformed(final java.awt.event.ActionEvent evt) {
        this.setVisible(false);
        this.dispose();
    }

    private void mnuTplActionPerformed(final java.awt.event.ActionEvent evt) {
        String text = ((javax.swing.JMenuItem) evt.getSource()).getText();
        final String strs[] = text.split("<small>|</small>");
        // &amp; is replaced last, so text written as "&amp;lt;" becomes "&lt;" and is not turned
        // into "<".
        final String url = strs[1].replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    /**
     * Uses this class's own chooser, which does not start from the field's current text; a null
     * result leaves the field unchanged.
     */
    private void btnBrowseDlDirActionPerformed(final java.awt.event.ActionEvent evt) {
        String dir = chooseDirectory(this, "Choose directory");
        if (dir != null) {
            this.txtDlDir.setText(dir);
        }
    }

    /**
     * Enabling follows the checkbox on every click, so turning it off also disables the text,
     * while the text is kept for saveConfiguration to ignore.
     */
    private void chkIgnoreFromAppUsersActionPerformed(final java.awt.event.ActionEvent evt) {
        updateIgnoreOptions();
    }

	// Variables declaration//GEN-BEGIN:variables
    private javax.swing.JButton btnBrowseDlDir;
    private javax.swing.ButtonGroup btnGrpInline;
    private javax.swing.JCheckBox chkIgnoreFromAppUsers;
    private javax.swing.JButton cmdCancel;
    private javax.swing.JButton cmdOK;
    private javax.swing.JLabel lblDesc;
    private javax.swing.JLabel lblDldir;
    private javax.swing.JLabel lblFileFiltering;
    private javax.swing.JLabel lblIgnoreFromUsersInfo;
    private javax.swing.JLabel lblName;
    private javax.swing.JLabel lblPort;
    private javax.swing.JMenuItem mnuTplExchange;
    private javax.swing.JMenuItem mnuTplImap;
    private javax.swing.JMenuItem mnuTplImaps;
    private javax.swing.JMenuItem mnuTplOffice365;
    private javax.swing.JMenuItem mnuTplPop;
    private javax.swing.JMenuItem mnuTplPops;
    /**
     * Receives the job list in the constructor through init, and loads, checks and saves its own
     * part of the configuration.
     */
    private BatchOptionsPanel pnlBatchOptions;
    private javax.swing.JPanel pnlDlDir;
    private javax.swing.JPanel pnlGeneral;
    /**
     * Owns the success and failure directory fields and browse buttons, whose listeners are wired
     * in the constructor.
     */
    private DocumentSourcePostProcessPanel pnlPostProcess;
    private javax.swing.JPopupMenu popupTemplates;
    private javax.swing.JTextField txtDesc;
    private javax.swing.JTextField txtDlDir;
    private javax.swing.JTextField txtIgnoreFromUsers;
    private javax.swing.JTextField txtName;
    private javax.swing.JTextField txtPort;
	// End of variables declaration//GEN-END:variables
    
}//end class
