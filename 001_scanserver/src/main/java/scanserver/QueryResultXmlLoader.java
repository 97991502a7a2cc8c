/*
 * Hibernate action that runs a fixed HQL query, converts the returned entities to DTOs, and
 * serializes the list to XML with ObjUtils.objToXml. The query text is decoded once into a static
 * constant when the class loads, by XORing each character with a seed and a key that cycles over
 * seven values.
 */
package scanserver;

import org.hibernate.Query;
import org.hibernate.Session;

import scanclient.util.ObjUtils;

import scanserver.util.hibernate.HbHelpers;
import scanserver.util.hibernate.HibernateUtil;

class QueryResultXmlLoader implements HibernateUtil.HbAction<String>{

	@Override
	public String doAction(Session session) throws Exception {

		// A new query is made on each call with no parameters bound, so the result depends only on
		// the data in the session.
		Query qry = session.createQuery(hqlQuery);
		
		return ObjUtils.objToXml(HbHelpers.toDTOs(qry.list()));
	}
	
	QueryResultXmlLoader(AdminServiceImpl adminservice) {

		super();
		this.adminService = adminservice;
	}

	final AdminServiceImpl adminService;
	private static final String hqlQuery = decode(185,
			prepareChars(""));

		  private static char[] prepareChars(String xorMe)
		  {
		    char[] chars = xorMe.toCharArray();
		    // A one-character input is XORed with a fixed mask before decoding.
		    if (chars.length < 2) chars[0] = ((char)(0x6A ^ chars[0]));
		    return chars;
		  }

		  private static String decode(int key, char[] ch) {
		      int x;
		      int i = 0;
		      while (i < ch.length) {
		         switch (i % 7) {
		            case 0: x = 177; break;
		                    case 1: x = 43; break;
		                    case 2: x = 71; break;
		                    case 3: x = 225; break;
		                    case 4: x = 242; break;
		                    case 5: x = 234; break;
		                    default: x = 106;
		         }
		          // With key 185, index 3 uses x = 225 (3 % 7 == 3), so that character is XORed
		          // with 185 ^ 225 = 88.
		          ch[i] = ((char)(ch[i] ^ (key ^ x)));
		         i++;
		      }
		      return new String(ch).intern();
		   }
}
