/*
 * JAX-WS client for the scan server's client API. The static block unpacks four encoded strings
 * into wsdlStrings and builds the service QName and the WSDL URL from them. A malformed URL does
 * not stop class loading; it is kept as a WebServiceException, which the no-argument constructor
 * throws through __getWsdlLocation. The port getters then ask Service for a ScanClientApi proxy
 * under a port QName in the same namespace.
 */
package com.miriria.scanserver.clientapi;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "ScanClientApiService", targetNamespace = "http://scanvendor.example/scanserver/clientapi", wsdlLocation = "http://localhost:8080/server/ScanClientApi?wsdl")
public class ScanClientApiService
    extends Service
{

    private final static URL SCANCLIENTAPISERVICE_WSDL_LOCATION;
    private final static WebServiceException SCANCLIENTAPISERVICE_EXCEPTION;
    private final static QName SCANCLIENTAPISERVICE_QNAME;

    // XOR masks cycled over the characters of an encoded string
    private final static int[] MASKS = {199, 228, 3, 214, 140, 124, 241};

    private final static String[] wsdlStrings;

    static {
        // Slot layout used below: 0 is the service local name, 1 the WSDL URL, 2 the namespace and
        // 3 the port local name. The second unpack resumes at the count the first one returns.
        String[] strings = new String[4];
        int count = unpack("", '\u0014', 10, strings, 0);
        unpack("", '*', 192, strings, count);
        wsdlStrings = strings;

        SCANCLIENTAPISERVICE_QNAME = new QName(wsdlStrings[2], wsdlStrings[0]);
        URL url = null;
        WebServiceException exception = null;
        try {
            url = new URL(wsdlStrings[1]);
        } catch (MalformedURLException ex) {
            exception = new WebServiceException(ex);
        }
        SCANCLIENTAPISERVICE_WSDL_LOCATION = url;
        SCANCLIENTAPISERVICE_EXCEPTION = exception;
    }

    /**
     * Splits a packed string into segments, each followed by the length of the next one,
     * and stores the decoded segments starting at the given index.
     */
    private static int unpack(String packed, char firstLength, int key, String[] target, int count) {
        int start = 0;
        int length = firstLength;
        // Each segment is followed by one char whose value is the length of the next segment. For
        // example, packed "ab", then a char of value 3, then "cde", with firstLength 2, stores
        // "ab", reads length 3 at index 2, stores "cde", reaches index 6 and returns count + 2,
        // which is the next free slot.
        while (true) {
            target[count++] = decode(packed.substring(start, start + length), key);
            start += length;
            if (start >= packed.length()) {
                return count;
            }
            length = packed.charAt(start);
            start++;
        }
    }

    private static String decode(String encoded, int key) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Each character is XORed with the key and a position-cycled mask, and applying the
            // same key and masks again reverses it.
            chars[i] = (char) (chars[i] ^ (key ^ MASKS[i % MASKS.length]));
        }
        return new String(chars).intern();
    }
    
    public ScanClientApiService() {
        super(__getWsdlLocation(), SCANCLIENTAPISERVICE_QNAME);
    }

    public ScanClientApiService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    /**
     * 
     * @return
     *     returns ScanClientApi
     */
    @WebEndpoint(name = "ScanClientApiPort")
    public ScanClientApi getScanClientApiPort() {
        // A new proxy is built on each call, using the namespace from slot 2 and the port name
        // from slot 3.
        return super.getPort(new QName(wsdlStrings[2], wsdlStrings[3]), ScanClientApi.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns ScanClientApi
     */
    @WebEndpoint(name = "ScanClientApiPort")
    public ScanClientApi getScanClientApiPort(WebServiceFeature... features) {
        return super.getPort(new QName(wsdlStrings[2], wsdlStrings[3]), ScanClientApi.class, features);
    }

    private static URL __getWsdlLocation() {
        if (SCANCLIENTAPISERVICE_EXCEPTION!= null) {
            throw SCANCLIENTAPISERVICE_EXCEPTION;
        }
        return SCANCLIENTAPISERVICE_WSDL_LOCATION;
    }

}
