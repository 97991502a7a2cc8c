/*
 * Orders mixed entities so that document and folder classes sort last, recognition profile groups
 * just before them, and everything else first. Items of the same rank compare equal, so a stable
 * sort keeps their original order within each rank.
 */
package scanserver.util;

import java.util.Comparator;

import scanclient.model.index.DocumentClass;
import scanclient.model.index.FolderClass;
import scanclient.model.index.RecognitionProfileGroup;

final class SharedEntityOrderComparator implements Comparator {
    @Override
    public int compare(final Object object1, final Object object2) {
        final boolean firstIsClass = object1 instanceof DocumentClass || object1 instanceof FolderClass;
        final boolean secondIsClass = object2 instanceof DocumentClass || object2 instanceof FolderClass;
        if (firstIsClass && secondIsClass)
            return 0;
        if (firstIsClass)
            return 1;
        if (secondIsClass)
            return -1;
        // Reached only when neither object is a document or folder class.
        final boolean firstIsGroup = object1 instanceof RecognitionProfileGroup;
        final boolean secondIsGroup = object2 instanceof RecognitionProfileGroup;
        if (firstIsGroup && secondIsGroup)
            return 0;
        if (firstIsGroup)
            return 1;
        if (secondIsGroup)
            return -1;
        return 0;
    }

}
