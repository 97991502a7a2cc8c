/*
 * Adds OAuth2/OpenID login on top of the shared access rules when the OAuth2 condition holds.
 * Exactly one client registration is allowed. Its authorization endpoint becomes the login page,
 * so unauthenticated users go straight to the provider. Success redirects to the controller's
 * /openid endpoint, and failure redirects to the configured failure URL.
 */
package scanserver.auth.authsrv;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.security.oauth2.client.OAuth2ClientProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationFailureHandler;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationSuccessHandler;

@EnableWebSecurity
@Conditional(EnableOAuth2Condition.class)
public class OpenIdConnectConfig extends BasicAuthSrvConfig {

    @Autowired OAuth2ClientProperties props;
    @Value("${app.auth.failure-url}") String failureUrl;

    @Override
    protected void configure(HttpSecurity http) throws Exception {
        super.configure(http);

        // when using external authentication, redirect automatically
        if(props.getRegistration().size() == 1){
            // The single registration id, for example main, gives the login page
            // /oauth2/authorization/main.
            String provider = props.getRegistration().keySet().iterator().next();
            http.oauth2Login()
                .loginPage("/oauth2/authorization/"+provider)
                .successHandler(successHandler())
                .failureHandler(failureHandler());
        }else {
            // Zero registrations, or more than one, abort building the security configuration, so
            // the application does not start.
            throw new Exception("0 or more than 1 OAuth2 providers have been configured. This is unsupported.");
        }
    }

    @Bean
    SimpleUrlAuthenticationSuccessHandler successHandler(){
        return new SimpleUrlAuthenticationSuccessHandler("/openid");
    }

    @Bean
    SimpleUrlAuthenticationFailureHandler failureHandler() {
        return new SimpleUrlAuthenticationFailureHandler(failureUrl);
    }


}
