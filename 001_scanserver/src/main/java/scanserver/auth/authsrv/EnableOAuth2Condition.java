/*
 * Enables the OpenID configuration only when a map-backed property source defines a key starting
 * with spring.security.oauth2, such as a client registration. The environment is cast to
 * AbstractEnvironment, so any other environment type makes the check fail.
 */
package scanserver.auth.authsrv;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.env.AbstractEnvironment;
import org.springframework.core.env.Environment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.PropertySource;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class EnableOAuth2Condition implements Condition {

    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
        Environment env = context.getEnvironment();
        for (PropertySource<?> propertySource: ((AbstractEnvironment)env).getPropertySources()){
            if(propertySource instanceof MapPropertySource){
                for (String propertyName: ((MapPropertySource)propertySource).getSource().keySet()){
                    // The first matching key is enough; its value is never checked.
                    if(propertyName.startsWith("spring.security.oauth2"))return true;
                }
            }

        }
        return false;
    }
}
