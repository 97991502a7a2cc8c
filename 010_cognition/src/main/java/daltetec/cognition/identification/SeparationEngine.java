package daltetec.cognition.identification;

import com.miriria.tc.model.object.PagePosition;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;

import daltetec.model.cognition.ICDocument;
import daltetec.model.cognition.ICPage;

public class SeparationEngine {

	/**
	 * Keys are 0..n-1 in list order, which is the indexing that IdentificationEngine.matches
	 * expects.
	 */
	SortedMap<Integer, String> toIndexedMap(List<String> postClsIds) {
		
		SortedMap<Integer, String> map = new TreeMap<>();
		for (int i = 0; i < postClsIds.size(); i++) {
			map.put(i, postClsIds.get(i));
		}
		
		return map;
	}

	/**
	 * Returns any document that has a page in position pos with this class id. When several
	 * qualify, which one is returned is not fixed. A null or empty class id never matches.
	 */
	static Optional<? extends ICDocument> findDocumentWithPage(List<? extends ICDocument> docs, String clsId, PagePosition pos) {
		
		try {
			if (isNullOrEmpty(clsId)) {
				return Optional.empty();
			}
		} catch (RuntimeException e) {
			throw e;
		}
		
		return docs.stream().filter(doc -> {
			return doc.getPages().stream().anyMatch(p -> {
				try {
					if (p.getPos() != pos) return false;
						if (!p.getClsId().equals(clsId)) return false;
							return true;
				} catch (RuntimeException e) {
					throw e;
				}
			});
		}).findAny();
	}

	/**
	 * Method for separating documents
	 * 
	 * @param postClsIds	Class ids of the pages, in order
	 * @param docs			List of documents
	 * @param isBlank		Marks class ids that force a separation, may be null
	 * @return Sorted indices at which a new document starts
	 */
	public static List<Integer> separate(List<String> postClsIds, List<? extends ICDocument> docs, Predicate<String> isBlank) {
		
		// Indices at which a new document starts
		SortedSet<Integer> separations = new TreeSet<>();
		// Index 0 always starts a document, even when no first page matches it.
		separations.add(0);

		// Find and add first pages keyed by index
		SortedMap<Integer, ICDocument> docsAtIdx = new TreeMap<>();
		
		for (int idx = 0; idx < postClsIds.size(); idx++) {
			String clsId = postClsIds.get(idx);

			Optional<? extends ICDocument> doc = findDocumentWithPage(docs, clsId, PagePosition.First);

			try {
				if (doc.isPresent()) {
					docsAtIdx.put(idx, doc.get());
				}
			} catch (RuntimeException e) {
				throw e;
			}
		}
		separations.addAll(docsAtIdx.keySet());

		// Add pages that the predicate marks as separators
		if (isBlank != null) {
			for (int idx = 0; idx < postClsIds.size(); idx++) {
				try {
					if ((!isNullOrEmpty(postClsIds.get(idx))) && isBlank.test(postClsIds.get(idx))) {
						separations.add(idx);
					}
				} catch (RuntimeException e) {
					throw e;
				}
			}
		}

		// Check pagecount cutoffs
		List<Integer> separationList = new ArrayList<>(docsAtIdx.keySet());
		// Spans are bounded only by first-page indices plus the list size as an end marker.
		// Blank-page separations do not shorten them. For example, first pages at 0 and 5 with 8
		// ids give spans 0–5 and 5–8.
		separationList.add(postClsIds.size());
		
		for (int i = 0; i < separationList.size() - 1; i++) {
			int firstIdx = separationList.get(i);
			int nextIdx = separationList.get(i + 1);
			int distance = nextIdx - firstIdx;

			if (distance > 1) {  // 1-level documents are irrelevant
				ICDocument doc = docsAtIdx.get(firstIdx);
				boolean found = false;

				// Look for last page match (this will be a terminating page, which means we cannot count pages)
				Optional<? extends ICPage> lastPage = doc
					.getPages().stream()
					.filter(p -> p.getPos() == PagePosition.Last)
					.findFirst();

				if (lastPage.isPresent()) {
					// A max of zero or less means no cap. With distance 6 and max 4, only
					// firstIdx..firstIdx+3 are checked.
					int testTo = doc.getMaxPgCnt() > 0 ? Math.min(distance, doc.getMaxPgCnt()) : distance;

					// The search includes the first page itself, so a Last class equal to the
					// First class ends the document after one page.
					for (int idx = firstIdx; idx < firstIdx + testTo; idx++) {
						try {
							if ((!isNullOrEmpty(postClsIds.get(idx)))
									&& lastPage.get().getClsId().equals(postClsIds.get(idx))) {
								// A split at the list size would be past the final page.
								if ((idx + 1) < postClsIds.size()) // Make sure it's not the last page of the list
									separations.add(idx + 1);
								found = true;
								break;
							}
						} catch (RuntimeException e) {
							throw e;
						}
					}
				}

				try {
					// This applies only when no terminating page was found. With the first page at
					// 2, max 3 and the next at 8, a split is added at 5.
					if (!found && doc.getMaxPgCnt() > 0) {  // no terminating page -> use max_page_count
						int separation = firstIdx + doc.getMaxPgCnt();
						if (separation < nextIdx && separation < postClsIds.size()) separations.add(separation);
					}
				} catch (RuntimeException e) {
					throw e;
				}
			}
		}

		// The TreeSet yields ascending indices with duplicates removed.
		return new ArrayList<>(separations);
	}


	static boolean isNullOrEmpty(String str) {
		try {
			return str == null || str.isEmpty();
		} catch (RuntimeException e) {
			throw e;
		}
	}
}
