package scanclient.gui.admin.model;

public interface IEntityDialog {

    /**
     * This method allows the dialog to control if modifications for the entity are allowed to be saved.
     *
     * @return True if modifications are allowed or false if modifications from the dialog are refused to be saved.
     */
    public boolean isAllowModifications();


    /**
     * This method returns the notification string for modifications that are refused
     *
     * @return The notification string for refused by entity modifications
     */
    public String getNotificationString();

}
