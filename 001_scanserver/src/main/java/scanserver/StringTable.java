package scanserver;

import org.apache.log4j.Logger;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.type.LongType;
import scanclient.model.EntityEditRequest;
import scanclient.model.auth.AuthUtils;
import scanclient.model.auth.AuthenticatorBase;
import scanclient.model.auth.Group;
import scanclient.model.auth.LicenseGroup;
import scanclient.model.auth.User;
import scanclient.model.auth.perm.AdminPermission;
import scanclient.model.auth.perm.CreateBatchPermission;
import scanclient.model.auth.perm.Permission;
import scanclient.model.notification.Announcement;
import scanclient.model.notification.AnnouncementResponse;
import scanclient.model.notification.SameUserLoginNotification;
import scanclient.model.notification.UserNotification;
import scanclient.model.notification.UserNotification.NotificationScope;
import daltetec.licensing.LicenseAttribute;
import daltetec.util.SafeMethods;
import scanserver.licensing.Licensing;
import scanserver.model.UserSession;
import scanserver.model.UserSession.Feature;
import scanserver.stats.StatsDelegate;
import scanserver.util.hibernate.HibernateUtil;

/**
 * Static helpers for user sessions, notifications, announcements and login limits. Unless a
 * Hibernate session is passed in, all database work uses the thread-bound session from
 * HibernateUtil.
 */
public final class StringTable {
    private static final Logger logger;
	/**
	 * Entries are read by fixed index throughout, as query text, parameter names and log text.
	 * Moving an entry changes every call that uses that index.
	 */
	private static final String[] strings;

    // Decodes the packed string table in two passes, each with its own key.
    static {
        String[] table = new String[84];
        int idx = 0;
        String k =
            "";
        int limit = "".length();
        char len = '\u0003';
        int pos = -1;
        mainLoop: while (true) {
            int key = 80;
            pos++;
            String chunk = k.substring(pos, pos + len);
            int state = -1;
            while (true) {
                char []chars =
                    prepareChars(chunk);
                String str =
                    decodeString(key, chars);
                switch (state) {
                    case 0:
                        table[idx++] = str;
                        if ((pos += len) < limit) {
                            len = k.charAt(pos);
                            break;
                        }
                        strings = table;
                        logger = Logger.getLogger(StringTable.strings[18]);
                        break mainLoop;
                    default:
                        table[idx++] = str;
                        if ((pos += len) < limit) {
                            len = k.charAt(pos);
                            continue mainLoop;
                        }
                        k =
                            "";
                        limit = "".length();
                        len = '\u07b2';
                        pos = -1;
                        break;
                }
                key = 64;
                pos++;
                chunk = k.substring(pos, pos + len);
                state = 0;
            }
        }
    }

	private StringTable() {

	}

	/**
	 * Null gives false, since instanceof never matches null.
	 */
	public static boolean isAuthEntity(final Object entity) {
		return entity instanceof User || entity instanceof Group
				|| entity instanceof LicenseGroup
				|| entity instanceof AuthenticatorBase
				|| entity instanceof Permission;
	}

	/**
	 * The creation time comes from the database clock through getDbTime, not the JVM clock. The
	 * feature is started before save so the stored row already carries it.
	 */
	public static UserSession createSession(final User user,
			final String sessionId, final int sessionTimeoutSeconds,
			final String osUserName, final String userDomain, final String ip,
			final String host, final Feature usingFeature) {
		final org.hibernate.Session session = HibernateUtil.getThreadSession();

		final UserSession us = new UserSession(sessionId, user, osUserName,
				userDomain, ip, host, HibernateUtil.getDbTime(session),
				sessionTimeoutSeconds);
		if (usingFeature != null) {
			us.startUsingFeature(usingFeature);
		}
		session.save(us);

		if (logger.isDebugEnabled()) {
			logger.debug(String
					.format(strings[64], us
							.getSessionId(), us.getUuid(), user.getUserName(), us
							.getOsUserName(), us.getExpirySecs(),
							usingFeature != null ? usingFeature.bit : 0));
		}
		return us;
	}

	/**
	 * A count query returns a Long. intValue keeps only the low 32 bits if the count ever exceeds
	 * int range.
	 */
	public static int countNoLicenseSessions() {
		final Session session = HibernateUtil.getThreadSession();
		final Long count = (Long) session.createQuery(strings[52])
				.setInteger(strings[50], Feature.NoLicense.bit)
				.uniqueResult();
		return count.intValue();
	}

	public static int countLicenseGroupSessions(final LicenseGroup group) {
		// Flush first so that this native SQL count includes saves and deletes still pending in
		// the thread session.
		HibernateUtil.getThreadSession().flush();

		final Session session = HibernateUtil.getThreadSession();
		final Long count = (Long) session.createSQLQuery(strings[11])
				.addScalar(strings[56], new LongType())
				.setLong(strings[29], group.getId())
				.uniqueResult();
		return count.intValue();
	}

	/**
	 * Rows are filtered by the query and then checked again with isUsingFeature. Only sessions
	 * passing both checks are counted.
	 */
	@SuppressWarnings("unchecked")
	public static int countSessionsUsingFeature(final Feature feature) {
		final Session session = HibernateUtil.getThreadSession();
		final List<UserSession> list = session.createQuery(strings[10])
				.setInteger(strings[50], feature.bit).list();
		int count = 0;
		for (final UserSession s : list) {
			if (s.isUsingFeature(feature)) {
				count++;
			}
		}
		return count;
	}

	@SuppressWarnings("unchecked")
	public static List<UserSession> findSessionsByUser(final User user) {
		final Session session = HibernateUtil.getThreadSession();
		final List<UserSession> list = session.createQuery(strings[37])
				.setLong(strings[32], user.getId()).list();
		return list;
	}

	public static List<UserSession> findSessionsByUserId(final Long id) {
		return findSessionsByUserId(id, HibernateUtil.getThreadSession());
	}

	/**
	 * Native query mapped to UserSession. It binds the same values as findGroupsByUserId, so a
	 * change to one set of bindings usually needs the same change in the other.
	 */
	@SuppressWarnings("unchecked")
	public static List<UserSession> findSessionsByUserId(final Long id,
			final Session session) {
		return session
				.createSQLQuery(
						strings[82]).addEntity(UserSession.class)
				.setString(strings[24], AdminPermission.INSTANCE.getId())
				.setString(strings[13], CreateBatchPermission.INSTANCE.getId())
				.setString(strings[2],
						strings[61]).setString(strings[15], strings[0])
				.setLong(strings[59], 0L).setLong(strings[36], id)
				.list();
	}

	@SuppressWarnings("unchecked")
	public static List<UserSession> findSessionsByGroups(
			final Set<Group> groups, final Session session) {
		return session
				.createSQLQuery(
						strings[51]).addEntity(UserSession.class)
				.setParameterList(strings[73], groups).list();
	}

	@SuppressWarnings("unchecked")
	public static Set<Group> findGroupsByUserId(final long userId,
			final Session session) {
		final List<Group> list = session
				.createSQLQuery(
						strings[14]).addEntity(Group.class)
				.setString(strings[24], AdminPermission.INSTANCE.getId())
				.setString(strings[13], CreateBatchPermission.INSTANCE.getId())
				.setString(strings[2],
						strings[61]).setString(strings[15], strings[0])
				.setLong(strings[59], 0L).setLong(strings[36], userId)
				.list();
		// Duplicate rows collapse here, by Group equals and hashCode.
		return new HashSet<Group>(list);
	}

	@SuppressWarnings("unchecked")
	public static List<UserSession> findAllSessions(boolean onlyNoLicense) {
		final org.hibernate.Session session = HibernateUtil.getThreadSession();
		// The feature parameter exists only in the appended clause, so it is bound only when that
		// clause is added.
		final Query query = session
				.createQuery(strings[39]
						+ (onlyNoLicense ? strings[45] : ""));
		if (onlyNoLicense) {
			query.setInteger(strings[50],
					UserSession.Feature.NoLicense.bit);
		}
		final List<UserSession> list = query.list();
		return list;
	}

	public static boolean isLicenseCheckDisabled() {
		return false;
	}

	/**
	 * Returns null when nothing matches. uniqueResult throws if more than one row matches.
	 */
	public static UserSession findSessionByUuid(final String uuid) {
		final org.hibernate.Session session = HibernateUtil.getThreadSession();

		final UserSession u = (UserSession) session.createQuery(strings[72])
				.setString(strings[30], uuid).uniqueResult();
		return u;
	}

	@SuppressWarnings("unchecked")
	public static void logoutAllSessions(final User user) {
		final Session session = HibernateUtil.getThreadSession();
		final List<UserSession> list = session.createQuery(strings[26])
				.setEntity(strings[63], user).list();
		if (!list.isEmpty()) {
			for (final UserSession s : list) {
				if (logger.isDebugEnabled()) {
					logger.debug(strings[80]
							+ s.getSessionId() + strings[44]
							+ user.getFullUserName());
				}
				// Each session goes through deleteSession so its notification targets and edit
				// requests are removed with it.
				deleteSession(s);
			}
		}
	}

	/**
	 * Uses its own thread session, which the finally block always closes. Each pass deletes at
	 * most one session in its own transaction and then pauses 100 ms. The loop ends when the query
	 * returns nothing. On an exception only the current transaction is rolled back, earlier
	 * deletions stay committed, and the purge stops.
	 */
	public static void purgeSessions() {
		logger.debug(strings[83]);
		int counter = 1;
		final org.hibernate.Session session = HibernateUtil.openThreadSession();
		try {
			do {
				session.beginTransaction();
				@SuppressWarnings("unchecked")
				final List<UserSession> list = session
						.createQuery(
								strings[33])
						.setMaxResults(1).list();
				if (!list.isEmpty()) {
					final UserSession us = list.get(0);
					if (logger.isDebugEnabled()) {
						logger.debug(String
								.format(strings[38], us.getId(),
										us.getUser().getUserName(), us
												.getCreated().toString()));
					}
					deleteSession(us);
				} else {
					logger.debug(strings[28]);
					counter = 0;
				}
				session.getTransaction().commit();
				// Short pause between single-session transactions
				if (counter != 0) {
					try {
						Thread.sleep(100);
					} catch (final InterruptedException e) {
						// Ignore.
					}
				}
			} while (counter > 0);

		} catch (final Exception e) {
			logger.error(strings[54], e);
			SafeMethods.rollback(session.getTransaction());
		} finally {
			HibernateUtil.closeThreadSession();
		}
	}

	public static List<UserNotification> refreshSessionNotifications(
			final UserSession session) {
		// update reattaches the detached session object before its notifications are queried.
		// Broadcast notifications are left out.
		HibernateUtil.getThreadSession().update(session);
		return findNotificationsForSession(session, false);
	}

	/**
	 * Removes the session and its user as targets. Notifications left with no targets are deleted.
	 * An empty list changes nothing.
	 */
	public static void removeSessionFromNotifications(
			final List<UserNotification> notifications,
			final UserSession session) {
		final org.hibernate.Session hibSession = HibernateUtil
				.getThreadSession();
		if (!notifications.isEmpty()) {
			for (final UserNotification n : notifications) {
				n.removeTargetSesion(session);
				n.removeTargetUser(session.getUser());
				if (!n.hasTargets()) {
					hibSession.delete(n);
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	public static List<UserNotification> findNotificationsForSession(
			final UserSession session, final boolean includeBroadcasts) {
		final org.hibernate.Session hibSession = HibernateUtil
				.getThreadSession();
		// All four parameters are bound in both query forms, so the base query must declare every
		// one of them.
		final String qryStr = strings[58]
				+ (includeBroadcasts ? "" : strings[3]);
		final List<UserNotification> notifications = hibSession.createQuery(
				qryStr).setLong(
				strings[62], session.getId()).setLong(
				strings[65], session.getUser().getId())
				.setString(
						strings[55],
						UserNotification.NotificationScope.SESSION_BROADCAST
								.name()).setString(
						strings[19],
						UserNotification.NotificationScope.USER_BROADCAST
								.name()).list();

		if (logger.isDebugEnabled() && !notifications.isEmpty()) {
			logger.debug(strings[34]
					+ session.getSessionId()
					+ strings[47] + session.getId() + strings[4]
					+ notifications.size() + strings[78]);
		}
		return notifications;
	}

	@SuppressWarnings("unchecked")
	public static List<Announcement> getAnnouncementsForUser(final User user) {
		logger.debug(strings[20]
				+ user.getUserName());
		List<Announcement> list = null;
		// Users with the first announcement right get every announcement, users with only the
		// second get a per-user query, and everyone else gets an empty list.
		if (user.canCreateAnnouncement(true, false)) {
			list = HibernateUtil.getThreadSession()
					.createQuery(strings[60])
					.list();
			logger.debug(strings[49] + user.getUserName()
					+ strings[1] + list.size() + strings[78]);
		} else if (user.canCreateAnnouncement(false, true)) {
			final Session session = HibernateUtil.getThreadSession();
			list = session
					.createSQLQuery(
							strings[7]).addEntity(Announcement.class)
					.setLong(strings[65], user.getId()).list();
			logger.debug(strings[49] + user.getUserName()
					+ strings[17] + list.size() + strings[78]);
		} else {
			return new ArrayList<Announcement>();
		}
		// Deleted groups are removed from the targets of each returned announcement.
		for (final Announcement announcement : list) {
			AuthUtils.removeDeletedGroups(announcement.getTargetGroups());
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	public static List<Announcement> findActiveAnnouncements(
			final UserSession session) {
		final org.hibernate.Session hibSession = HibernateUtil
				.getThreadSession();
		// Current time and the start of today
		Date now = new Date(System.currentTimeMillis());
		Calendar cal = new GregorianCalendar();
		cal.setTime(now);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		Date today = cal.getTime();

		final List<Announcement> announcements = hibSession
				.createSQLQuery(
						strings[71]).addEntity(
						Announcement.class).setLong(
						strings[62], session.getId()).setLong(
						strings[65], session.getUser().getId()).setTimestamp(
						strings[67], now).setTimestamp(
						strings[75], today)
				.list();

		logger.debug(strings[42]
				+ session.getSessionId() + strings[47]
				+ session.getId() + strings[4] + announcements.size()
				+ strings[78]);
		return announcements;
	}

	public static void addNotificationTargets(final Session session,
			final UserNotification notification,
			final Collection<UserSession> targets) {
		// An empty target collection saves nothing.
		if (!targets.isEmpty()) {
			for (final UserSession s : targets) {
				notification.addTargetSesion(s);
			}
			session.save(notification);
		}
	}

	/**
	 * Order matters. The session is reattached, its stats are recorded, it is detached from
	 * notifications, and its edit requests are deleted. The session row is deleted last.
	 * Announcements are kept even when no targets remain. Other notifications with no targets are
	 * deleted.
	 */
	@SuppressWarnings("unchecked")
	public static void deleteSession(final UserSession session) {
		final org.hibernate.Session hibSession = HibernateUtil
				.getThreadSession();
		hibSession.update(session);
		StatsDelegate.recordClientSession(session);

		for (final UserNotification n : findNotificationsForSession(session,
				true)) {
			logger.debug(strings[5]
					+ session.getSessionId()
					+ strings[47]
					+ session.getId() + strings[79]
					+ n.getId());
			n.removeTargetSesion(session);
			if (!n.hasTargets()
					&& !(n instanceof scanclient.model.notification.Announcement)) {
				hibSession.delete(n);
			}
		}
		for (final EntityEditRequest ee : (List<EntityEditRequest>) hibSession
				.createQuery(
						strings[77]).setLong(
						strings[62], session.getId()).list()) {
			logger.debug(strings[40]
					+ ee.getEntityClass()
					+ strings[25] + ee.getEntityId()
					+ strings[22] + ee.getId());
			hibSession.delete(ee);
		}
		if (logger.isDebugEnabled()) {
			logger.debug(String
					.format(strings[9], session
							.getId(), session.getUuid(), session.getSessionId(),
							session.getUser().getUserName()));
		}
		hibSession.delete(session);
	}

	/**
	 * Changes the given notifications in place and returns the same list.
	 */
	public static <N extends UserNotification> List<N> clearNotificationTargets(
			final List<N> notifications) {
		for (final N n : notifications) {
			n.removeAllTargets();
		}
		return notifications;
	}

	public static Announcement saveAnnouncement(final Announcement announcement) {
		final org.hibernate.Session session = HibernateUtil
				.getThreadSession();
		// Broadcast scopes are checked against the creator's announcement rights.
		if (announcement.getScope() == NotificationScope.SESSION_BROADCAST
				|| announcement.getScope() == NotificationScope.USER_BROADCAST) {
			final User user = announcement.getCreator();
			if (!user.canCreateAnnouncement(true, false)) {
				throw new IllegalArgumentException(strings[68]
						+ user.getUserName() + strings[23]);
			}
		}

		session.saveOrUpdate(announcement);
		logger.debug(strings[8]
				+ announcement.getScopeStr() + strings[27]
				+ announcement.getSubject() + "]");
		return announcement;
	}

	public static void saveAnnouncementResponse(
			final AnnouncementResponse response) {
		final org.hibernate.Session hibSession = HibernateUtil
				.getThreadSession();
		hibSession.saveOrUpdate(response);
	}

	@SuppressWarnings("unchecked")
	public static List<EntityEditRequest> findRecentEditRequests(
			final org.hibernate.Session session, final String entityClass,
			final long entityId) {
		final Query q = session
				.createQuery(
						strings[16]).setString(
						strings[43], entityClass);
		q.setLong(strings[48], entityId);
		// Only requests from the last ten minutes are returned: 10 * 60 * 1000 = 600000 ms before
		// the JVM's current time.
		q.setTimestamp(strings[57], new Timestamp(
				System.currentTimeMillis() - ((10 * 60) * 1000)));
		return q.list();
	}

	/**
	 * Checks if adding a new user session will exceed the current license
	 * setting. If the limit is exceeded, a {@link UserLoginException} is thrown.
	 */
	static void checkConcurrentUserLimit(final User user)
			throws UserLoginException {
		final Integer maxUsers = (Integer) Licensing.getLicense().getAttribute(
				LicenseAttribute.MAX_CONCURRENT_USERS);

		if (logger.isDebugEnabled()) {
			logger.debug(strings[46] + maxUsers);
		}

		// A null or zero limit means no limit. Only sessions with the NoLicense feature are
		// counted, and the count is taken before the new session exists.
		if (maxUsers != null && maxUsers != 0) {
			final int user_count = countNoLicenseSessions();
			if (user_count >= maxUsers) {
				logger.warn(strings[66]);

				// Either way the login is refused. Only the message depends on
				// canUseUnlicensedMode.
				if (user.canUseUnlicensedMode()) {
					throw new UserLoginException(strings[74]);
				} else {
					throw new UserLoginException(strings[41]);
				}
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug(strings[53] + user_count);
				}

				// Near-limit notice. With a limit of 20 the threshold is 19.0, so 19 existing
				// sessions log it and 20 are refused.
				if (user_count >= maxUsers * 0.95f) {
					logger.info(strings[81]);
				}
			}
		}
	}

	static void notifySameUserLogin(final User user, final HttpServletRequest r) {
		// Runs only when same-user login is disallowed. A single notification targets every
		// existing session of the user.
		if (!isSameUserLoginAllowed()) {
			final List<UserSession> sessions = findSessionsByUser(user);
			if (!sessions.isEmpty()) {
				final SameUserLoginNotification notification = new SameUserLoginNotification(
						user, r.getRemoteAddr());
				for (final UserSession s : sessions) {
					notification.addTargetSesion(s);
					HibernateUtil.getThreadSession().save(notification);
				}
			}
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	static void checkLicenseGroupLimit(final User user)
			throws UserLoginException {
		// find all LicenseGroups associated with this user
		final Set<LicenseGroup> licenseGroups = new HashSet<LicenseGroup>();
		LicenseGroup lgroup = user.getLicenseGroup();

		if (lgroup != null && lgroup.isActive() && lgroup.getMaxUsers() > 0) {
			licenseGroups.add(lgroup);
		}

		for (Group ugroup : (Set<Group>) (Set) user.getGroups()) {
			lgroup = ugroup.getLicenseGroup();
			if (lgroup != null && lgroup.isActive()
					&& lgroup.getMaxUsers() > 0)
				licenseGroups.add(lgroup);
		}

		// check if any of the associated LicenseGroups exceed their limit
		if (!licenseGroups.isEmpty()) {
			// With several groups, they are sorted with UserSessionDelegate$1 and only the first
			// is checked.
			if (licenseGroups.size() == 1) {
				lgroup = licenseGroups.iterator().next();
			} else {
				final List<LicenseGroup> lgroups = new ArrayList<LicenseGroup>(
						licenseGroups);
				Collections.sort(lgroups, new UserSessionDelegate$1());

				// grab the first one.
				lgroup = lgroups.get(0);
			}
			// check that against all users sessions
			if (countLicenseGroupSessions(lgroup) >= lgroup.getMaxUsers()) {
				throw new UserLoginException(
						strings[31]);
			}
		}
	}

	/**
	 * Sets the user information in the HTTP session.
	 */
	static void storeUserInSession(final HttpSession r, final User u,
			final String groupNames) {
		// isSessionValid requires both of these attributes.
		r.setAttribute(strings[12], u);
		r.setAttribute(strings[70], groupNames);
	}

	/**
	 * Checks if the user session is valid. For this to be true, the HTTP
	 * session must exist and hold both attributes set by
	 * {@link #storeUserInSession}.
	 */
	public static boolean isSessionValid(final HttpServletRequest r) {
		// false means no HTTP session is created here. A missing session counts as invalid.
		final HttpSession session = r.getSession(false);
		if (session == null) {
			logger.warn(String.format(strings[6], r.getMethod(),
					r.getRemoteAddr(), r.getRequestURI()));
			return false;
		}

		if (session.getAttribute(strings[70]) == null
				|| session.getAttribute(strings[12]) == null) {
			logger.warn(String.format(strings[35], session.getId(), r
					.getMethod(), r.getRemoteAddr(), r.getRequestURI()));
			return false;
		}

		return true;
	}

	/**
	 * Same-user login is allowed when the property is missing or cannot be read. parseBoolean
	 * returns true only for "true", ignoring case.
	 */
	private static boolean isSameUserLoginAllowed() {
		boolean allowed = true;
		try {
			final String value = ServerProperties
					.getServerPropertyValue(strings[76]);
			if (value != null) {
				allowed = Boolean.parseBoolean(value);
			}
		} catch (final Exception e) {
			logger.error(strings[69], e);
		}
		logger.debug(strings[21] + allowed);
		return allowed;
	}

	/**
	 * A one-char value has that char XORed with 82. Longer values are returned as is.
	 */
	private static char[] prepareChars(final String value) {
		final char[] chars = value.toCharArray();
		if (chars.length < 2) {
			chars[0] = (char) (chars[0] ^ 82);
		} 
		return chars;
	}

	/**
	 * Changes the array in place. Each char is XORed with the key and then with a mask that
	 * repeats every seven positions. The result is interned.
	 */
	private static String decodeString(final int key, final char[] strs) {

		final char[] chars = strs;
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ key);

			int mask;
			switch (i % 7) {
			case 0:
				mask = 208;
				break;
			case 1:
				mask = 158;
				break;
			case 2:
				mask = 55;
				break;
			case 3:
				mask = 134;
				break;
			case 4:
				mask = 86;
				break;
			case 5:
				mask = 244;
				break;
			default:
				mask = 82;
				break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

}
