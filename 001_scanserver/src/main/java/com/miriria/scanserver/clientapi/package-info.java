/**
 * Sets the default XML namespace for every JAXB type in this package that does not name its own.
 */
@XmlSchema(namespace = "http://miriria.com/scanserver/clientapi")
package com.miriria.scanserver.clientapi;

import javax.xml.bind.annotation.XmlSchema;
