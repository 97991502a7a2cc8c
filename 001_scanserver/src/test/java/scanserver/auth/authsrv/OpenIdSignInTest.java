/*
 * Tests the auth server under its "openid" profile. There, /openid sends a caller who has not
 * signed in to the OAuth2 authorization path of the registered provider. After sign-in it stores a
 * Subject in the service context under a nonce carried in the redirect to /client-html. The
 * signed-in case uses Spring Security's oauth2Login post-processor, so no provider is contacted
 * and its attributes supply the user name and groups. The nested class starts its own application
 * context with its own properties.
 */
package scanserver.auth.authsrv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.oauth2Login;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.List;

import javax.security.auth.Subject;
import javax.servlet.ServletContext;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.NestedTestConfiguration;
import org.springframework.test.context.NestedTestConfiguration.EnclosingConfiguration;
import org.springframework.test.web.servlet.MockMvc;

import scanserver.auth.model.GroupPrincipal;
import scanserver.auth.model.UserPrincipal;

/** Sign-in by OpenID Connect: the auth server's profile "openid" (application-openid.properties). */
@SpringBootTest(classes = AuthsrvApplication.class)
@AutoConfigureMockMvc
@ActiveProfiles("openid")
class OpenIdSignInTest {

    @Autowired MockMvc mvc;
    @Autowired ServletContext ctx;

    @Test
    void withoutSignInTheOneProviderIsAsked() throws Exception {
        // The redirect goes to Spring's default authorization path, ending in the registration id.
        mvc.perform(get("/openid"))
            .andExpect(status().is3xxRedirection())
            .andExpect(redirectedUrl("http://localhost/oauth2/authorization/standin"));
    }

    @Test
    void signedInUserAndGroupsGoToTheServiceContextUnderTheNonce() throws Exception {
        MockServletContext serviceCtx = new MockServletContext();
        ((MockServletContext) ctx).registerContext("/service-html", serviceCtx);

        // oauth2Login() puts an authenticated OAuth2 user on the request. The test expects the
        // preferred_username and groups attributes to become the user and group principals.
        String location = mvc.perform(get("/openid").with(oauth2Login().attributes(a -> {
                a.put("preferred_username", "bob");
                a.put("groups", List.of("scan"));
            })))
            .andExpect(status().is3xxRedirection())
            .andReturn().getResponse().getRedirectedUrl();

        String prefix = "http://localhost:80/client-html?nonce=";
        assertTrue(location.startsWith(prefix), location);
        // Same lookup as with header sign-in: the text after the prefix is the attribute name in
        // the service context.
        Subject subject = (Subject) serviceCtx.getAttribute(location.substring(prefix.length()));
        assertEquals("bob", subject.getPrincipals(UserPrincipal.class).iterator().next().getName());
        assertEquals("scan", subject.getPrincipals(GroupPrincipal.class).iterator().next().getName());
    }

    /** A provider that Spring knows is set by its registration alone, with no provider settings. */
    @Nested
    @NestedTestConfiguration(EnclosingConfiguration.OVERRIDE)
    @SpringBootTest(classes = AuthsrvApplication.class, properties = {
        "app.preauth.header-name.user=false",
        "spring.security.oauth2.client.registration.github.client-id=auth-service",
        "spring.security.oauth2.client.registration.github.client-secret=auth-service-secret" })
    @AutoConfigureMockMvc
    class KnownProvider {

        // Because of the OVERRIDE setting, this class inherits none of the outer configuration,
        // including the "openid" profile. Its context and MockMvc are built only from the
        // properties above and the application's own files.
        @Autowired MockMvc mvc;

        @Test
        void withoutSignInTheRegisteredProviderIsAsked() throws Exception {
            // No provider URLs are set for this registration, so the redirect target comes from
            // the settings Spring already has for the registration id.
            mvc.perform(get("/openid"))
                .andExpect(status().is3xxRedirection())
                .andExpect(redirectedUrl("http://localhost/oauth2/authorization/github"));
        }
    }
}
