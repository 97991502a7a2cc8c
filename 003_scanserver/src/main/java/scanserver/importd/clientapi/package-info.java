/**
 * Sets the default XML namespace for the JAXB types in this package.
 */
@XmlSchema(namespace = "http://miriria.com/scanserver/clientapi")
package scanserver.importd.clientapi;

import javax.xml.bind.annotation.XmlSchema;
