package daltetec.model.release;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * runtime annotation for fields, holding the name of a release parameter.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ReleaseParamName {
    // Runtime retention lets the name be read by reflection from annotated fields.
    public String value();
}
