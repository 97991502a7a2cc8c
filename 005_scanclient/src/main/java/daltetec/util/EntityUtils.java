/*
 * Maps a collection of Unique entities to their IDs in iteration order; a null collection returns
 * null, not an empty list.
 */
package daltetec.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import scanclient.model.Unique;

/**
 * Utilities to work with entities
 */
public class EntityUtils {

	public static List<Long> getEntityIDs(Collection<? extends Unique> entities) {
		if (entities == null)
			return null;

		List<Long> ids = new ArrayList<>(entities.size());
		for (Unique entity : entities) {
			ids.add(Long.valueOf(entity.getId()));
		}
		return ids;
	}

}
