/*
 * Authenticates users through JAAS against authenticator definitions loaded from the database, and
 * works out which authenticator and user name belong to an authenticated Subject. Both public
 * entry points take the shared read lock and first call checkConfigurationChanges. That method
 * compares a stored version number with the cached one and, when it differs, rebuilds the
 * matchers, the authenticators and one JAAS Configuration per authenticator under the write lock.
 * authenticate tries each authenticator's LoginContext in list order, passing credentials through
 * UsernamePasswordHandler, and tags the successful Subject with an AuthenticatorPrincipal.
 * getAuthInfo reads that tag back, or else evaluates AuthenticatorMatcher conditions against the
 * Subject's principals by reflection, then takes the user name from the configured naming
 * principal.
 */
package scanserver.auth;

import java.io.IOException;
import java.lang.reflect.Method;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.apache.log4j.Logger;
import org.hibernate.Session;

import scanclient.model.auth.Authenticator;
import scanclient.model.auth.AuthenticatorBase;
import scanclient.model.auth.AuthenticatorLoginModule;
import scanclient.model.auth.AuthenticatorLoginModule.LoginModuleOption;
import scanclient.model.auth.AuthenticatorMatcher;
import scanclient.model.auth.MatchingPrincipalCondition;
import scanclient.util.EncryptUtils;

import scanserver.util.hibernate.HibernateUtil;

public final class AuthAuthority {
	/**
	 * Message table for the log lines and exception texts below, filled once in the static
	 * initializer; code refers to entries only by index.
	 */
	private static final String[] STRINGS;

	// Decodes the obfuscated string table (two encoded blocks with different keys)
	static {
		// Reads the blob as consecutive segments: the first segment's length is preset, and each
		// later segment's length is the character that directly follows the previous segment. When
		// the first blob runs out, the loop switches to the second blob and key; when that runs
		// out, it stops.
		final String[] strings = new String[30];
		int count = 0;
		String blob = "";
		int blobLength = "".length();
		char partLength = '8';
		int pos = -1;
		int key = 162;
		boolean lastBlob = false;
		while (true) {
			pos++;
			strings[count++] = decodeString(key, toMaskedChars(blob.substring(pos, pos + partLength)));
			if ((pos += partLength) < blobLength) {
				partLength = blob.charAt(pos);
			} else if (lastBlob) {
				break;
			} else {
				blob = "";
				blobLength = "".length();
				partLength = '4';
				pos = -1;
				key = 76;
				lastBlob = true;
			}
		}
		STRINGS = strings;
	}

	private static final Logger LOG = Logger.getLogger(AuthAuthority.class);

	/**
	 * Readers (authenticate, getAuthInfo) hold the read lock for their whole run, so the cached
	 * configuration cannot be swapped beneath them. A reload holds the write lock and replaces the
	 * three cache fields wholesale instead of mutating the lists in place.
	 */
	private static final ReadWriteLock LOCK = new ReentrantReadWriteLock();
	private static final Lock LOCK_READ = LOCK.readLock();
	private static final Lock LOCK_WRITE = LOCK.writeLock();

	/**
	 * Reflection cache keyed first by property path and then by principal class; it is guarded by
	 * its own monitor, not by LOCK.
	 */
	private static final Map<String, Map<Class<? extends Principal>, Method>> matchCondPropGetters = new HashMap<String, Map<Class<? extends Principal>, Method>>();
	/**
	 * Compiled regex cache keyed by condition value; entries are never evicted.
	 */
	private static final Map<String, Pattern> matchCondPatterns = new HashMap<String, Pattern>();

	/** Cache of last state of AuthMatchers */
	private static List<AuthenticatorMatcher> authMatchers = Collections.emptyList();
	/** Cache of last state of Authenticators */
	private static List<Authenticator> authenticators = Collections.emptyList();
	/** Map identifier to JaasConfiguration */
	private static Map<String, JaasConfiguration> jaasConfigs;
	/** Used to determine whether configuration has changed */
	private static long versionLoaded = -1;

	/**
	 * Static utility holder; not instantiable.
	 */
	private AuthAuthority() {
	}

	/**
	 * Precondition: the caller holds exactly the read lock and has a thread-bound Hibernate
	 * session, otherwise it throws before touching the cache. Because versionLoaded starts at -1,
	 * the first call reloads unless the stored version is also -1.
	 */
	private static void checkConfigurationChanges() {
		final Session session = HibernateUtil.getThreadSession();
		if (session == null)
			throw new RuntimeException(STRINGS[14]);
		// The version query result is read through Number so any numeric column type the driver
		// returns can be converted to long.
		final long versionCurrent = ((Number) session.createSQLQuery(STRINGS[7]).uniqueResult()).longValue();
		if (versionCurrent != versionLoaded) {
			LOG.info(STRINGS[29] + versionLoaded + STRINGS[9] + versionCurrent + "");
			// A ReentrantReadWriteLock cannot upgrade a held read lock to the write lock (it would
			// block forever), so the read lock is dropped first. Another thread may run in this
			// gap.
			LOCK_READ.unlock();
			LOCK_WRITE.lock();
			try {
				// reloadConfiguration builds everything into fresh collections first, so the three
				// shared fields are assigned together only after a reload has finished.
				final AuthConfiguration authConfig = reloadConfiguration(session);
				authMatchers = authConfig.authMatchers;
				authenticators = authConfig.authenticators;
				jaasConfigs = authConfig.jaasConfigs;
				// versionLoaded is recorded only on success. If reloadConfiguration throws, the
				// old cache and version remain and the next call tries again.
				versionLoaded = versionCurrent;
				LOG.info(STRINGS[28] + versionCurrent);
			} finally {
				// Re-acquiring the read lock before releasing the write lock is a permitted
				// downgrade; it returns the caller to the lock state it entered with, which its
				// finally unlock depends on.
				LOCK_READ.lock();
				LOCK_WRITE.unlock();
			}
		} else if (LOG.isDebugEnabled()) {
			LOG.debug(STRINGS[3] + versionCurrent);
		}
	}

	/**
	 * Splits every loaded AuthenticatorBase into authenticators and matchers, logging and ignoring
	 * any other subtype. Then it builds a JaasConfiguration for each authenticator. An
	 * authenticator whose build fails is removed from the returned list, so authenticate never
	 * tries it.
	 */
	private static AuthConfiguration reloadConfiguration(final Session session) {
		final List<AuthenticatorMatcher> authMatchers = new ArrayList<AuthenticatorMatcher>();
		final List<Authenticator> authenticators = new ArrayList<Authenticator>();

		final List<AuthenticatorBase> authBases = new ArrayList<AuthenticatorBase>(session.createQuery(STRINGS[1]).list());
		for (final AuthenticatorBase authBase : authBases) {
			LOG.debug(String.format(STRINGS[22], authBase.getClass().getSimpleName(), authBase.getIdentifier()));
			if (authBase instanceof Authenticator)
				authenticators.add((Authenticator) authBase);
			else if (authBase instanceof AuthenticatorMatcher)
				authMatchers.add((AuthenticatorMatcher) authBase);
			else
				LOG.warn(STRINGS[6] + authBase.getClass().getName());
		}

		// Generate Configuration for every authenticator (map authenticator identifier to a generated configuration)
		final Map<String, JaasConfiguration> jaasConfigs = new HashMap<String, JaasConfiguration>((int)((double)authenticators.size() / 0.75D) + 1);
		// A ListIterator is used so a failing authenticator can be removed during the loop without
		// a ConcurrentModificationException.
		final ListIterator<Authenticator> itAuth = authenticators.listIterator();
		while (itAuth.hasNext()) {
			final Authenticator authenticator = itAuth.next();
			try {
				LOG.debug(String.format(STRINGS[2], authenticator.getClass().getSimpleName(), authenticator.getIdentifier()));

				// Create AppConfigurationEntry[] from LoginModuleConfigs for configuration generation.
				final List<AuthenticatorLoginModule> authLoginModules = authenticator.getLoginModules();
				// The array keeps the module order of getLoginModules, and JAAS evaluates modules
				// in that order with their control flags.
				final AppConfigurationEntry[] loginModulesEntry = new AppConfigurationEntry[authLoginModules.size()];
				for (int i = 0; i < authLoginModules.size(); i++) {
					final AuthenticatorLoginModule authLoginModule = authLoginModules.get(i);
					try {
						LOG.debug(String.format(STRINGS[16], authLoginModule.getLoginModule()));

						// Create map of all LoginModuleOptions for the AppConfigurationEntry (for a LoginModule implementation)
						final Map<String, String> lmOptions = new HashMap<String, String>();
						for (final LoginModuleOption lmOption : authLoginModule.getLoginModuleOptions()) {
							final String name = lmOption.getName();
							// Decrypt necessary options
							LOG.debug(String.format(STRINGS[4], name, lmOption.getValue()));
							// The option map gets the decrypted value, while the debug line above
							// logs the stored value. A duplicate option name keeps the last value.
							lmOptions.put(name, lmOption.getDecryptedValue());
						}

						// Generate AppConfigurationEntry for each LoginModule configuration (and convert flag)
						loginModulesEntry[i] = new AppConfigurationEntry(authLoginModule.getLoginModule(), authLoginModule.getLoginModuleControlFlag().getJaasFlag(), lmOptions);
						LOG.debug(String.format(STRINGS[20], authLoginModule.getLoginModule(), authLoginModule.getLoginModuleControlFlag(), authenticator.getIdentifier()));
					} catch (Exception e) {
						LOG.error(String.format(STRINGS[15], authLoginModule.getLoginModule()), e);
						// Rethrown after logging the failing module so the outer catch drops the
						// whole authenticator, rather than leaving a null entry in the array.
						throw e;
					}
				}

				final JaasConfiguration jaasConfig = new JaasConfiguration(authenticator.getIdentifier(), loginModulesEntry);
				jaasConfigs.put(authenticator.getIdentifier(), jaasConfig);
			} catch (Exception e) {
				LOG.warn(String.format(STRINGS[21], authenticator.getClass().getSimpleName(), authenticator.getIdentifier()));
				// Removing here also drops the authenticator from the list assigned to the shared
				// cache, not just from the map.
				itAuth.remove();
			}
		}
		return new AuthConfiguration(authMatchers, authenticators, jaasConfigs);
	}

	/**
	 * Tries to authenticate the users credentials (an authenticator identifier may be given in front of the user name).
	 * @return Subject containing all principals of the user (not null)
	 * @throws AuthException in case of an error
	 */
	public static Subject authenticate(final String identifier, final String password, final PasswordProtection pwdProtection) throws AuthException {
		// The lock is taken before the version check, which the upgrade logic in
		// checkConfigurationChanges requires; the finally releases it on every exit path.
		LOCK_READ.lock();
		try {
			checkConfigurationChanges();

			String userName = identifier;
			String onlyTryAuth = null;
			final int userValueSeparatorIdx = userName.indexOf("");
			// If the separator occurs, the text before it restricts the attempt to the
			// authenticator whose identifier equals it (ignoring case), and the text after it
			// becomes the login name.
			if (userValueSeparatorIdx >= 0) {
				onlyTryAuth = userName.substring(0, userValueSeparatorIdx);
				userName = userName.substring(userValueSeparatorIdx + 1);
			}

			// Ends up non-null only on a successful login. lastException keeps just the most
			// recent failure, so earlier authenticators' errors are only logged.
			Subject authedSubject = null;
			// Save still throwm LoginException, we want to throw one up to this method if no configuration works.
			LoginException lastException = null;
			// Iterate every authenticator and try to authenticate with this JaasConfiguration, exit when authentication is successfull.
			for (final Authenticator authenticator : authenticators) {
				// If an authenticator identifier is given in the user string, only try the specified authenticator.
				// (If 'onlyTryAuth' == null, try to auth with every authenticator.)
				if (onlyTryAuth == null || onlyTryAuth.equalsIgnoreCase(authenticator.getIdentifier())) {
					// A fresh Subject per attempt keeps principals from a failed module stack out
					// of the returned Subject.
					final Subject subject = new Subject();
					try {
						// The LoginContext name and the JaasConfiguration both use the
						// authenticator identifier; JaasConfiguration only answers for that name.
						final LoginContext lc = new LoginContext(authenticator.getIdentifier(), subject,
							new UsernamePasswordHandler(userName, password, pwdProtection), jaasConfigs.get(authenticator.getIdentifier()));
						// Afterwards, any AuthenticatorPrincipal (exact class) that the login
						// modules added is removed, and one for this authenticator is added. This
						// keeps the single member principal that getAuthInfo requires.
						lc.login();
						// Remove previous AuthenticatorPrincipals
						for (final Iterator<Principal> it = subject.getPrincipals().iterator(); it.hasNext();)
							if (it.next().getClass().equals(AuthenticatorPrincipal.class))
								it.remove();

						// Add member principal
						subject.getPrincipals().add(new AuthenticatorPrincipal(authenticator));
						authedSubject = subject;
						// The first authenticator that succeeds wins; later ones are not tried.
						break;
					} catch (LoginException e) {
						LOG.info(String.format(STRINGS[11], userName, authenticator.getIdentifier()), e);
						lastException = e;
					}
				}
			}

			// If no authenticator was tried at all (empty list, or no identifier matched the
			// prefix), lastException is null and the message-only AuthException is thrown instead.
			if (authedSubject != null)
				return authedSubject;
			else if (lastException != null)
				throw new AuthException(lastException);
			else
				throw new AuthException(STRINGS[17] + userName);
		} finally {
			LOCK_READ.unlock();
		}
	}

	/**
	 * Returns the AuthInfo of the subject: the authenticator of its member principal, or else the first matching AuthenticatorMatcher.
	 * @param subject of authenticated user
	 * @return AuthInfo with the username and the found authenticator
	 */
	public static AuthInfo getAuthInfo(final Subject subject) throws AuthException {
		LOCK_READ.lock();
		try {
			// The version is checked here as well, so matchers used below reflect the stored
			// configuration even when this subject was authenticated earlier.
			checkConfigurationChanges();
			AuthenticatorBase authenticatorBase = null;
			// If member principal, return that authenticator
			final Set<AuthenticatorPrincipal> memberPrincipals = subject.getPrincipals(AuthenticatorPrincipal.class);
			// Two or more member principals make the authenticator ambiguous, so the call fails
			// instead of picking one.
			if (memberPrincipals.size() > 1)
				throw new AuthException(STRINGS[0] + subject);
			if (memberPrincipals.size() == 1)
				authenticatorBase = memberPrincipals.iterator().next().getAuthenticator();
			else {
				// Try to find match
				for (final AuthenticatorMatcher authenticatorMatcher : authMatchers) {
					// Matchers are tried in query order and the first match wins. An inactive
					// matcher throws from authMatcherMatches, which stops the search rather than
					// skipping that matcher.
					if (authMatcherMatches(authenticatorMatcher, subject)) {
						authenticatorBase = authenticatorMatcher;
						break;
					}
				}
			}

			if (authenticatorBase == null)
				throw new AuthException(STRINGS[12]);

			LOG.debug(STRINGS[26] + authenticatorBase.getIdentifier());
			// getAuthInfo passes null for the full name and the extra info; only the user name and
			// authenticator are filled.
			return new AuthInfo(usernameForSubject(authenticatorBase, subject), authenticatorBase, null, null);
		} finally {
			LOCK_READ.unlock();
		}
	}

	/**
	 * Conditions are combined with AND, and for each condition the principals of its class are
	 * combined with OR. For example, with conditions on classes X and Y, the matcher matches only
	 * if some X principal satisfies the first and some Y principal satisfies the second.
	 */
	private static boolean authMatcherMatches(final AuthenticatorMatcher authMatcher, final Subject subject) throws AuthMatchingException {
		if (!authMatcher.isActive())
			throw new AuthMatchingException(STRINGS[8] + authMatcher.getIdentifier() + STRINGS[19]);

		final List<MatchingPrincipalCondition> matchingPrincipalConditions = authMatcher.getMatchingConditions();

		// No matchers is an automatic match
		if (matchingPrincipalConditions.isEmpty())
			return true;

		// Create map with all Principals (the classes implements), so conditions can easily find and check the with their conditions.
		final Map<String, Set<Principal>> principalsMap = new HashMap<String, Set<Principal>>();
		// Principals are grouped by their exact runtime class name, so a condition naming a
		// superclass or interface finds no principals.
		for (final Principal subjectPrincipal : subject.getPrincipals()) {
			Set<Principal> principals = principalsMap.get(subjectPrincipal.getClass().getName());
			if (principals == null) {
				principals = new HashSet<Principal>();
				principalsMap.put(subjectPrincipal.getClass().getName(), principals);
			}
			principals.add(subjectPrincipal);
		}

		for (final MatchingPrincipalCondition matchingCondition : matchingPrincipalConditions) {
			boolean conditionHoldsForSomePrincipal = false;
			final Set<Principal> subjectPrincipals = principalsMap.get(matchingCondition.getPrincipalClass());
			if (subjectPrincipals != null)
				for (final Principal subjectPrincipal : subjectPrincipals)
					if (matchingConditionHoldsForPrincipal(matchingCondition, subjectPrincipal)) {
						conditionHoldsForSomePrincipal = true;
						break;
					}

			// One unsatisfied condition, including one whose class has no principals in the
			// subject, rejects the whole matcher.
			if (!conditionHoldsForSomePrincipal)
				return false;
		}
		return true;
	}

	private static boolean matchingConditionHoldsForPrincipal(final MatchingPrincipalCondition matchingCondition, final Principal principal) throws AuthMatchingException {
		// Compares exact class names, as the grouping in authMatcherMatches does.
		if (!matchingCondition.getPrincipalClass().equals(principal.getClass().getName()))
			return false;

		// Check condition with property & operator
		final String property = matchingCondition.getProperty();
		final String conditionValue = matchingCondition.getValue();
		// If property or value == null => automatic match (if principalClass matches)
		if (property == null || conditionValue == null)
			return true;

		// A getter that returns null gives a null propertyValue; EQUALS then yields false.
		final String propertyValue = getPrincipalProperty(property, principal);
		switch (matchingCondition.getOperator()) {
			case EQUALS:
				return conditionValue.equals(propertyValue);
			case STARTS_WITH:
				return propertyValue.startsWith(conditionValue);
			case ENDS_WITH:
				return propertyValue.endsWith(conditionValue);
			// CONTAINS treats the condition value as a regex and needs a match anywhere: "a.c"
			// matches "xabcx".
			case CONTAINS:
				return getMatchingConditionPattern(conditionValue).matcher(propertyValue).find();
			// REGEX needs the whole value to match: "a.c" matches "abc" but not "xabc".
			case REGEX:
				return getMatchingConditionPattern(conditionValue).matcher(propertyValue).matches();
			default:
				throw new AuthMatchingException(STRINGS[13] + matchingCondition.getOperator());
		}
	}

	/**
	 * Compiles each distinct condition value once and reuses it; the map's monitor serializes
	 * callers. An invalid regex throws PatternSyntaxException and nothing is cached for it.
	 */
	private static Pattern getMatchingConditionPattern(final String regexPattern) {
		synchronized (matchCondPatterns) {
			Pattern pattern = matchCondPatterns.get(regexPattern);
			if (pattern == null) {
				pattern = Pattern.compile(regexPattern);
				matchCondPatterns.put(regexPattern, pattern);
			}
			return pattern;
		}
	}

	private static String getPrincipalProperty(final String propertyPath, final Principal principal) throws AuthMatchingException {
		// Get Method for principal property (cached per property name and principal class).
		Method method;
		// The lookup and cache fill run under the map's lock. The reflective call further down
		// runs outside it, so a slow getter does not block other lookups.
		synchronized (matchCondPropGetters) {
			Map<Class<? extends Principal>, Method> mapPerClass = matchCondPropGetters.get(propertyPath);
			if (mapPerClass == null) {
				mapPerClass = new HashMap<Class<? extends Principal>, Method>();
				matchCondPropGetters.put(propertyPath, mapPerClass);
			}
			final Class<? extends Principal> clazz = principal.getClass();
			method = mapPerClass.get(clazz);
			if (method == null) {
				// Search for method with that name
				final Method[] methods = clazz.getMethods();
				// propertyPath is appended to the pattern text unescaped, so regex characters in
				// it take effect in the method-name match.
				final Matcher matcher = Pattern.compile(STRINGS[27] + propertyPath).matcher("");
				for (final Method methodTmp : methods) {
					// Takes the first public no-argument method whose whole name matches.
					// getMethods has no fixed order, so when several methods match, which one is
					// chosen is not determined.
					if (matcher.reset(methodTmp.getName()).matches() && methodTmp.getParameterTypes().length == 0) {
						method = methodTmp;
						break;
					}
				}

				// A failed lookup is not cached, so the search is repeated on every later call for
				// the same path and class.
				if (method == null)
					throw new AuthMatchingException(STRINGS[10] + propertyPath + STRINGS[24] + clazz.getName());

				mapPerClass.put(clazz, method);
			}
		}
		try {
			// Returns the getter's value via toString, or null when the getter returns null. Any
			// reflective or getter failure is wrapped in AuthMatchingException.
			final Object value = method.invoke(principal);
			return value != null ? value.toString() : null;
		} catch (Exception e) {
			throw new AuthMatchingException(STRINGS[23] + propertyPath + STRINGS[24] + principal.getClass().getName(), e);
		}
	}

	/**
	 * Takes the first subject principal whose exact class name equals the authenticator's naming
	 * principal and returns its getName. If several qualify, the principal set's iteration order
	 * decides.
	 */
	private static String usernameForSubject(final AuthenticatorBase authenticator, final Subject subject) throws AuthNamingException {
		if (!authenticator.isActive())
			throw new AuthNamingException(STRINGS[8] + authenticator.getIdentifier() + STRINGS[19]);

		Principal name = null;
		for (final Principal principal : subject.getPrincipals()) {
			if (principal.getClass().getName().equals(authenticator.getNamingPrincipal())) {
				name = principal;
				break;
			}
		}
		if (name == null)
			throw new AuthNamingException(STRINGS[18] + authenticator.getNamingPrincipal() + STRINGS[5]);
		final String username = name.getName();
		if (LOG.isDebugEnabled())
			LOG.debug(String.format(STRINGS[25], authenticator.getNamingPrincipal(), username));
		return username;
	}

	/**
	 * Result of getAuthInfo; only this class can construct it, through the private constructor.
	 */
	public static class AuthInfo {
		/** The username */
		private final String username;
		private final AuthenticatorBase authenticator;
		private final String userFullName;
		private final String userInfo;

		private AuthInfo(final String username, final AuthenticatorBase authenticator, final String userFullName, final String userInfo) {
			this.username = username;
			this.authenticator = authenticator;
			this.userInfo = userInfo;
			this.userFullName = userFullName;
		}

		/** Returns the authenticator of the user */
		public AuthenticatorBase getAuthenticator() {
			return authenticator;
		}

		/** Returns the full name of the user */
		public String getUserFullName() {
			return userFullName;
		}

		/** Returns additional user data */
		public String getUserInfo() {
			return userInfo;
		}

		/** Returns the username */
		public String getUsername() {
			return username;
		}
	}

	/**
	 * Holder that lets reloadConfiguration return all three new caches together, so
	 * checkConfigurationChanges can assign them in one write-locked step.
	 */
	private static class AuthConfiguration {
		final List<AuthenticatorMatcher> authMatchers;
		final List<Authenticator> authenticators;
		final Map<String, JaasConfiguration> jaasConfigs;

		public AuthConfiguration(final List<AuthenticatorMatcher> authMatchers, final List<Authenticator> authenticators, final Map<String, JaasConfiguration> jaasConfigs) {
			this.authMatchers = authMatchers;
			this.authenticators = authenticators;
			this.jaasConfigs = jaasConfigs;
		}
	}

	/**
	 * One instance per authenticator; it serves that authenticator's login module entries and no
	 * other application name.
	 */
	private static class JaasConfiguration extends Configuration {
		private final String authIdentifier;
		private final AppConfigurationEntry[] entries;

		private JaasConfiguration(final String authIdentifier, final AppConfigurationEntry[] entries) {
			this.authIdentifier = authIdentifier;
			this.entries = entries;
		}

		@Override
		public AppConfigurationEntry[] getAppConfigurationEntry(final String applicationName) {
			// A null return tells JAAS there is no entry for the requested name.
			if (!authIdentifier.equals(applicationName))
				return null;
			return entries;
		}
	}

	/**
	 * CallbackHandler for username/password authentication.
	 */
	private static class UsernamePasswordHandler implements CallbackHandler {
		/**
		 * Message table for this handler's debug and error lines, filled once by the static
		 * initializer below.
		 */
		private static final String[] HANDLER_STRINGS;

		// Decodes the obfuscated string table (two encoded blocks with different keys)
		static {
			// Uses the same segment reading as the outer class's table, with its own lengths, keys
			// and mask.
			final String[] strings = new String[8];
			int count = 0;
			String blob = "";
			int blobLength = "".length();
			char partLength = '%';
			int pos = -1;
			int key = 127;
			boolean lastBlob = false;
			while (true) {
				pos++;
				strings[count++] = decodeHandlerString(key, toHandlerMaskedChars(blob.substring(pos, pos + partLength)));
				if ((pos += partLength) < blobLength) {
					partLength = blob.charAt(pos);
				} else if (lastBlob) {
					break;
				} else {
					blob = "";
					blobLength = "".length();
					partLength = '\u001f';
					pos = -1;
					key = 182;
					lastBlob = true;
				}
			}
			HANDLER_STRINGS = strings;
		}

		/**
		 * Credentials for one login attempt, created per authenticator by authenticate.
		 */
		private final String username;
		private final String password;
		private final PasswordProtection pwdProtection;

		private UsernamePasswordHandler(final String username, final String password, final PasswordProtection pwdProtection) {
			this.username = username;
			this.password = password;
			this.pwdProtection = pwdProtection;
		}

		/**
		 * Sets the username and password fields in the callbacks.
		 */
		@Override
		@SuppressWarnings("deprecation")
		public void handle(final Callback[] callbacks) throws IOException, UnsupportedCallbackException {
			// Fills each callback a login module requests. A standard PasswordCallback gets
			// characters: decrypted when ENCRYPTED, otherwise the stored string as given, which
			// includes a hash for HASHED. ScanserverPasswordCallback receives a hash as a hash, so
			// modules using it can tell hashed input from plain input. Any other callback type
			// aborts the login with UnsupportedCallbackException.
			for (final Callback callback : callbacks) {
				// Username callback.
				if (callback instanceof NameCallback) {
					if (LOG.isDebugEnabled())
						LOG.debug(HANDLER_STRINGS[2] + username + HANDLER_STRINGS[4]);
					((NameCallback)callback).setName(this.username);
					// Character array password callback.
				} else if (callback instanceof PasswordCallback) {
					if (LOG.isDebugEnabled())
						LOG.debug(HANDLER_STRINGS[1] + username + HANDLER_STRINGS[5]);
					((PasswordCallback)callback).setPassword((pwdProtection == PasswordProtection.ENCRYPTED ? EncryptUtils.decryptString(password) : password).toCharArray());
					// Hashed or plain password callback.
				} else if (callback instanceof ScanserverPasswordCallback) {
					final ScanserverPasswordCallback scanClientCallback = (ScanserverPasswordCallback)callback;
					// HASHED passes the value through unchanged as a hash; ENCRYPTED is decrypted
					// on every call; any other protection passes the plain password.
					if (pwdProtection == PasswordProtection.HASHED) {
						LOG.debug(HANDLER_STRINGS[3] + username + HANDLER_STRINGS[6]);
						scanClientCallback.setHashedPassword(password);
					} else if (pwdProtection == PasswordProtection.ENCRYPTED) {
						LOG.debug(HANDLER_STRINGS[0] + username + HANDLER_STRINGS[6]);
						scanClientCallback.setPassword(EncryptUtils.decryptString(password));
					} else {
						LOG.debug(HANDLER_STRINGS[1] + username + HANDLER_STRINGS[6]);
						scanClientCallback.setPassword(password);
					}
				} else {
					LOG.error(HANDLER_STRINGS[7] + callback.getClass().getName());
					throw new UnsupportedCallbackException(callback);
				}
			}
		}

		/** Transform a string to a char array and mask it if its length is < 2 */
		private static char[] toHandlerMaskedChars(final String in)
		{
			// A one-character segment gets an extra XOR with a fixed mask before decoding; longer
			// segments are only decoded.
			final char[] chars = in.toCharArray();
			if (chars.length < 2)
				chars[0] = (char) (chars[0] ^ 126);
			return chars;
		}

		/** Return the decoded string and intern it */
		private static String decodeHandlerString(final int key, final char[] chars){
			// Each character is XORed with the key combined with a constant chosen by its index
			// modulo 7. The array is changed in place, and the result is interned so equal strings
			// share one instance.
			int l = chars.length;
			char[] chars2 = chars;
			int t = key;
			int i = 0;
			while (l > i)
			{
				chars2[i] = (char) (chars2[i] ^ (t ^ (i%7==0?79:i%7==1?198:i%7==2?125:i%7==3?58:i%7==4?193:i%7==5?118:126)));
				i++;
			}
			return new String(chars2).intern();
		}
	}

	/** Transform a string to a char array and mask it if its length is < 2 */
	private static char[] toMaskedChars(final String in)
	{
		// Same single-character masking as the handler's variant, but with this class's own mask.
		final char[] chars = in.toCharArray();
		if (chars.length < 2)
			chars[0] = (char) (chars[0] ^ 138);
		return chars;
	}

	/** Return the decoded string and intern it */
	private static String decodeString(final int key, final char[] chars){
		// Same per-position XOR as decodeHandlerString, but with this class's own seven constants.
		int l = chars.length;
		char[] chars2 = chars;
		int t = key;
		int i = 0;
		while (l > i)
		{
			chars2[i] = (char) (chars2[i] ^ (t ^ (i%7==0?102:i%7==4?238:i%7==1?191:i%7==5?21:i%7==6?138:i%7==2?164:i%7==3?74:0)));
			i++;
		}
		return new String(chars2).intern();
	}
}
