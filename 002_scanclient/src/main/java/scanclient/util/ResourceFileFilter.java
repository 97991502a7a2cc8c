package scanclient.util;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts files whose absolute path ends with the resource file name.
 *
 */
class ResourceFileFilter implements FileFilter {
ResourceFileFilter(StaticResourcesManager outer, final String resourceFilename){this.outer=outer;this.resourceFilename=resourceFilename;}
/**
         * {@inheritDoc}
         */
@Override
public boolean accept(File pathname) {
return pathname.getAbsolutePath().endsWith(this.resourceFilename);
}

final String resourceFilename;

final StaticResourcesManager outer;
}
