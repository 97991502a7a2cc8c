/*
 * Spring Boot tests of the auth server's HTTP routes, run through MockMvc against a mock servlet
 * context. Each sign-in test registers a second mock context at /service-html and calls /preauth
 * with forwarded identity headers. It then reads the nonce from the redirect to /client-html and
 * looks that nonce up as an attribute of the registered context to get the Subject built from the
 * headers. The remaining tests show that a request without the user header is refused and that the
 * health check answers openly.
 */
package scanserver.auth.authsrv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.stream.Collectors;

import javax.security.auth.Subject;
import javax.servlet.ServletContext;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockServletContext;
import org.springframework.security.web.authentication.preauth.PreAuthenticatedCredentialsNotFoundException;
import org.springframework.test.web.servlet.MockMvc;

import scanserver.auth.model.GenericPrincipal;
import scanserver.auth.model.GroupPrincipal;
import scanserver.auth.model.UserPrincipal;

/** The auth server's routes with its own settings (application.properties: sign-in by header), and one more principal header. */
@SpringBootTest(classes = AuthsrvApplication.class, properties = "app.preauth.header-name.principals=X-Forwarded-Team")
@AutoConfigureMockMvc
class AuthenticationControllerTest {

    @Autowired MockMvc mvc;
    /**
     * The application's own context; the tests cast it to MockServletContext so they can register
     * the service context that receives the Subject.
     */
    @Autowired ServletContext ctx;

    @Test
    void preauthHeaderHandsTheSubjectToTheServiceContextAndRedirectsWithItsNonce() throws Exception {
        // A fresh context per test, so an attribute found under the nonce can only come from this
        // request.
        MockServletContext serviceCtx = new MockServletContext();
        ((MockServletContext) ctx).registerContext("/service-html", serviceCtx);

        String location = mvc.perform(get("/preauth")
                .header("X-Forwarded-User", "alice")
                .header("X-Forwarded-Groups", "scan,admin"))
            .andExpect(status().is3xxRedirection())
            .andReturn().getResponse().getRedirectedUrl();

        // Host and port 80 come from MockMvc's default request; the nonce is everything after this
        // prefix.
        String prefix = "http://localhost:80/client-html?nonce=";
        assertTrue(location.startsWith(prefix), location);
        String nonce = location.substring(prefix.length());
        Subject subject = (Subject) serviceCtx.getAttribute(nonce);
        assertEquals("alice", subject.getPrincipals(UserPrincipal.class).iterator().next().getName());
        // Both groups arrive in one comma-separated header. They are sorted before the comparison
        // because the Subject's principal set has no fixed order, so "scan,admin" reads as
        // "[admin, scan]".
        assertEquals("[admin, scan]", subject.getPrincipals(GroupPrincipal.class).stream()
            .map(GroupPrincipal::getName).sorted().collect(Collectors.toList()).toString());
    }

    @Test
    void aConfiguredPrincipalHeaderGivesItsPrincipal() throws Exception {
        MockServletContext serviceCtx = new MockServletContext();
        ((MockServletContext) ctx).registerContext("/service-html", serviceCtx);

        String location = mvc.perform(get("/preauth")
                .header("X-Forwarded-User", "alice")
                .header("X-Forwarded-Team", "red"))
            .andReturn().getResponse().getRedirectedUrl();

        // Cuts the nonce after "nonce=" (6 characters) rather than after a full prefix, since this
        // test does not check the redirect target.
        Subject subject = (Subject) serviceCtx.getAttribute(location.substring(location.indexOf("nonce=") + 6));
        assertEquals("[red]", subject.getPrincipals(GenericPrincipal.class).stream()
            .map(GenericPrincipal::getName).collect(Collectors.toList()).toString());
    }

    @Test
    void preauthWithoutTheHeaderIsRefused() {
        // The missing-credentials error is accepted either when thrown directly or when it is the
        // cause of the exception MockMvc passes on.
        Exception e = assertThrows(Exception.class, () -> mvc.perform(get("/preauth")));
        assertTrue(e instanceof PreAuthenticatedCredentialsNotFoundException
            || e.getCause() instanceof PreAuthenticatedCredentialsNotFoundException, e.toString());
    }

    @Test
    void healthcheckAnswersWithoutSignIn() throws Exception {
        // No headers are sent, so an OK answer here shows that the route needs no sign-in.
        mvc.perform(get("/healthcheck"))
            .andExpect(status().isOk())
            .andExpect(content().string("SERVICE IS UP"));
    }
}
