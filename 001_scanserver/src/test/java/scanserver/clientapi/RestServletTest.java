/*
 * Tests how RestServlet dispatches calls. Before the servlet is initialized, a JAX-RS-annotated
 * resource class is registered under API version "v9". Each call then builds a mock request whose
 * path info selects the version, the resource path and the HTTP method. Resource methods answer
 * through RestCallContext, which carries path-template values and query parameters. The tests
 * check that a return object becomes the body and that an HttpException or a bad parameter becomes
 * the status.
 */
package scanserver.clientapi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import scanserver.HttpException;
import scanserver.HttpStatusCode;

/** Routing of REST calls to resource methods, their parameters, results and refusals. */
class RestServletTest {

    @Path("things")
    public static class ThingResource {
        @Path("batch/{uuid}")
        @POST
        public void create(RestCallContext ctx) {
            // uuid comes from the {uuid} template segment and n from the query. For batch/abc-1
            // with n=7 the body is "abc-1/7".
            ctx.setReturnObject(ctx.getParameter("uuid") + "/" + ctx.getParameterAsInt("n"));
        }

        @Path("secret")
        @GET
        public void secret(RestCallContext ctx) throws HttpException {
            // Always refuses, so the test can check that the servlet keeps the exception's status.
            throw new HttpException(HttpStatusCode.NotAuthorized);
        }
    }

    /**
     * Shared by all tests. register() adds the API through the static addRestApi before it calls
     * init.
     */
    private static final RestServlet servlet = new RestServlet();

    @BeforeAll
    static void register() throws Exception {
        RestServlet.addRestApi(new RestApi("v9") {
            {
                addResourceClass(ThingResource.class);
            }
        });
        servlet.init();
    }

    private static MockHttpServletResponse call(String method, String pathInfo, String query) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest(method, "/rest" + pathInfo);
        // MockHttpServletRequest does not derive path info from the URI, so it is set by hand to
        // match the "/rest" suffix.
        request.setPathInfo(pathInfo);
        // A null query leaves n absent, which the 400 case below depends on.
        if (query != null)
            request.setParameter("n", query);
        MockHttpServletResponse response = new MockHttpServletResponse();
        servlet.service(request, response);
        return response;
    }

    @Test
    void pathTemplateAndQueryReachTheResourceMethod() throws Exception {
        MockHttpServletResponse response = call("POST", "/v9/things/batch/abc-1", "7");
        assertEquals(200, response.getStatus());
        assertEquals("abc-1/7", response.getContentAsString());
    }

    @Test
    void wrongMethodOrPathIsNotFoundAndRefusalKeepsItsStatus() throws Exception {
        // A GET on a POST-only path and an unknown version both give 404, while a missing n makes
        // the resource call fail with 400.
        assertEquals(404, call("GET", "/v9/things/batch/abc-1", "7").getStatus());
        assertEquals(404, call("POST", "/v8/things/batch/abc-1", "7").getStatus());
        assertEquals(HttpStatusCode.NotAuthorized.getResponseCode(), call("GET", "/v9/things/secret", null).getStatus());
        assertEquals(400, call("POST", "/v9/things/batch/abc-1", null).getStatus());
    }
}
