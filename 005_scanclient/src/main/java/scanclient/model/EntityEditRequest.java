/*
 * Names the entity someone wants to edit by its class name and numeric id, with an optional user
 * session and creation timestamp attached. Class and id are set only through the constructors,
 * because their setters are private, while session and timestamp can be changed later.
 */
package scanclient.model;

import java.sql.Timestamp;

import scanserver.model.UserSession;

public class EntityEditRequest extends AbstractUuidEntity {

    private long entityId;
    private String entityClass;
    private UserSession userSession;
    private Timestamp created;

    /**
     * Private, so code outside this class cannot create a request without a class name and id.
     */
    private EntityEditRequest() {
    }

    public EntityEditRequest(String entityClass, long entityId) {
        // Leaves both userSession and created null; callers that need them fill them in later
        // through the public setters.
        this(entityClass, entityId, null, null);
    }

    public EntityEditRequest(String entityClass, long entityId, UserSession userSession, Timestamp created) {
        super();
        this.entityClass = entityClass;
        this.entityId = entityId;
        this.userSession = userSession;
        this.created = created;
    }

    public long getEntityId() {
        return entityId;
    }

    /**
     * Private, so outside code cannot repoint a request at a different entity after construction.
     */
    private void setEntityId(long entityId) {
        this.entityId = entityId;
    }

    public String getEntityClass() {
        return entityClass;
    }

    private void setEntityClass(String entityClass) {
        this.entityClass = entityClass;
    }

    public UserSession getUserSession() {
        return userSession;
    }

    public void setUserSession(UserSession userSession) {
        this.userSession = userSession;
    }

    public Timestamp getCreated() {
        return created;
    }

    public void setCreated(Timestamp created) {
        this.created = created;
    }
}
