/*
 * Provides a modal Swing dialog for editing one email import source. It fills its fields from an
 * EmailSourceConfiguration, checks them locally, then connects to the mail server to confirm the
 * folders before writing the values back. The server URL scheme picks the back end: http/https use
 * an ExchangeService, while imap/imaps/pop3/pop3s use a javax.mail Store. Both connections are
 * opened lazily, cached in fields, and released by closeConnection after each test or validation
 * and on dispose. On OK the values are first saved into a clone and verified; only then is the
 * caller's object overwritten and okHolder set to true. Batch and post-processing settings are
 * handled by two embedded panels.
 */
package scanserver.importd.gui;

import com.miriria.importd.sources.DocumentSourceConfiguration;

import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.Window;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import javax.mail.MessagingException;
import javax.mail.Store;
import javax.swing.JOptionPane;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.enumeration.property.WellKnownFolderName;
import microsoft.exchange.webservices.data.core.service.folder.Folder;

import org.apache.log4j.Logger;

import scanclient.comm.JobInfo;
import scanclient.util.Holder;
import scanclient.util.ObjUtils;

import daltetec.gui.GuiConfig;
import daltetec.gui.components.DialogEx;
import daltetec.gui.utils.SwingUtils;

import scanserver.importd.sources.EmailSource;
import scanserver.importd.sources.EmailSourceConfiguration;
import scanserver.importd.sources.ExchangeEmailSource;
import scanserver.importd.sources.JavamailSource;

/**
 * Expected use: construct, call setConfiguration with a non-null configuration, show the dialog,
 * then read okHolder. cmdOKActionPerformed clones originalConfiguration, so the configuration must
 * be set before the user presses OK.
 */
public class EmailConfigViewer extends DialogEx {

	private static final Logger logger = Logger.getLogger(EmailConfigViewer.class);

	/**
	 * Shared result flag owned by the caller. The only write in this class stores true after a
	 * successful OK, so the caller must start it at false and treat anything else as cancelled.
	 */
	private final Holder<Boolean> okHolder;
	/**
	 * A list copy of the caller's jobs, so later changes to the caller's list do not reach the
	 * batch-options panel. A null argument becomes an empty list.
	 */
	private List<JobInfo> allJobs = null;
	/**
	 * Used only for the last, non-network check at the end of validateDocumentSourceConfiguration.
	 */
	private ImportConfigurationsPanel configsPanel = null;

	/**
	 * The object handed to setConfiguration. It is overwritten in place only after its clone has
	 * passed validation in cmdOKActionPerformed.
	 */
	private EmailSourceConfiguration originalConfiguration = null;
	/**
	 * Created on first use by getExchangeService for http/https URLs. Every later folder lookup
	 * reuses it until closeConnection sets it back to null.
	 */
	private ExchangeService exchangeService = null;
	/**
	 * Same lazy cache as exchangeService, but for imap/imaps/pop3/pop3s URLs, filled by getStore.
	 */
	private Store store = null;

	/**
	 * Creates new form EmailConfigViewer
	 */
	public EmailConfigViewer(Window parent, boolean modal, List<JobInfo> jobs,
			ImportConfigurationsPanel configsPanel, Holder<Boolean> okHolder) {
		super(parent, true);
		// Copied before initComponents runs because pnlBatchOptions.init below reads this list.
		this.allJobs = (jobs != null ? new ArrayList<>(jobs) : new ArrayList<JobInfo>());
		this.configsPanel = configsPanel;
		this.okHolder = okHolder;
		// The components must exist before translate and the following lines touch popupTemplates
		// and the embedded panels.
		initComponents();
		translate();
		// Makes Enter in any field act as OK, which runs the full local and network validation.
		getRootPane().setDefaultButton(cmdOK);
		// Folder browse buttons are hidden.
		cmdWatchFolderBrowse.setVisible(false);
		// The panel receives the job list before setConfiguration can push a configuration into
		// it.
		pnlBatchOptions.init(this.allJobs);
		// Folders here are folder names on the mail server, not local paths, so the panel's
		// directory browse buttons are hidden as well.
		pnlPostProcess.getSuccesDirBrowseButton().setVisible(false);
		pnlPostProcess.getFailureDirBrowseButton().setVisible(false);
	}


	@Override
	public void translate() {
		super.translate();
		// The template popup is never added to the dialog's content, so it is translated here
		// explicitly under this dialog's translation section.
		GuiConfig.translate(popupTemplates, getTransSectionName(), null);
		pnlBatchOptions.translate();
		// The post-process panel's generic move and delete options get email-specific captions
		// from this dialog's messages.
		pnlPostProcess.translate(getTransMsg("__rc_moveEmails"), getTransMsg("__rc_deleteEmails"));
	}


	@Override
	public void applyComponentOrientation(ComponentOrientation o) {
		super.applyComponentOrientation(o);
		// The popup is outside the component tree, so it would otherwise keep its old orientation.
		popupTemplates.applyComponentOrientation(o);
	}


	@Override
	public void dispose() {
		// Runs on every way the dialog closes, including the window close button
		// (DISPOSE_ON_CLOSE), so a cached server connection never outlives the dialog.
		closeConnection();
		super.dispose();
	}


	/**
	 * Update dialog's components with data from EmailSourceConfiguration.
	 *
	 * @param config  The EmailSourceConfiguration.
	 */
	public void setConfiguration(EmailSourceConfiguration config) {

		// Stored even when null. In that case the early return leaves every field at its initial
		// empty state.
		this.originalConfiguration = config;

		if (config == null) {
			return;
		}

		txtName.setText(config.getName());
		txtDesc.setText(config.getDescription());
		txtUrl.setText(config.getUrl());
		txtUsername.setText(config.getUsername());
		txtPassword.setText(config.getPassword());
		txtWatchFolder.setText(config.getWatchFolderName());

		// The spinner holds the poll period in seconds. checkDialog later casts its value back to
		// Integer and limits it to 1..3600.
		spnWatchPeriod.setValue(config.getPollPeriodSec());

		chkDiscardInline.setSelected(config.isDiscardInlineImages());
		pnlBatchOptions.setConfiguration(config);

		pnlPostProcess.setConfiguration(config);

		// Update enabled state and visualization.
		urlChanged();
	}
	
	
	private boolean checkURL() {
		// Validate URL.
		String urlStr = txtUrl.getText();
		if (urlStr != null) {
			urlStr = urlStr.trim();
		}
		if ((urlStr == null) || urlStr.isEmpty()) {
			JOptionPane.showMessageDialog(this,
					getTransMsg("__rc_emptyUrl"));
			txtUrl.requestFocus();
			return false;
		}
		URI url = null;
		String protocol = null;
		try {
			url = new URI(urlStr);
			protocol = url.getScheme();
			if (protocol == null) {
				// A missing scheme is turned into a syntax error so it shares the same message and
				// focus handling as a URI that does not parse.
				throw new URISyntaxException(urlStr, "No protocol specified");
			}
		} catch (URISyntaxException ex) {
			JOptionPane.showMessageDialog(this,
					getTransMsg("__rc_invalidUrl", urlStr));
			txtUrl.requestFocus();
			return false;
		}
		// The scheme is checked against the configuration class's own list, which can differ from
		// the protocols dispatched by getFolder and testConnection.
		if (!EmailSourceConfiguration.isProtocolSupported(protocol)) {
			JOptionPane.showMessageDialog(this,
					getTransMsg("__rc_protocolNotSupported", protocol));
			txtUrl.requestFocus();
			return false;
		}
		return true;
	}


	private boolean checkUsername() {
		// Verify that username is not empty.
		String username = getUsername();
		// getUsername trims, so a username made only of spaces counts as empty.
		if ((username == null) || username.isEmpty()) {
			JOptionPane.showMessageDialog(this,
				getTransMsg("__rc_emptyUsername"));
			txtUsername.requestFocus();
			return false;
		}
		return true;
	}


	private boolean checkPassword() {
		// Verify that password is not empty.
		String password = getPassword();
		// getPassword does not trim, so a password of spaces passes this check.
		if ((password == null) || password.isEmpty()) {
			JOptionPane.showMessageDialog(this,
				getTransMsg("__rc_emptyPassword"));
			txtPassword.requestFocus();
			return false;
		}
		return true;
	}


	/**
	 * allowEmpty is true for the Test button, where a blank folder just skips the folder lookup,
	 * and false for OK. For POP only "inbox" is accepted, in any letter case. This check comes
	 * before the empty check, so with allowEmpty false a blank POP folder gets the POP message
	 * rather than the empty-folder one.
	 */
	private boolean checkWatchFolder(boolean allowEmpty) {
		String watchFolderName = getWatchFolderName();
		if (allowEmpty && ((watchFolderName == null) || watchFolderName.isEmpty())) {
			return true;
		}
		if (isPOP() && !"inbox".equalsIgnoreCase(watchFolderName)) {
			JOptionPane.showMessageDialog(this,
				getTransMsg("__rc_watchFolderForPOP"));
			txtWatchFolder.requestFocus();
			return false;
		}
		if ((watchFolderName == null) || watchFolderName.isEmpty()) {
			JOptionPane.showMessageDialog(this,
				getTransMsg("__rc_emptyWatchFolder"));
			txtWatchFolder.requestFocus();
			return false;
		}
		return true;
	}


	/**
	 * Local checks only, with no network access, run in field order: name, URL, username,
	 * password, watch folder, period, then both embedded panels. The first failure shows its
	 * message, focuses the offending control and stops.
	 */
	private boolean checkDialog() {

		// Verify that name is not empty.
		String name = txtName.getText();
		if (name != null) {
			name = name.trim();
		}
		if ((name == null) || name.isEmpty()) {
			JOptionPane.showMessageDialog(this,
					GuiConfig.getTransMsg("__rc_emptyName", "Global.Messages"));
			txtName.requestFocus();
			return false;
		}

		if (!checkURL()) {
			return false;
		}
		if (!checkUsername()) {
			return false;
		}
		if (!checkPassword()) {
			return false;
		}
		if (!checkWatchFolder(false)) {
			return false;
		}

		// Validate period.
		int period = (Integer) spnWatchPeriod.getValue();
		// Allowed range is 1 to 3600 seconds inclusive. For example, 0 and 3601 are rejected and
		// 3600 passes.
		if ((period < 1) || (period > (60 * 60))) { // 1sec - 1hour
			JOptionPane.showMessageDialog(this,
					GuiConfig.getTransMsg("__rc_watchPeriodRangeError",
					"Global.Messages", 1, (60 * 60)));
			spnWatchPeriod.requestFocus();
			return false;
		}

		// Check BatchOptionsPanel.
		if (!pnlBatchOptions.checkPanel()) {
			return false;
		}

		// Check DocumentSourcePostProcessPanel.
		if (!pnlPostProcess.checkPanel()) {
			return false;
		}

		return true;
	}


	/**
	 * Writes every dialog value into config, with the name and URL trimmed and the description
	 * stored as typed. cmdOKActionPerformed calls it twice: first on a clone, then on the
	 * original.
	 */
	private void saveConfiguration(EmailSourceConfiguration config) {
        // Save all dialog data into the given EmailSourceConfiguration.
		String name = txtName.getText();
		if (name != null) {
			name = name.trim();
		}
		config.setName(name);
		config.setDescription(txtDesc.getText());
		String url = txtUrl.getText();
		if (url != null) {
			url = url.trim();
		}
		config.setUrl(url);
		config.setUsername(getUsername());
		config.setPassword(getPassword());
		config.setWatchFolderName(getWatchFolderName());
		config.setPollPeriodSec((Integer) spnWatchPeriod.getValue());
		config.setDiscardInlineImages(chkDiscardInline.isSelected());
		pnlBatchOptions.saveConfiguration(config);
		pnlPostProcess.saveConfiguration(config);
	}


	/**
	 * Runs the network checks on a configuration just filled by saveConfiguration, so its folder
	 * names match the dialog fields used to open the connection. Steps in order: connect, look up
	 * the watch folder, check the success folder and then the failure folder when their action is
	 * MoveToDirectory, then make sure those two differ. The finally block closes the connection
	 * and restores the cursor on every exit, before the configsPanel check runs.
	 */
	@SuppressWarnings("UnusedAssignment")
	private boolean validateDocumentSourceConfiguration(EmailSourceConfiguration config) {
		// Validation consists of a number of steps. If a step fails, a popup
		// dialog describing the reason is shown, the focus is returned to the
		// failing control and validation is aborted.

		try {
			// Each failure branch below resets the cursor before its message dialog so the popup
			// does not show a busy cursor. The finally block resets it again in every case.
			setCursor(new Cursor(Cursor.WAIT_CURSOR));

			// Check connection.
			if (!testConnection()) {
				// Connection test fails => stop the validation.
				return false;
			}

			// Check watch folder.
			Object watchFolder = getFolder(config.getWatchFolderName());
			// getFolder returns null both when the lookup fails on the server and when the URL
			// protocol is not one it dispatches, so both cases end in this message.
			if (watchFolder == null) {
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				JOptionPane.showMessageDialog(this,
					getTransMsg("__rc_watchFolderNotValid", config.getWatchFolderName()));
				txtWatchFolder.requestFocus();
				return false;
			}

			// Check success folder.
			Object successFolder = null;
			// Checked only for MoveToDirectory. urlChanged disables that action for POP URLs, so
			// in that case this branch is normally not taken.
			if (config.getSuccessAction() == DocumentSourceConfiguration.PostProcessItemAction.MoveToDirectory) {
				String moveDirName = config.getSuccessMoveToFolder();
				if ((moveDirName == null) || moveDirName.isEmpty()) {
					setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					JOptionPane.showMessageDialog(this, getTransMsg("__rc_succesDirEmpty"));
					pnlPostProcess.getSuccesDirTextField().requestFocus();
					return false;
				}
				successFolder = getFolder(moveDirName);
				if (successFolder == null) {
					setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					JOptionPane.showMessageDialog(this, getTransMsg("__rc_dirNotValid", moveDirName));
					pnlPostProcess.getSuccesDirTextField().requestFocus();
					return false;
				}
				// The folders are passed as Object because they may be Exchange Folder instances
				// or javax.mail.Folder instances, depending on the protocol.
				if (EmailSource.foldersAreEqual(successFolder, watchFolder)) {
					setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					JOptionPane.showMessageDialog(this, getTransMsg("__rc_successDirEqualsWatch"));
					pnlPostProcess.getSuccesDirTextField().requestFocus();
					return false;
				}
			}

			// Check failure folder.
			Object failureFolder = null;
			if (config.getFailureAction() == DocumentSourceConfiguration.PostProcessItemAction.MoveToDirectory) {
				String moveDirName = config.getFailureMoveToFolder();
				if ((moveDirName == null) || moveDirName.isEmpty()) {
					setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					JOptionPane.showMessageDialog(this, getTransMsg("__rc_failureDirEmpty"));
					pnlPostProcess.getFailureDirTextField().requestFocus();
					return false;
				}
				failureFolder = getFolder(moveDirName);
				if (failureFolder == null) {
					setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					JOptionPane.showMessageDialog(this, getTransMsg("__rc_dirNotValid", moveDirName));
					pnlPostProcess.getFailureDirTextField().requestFocus();
					return false;
				}
				if (EmailSource.foldersAreEqual(failureFolder, watchFolder)) {
					setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					JOptionPane.showMessageDialog(this, getTransMsg("__rc_failureDirEqualsWatch"));
					pnlPostProcess.getFailureDirTextField().requestFocus();
					return false;
				}
			}

			// Check both folders are different.
			if ((successFolder != null) && (failureFolder != null)) {
				if (EmailSource.foldersAreEqual(successFolder, failureFolder)) {
					setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					JOptionPane.showMessageDialog(this, getTransMsg("__rc_successDirEqualsFailure"));
					pnlPostProcess.getFailureDirTextField().requestFocus();
					return false;
				}
			}

		} finally {
			// Closing here also ends a connection left open by an early return, so the next test
			// or validation starts from a fresh login.
			closeConnection();
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}

		// Check that DocumentSourceConfiguration is valid.
		if (!configsPanel.validateConfiguration(config)) {
			return false;
		}

		return true;
	}


	/**
	 * Trims before parsing. It returns null only if the field text is null, and throws
	 * URISyntaxException on bad syntax. getFolder and testConnection rethrow that as
	 * RuntimeException, while isPOP maps it to false.
	 */
	private URI getServerURL() throws URISyntaxException {
		String url = txtUrl.getText();
		return ((url != null) ? new URI(url.trim()) : null);
	}


	private String getUsername() {
		String username = txtUsername.getText();
		return ((username != null) ? username.trim() : null);
	}


	/**
	 * Builds a String from the password field's char array without trimming.
	 */
	private String getPassword() {
		char[] pass = txtPassword.getPassword();
		return ((pass != null) ? new String(pass) : null);
	}


	private String getWatchFolderName() {
		String watchFolderName = txtWatchFolder.getText();
		return ((watchFolderName != null) ? watchFolderName.trim() : null);
	}


	/**
	 * The first call builds the service from the dialog's current URL and credentials. Later calls
	 * return the same instance even if the fields changed, until closeConnection clears it.
	 */
	private ExchangeService getExchangeService() throws URISyntaxException {
		if (exchangeService == null) {
			exchangeService = ExchangeEmailSource.getExchangeService(getServerURL(), getUsername(), getPassword());
		}
		return exchangeService;
	}


	/**
	 * Same caching rule as getExchangeService. Any connection error surfaces as the thrown
	 * MessagingException from the first call.
	 */
	private Store getStore() throws URISyntaxException, MessagingException {
		if (store == null) {
			store = JavamailSource.getStore(getServerURL().toString(), getUsername(), getPassword());
		}
		return store;
	}


	/**
	 * Clears both cached connections and ignores errors while closing the store, so the next
	 * getExchangeService or getStore call creates a new connection. With nothing open, it just
	 * leaves both fields null.
	 */
	private void closeConnection() {
		if (exchangeService != null) {
			exchangeService.close();
		}
		exchangeService = null;
		try {
			if (store != null) {
				store.close();
			}
		} catch (MessagingException e) {
		}
		store = null;
	}


	/**
	 * Dispatches on the URL's protocol. http/https return an Exchange Folder, while imap, imaps,
	 * pop3 and pop3s return a javax.mail.Folder. Any other protocol yields null.
	 */
	private Object getFolder(String folderName) {
		try {
			String protocol = EmailSourceConfiguration.getProtocol(getServerURL().toString());
			if (protocol.equals("http") ||
					protocol.equals("https")) {
				return getFolder_exchange(folderName);
			} else if (protocol.equals("imap") ||
					protocol.equals("imaps") ||
					protocol.equals("pop3") ||
					protocol.equals("pop3s")) {
				return getFolder_javamail(folderName);
			} else {
				return null;
			}
		} catch (URISyntaxException ex) {
			throw new RuntimeException(ex);
		}
	}


	/**
	 * Turns every failure, including a folder that does not exist, into a logged error and a null
	 * result, so the caller shows a single "not valid" message.
	 */
	private Folder getFolder_exchange(String folderName) {
		try {
			ExchangeService svc = getExchangeService();
			Folder folder = ExchangeEmailSource.getFolderByName(svc, folderName);
			if (folder == null) {
				// Thrown only so that "not found" goes through the same logging path as a server
				// error.
				throw new Exception("Folder not found");
			}
			return folder;
		} catch (Exception ex) {
			logger.error(String.format("Failed to validate folder [%s]: %s", folderName, ex));
			return null;
		}
	}


	private javax.mail.Folder getFolder_javamail(String folderName) {
		try {
			Store st = getStore();
			javax.mail.Folder folder = JavamailSource.getFolderByName(st, folderName);
			if (folder == null) {
				throw new Exception("Folder not found");
			}
			return folder;
		} catch (Exception ex) {
			logger.error(String.format("Failed to validate folder [%s]: %s", folderName, ex));
			return null;
		}
	}


	/**
	 * Uses the same protocol dispatch as getFolder. The per-protocol methods show their own error
	 * dialog, while an unlisted protocol returns false here without a message.
	 */
	private boolean testConnection() {
		try {
			String protocol = EmailSourceConfiguration.getProtocol(getServerURL().toString());
			if (protocol.equals("http") ||
					protocol.equals("https")) {
				return testConnection_exchange();
			} else if (protocol.equals("imap") ||
					protocol.equals("imaps") ||
					protocol.equals("pop3") ||
					protocol.equals("pop3s")) {
				return testConnection_javamail();
			} else {
				return false;
			}
		} catch (URISyntaxException ex) {
			throw new RuntimeException(ex);
		}
	}


	private boolean testConnection_exchange() {
		// Try to login to the server.
		try {
			ExchangeService svc = getExchangeService();
			// Binding the root message folder makes a real request with the credentials, so a bad
			// URL, login or network failure is reported here as a connection error.
			Folder f = Folder.bind(svc, WellKnownFolderName.MsgFolderRoot);
			if (f == null) {
				throw new Exception("Failed to find MsgFolderRoot");
			}
			return true;
		} catch (Exception ex) {
			// The cursor is reset before the error dialog because the caller set the wait cursor.
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			// Report error.
			logger.error(String.format("Failed to connect: %s", ex));
			ErrorHandler.handleError(this, getTransMsg("__rc_connectionError"), ex);
			return false;
		}
	}


	private boolean testConnection_javamail() {
		try {
			// The Store opened here stays cached, so a following getFolder call in the same
			// validation reuses this login.
			getStore(); // This will throw an exception in case of an error.
			return true;
		} catch (Exception ex) {
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			// Report error.
			logger.error(String.format("Failed to connect: %s", ex));
			ErrorHandler.handleError(this, getTransMsg("__rc_connectionError"), ex);
			return false;
		}
	}


	/**
	 * Both pop3 and pop3s count as POP. A URL that does not parse is treated as not POP rather
	 * than raising an error.
	 */
	private boolean isPOP() {
		try {
			String protocol = EmailSourceConfiguration.getProtocol(getServerURL().toString());
			return (protocol != null) && (protocol.equals("pop3") ||
					protocol.equals("pop3s"));
		} catch (URISyntaxException e) {
			return false;
		}
	}


	/**
	 * Runs on each key release in the URL field and from setConfiguration. For a POP URL it
	 * disables MoveToDirectory in the post-process panel, matching checkWatchFolder's rule that
	 * POP may only watch the inbox. For any other URL it enables MoveToDirectory again.
	 */
	private void urlChanged() {
		logger.debug("url=" + txtUrl.getText());
		if (isPOP()) {
			pnlPostProcess.setPostProcessItemActionEnabled(
				DocumentSourceConfiguration.PostProcessItemAction.MoveToDirectory, false);
		} else {
			pnlPostProcess.setPostProcessItemActionEnabled(
				DocumentSourceConfiguration.PostProcessItemAction.MoveToDirectory, true);
		}
	}


    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // The template menu items below keep their URL pattern between <small> tags.
        // mnuTplActionPerformed copies that part into the URL field, so the text layout of these
        // items must be kept.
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
        lblWatchPeriod = new javax.swing.JLabel();
        spnWatchPeriod = new javax.swing.JSpinner();
        lblWathPeriodUnit = new javax.swing.JLabel();
        lblUrl = new javax.swing.JLabel();
        lblUsername = new javax.swing.JLabel();
        txtUsername = new javax.swing.JTextField();
        lblPassword = new javax.swing.JLabel();
        txtPassword = new javax.swing.JPasswordField();
        lblWatchFolder = new javax.swing.JLabel();
        txtWatchFolder = new javax.swing.JTextField();
        cmdWatchFolderBrowse = new javax.swing.JButton();
        cmdTest = new javax.swing.JButton();
        pnlUrl = new javax.swing.JPanel();
        txtUrl = new javax.swing.JTextField();
        cmdTemplates = new javax.swing.JButton();
        cmdAutoDiscover = new javax.swing.JButton();
        lblEmailOptions = new javax.swing.JLabel();
        chkDiscardInline = new javax.swing.JCheckBox();
        pnlBatchOptions = new BatchOptionsPanel();
        pnlPostProcess = new DocumentSourcePostProcessPanel();

        popupTemplates.setName("popupTemplates"); // NOI18N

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

        // Closing the window calls dispose, so the overridden dispose still closes any cached
        // connection.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        cmdOK.setText("OK");
        cmdOK.setName("cmdOK"); // NOI18N
        cmdOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdOKActionPerformed(evt);
            }
        });

        cmdCancel.setText("Cancel");
        cmdCancel.setName("cmdCancel"); // NOI18N
        cmdCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdCancelActionPerformed(evt);
            }
        });

        pnlGeneral.setName("pnlGeneral"); // NOI18N
        pnlGeneral.setLayout(new java.awt.GridBagLayout());

        lblName.setText("Name:");
        lblName.setName("lblName"); // NOI18N
        // pnlGeneral grid rows are: 0 name, 1 description, 2 URL panel, 3 username, 4 password, 5
        // watch folder, 6 watch period, 7 processing options and 8 the test button in column 4.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
        pnlGeneral.add(lblName, gridBagConstraints);

        lblDesc.setText("Description:");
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

        lblWatchPeriod.setText("Watch period:");
        lblWatchPeriod.setName("lblWatchPeriod"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
        pnlGeneral.add(lblWatchPeriod, gridBagConstraints);

        spnWatchPeriod.setMinimumSize(new java.awt.Dimension(50, 20));
        spnWatchPeriod.setName("spnWatchPeriod"); // NOI18N
        spnWatchPeriod.setPreferredSize(new java.awt.Dimension(50, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
        pnlGeneral.add(spnWatchPeriod, gridBagConstraints);

        lblWathPeriodUnit.setText("seconds");
        lblWathPeriodUnit.setName("lblWathPeriodUnit"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 0, 0);
        pnlGeneral.add(lblWathPeriodUnit, gridBagConstraints);

        lblUrl.setText("Server URL:");
        lblUrl.setName("lblUrl"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
        pnlGeneral.add(lblUrl, gridBagConstraints);

        lblUsername.setText("Username:");
        lblUsername.setName("lblUsername"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
        pnlGeneral.add(lblUsername, gridBagConstraints);

        txtUsername.setName("txtUsername"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
        pnlGeneral.add(txtUsername, gridBagConstraints);

        lblPassword.setText("Password:");
        lblPassword.setName("lblPassword"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
        pnlGeneral.add(lblPassword, gridBagConstraints);

        txtPassword.setName("txtPassword"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
        pnlGeneral.add(txtPassword, gridBagConstraints);

        lblWatchFolder.setText("Watch folder:");
        lblWatchFolder.setName("lblWatchFolder"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
        pnlGeneral.add(lblWatchFolder, gridBagConstraints);

        txtWatchFolder.setName("txtWatchFolder"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
        pnlGeneral.add(txtWatchFolder, gridBagConstraints);

        cmdWatchFolderBrowse.setText("Browse...");
        cmdWatchFolderBrowse.setName("cmdBrowse"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
        pnlGeneral.add(cmdWatchFolderBrowse, gridBagConstraints);

        cmdTest.setText("Test connection...");
        cmdTest.setName("cmdTest"); // NOI18N
        cmdTest.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdTestActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_TRAILING;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
        pnlGeneral.add(cmdTest, gridBagConstraints);

        pnlUrl.setName("pnlUrl"); // NOI18N
        pnlUrl.setLayout(new java.awt.GridBagLayout());

        txtUrl.setName("txtUrl"); // NOI18N
        // Only typed edits reach urlChanged. Calls to txtUrl.setText from code do not fire key
        // events.
        txtUrl.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                txtUrlKeyReleased(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(1, 0, 0, 0);
        pnlUrl.add(txtUrl, gridBagConstraints);

        cmdTemplates.setIcon(new javax.swing.ImageIcon(getClass().getResource("/scanserver/importd/gui/icons/downarrow.png"))); // NOI18N
        cmdTemplates.setText("URL Templates");
        // Places the label text before the down-arrow icon so the button looks like a drop-down.
        cmdTemplates.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        cmdTemplates.setName("cmdTemplates"); // NOI18N
        cmdTemplates.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdTemplatesActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
        pnlUrl.add(cmdTemplates, gridBagConstraints);

        cmdAutoDiscover.setText("Auto discover URL");
        cmdAutoDiscover.setName("cmdAutoDiscover"); // NOI18N
        cmdAutoDiscover.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdAutoDiscoverActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
        pnlUrl.add(cmdAutoDiscover, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
        pnlGeneral.add(pnlUrl, gridBagConstraints);

        lblEmailOptions.setText("Processing options:");
        lblEmailOptions.setName("lblEmailOptions"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
        pnlGeneral.add(lblEmailOptions, gridBagConstraints);

        chkDiscardInline.setText("Discard inline images");
        chkDiscardInline.setName("chkDiscardInline"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
        pnlGeneral.add(chkDiscardInline, gridBagConstraints);

        pnlBatchOptions.setName("pnlBatchOptions"); // NOI18N

        pnlPostProcess.setName("pnlPostProcess"); // NOI18N

        // Stacks the general panel, batch options and post-process panel vertically, with OK and
        // Cancel right-aligned at the bottom.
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
                    .addComponent(pnlGeneral, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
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

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Flow: local checks, then save into a clone and run the network validation, then save into
     * the original and signal success. Any failure returns with the dialog still open and okHolder
     * unchanged.
     */
    private void cmdOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmdOKActionPerformed

		// Make some easy validation.
		if (!checkDialog()) {
			return;
		}

		// Validate new configuration (which includes tests of connection
		// to the server). A new temporary document source configuration is created,
		// so that we don't mess with the existing one if test fails.
		EmailSourceConfiguration workingCopy = (EmailSourceConfiguration) originalConfiguration.clone();
		// The clone gets the dialog values first because validateDocumentSourceConfiguration reads
		// folder names and actions from the configuration, not from the fields.
		saveConfiguration(workingCopy);
		if (!validateDocumentSourceConfiguration(workingCopy)) {
			return;
		}

		// Save configuration into DocumentSourceConfiguration object.
		saveConfiguration(originalConfiguration);

		// The XML conversion runs only when debug logging is on.
		if (logger.isDebugEnabled()) {
			String xml = ObjUtils.objToXml(originalConfiguration);
			logger.debug("xml=" + xml);
		}

		// Signalize action.
		okHolder.value = true;

		// Close dialog.
		setVisible(false);
		// dispose also closes any cached connection through the override above.
		dispose();

    }//GEN-LAST:event_cmdOKActionPerformed

    private void cmdCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmdCancelActionPerformed

		// okHolder is left untouched, so the caller sees its initial value.
		setVisible(false);
		dispose();

    }//GEN-LAST:event_cmdCancelActionPerformed

    private void cmdAutoDiscoverActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmdAutoDiscoverActionPerformed

		// The username field doubles as the email address for autodiscovery, and both it and the
		// password must be non-empty.
		String emailAddr = getUsername();
		String password = getPassword();
		if ((emailAddr == null) || emailAddr.isEmpty() || (password == null) || password.isEmpty()) {
			JOptionPane.showMessageDialog(this, getTransMsg("__rc_autodiscoverMsg"));
			return;
		}

		try {

			// Autodiscover URL.
			setCursor(new Cursor(Cursor.WAIT_CURSOR));
			logger.debug("Trying to autodiscover URL for email " + emailAddr);
			// On success the returned URL replaces the URL field's content. On failure the
			// exception text is shown in the translated error message.
			String url = ExchangeEmailSource.autodiscoverUrl(emailAddr, password);
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			logger.debug("Got result url=" + url);
			txtUrl.setText(url);

		} catch (Exception ex) {
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			logger.warn(String.format("Failed to autodiscover url for %s: %s", emailAddr, ex));
			JOptionPane.showMessageDialog(this, getTransMsg("__rc_autodiscoverError", emailAddr, ex.getMessage()));
		}

    }//GEN-LAST:event_cmdAutoDiscoverActionPerformed

	/**
	 * Runs the same URL, username and password checks as OK, but allows a blank watch folder and
	 * skips the name, period and panel checks. It then connects and, when a folder name is given,
	 * looks it up.
	 */
	private void cmdTestActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmdTestActionPerformed

		if (!checkURL()) {
			return;
		}
		if (!checkUsername()) {
			return;
		}
		if (!checkPassword()) {
			return;
		}
		if (!checkWatchFolder(true)) {
			return;
		}

		// Starts true so that a blank folder name, or a failed connection that never reaches the
		// lookup, does not produce the folder-not-valid message.
		boolean okWatchFolder = true;
		String watchFolder = getWatchFolderName();
		boolean okConnect;
		try {
			setCursor(new Cursor(Cursor.WAIT_CURSOR));
			okConnect = testConnection();
			// The folder is looked up only after a successful connection, and through that same
			// cached connection. Example: a failed login gives okConnect false and okWatchFolder
			// true, so neither message below appears and only the connection error already shown
			// remains.
			if (okConnect && !watchFolder.isEmpty()) {
				okWatchFolder = getFolder(watchFolder) != null;
			}
		} finally {
			// Each test run ends with the connection closed, so editing the fields and testing
			// again logs in with the new values.
			closeConnection();
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}

		if (!okWatchFolder) {
			JOptionPane.showMessageDialog(this,
					getTransMsg("__rc_watchFolderNotValid", watchFolder));
			return;
		}

		// The success dialog appears only when the connection worked and the folder, if given, was
		// found.
		if (okConnect && okWatchFolder) {
			JOptionPane.showMessageDialog(this,
					getTransMsg("__rc_connectionSuccess"),
					GuiConfig.getTransMsg("__rc_informationtitle", "Global.Messages"),
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}

	}//GEN-LAST:event_cmdTestActionPerformed

	private void txtUrlKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtUrlKeyReleased

		urlChanged();

	}//GEN-LAST:event_txtUrlKeyReleased

	private void cmdTemplatesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmdTemplatesActionPerformed

		// The popup opens anchored to the templates button.
		SwingUtils.showPopupForButton(popupTemplates, cmdTemplates);

	}//GEN-LAST:event_cmdTemplatesActionPerformed

	private void mnuTplActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mnuTplActionPerformed

        // Take the URL template from the <small> part of the menu item text.
        String s = ((javax.swing.JMenuItem) evt.getSource()).getText();
        String[] ss = s.split("<small>|</small>");
        String url = ss[1].replace("&lt;", "<").
                replace("&gt;", ">").
                replace("&amp;", "&");
        txtUrl.setText(url);

	}//GEN-LAST:event_mnuTplActionPerformed


	// Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup btnGrpInline;
    private javax.swing.JCheckBox chkDiscardInline;
    private javax.swing.JButton cmdAutoDiscover;
    private javax.swing.JButton cmdCancel;
    private javax.swing.JButton cmdOK;
    private javax.swing.JButton cmdTemplates;
    private javax.swing.JButton cmdTest;
    private javax.swing.JButton cmdWatchFolderBrowse;
    private javax.swing.JLabel lblDesc;
    private javax.swing.JLabel lblEmailOptions;
    private javax.swing.JLabel lblName;
    private javax.swing.JLabel lblPassword;
    private javax.swing.JLabel lblUrl;
    private javax.swing.JLabel lblUsername;
    private javax.swing.JLabel lblWatchFolder;
    private javax.swing.JLabel lblWatchPeriod;
    private javax.swing.JLabel lblWathPeriodUnit;
    private javax.swing.JMenuItem mnuTplExchange;
    private javax.swing.JMenuItem mnuTplImap;
    private javax.swing.JMenuItem mnuTplImaps;
    private javax.swing.JMenuItem mnuTplOffice365;
    private javax.swing.JMenuItem mnuTplPop;
    private javax.swing.JMenuItem mnuTplPops;
    private BatchOptionsPanel pnlBatchOptions;
    private javax.swing.JPanel pnlGeneral;
    private DocumentSourcePostProcessPanel pnlPostProcess;
    private javax.swing.JPanel pnlUrl;
    private javax.swing.JPopupMenu popupTemplates;
    /**
     * Poll period in seconds, accepted by checkDialog only in the range 1..3600.
     */
    private javax.swing.JSpinner spnWatchPeriod;
    private javax.swing.JTextField txtDesc;
    private javax.swing.JTextField txtName;
    private javax.swing.JPasswordField txtPassword;
    private javax.swing.JTextField txtUrl;
    private javax.swing.JTextField txtUsername;
    /**
     * Holds a folder name on the mail server, not a local path. For POP URLs it may only be
     * "inbox".
     */
    private javax.swing.JTextField txtWatchFolder;
    // End of variables declaration//GEN-END:variables
}
