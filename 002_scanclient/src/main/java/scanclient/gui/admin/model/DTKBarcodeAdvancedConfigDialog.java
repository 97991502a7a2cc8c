/*
 * A modal or modeless dialog that edits a map of advanced parameters as name/value rows in a
 * generic parameter panel. The caller calls init to load the map, shows the dialog, then reads OK
 * and getAdvancedParameters. OK sets the flag and closes the dialog, while Cancel only closes it,
 * so the flag tells the caller whether to use the returned map.
 */
package scanclient.gui.admin.model;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.UIManager;

import daltetec.gui.components.DialogEx;
import daltetec.gui.components.GenericParameterPanel;
import daltetec.util.ConfigurationProperty;

/**
 * Edits the advanced parameters of a DTK barcode or patch code profile as name/value pairs.
 */
public class DTKBarcodeAdvancedConfigDialog extends DialogEx {

	/** true once the user has confirmed the parameters */
	public boolean OK = false;

	/**
	 * Holds the parameter rows between init and getAdvancedParameters.
	 */
	private final GenericParameterPanel pnlParams = new GenericParameterPanel();

	public DTKBarcodeAdvancedConfigDialog(Window parent, boolean modal) {
		super(parent, modal);
		JButton cmdOK = new JButton(UIManager.getString("OptionPane.okButtonText"));
		JButton cmdCancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
		cmdOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The flag is set before dispose, so a caller that reads it after a modal
				// setVisible returns sees it.
				OK = true;
				dispose();
			}
		});
		cmdCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		pnlButtons.add(cmdOK);
		pnlButtons.add(cmdCancel);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(pnlParams, BorderLayout.CENTER);
		getContentPane().add(pnlButtons, BorderLayout.SOUTH);
		// Pressing Enter confirms the dialog as if OK had been clicked.
		getRootPane().setDefaultButton(cmdOK);
	}

	/**
	 * Shows the parameters; the title tells whether they are those of a patch code profile.
	 */
	public void init(Map<String, String> values, boolean isPatchType) {
		List<ConfigurationProperty> props = new ArrayList<>();
		// A null map gives an empty panel instead of failing.
		if (values != null) {
			for (Map.Entry<String, String> entry : values.entrySet()) {
				props.add(new ConfigurationProperty(entry.getKey(), entry.getValue(), ""));
			}
		}
		pnlParams.init(props, null);
		setTitle(getTransMsg(isPatchType ? "titlePatch" : "title"));
		// pack runs after the rows and title are set, so the dialog is sized to fit them.
		pack();
	}

	/** The parameters as the user left them. */
	public Map<String, String> getAdvancedParameters() {
		// A LinkedHashMap keeps the order of the panel's rows; if two rows share a name, the later
		// value wins.
		Map<String, String> props = new LinkedHashMap<>();
		for (ConfigurationProperty prop : pnlParams.getParameters()) {
			props.put(prop.getName(), prop.getValue());
		}
		return props;
	}
}
