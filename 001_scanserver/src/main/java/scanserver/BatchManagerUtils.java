/*
 * Generates batch ids and rejects an object graph that contains deleted entities, reporting the
 * first one through an end-user exception. The two message templates it uses are decoded once, in
 * the static initializer, before any method can run.
 */
package scanserver;

import java.util.Collection;
import java.util.UUID;

import scanclient.model.IDeletable;
import scanclient.model.Unique;
import scanclient.model.meta.ObjectPicker;
import scanclient.model.meta.ObjectScanner;

import scanserver.model.EndUserMessageException;
import scanserver.util.ImportJobUtil;

public class BatchManagerUtils {

	/**
	 * Index 0 is a format taking the simple class name, the id and the entity name; index 1 is
	 * passed as the exception's second argument.
	 */
	private static final String[] messageTemplates;
	static {
		String data = "";
	    String[] result = new String[2];
	    int resultCount = 0; 
	    int i = 0;
	    int nextLength = 76;
	    // entries are stored as [length char][encoded chars], the first length is fixed
	    while (true) {
	        String substr = data.substring(i, i + nextLength);
	        char[] chars = stringToChars(substr);
	        String value = decodeString(244, chars);
	        result[resultCount++] = value;
	        i += nextLength;
	        if (i >= data.length()) {
	            break;
	        }
	        // Each later entry's length is the char just after the previous entry, and i then
	        // moves past that length char.
	        nextLength = data.charAt(i++);
	    }
	    messageTemplates = result;
	}
	
	public static String newBatchId() {
		return UUID.randomUUID().toString();
	}
	
	public static void checkGraphForDeletedEntities(Object root, final Collection<Class> types) throws EndUserMessageException {
		ObjectScanner scanner = new ObjectScanner(root, new ObjectPicker() {
			
			@Override
			public boolean pickObject(Object obj) {
				// A null collection admits every class; otherwise getClass must match exactly, so
				// subclasses of a listed type are not picked.
				if (types != null) {
					Class<? extends Object> cls = obj.getClass();
					if (!types.contains(cls)) {
						return false;
					}
				}
				return (obj instanceof IDeletable) && ((IDeletable)obj).isDeleted();
			}
		});
		scanner.scan();
		
		Collection<?> deletedObjects = scanner.getPickedObjects();
		if (!deletedObjects.isEmpty()) {
			// Only the first picked object is reported, in whatever order the scanner's collection
			// iterates.
			Object relatedObject = deletedObjects.iterator().next();
			// Objects that are not Unique are reported with id -1.
			long id = relatedObject instanceof Unique ? ((Unique)relatedObject).getId() : -1;
			throw new EndUserMessageException(
					String.format(messageTemplates[0], relatedObject.getClass().getSimpleName(), id, ImportJobUtil.getEntityName(relatedObject)),
					messageTemplates[1],
					new Object[0]
			);
		}
	}

    private static char[] stringToChars(String s) {
        char[] result = s.toCharArray();
        // A one-char entry gets an extra XOR with 70 before decoding.
        if (result.length < 2) {
            result[0] ^= 70;
        }
        return result;
    }

    private static String decodeString(int offset, char[] chars) {
        // Each char is XORed in place with a key chosen by its position mod 7. With offset 244,
        // position 1's key is 244^244 = 0, so chars 1, 8, 15 and so on stay unchanged.
        for (int i = 0, n = chars.length; i < n; i++) {
            int k = 0;
            switch (i % 7) {
                case 0:
                    k = offset ^ 87;
                    break;
                case 1:
                    k = offset ^ 244;
                    break;
                case 2:
                    k = offset ^ 93;
                    break;
                case 3:
                    k = offset ^ 196;
                    break;
                case 4:
                    k = offset ^ 8;
                    break;
                case 5:
                    k = offset ^ 118;
                    break;
                default:
                    k = offset ^ 70;
                    break;
            }
            chars[i] ^= k;
        }
        return new String(chars).intern();
    }
}
