/*
 * Holds the SMAUTHDIRNAME value. SMLoginHelper builds it by reflection through this
 * package-private constructor.
 */
package scanclient.login.siteminder;

public class SMAuthDirNamePrincipal extends SMPrincipal {
   SMAuthDirNamePrincipal( final String name ) {
      super( name );
   }
}
