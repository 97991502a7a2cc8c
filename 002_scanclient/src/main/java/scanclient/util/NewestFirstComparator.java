/*
 * Orders files by last modification time, newest first, for Arrays.sort; equal times compare as 0.
 */
package scanclient.util;

import java.io.File;
import java.util.Comparator;

/**
     * Order the most recently modified files first.
     *
     */
class NewestFirstComparator implements Comparator<File> {
NewestFirstComparator(StaticResourcesManager outer){this.outer=outer;}
/**
         * {@inheritDoc}
         */
@Override
public int compare(File arg0, File arg1) {
// File.lastModified gives 0 for a missing file, so such a file sorts last.
if(arg0.lastModified()<arg1.lastModified())
return 1;
else if(arg0.lastModified()>arg1.lastModified())
return -1;
else
return 0;
}

final StaticResourcesManager outer;
}
