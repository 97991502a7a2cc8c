/*
 * A Swing login dialog that takes a username, password and server address, or the current Windows
 * logon obtained through JAAS, and logs in to a remote server without blocking the UI. The
 * constructor builds the form, fills fields from stored preferences and looks for a Windows user
 * to decide whether the credentials checkbox is shown. The login button checks the input, turns a
 * bare host into a URL, hashes or encrypts the password, disables the controls and starts a worker
 * thread that calls Remote.login. The outcome is then handed back to the event thread, which
 * either keeps the session, saves preferences and hides the dialog, or shows an error. Callers
 * read isAuthorized and getRemote once the dialog closes.
 */
package scanclient.gui;

import com.miriria.scanserver.clientapi.UserLoginException;
import com.miriria.scanserver.clientapi.UserLoginException_Exception;
import com.jidesoft.swing.PartialLineBorder;
import com.sun.security.auth.NTDomainPrincipal;
import com.sun.security.auth.NTUserPrincipal;

import java.awt.Color;
import java.awt.SystemColor;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.xml.ws.WebServiceException;

import org.apache.log4j.Logger;

import scanclient.AppConfig;
import scanclient.comm.ConfigConst;
import scanclient.gui.model.UserPermissions;
import scanclient.gui.theme.ThemeManager;
import scanclient.gui.utils.ErrorHandler;
import scanclient.model.remote.Remote;
import scanclient.util.ColorUtils;
import scanclient.util.EncryptUtils;
import scanclient.util.Holder;
import scanclient.util.MD5Checksum;
import scanclient.util.OsUtils;

import daltetec.gui.GuiConfig;
import daltetec.gui.components.DialogEx;

public class LoginDialog extends DialogEx
{

    /**
     * Short helper that passes a message key and its format arguments to the inherited getTransMsg
     * lookup; all user-visible messages in this class go through it.
     */
    private String t(String m, Object ... args)
    {
        return getTransMsg(m,args);
    }

    /**
     * Set to true only by the success branch of the login result handler, so a dialog closed
     * through Cancel or the window frame reports false.
     */
    private boolean authorized = false;
    /**
     * Created in startAnimation; it fires every 50 ms and repaints the curved top panel.
     */
    private Timer animation;
    /**
     * Receives the Remote that logged in successfully; it stays null until then, because each
     * attempt builds its own local Remote first.
     */
    private Remote remote;
    /**
     * Holds the worker thread of the latest login attempt; each click on login replaces it with a
     * new thread.
     */
    private Thread loginThread = null;
    /**
     * The Windows logon Subject captured by getWinUser; doLoginRemote passes it to the server only
     * while the Windows credentials checkbox is selected.
     */
    private Subject subject;
    /**
     * Assigned in the static initializer at the end of the class, after the string table has been
     * filled.
     */
    private static Logger logger;

    public LoginDialog(java.awt.Window parent, boolean modal)
    {
        super(parent, modal);
        // initComponents creates every widget, so it must run before any line below that touches a
        // component field; translate then relabels them.
        initComponents();
        translate();
        startAnimation();
        // Makes Enter in any field trigger the login button.
        getRootPane().setDefaultButton(cmdLogin);
        getContentPane().setBackground(Color.WHITE);
        pnlTop.setBorder(new PartialLineBorder(SystemColor.control,1,2));

        // The version label is a translated pattern filled with the build version.
        lblVer.setText(t(strings[28],ConfigConst.VERSION));

        // load preset data from the stored preferences
        txtName.setText(AppConfig.getPreferences().get(strings[4], ConfigConst.getProperty(strings[8])));
        // For both fields the stored preference is used when present, and the ConfigConst property
        // is only the fallback for a first run.
        txtServer.setText(AppConfig.getPreferences().get(strings[45], ConfigConst.getProperty(strings[1])));

        // focus to appropriate control
        if (txtName.getText()!=null && txtName.getText().trim().length()==0)
        {
            // A blank username puts the cursor there; a remembered name sends it straight to the
            // password field.
            txtName.requestFocus();
        }
        else
        {
          txtPass.requestFocus();
        }

        // Both extra buttons stay in the layout but are hidden, so the user is offered only login
        // and cancel.
        cmdOffline.setVisible( false );
        cmdStandalone.setVisible( false );

        // getWinUser returns null off Windows or when the JAAS login fails in any way, and that
        // null decides whether the Windows option appears at all.
        String winUser = getWinUser();
        if (winUser==null)
        {
            chkWinCredentials.setVisible( false );
            sepWin.setVisible( false );
            // Packing again after hiding the checkbox row lets the dialog shrink to the smaller
            // form.
            pack();
        }
        else
        {
            String text = chkWinCredentials.getText();
            // The checkbox label becomes a pattern filled first with its original text and then
            // with the detected domain and user.
            text = String.format(strings[40],text,winUser);
            chkWinCredentials.setText( text );
            // Restores the user's last choice, defaulting to unchecked on first use.
            chkWinCredentials.setSelected(AppConfig.getPreferences().getBoolean(strings[58],false));
        }
        // Must follow the checkbox restore, because enableControls reads the checkbox to decide
        // whether the name and password fields are editable.
        enableControls(true);

        // Applies the current language's orientation, so right-to-left languages mirror the
        // layout.
        applyComponentOrientation(GuiConfig.getCurrentLangOrientation());
        // Starts every dialog as licensed; only the yes answer in the unlicensed confirmation
        // branch of the result handler sets this to true.
        unlicensed = false;
    }

    /**
     * Fixes the server to a caller-supplied value and hides its field and label; the login handler
     * still reads txtServer, so this value is the one used, and pack reclaims the freed row.
     */
    public void setServer(String s)
    {
        txtServer.setText(s);
        txtServer.setVisible(false);
        lblServer.setVisible(false);
        pack();
    }

    /**
     * Drives the animated top panel by repainting it from a Swing timer, which fires on the event
     * thread, so the repaint calls stay on that thread.
     */
    private void startAnimation()
    {
        animation = new javax.swing.Timer(50, new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                pnlTop.repaint();
            }
        });
        animation.start();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        pnlTop = new scanclient.gui.utils.CurvesPanel();
        lblIcon = new javax.swing.JLabel();
        cmdCancel = new javax.swing.JButton();
        cmdLogin = new javax.swing.JButton();
        jLabel4 = new javax.swing.JLabel();
        jSeparator1 = new javax.swing.JSeparator();
        cmdStandalone = new javax.swing.JButton();
        jPanel1 = new javax.swing.JPanel();
        lblUsername = new javax.swing.JLabel();
        lblPass = new javax.swing.JLabel();
        lblServer = new javax.swing.JLabel();
        txtPass = new javax.swing.JPasswordField();
        lblWait = new javax.swing.JLabel();
        txtName = new javax.swing.JTextField();
        txtServer = new javax.swing.JTextField();
        chkWinCredentials = new javax.swing.JCheckBox();
        sepWin = new javax.swing.JSeparator();
        cmdOffline = new javax.swing.JButton();
        lblVer = new javax.swing.JLabel();

        // Disposing on close frees the window; a closed dialog leaves authorized false just like
        // Cancel does.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        // The application framework's resource map for this class supplies the default texts and
        // colours used below.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance().getContext().getResourceMap(LoginDialog.class);
        setBackground(resourceMap.getColor(strings[22])); // NOI18N
        setLocationByPlatform(true);
        setName(strings[47]); // NOI18N
        setResizable(false);

        pnlTop.setBackground(resourceMap.getColor(strings[23])); // NOI18N
        pnlTop.setName(strings[48]); // NOI18N
        pnlTop.setLayout(new java.awt.BorderLayout());

        lblIcon.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblIcon.setIcon(AppConfig.getBrand().getIcon(strings[39]));
        lblIcon.setIconTextGap(0);
        lblIcon.setName(strings[31]); // NOI18N
        pnlTop.add(lblIcon, strings[20]);

        cmdCancel.setText(resourceMap.getString(strings[34])); // NOI18N
        cmdCancel.setName(strings[9]); // NOI18N
        cmdCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdCancelActionPerformed(evt);
            }
        });

        cmdLogin.setText(resourceMap.getString(strings[44])); // NOI18N
        cmdLogin.setName(strings[51]); // NOI18N
        cmdLogin.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdLoginActionPerformed(evt);
            }
        });

        jLabel4.setIcon(AppConfig.getBrand().getIcon(strings[43]));
        jLabel4.setText(resourceMap.getString(strings[49])); // NOI18N
        jLabel4.setName(strings[21]); // NOI18N

        jSeparator1.setName(strings[3]); // NOI18N

        cmdStandalone.setText(resourceMap.getString(strings[26])); // NOI18N
        cmdStandalone.setName(strings[59]); // NOI18N
        cmdStandalone.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdStandaloneActionPerformed(evt);
            }
        });

        jPanel1.setName(strings[52]); // NOI18N
        jPanel1.setOpaque(false);
        jPanel1.setLayout(new java.awt.GridBagLayout());

        lblUsername.setText(resourceMap.getString(strings[30])); // NOI18N
        lblUsername.setName(strings[15]); // NOI18N
        // The form panel is a grid: row 0 holds the checkbox, row 1 its separator, rows 2 to 4 the
        // username, password and server, and row 5 the wait label; column 0 holds labels and
        // column 1 the fields.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new java.awt.Insets(0, 15, 5, 0);
        jPanel1.add(lblUsername, gridBagConstraints);

        lblPass.setText(resourceMap.getString(strings[35])); // NOI18N
        lblPass.setName(strings[33]); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new java.awt.Insets(0, 15, 5, 0);
        jPanel1.add(lblPass, gridBagConstraints);

        lblServer.setText(resourceMap.getString(strings[5])); // NOI18N
        lblServer.setName(strings[60]); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new java.awt.Insets(0, 15, 5, 0);
        jPanel1.add(lblServer, gridBagConstraints);

        txtPass.setText(resourceMap.getString(strings[14])); // NOI18N
        txtPass.setName(strings[12]); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 5, 15);
        jPanel1.add(txtPass, gridBagConstraints);

        lblWait.setFont(lblWait.getFont().deriveFont(lblWait.getFont().getSize()-1f));
        lblWait.setForeground(resourceMap.getColor(strings[32])); // NOI18N
        lblWait.setText(resourceMap.getString(strings[38])); // NOI18N
        lblWait.setName(strings[13]); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
        // The wait label's vertical weight makes it take any extra height, so the field rows stay
        // packed at the top.
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 5, 15);
        jPanel1.add(lblWait, gridBagConstraints);

        txtName.setText(resourceMap.getString(strings[17])); // NOI18N
        txtName.setName(strings[56]); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
        // Horizontal weight on the name field lets column 1 stretch, widening all fields that span
        // to the end of the row.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 5, 15);
        jPanel1.add(txtName, gridBagConstraints);

        txtServer.setText(resourceMap.getString(strings[55])); // NOI18N
        txtServer.setName(strings[29]); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 5, 15);
        jPanel1.add(txtServer, gridBagConstraints);

        chkWinCredentials.setText(resourceMap.getString(strings[16])); // NOI18N
        chkWinCredentials.setName(strings[42]); // NOI18N
        chkWinCredentials.setOpaque(false);
        chkWinCredentials.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                chkWinCredentialsStateChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new java.awt.Insets(0, 15, 5, 15);
        jPanel1.add(chkWinCredentials, gridBagConstraints);

        sepWin.setName(strings[2]); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        // The extra 10 pixels of internal height give the separator room above and below its line.
        gridBagConstraints.ipady = 10;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE;
        gridBagConstraints.insets = new java.awt.Insets(0, 15, 5, 15);
        jPanel1.add(sepWin, gridBagConstraints);

        cmdOffline.setText(resourceMap.getString(strings[24])); // NOI18N
        cmdOffline.setName(strings[0]); // NOI18N
        cmdOffline.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdOfflineActionPerformed(evt);
            }
        });

        lblVer.setFont(lblVer.getFont().deriveFont(lblVer.getFont().getSize()-1f));
        lblVer.setForeground(resourceMap.getColor(strings[27])); // NOI18N
        lblVer.setText(resourceMap.getString(strings[19])); // NOI18N
        lblVer.setName(strings[10]); // NOI18N

        // Horizontally the top panel spans the full width; below it the icon label sits beside the
        // form panel, then a separator, then a button row where the flexible gap pushes login and
        // cancel to the right.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(pnlTop, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel4)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addComponent(jSeparator1, javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(cmdStandalone)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cmdOffline)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(lblVer)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(cmdLogin)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cmdCancel)))
                .addContainerGap())
        );
        // Vertically the separator is fixed at 5 pixels, the button row is baseline-aligned, and
        // the bottom gap is at least 16 pixels.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(pnlTop, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel4)
                    .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSeparator1, javax.swing.GroupLayout.PREFERRED_SIZE, 5, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(cmdCancel)
                    .addComponent(cmdLogin)
                    .addComponent(cmdStandalone)
                    .addComponent(cmdOffline)
                    .addComponent(lblVer))
                .addContainerGap(16, Short.MAX_VALUE))
        );

        pack();
    }

    /**
     * Only hides the dialog; authorized stays false. While a login is running this button is
     * disabled by enableControls, so cancel cannot interrupt a pending attempt.
     */
    private void cmdCancelActionPerformed(java.awt.event.ActionEvent evt)
    {
        setVisible(false);
    }

    /**
     * Switches the form between idle (true) and busy (false) and recolours it to show which state
     * it is in.
     */
    private void enableControls(boolean yes)
    {
        // The name and password controls stay disabled whenever Windows credentials are selected,
        // even in idle state.
        boolean noCreds = !chkWinCredentials.isSelected();
        chkWinCredentials.setEnabled(yes);
        txtName.setEnabled( yes  && noCreds);
        txtPass.setEnabled( yes && noCreds);
        txtServer.setEnabled( yes );

        cmdLogin.setEnabled( yes );
        cmdCancel.setEnabled( yes );
        cmdStandalone.setEnabled(yes);
        cmdOffline.setEnabled( yes);

        lblUsername.setEnabled( yes  && noCreds);
        lblPass.setEnabled( yes && noCreds);
        lblServer.setEnabled( yes );
        // The wait label shows one translated message when idle and another while a login is
        // running.
        lblWait.setText( yes ? t(strings[25]) : t(strings[7]));

        Color bg = ThemeManager.getInstance().getCurrentTheme().getBaseColor();
        // A brand colour keyed by the state is preferred; without one, the theme's base colour is
        // set to luma 80 when idle or 50 when busy.
        Color c = AppConfig.getBrand().getColor(yes?strings[53]:strings[50]);
        if (c==null)
        {
            c = ColorUtils.setLuma( bg, yes ? 80 : 50 );
        }

        // The wait and version labels use fixed lumas of the theme colour, 80 and 180, and do not
        // change with the state.
        lblWait.setForeground( ColorUtils.setLuma( bg, 80 ));

        lblVer.setForeground( ColorUtils.setLuma( bg, 180 ));
        // The top panel background is the visible cue for idle or busy.
        pnlTop.setBackground(c);
    }

    /**
     * Returns the trimmed username, or shows a message, focuses the field and returns null when it
     * is blank; callers treat null as a reason to stop.
     */
    private String checkUsernameField()
    {
        String name = txtName.getText().trim();
        if (name.length() == 0)
        {
            JOptionPane.showMessageDialog(LoginDialog.this,t(strings[46]));
            txtName.requestFocus();
            return null;
        }
        else
        {
            return name;
        }
    }

    private void cmdLoginActionPerformed(java.awt.event.ActionEvent evt)
    {

        // The checkbox state is captured once, before the worker starts, so it decides whether a
        // username is required.
        final boolean asWin = chkWinCredentials.isSelected();
        // A Holder lets the worker's Runnable read the username; in Windows mode it is never set,
        // and whatever it holds then is what reaches the login call.
        final Holder<String> user = new Holder<String>();

        if (!asWin)
        {
            user.set( checkUsernameField() );
            if ( user.get() == null ) return;
        }

        // A blank server stops the login with a message and focuses the server field.
        String server = txtServer.getText().trim();
        if (server.length() == 0)
        {
            JOptionPane.showMessageDialog(LoginDialog.this,t(strings[6]));
            txtServer.requestFocus();
            return;
        }
        else
        {
            // Input without a slash counts as a bare host and is wrapped with a fixed prefix and
            // suffix; anything containing a slash, such as a full URL, is used as typed.
            if ( server.indexOf('/') < 0 )
            {
                server = strings[54]+server+strings[57];
            }
        }

        // The password is copied out of the field and trimmed, so leading and trailing spaces are
        // never sent.
        String pwd = new String(txtPass.getPassword());
        pwd = pwd.trim();
        final boolean asHash = AppConfig.isPasswordHashed();
        // In hashed mode an empty password is sent empty rather than hashed; in the other mode
        // even an empty password goes through EncryptUtils.
        if ( asHash && pwd.equals("") )
        {
            // pass empty
        }
        else
        {
           // Hashed mode sends the MD5 checksum of the UTF-8 password; otherwise the password is
           // encrypted with EncryptUtils.
           pwd = asHash ? MD5Checksum.getMD5ChecksumStringUTF8(pwd) : EncryptUtils.encryptString(pwd);
        }

        // Final copies so the anonymous Runnable can capture them.
        final String pass = pwd;
        final String url = server;
        // Disabling before the thread starts blocks a second submit; the result handler on the
        // event thread enables the controls again.
        enableControls( false );
        // The remote login runs on its own thread so the dialog keeps repainting and the animation
        // keeps running.
        loginThread = new Thread(new Runnable() { public void run()
            {
               doLoginRemote(url,user.get(),pass,asHash);
            }});
        loginThread.start();
    }

    private void cmdStandaloneActionPerformed(java.awt.event.ActionEvent evt)
    {

        // Always throws; the constructor hides this button.
        throw new UnsupportedOperationException(strings[37]);

    }

    private void cmdOfflineActionPerformed(java.awt.event.ActionEvent evt)
    {

        // The username is checked first, so a blank name shows the normal message before the
        // handler reaches its throw.
        String user = checkUsernameField();
        if (user == null) return;

        String pwd = new String(txtPass.getPassword());
        pwd = pwd.trim();

        throw new RuntimeException(strings[41]);
    }

    /**
     * Applies the same rule as enableControls: the checkbox turns the name and password controls
     * off and back on, while the server field is left alone.
     */
    private void chkWinCredentialsStateChanged(javax.swing.event.ChangeEvent evt)
    {
        boolean enable = ! chkWinCredentials.isSelected();
        lblUsername.setEnabled(enable);
        lblPass.setEnabled(enable);
        txtName.setEnabled(enable);
        txtPass.setEnabled(enable);
    }

    private String getWinUser()
    {
        try
        {
            // Returns null straight away off Windows, which hides the Windows credentials option.
            if (!OsUtils.isPlatform(OsUtils.OperatingSystemType.WINDOWS)) return null;
            // Installs a JVM-wide JAAS configuration, so every LoginContext created afterwards
            // resolves to the single entry built below.
            Configuration.setConfiguration(new Configuration()
            {
                // Two entries are filled by the static block: index 0 names the login module given
                // to AppConfigurationEntry and index 1 is a prefix for the debug log.
                private static final String[] configStrings;

                // strings are stored as length-prefixed chunks, each XOR-masked
                static
                {
                    String data = "";
                    String[] decoded = new String[2];
                    int count = 0;
                    int pos = 0;
                    // The first chunk's length comes from a char constant; each later length is
                    // the char that follows the previous chunk.
                    int length = '*';
                    while (true)
                    {
                        char[] chars = data.substring(pos, pos + length).toCharArray();
                        for (int i = 0; i < chars.length; i++)
                        {
                            int mask;
                            // The mask repeats every seven characters and is XORed with a fixed
                            // key before being applied, so applying the same XOR again restores
                            // the input.
                            switch (i % 7)
                            {
                                case 0:
                                    mask = 13;
                                    break;
                                case 1:
                                    mask = 98;
                                    break;
                                case 2:
                                    mask = 169;
                                    break;
                                case 3:
                                    mask = 229;
                                    break;
                                case 4:
                                    mask = 137;
                                    break;
                                case 5:
                                    mask = 247;
                                    break;
                                default:
                                    mask = 163;
                                    break;
                            }
                            chars[i] = (char) (chars[i] ^ (233 ^ mask));
                        }
                        // Each decoded chunk is interned and stored at the next slot.
                        decoded[count++] = new String(chars).intern();
                        pos += length;
                        // Decoding stops once the read position reaches the end of the data.
                        if (pos >= data.length())
                        {
                            break;
                        }
                        length = data.charAt(pos++);
                    }
                    configStrings = decoded;
                }

                // Returns the same single REQUIRED entry with an empty option map for any
                // requested name, logging the name it was asked for.
                public AppConfigurationEntry[] getAppConfigurationEntry( String name)
                {
                    logger.debug(configStrings[1] + name);
                    Map<String, ?> map = new HashMap<String, Object>();
                    AppConfigurationEntry[] en = new AppConfigurationEntry[]
                            {
                                    new AppConfigurationEntry(configStrings[0],AppConfigurationEntry.LoginModuleControlFlag.REQUIRED,map)
                            };
                    return en;
                }
            });
            // Because the configuration ignores the requested name, this context always gets the
            // entry above.
            LoginContext loginContext = new LoginContext(strings[18]);
            loginContext.login();
            // The authenticated Subject is kept so doLoginRemote can pass it to the server later.
            subject = loginContext.getSubject();
            // Takes the first NT user and the first NT domain principal; if either set is empty,
            // next throws and the catch below returns null.
            String username = subject.getPrincipals(NTUserPrincipal.class).iterator().next().getName();
            String domain = subject.getPrincipals(NTDomainPrincipal.class).iterator().next().getName();
            logger.debug(String.format(strings[11],domain,username));
            // The combined domain and user text is what the constructor puts into the checkbox
            // label.
            return domain+"" +username;
        }
        catch (Exception e)
        {
            // Any failure, whether from the platform check, the login, or a missing principal,
            // ends as null, the same answer as off Windows.
            return null;
        }
    }

    private void doLoginRemote(final String server,final String user, final String pass, boolean asHash)
    {
        // Collects the failure from the worker so the event-thread handler can choose the message.
        final Holder<Throwable> loginError = new Holder<Throwable>();
        // A fresh Remote is built for each attempt; it is published to the field only when the
        // login succeeds.
        final Remote remote = Remote.newInstance(server);

        try
        {
            logger.debug(strings[36]+unlicensed);
            // The Windows Subject goes to the server only when the checkbox is selected; otherwise
            // null is passed and the username and password are used.
            final Subject subj = chkWinCredentials.isSelected() ? subject : null;

            // The unlicensed flag is false on the first attempt and true when the handler below
            // repeats the login after the user accepts.
            remote.login(user, pass, asHash, subj, unlicensed );
        }
        catch (Throwable e)
        {
            // Catching Throwable means any failure reaches the result handler, so the controls are
            // always enabled again.
            loginError.set(e);
        }

        // All result handling touches Swing components, so it is posted to the event thread.
        SwingUtilities.invokeLater(new Runnable()
        {
            // Thirty message keys and condition codes, filled by two decode calls in a row.
            private static final String[] resultStrings;

            static
            {
                String[] decoded = new String[30];
                // The second call starts at the index the first one returned, so both data blocks
                // fill one array without gaps.
                int count = decodeResultChunks(decoded, 0, "", '\b', 241);
                decodeResultChunks(decoded, count, "", '#', 50);
                resultStrings = decoded;
            }

            // strings are stored as length-prefixed chunks, each XOR-masked
            private static int decodeResultChunks(String[] target, int index, String data, int length, int key)
            {
                // Same chunk layout as decodeChunks, with its own seven-entry mask cycle and the
                // key supplied by the caller.
                int pos = 0;
                while (true)
                {
                    char[] chars = data.substring(pos, pos + length).toCharArray();
                    for (int i = 0; i < chars.length; i++)
                    {
                        int mask;
                        switch (i % 7)
                        {
                            case 0:
                                mask = 142;
                                break;
                            case 1:
                                mask = 101;
                                break;
                            case 2:
                                mask = 52;
                                break;
                            case 3:
                                mask = 85;
                                break;
                            case 4:
                                mask = 128;
                                break;
                            case 5:
                                mask = 213;
                                break;
                            default:
                                mask = 172;
                                break;
                        }
                        chars[i] = (char) (chars[i] ^ (key ^ mask));
                    }
                    target[index++] = new String(chars).intern();
                    pos += length;
                    if (pos >= data.length())
                    {
                        return index;
                    }
                    length = data.charAt(pos++);
                }
            }

            @Override
            public void run()
            {
                // The controls are enabled first, so the form is usable again whatever the
                // outcome.
                enableControls(true);

                if (loginError.get()==null)
                {
                    // Success: mark authorized, publish this attempt's Remote, hide the dialog,
                    // then save the preferences for the next start.
                    authorized = true;
                    LoginDialog.this.remote = remote;
                    LoginDialog.this.setVisible(false);
                    // In Windows mode no username was read, so the stored name is left as it was.
                    if (user!=null) AppConfig.getPreferences().put(resultStrings[14],user);
                    // Saves the raw server text rather than the built URL, so the next start shows
                    // what the user typed.
                    AppConfig.getPreferences().put(resultStrings[0],LoginDialog.this.txtServer.getText());
                    AppConfig.getPreferences().putBoolean(resultStrings[7],LoginDialog.this.chkWinCredentials.isSelected());
                }
                else if (loginError.get() instanceof UserLoginException_Exception)
                {
                    // The server's fault detail carries a condition string that the chain below
                    // compares with fixed codes.
                    UserLoginException e = ((UserLoginException_Exception) loginError.get()).getFaultInfo();
                    String condition = e.getCondition();
                    // These two conditions share one error message.
                    if (condition.equals(resultStrings[3]) || condition.equals(resultStrings[5]))
                    {
                        JOptionPane.showMessageDialog(LoginDialog.this,t(resultStrings[12]),t(resultStrings[15]),JOptionPane.ERROR_MESSAGE);
                    }
                    else if (condition.equals(resultStrings[9]))
                    {
                        JOptionPane.showMessageDialog(LoginDialog.this,t(resultStrings[6]),t(resultStrings[15]),JOptionPane.ERROR_MESSAGE);
                    }
                    else if(condition.equals(resultStrings[27]))
                    {
                        JOptionPane.showMessageDialog(LoginDialog.this,t(resultStrings[23]),t(resultStrings[15]),JOptionPane.ERROR_MESSAGE);
                    }
                    else if(condition.equals(resultStrings[20]))
                    {
                        // One condition asks whether to continue unlicensed; yes sets the flag
                        // here and in UserPermissions, then clicks login again, which reruns
                        // validation, hashing and a new worker thread with the flag set.
                        int ans = JOptionPane.showConfirmDialog(LoginDialog.this,
                                t(resultStrings[26]),t(resultStrings[22]),
                                JOptionPane.YES_NO_OPTION);
                        if (ans==JOptionPane.YES_OPTION)
                        {
                            logger.debug(resultStrings[28]);
                            unlicensed = true;
                            UserPermissions.getInstance().setUnlicensed(true);
                            cmdLogin.doClick();
                        }
                        else
                        {
                            logger.debug(resultStrings[4]);
                            // No leaves the flag false and the dialog open for another try.
                            unlicensed = false;
                        }
                    }
                    else if(condition.equals(resultStrings[29]))
                    {
                        JOptionPane.showMessageDialog(LoginDialog.this,t(resultStrings[18]),t(resultStrings[15]),JOptionPane.ERROR_MESSAGE);
                    }
                    else if(condition.equals(resultStrings[24]))
                    {
                        JOptionPane.showMessageDialog(LoginDialog.this,t(resultStrings[21]),t(resultStrings[15]),JOptionPane.ERROR_MESSAGE);
                    }
                    else if(condition.equals(resultStrings[25]))
                    {
                        JOptionPane.showMessageDialog(LoginDialog.this,t(resultStrings[1]),t(resultStrings[15]),JOptionPane.ERROR_MESSAGE);
                    }
                    else if(condition.equals(resultStrings[13]))
                    {
                        JOptionPane.showMessageDialog(LoginDialog.this,t(resultStrings[16]),t(resultStrings[15]),JOptionPane.ERROR_MESSAGE);
                    }
                    else if(condition.equals(resultStrings[17]))
                    {
                        JOptionPane.showMessageDialog(LoginDialog.this,t(resultStrings[2]),t(resultStrings[15]),JOptionPane.ERROR_MESSAGE);
                    }
                    else
                    {
                        // Any condition not matched above falls through to a generic message that
                        // includes the condition text.
                        JOptionPane.showMessageDialog(LoginDialog.this,
                                t(resultStrings[11],e.getCondition()),
                                t(resultStrings[15]),JOptionPane.ERROR_MESSAGE);
                    }
                }
                else if (loginError.get() instanceof WebServiceException)
                {
                    // Web service failures are logged with their stack trace, then shown as a
                    // single translated error.
                    logger.error(resultStrings[8],loginError.get());
                    JOptionPane.showMessageDialog(LoginDialog.this,t(resultStrings[10]),t(resultStrings[15]),JOptionPane.ERROR_MESSAGE);

                }
                else
                {
                    // Every other throwable goes to the shared ErrorHandler with a translated
                    // context message.
                    ErrorHandler.handleError(LoginDialog.this, t(resultStrings[19]),loginError.get());
                }
            }
        });
    }
    /**
     * True only after the event-thread handler has processed a successful login.
     */
    public boolean isAuthorized() { return authorized;}

    /**
     * Null unless a login succeeded; otherwise it returns the Remote from the attempt that
     * succeeded.
     */
    public Remote getRemote()
    {
        return remote;
    }

    /**
     * The component fields below are all created in initComponents.
     */
    private javax.swing.JCheckBox chkWinCredentials;
    private javax.swing.JButton cmdCancel;
    private javax.swing.JButton cmdLogin;
    private javax.swing.JButton cmdOffline;
    private javax.swing.JButton cmdStandalone;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JLabel lblIcon;
    private javax.swing.JLabel lblPass;
    private javax.swing.JLabel lblServer;
    private javax.swing.JLabel lblUsername;
    private javax.swing.JLabel lblVer;
    private javax.swing.JLabel lblWait;
    private scanclient.gui.utils.CurvesPanel pnlTop;
    private javax.swing.JSeparator sepWin;
    private javax.swing.JTextField txtName;
    private javax.swing.JPasswordField txtPass;
    private javax.swing.JTextField txtServer;
    /**
     * Shared by the constructor, the worker and the result handler; it is sent to the server as
     * part of each login.
     */
    private boolean unlicensed;
    /**
     * The class-wide message and key table, indexed by number throughout the dialog and filled
     * once in the static initializer.
     */
    private static final String[] strings;

    static
    {
        String[] decoded = new String[61];
        int count = decodeChunks(decoded, 0, "", '\n', 34);
        // Continues at the index the first call returned, so both blocks fill the 61-slot array in
        // order.
        decodeChunks(decoded, count, "", '\r', 117);
        strings = decoded;
        // The logger is set after the table is filled; it is first used once a dialog is
        // constructed.
        logger = Logger.getLogger(LoginDialog.class);
    }

    // strings are stored as length-prefixed chunks, each XOR-masked
    private static int decodeChunks(String[] target, int index, String data, int length, int key)
    {
        // Reads chunks from the start of the data; after each chunk the next character gives the
        // length of the following one, and the return value is the next free index in the target.
        int pos = 0;
        while (true)
        {
            char[] chars = data.substring(pos, pos + length).toCharArray();
            for (int i = 0; i < chars.length; i++)
            {
                int mask;
                switch (i % 7)
                {
                    case 0:
                        mask = 207;
                        break;
                    case 1:
                        mask = 232;
                        break;
                    case 2:
                        mask = 81;
                        break;
                    case 3:
                        mask = 206;
                        break;
                    case 4:
                        mask = 176;
                        break;
                    case 5:
                        mask = 127;
                        break;
                    default:
                        mask = 70;
                        break;
                }
                // Each character is XORed with the caller's key combined with a mask that repeats
                // every seven positions.
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            target[index++] = new String(chars).intern();
            pos += length;
            if (pos >= data.length())
            {
                return index;
            }
            length = data.charAt(pos++);
        }
    }
}
