package scanserver.importd.sources.providers;

import java.io.File;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 
 * This interface should be implemented by a batch import implementation.
 *
 */

public interface XmlDocumentSourceBatchProvider {
	
	/**
	 * Returns a name to identify the XmlDocumentSourceBatchProvider
	 * @return the provider name
	 */
	public String getName();

	/**
	 * Optional configuration properties.<br>
	 * 
	 * @return a Map with configuration properties (item key, description)<br>
	 */
	public Map<String, String> getProperties();
	
	/**
	 * Starts the provider
	 * @param _props the properties required to start the provider
	 * @param logger the logger to use
	 * @throws BatchProviderLifecycleException e.g. if a required property is missing
	 */
	public void start(Map<String, Object> _props, Logger logger) throws BatchProviderLifecycleException;
	
	/**
	 * Stops the provider
	 * @throws BatchProviderLifecycleException
	 */
	public void stop() throws BatchProviderLifecycleException;

	/**
	 * Returns the batch information as an xml file or an xml string
	 * 
	 * @param file - xml file to read the batch from
	 * @return the batch as xml file or string
	 */
	public Object getBatchAsXmlFileOrString(File file) throws BatchProviderException;
}
