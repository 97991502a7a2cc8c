/*
 * Loads document-source configurations from a directory: readConfigurations checks that the
 * directory exists and is readable, lists all its entries and passes each to readConfiguration.
 * readConfiguration deserializes one file from XML through ObjUtils and attaches that file to the
 * resulting configuration. A file that fails to load is logged and skipped, so the returned list
 * may be shorter than the directory listing, or empty.
 */
package scanserver.importd;

import com.miriria.importd.sources.DocumentSourceConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import scanclient.util.ObjUtils;

public class ConfigurationReader {
	private static Logger logger = Logger.getLogger(ConfigurationReader.class);

	public static List<DocumentSourceConfiguration> readConfigurations(String confDirPath) {
		logger.debug("Reading configuration from " + confDirPath);
		if (confDirPath == null) {
			throw new NullPointerException("Configuration directory cannot be null");
		}
		File confDir = new File(confDirPath);
		// A missing path and a path naming a plain file both give the same "does not exist"
		// message.
		if (!confDir.exists() || !confDir.isDirectory())
			throw new RuntimeException(String.format("Configuration directory %s does not exist", confDirPath));
		if (!confDir.canRead())
			throw new RuntimeException(String.format("Cannot read from configuration directory %s", confDirPath));
		
		File[] confFiles = confDir.listFiles();
		//
		// Read configuration files and construct a list of configurations,
		//	each representing a source of documents
		//
		List<DocumentSourceConfiguration> dsConfigs = new ArrayList<DocumentSourceConfiguration>(confFiles.length);
		// Every entry returned by listFiles is attempted, subdirectories included, and an
		// exception from one entry does not stop the loop.
		for (File confFile: confFiles) {
			try {
				dsConfigs.add(readConfiguration(confFile));
			}
			catch (Exception ex) {
				logger.error("Failed to read configuration file " + confFile.getAbsolutePath(), ex);
			}
		}
		// The count covers only successful reads, not all entries in the directory.
		logger.debug(String.format("Successfully read %d configuration files", dsConfigs.size()));
		return dsConfigs;
	}
	
	public static DocumentSourceConfiguration readConfiguration(File confFile) throws IOException {
		if (logger.isTraceEnabled())
			logger.trace("Reading configuration file " + confFile.getAbsolutePath());
		DocumentSourceConfiguration dsConfig = ObjUtils.objFromXml(confFile);
		// Records on the loaded object the file it came from.
		dsConfig.setConfFile(confFile);
		if (logger.isTraceEnabled()) {
			logger.trace(String.format("Successfully read configuration for source: class=%s, name=%s, uniqueId=%s",
				dsConfig.getClass().getName(), dsConfig.getName(), dsConfig.getUniqueResourceId()));
		}
		return dsConfig;
	}

}
