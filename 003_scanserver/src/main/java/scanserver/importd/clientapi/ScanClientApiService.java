/*
 * Builds a JAX-WS client for the scan server's client API. A static initializer parses the fixed
 * WSDL location once, the no-argument constructor hands it to Service, and the
 * getScanClientApiPort methods return a typed ScanClientApi proxy for the single port. A malformed
 * location is not thrown while the class loads. It is stored and rethrown as a WebServiceException
 * only when the no-argument constructor runs, so the two-argument constructor still works with a
 * WSDL the caller supplies.
 */
package scanserver.importd.clientapi;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "ScanClientApiService", targetNamespace = "http://miriria.com/scanserver/clientapi", wsdlLocation = "http://localhost:8080/server/ScanClientApi?wsdl")
public class ScanClientApiService extends Service {

	private final static URL SCANCLIENTAPISERVICE_WSDL_LOCATION;
	private final static WebServiceException SCANCLIENTAPISERVICE_EXCEPTION;
	private final static QName SCANCLIENTAPISERVICE_QNAME = new QName("http://miriria.com/scanserver/clientapi",
			"ScanClientApiService");

	static {
		URL url = null;
		WebServiceException e = null;
		try {
			url = new URL("http://localhost:8080/server/ScanClientApi?wsdl");
		} catch (MalformedURLException ex) {
			e = new WebServiceException(ex);
		}
		SCANCLIENTAPISERVICE_WSDL_LOCATION = url;
		SCANCLIENTAPISERVICE_EXCEPTION = e;
	}

	public ScanClientApiService() {
		// __getWsdlLocation is evaluated before Service's constructor runs, so a stored URL error
		// throws here and no Service is built.
		super(__getWsdlLocation(), SCANCLIENTAPISERVICE_QNAME);
	}

	public ScanClientApiService(URL wsdlLocation, QName serviceName) {
		// Lets callers name a different WSDL or service, bypassing both the stored location and
		// its stored error.
		super(wsdlLocation, serviceName);
	}

	/**
	 * 
	 * @return returns ScanClientApi
	 */
	@WebEndpoint(name = "ScanClientApiPort")
	public ScanClientApi getScanClientApiPort() {
		return super.getPort(new QName("http://miriria.com/scanserver/clientapi", "ScanClientApiPort"), ScanClientApi.class);
	}

	/**
	 * 
	 * @param features
	 *            A list of {@link javax.xml.ws.WebServiceFeature} to configure
	 *            on the proxy. Supported features not in the
	 *            <code>features</code> parameter will have their default
	 *            values.
	 * @return returns ScanClientApi
	 */
	@WebEndpoint(name = "ScanClientApiPort")
	public ScanClientApi getScanClientApiPort(WebServiceFeature... features) {
		return super.getPort(new QName("http://miriria.com/scanserver/clientapi", "ScanClientApiPort"), ScanClientApi.class, features);
	}

	private static URL __getWsdlLocation() {
		if (SCANCLIENTAPISERVICE_EXCEPTION != null) {
			throw SCANCLIENTAPISERVICE_EXCEPTION;
		}
		return SCANCLIENTAPISERVICE_WSDL_LOCATION;
	}

}
