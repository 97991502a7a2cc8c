package scanclient.gui.annotations;

import scanclient.model.Page;

import daltetec.gui.utils.PreferencesEx;

public interface IAnnotationsUIServices {
	/**
	 * Wybjecie kontrolki wyboru adnotacji
	 */
	public void showAnnotationsControl();

	/**
	 * Wylaczenie kontrolki wyboru adnotacji
	 */
	public void hideAnnotationsControl();

	/**
	 * @return czy widoczna kontrolka nodelowania ?
	 */
	public boolean isAnnotationControlVisible();

	/**
	 * Uzyskanie referencji do bazowych ustawien usera
	 * @return PreferencesEx 
	 */
	public PreferencesEx getUserPreferences();

	public void offerAnnotationEditorForPage(Page p);

}
