/*
 * Builds the JAX-WS client for the scan server's client API: a static initializer decodes a
 * six-entry string table, and a second static initializer turns those entries into the default
 * service name and WSDL location. The no-argument constructor uses those defaults, and the other
 * constructor takes a caller-chosen WSDL and service name. Both port getters return a
 * `ScanClientApi` proxy. Each getter builds its port QName from table entry 4 as namespace, with
 * entry 3 or entry 1 as local part. Static initializers run in text order, so the table must be
 * filled before the second block reads it.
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

@WebServiceClient(name = "ScanClientApiService", targetNamespace = "http://miriria.com/scanserver/clientapi", wsdlLocation = "http://localhost:8080/server/ScanClientApi?wsdl")
public class ScanClientApiService extends Service {
    /**
     * Null when the decoded URL text is malformed; in that case the exception field below is set
     * instead.
     */
    private static final URL SCANCLIENTAPISERVICE_WSDL_LOCATION;
    /**
     * Holds the wrapped `MalformedURLException`; it is rethrown lazily, on each no-argument
     * construction, rather than failing class loading.
     */
    private static final WebServiceException SCANCLIENTAPISERVICE_EXCEPTION;
    private static final QName SCANCLIENTAPISERVICE_QNAME;
    /**
     * Decoded string table shared by both static blocks and the port getters; indexes 0 to 5 are
     * read.
     */
    private static final String[] clientApiStrings;

    // Decodes the class's string table: length-prefixed parts, each XOR-masked with a per-pass key.
    static {
        // The table has exactly six slots, so the encoded data must yield six parts; a seventh
        // would throw `ArrayIndexOutOfBoundsException` during class initialization.
        String[] decoded = new String[6];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int partLength = 42;
        int offset = -1;
        nextPart: while (true) {
            int key = 92;
            // `++offset` runs before `offset + partLength` is evaluated, so the first part is
            // `substring(0, 42)`; the char at 42 then gives the next length, and the next part
            // starts at 43.
            String part = encoded.substring(++offset, offset + partLength);
            // Stage -1 marks the first encoded source, decoded with key 92; stage 0 marks the
            // second source, decoded with key 94.
            int stage = -1;
            while (true) {
                char[] chars = part.toCharArray();
                int position = 0;
                int length = chars.length;
                while (true) {
                    if (length <= position) {
                        // Interning lets later equality checks on these names share one instance.
                        String value = new String(chars).intern();
                        switch (stage) {
                            case 0: {
                                decoded[count++] = value;
                                offset += partLength;
                                if (offset < encodedLength) {
                                    // Each part after the first is prefixed by one char whose code
                                    // is its length.
                                    partLength = encoded.charAt(offset);
                                    break;
                                }
                                clientApiStrings = decoded;
                                break nextPart;
                            }
                            default: {
                                decoded[count++] = value;
                                offset += partLength;
                                if (offset < encodedLength) {
                                    partLength = encoded.charAt(offset);
                                    // Restarting at the labelled loop resets the key to 92 and the
                                    // stage to -1 for the next part of the first source.
                                    continue nextPart;
                                }
                                // When the first source is used up, decoding moves to the second
                                // source with fresh length and offset state.
                                encoded = "";
                                encodedLength = encoded.length();
                                partLength = 42;
                                offset = -1;
                                break;
                            }
                        }
                        key = 94;
                        part = encoded.substring(++offset, offset + partLength);
                        stage = 0;
                        break;
                    }
                    int mask;
                    // The mask cycles with period seven over character positions, so position 8
                    // uses the case-1 mask of 122.
                    switch (position % 7) {
                        case 0: {
                            mask = 96;
                            break;
                        }
                        case 1: {
                            mask = 122;
                            break;
                        }
                        case 2: {
                            mask = 30;
                            break;
                        }
                        case 3: {
                            mask = 117;
                            break;
                        }
                        case 4: {
                            mask = 13;
                            break;
                        }
                        case 5: {
                            mask = 25;
                            break;
                        }
                        default: {
                            mask = 29;
                        }
                    }
                    // Each char is XORed with key ^ mask; at position 8 of the first source that
                    // is 92 ^ 122 = 38.
                    chars[position] = (char) (chars[position] ^ (key ^ mask));
                    ++position;
                }
            }
        }
    }

    /**
     * Uses the caller's WSDL and service name and skips the static defaults and their stored
     * exception.
     */
    public ScanClientApiService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public ScanClientApiService() {
        // Throws the stored `WebServiceException` here if the decoded WSDL URL was malformed.
        super(ScanClientApiService.__getWsdlLocation(), SCANCLIENTAPISERVICE_QNAME);
    }

    @WebEndpoint(name = "ScanClientApiPort")
    public ScanClientApi getScanClientApiPort() {
        return super.getPort(new QName(ScanClientApiService.clientApiStrings[4], ScanClientApiService.clientApiStrings[3]), ScanClientApi.class);
    }

    @WebEndpoint(name = "ScanClientApiPort")
    public ScanClientApi getScanClientApiPort(WebServiceFeature ... features) {
        return super.getPort(new QName(ScanClientApiService.clientApiStrings[4], ScanClientApiService.clientApiStrings[1]), ScanClientApi.class, features);
    }

    private static URL __getWsdlLocation() {
        if (SCANCLIENTAPISERVICE_EXCEPTION != null) {
            throw SCANCLIENTAPISERVICE_EXCEPTION;
        }
        return SCANCLIENTAPISERVICE_WSDL_LOCATION;
    }

    static {
        // Must follow the decoding block, since `clientApiStrings` is still null until that block
        // finishes.
        SCANCLIENTAPISERVICE_QNAME = new QName(clientApiStrings[0], clientApiStrings[5]);
        URL url = null;
        WebServiceException exception = null;
        try {
            url = new URL(clientApiStrings[2]);
        }
        catch (MalformedURLException e) {
            // The failure is wrapped and kept rather than thrown, so the class still loads and the
            // QName-taking constructor stays usable.
            exception = new WebServiceException(e);
        }
        SCANCLIENTAPISERVICE_WSDL_LOCATION = url;
        SCANCLIENTAPISERVICE_EXCEPTION = exception;
    }
}
