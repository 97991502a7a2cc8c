package scanserver;

import java.util.List;

import org.hibernate.Session;

import scanclient.comm.JobInfo;
import scanclient.model.auth.User;

import scanserver.util.AuditLogKeeper;
import scanserver.util.hibernate.HibernateUtil;

class JobsRemoval implements HibernateUtil.HbAction<Object> {
				
				@Override
				public Object doAction(Session session) throws Exception {
					
					for (JobInfo jobInfo : (List<JobInfo>) jobInfos) {

						if (jobInfo.getReleaseInstanceId() == 0L) {
							
							session.createSQLQuery(queryStrings[0]).setLong(queryStrings[4], jobInfo.getId()).executeUpdate();
							
						} else {
						
							session.createSQLQuery(queryStrings[2]).setLong(queryStrings[3], jobInfo.getReleaseInstanceId()).setLong(queryStrings[4], jobInfo.getId()).executeUpdate();
						}
						
						logActions.add(new AuditLogKeeper.Action(queryStrings[1], user.getId(), null, Long.valueOf(jobInfo.getId()), Long.valueOf(jobInfo.getReleaseInstanceId())));							
					}
					
					return null;
				}
			
	final List logActions;
				
				
	final User user;
				
	JobsRemoval(AdminServiceImpl adminservice, List jobinfos, List logactions, User user) {
					
						super();
						adminService = adminservice;
						jobInfos = jobinfos;
						logActions = logactions;
						this.user = user;
					}
				
	final AdminServiceImpl adminService;
				
	final List jobInfos;
	private static final String[] queryStrings;

	// decodes the obfuscated string constants
	static {
		String[] strings = new String[5];
		int index = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = '5';
		int pos = -1;
		outer: while (true) {
			int key = 210;
			pos++;
			String chunk = packed.substring(pos, pos + chunkLength);
			int part = -1;
			while (true) {
				String value = decode(key, prepareChars(chunk));
				switch (part) {
					case 0:
						strings[index++] = value;
						if ((pos += chunkLength) < packedLength) {
							chunkLength = packed.charAt(pos);
							break;
						}
						queryStrings = strings;
						break outer;
					default:
						strings[index++] = value;
						if ((pos += chunkLength) < packedLength) {
							chunkLength = packed.charAt(pos);
							continue outer;
						}
						packed = "";
						packedLength = "".length();
						chunkLength = '\u0004';
						pos = -1;
						break;
				}
				key = 185;
				pos++;
				chunk = packed.substring(pos, pos + chunkLength);
				part = 0;
			}
		}
	}

	  private static char[] prepareChars(String xorMe)
	  {
	    char[] chars = xorMe.toCharArray();
	    if (chars.length < 2) chars[0] = ((char)(0xC9 ^ chars[0]));
	    return chars;
	  }

	  private static String decode(int key, char[] ch) {
	      int x;
	      int i = 0;
	      while (i < ch.length) {
	         switch (i % 7) {
	            case 0: x = 32; break;
	                    case 1: x = 203; break;
	                    case 2: x = 6; break;
	                    case 3: x = 22; break;
	                    case 4: x = 64; break;
	                    case 5: x = 163; break;
	                    default: x = 201;
	         }
	          ch[i] = ((char)(ch[i] ^ (key ^ x)));
	         i++;
	      }
	      return new String(ch).intern();
	   }
}
