/*
 * Starts the authentication service as a Spring Boot application, either standalone through main
 * or deployed as a WAR in a servlet container.
 */
package scanserver.auth.authsrv;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;

@SpringBootApplication
public class AuthsrvApplication extends SpringBootServletInitializer {

	public static void main(String[] args) {
		SpringApplication.run(AuthsrvApplication.class, args);
	}

}
