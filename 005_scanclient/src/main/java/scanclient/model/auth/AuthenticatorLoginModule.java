/*
 * Models one JAAS login module entry: a module name, a control flag and a set of name/value
 * options, some of which are password options. The public option methods and clone and backup
 * reach the set through getModuleOptions, which creates an empty HashSet on first use. clone and
 * backup both rebuild the set from per-option clones, so the copy's set can change without
 * touching the original. Password option values are stored in the form returned by
 * EncryptUtils.encryptString and turned back only by getDecryptedValue.
 */
package scanclient.model.auth;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.security.auth.login.AppConfigurationEntry;

import scanclient.model.AbstractUniqueEntity;
import scanclient.util.EncryptUtils;

public class AuthenticatorLoginModule extends AbstractUniqueEntity {
	private String loginModule;

	private LoginModuleControlFlag moduleFlag;

	private Set<LoginModuleOption> moduleOptions;

	AuthenticatorLoginModule(){}

	public AuthenticatorLoginModule( String loginModule, LoginModuleControlFlag moduleFlag, Set<LoginModuleOption> moduleOptions ){
		this.loginModule = loginModule;
		this.moduleFlag = moduleFlag;
		this.moduleOptions = moduleOptions;
	}

	/**
	 * Overridden clone method
	 */
	@Override
	public AuthenticatorLoginModule clone(){
		// Options are copied one by one into a fresh set so that adding or removing options on the
		// clone leaves this module's set alone; the flag is an enum constant and can be shared.
		AuthenticatorLoginModule clone = (AuthenticatorLoginModule) super.clone();
		clone.moduleFlag = this.moduleFlag;
		clone.moduleOptions = new HashSet<>();
		for( LoginModuleOption moduleOption : this.getModuleOptions() )
			clone.moduleOptions.add( moduleOption.clone() );
		return clone;
	}

	/**
	 * Overridden backup method
	 */
	@Override
	public AuthenticatorLoginModule backup(){
		// Same option copying as clone, applied to whatever super.backup returns.
		AuthenticatorLoginModule backup = (AuthenticatorLoginModule) super.backup();
		backup.moduleFlag = this.moduleFlag;
		backup.moduleOptions = new HashSet<>();
		for( LoginModuleOption moduleOption : this.getModuleOptions() )
			backup.moduleOptions.add( moduleOption.clone() );
		return backup;
	}

	/**
	 * Compares two AuthenticatorLoginModules
	 */
	public boolean equalsWithAuthenticatorLoginModule( AuthenticatorLoginModule obj ){
		if( this == obj ){
			return true;
		}
		if( obj == null ){
			return false;
		}

		final AuthenticatorLoginModule other = obj;

		if( this.loginModule == null ){
			if( other.loginModule != null ){
				return false;
			}
		}
		else if( !this.loginModule.equals( other.loginModule ) ){
			return false;
		}

		if( this.moduleFlag != other.moduleFlag ){
			return false;
		}

		// From here the raw field is compared, not the lazily created set, so a module whose set
		// is still null does not equal one holding an empty set.
		if( this.moduleOptions == other.moduleOptions ){
			return true;
		}
		if( this.moduleOptions == null ){
			return false;
		}
		if( !this.moduleOptions.equals( other.moduleOptions ) ){
			return false;
		}

		return true;
	}

	public String getLoginModule(){
		return loginModule;
	}

	private void setLoginModule( String loginModule ){
		this.loginModule = loginModule;
	}

	public void setLoginModule( String loginModule, LoginModuleControlFlag moduleFlag, Set<LoginModuleOption> moduleOptions ){
		this.loginModule = loginModule;
		this.moduleFlag = moduleFlag;
		this.moduleOptions = moduleOptions;
	}

	private String getModuleFlag(){
		// Exposes the flag as its enum name, e.g. SUFFICIENT becomes "SUFFICIENT", with null kept
		// as null.
		return this.moduleFlag != null ? this.moduleFlag.name() : null;
	}

	private void setModuleFlag( String moduleFlag ){
		// valueOf needs the exact constant name; a string such as "required" throws
		// IllegalArgumentException.
		LoginModuleControlFlag flag = moduleFlag != null ? LoginModuleControlFlag.valueOf( moduleFlag ) : null;
		this.moduleFlag = flag;
	}

	public LoginModuleControlFlag getLoginModuleControlFlag(){
		return moduleFlag;
	}

	private Set<LoginModuleOption> getModuleOptions(){
		if( moduleOptions == null )
			moduleOptions = new HashSet<>();
		return moduleOptions;
	}

	private void setModuleOptions( Set<LoginModuleOption> moduleOptions ){
		this.moduleOptions = moduleOptions;
	}

	public Set<LoginModuleOption> getLoginModuleOptions(){
		// Read-only view of the live set: later adds and removes through this module show up in
		// it, but callers cannot change it through the view.
		return Collections.unmodifiableSet( this.getModuleOptions() );
	}

	public LoginModuleOption getLoginModuleOptionByName( String name ){
		// Linear scan returning the first option whose name matches; because set equality also
		// covers value and password, two options may share a name, and which one is found then
		// depends on HashSet order. An option with a null name throws NullPointerException here.
		for( LoginModuleOption lmo : this.getModuleOptions() ){
			if( lmo.getName().equals( name ) )
				return lmo;
		}
		return null;
	}

	public LoginModuleOption removeLoginModuleOptionByName( String name ){
		LoginModuleOption lmo = this.getLoginModuleOptionByName( name );
		if( lmo != null )
			this.getModuleOptions().remove( lmo );
		return lmo;
	}

	public void addLoginModuleOption( LoginModuleOption moduleOption ){
		// The set drops an option equal to one already held, meaning same name, stored value and
		// password flag.
		this.getModuleOptions().add( moduleOption );
	}

	/**
	 * Mirrors the four JAAS control flags one to one; getJaasFlag hands back the matching
	 * AppConfigurationEntry constant.
	 */
	public enum LoginModuleControlFlag{
		REQUIRED( AppConfigurationEntry.LoginModuleControlFlag.REQUIRED ),
		REQUISITE( AppConfigurationEntry.LoginModuleControlFlag.REQUISITE ),
		SUFFICIENT( AppConfigurationEntry.LoginModuleControlFlag.SUFFICIENT ),
		OPTIONAL( AppConfigurationEntry.LoginModuleControlFlag.OPTIONAL );

		private LoginModuleControlFlag( AppConfigurationEntry.LoginModuleControlFlag flag ){
			this.flag = flag;
		}

		private AppConfigurationEntry.LoginModuleControlFlag flag;

		public AppConfigurationEntry.LoginModuleControlFlag getJaasFlag(){
			return flag;
		}

	}

	public static class LoginModuleOption implements Cloneable{
		private String name;
		private String value;
		private boolean password = false;

		LoginModuleOption(){}

		public LoginModuleOption( String moduleOptionName, String value, boolean password ){
			this.name = moduleOptionName;
			// For a password option the value is encrypted once here, so getValue returns the
			// stored encrypted form and getDecryptedValue the plain text.
			this.value = password ? EncryptUtils.encryptString( value ) : value;
			this.password = password;
		}

		@Override
		public LoginModuleOption clone(){
			try{
				return (LoginModuleOption) super.clone();
			}
			catch( CloneNotSupportedException e ){
				//This should never happen!
				throw new RuntimeException( e );
			}
		}

		public String getName(){
			return name;
		}

		private void setName( String name ){
			this.name = name;
		}

		public String getValue(){
			return value;
		}

		public String getDecryptedValue(){
			return isPassword() ? EncryptUtils.decryptString( getValue() ) : getValue();
		}

		public void setEncryptedValue( String value ){
			// Takes plain text and stores it by the same rule as the constructor, encrypting only
			// when the option is a password.
			String encryptedValue = isPassword() ? EncryptUtils.encryptString( value ) : value;
			setValue( encryptedValue );
		}

		private void setValue( String value ){
			this.value = value;
		}

		public boolean isPassword(){
			return password;
		}

		private void setPassword( boolean password ){
			this.password = password;
		}

		@Override
		public boolean equals( Object obj ){
			if( obj == null ){
				return false;
			}
			if( getClass() != obj.getClass() ){
				return false;
			}
			final LoginModuleOption other = (LoginModuleOption) obj;
			if( this.name == null ){
				if( other.name != null ){
					return false;
				}
			}
			else if( !this.name.equals( other.name ) ){
				return false;
			}
			// Values are compared in stored form, so two password options are equal only when
			// their encrypted strings match.
			if( this.value == null ){
				if( other.value != null ){
					return false;
				}
			}
			else if( !this.value.equals( other.value ) ){
				return false;
			}
			if( this.password != other.password ){
				return false;
			}
			return true;
		}

		@Override
		public int hashCode(){
			// Mixes name, value and password with multiplier 29; e.g. null name, null value and
			// password true give 5, 145, 4205, then 29*4205+1 = 121946.
			int hash = 5;
			hash = 29 * hash + ( this.name != null ? this.name.hashCode() : 0 );
			hash = 29 * hash + ( this.value != null ? this.value.hashCode() : 0 );
			hash = 29 * hash + ( this.password ? 1 : 0 );
			return hash;
		}

		@Override
		public String toString(){
			// Shows the stored value, which for a password option is the encrypted form.
			return name + " = '" + value + "'";
		}
	}
}
