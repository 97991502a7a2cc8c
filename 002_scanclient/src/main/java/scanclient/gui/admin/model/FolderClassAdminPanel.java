package scanclient.gui.admin.model;

import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

import scanclient.model.ObservableJobSetupData;
import scanclient.model.index.FolderClass;

import daltetec.util.ObservableList;

/**
 * A panel which allows a user to manage folder classes
 */
public class FolderClassAdminPanel extends IndexClassAdminPanel
{
	
	//[ Encoded strings.
	static final private String[] tableStrings;
	
	// Decodes the packed string table: each entry is XOR-masked and the
	// length of every following entry is stored as a char in front of it.
	static
	{
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = '\u001d';
		int offset = -1;
		while (true)
		{
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				int key;
				switch (i % 7)
				{
				case 0:
					key = 244;
					break;
				case 1:
					key = 52;
					break;
				case 2:
					key = 233;
					break;
				case 3:
					key = 4;
					break;
				case 4:
					key = 10;
					break;
				case 5:
					key = 109;
					break;
				default:
					key = 33;
					break;
				}
				chars[i] = (char) (chars[i] ^ (149 ^ key));
			}
			decoded[count++] = new String(chars).intern();
			if ((offset += chunkLength) < packedLength)
			{
				chunkLength = packed.charAt(offset);
			}
			else
			{
				break;
			}
		}
		tableStrings = decoded;
	}
	//]
	
	/**
	 * Gets the name of the table associated with this panel.
	 */
	@Override protected String getTableName() 
	{ 
		return tableStrings[1];
	}
	
	/**
	 * Gets the preference key of the table header this panel uses.
	 */
	@Override protected String getTableHeaderPreferenceKey() 
	{ 
		return tableStrings[0];
	}

	/**
	 * Constructor.
	 */
	public FolderClassAdminPanel()
	{
		translate();
	}
	
	/**
	 * Initializes this panel
	 * @param model the model for this panel
	 * @param callback the callback to be called when an entity is selected
	 */
	@Override public void initData(ObservableJobSetupData model, GlobalEntitySelectionCallback callback)
	{
		super.initData(model, (ObservableList) model.folderClasses, callback);
	}
	
 	//{{ @see scanclient.gui.admin.model.IndexClassAdminPanel#indexClassNewActionPerformed(java.awt.event.ActionEvent)
 	/**
 	 * Called when this panel wants the user to add a new folder class
 	 */
	@Override protected void indexClassNewActionPerformed(ActionEvent ae)
	{
		FolderClass lc = new FolderClass();
		IndexClassEditDialog adminClassEditDialog = new IndexClassEditDialog(SwingUtilities.getWindowAncestor(this), true, allData, true, true, null);
		adminClassEditDialog.setIndexClass(lc, true);		
		adminClassEditDialog.setLocationRelativeTo(this);
		adminClassEditDialog.setVisible(true);		
		if(adminClassEditDialog.OK)
			indexClasses.add(lc);
	}
	//}}	
}
