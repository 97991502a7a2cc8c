/*
 * Hibernate action that writes a list of release instances back through session.update and records
 * one audit action per instance. The audit action list is shared with the caller, which sees the
 * appended entries after doAction returns. The audit action name is decoded once into a static
 * constant when the class loads.
 */
package scanserver;

import java.util.List;

import org.hibernate.Session;

import scanclient.model.auth.User;

import scanserver.model.ReleaseInstance;
import scanserver.util.AuditLogKeeper;
import scanserver.util.hibernate.HibernateUtil;

class ReleaseInstancesUpdate implements HibernateUtil.HbAction<Object> {
				
				@Override
				public Object doAction(Session session) throws Exception {

					// The raw list is cast element by element, so an element that is not a
					// ReleaseInstance throws ClassCastException when the loop reaches it.
					for (ReleaseInstance releaseInstance : (List<ReleaseInstance>) releaseInstances) {

						// Hibernate's update attaches a detached instance to this session and
						// schedules its SQL update for the next flush.
						session.update(releaseInstance);

						// Each entry is added right after its update, so if a later update throws,
						// entries for the earlier instances stay in the caller's list.
						logActions.add(new AuditLogKeeper.Action(auditAction, user.getId(),
								null, releaseInstance));
					}

					return null;
				}
			
	ReleaseInstancesUpdate(AdminServiceImpl adminservice, List releaseinstances, List logactions, User user) {
					
						super();
						adminService = adminservice;
						this.releaseInstances = releaseinstances;
						this.logActions = logactions;
						this.user = user;
					}
				
	final AdminServiceImpl adminService;
				final List releaseInstances;
				final List logActions;
				final User user;
	private static final String auditAction = decode(153,
			prepareChars(""));

	  private static char[] prepareChars(String xorMe)
	  {
	    char[] chars = xorMe.toCharArray();
	    // A one-character input is XORed with a fixed mask before decoding.
	    if (chars.length < 2) chars[0] = ((char)(0xF7 ^ chars[0]));
	    return chars;
	  }

	  private static String decode(int key, char[] ch) {
	      int x;
	      int i = 0;
	      while (i < ch.length) {
	         switch (i % 7) {
	            case 0: x = 12; break;
	                    case 1: x = 123; break;
	                    case 2: x = 59; break;
	                    case 3: x = 122; break;
	                    case 4: x = 125; break;
	                    case 5: x = 80; break;
	                    default: x = 247;
	         }
	          // With key 153, index 0 uses x = 12, so the first character is XORed with 153 ^ 12 =
	          // 149.
	          ch[i] = ((char)(ch[i] ^ (key ^ x)));
	         i++;
	      }
	      return new String(ch).intern();
	   }
}
