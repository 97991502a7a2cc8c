package scanclient.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import scanclient.AppConfig;
import scanclient.model.Page;
import scanclient.util.FileUtils;
import scanclient.util.Holder;
import scanclient.util.ImageUtils;
import scanclient.util.WrongPasswordException;

import daltetec.edoc.EDocIcons;
import daltetec.gui.components.DialogEx;
import daltetec.gui.utils.SwingUtils;

/**
 * A dialog to prompt the user for a password and decrypt an encrypted imported file.
 */
public class EncryptedFileImportDialog extends DialogEx {

    public static String ACTION_DECRYPT;
    public static String ACTION_DO_NOT_DECRYPT;
    public static String ACTION_DO_NOT_IMPORT;
    public static String ACTION_CANCEL;

    private static String lastPassword = null;
    private static class State {
        public boolean repeatLastAction = false;
        public String lastAction = null;
    }
    public static interface DecryptFileCallback {
        void decrypt(File encryptedFile, byte[] password) throws Exception;
    }
    
    private State myState = null;
    private DecryptFileCallback decryptCB = null;
    private File encryptedFile = null;
    private String originalFilename = null;
    
    private EncryptedFileImportDialog(Window parent, State state, DecryptFileCallback decryptCB) {
        super(parent, true);
        initComponents();
        translate();
        this.myState = state;
        this.decryptCB = decryptCB;
        this.chkRepeatAction.setSelected(myState.repeatLastAction);
        this.txtPassword.setText(lastPassword);
        
        getRootPane().setDefaultButton(cmdDecrypt);
        txtPassword.requestFocus();
    }
    
    public void setFile(File encryptedFile, String originalFilename) {
        this.encryptedFile = encryptedFile;
        this.originalFilename = originalFilename;
        
        lblTop.setText(getTransMsg(strings[6], new Object[]{originalFilename}));
        
        // try to show the file icon
        try {
            BufferedImage bi = EDocIcons.getBufferedImage(encryptedFile, null, FileUtils.extractFileExtension(originalFilename));
            bi = ImageUtils.scaleWithAffineTransform(bi, lblFileIcon.getWidth(), false, false);
            ImageIcon icon = new ImageIcon(bi);
            lblFileIcon.setIcon(icon);
        } catch (Exception e) {
            // the icon is optional, so any failure is ignored
        }
    }
    
    public void setRepeatActionVisibility(boolean v) {
        this.chkRepeatAction.setVisible(v);
    }
    
    public void setSkipImportVisibility(boolean v) {
        this.cmdSkipImport.setVisible(v);
    }
    
    public void decryptActionPerformed(ActionEvent evt, boolean doAgainOnFailure) {
        final String password = new String(txtPassword.getPassword()).trim();
        if (password.isEmpty()) {
            JOptionPane.showMessageDialog(this, getTransMsg(strings[5], new Object[0]));
            txtPassword.requestFocus();
            return;
        }
        
        try {
            decryptCB.decrypt(encryptedFile, password.getBytes());
        } catch (final Exception e) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    String str = (e instanceof WrongPasswordException) ? getTransMsg(DecryptErrorStrings.strings[1], new Object[0]) : getTransMsg(DecryptErrorStrings.strings[0], new Object[]{originalFilename, e.getMessage()});
                    JOptionPane.showMessageDialog(EncryptedFileImportDialog.this, str);
                }
            });
            // doAgainOnFailure will be true when called from _handleEncryptedItem
            if (doAgainOnFailure) {
                // decryption failed, re-prompt with the dialog; closing it cancels
                myState.lastAction = ACTION_CANCEL;
                setVisible(true);
            }
            return;
        }

        // only cache the password and last action if successful
        myState.lastAction = ACTION_DECRYPT;
        lastPassword = password;
        setVisible(false);
    }
    
    public static String handleEncryptedFileImport(File encryptedFile, Holder stateHolder, final DecryptFileCallback decryptCB, final boolean hideRepeatButton) {
        return _handleEncryptedItem(encryptedFile, encryptedFile.getName(), stateHolder, decryptCB, hideRepeatButton, false);
    }
    
    public static String handleDecryptPageAction(Page p, Holder stateHolder, final DecryptFileCallback decryptCB, final boolean hideRepeatButton) {
        return _handleEncryptedItem(new File(p.getFullPath()), p.getSourceName(), stateHolder, decryptCB, hideRepeatButton, true);
    }
    
    @SuppressWarnings("unchecked")
    private static String _handleEncryptedItem(final File encryptedFile, final String originalFilename, final Holder stateHolder, final DecryptFileCallback decryptCB, final boolean hideRepeatButton, final boolean hideDoNotImportButton) {
        if (stateHolder.get() == null)
            stateHolder.set(new State());

        SwingUtils.runOnEdtAndWait(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                State state = (State)stateHolder.get();
                EncryptedFileImportDialog dlg = new EncryptedFileImportDialog(AppConfig.getMainFrame(), state, decryptCB);
                dlg.setSkipImportVisibility(!hideDoNotImportButton);
                dlg.setRepeatActionVisibility(!hideRepeatButton);
                dlg.setFile(encryptedFile, originalFilename);
                dlg.setLocationRelativeTo(AppConfig.getMainFrame());
                dlg.pack();
                if (state.repeatLastAction) {
                    // only a repeated Decrypt needs work here
                    if (state.lastAction.equals(ACTION_DECRYPT))
                        dlg.decryptActionPerformed(null, true);
                } else {
                    state.lastAction = ACTION_CANCEL;
                    dlg.setVisible(true);
                }
                return null;
            }
        });
        
        return ((State)stateHolder.get()).lastAction;
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents(){
        lblTop = new JLabel();
        txtPassword = new JPasswordField();
        cmdCancel = new JButton();
        chkRepeatAction = new JCheckBox();
        cmdDecrypt = new JButton();
        cmdSkipDecryption = new JButton();
        cmdSkipImport = new JButton();
        lblFileIcon = new JLabel();
        lblPassword = new JLabel();

        //======== this ========
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setName(strings[13]);

        //---- lblTop ----
        lblTop.setFont(lblTop.getFont().deriveFont(lblTop.getFont().getSize() + 3f));
        lblTop.setText(strings[20]);
        lblTop.setName(strings[7]);

        //---- txtPassword ----
        txtPassword.setName(strings[18]);

        //---- cmdCancel ----
        cmdCancel.setText(strings[11]);
        cmdCancel.setName(strings[0]);
        cmdCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cmdCancelActionPerformed(e);
            }
        });

        //---- chkRepeatAction ----
        chkRepeatAction.setText(strings[3]);
        chkRepeatAction.setName(strings[21]);
        chkRepeatAction.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                chkRepeatActionStateChanged(e);
            }
        });

        //---- cmdDecrypt ----
        cmdDecrypt.setFont(cmdDecrypt.getFont().deriveFont(cmdDecrypt.getFont().getSize() + 1f));
        cmdDecrypt.setIcon(new ImageIcon(getClass().getResource(strings[2])));
        cmdDecrypt.setText(strings[12]);
        cmdDecrypt.setMargin(new Insets(10, 14, 10, 14));
        cmdDecrypt.setName(strings[15]);
        cmdDecrypt.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cmdDecryptActionPerformed(e);
            }
        });

        //---- cmdSkipDecryption ----
        cmdSkipDecryption.setFont(cmdSkipDecryption.getFont().deriveFont(cmdSkipDecryption.getFont().getSize() + 1f));
        cmdSkipDecryption.setIcon(new ImageIcon(getClass().getResource(strings[2])));
        cmdSkipDecryption.setText(strings[19]);
        cmdSkipDecryption.setMargin(new Insets(10, 14, 10, 14));
        cmdSkipDecryption.setName(strings[16]);
        cmdSkipDecryption.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cmdSkipDecryptionActionPerformed(e);
            }
        });

        //---- cmdSkipImport ----
        cmdSkipImport.setText(strings[14]);
        cmdSkipImport.setName(strings[23]);
        cmdSkipImport.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cmdSkipImportActionPerformed(e);
            }
        });

        //---- lblFileIcon ----
        lblFileIcon.setMinimumSize(new Dimension(16, 16));
        lblFileIcon.setName(strings[17]);
        lblFileIcon.setPreferredSize(new Dimension(64, 64));

        //---- lblPassword ----
        lblPassword.setText(strings[4]);
        lblPassword.setName(strings[9]);

        GroupLayout contentPaneLayout = new GroupLayout(getContentPane());
        getContentPane().setLayout(contentPaneLayout);
        contentPaneLayout.setHorizontalGroup(
            contentPaneLayout.createParallelGroup()
                .addGroup(contentPaneLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(contentPaneLayout.createParallelGroup()
                        .addGroup(contentPaneLayout.createSequentialGroup()
                            .addGroup(contentPaneLayout.createParallelGroup()
                                .addComponent(cmdSkipDecryption)
                                .addGroup(contentPaneLayout.createSequentialGroup()
                                    .addComponent(cmdDecrypt)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                    .addComponent(lblPassword)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(txtPassword, GroupLayout.PREFERRED_SIZE, 107, GroupLayout.PREFERRED_SIZE)))
                            .addGap(0, 0, Short.MAX_VALUE))
                        .addGroup(contentPaneLayout.createSequentialGroup()
                            .addComponent(chkRepeatAction)
                            .addGap(18, 18, Short.MAX_VALUE)
                            .addComponent(cmdSkipImport)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(cmdCancel))
                        .addGroup(contentPaneLayout.createSequentialGroup()
                            .addComponent(lblFileIcon, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(lblTop, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .addContainerGap())
        );
        contentPaneLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {cmdDecrypt, cmdSkipDecryption});
        contentPaneLayout.setVerticalGroup(
            contentPaneLayout.createParallelGroup()
                .addGroup(contentPaneLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(contentPaneLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                        .addComponent(lblFileIcon, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(lblTop))
                    .addGap(18, 18, 18)
                    .addGroup(contentPaneLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(txtPassword, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(cmdDecrypt)
                        .addComponent(lblPassword))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addGroup(contentPaneLayout.createParallelGroup()
                        .addGroup(contentPaneLayout.createSequentialGroup()
                            .addComponent(cmdSkipDecryption)
                            .addGap(18, 18, Short.MAX_VALUE)
                            .addGroup(contentPaneLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(chkRepeatAction)
                                .addComponent(cmdCancel)))
                        .addGroup(GroupLayout.Alignment.TRAILING, contentPaneLayout.createSequentialGroup()
                            .addGap(0, 0, Short.MAX_VALUE)
                            .addComponent(cmdSkipImport)))
                    .addContainerGap())
        );
        pack();
    }

    private void cmdCancelActionPerformed(ActionEvent e) {
        myState.lastAction = ACTION_CANCEL;
        setVisible(false);
    }

    private void cmdDecryptActionPerformed(ActionEvent e) {
        decryptActionPerformed(e, false);
    }

    private void cmdSkipDecryptionActionPerformed(ActionEvent e) {
        myState.lastAction = ACTION_DO_NOT_DECRYPT;
        setVisible(false);
    }

    private void cmdSkipImportActionPerformed(ActionEvent e) {
        myState.lastAction = ACTION_DO_NOT_IMPORT;
        setVisible(false);
    }

    private void chkRepeatActionStateChanged(ChangeEvent e) {
        myState.repeatLastAction = chkRepeatAction.isSelected();
    }

    private JLabel lblTop;
    private JPasswordField txtPassword;
    private JButton cmdCancel;
    private JCheckBox chkRepeatAction;
    private JButton cmdDecrypt;
    private JButton cmdSkipDecryption;
    private JButton cmdSkipImport;
    private JLabel lblFileIcon;
    private JLabel lblPassword;

    /**
     * Decodes length-prefixed chunks of an encoded string into {@code out}, starting at index {@code count}.
     * Returns the next free index.
     */
    private static int decodeStrings(String encoded, char firstLength, int key, String[] out, int count) {
        int length = encoded.length();
        int chunkLength = firstLength;
        int pos = 0;
        while (true) {
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 160;
                        break;
                    case 1:
                        mask = 169;
                        break;
                    case 2:
                        mask = 198;
                        break;
                    case 3:
                        mask = 160;
                        break;
                    case 4:
                        mask = 232;
                        break;
                    case 5:
                        mask = 167;
                        break;
                    default:
                        mask = 255;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            out[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= length) {
                return count;
            }
            chunkLength = encoded.charAt(pos);
            pos++;
        }
    }

    // the string table is stored encoded and decoded on class initialization
	private static final String[] strings = new String[24];

    static {
        int count = decodeStrings("", '\t', 82, strings, 0);
        decodeStrings("", '\u0006', 45, strings, count);
        ACTION_DECRYPT = strings[1];
        ACTION_DO_NOT_DECRYPT = strings[8];
        ACTION_DO_NOT_IMPORT = strings[10];
        ACTION_CANCEL = strings[22];
    }

    /**
     * Encoded message keys used when decryption fails, decoded on first use.
     */
    private static class DecryptErrorStrings {
        static final String[] strings = new String[2];

        static {
            String encoded = "";
            int length = encoded.length();
            int chunkLength = '\u0014';
            int pos = 0;
            int count = 0;
            while (true) {
                char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    int mask;
                    switch (i % 7) {
                        case 0:
                            mask = 37;
                            break;
                        case 1:
                            mask = 97;
                            break;
                        case 2:
                            mask = 147;
                            break;
                        case 3:
                            mask = 66;
                            break;
                        case 4:
                            mask = 217;
                            break;
                        case 5:
                            mask = 239;
                            break;
                        default:
                            mask = 219;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ (131 ^ mask));
                }
                strings[count++] = new String(chars).intern();
                pos += chunkLength;
                if (pos >= length) {
                    break;
                }
                chunkLength = encoded.charAt(pos);
                pos++;
            }
        }
    }
}
