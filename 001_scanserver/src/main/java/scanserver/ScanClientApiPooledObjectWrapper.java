/*
 * Supplies an object pool with SOAP client proxies for one server URL. create builds an
 * MTOM-enabled port and sets its endpoint and two 60-second timeouts in the request context.
 * prepare attaches a session id header, and clean strips the session headers again, so a proxy
 * carries a session only between those two calls. Property keys, the service name and the header
 * names come from a string table decoded in the static initializer, which also sets
 * sessionCookieName.
 */
package scanserver;

import com.miriria.scanserver.clientapi.ScanClientApi;
import com.miriria.scanserver.clientapi.ScanClientApiService;

import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.soap.MTOMFeature;


import scanserver.functions.SoapHeaders;
import scanserver.itw.ObjectPool;

public class ScanClientApiPooledObjectWrapper implements ObjectPool.PooledObjectWrapper<ScanClientApi>
{
    /**
     * Assigned in the static initializer from the decoded table; prepare sets the header under
     * this name and clean removes it.
     */
    public static final String sessionCookieName;
    /**
     * Base server address; create appends a fixed suffix from the table to form the endpoint URL.
     */
    String serverUrl;

    private static final String[] strings;
    static {
        // Same chunk scheme as the other string tables: eight entries, with the first block
        // decoded using key 83 and the second using key 52.
        String[] localStrings = new String[8];
        int stringCounter = 0;
        String s = "";
        int length = "".length();
        char c = '\u001e';
        int index = -1;
        outer:
        while (true) {
            int key = 83;
            index++;
            String part = s.substring(index, index + c);
            int stage = -1;
            while (true) {
                String decoded = decrypt(key, part.toCharArray());
                switch (stage) {
                    case 0:
                        localStrings[stringCounter++] = decoded;
                        if ((index += c) < length) {
                            c = s.charAt(index);
                            break;
                        }
                        strings = localStrings;
                        sessionCookieName = strings[5];
                        break outer;
                    default:
                        localStrings[stringCounter++] = decoded;
                        if ((index += c) < length) {
                            c = s.charAt(index);
                            continue outer;
                        }
                        // second block of encoded strings
                        s = "";
                        length = "".length();
                        c = '\u0014';
                        index = -1;
                        break;
                }
                key = 52;
                index++;
                part = s.substring(index, index + c);
                stage = 0;
            }
        }
    }

    public ScanClientApiPooledObjectWrapper(String serverUrl)
    {
        this.serverUrl = serverUrl;
    }

    @Override
    public ScanClientApi create ()
    {
        // No WSDL location is given; the service is named by a namespace and local name taken from
        // the table.
        ScanClientApiService t  = new ScanClientApiService(null,new QName(strings[2],strings[6]));
        // Binary content of at least 10000 bytes is sent as an MTOM attachment rather than inline.
        MTOMFeature feature = new MTOMFeature(10000);
        ScanClientApi api = t.getScanClientApiPort(feature);
        // Netzwerk Konfigurationen setzen
        Map<String, Object> context = ((BindingProvider)api).getRequestContext();
        context.put(strings[7], serverUrl + strings[4]);
        context.put(strings[0], 60000);    // 1 minute
        context.put(strings[1], 60000);    // 1 minute

        return api;
    }

    @Override
    public void prepare (ScanClientApi api, Object... objects)
    {
        // With no arguments the proxy's headers are left as they are; otherwise the first argument
        // must be the String session id, and any further arguments are ignored.
        if (objects.length == 0) return;

        String sessionId = (String) objects[0];
        SoapHeaders.setHeaderValues((BindingProvider) api, new String[]{});

        SoapHeaders.setHeader((BindingProvider) api, sessionCookieName, sessionId);
    }

    @Override
    public void clean (ScanClientApi api)
    {
        // Removes the response header named by a table entry and the request session header, then
        // clears all headers, so the next borrower does not inherit the previous session.
        SoapHeaders.removeResponseHeaderMatching((BindingProvider) api, strings[3]);
        SoapHeaders.removeRequestHeaderMatching((BindingProvider) api, sessionCookieName);
        SoapHeaders.clearHeaders((BindingProvider) api);

    }

    @Override
    public String objectToString (ScanClientApi api)
    {
        return api.toString();
    }

    /**
     * Same position-cycled XOR as the other tables, but with its own seven masks; positions 1 and
     * 8 share a mask.
     */
    private static String decrypt(int key, char[] chars)
    {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 6;
                    break;
                case 1:
                    mask = 56;
                    break;
                case 2:
                    mask = 54;
                    break;
                case 3:
                    mask = 124;
                    break;
                case 4:
                    mask = 75;
                    break;
                case 5:
                    mask = 19;
                    break;
                default:
                    mask = 64;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
