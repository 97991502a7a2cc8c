/*
 * Finishes a login by turning the authenticated identity into a Subject and handing it to a
 * separate HTML service web application. The OpenID endpoint and the pre-auth endpoint each
 * extract a user name and a list of extra principals from their Spring Security token. Both then
 * call prepareSubjectAndRedirect. That method stores the Subject as an attribute of the other
 * application's ServletContext under a random nonce, then redirects the browser to the client
 * application with that nonce in the query string. The two applications share the Subject only
 * through that cross-context attribute, which the other side must look up by the nonce.
 */
package scanserver.auth.authsrv;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.security.auth.Subject;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.oauth2.client.authentication.OAuth2AuthenticationToken;
import org.springframework.security.web.authentication.preauth.PreAuthenticatedAuthenticationToken;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import scanserver.auth.model.GroupPrincipal;
import scanserver.auth.model.SubjectBuilder;

/**
 * Spring MVC controller with current authentication (either OpenID or preAuth)
 */
@Controller
public class AuthenticationController {


    private Logger logger = LoggerFactory.getLogger("AuthenticationService");

    @Autowired ServletContext ctx;
    @Autowired HttpServletRequest request;
    @Autowired HttpServletResponse response;
    @Value("${app.client-html.context}") String clientAppPath;
    /**
     * Context path of the application whose ServletContext receives the Subject; a leading slash
     * is added before the lookup when it is missing.
     */
    @Value("${app.service-html.context}") String htmlServiceContext;

    /**
     * Attribute names read from the OpenID user for the user name and the groups; both default to
     * the empty string when the properties are unset.
     */
    @Value("${app.auth.username.property-name:}") String usernameProperty;
    @Value("${app.auth.groups.property-name:}") String groupsProperty;


    public AuthenticationController() {
        try {
            // One digest instance is created per controller and shared by all requests, which is
            // why its use in prepareSubjectAndRedirect is synchronized.
            this.sha256 = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            logger.error("SHA256 is not supported. The used JVM must support SHA256.");
            throw new RuntimeException(e);
        }

    }

    private MessageDigest sha256;


    @GetMapping("/healthcheck")
    @ResponseBody
    public String healthcheck() {
        logger.info("Healthcheck endpoint called");
        return "SERVICE IS UP";
    }


    /**
     * Answers 404 with no body; the security configuration still lets this path through without
     * authentication.
     */
    @GetMapping("/login")
    public ResponseEntity<Object> login() {
        return ResponseEntity
            .status(HttpStatus.NOT_FOUND)
            .build();
    }


    @GetMapping("/unauthorized")
    public String unauthorized(Model model) {
        return "unauthorized.html";
    }


    @GetMapping("/openid")
    @ResponseBody
    public void postOpenId(OAuth2AuthenticationToken authentication) throws IOException {
        logger.info("User authenticated");
        debugToken(authentication);

        // Reads the user name under the configured attribute name; an absent attribute yields
        // null, and a non-String value makes the cast fail.
        String namePrincipal = (String) authentication.getPrincipal().getAttribute(usernameProperty);
        logger.info("Name principal "+namePrincipal);

        Collection<String> groups = authentication.getPrincipal().getAttribute(groupsProperty);
        // A missing groups attribute becomes an empty list, so a user without groups still gets a
        // Subject.
        if (groups == null) groups = Collections.emptyList();
        logger.info(groups.size()+" groups found.");

        this.prepareSubjectAndRedirect(namePrincipal, groups.stream().map(GroupPrincipal::new).collect(Collectors.toList()));
    }

    @GetMapping("/preauth")
    @ResponseBody
    public void postPreAuth(PreAuthenticatedAuthenticationToken token) throws IOException {
        logger.info("User authenticated");
        debugToken(token);

        // The principal is the User built by PreAuthConfig's details service, whose authorities
        // carry the principals taken from the request headers.
        User user = (User) token.getPrincipal();
        logger.info("Name principal "+user.getUsername());

        // Only PreAuthority authorities hold a Principal, so any other authority type is dropped
        // before unwrapping.
        Collection<Principal> otherPrincipals = user.getAuthorities().stream()
            .filter(auth -> PreAuthConfig.PreAuthority.class.isAssignableFrom(auth.getClass()))
            .map(authority -> {
                PreAuthConfig.PreAuthority auth = (PreAuthConfig.PreAuthority) authority;
                return auth.getPrincipal();
            })
            .collect(Collectors.toList());
        logger.info("Found {} other principals", otherPrincipals.size());
        if(logger.isDebugEnabled())
            for (Principal principal : otherPrincipals) {
                logger.debug(principal.toString());
            }
        this.prepareSubjectAndRedirect(user.getUsername(), otherPrincipals);

    }

    private void prepareSubjectAndRedirect(String userPrincipal, Collection<Principal> otherPrincipals) throws IOException {
        // getContext needs a path that starts with a slash, so a value such as html becomes /html;
        // it returns null when the container disallows cross-context access or has no such
        // context.
        ServletContext htmlServiceCtx = ctx.getContext(htmlServiceContext.startsWith("/")?htmlServiceContext:"/"+htmlServiceContext);
        logger.info("Preparing service context");
        if(htmlServiceCtx != null) {
            Subject subject = new SubjectBuilder()
                .addUser(userPrincipal)
                .addPrincipals(otherPrincipals)
                .build();


            // the nonce is the key under which the subject is shared with the html service context
            String uuidA = UUID.randomUUID().toString();
            // The two UUID strings are concatenated and hashed, and the 32-byte SHA-256 result
            // Base64-encodes to a 44-character nonce.
            String uuidB = UUID.randomUUID().toString();
            String nonce;
            // MessageDigest is not thread-safe and one controller instance serves concurrent
            // requests, so digest calls are serialized; digest also resets the instance for the
            // next call.
            synchronized (sha256) {
                nonce = Base64.getEncoder().encodeToString(sha256.digest((uuidA+uuidB).getBytes()));
            }
            // The nonce is the only key to this Subject in the other application's context, so it
            // must reach the client unchanged through the redirect below.
            htmlServiceCtx.setAttribute(nonce, subject);
            logger.debug("Ctx.setattribute success");

            response.sendRedirect(
                request.getScheme() + "://"
                    + request.getServerName() + ":"
                    + request.getServerPort() + "/"
                    + clientAppPath + "?nonce=" + nonce);
            logger.info("Redirect to {}", clientAppPath);
        } else {
            logger.info("Fail, html ctx not available");
            // Without the other context no login can complete, so the request fails here instead
            // of redirecting.
            throw new RuntimeException("Authentication service requires cross context to be enabled for all container applications. Check: https://tomcat.apache.org/tomcat-8.5-doc/config/context.html");
        }
    }

    /**
     * Logs a description of the token or principal at debug level
     * @param token a token or principal
     */
    private void debugToken(Object token){
        // Serialization is attempted only when debug logging is on, because it builds a new
        // ObjectMapper on every call.
        if(logger.isDebugEnabled()) {
            try {
                logger.debug("Serialization token:");
                ObjectMapper serializer = new ObjectMapper();
                String serializedToken = serializer.writeValueAsString(token);
                logger.debug(serializedToken);
            } catch (Throwable e) {
                logger.debug("Jackson serialization failed, printing as string");
                logger.debug(token.toString());
            }
        }
    }



}
