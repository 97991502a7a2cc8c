/**
 * Places every class of this package in the workflow namespace and qualifies their child elements
 * with it.
 */
@XmlSchema(namespace = "http://miriria.com/workflow3", elementFormDefault = XmlNsForm.QUALIFIED)
package daltetec.model.workflow.xml;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
