/*
 * Offers the same operations as the SOAP 1.1 stub; only the protocol version differs, returned by
 * getSOAPVersion, which createCall reads for every new call.
 */
package com.cyvaren.www.AscentCollectionServer;

import java.net.URL;

import org.apache.axis.AxisFault;
import org.apache.axis.soap.SOAPConstants;

/**
 * The SOAP 1.2 client of the collection server's API.
 */
public class APISoap12Stub extends APISoapStub {
    public APISoap12Stub(URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
        super(endpointURL, service);
    }

    @Override
    protected SOAPConstants getSOAPVersion() {
        return SOAPConstants.SOAP12_CONSTANTS;
    }
}
