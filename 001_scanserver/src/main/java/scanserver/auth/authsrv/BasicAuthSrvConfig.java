package scanserver.auth.authsrv;

import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;

/**
 * Basic configuration for authentication module
 */
public class BasicAuthSrvConfig extends WebSecurityConfigurerAdapter {

    /**
     * Configures security for web access
     */
    @Override
    protected void configure(HttpSecurity http) throws Exception {
        // disables CSRF, formLogin and HTTP Basic Authentication.
        http.csrf().disable().httpBasic().disable().formLogin().disable().authorizeRequests()
            .antMatchers("/login", "/unauthorized", "/error", "/error.html", "/unauthorized.html", "/healthcheck").permitAll()
            .anyRequest().authenticated();
    }
}
