/*
 * Builds a JAAS Subject from SiteMinder values read from the login environment. SMUSER is required
 * and becomes an SMUserPrincipal. Each of the six other parameters that is present adds one
 * principal of its matching SMPrincipal subclass, created by reflection through that class's
 * String constructor. The sm_show_login_on_error parameter decides whether a login dialog follows
 * a failure.
 */
package scanclient.login.siteminder;

import com.miriria.login.LoginHelper;
import com.miriria.login.LoginHelperException;

import java.lang.reflect.Constructor;

import javax.security.auth.Subject;

import org.apache.log4j.Logger;

public class SMLoginHelper implements LoginHelper {
   private static final Logger LOG = Logger.getLogger( SMLoginHelper.class );

   public static final String PARAM_AUTHDIRNAME = "SMAUTHDIRNAME";
   public static final String PARAM_AUTHDIROID = "SMAUTHDIROID";
   public static final String PARAM_REALM = "SMREALM";
   public static final String PARAM_REALMOID = "SMREALMOID";
   public static final String PARAM_SDOMAIN = "SMSDOMAIN";
   public static final String PARAM_USER = "SMUSER";
   public static final String PARAM_USERDN = "SMUSERDN";

   @Override
   public Subject getSubject( final LoginHelper.Environment environment ) throws LoginHelperException {
      final String smUser = environment.getParameter( PARAM_USER );

      // A missing or empty user stops the login before any Subject is built.
      if ( smUser == null || smUser.equals( "" ) ) {
         throw new LoginHelperException( "No value in environment for parameter " + PARAM_USER );
      }

      final Subject subject = new Subject();
      subject.getPrincipals().add( new SMUserPrincipal( smUser ) );

      setPrincipalFromEnv( PARAM_AUTHDIRNAME, SMAuthDirNamePrincipal.class, environment, subject );
      setPrincipalFromEnv( PARAM_AUTHDIROID, SMAuthDirOidPrincipal.class, environment, subject );
      setPrincipalFromEnv( PARAM_REALM, SMRealmPrincipal.class, environment, subject );
      setPrincipalFromEnv( PARAM_REALMOID, SMRealmOidPrincipal.class, environment, subject );
      setPrincipalFromEnv( PARAM_SDOMAIN, SMSdomainPrincipal.class, environment, subject );
      setPrincipalFromEnv( PARAM_USERDN, SMUserDnPrincipal.class, environment, subject );

      return subject;
   }

   /**
    * A null value skips the parameter, but an empty string is still added as a principal, unlike
    * the user check. Each value found is logged in full.
    */
   private static void setPrincipalFromEnv( final String parameter, // EG: PARAM_USERDN
                                            final Class<? extends SMPrincipal> subclass, // EG: SMUserDnPrincipal
                                            final LoginHelper.Environment environment,
                                            final Subject subject ) throws LoginHelperException {
      final String val = environment.getParameter( parameter );

      if ( val != null ) {
         LOG.info( String.format( "Found SiteMinder parameter %s with value %s",
                                  parameter, val ) );
         try {
            // getDeclaredConstructor also finds the package-private constructors these subclasses
            // declare. A subclass without a (String) constructor raises an exception that is
            // wrapped here and fails the whole getSubject call.
            final Constructor<? extends SMPrincipal> constructor =
               subclass.getDeclaredConstructor( String.class );
            subject.getPrincipals().add( constructor.newInstance( val ) );
         } catch ( Exception e ) {
            throw new LoginHelperException(
               "Error while adding principal of class " + subclass.getName(), e );
         }
      }
   }

   @Override
   public boolean displayLoginDialogOnFailure( final LoginHelper.Environment environment ) {
      // A missing value, or any text other than "true" in any letter case, gives false.
      return Boolean.parseBoolean( environment.getParameter( "sm_show_login_on_error" ) );
   }
}
