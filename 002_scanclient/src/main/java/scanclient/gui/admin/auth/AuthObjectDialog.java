package scanclient.gui.admin.auth;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;

import org.apache.log4j.Logger;

import scanclient.AppConfig;
import scanclient.gui.utils.ErrorHandler;
import scanclient.model.AbstractUuidEntity;

import daltetec.gui.components.DialogEx;

/**
 * Abstract dialog for creating/modifying a list of {@link AbstractUuidEntity} objects.
 */
@SuppressWarnings("serial")
public abstract class AuthObjectDialog<T extends AbstractUuidEntity> extends DialogEx {
	private static Logger logger = Logger.getLogger(AuthObjectDialog.class);

	/**
	 * This is set to 'true' once the OK event of the dialog has been handled
	 * successfully, 'false' otherwise.
	 */
	public boolean OK = false;

	/**
	 * This member specifies whether the dialog is used for creating new objects or updating
	 * existing ones.
	 */
	protected boolean newObjectMode = false;

	/**
	 * This member specifies whether the dialog is used for operating on a single object or
	 * a list of objects.
	 */
	protected boolean multiObjectMode = false;

	/**
	 * If this flag is 'true', the text of the OK button returned by {@link #getOKButton()}
	 * is localized when {@link #translate()} is called.
	 */
	protected boolean saveToServer = true;

	/**
	 * Constructs a new {@link AuthObjectDialog} instance with the specified owner and modality.
	 * 
	 * @param owner the owner of the new dialog window
	 * @param modal whether the dialog should be modal or not
	 */
	public AuthObjectDialog(Window owner, boolean modal) {
		super(owner, modal);
	}

	/**
	 * Should return a reference to the dialog's OK button so that its text can be
	 * set accordingly when the {@link #translate()} method is called.
	 * <p>
	 * If this method returns 'null', no localization of the button text will take place.
	 * 
	 * @return a reference to the OK button of the dialog, or 'null' (see above)
	 */

	protected abstract JButton getOKButton();

	// DIALOG VALIDATION ///////////////////////////////////////////////////////////////////////////	

	/**
	 * This method performs the validation of the dialog's components.
	 * <p>
	 * It should return 'true' if the dialog is valid, or 'false' if it's not. It is
	 * the responsibility of the implementing class to show appropriate error messages
	 * to the user, using the {@link ErrorHandler} class or some other means.
	 * 
	 * @return 'true' if the dialog is valid, 'false' otherwise
	 */
	protected abstract boolean checkDialog();

	// ENTITY LIST ACTIONS /////////////////////////////////////////////////////////////////////////


	/**
	 * Clones the objects (of type T) in a list and returns the result.
	 * 
	 * @param list the list to be cloned
	 * @return the clone
	 */
	@SuppressWarnings("unchecked")
	protected List<T> backup(List<T> list) {
		List<T> backup = new ArrayList<T>(list.size());

		for (T obj : list) {
			T backupObj = (T) ((AbstractUuidEntity) obj).backup();
			backup.add(backupObj);
		}
		
		return backup;
	}

	/**
	 * Copies the objects in the 'backupList' back into the 'currList'
	 * by copying the references of each one stored in the backup to each 
	 * corresponding object in the current list.
	 * 
	 * @param currList the current list of objects
	 * @param backupList the backed-up (original) list of objects
	 */
	protected void restoreBackup(List<T> currList, List<T> backupList) {
		int i = 0;
		while( i < currList.size()) {
			currList.set(i, backupList.get(i));
			i++;
		}		
	}

	/**
	 * Performs 'object-specific' saving, depending on the implementation of the dialog. 
	 * <p>
	 * Only single objects (not lists) are passed to this method for saving.
	 * The list of modified objects is saved with {@link AuthObjectDialog#saveToServer(List)}.
	 * 
	 * @param object the object to be saved
	 */
	protected abstract void saveSingleObject(T object);

	/**
	 * Validates the objects of the specified list.
	 * 
	 * @param list the list of objects
	 * @return 'true' if all objects are valid
	 */
	protected boolean validateAllObjects(List<T> list) {
		for  (T obj : list) {
			if (!validateSingleObject(obj)) {
				return false;
			}
		}
		// everything OK
		return true;
	}

	/**
	 * Validates a single object and returns the result.
	 * 
	 * @param object the object to check
	 * @return 'true' if the object is valid
	 */
	protected abstract boolean validateSingleObject(T object);

	/**
	 * Should return 'true' if the contents of the specified object are different
	 * from the contents of the backup object (the original values of the former).
	 */
	protected abstract boolean isObjectModified(T backup, T current);

	protected void saveToServer(List<T> list) throws Exception {
		try {
			setCursor(AppConfig.WAIT_CURSOR);
			AppConfig.getServerConnection().saveList(list);				
		} catch (Exception e) {
			String msg = multiObjectMode ? getTransMsg(stringTable[1], new Object[0])
			                             : getTransMsg(stringTable[3], new Object[0]);
			ErrorHandler.handleError(this, msg, e);
			throw e;
		} finally {
			setCursor(AppConfig.DEFAULT_CURSOR);
		}
	}

	/**
	 * This method handles the OK-clicked event of the dialog. 
	 * 
	 * <p>
	 * Custom behavior can be more easily implemented by overriding one of the following methods:
	 * 
	 * <ol>
	 *   <li> {@link #checkDialog()}           - dialog form validation </li>
	 *   <li> {@link #saveSingleObject(AbstractUuidEntity)}  - 'object-specific' saving </li>
	 *   <li> {@link #isObjectModified(AbstractUuidEntity, AbstractUuidEntity)} - change checking </li>
	 *   <li> {@link #saveToServer(List)}  - saves all objects from a list to the server </li>
	 * </ol>
	 * @param evt the triggered event
	 * @param list the list of objects edited by this dialog
	 */
	protected void handleOKEvent(ActionEvent evt, List<T> list) {
		if (!checkDialog()) {
			return;
		}

		List<T> listBackup = backup(list);
		boolean restoreBackup = true;
		try {
			// save each object
			for (T obj : list) {
				saveSingleObject(obj);
			}

			// validate all objects
			if (!validateAllObjects(list)) {
				return;
			}

			List<T> listToSave = new ArrayList<T>(list);

			// In case of updates, we don't want to save *all* objects - only the ones that were modified.
			if (!newObjectMode) {
				Iterator<T> iter = listToSave.listIterator();
				int index = 0;
				while (iter.hasNext()) {
					T current = iter.next();
					T backup = listBackup.get(index);

					if (!isObjectModified(backup, current)) {
						logger.debug(new StringBuilder().append(stringTable[4]).append(current.toString())
								.append(stringTable[0]).toString());
						iter.remove();
					}
					index++;
				}

				// Bypass saving completely if no objects have been changed
				if (listToSave.isEmpty()) {
					logger.debug(stringTable[7]);
					OK = false;
					restoreBackup = false;
					this.setVisible(false);
					return;
				}
			}

			logger.debug(new StringBuilder().append(stringTable[2]).append(listToSave.size())
					.append(stringTable[6]).toString());

			// Save the changed objects to the server.
			if (AppConfig.isServerConnectionEnabled()) {
				try {
					this.saveToServer(listToSave);
				} catch (Exception e) {
					return;
				}
			}
			// everything ok - no need to restore
			OK = true;
			this.setVisible(false);
		} finally {
			if (!OK && restoreBackup) {
				restoreBackup(list, listBackup);			
			}			
		}
	} 

	@Override
	public void translate() {
		super.translate();
		if (saveToServer) {
			JButton button = getOKButton();
			if (button != null) {
				button.setText(getTransMsg(stringTable[5], new Object[0]));
			}
		}
	}

    private static final String[] stringTable;

    // Decodes the encoded string table, stored in two parts with different keys;
    // each chunk is prefixed by its length.
    static {
        String[] strings = new String[8];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0011';
        int pos = -1;
        int key = 248;
        boolean lastPart = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 50;
                        break;
                    case 1:
                        mask = 114;
                        break;
                    case 2:
                        mask = 163;
                        break;
                    case 3:
                        mask = 54;
                        break;
                    case 4:
                        mask = 204;
                        break;
                    case 5:
                        mask = 122;
                        break;
                    default:
                        mask = 101;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            strings[count++] = new String(chars).intern();
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
            } else if (!lastPart) {
                data = "";
                dataLength = "".length();
                chunkLength = '\b';
                pos = -1;
                key = 105;
                lastPart = true;
            } else {
                break;
            }
        }
        stringTable = strings;
    }
}
