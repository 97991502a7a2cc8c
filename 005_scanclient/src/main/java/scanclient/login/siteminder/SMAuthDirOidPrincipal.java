/*
 * Holds the SMAUTHDIROID value. SMLoginHelper builds it by reflection through this package-private
 * constructor.
 */
package scanclient.login.siteminder;

public class SMAuthDirOidPrincipal extends SMPrincipal {
   SMAuthDirOidPrincipal( final String name ) {
      super( name );
   }
}
