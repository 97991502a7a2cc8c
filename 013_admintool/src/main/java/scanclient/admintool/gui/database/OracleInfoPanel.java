/*
 * Swing form that collects Oracle connection details in one of two modes: host, service name and
 * listener port, or a free-text custom URL, plus a username and password. The custom-URL checkbox
 * switches which inputs are enabled. providedInfoIsValid is meant to run before the
 * package-private getters are read. In particular, getListenerPort parses the port text and
 * depends on that check having accepted it. The string table decoded in the static block supplies
 * the labels and the dialog texts.
 */
package scanclient.admintool.gui.database;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class OracleInfoPanel extends JPanel
{

	public OracleInfoPanel()
	{
		initComponents();
		// The checkbox starts unselected, so the URL area starts disabled to match the state the
		// listener would set.
		taCustomUrl.setEnabled(false);
		// A ChangeListener on a button fires on rollover, press and arm as well as on selection.
		// The handler therefore recomputes every enabled flag from isSelected, which gives the
		// same result however often it runs.
		cbCustomUrl.addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent e)
			{
				boolean on = cbCustomUrl.isSelected();
				tfHost.setEnabled(!on);
				tfSrvName.setEnabled(!on);
				tfLsnrPort.setEnabled(!on);
				// Username and password are not toggled, so they stay editable in both modes.
				taCustomUrl.setEnabled(on);
			}
		});
	}

	/**
	 * Checks run in order, and the first failure shows a dialog and returns false. In custom mode
	 * only a non-empty URL is required, and the credentials are not checked. In standard mode the
	 * host must be non-empty, then both username and password. The service name is never checked.
	 */
	boolean providedInfoIsValid()
	{
		if (cbCustomUrl.isSelected())
		{
			if (taCustomUrl.getText().equals(""))
			{
				JOptionPane.showMessageDialog(this, strings[10], strings[9], JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			if (tfHost.getText().equals(""))
			{
				JOptionPane.showMessageDialog(this, strings[6], strings[9], JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (tfUsername.getText().equals("") || tfPassword.getText().equals(""))
			{
				JOptionPane.showMessageDialog(this, strings[2], strings[9], JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		// The port is checked in both modes, even while its field is disabled. Only parseability
		// is tested: "15a1" fails, while "" is accepted, and "-5" or "99999" also pass because no
		// range is enforced.
		String port = tfLsnrPort.getText();
		if (!port.equals(""))
		{
			try
			{
				Integer.parseInt(port);
			}
			catch (NumberFormatException ex)
			{
				JOptionPane.showMessageDialog(this, strings[7], strings[8], JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		return true;
	}

	boolean isUseCustomUrl()
	{
		return cbCustomUrl.isSelected();
	}

	String getHost()
	{
		return tfHost.getText();
	}

	String getServiceName()
	{
		return tfSrvName.getText();
	}

	/**
	 * Empty text yields 0. Non-numeric text throws NumberFormatException, so call this only after
	 * providedInfoIsValid has returned true.
	 */
	int getListenerPort()
	{
		String port = tfLsnrPort.getText();
		return port.equals("") ? 0 : Integer.parseInt(port);
	}

	String getCustomUrl()
	{
		return taCustomUrl.getText();
	}

	String getUsername()
	{
		return tfUsername.getText();
	}

	/**
	 * Reads the password through getText, so it comes back as an immutable String rather than a
	 * char array.
	 */
	String getPassword()
	{
		return tfPassword.getText();
	}

	/**
	 * Builds a two-column GridBagLayout. Rows 0 to 5 hold the connection section: heading, host,
	 * service name, port, checkbox and URL area. Row 6 is the credentials heading, and rows 7 and
	 * 8 hold username and password. Headings are inset 12 pixels and their fields 24, which shows
	 * the grouping.
	 */
	private void initComponents()
	{
		this.jLabel1 = new JLabel();
		this.jLabel2 = new JLabel();
		this.jLabel3 = new JLabel();
		this.jLabel4 = new JLabel();
		this.jLabel5 = new JLabel();
		this.jLabel6 = new JLabel();
		this.tfHost = new JTextField();
		this.tfSrvName = new JTextField();
		this.tfLsnrPort = new JTextField();
		this.tfUsername = new JTextField();
		this.tfPassword = new JPasswordField();
		this.jLabel7 = new JLabel();
		this.cbCustomUrl = new JCheckBox();
		this.jScrollPane1 = new JScrollPane();
		this.taCustomUrl = new JTextArea();

		this.setLayout(new GridBagLayout());

		// ORing BOLD into the current style keeps any italic that is already set instead of
		// replacing it.
		this.jLabel1.setFont(this.jLabel1.getFont().deriveFont(jLabel1.getFont().getStyle() | Font.BOLD));
		this.jLabel1.setText(strings[3]);
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		// Spanning both columns lets the heading sit above the labels and their fields.
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(12, 12, 0, 0);
		this.add(this.jLabel1, gridBagConstraints);
		this.jLabel2.setText(strings[13]);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(6, 24, 6, 0);
		this.add(this.jLabel2, gridBagConstraints);
		this.jLabel3.setText(strings[11]);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 24, 6, 0);
		this.add(this.jLabel3, gridBagConstraints);
		this.jLabel4.setText(strings[1]);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 24, 6, 0);
		this.add(this.jLabel4, gridBagConstraints);
		this.jLabel5.setText(strings[5]);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		// Rows 4 to 6 are taken by the checkbox, the URL area and the second heading, so the
		// credential labels start at row 7.
		gridBagConstraints.gridy = 7;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(6, 24, 6, 0);
		this.add(this.jLabel5, gridBagConstraints);
		this.jLabel6.setText(strings[0]);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 24, 12, 0);
		this.add(this.jLabel6, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		// Only the text fields in column 1 carry weightx, so extra width goes to them and the
		// label column stays at its preferred size.
		gridBagConstraints.weightx = 1;
		gridBagConstraints.insets = new Insets(6, 6, 6, 12);
		this.add(this.tfHost, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.insets = new Insets(0, 6, 6, 12);
		this.add(this.tfSrvName, gridBagConstraints);
		// The port field has no horizontal fill, so its width comes from these 10 columns rather
		// than from the panel width.
		this.tfLsnrPort.setColumns(10);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 6, 6, 0);
		this.add(this.tfLsnrPort, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.insets = new Insets(6, 6, 6, 12);
		this.add(this.tfUsername, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.insets = new Insets(0, 6, 12, 12);
		this.add(this.tfPassword, gridBagConstraints);

		this.jLabel7.setFont(jLabel7.getFont().deriveFont(jLabel7.getFont().getStyle() | Font.BOLD));
		this.jLabel7.setText(strings[12]);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(12, 12, 0, 0);
		this.add(this.jLabel7, gridBagConstraints);
		this.cbCustomUrl.setText(strings[4]);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 24, 0, 0);
		this.add(this.cbCustomUrl, gridBagConstraints);
		// With the horizontal scrollbar disabled and word wrap on, a long URL wraps onto further
		// lines instead of scrolling sideways.
		this.jScrollPane1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		this.taCustomUrl.setColumns(20);
		this.taCustomUrl.setLineWrap(true);
		this.taCustomUrl.setRows(5);
		this.taCustomUrl.setWrapStyleWord(true);
		this.jScrollPane1.setViewportView(this.taCustomUrl);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		// As the only component with weighty, the URL area takes all extra vertical space when the
		// panel is resized.
		gridBagConstraints.weighty = 1;
		gridBagConstraints.insets = new Insets(6, 24, 0, 12);
		this.add(this.jScrollPane1, gridBagConstraints);
	}

	/**
	 * These fields are assigned only in initComponents, which the constructor calls before any of
	 * them is used.
	 */
	private JCheckBox cbCustomUrl;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private JLabel jLabel6;
	private JLabel jLabel7;
	private JScrollPane jScrollPane1;
	private JTextArea taCustomUrl;
	private JTextField tfHost;
	private JTextField tfLsnrPort;
	private JPasswordField tfPassword;
	private JTextField tfSrvName;
	private JTextField tfUsername;

	private static final String[] strings;

	// Decodes the length-prefixed, XOR-encoded string table
	static
	{
		String[] strs = new String[14];
		int idx = 0;
		String str = "";
		int len = str.length();
		int inc = 9;
		int off = -1;
		outer:
		while (true)
		{
			off++;
			String part = str.substring(off, off + inc);
			int mode = -1;
			while (true)
			{
				String val = toXorString(toXorChars(part));
				switch (mode)
				{
				case 0:
					strs[idx++] = val;
					if ((off += inc) < len)
					{
						inc = str.charAt(off);
						break;
					}
					strings = strs;
					break outer;
				default:
					strs[idx++] = val;
					if ((off += inc) < len)
					{
						inc = str.charAt(off);
						continue outer;
					}
					str = "";
					len = str.length();
					inc = 16;
					off = -1;
					break;
				}
				off++;
				part = str.substring(off, off + inc);
				mode = 0;
			}
		}
	}

	/**
	 * Only a one-character input gets its single char XORed with an extra key before toXorString
	 * applies its cycle.
	 */
	private static char[] toXorChars(String v)
	{
		char[] vc = v.toCharArray();
		if (vc.length < 2)
		{
			vc[0] ^= 0xe8;
		}
		return vc;
	}

	/**
	 * Each char is XORed with one of seven keys, chosen by its position modulo 7. The result is
	 * interned, so equal strings share one instance.
	 */
	private static String toXorString(char[] vc)
	{
		for (int c = 0, len = vc.length; c < len; ++c)
		{
			char k;
			switch (c % 7)
			{
			case 0:
				k = 0x68;
				break;
			case 1:
				k = 0xa0;
				break;
			case 2:
				k = 0xdf;
				break;
			case 3:
				k = 0x77;
				break;
			case 4:
				k = 0xa0;
				break;
			case 5:
				k = 0x62;
				break;
			default:
				k = 0xe8;
				break;
			}
			vc[c] = (char) (vc[c] ^ k);
		}
		return new String(vc).intern();
	}

}
