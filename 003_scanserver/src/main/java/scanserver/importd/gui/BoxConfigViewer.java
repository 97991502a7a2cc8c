/*
 * Edits the name, description, poll period and batch options of a Box source configuration in a
 * dialog. setConfiguration copies a configuration into the fields. OK checks the input, writes it
 * into a clone, and has the owning configurations panel validate that clone. Only then does it
 * write the same values into the original and set the shared holder to true.
 */
package scanserver.importd.gui;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import scanclient.comm.JobInfo;
import scanclient.util.Holder;

import daltetec.gui.components.DialogEx;

import scanserver.importd.sources.BoxSourceConfiguration;

/**
 * Edits a Box folder poll configuration (BoxSource). OK writes the fields back into the
 * configuration given to setConfiguration and sets okHolder to true.
 */
public class BoxConfigViewer extends DialogEx {
    private final ImportConfigurationsPanel configsPanel;
    private final Holder<Boolean> okHolder;
    /**
     * Set by setConfiguration, which must run before OK, because okActionPerformed clones it.
     */
    private BoxSourceConfiguration config;

    private final JTextField nameTF = new JTextField(30);
    private final JTextField descrTF = new JTextField(30);
    /**
     * Starts at 10 and allows 1 to 3600 seconds in steps of 1. The model built from int arguments
     * yields Integer values, which save casts.
     */
    private final JSpinner pollPeriodSpn = new JSpinner(new SpinnerNumberModel(10, 1, 3600, 1));
    private final BatchOptionsPanel pnlBatchOptions = new BatchOptionsPanel();

    public BoxConfigViewer(Window parent, boolean modal, List<JobInfo> jobs,
            ImportConfigurationsPanel configsPanel, Holder<Boolean> okHolder) {
        super(parent, "Box Import Configuration", modal);
        this.configsPanel = configsPanel;
        this.okHolder = okHolder;
        pnlBatchOptions.init(jobs);
        JPanel form = new JPanel(new GridLayout(0, 2, 4, 2));
        form.add(new JLabel("Name"));
        form.add(nameTF);
        form.add(new JLabel("Description"));
        form.add(descrTF);
        form.add(new JLabel("Poll period (s)"));
        form.add(pollPeriodSpn);
        JButton cmdOK = new JButton("OK");
        JButton cmdCancel = new JButton("Cancel");
        cmdOK.addActionListener(e -> okActionPerformed());
        cmdCancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(cmdOK);
        buttons.add(cmdCancel);
        JPanel content = new JPanel();
        content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
        content.add(form);
        content.add(pnlBatchOptions);
        content.add(buttons);
        getContentPane().add(content);
        // Makes Enter in the dialog trigger OK, running the same checks.
        getRootPane().setDefaultButton(cmdOK);
    }

    public void setConfiguration(BoxSourceConfiguration config) {
        this.config = config;
        nameTF.setText(config.getName());
        descrTF.setText(config.getDescription());
        pollPeriodSpn.setValue(config.getPollPeriodSec());
        pnlBatchOptions.setConfiguration(config);
    }

    private void okActionPerformed() {
        // Only an empty name is refused, so a name of spaces passes. On any refusal the dialog
        // stays open and config is untouched.
        if (nameTF.getText().isEmpty()) {
            JOptionPane.showMessageDialog(this, "A name is required", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (!pnlBatchOptions.checkPanel())
            return;
        // Validation runs on a clone, so a configuration the panel rejects never reaches the
        // caller's object. Only after acceptance are the same fields written into config.
        BoxSourceConfiguration edited = (BoxSourceConfiguration) config.clone();
        save(edited);
        if (!configsPanel.validateConfiguration(edited))
            return;
        save(config);
        okHolder.value = true;
        dispose();
    }

    /**
     * Copies every field and the batch options into c. It is called once for the clone and once
     * for the original.
     */
    private void save(BoxSourceConfiguration c) {
        c.setName(nameTF.getText());
        c.setDescription(descrTF.getText());
        c.setPollPeriodSec((Integer) pollPeriodSpn.getValue());
        pnlBatchOptions.saveConfiguration(c);
    }
}
