package scanclient.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import scanclient.gui.admin.model.ScriptPanel;

import daltetec.gui.components.DialogEx;

/**
 * Modal dialog that edits one script in a {@link ScriptPanel}: the global indexing script, or a
 * script value of a server configuration parameter.
 */
public class ScriptDialog extends DialogEx
{
    /**
     * Told when the dialog closes, and whether the user confirmed the script.
     */
    public interface DoCloseCB
    {
        void close(boolean confirmed);
    }

    /** true once the user has confirmed the script */
    public boolean OK = false;

    private final ScriptPanel pnlScript = new ScriptPanel();
    private DoCloseCB doCloseCB;

    private ScriptDialog(Window owner, String script)
    {
        super(owner, true);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        pnlScript.setScript(script);

        JButton cmdOK = new JButton(UIManager.getString("OptionPane.okButtonText"));
        JButton cmdCancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        cmdOK.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                close(true);
            }
        });
        cmdCancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                close(false);
            }
        });
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                close(false);
            }
        });

        JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlButtons.add(cmdOK);
        pnlButtons.add(cmdCancel);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(pnlScript, BorderLayout.CENTER);
        getContentPane().add(pnlButtons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(cmdOK);
        pack();
        setLocationRelativeTo(owner);
    }

    /**
     * Creates the dialog for a script parameter of the server configuration. Such a script runs on
     * the server, so the panel's run/status bar is hidden.
     */
    public static ScriptDialog createForServerConfiguration(Window owner, String script)
    {
        ScriptDialog dialog = new ScriptDialog(owner, script);
        dialog.pnlScript.hideStatusPanel();
        return dialog;
    }

    /**
     * Shows the dialog for the global script and returns once it is closed; {@link #OK} tells
     * whether the user confirmed it.
     */
    public static ScriptDialog displayForGlobalScript(Window owner, String script)
    {
        ScriptDialog dialog = new ScriptDialog(owner, script);
        dialog.setVisible(true);
        return dialog;
    }

    public void setDoCloseCB(DoCloseCB doCloseCB)
    {
        this.doCloseCB = doCloseCB;
    }

    public String getScript()
    {
        return pnlScript.getScript();
    }

    private void close(boolean confirmed)
    {
        OK = confirmed;
        setVisible(false);
        dispose();
        if (doCloseCB != null)
            doCloseCB.close(confirmed);
    }
}
