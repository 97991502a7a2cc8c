/*
 * Base for the SiteMinder principals: it keeps the one name a subclass passes up and returns it
 * from getName.
 */
package scanclient.login.siteminder;

import java.io.Serializable;
import java.security.Principal;

public abstract class SMPrincipal implements Principal, Serializable {
   private final String name;

   protected SMPrincipal( final String name ) {
      this.name = name;
   }

   @Override
   public String getName() {
      return name;
   }
}
