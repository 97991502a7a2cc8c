/*
 * Splits a list into consecutive chunks of a fixed maximum size.
 */
package scanclient.util;

import java.util.ArrayList;
import java.util.List;

public class CollectionUtils {
	/**
	 * Chunks are subList views of allItems, not copies. For example, 5 items with chunkSize 2 give
	 * [0,2), [2,4), [4,5), and an empty list gives no chunks.
	 */
	public static <T> List<List<T>> splitListIntoChunks(List<T> allItems, int chunkSize) {
		List<List<T>> chunks = new ArrayList<List<T>>();
		for (int i = 0; i < allItems.size(); ) {
			int thisChunkSize = Math.min(allItems.size() - i, chunkSize);
			chunks.add(allItems.subList(i, i + thisChunkSize));
			i += thisChunkSize;
		}
		return chunks;
	}
}
