/*
 * Exposes a user's name, contact details, groups, license group and authenticator name.
 */
package com.miriria.tc.model.object;

import java.util.Set;

public interface IUser {

    String getUsername();

    String getFullName();

    String getDescription();

    String getEmail();

    Set<IGroup> getGroups();

    ILicenseGroup getLicenseGroup();

    String getAuthenticator();
}
