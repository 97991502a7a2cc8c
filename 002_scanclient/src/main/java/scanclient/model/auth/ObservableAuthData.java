/*
 * Wraps each of the six lists of an AuthData in an ObservableList and listens to three of them:
 * groups, licenseGroups and auths. When entries in one of those three change in place,
 * contentsChanged takes the changed range and passes it to
 * ObjectScanner.replaceUuidEntityEqualObjects for each related list. For example, changes to
 * groups go to users, auths and winAuthMatchers. Additions and removals are ignored. groupHasUsers
 * scans the users list for a member of the given group.
 */
package scanclient.model.auth;

import java.util.List;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import scanclient.model.meta.ObjectScanner;

import daltetec.util.ObservableList;

/**
 * An extension of AuthUtils.AuthData that synchronizes the contained lists
 *
 */
public class ObservableAuthData extends AuthUtils.AuthData implements ListDataListener {

    /**
     * Replaces every inherited list field with an ObservableList built on authData's list. perms,
     * users and winAuthMatchers get no listener, so edits to them trigger nothing.
     */
    public ObservableAuthData(AuthUtils.AuthData authData) {
        ObservableList observableAuths = new ObservableList(authData.auths);
        ObservableList observableGroups = new ObservableList(authData.groups);
        ObservableList observablePerms = new ObservableList(authData.perms);
        ObservableList observableUsers = new ObservableList(authData.users);
        ObservableList observableLicenseGroups = new ObservableList(authData.licenseGroups);
        ObservableList observableWinAuthMatchers = new ObservableList(authData.winAuthMatchers);
        auths = observableAuths;
        groups = observableGroups;
        perms  = observablePerms;
        users  = observableUsers;
        licenseGroups  = observableLicenseGroups;
        winAuthMatchers = observableWinAuthMatchers;
        // The listener must be registered after the fields are assigned, because contentsChanged
        // tells the sources apart by comparing against these fields.
        observableGroups.addListDataListener(this);
        observableLicenseGroups.addListDataListener(this);
        observableAuths.addListDataListener(this);
    }

    @Override
    public void intervalAdded(ListDataEvent e) {
        // not interesting
    }

    @Override
    public void intervalRemoved(ListDataEvent e) {
        // not interesting
    }

    @Override
    public void contentsChanged(ListDataEvent e) {
        List source = (List) e.getSource();
        // subList's end index is exclusive, hence the +1. An event with index0=2 and index1=4
        // yields the three entries at 2, 3 and 4.
        List changes = source.subList(e.getIndex0(), e.getIndex1() + 1);
        // This is an identity comparison with the wrappers stored in the constructor. If a field
        // is reassigned later, events from the old list match no branch.
        if (source == groups) {
            ObjectScanner.replaceUuidEntityEqualObjects(users, changes);
            ObjectScanner.replaceUuidEntityEqualObjects(auths, changes);
            ObjectScanner.replaceUuidEntityEqualObjects(winAuthMatchers, changes);
        }
        else if (source == licenseGroups) {
            ObjectScanner.replaceUuidEntityEqualObjects(users, changes);
            ObjectScanner.replaceUuidEntityEqualObjects(groups, changes);
        }
        else if (source == auths) {
            ObjectScanner.replaceUuidEntityEqualObjects(users, changes);
        }
    }

    /**
     * @param group
     * @return true if the group is assigned to a user, false otherwise
     */
    public boolean groupHasUsers(Group group) {
        // The raw double cast lets the untyped users list be iterated as User. It returns at the
        // first match and returns false for an empty list.
        for (User user : (List<User>) (List) users) {
            if (user.isMemberOfGroup(group)) {
                return true;
            }
        }
        return false;
    }
}
