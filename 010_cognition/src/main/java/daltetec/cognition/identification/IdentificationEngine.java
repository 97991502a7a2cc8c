/*
 * Decides whether a fragment, given as page indices mapped to class ids, fits a document
 * definition, and filters a list of definitions down to those that fit. matches first checks the
 * fragment size against the definition's page-count limits. It then walks the definition's pages
 * in order: a First page must match index 0, a Last page the final index, and a Middle or Any page
 * some index in a range. The static flag matchMiddlePagesInOrder applies to every call and makes
 * those range searches start at the previous match.
 */
package daltetec.cognition.identification;

import com.miriria.tc.model.object.PagePosition;

import java.util.List;
import java.util.SortedMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import daltetec.model.cognition.ICDocument;
import daltetec.model.cognition.ICPage;

public class IdentificationEngine {
    static Logger logger = LogManager.getLogger(IdentificationEngine.class);

    /**
     * Mutable static setting, so changing it alters the result of every later matches call.
     */
    public static boolean matchMiddlePagesInOrder = false;

    private static boolean isPageCountInRange(ICDocument doc, int size) {
        int min = doc.getMinPgCnt();
        int max = doc.getMaxPgCnt();

        // A negative limit disables that side of the check, e.g. min -1 and max 3 accept any size
        // from 0 to 3.
        if (min >= 0 && size < min) return false;
        if (max >= 0 && size > max) return false;

        return true;
    }

    public static boolean matches(ICDocument doc, SortedMap<Integer, String> fragment) {
        int last = fragment.size();

        try {
            if(!isPageCountInRange(doc, last)) return false;
        } catch (RuntimeException e) {
			throw e;
		}

        final List<? extends ICPage> pages = doc.getPages();

        int latestPageIdx = 0;

        for (int docPageIdx = 0; docPageIdx < pages.size(); docPageIdx++) {
            try {
                ICPage page = pages.get(docPageIdx);
                PagePosition pos = page.getPos();
                String clsId = page.getClsId();
                // An index matches only if the fragment has that key and its value equals this
                // page's class id; a null value stored in the fragment throws NullPointerException
                // here.
                Function<Integer, Boolean> match = idx -> {
                    try {
						return fragment.containsKey(idx) && fragment.get(idx).equals(clsId);
					} catch (RuntimeException e) {
						throw e;
					}
                };

                if (pos == PagePosition.First) {
                    if (match.apply(0)) {
                        latestPageIdx = 0;
                    } else
                        return false;
                } else if (pos == PagePosition.Last) {
                    if (match.apply(last - 1)) {
                        latestPageIdx = last - 1;
                    } else
                        return false;
                } else if (pos == PagePosition.Middle || pos == PagePosition.Any) {
                    boolean matched = false;
                    int from = matchMiddlePagesInOrder ? latestPageIdx : 0;
                    // Middle skips the first and final indices while Any does not, e.g. with last
                    // 5 and from 0, Middle tries 1..3 and Any tries 0..4.
                    int startIdx = from + (pos == PagePosition.Middle ? 1 : 0);
                    int lastIdx = last - (pos == PagePosition.Middle ? 1 : 0);

                    for (int idx = startIdx; idx < lastIdx; idx++) {
                        if (match.apply(idx)) {
                            latestPageIdx = idx;
                            matched = true;
                            break;
                        }
                    }
                    if (!matched)
                        return false;
                }
            } catch (RuntimeException e) {
				throw e;
			}
        }
	        // Also reached when the definition has no pages, or only pages with other positions,
	        // once the page count is in range.
	        return true;
    }

    public static List<? extends ICDocument> getMatches(List<? extends ICDocument> docs,
                                                        SortedMap<Integer, String> fragment) {
        // Keeps the input order of the definitions that match.
        return docs.stream().filter(d -> matches(d, fragment)).collect(Collectors.toList());
    }
}
