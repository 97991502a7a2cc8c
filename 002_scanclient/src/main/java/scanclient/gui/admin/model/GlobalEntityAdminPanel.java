package scanclient.gui.admin.model;

import java.util.Collection;

import scanclient.model.AbstractUuidEntity;

/**
 * Indicates that this JobSetupData listpanel may also be used in a 'global admin dialog'
 */
public interface GlobalEntityAdminPanel<T extends AbstractUuidEntity> {


    /**
     * cleanup method, called when the containing dialog is disposed
     */
    void closePanel();

    /**
     * This is set to false when the panel is shown in a {@link GlobalEntityAdminDialog}
     */
    void setShowToolBarCloseButton(boolean value);

    /**
     * These entities are initially selected in the displayed table
     */
    void setSelectedEntities(Collection<T> entities);


}
