/*
 * Holds the SMSDOMAIN value. SMLoginHelper builds it by reflection through this package-private
 * constructor.
 */
package scanclient.login.siteminder;

public class SMSdomainPrincipal extends SMPrincipal {
   SMSdomainPrincipal( final String name ) {
      super( name );
   }
}
