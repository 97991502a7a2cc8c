/*
 * Configuration bean for the XML document source: it adds the sub-directory flag, the batch
 * provider plugin class name and a free-form string for that plugin, and always reports
 * XmlDocumentSource as its source class.
 */
package scanserver.importd.sources;

/**
 * XML document source configuration.
 *
 */
public class XmlDocumentSourceConfiguration extends BaseFileSystemDocumentSourceConfiguration {
	private boolean lookInSubDirs;
	/**
	 * Compared case-insensitively with service implementations; null or empty skips plugin lookup.
	 */
	private String batchProviderImplClassName;
	private String batchProviderCustomConfig;
	
	@Override
	public String getDocumentSourceClassName() {
		return "scanserver.importd.sources.XmlDocumentSource";
	}

	public boolean isLookInSubDirs() {
		return lookInSubDirs;
	}

	public void setLookInSubDirs(final boolean lookInSubDirs) {
		this.lookInSubDirs = lookInSubDirs;
	}

	public String getBatchProviderImplClassName() {
		return batchProviderImplClassName;
	}

	public void setBatchProviderImplClassName(final String batchProviderImplClassName) {
		this.batchProviderImplClassName = batchProviderImplClassName;
	}

	public String getBatchProviderCustomConfig() {
		return batchProviderCustomConfig;
	}

	public void setBatchProviderCustomConfig(final String batchProviderCustomConfig) {
		this.batchProviderCustomConfig = batchProviderCustomConfig;
	}
}
