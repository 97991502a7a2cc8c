/*
 * Dialog where the import daemon's server URL, username and password are entered, prefilled from
 * the configuration stored in the working directory. Save and Test both call checkDialog, which
 * validates the fields and logs in through ServerConnector. In test mode a success is only
 * reported. On Save it also loads the published jobs into the parent ImportConfigViewer, then Save
 * writes the configuration with the password encrypted, sets okHolder to true and disposes the
 * dialog. Error and welcome texts given to the constructor are shown once the window opens.
 */
package scanserver.importd.gui;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import scanclient.clientcomp.ClientComponentInfo;
import scanclient.comm.JobInfo;
import scanclient.model.auth.User;
import scanclient.util.EncryptUtils;
import scanclient.util.GUtil;
import scanclient.util.Holder;

import daltetec.gui.GuiConfig;
import daltetec.gui.components.DialogEx;

import scanserver.importd.Main;
import scanserver.importd.ServerConnector;

public class AuthenticationViewer extends DialogEx {
    
    private static final Logger logger = Logger.getLogger(AuthenticationViewer.class);

    /**
     * Shared with the caller, which reads value after the dialog closes; only a successful Save
     * sets it, so Cancel or closing leaves whatever the caller put there.
     */
    private final Holder<Boolean> okHolder;

    /**
     * Relative to the process working directory; both the configuration file and the instance UUID
     * are read from here.
     */
    private File homeDir = new File(".");
    /**
     * Both messages are only stored here and are displayed later by formWindowOpened.
     */
    private String errorMessage = null;
    private String welcomeMessage = null;
    
    public AuthenticationViewer(java.awt.Window parent, boolean modal, Holder<Boolean> okHolder, 
            String errorMessage, String welcomeMessage) {
        super(parent, modal);
        this.okHolder = okHolder;
        this.errorMessage = errorMessage;
        this.welcomeMessage = welcomeMessage;
        
        initComponents();
        translate();
        
        // Pressing Enter anywhere in the dialog triggers Save.
        getRootPane().setDefaultButton(cmdOk);
        
        Properties config = null;
        try {
            // A missing file or any read or runtime error is swallowed, leaving config null and
            // all fields empty.
            config = Main.loadConfiguration(homeDir);
        } catch (FileNotFoundException ex) {
            // no file exists yet
        } catch (IOException | RuntimeException ex) {
        }
        if (config != null) {
            
            String username = config.getProperty("importd.server.username");
            if (username != null && !username.isEmpty()) {
                txtUsername.setText(username);
            }
            
            String password = config.getProperty("importd.server.password");
            if (password != null && !password.isEmpty()) {
                try {
                    // The stored password is encrypted; if decryption throws, the field is cleared
                    // rather than showing the raw stored text.
                    txtPassword.setText(EncryptUtils.decryptString(password));
                } catch (RuntimeException ex) {
                    txtPassword.setText("");
                }
            }
            
            txtServer.setText(config.getProperty("importd.server.url"));
        }
    }
    
    /**
     * Validates the fields and tries a real login; returns true only when login succeeded and,
     * outside test mode, the jobs were loaded into the parent. Each failure shows its own dialog
     * and returns false, so callers only check the result.
     */
    private boolean checkDialog(boolean isTest) {
        String server = txtServer.getText();
        if (server != null) {
            // Trimmed only for validation, so a server of "  " counts as empty and is rejected.
            server = server.trim();
        }
        if (server == null || server.isEmpty()) {
            JOptionPane.showMessageDialog(AuthenticationViewer.this, 
                    GuiConfig.getTransMsg("__rc_emptyServer", "AuthenticationViewer"));
            txtServer.requestFocus();
            return false;
        }
        // A username is demanded only when GUtil.isAddressLocal reports the server as non-local;
        // for a local address an empty username passes.
        if (!GUtil.isAddressLocal(server)) {
            String name = txtUsername.getText();
            if (name != null) {
                name = name.trim();
            }
            if (name == null || name.isEmpty()) {
                JOptionPane.showMessageDialog(AuthenticationViewer.this, 
                        GuiConfig.getTransMsg("__rc_emptyUsername", "AuthenticationViewer"));
                txtUsername.requestFocus();
                return false;
            }
        }
        String password;
        
        try {
            
            // Loads the instance UUID, or creates one if none exists, so the server sees this
            // daemon as an ImportDaemon component with that id and its absolute home path.
            String uuid = Main.loadCreateInstanceUuid(homeDir);
            ClientComponentInfo cci = new ClientComponentInfo(
                    ClientComponentInfo.ComponentType.ImportDaemon, 
                    uuid, homeDir.getAbsolutePath());
        
            password = new String(txtPassword.getPassword());
            // An empty password is sent as an empty string instead of being encrypted, the same
            // rule Save uses when storing it.
            if (!password.isEmpty()) {
                password = EncryptUtils.encryptString(password);
            }
            ServerConnector serverConnector = new ServerConnector(cci, txtServer.getText(), 
                    txtUsername.getText(), password);
            // A null user means the login was rejected without an exception, which leads to the
            // else branch.
            User user = serverConnector.loginClientComponent();
            if (user != null) {
                
                // Test mode stops here after the success message and never touches the parent
                // window's jobs.
                if (isTest) {
                    JOptionPane.showMessageDialog(AuthenticationViewer.this, 
                            GuiConfig.getTransMsg("__rc_authenticationSuccess", "AuthenticationViewer"), 
                            "Information", JOptionPane.INFORMATION_MESSAGE);
                    
                    return true;
                }
                
                // The dialog's window ancestor must be an ImportConfigViewer; otherwise the cast
                // throws, and the outer catch reports it as an authentication failure.
                ImportConfigViewer gui = (ImportConfigViewer) SwingUtilities.getWindowAncestor(AuthenticationViewer.this);
                
                try {
                    List<JobInfo> jobs = serverConnector.getPublishedJobsInfo();
                    gui.setJobs(jobs);
                    
                    // Editing in the parent is enabled only after the job list has been set.
                    gui.enableEditableActions();
                } finally {
                    // Logout runs even when fetching or applying the jobs throws; that exception
                    // still reaches the outer catch, so Save does not proceed.
                    serverConnector.logoutClientComponent();
                }
                return true;
            } else {
                serverConnector.logoutClientComponent();
                
                // Passes an empty detail string because a rejected login carries no exception
                // message.
                JOptionPane.showMessageDialog(AuthenticationViewer.this, 
                        GuiConfig.getTransMsg("__rc_authenticationFailed", "AuthenticationViewer", server, ""), 
                        "Warning", JOptionPane.WARNING_MESSAGE);
                
                return false;
            }
        } catch (Exception ex) {
            // Catches any failure from UUID loading, connecting, login, job loading or the parent
            // cast, shows the exception message with the server name, and falls through to return
            // false.
            JOptionPane.showMessageDialog(AuthenticationViewer.this, 
                    GuiConfig.getTransMsg("__rc_authenticationFailed", "AuthenticationViewer", 
                    server, ex.getMessage()), 
                    "Warning", JOptionPane.WARNING_MESSAGE);
        }
        return false;
    }

    /**
     * Builds the labels, the three input fields and the Save, Test and Cancel buttons, wires each
     * button and the window-opened event to its handler, and lays them out.
     */
    private void initComponents() {//GEN-BEGIN:initComponents

        lblUsername = new javax.swing.JLabel();
        lblPassword = new javax.swing.JLabel();
        txtUsername = new javax.swing.JTextField();
        txtServer = new javax.swing.JTextField();
        txtPassword = new javax.swing.JPasswordField();
        cmdOk = new javax.swing.JButton();
        cmdTest = new javax.swing.JButton();
        cmdCancel = new javax.swing.JButton();
        lblServer = new javax.swing.JLabel();
        lblServerExample = new javax.swing.JLabel();

        // Closing from the title bar disposes the dialog just as Cancel does, leaving okHolder
        // unchanged.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        // The stored messages are shown from windowOpened so they appear over the already visible
        // dialog rather than before it.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
        });

        lblUsername.setText("Username:");
        lblUsername.setName("lblUsername"); // NOI18N

        lblPassword.setText("Password:");
        lblPassword.setName("lblPassword"); // NOI18N

        txtUsername.setName("txtUsername"); // NOI18N

        txtServer.setName("txtServer"); // NOI18N

        txtPassword.setName("txtPassword"); // NOI18N

        cmdOk.setText("Save");
        cmdOk.setName("cmdOk"); // NOI18N
        cmdOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdOkActionPerformed(evt);
            }
        });

        cmdTest.setText("Test authentication...");
        cmdTest.setName("cmdTest"); // NOI18N
        cmdTest.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdTestActionPerformed(evt);
            }
        });

        cmdCancel.setText("Cancel");
        cmdCancel.setName("cmdCancel"); // NOI18N
        cmdCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdCancelActionPerformed(evt);
            }
        });

        lblServer.setText("Server URL:");
        lblServer.setName("lblServer"); // NOI18N

        lblServerExample.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 10));
        lblServerExample.setLabelFor(txtServer);
        lblServerExample.setText("e.g. http://server.example.com:8080/server");
        lblServerExample.setName("lblServerExample"); // NOI18N

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the labels form one column and the fields, hint and button row form a
        // second column to their right.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(2, 2, 2)
                        .addComponent(lblPassword))
                    .addComponent(lblServer)
                    .addComponent(lblUsername))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(lblServerExample)
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                        .addComponent(txtServer)
                        .addComponent(txtUsername)
                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                            .addComponent(cmdOk)
                            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                            .addComponent(cmdTest)
                            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                            .addComponent(cmdCancel))
                        .addComponent(txtPassword, javax.swing.GroupLayout.Alignment.TRAILING)))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Vertically, the example hint sits above the server row, followed by the username row,
        // the password row and then the buttons.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lblServerExample)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblServer)
                    .addComponent(txtServer, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(txtUsername, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblUsername))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblPassword)
                    .addComponent(txtPassword, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(cmdCancel)
                    .addComponent(cmdTest)
                    .addComponent(cmdOk))
                .addContainerGap())
        );

        // Sizes the dialog to its preferred layout; since it is not resizable, this size is final.
        pack();
    }//GEN-END:initComponents

    private void cmdCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmdCancelActionPerformed
        // Hides and disposes without touching okHolder, so the caller sees no confirmation.
        setVisible(false);
        dispose();
    }//GEN-LAST:event_cmdCancelActionPerformed

    private void cmdOkActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmdOkActionPerformed
        // The login has to succeed and the jobs have to load before anything is saved.
        if (!checkDialog(false)) {
            return;
        }
        
        // Recomputed here because checkDialog's encrypted copy is local to it; empty stays empty.
        String password = new String(txtPassword.getPassword());
        if (!password.isEmpty()) {
            password = EncryptUtils.encryptString(password);        }
        // If saving fails, the dialog stays open and okHolder is left unchanged, so the user can
        // retry or cancel.
        if (!Main.saveConfiguration(homeDir, txtServer.getText(), txtUsername.getText(), password)) {
            return;
        }
        
        // Set only after both the login check and the save have succeeded.
        okHolder.value = true;
        
        setVisible(false);
        dispose();
    }//GEN-LAST:event_cmdOkActionPerformed

    private void cmdTestActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmdTestActionPerformed
        // The result is ignored; the dialog stays open either way and the outcome is shown only in
        // a message box.
        checkDialog(true);
    }//GEN-LAST:event_cmdTestActionPerformed

    private void formWindowOpened(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowOpened

        // When both texts are given, the error dialog appears first and the welcome dialog only
        // after it is dismissed, since each message box blocks.
        if (errorMessage != null) {
            JOptionPane.showMessageDialog(AuthenticationViewer.this, 
                    errorMessage,
                    "Configuration Error", JOptionPane.ERROR_MESSAGE);
        }
        
        if (welcomeMessage != null) {
            JOptionPane.showMessageDialog(AuthenticationViewer.this, 
                    welcomeMessage, "Information", JOptionPane.INFORMATION_MESSAGE);
        }
    }//GEN-LAST:event_formWindowOpened

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton cmdCancel;
    private javax.swing.JButton cmdOk;
    private javax.swing.JButton cmdTest;
    private javax.swing.JLabel lblPassword;
    private javax.swing.JLabel lblServer;
    private javax.swing.JLabel lblServerExample;
    private javax.swing.JLabel lblUsername;
    /**
     * Read through getPassword as a char array and turned into a String before encryption.
     */
    private javax.swing.JPasswordField txtPassword;
    private javax.swing.JTextField txtServer;
    private javax.swing.JTextField txtUsername;
    // End of variables declaration//GEN-END:variables
}
