/*
 * User group with a name, description and license group.
 */
package com.miriria.tc.model.object;

public interface IGroup {

	String getName();

	String getDescription();
	
	ILicenseGroup getLicenseGroup();

}
