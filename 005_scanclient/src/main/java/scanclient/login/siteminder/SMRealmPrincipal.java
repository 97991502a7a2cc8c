/*
 * Holds the SMREALM value. SMLoginHelper builds it by reflection through this package-private
 * constructor.
 */
package scanclient.login.siteminder;

public class SMRealmPrincipal extends SMPrincipal {
   SMRealmPrincipal( final String name ) {
      super( name );
   }
}
