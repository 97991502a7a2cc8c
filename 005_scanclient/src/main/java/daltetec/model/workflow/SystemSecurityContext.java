/*
 * A single shared security context for system actions; the private constructor leaves INSTANCE as
 * the only instance.
 */
package daltetec.model.workflow;

import com.miriria.workflow.SecurityContext;

public final class SystemSecurityContext extends SecurityContext {

    public static final SystemSecurityContext INSTANCE = new SystemSecurityContext();

    private SystemSecurityContext() {
    }

}
