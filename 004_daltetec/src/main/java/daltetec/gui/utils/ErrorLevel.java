/*
 * Adds a FATAL level ranked above SEVERE: 1000 + 100 = 1100.
 */
package daltetec.gui.utils;

import java.util.logging.Level;

public class ErrorLevel extends Level {
	
	
	public static final ErrorLevel FATAL = new ErrorLevel("FATAL", Level.SEVERE.intValue() + 100);
	
	
	protected ErrorLevel(String name, int value) {
		super(name, value);
	}

}
