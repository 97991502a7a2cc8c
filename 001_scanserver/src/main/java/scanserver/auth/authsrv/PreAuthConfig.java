/*
 * Authenticates requests from identity headers and is active only when
 * app.preauth.header-name.user is set. A request header filter takes the user name from that
 * header and passes it to the authentication manager. The manager's pre-authenticated provider
 * calls the nested details service, which scans every header of the current request. That service
 * wraps email, domain, name, extra and group values as Principals inside PreAuthority objects. The
 * resulting User is what the controller's /preauth endpoint unwraps into a Subject.
 */
package scanserver.auth.authsrv;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.builders.WebSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.AuthenticationUserDetailsService;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.web.authentication.preauth.PreAuthenticatedAuthenticationProvider;
import org.springframework.security.web.authentication.preauth.PreAuthenticatedAuthenticationToken;
import org.springframework.security.web.authentication.preauth.RequestHeaderAuthenticationFilter;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import scanserver.auth.model.DomainPrincipal;
import scanserver.auth.model.EmailPrincipal;
import scanserver.auth.model.GenericPrincipal;
import scanserver.auth.model.GroupPrincipal;
import scanserver.auth.model.NamePrincipal;

@EnableWebSecurity
@ConditionalOnProperty(prefix = "app", name = "preauth.header-name.user")
public class PreAuthConfig extends BasicAuthSrvConfig {

    String userPrincipalHeader;

    private PreAuthenticatedAuthenticationProvider preAuthenticatedProvider;

    @Autowired
    public PreAuthConfig(
        @Value("${app.preauth.header-name.user}") String userPrincipalHeader,
        @Value("${app.preauth.header-name.group}") String groupPrincipalHeader,
        @Value("${app.preauth.header-name.email:#{null}}") String emailPrincipalHeader,
        @Value("${app.preauth.header-name.domain:#{null}}") String domainPrincipalHeader,
        @Value("${app.preauth.header-name.name:#{null}}") String namePrincipalHeader,
        @Value("${app.preauth.header-name.principals:}") String[] otherPrincipalsHeaders
    ){
        this.userPrincipalHeader = userPrincipalHeader;

        if(otherPrincipalsHeaders == null) otherPrincipalsHeaders = new String[0];

        // The provider is built here rather than as a bean and is registered with the
        // authentication manager in configure(AuthenticationManagerBuilder).
        this.preAuthenticatedProvider = new PreAuthenticatedAuthenticationProvider();
        this.preAuthenticatedProvider.setPreAuthenticatedUserDetailsService(
            new PreAuthUserDetailsService(groupPrincipalHeader, emailPrincipalHeader, domainPrincipalHeader, namePrincipalHeader, Arrays.asList(otherPrincipalsHeaders))
        );

    }

    public void configure(AuthenticationManagerBuilder auth) {
        auth.authenticationProvider(preAuthenticatedProvider);
    }

    @Override
    protected void configure(HttpSecurity http) throws Exception {
        super.configure(http);

        RequestHeaderAuthenticationFilter filter = new RequestHeaderAuthenticationFilter();
        filter.setPrincipalRequestHeader(this.userPrincipalHeader);
        // A failed header authentication ends the request instead of letting it continue
        // unauthenticated down the filter chain.
        filter.setContinueFilterChainOnUnsuccessfulAuthentication(false);
        // authenticationManager() includes the provider added in
        // configure(AuthenticationManagerBuilder), so the filter's token reaches the details
        // service.
        filter.setAuthenticationManager(authenticationManager());
        http.addFilter(filter);
    }

    @Override
    public void configure(WebSecurity web) throws Exception {
        // Skip the security filters (and so the preauth header check) for these paths
        web.ignoring()
            .antMatchers("/login","/unauthorized", "/error", "/error.html", "/unauthorized.html", "/healthcheck");
    }


    private static class PreAuthUserDetailsService implements AuthenticationUserDetailsService<PreAuthenticatedAuthenticationToken> {

        String groupPrincipalHeader;
        String emailPrincipalHeader;
        String domainPrincipalHeader;
        String namePrincipalHeader;
        List<String> otherPrincipalsHeaders;

        public PreAuthUserDetailsService(
            String groupPrincipalHeader,
            String emailPrincipalHeader,
            String domainPrincipalHeader,
            String namePrincipalHeader,
            List<String> otherPrincipalsHeaders) {

            this.groupPrincipalHeader = groupPrincipalHeader;
            this.emailPrincipalHeader = emailPrincipalHeader;
            this.domainPrincipalHeader = domainPrincipalHeader;
            this.namePrincipalHeader = namePrincipalHeader;
            this.otherPrincipalsHeaders = otherPrincipalsHeaders;

        }

        /**
         * Reads all headers of the current request and populates the UserDetails with
         * principal and group authorities from the configured headers.
         */
        @Override
        public UserDetails loadUserDetails(PreAuthenticatedAuthenticationToken token) throws UsernameNotFoundException {
            Collection<GrantedAuthority> authorities = new ArrayList<>();
            // The token carries only the user name, so the other headers come from the request
            // bound to the current thread; this works only while the call runs inside that
            // request.
            HttpServletRequest request = ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
            Enumeration<String> headerNames = request.getHeaderNames();
            while(headerNames.hasMoreElements()) {
                // Header names are lowercased before use, so a GenericPrincipal gets the lowercase
                // name (X-Team becomes x-team), while matching ignores case anyway.
                String header = headerNames.nextElement().toLowerCase();
                Principal principal = null;
                // The else-if chain gives each header at most one principal, checked in the order
                // email, domain, name, extra.
                if(header.equalsIgnoreCase(this.emailPrincipalHeader)){
                    principal = new EmailPrincipal(request.getHeader(header));
                } else if(header.equalsIgnoreCase(this.domainPrincipalHeader)){
                    principal = new DomainPrincipal(request.getHeader(header));
                } else if(header.equalsIgnoreCase(this.namePrincipalHeader)){
                    principal = new NamePrincipal(request.getHeader(header));
                } else if(this.otherPrincipalsHeaders.stream().anyMatch(header::equalsIgnoreCase)){
                    principal = new GenericPrincipal(header, request.getHeader(header));
                }
                if(principal != null) authorities.add(new PreAuthority(principal));

                // This is checked apart from the chain above, so a header configured as both, for
                // example, name and group yields both kinds of principal.
                if(header.equalsIgnoreCase(this.groupPrincipalHeader)){
                    // Values are split on commas without trimming: a,b gives groups a and b, while
                    // a, b gives a and " b" with a leading space.
                    String[] groups = request.getHeader(header).split(",");
                    for (String group: groups){
                        authorities.add(new PreAuthority(new GroupPrincipal(group)));
                    }
                }
            }

            // The user name is the user header value supplied by the filter; the password is empty
            // because no credentials are checked here.
            return new User(token.getPrincipal().toString(), "", authorities);
        }
    }

    /**
     * Wraps a Principal as a Spring authority so it survives in the User's authority list; its
     * authority string is just the principal's name, so a group admins gives the authority admins.
     */
    public static class PreAuthority implements GrantedAuthority {
        Principal principal;

        public PreAuthority(Principal principal) {
            this.principal = principal;
        }
        public Principal getPrincipal() {
            return principal;
        }
        @Override
        public String getAuthority() {
            return principal.getName();
        }


    }

}
