/*
 * Exposes a license group's name, description and user limit.
 */
package com.miriria.tc.model.object;

public interface ILicenseGroup {

    String getName();

    String getDescription();

    int getMaxUsers();
}
