/*
 * Base for the new-database wizard drivers: it handles the optional save-as step, in which the
 * user may store the configuration under another name. stepOptionalSaveAs rejects a blank name or
 * one whose file already exists, showing an error dialog and returning null. An accepted name is
 * recorded in both the saveConfigAs field and the global configuration. The subclass then prepares
 * its summary panel, and control passes to stepAction with the current panel name.
 */
package scanclient.admintool.gui.database;

import java.io.File;

import javax.swing.JOptionPane;

import scanclient.admintool.DbConfiguration;
import scanclient.admintool.gui.WizardGuiDriver;

public abstract class NewDbWizardDriverBase extends WizardGuiDriver
{

	/**
	 * Stays null unless an alternate name has passed both checks in stepOptionalSaveAs.
	 */
	protected String saveConfigAs = null;

	/**
	 * Called after any accepted name has been stored, so an implementation already sees the
	 * updated field and configuration.
	 */
	protected abstract void prepareSummaryPanel();

	protected WizardAction stepOptionalSaveAs(NewDbSaveConfigPanel panel, DbConfiguration globalConfig,
			String currentPanelName)
	{
		if (panel.saveAsAlternate())
		{
			String saveConfigAs = panel.getSaveAsName();
			if (saveConfigAs.equals(""))
			{
				JOptionPane.showMessageDialog(panel, strings[3], strings[2], JOptionPane.ERROR_MESSAGE);
				// A null result keeps the wizard from stepping, leaving the user on this panel to
				// correct the name.
				return null;
			}
			// The file name is built from table entries placed before and after the typed name; an
			// existing file blocks the step, so nothing is overwritten.
			File configFile = new File(strings[5] + saveConfigAs + strings[0]);
			if (configFile.exists())
			{
				JOptionPane.showMessageDialog(panel, strings[4], strings[2], JOptionPane.ERROR_MESSAGE);
				return null;
			}
			this.saveConfigAs = saveConfigAs;
			globalConfig.setProperty(strings[1], saveConfigAs);
		}
		// Reached both when save-as is off and when the name was accepted.
		prepareSummaryPanel();
		return stepAction(currentPanelName);
	}

	private static final String[] strings;

	// Decodes the length-prefixed, XOR-encoded string table
	static
	{
		String[] strs = new String[6];
		int idx = 0;
		String str = "";
		int len = str.length();
		int inc = 11;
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
					inc = 'B';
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
	 * Only a one-character input gets its single char XORed with an extra key here; longer input
	 * passes through unchanged.
	 */
	private static char[] toXorChars(String v)
	{
		char[] vc = v.toCharArray();
		if (vc.length < 2)
		{
			vc[0] ^= 0x67;
		}
		return vc;
	}

	private static String toXorString(char[] vc)
	{
		for (int c = 0, len = vc.length; c < len; ++c)
		{
			char k;
			switch (c % 7)
			{
			case 0:
				k = 0x43;
				break;
			case 1:
				k = 0x78;
				break;
			case 2:
				k = 0x55;
				break;
			case 3:
				k = 0xad;
				break;
			case 4:
				k = 0x4e;
				break;
			case 5:
				k = 0x34;
				break;
			default:
				k = 0x67;
				break;
			}
			vc[c] = (char) (vc[c] ^ k);
		}
		return new String(vc).intern();
	}

}
