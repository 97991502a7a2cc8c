package scanserver;

import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Session;

import scanclient.clientcomp.ClientComponentInfo;
import scanclient.model.auth.Group;
import scanclient.model.auth.User;
import scanclient.model.auth.perm.AdminPermission;
import scanclient.model.auth.perm.JobPermission;
import scanclient.util.StringUtils;

import scanserver.model.ScanServerException;
import scanserver.util.hibernate.HibernateUtil;

public class ClientComponentDelegate {
	
	private static final Logger LOG = Logger.getLogger(ClientComponentDelegate.class);
	
	public static synchronized User getCreateComponentUser(ClientComponentInfo info, boolean createObsolete) throws ScanServerException {
		String userName = strings[19] + info.getUuid();
		String name;
		switch (info.getComponentType()) {
		case ImportDaemon:
			name = strings[6];
			break;
		case ServiceHtml:
			name = strings[15];
			break;
		case StandaloneClient:
			name = System.getProperty(strings[17]);
			break;
		default:
			name = strings[11];
		}
		String description = info.getDescription();
		if (StringUtils.nullOrEmpty(description)) {
			description = name;
			if ((info.getHostName() != null) && !info.getHostName().isEmpty()) {
				description += strings[1] + info.getHostName();
			}
		}
		
		String password = info.getPassword();
		
		Session session = HibernateUtil.getThreadSession();
		if (session == null) { 
			// internal error
			throw new RuntimeException(strings[5]);
		}
		
		User user = null;
		if (info.isLocalhost()) {
			// Local components are looked up without checking the password; the first match is used.
			List<User> users = session.createQuery(strings[2]).setString(strings[3], userName).setString(strings[0], strings[10]).list();
			if ((users != null) && !users.isEmpty()) {
				user = users.get(0);
				if (users.size() > 1) {
					LOG.warn(String.format(strings[12], users.size(), userName));
				}
			}
		} else {
			user = (User)session.createQuery(strings[18]).setString(strings[3], userName).setString(strings[0], strings[10]).setString(strings[7], info.getPassword()).uniqueResult();
			if (user == null) {
				if (!createObsolete) {
					throw new ScanServerException(strings[13]);
				}
			}
		}
		if (user == null) {
			user = new User();
			user.setPassword(password);
			user.setAuthenticator(strings[10]);
			user.setUserName(userName);
			user.setName(name);
			user.setDescription(description);
			session.save(user);
			LOG.info(String.format(strings[4], user.getId(), user.getUserName(), user.getName(), user.getDescription()));
			Group group = (Group)session.createQuery(strings[16]).setString(strings[9], strings[8]).uniqueResult();
			if (group == null) {
				group = new Group();
				group.setName(strings[8]);
				group.addPermission(AdminPermission.INSTANCE);
				group.addPermission(JobPermission.INSTANCE_ALL_JOBS);
				session.save(group);
				LOG.info(String.format(strings[14], group.getId()));
			}
			user.getGroups().add(group);
			user.setPrimaryGroup(group);
		} else {
			user.setDescription(description);
		}
		return user;
	}

	private static final String[] strings;
	
	///CLOVER:OFF
	// Decodes the string table: length-prefixed chunks, each XOR-decoded with a key.
	static {
		String[] decoded = new String[20];
		int count = 0;
		String encoded = "";
		int length = "".length();
		char chunkLength = '\u0004';
		int pos = -1;
		outer: while (true) {
			int key = 19;
			pos++;
			String chunk = encoded.substring(pos, pos + chunkLength);
			int stage = -1;
			while (true) {
				String value = decode(key, toChars(chunk));
				switch (stage) {
				case 0:
					decoded[count++] = value;
					if ((pos += chunkLength) < length) {
						chunkLength = encoded.charAt(pos);
						break;
					}
					strings = decoded;
					break outer;
				default:
					decoded[count++] = value;
					if ((pos += chunkLength) < length) {
						chunkLength = encoded.charAt(pos);
						continue outer;
					}
					encoded = "";
					length = "".length();
					chunkLength = 'k';
					pos = -1;
					break;
				}
				key = 240;
				pos++;
				chunk = encoded.substring(pos, pos + chunkLength);
				stage = 0;
			}
		}
	}

	static private char[] toChars(String chunk) {
		char[] chars = chunk.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0xF5;
		}
		return chars;
	}

	static private String decode(int key, char[] chars) {
		for (int i = 0, length = chars.length; i < length; ++i) {
			int mask;
			switch (i % 7) {
				case 0: mask = 230; break;
				case 1: mask = 133; break;
				case 2: mask = 49; break;
				case 3: mask = 132; break;
				case 4: mask = 143; break;
				case 5: mask = 41; break;
				default: mask = 245;
			}
			chars[i] = (char)(chars[i] ^ (key ^ mask));
		}
		return (new String(chars)).intern();
	}
	///CLOVER:ON
	
}
