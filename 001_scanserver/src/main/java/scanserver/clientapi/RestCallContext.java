/*
 * Holds the state of one REST call while RestServlet passes it to a resource method and then reads
 * it back. Before the call, the servlet adds the route's path template values. The method reads
 * parameters and the body, then sets a return object, a forward address or the verification flag,
 * which the servlet uses to write the response. Path values take priority over query or form
 * values of the same name.
 */
package scanserver.clientapi;

import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.DataBindingException;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import com.owlike.genson.Genson;

import scanserver.ExceptionBuilder;
import scanserver.ScanAppErrorCode;

/** One REST call: its request and response, its parameters, its payload and the object it returns. */
public class RestCallContext {

    private final HttpServletRequest request;
    private final HttpServletResponse response;
    private final Genson genson;
    /**
     * Filled by the servlet from the matched route before the resource method runs.
     */
    private final Map<String, String> pathParameters = new HashMap<>();
    private Object returnObject;
    private String fwdPath;
    private boolean verifyResponse;
    /**
     * Cached body text; null means not read yet, because the request reader can be consumed only
     * once.
     */
    private String payload;

    public RestCallContext(HttpServletRequest request, HttpServletResponse response, Genson genson) {
        this.request = request;
        this.response = response;
        this.genson = genson;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public Genson getGenson() {
        return genson;
    }

    void setPathParameters(Map<String, String> parameters) {
        pathParameters.putAll(parameters);
    }

    /** A parameter of the path template, or else of the query or form; null when missing. */
    public String getParameter(String name) {
        String value = pathParameters.get(name);
        return value != null ? value : request.getParameter(name);
    }

    public boolean hasParameter(String name) {
        return getParameter(name) != null;
    }

    public String getParameterNotNull(String name) {
        String value = getParameter(name);
        // An absent parameter fails the call with INVALID_PAYLOAD instead of returning null, and
        // its trace is marked not to be logged.
        if (value == null)
            throw new ExceptionBuilder().errorCode(ScanAppErrorCode.INVALID_PAYLOAD).logStackTrace(false)
                .message("Missing parameter " + name).buildRuntime();
        return value;
    }

    public long getParameterAsLong(String name) {
        // A present but non-numeric value, for example "12a", throws NumberFormatException
        // instead, which RestServlet answers with status 500.
        return Long.parseLong(getParameterNotNull(name));
    }

    public int getParameterAsInt(String name) {
        return Integer.parseInt(getParameterNotNull(name));
    }

    /** The request body as text (read once, kept for later calls). */
    public String readPayloadAsString() {
        if (payload == null) {
            try {
                // Lines are rejoined with \n, so CRLF endings and a final newline are lost:
                // "a\r\nb\n" reads as "a\nb".
                payload = request.getReader().lines().collect(Collectors.joining("\n"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return payload;
    }

    /** The request body as an object: XML for a JAXB root element class, JSON otherwise. */
    public <T> T readObjectInRequest(Class<T> type) {
        String body = readPayloadAsString();
        // The target type's annotation, not the request's content type, selects XML or JSON.
        if (type.isAnnotationPresent(XmlRootElement.class)) {
            try {
                XMLInputFactory xif = XMLInputFactory.newFactory();
                // DTD and external entity support are switched off, so the XML body cannot pull in
                // outside content.
                xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
                xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
                XMLStreamReader xsr = xif.createXMLStreamReader(new StringReader(body));
                return JAXBContext.newInstance(type).createUnmarshaller().unmarshal(xsr, type).getValue();
            } catch (JAXBException | XMLStreamException e) {
                throw new DataBindingException(e);
            }
        }
        // Uses the Genson passed at construction, which RestServlet fills with its context
        // instance, not the payload one.
        return genson.deserialize(body, type);
    }

    public Object getReturnObject() {
        return returnObject;
    }

    public void setReturnObject(Object returnObject) {
        // With null, RestServlet writes no body and leaves the response as the method left it.
        this.returnObject = returnObject;
    }

    public void setResponseStatus(int status) {
        response.setStatus(status);
    }

    public String getFwdPath() {
        return fwdPath;
    }

    /** Sends the client on to this address instead of a returned object. */
    public void setFwdPath(String fwdPath) {
        // When set, RestServlet redirects here and ignores any return object.
        this.fwdPath = fwdPath;
    }

    /** Asks for a verification header over the returned payload. */
    public void verifyResponse() {
        verifyResponse = true;
    }

    public boolean isVerifyResponse() {
        return verifyResponse;
    }
}
