/*
 * Routes live in one static list shared by every servlet instance. addRestApi fills it from each
 * resource's annotated one-argument methods, and every request searches it in registration order,
 * so the first matching route wins. service then builds a RestCallContext and runs preInvoke, the
 * resource method and writeResult, with postInvoke afterwards. Failures go to sendError, which
 * maps the exception type to a status and a text message. Subclasses adjust Genson settings,
 * context creation, payload verification, stack trace exposure and the generic message through the
 * protected hooks.
 */
package scanserver.clientapi;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.activation.DataSource;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.HttpMethod;
import javax.ws.rs.Path;
import javax.xml.bind.JAXB;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.owlike.genson.Genson;
import com.owlike.genson.GensonBuilder;

import scanserver.HttpException;
import scanserver.RuntimeHttpException;
import scanserver.ScanAppErrorCode;
import scanserver.ScanAppException;
import scanserver.ScanAppRTException;

/**
 * Serves the resources of the registered {@link RestApi}s: the path after the servlet's mapping is
 * matched against {@code /api/classPath/methodPath} (path templates such as {@code batch/{uuid}} give
 * parameters), the resource method runs with a {@link RestCallContext}, and the object it returns is
 * written as XML (JAXB root elements), raw data (data sources, bytes), text, or JSON.
 */
public class RestServlet extends HttpServlet {

    /** The header that carries the verification of a response payload, when the call asks for it. */
    public static final String HEADER_PAYLOAD_VERIFICATION = "X-Payload-Verification";

    private static final Logger logger = LogManager.getLogger(RestServlet.class);
    /**
     * Copy-on-write lets registration run while requests iterate the list; each add copies the
     * whole list.
     */
    private static final List<Route> routes = new CopyOnWriteArrayList<>();

    /** Serializes returned payloads. */
    protected Genson gensonSer;
    /** Handed to each call's context. */
    protected Genson genson;

    public static void addRestApi(RestApi api) {
        for (Map.Entry<Class<?>, Object> resource : api.getResources().entrySet()) {
            Class<?> type = resource.getKey();
            Object instance = resource.getValue();
            // Null means the class was registered without an instance, so one is made here and
            // shared by all calls to that class.
            if (instance == null) {
                try {
                    instance = type.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Resource " + type.getName() + " can't be made", e);
                }
            }
            Path classPath = type.getAnnotation(Path.class);
            for (Method method : type.getMethods()) {
                Path methodPath = method.getAnnotation(Path.class);
                String httpMethod = httpMethod(method);
                // A method is skipped unless it has a Path or HTTP method annotation and takes a
                // single RestCallContext parameter. A method with Path but no HTTP method
                // annotation answers every HTTP method.
                if ((methodPath == null && httpMethod == null) || method.getParameterCount() != 1
                        || !RestCallContext.class.isAssignableFrom(method.getParameterTypes()[0]))
                    continue;
                // Example: API v1, class path batch and method path {uuid}/pages join to
                // /v1/batch/{uuid}/pages.
                routes.add(new Route(join(api.getName(), classPath == null ? "" : classPath.value(),
                    methodPath == null ? "" : methodPath.value()), httpMethod, method, instance));
            }
        }
    }

    private static String httpMethod(Method method) {
        for (Annotation a : method.getAnnotations()) {
            // Annotations such as GET are themselves annotated with HttpMethod, whose value names
            // the method; the first one found is used.
            HttpMethod httpMethod = a.annotationType().getAnnotation(HttpMethod.class);
            if (httpMethod != null)
                return httpMethod.value();
        }
        return null;
    }

    private static String join(String... parts) {
        StringBuilder path = new StringBuilder();
        // Dropping empty segments removes doubled, leading and trailing slashes: join("v1/",
        // "/batch//", "") gives /v1/batch, and parts that are all empty give /.
        for (String part : parts)
            for (String segment : part.split("/"))
                if (!segment.isEmpty())
                    path.append('/').append(segment);
        return path.length() == 0 ? "/" : path.toString();
    }

    @Override
    public void init() throws ServletException {
        // gensonSer, built with payloadOnly true, writes returned objects; genson, built with
        // false, goes to each call's context.
        gensonSer = createGensonBuilder(true).create();
        genson = createGensonBuilder(false).create();
    }

    /** The Genson settings; payloadOnly for the payloads written to clients. */
    protected GensonBuilder createGensonBuilder(boolean payloadOnly) throws ServletException {
        // The default ignores payloadOnly, so both instances share the same settings.
        return new GensonBuilder();
    }

    protected RestCallContext createRestCallContext(HttpServletRequest request, HttpServletResponse response, Genson gensonSerializer) {
        return new RestCallContext(request, response, gensonSerializer);
    }

    /** Computes the verification header of a payload; null for none. */
    protected BiFunction<RestCallContext, Object, String> payloadVerificationProvider() {
        return null;
    }

    protected boolean sendStacktraceInfo() {
        return false;
    }

    protected String genericErrorMsg() {
        return "The request could not be served";
    }

    protected void preInvoke(RestCallContext ctx) {
    }

    protected void postInvoke() {
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // The path is normalized like the route templates, so extra or trailing slashes still
        // match, and a missing path info becomes /.
        String path = join(request.getPathInfo() == null ? "" : request.getPathInfo());
        Route route = null;
        Map<String, String> parameters = null;
        for (Route candidate : routes) {
            Matcher m = candidate.pattern.matcher(path);
            // The pattern must match the whole path, and a route without an HTTP method accepts
            // any method. A path that matches only routes of other methods gets 404, not 405.
            if (m.matches() && (candidate.httpMethod == null || candidate.httpMethod.equalsIgnoreCase(request.getMethod()))) {
                route = candidate;
                parameters = new HashMap<>();
                for (int i = 0; i < candidate.parameterNames.size(); i++)
                    parameters.put(candidate.parameterNames.get(i), m.group(i + 1));
                break;
            }
        }
        if (route == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        try {
            RestCallContext ctx = createRestCallContext(request, response, genson);
            ctx.setPathParameters(parameters);
            preInvoke(ctx);
            // Routes come from getMethods, so they are public; invoke wraps anything the method
            // throws in InvocationTargetException, whose cause is unwrapped below.
            route.method.invoke(route.resource, ctx);
            writeResult(ctx);
        } catch (InvocationTargetException e) {
            sendError(response, e.getCause());
        } catch (IllegalAccessException | RuntimeException e) {
            // Reflection errors and RuntimeExceptions from context setup, preInvoke or writeResult
            // are handled the same way; IOExceptions from writing propagate to the container.
            sendError(response, e);
        } finally {
            // Runs after errors too, and even when createRestCallContext fails before preInvoke;
            // unmatched paths return before the try and skip it.
            postInvoke();
        }
    }

    private void writeResult(RestCallContext ctx) throws IOException {
        HttpServletResponse response = ctx.getResponse();
        if (ctx.getFwdPath() != null) {
            response.sendRedirect(ctx.getFwdPath());
            return;
        }
        Object result = ctx.getReturnObject();
        // Without a return object, the status and body stay as the method left them.
        if (result == null)
            return;
        BiFunction<RestCallContext, Object, String> verification = payloadVerificationProvider();
        // The header must be set before the body commits it. It is written only when the call
        // asked for it and a subclass supplies a provider.
        if (ctx.isVerifyResponse() && verification != null)
            response.setHeader(HEADER_PAYLOAD_VERIFICATION, verification.apply(ctx, result));
        // Checks run in this order, so a DataSource whose class also carries XmlRootElement is
        // still streamed raw; anything unmatched falls through to JSON.
        if (result instanceof DataSource) {
            DataSource data = (DataSource) result;
            response.setContentType(data.getContentType());
            try (InputStream in = data.getInputStream(); OutputStream out = response.getOutputStream()) {
                in.transferTo(out);
            }
        } else if (result instanceof byte[]) {
            response.setContentType("application/octet-stream");
            response.getOutputStream().write((byte[]) result);
        } else if (result.getClass().isAnnotationPresent(XmlRootElement.class)) {
            response.setContentType("application/xml;charset=UTF-8");
            JAXB.marshal(result, response.getOutputStream());
        } else if (result instanceof String) {
            response.setContentType("text/plain;charset=UTF-8");
            response.getOutputStream().write(((String) result).getBytes(StandardCharsets.UTF_8));
        } else {
            response.setContentType("application/json;charset=UTF-8");
            response.getOutputStream().write(gensonSer.serialize(result).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void sendError(HttpServletResponse response, Throwable error) throws IOException {
        int status = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
        String message = null;
        boolean logStackTrace = true;
        // HttpException and RuntimeHttpException carry their own status and are logged without a
        // stack trace.
        if (error instanceof HttpException) {
            status = ((HttpException) error).getResponseCode();
            message = error.getMessage();
            logStackTrace = false;
        } else if (error instanceof RuntimeHttpException) {
            status = ((RuntimeHttpException) error).getResponseCode();
            message = error.getMessage();
            logStackTrace = false;
        } else if (error instanceof ScanAppException) {
            status = status(((ScanAppException) error).getErrorCode());
            message = error.getMessage();
            logStackTrace = ((ScanAppException) error).isLogStackTrace();
        } else if (error instanceof ScanAppRTException) {
            status = status(((ScanAppRTException) error).getErrorCode());
            message = error.getMessage();
            logStackTrace = ((ScanAppRTException) error).isLogStackTrace();
        }
        if (logStackTrace)
            logger.error("REST call failed", error);
        else
            logger.info("REST call refused: {}", String.valueOf(error));
        // Once committed, headers and part of the body are already sent, so status and message can
        // no longer change; the error is only logged.
        if (response.isCommitted())
            return;
        if (sendStacktraceInfo()) {
            StringWriter trace = new StringWriter();
            error.printStackTrace(new PrintWriter(trace));
            message = trace.toString();
        } else if (message == null || status == HttpServletResponse.SC_INTERNAL_SERVER_ERROR) {
            message = genericErrorMsg();
        }
        // resetBuffer drops any unsent body the resource wrote but keeps headers, so the error
        // text is the only body.
        response.resetBuffer();
        response.setStatus(status);
        response.setContentType("text/plain;charset=UTF-8");
        response.getOutputStream().write(message.getBytes(StandardCharsets.UTF_8));
    }

    private static int status(ScanAppErrorCode code) {
        if (code == null)
            return HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
        switch (code) {
            case NO_SESSION:
            case INVALID_SESSION:
            case AUTHENTICATION_FAILURE:
                return HttpServletResponse.SC_UNAUTHORIZED;
            case INVALID_PAYLOAD:
                return HttpServletResponse.SC_BAD_REQUEST;
            case NO_LICENSE:
                return HttpServletResponse.SC_FORBIDDEN;
            case ASYNC_STATE_ERROR:
                return HttpServletResponse.SC_CONFLICT;
            default:
                return HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
        }
    }

    private static final class Route {
        final Pattern pattern;
        final List<String> parameterNames = new ArrayList<>();
        final String httpMethod;
        final Method method;
        final Object resource;

        Route(String template, String httpMethod, Method method, Object resource) {
            StringBuilder regex = new StringBuilder();
            // A placeholder is {name} or {name:regex}. Only the name before the colon is kept, the
            // regex part is ignored, and each placeholder matches one non-empty segment.
            Matcher m = Pattern.compile("\\{([^}/]+)\\}").matcher(template);
            int last = 0;
            while (m.find()) {
                // Literal text is quoted so characters such as . match only themselves:
                // /v1/batch/{uuid} becomes \Q/v1/batch/\E([^/]+)\Q\E.
                regex.append(Pattern.quote(template.substring(last, m.start()))).append("([^/]+)");
                parameterNames.add(m.group(1).split(":")[0].trim());
                last = m.end();
            }
            regex.append(Pattern.quote(template.substring(last)));
            this.pattern = Pattern.compile(regex.toString());
            this.httpMethod = httpMethod;
            this.method = method;
            this.resource = resource;
        }
    }
}
