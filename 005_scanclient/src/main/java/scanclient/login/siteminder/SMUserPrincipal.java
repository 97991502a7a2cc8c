/*
 * Holds the required SMUSER value and is the first principal that SMLoginHelper adds to each
 * Subject.
 */
package scanclient.login.siteminder;

public class SMUserPrincipal extends SMPrincipal {
   SMUserPrincipal( final String name ) {
      super( name );
   }
}
