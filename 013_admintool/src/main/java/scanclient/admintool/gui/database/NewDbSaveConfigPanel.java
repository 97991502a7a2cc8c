package scanclient.admintool.gui.database;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Wizard step asking whether a new database configuration becomes the active one or
 * is saved under a name of its own.
 */
public class NewDbSaveConfigPanel extends JPanel
{
	private final JRadioButton rbActive = new JRadioButton("Make it the active configuration", true);
	private final JRadioButton rbAlternate = new JRadioButton("Save it as an alternate configuration named:");
	private final JTextField tfName = new JTextField(20);

	public NewDbSaveConfigPanel()
	{
		ButtonGroup group = new ButtonGroup();
		group.add(rbActive);
		group.add(rbAlternate);
		tfName.setEnabled(false);
		rbAlternate.addItemListener(e -> tfName.setEnabled(rbAlternate.isSelected()));

		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(12, 12, 0, 12);
		add(new JLabel("A database configuration is active already."), c);
		add(rbActive, c);
		add(rbAlternate, c);
		c.insets = new Insets(6, 36, 0, 12);
		add(tfName, c);
	}

	/** @return <code>true</code> if the configuration is to be saved under a name */
	public boolean saveAsAlternate()
	{
		return rbAlternate.isSelected();
	}

	public String getSaveAsName()
	{
		return tfName.getText().trim();
	}
}
