/*
 * Holds the SMREALMOID value. SMLoginHelper builds it by reflection through this package-private
 * constructor.
 */
package scanclient.login.siteminder;

public class SMRealmOidPrincipal extends SMPrincipal {
   SMRealmOidPrincipal( final String name ) {
      super( name );
   }
}
