/*
 * Shows a script in a scrollable text area for editing in a dialog, and reports through a shared
 * holder whether the user confirmed it.
 */
package scanserver.importd.gui;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import scanclient.util.Holder;

import daltetec.gui.components.DialogEx;

/**
 * Edits the script of a batch provider's custom property; OK sets okHolder to true.
 */
public class BatchProviderCustomConfigViewer extends DialogEx {
    private final JTextArea txtScript = new JTextArea(20, 60);

    public BatchProviderCustomConfigViewer(Dialog parent, boolean modal, String script, final Holder<Boolean> okHolder) {
        super(parent, "Script", modal);
        txtScript.setText(script);
        JButton cmdOK = new JButton("OK");
        JButton cmdCancel = new JButton("Cancel");
        // Only OK sets okHolder.value. Cancel or closing the window leaves it as the caller set
        // it, so the caller must check it before using getScript.
        cmdOK.addActionListener(e -> {
            okHolder.value = true;
            dispose();
        });
        cmdCancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(cmdOK);
        buttons.add(cmdCancel);
        getContentPane().add(new JScrollPane(txtScript), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
    }

    /**
     * Returns the text area's current contents whichever way the dialog was closed.
     */
    public String getScript() {
        return txtScript.getText();
    }
}
