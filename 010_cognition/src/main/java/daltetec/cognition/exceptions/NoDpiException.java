/*
 * Checked exception naming, by file name only, an image that lacks dpi information.
 */
package daltetec.cognition.exceptions;

import java.io.File;

public class NoDpiException extends Exception {

	
	public NoDpiException(File f) {
		super(String.format("Provided image %s has no dpi information", f.getName()));
	}
}
