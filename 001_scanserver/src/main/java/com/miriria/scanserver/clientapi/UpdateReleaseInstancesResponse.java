/*
 * Empty JAXB wrapper for the `updateReleaseInstances` reply, which carries no data.
 */
package com.miriria.scanserver.clientapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(value = XmlAccessType.FIELD)
@XmlType(name="updateReleaseInstancesResponse")
public class UpdateReleaseInstancesResponse {
}
