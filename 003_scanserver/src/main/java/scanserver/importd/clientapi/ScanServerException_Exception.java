/*
 * Checked exception raised for a ScanServerException SOAP fault; the fault's canRetry and message
 * fields travel separately in faultInfo.
 */
package scanserver.importd.clientapi;

import javax.xml.ws.WebFault;

@WebFault(name = "ScanServerException", targetNamespace = "http://miriria.com/scanserver/clientapi")
public class ScanServerException_Exception extends java.lang.Exception {

	private ScanServerException faultInfo;

	public ScanServerException_Exception(String message, ScanServerException faultInfo) {
		super(message);
		this.faultInfo = faultInfo;
	}

	public ScanServerException_Exception(String message, ScanServerException faultInfo, Throwable cause) {
		super(message, cause);
		this.faultInfo = faultInfo;
	}

	/**
	 * Returns whatever the constructor received, so it is null if null was passed.
	 */
	public ScanServerException getFaultInfo() {
		return faultInfo;
	}

}
