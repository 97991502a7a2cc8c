/*
 * Holds string codes naming why a user login was refused, such as a duplicate login, a session
 * limit, failed authentication or an account or password state. The class exists only to hold
 * these constants.
 */
package scanclient.comm;

public class UserLoginFailureConditions {
	public static final String CONDITION_DUPLICATE_LOGIN = "DuplicateLogin";
	public static final String CONDITION_ERROR = "LoginError";

	public static final String CONDITION_MAX_SESSIONS_REACHED = "MaxSessionsReached";
	public static final String CONDITION_MAX_SESSIONS_REACHED_FOR_ADMIN = "MaxSessionsReachedForAdmin";
	public static final String CONDITION_GROUP_SESSIONS_QUOTA_REACHED = "GroupSessionsQuotaReached";
	public static final String CONDITION_AUTHENTICATION_FAILED = "AuthenticationFailed";
	public static final String CONDITION_INVALID_LOGIN_REQUEST = "InvalidLoginRequest";
	public static final String CONDITION_USER_NOT_EXISTS = "UserDoesNotExist";
	public static final String CONDITION_ACCOUNT_LOCKED = "AccountLocked";
	public static final String CONDITION_ACCOUNT_EXPIRED = "AccountExpired";
	public static final String CONDITION_ACCOUNT_ERROR = "AccountError";
	public static final String CONDITION_PASSWORD_EXPIRED = "PasswordExpired";
	public static final String CONDITION_USER_HAS_NO_GROUPS = "UserHasNoGroups";

	/**
	 * The private constructor means the class is never instantiated; callers use only the
	 * constants.
	 */
	private UserLoginFailureConditions() {
	}
}
