/*
 * Provides a Hibernate interceptor for the `getBatch` case; it returns null.
 */
package scanserver.util;

import org.hibernate.Interceptor;

public class HintsInterceptors
{
    public Interceptor createFor_getBatch() {
        return null;
    }
}
