package scanclient.gui.release;

import daltetec.model.release.idxmapping.TypeDefinition;

/**
 * Passes the selected type definition to the property model of {@link ReleaseCmisClassMapDialog} and refreshes it.
 */
class ReleaseCmisClassMapDialogRefresh implements Runnable {

	/**
	 * Type definition passed to the property model of the {@link ReleaseCmisClassMapDialog}
	 */
	private final TypeDefinition  typeDef;
	final ReleaseCmisClassMapDialog dialog;

	/**
	 * Creates the refresh task.
	 * @param dialog dialog owning the property model
	 * @param typeDef selected type definition
	 */
	ReleaseCmisClassMapDialogRefresh(ReleaseCmisClassMapDialog dialog, TypeDefinition typeDef) { this.dialog = dialog; this.typeDef = typeDef; }

	@Override
	public void run() { dialog.propModel.typeDef = typeDef; dialog.propModel.refresh(); }
}
