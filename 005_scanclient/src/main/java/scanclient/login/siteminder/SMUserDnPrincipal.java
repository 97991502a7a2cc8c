/*
 * Holds the SMUSERDN value. SMLoginHelper builds it by reflection through this package-private
 * constructor.
 */
package scanclient.login.siteminder;

public class SMUserDnPrincipal extends SMPrincipal {
   SMUserDnPrincipal( final String name ) {
      super( name );
   }
}
