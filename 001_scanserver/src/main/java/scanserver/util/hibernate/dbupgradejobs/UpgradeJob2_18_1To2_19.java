/*
 * Runs one database upgrade step inside a single Hibernate transaction: a guarded SQL update, then
 * storing configuration parameters, then a second guarded update and a commit. The parameters
 * start from the server defaults, and values read from an XML configuration file in the server
 * folder are laid over them. Each consumed XML node is removed from the document, the old file is
 * renamed, and what remains of the document is written back under the original name. All SQL, log,
 * tag and file-name text comes from a string table that the static initializer fills before the
 * logger and version constants are set.
 */
package scanserver.util.hibernate.dbupgradejobs;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.Collection;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import scanclient.util.FileUtils;

import daltetec.util.ConfigurationProperty;
import daltetec.util.SafeMethods;

import scanserver.ServerProperties;
import scanserver.util.hibernate.ConfigurationProperties;
import scanserver.util.hibernate.DatabaseInitJob;
import scanserver.util.hibernate.HibernateJob;

/**
 * The base class supplies newSession and getDbConfigProperties; execute is the only non-private
 * instance method here.
 */
public class UpgradeJob2_18_1To2_19 extends HibernateJob {

	/**
	 * Assigned at the very end of the static initializer, so nothing in this class can log before
	 * the string table is complete.
	 */
	private static Logger logger;
	private static final String DB_VERSION_START;
	private static final String DB_VERSION_END;
	/**
	 * Holds 42 entries, looked up by fixed index everywhere; the two version constants are entries
	 * 18 and 28 of this table.
	 */
	private static final String[] encodedStrings;
	
	@Override
	protected void execute() {

		// The session is closed in the finally block on every path, including after a rollback.
		Session session = newSession();
		try {
			session.beginTransaction();
			// The template is filled with the start-version value in both slots, and exactly one
			// row must change; any other count aborts before any configuration is stored.
			Query query = session.createSQLQuery(String.format(encodedStrings[34], encodedStrings[28], encodedStrings[28]));
			int result = query.executeUpdate();
			if (result != 1) {
				throw new RuntimeException(encodedStrings[29]);
			}

			logger.debug(encodedStrings[8]);
			logger.debug(encodedStrings[3] + getDbConfigProperties());

			// Problems with the file never reach this method, because they are logged inside the
			// helper, so at least the defaults are still inserted.
			ConfigurationProperties props = retrieveParamsFromFile();
			DatabaseInitJob.insertConfigurationParameters(session, props);
			logger.info(encodedStrings[20] + props.size() + encodedStrings[21]);

			// Filled with the end and start version values, with the same single-row check as the
			// first update.
			query = session.createSQLQuery(String.format(encodedStrings[26], encodedStrings[18], encodedStrings[28]));
			result = query.executeUpdate();
			if (result != 1) {
				throw new RuntimeException(encodedStrings[29]);
			}

			session.getTransaction().commit();

		} catch (Exception e) {
			// Any failure rolls back all three database steps, and checked exceptions are wrapped
			// so callers only see RuntimeException.
			SafeMethods.rollback(session.getTransaction());

			if (e instanceof RuntimeException) {
				throw (RuntimeException) e;
			} else {
				throw new RuntimeException(e);
			}
		} finally {
			SafeMethods.close(session);
		}

	}

	/**
	 * The file rename and rewrite take effect on disk at once, so a later rollback in execute does
	 * not undo them.
	 */
	private ConfigurationProperties retrieveParamsFromFile() {

		ConfigurationProperties configurationProperties = new ConfigurationProperties();

		// add default properties
		for (ConfigurationProperty prop : (Collection<ConfigurationProperty>) (Collection) ServerProperties.DEFAULT_PROPERTIES
				.values()) {
			configurationProperties.setProperty(prop);
		}

		try {
			Properties props = getDbConfigProperties();
			// Without a server folder setting, only the defaults are returned and no file is
			// touched.
			String serverFolder = props.getProperty(encodedStrings[35]);
			if (serverFolder == null) {
				logger.warn(encodedStrings[17]);
				return configurationProperties;
			}

			// The same parent directory is used for reading, for the rename target and for the
			// rewritten file.
			File parent = new File(serverFolder + File.separator
					+ encodedStrings[9] + File.separator);

			File xmlPropFile = new File(parent,
					encodedStrings[7]);
			if (!xmlPropFile.exists()) {
				logger.warn(encodedStrings[37]
						+ xmlPropFile.getAbsolutePath() + encodedStrings[33]);
				return configurationProperties;
			}

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs of the config file
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(xmlPropFile);

			logger.info(encodedStrings[27] + xmlPropFile.getAbsolutePath());

			// get all the config properties
			NodeList propertyEntries = doc
					.getElementsByTagName(encodedStrings[13]);
			// the node list is live: a removed entry shrinks it, so the index only advances for kept entries
			for (int i = 0; i < propertyEntries.getLength();) {
				try {
					logger.debug(encodedStrings[36] + i + encodedStrings[2]
							+ propertyEntries.getLength());
					Element propertyEntry = (Element) propertyEntries.item(i);
					String key = propertyEntry
							.getElementsByTagName(encodedStrings[31])
							.item(0).getFirstChild().getNodeValue();

					// skip the property if it is an excluded property
					if (key.equals(encodedStrings[30])) {
						i++;
						continue;
					}

					String value = propertyEntry
							.getElementsByTagName(encodedStrings[5])
							.item(0).getFirstChild().getNodeValue();

					// File values replace defaults, and the value they displace is returned only
					// so it can be logged.
					String previousValue = configurationProperties
							.setPropertyValue(key, value);

					logger.info(encodedStrings[25] + key
							+ encodedStrings[23] + value
							+ encodedStrings[38] + previousValue);

					// Once the entry is removed, the next entry moves into index i, so i must not
					// be incremented here.
					removeNodeAndCommentsAbove(propertyEntry);
				} catch (Exception e) {
					logger.error(encodedStrings[24], e);
					i++;
				}
			}

			// ahora obtener las config props
			NodeList configPropertiesRoot = doc
					.getElementsByTagName(encodedStrings[6]);
			// Uses the same live-list pattern as the loop above: the index advances only on a skip
			// or an error.
			for (int j = 0; j < configPropertiesRoot.getLength();) {
				try {
					Element propertiesRoot = (Element) configPropertiesRoot
							.item(j);

					String propertyGroup = propertiesRoot
							.getElementsByTagName(encodedStrings[32])
							.item(0).getFirstChild().getNodeValue();

					// skip the property if it is an excluded property
					if (propertyGroup.equals(encodedStrings[11])) {
						j++;
						continue;
					}

					// The element text is parsed in java.util.Properties format, so one group node
					// can contribute many keys.
					String propertiesString = propertiesRoot
							.getElementsByTagName(encodedStrings[12])
							.item(0).getFirstChild().getNodeValue();

					Properties properties = new Properties();

					// Null or empty text contributes no keys, but the group node is still removed
					// below.
					if (propertiesString != null && !propertiesString.isEmpty()) {
						try {
							properties.load(new StringReader(propertiesString));
						} catch (IOException e) {
							logger.error(encodedStrings[16] + propertyGroup + encodedStrings[39], e);
						}
					}

					Set<Map.Entry<Object, Object>> entries = properties.entrySet();
					for (Map.Entry<Object, Object> entry : entries) {
						String key = (String) entry.getKey();
						String value = (String) entry.getValue();

						// Groups are applied in document order, so a key that appears in two
						// groups ends with the later group's value.
						String previousValue = configurationProperties
								.setPropertyValue(key, value);

						logger.info(encodedStrings[25]
								+ key + encodedStrings[23] + value + encodedStrings[38] + previousValue);

					}

					removeNodeAndCommentsAbove(propertiesRoot);

				} catch (Exception e) {
					logger.error(encodedStrings[10],
							e);
					j++;
				}
			}
			
			//rename old config file
			File newFile = FileUtils.uniqueFilename(new File(parent, encodedStrings[15]));
			// If the rename fails, only a warning is logged, and the write below then overwrites
			// the original file in place.
			boolean renamed = xmlPropFile.renameTo(newFile);
			if (!renamed) {
				logger.warn(encodedStrings[14] + newFile.getAbsolutePath());
			} else {
				logger.info(encodedStrings[1] + newFile.getAbsolutePath());
			}
			
			//write the new config file with the values kept (because of the order and the comments)
			File newConfigFile = new File(parent, encodedStrings[7]);
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer trans = tf.newTransformer();
			trans.setOutputProperty(encodedStrings[0], encodedStrings[19]);
			trans.setOutputProperty(encodedStrings[22], encodedStrings[41]);
			StreamResult streamResult = new StreamResult(new FileWriter(newConfigFile));
			DOMSource source = new DOMSource(doc);
			trans.transform(source, streamResult);
			streamResult.getWriter().close();
			logger.info(encodedStrings[40] + newConfigFile.getAbsolutePath());
			
		} catch (Exception e) {
			logger.warn(encodedStrings[4], e);
		}

		return configurationProperties;
	}

	/**
	 * Walks back over preceding comments and whitespace-only text, stopping at the first element
	 * or non-blank text. For example, in "<!--a-->\n  <e/>" the "\n  " text and the comment are
	 * both removed along with e.
	 */
	private void removeNodeAndCommentsAbove(Node xmlNode) {
		//remove the node and all the previous comments and spaces above it
		Node previous = xmlNode.getPreviousSibling();
		while (previous != null
				&& (previous.getNodeType() == Node.COMMENT_NODE || (previous.getNodeType() == Node.TEXT_NODE && previous.getNodeValue().trim().isEmpty()))) {
			// The earlier sibling is read before removal, because the removed node no longer has
			// siblings afterwards.
			Node previous2 = previous.getPreviousSibling();
			previous.getParentNode().removeChild(previous);
			previous = previous2;
		}
		xmlNode.getParentNode().removeChild(xmlNode);
	}

	// turns a chunk into chars, flipping a single char with a fixed mask
	private static char[] toChars(String chunk) {
		char[] chars = chunk.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x76;
		}
		return chars;
	}

	// xors every char with the key and a position dependent mask
	private static String decode(int key, char[] chars) {
		for (int idx = 0; idx < chars.length; idx++) {
			int mask;
			switch (idx % 7) {
				case 0:
					mask = 240;
					break;
				case 1:
					mask = 59;
					break;
				case 2:
					mask = 68;
					break;
				case 3:
					mask = 48;
					break;
				case 4:
					mask = 109;
					break;
				case 5:
					mask = 58;
					break;
				default:
					mask = 118;
					break;
			}
			chars[idx] = (char) (chars[idx] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

	static {
		// Splits packed text into chunks, where each chunk is preceded by one character giving its
		// length, and decodes each chunk into the next table slot.
		String[] decoded = new String[42];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = '\b';
		int pos = -1;
		// Decoding happens in two runs: the first packed text starts with a chunk length of 8 and
		// is decoded with key 154, then the second starts with a chunk length of 35 and is decoded
		// with key 199.
		outer: while (true) {
			int key = 154;
			pos++;
			String chunk = packed.substring(pos, pos + chunkLength);
			int stage = -1;
			while (true) {
				String value = decode(key, toChars(chunk));
				switch (stage) {
					case 0:
						decoded[count++] = value;
						if ((pos += chunkLength) < packedLength) {
							chunkLength = packed.charAt(pos);
							break;
						}
						// The table, both version constants and the logger are published only
						// after the second run ends.
						encodedStrings = decoded;
						DB_VERSION_END = encodedStrings[18];
						DB_VERSION_START = encodedStrings[28];
						logger = Logger.getLogger(UpgradeJob2_18_1To2_19.class);
						break outer;
					default:
						decoded[count++] = value;
						if ((pos += chunkLength) < packedLength) {
							chunkLength = packed.charAt(pos);
							continue outer;
						}
						// This switches to the second packed text, and the statements after the
						// switch then fix the key at 199 for the remaining chunks.
						packed = "";
						packedLength = ""
								.length();
						chunkLength = '#';
						pos = -1;
						break;
				}
				key = 199;
				pos++;
				chunk = packed.substring(pos, pos + chunkLength);
				stage = 0;
			}
		}
	}
}
