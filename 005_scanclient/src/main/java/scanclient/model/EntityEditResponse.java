/*
 * Answers an edit request for one entity, identified by id and class name, with the list of users
 * found editing it. The list is filled one user at a time through addUser or replaced wholesale
 * with setEditingUsers.
 */
package scanclient.model;

import java.util.ArrayList;
import java.util.List;

import scanclient.model.auth.User;

public class EntityEditResponse {

    private long entityId;
    private String entityClass;
    private List<User> editingUsers;

    /**
     * Leaves editingUsers null, so addUser throws NullPointerException until setEditingUsers
     * supplies a list.
     */
    public EntityEditResponse() {
    }

    public EntityEditResponse(long entityId, String entityClass) {
        super();
        this.entityId = entityId;
        this.entityClass = entityClass;
        // Starts with an empty list so addUser can be called straight away.
        this.editingUsers = new ArrayList<User>();
    }

    public long getEntityId() {
        return entityId;
    }

    private void setEntityId(long entityId) {
        this.entityId = entityId;
    }

    public String getEntityClass() {
        return entityClass;
    }

    private void setEntityClass(String entityClass) {
        this.entityClass = entityClass;
    }

    public List<User> getEditingUsers() {
        return editingUsers;
    }

    public void setEditingUsers(List<User> editingUsers) {
        this.editingUsers = editingUsers;
    }

    /**
     * Appends without any duplicate check; adding the same user twice lists them twice.
     */
    public void addUser(User user) {
        editingUsers.add(user);
    }
}
