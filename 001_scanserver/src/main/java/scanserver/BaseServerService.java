package scanserver;

import com.owlike.genson.Genson;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import javax.activation.DataHandler;
import javax.servlet.http.HttpServletRequest;
import javax.xml.datatype.DatatypeConfigurationException;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Session;

import scanclient.model.auth.User;
import scanclient.model.notification.Announcement;
import scanclient.util.ObjUtils;
import scanclient.util.StringUtils;

import daltetec.util.SafeMethods;

import scanserver.clientapi.WebService;
import scanserver.model.EndUserMessageException;
import scanserver.model.ScanServerException;
import scanserver.model.UserSession;
import scanserver.util.GensonUtil;
import scanserver.util.TempStorage;
import scanserver.util.hibernate.ConfigurationProperties;
import scanserver.util.hibernate.HibernateUtil;

/** Base class for jax-rs web service implementation.
 */
public abstract class BaseServerService {
	
	private static final Logger log;
	public static final String SESSION_USER_KEY;
	public static final String CONFIG_KEY_C;
	public static final String CONFIG_KEY_D;
	protected static final String CONFIG_KEY_E;
	public static final String AUTH_HEADER;
	public static final String SESSION_HEADER;
	
	private ConfigurationProperties configuration;
	
	private WebService webService;
	
	private boolean bypassSecurity = false;
	
	private Genson genson;
	
	private static final String[] messages;

	/** Decodes the message table.
	 */
	static {
		String[] decoded = new String[19];
		int count = 0;
		String encoded = "";
		int length = ""
				.length();
		char chunkLength = '\u001e';
		int pos = -1;
		outer: while (true) {
			int key = 118;
			pos++;
			String chunk = encoded.substring(pos, pos + chunkLength);
			int stage = -1;
			while (true) {
				String value = decodeString(key, prepareKey(chunk));
				switch (stage) {
					case 0:
						decoded[count++] = value;
						if ((pos += chunkLength) < length) {
							chunkLength = encoded.charAt(pos);
							break;
						}
						break outer;
					default:
						decoded[count++] = value;
						if ((pos += chunkLength) < length) {
							chunkLength = encoded.charAt(pos);
							continue outer;
						}
						encoded = "";
						length = ""
								.length();
						chunkLength = '\u001e';
						pos = -1;
						break;
				}
				key = 220;
				pos++;
				chunk = encoded.substring(pos, pos + chunkLength);
				stage = 0;
			}
		}

		messages = decoded;

		CONFIG_KEY_D = messages[14];
		CONFIG_KEY_E = messages[3];
		CONFIG_KEY_C = messages[4];
		SESSION_USER_KEY = messages[13];
		AUTH_HEADER = messages[8];
		SESSION_HEADER = messages[16];
		log = Logger.getLogger(messages[11]);
	}
	
	
	/** Constructor.
	 */
	protected BaseServerService() {
		try {
			genson = GensonUtil.getGenson();
		} catch (DatatypeConfigurationException e) {
			log.error(String.format(messages[5], getClass().getName()));
			throw new RuntimeException(e);
		}
	}
	
	
	/** Initialize web service.
	 *   
	 * @param webService WebService object containing all injected info
	 */
	protected void initWebService(WebService webService) {
		this.webService = webService;
		
		bypassSecurity = webService == null;
	}
	
	/** Initialize configuration.
	 *   
	 * @param configuration Configuration properties
	 */
	protected void initConfiguration(ConfigurationProperties configuration) {
		this.configuration = configuration;
	}


	/** Implement any shutdown logic here.
	 */
	public abstract void shutdown();

	
	/** Check if a user's session is valid.
	 * 
	 * @throws UserSessionException thrown if user session is not valid
	 */
	protected void checkSession() throws UserSessionException {
		if (bypassSecurity)
			return;
		
		if (!StringTable.isSessionValid(webService.getRequest()))
			throw new UserSessionException(messages[0]);
	}


	private boolean isJsonSerialization() {
		String value = webService.getRequest().getHeader(ObjUtils.SERIALIZATION_HEADER);
		return value != null && value.equals(ObjUtils.SERIALIZE_TO_JSON);
	}

	private boolean isSimpleJsonSerialization() {
		String value = webService.getRequest().getHeader(ObjUtils.SERIALIZATION_HEADER);
		return value != null && value.equals(ObjUtils.SERIALIZE_TO_JSON_SIMPLE);
	}

	protected Object deserialize(String string, Class ... classes) {
		if (isJsonSerialization()) {
			return ObjUtils.objFromJson(string);
		} else {
			if (isSimpleJsonSerialization()) {
				// assumes single class
				return genson.deserialize(string, classes[0]);
			}
				
			return ObjUtils.objFromXml(string);
		}
	}
	
	protected String serialize(Object obj) {
		if (isJsonSerialization()) {
			return ObjUtils.objToJson(obj);
		} else {
			if (isSimpleJsonSerialization()) {
				return genson.serialize(obj);
			}
				
			return ObjUtils.objToXml(obj);
		}
	}

	protected void serialize(Object obj, OutputStream os) throws IOException {
		if (isJsonSerialization()) {
			ObjUtils.objToJson(obj, os);
		} else {
			if (isSimpleJsonSerialization()) {
				genson.serialize(obj, os);
			} else {
				ObjUtils.objToXml(obj, os);
			}
		}
	}
	
	protected DataHandler toDataHandler(Object obj, String name, String contentType) throws IOException {
		TempStorage tempStorage = new TempStorage(100 * 1024);
			
		GZIPOutputStream os = null;
		try {
			os = new GZIPOutputStream(tempStorage.getOutputStream());
			serialize(obj, os);
		} finally {
			SafeMethods.close(os);
		}
		
		return new DataHandler(tempStorage.getDataSource(name, contentType));
	}
	
	/** Require that this user be an administrator.
	 * 
	 * @param user User to check
	 * 
	 * @throws SecurityException thrown if the user is not an administrator
	 */
	protected void requireAdmin(User user) {
		if (bypassSecurity)
			return;
		
		if (!user.isAdmin())
			throw new SecurityException(messages[10]);
	}
	
	/** Require that this user be a user administrator.
	 * 
	 * @param user User to check
	 * 
	 * @throws SecurityException thrown if the user is not a user administrator
	 */
	protected void requireUserAdministrator(User user) {
		if (bypassSecurity)
			return;
		
		if (!user.isUserAdministrator())
			throw new SecurityException(messages[18]);
	}
	
	/** Require that this user be a job administrator.
	 * 
	 * @param user User to check
	 * 
	 * @throws SecurityException thrown if the user is not a job administrator
	 */
	protected void requireJobAdministrator(User user) {
		if (bypassSecurity)
			return;
		
		if (!user.isJobAdministrator())
			throw new SecurityException(messages[7]);
	}
	
	/** Require that this user be a job administrator for the given job.
	 * 
	 * @param user User
	 * @param jobId A job id
	 */
	protected void requireJobAdministratorForJob(User user, long jobId) {
		if (bypassSecurity)
			return;
		
		if (!user.isJobAdministratorForJob(jobId))
			throw new SecurityException(messages[1] + jobId);
	}
	
	/** Require that this user be a global job administrator.
	 * 
	 * @param user User to check
	 * 
	 * @throws SecurityException thrown if the user is not a global job administrator
	 */
	protected void requireGlobalJobAdministrator(User user) {
		if (bypassSecurity)
			return;
		
		if (!user.isGlobalJobAdministrator())
			throw new SecurityException(messages[9]);
	}
	
	/** Require that this user be able to create an announcement.
	 * 
	 * @param user User to check
	 * 
	 * @throws SecurityException thrown if the user does not have permission
	 */
	protected void requireCanCreateAnnouncement(User user) {
		if (bypassSecurity)
			return;
		
		if (!user.canCreateAnnouncement(true, true))
			throw new SecurityException(messages[12]);
	}
	
	/** Require that this user be able to delete an announcement.
	 * 
	 * @param user User to check
	 * @param annc Announcement to delete
	 * 
	 * @throws SecurityException thrown if the user does not have permission
	 */
	protected void requireCanDeleteAnnouncement(User user, Announcement annc) {
		if (bypassSecurity)
			return;
		
		if (!user.canDeleteAnnouncement(annc))
			throw new SecurityException(messages[6]);
	}
	
	
	protected UserSession getUserSession() {
		return StringTable.findSessionByUuid(webService.getInternalSessionId());
	}

	
	/** Get the session id from the request header, or the internal session id if the header is absent.
	 * @return Session ID
	 */
	protected String getSessionId2() {
		String ret = webService.getRequest().getHeader(SESSION_HEADER);
		if (!StringUtils.nullOrEmpty(ret))
			return ret;
		
		return webService.getInternalSessionId();
	}

	
	/** Get user in the current session.
	 * 
	 * @return User
	 */
	protected User getUser2() {
		if (bypassSecurity)
			return null;
		
		Session sess = HibernateUtil.getThreadSession();
		boolean threadSession = sess != null;
		
		if (log.isTraceEnabled())  log.trace(messages[17] + threadSession);
		if (!threadSession)
			sess = HibernateUtil.getSession();
		try {
			if (!threadSession)
				sess.beginTransaction();

			User user = (User)webService.getSession().getAttribute(SESSION_USER_KEY);
			user = (User)sess.load(User.class, user.getId());
			
			if (!threadSession)
				sess.getTransaction().commit();
			
			return user;
		} catch (Exception e) {
			if (!threadSession)
				SafeMethods.rollback(sess.getTransaction());
			if (e instanceof RuntimeException)
				throw (RuntimeException)e;

			throw new RuntimeException(e);
		} finally {
			if (!threadSession)
				SafeMethods.close(sess);
		}
	}
	
	
	/** Get user identified by the auth header, if present; otherwise, get the current session
	 * user.
	 * 
	 * @return User
	 */
	protected User getRequestUser() {
		HttpServletRequest req = webService.getRequest();
		
		String sessHdr = req.getHeader(AUTH_HEADER);
		if (sessHdr != null) 
			return (User)HibernateUtil.getThreadSession().createQuery(messages[2]).setString(messages[15], sessHdr).uniqueResult();

		return getUser2();
	}
	
	
	protected RuntimeException handleError(String site, Exception e) 
			throws EndUserMessageException, ScanServerException {
		if (e instanceof EndUserMessageException)
			log.warn(site + e.toString());
		else
			log.error(site, e);
		
		if (e instanceof EndUserMessageException)
			throw (EndUserMessageException)e;
		
		if (e instanceof HibernateException)
			throw new ScanServerException(e);
		
		if (e instanceof RuntimeException)
			throw (RuntimeException)e;
		
		if (e instanceof ScanServerException)
			throw (ScanServerException)e;
		
		throw new ScanServerException(e);
	}

	private static char[] prepareKey(String enc) {
		char[] key = enc.toCharArray();
		if (key.length < 2)
			key[0] ^= 0x8b;
		return key;
	}

	private static String decodeString(int kx, char[] ca) {
		for (int idx = 0; idx < ca.length; idx++) {
			int mask;
			switch (idx % 7) {
				case 0:
					mask = 0xef;
					break;
				case 1:
					mask = 0x30;
					break;
				case 2:
					mask = 0x72;
					break;
				case 3:
					mask = 0x68;
					break;
				case 4:
					mask = 0x05;
					break;
				case 5:
					mask = 0x43;
					break;
				default:
					mask = 0x8b;
					break;
			}
			ca[idx] = (char) (ca[idx] ^ (kx ^ mask));
		}
		return new String(ca).intern();
	}
}
