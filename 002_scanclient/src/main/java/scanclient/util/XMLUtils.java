/*
 * Serialises beans to XML strings with XStream.
 */
package scanclient.util;

import com.thoughtworks.xstream.XStream;

import java.net.URL;

public class XMLUtils {
	public static String createXmlWithBetwixt(Object bean, URL xmlDefinitionUrl) throws Exception {
		return null;
	}

	public static String createXmlWithXStream(Object bean) {
		XStream xstream = new XStream();
		// ID_REFERENCES writes repeated or cyclic references as ids instead of writing the object
		// again.
		xstream.setMode(XStream.ID_REFERENCES);
		return xstream.toXML(bean);
	}
}
