package scanclient.gui.utils;

import org.syntax.jedit.JEditTextArea;
import org.syntax.jedit.TextAreaDefaults;
import org.syntax.jedit.TextAreaPainter;

/**
 * The painter that {@link EnhancedJEditTextArea} puts in place of the text area's own one; it
 * paints the text area as the syntax package's painter does.
 */
public class EnchancedJEditTextAreaPainter extends TextAreaPainter {
	public EnchancedJEditTextAreaPainter(JEditTextArea textArea, TextAreaDefaults defaults) {
		super(textArea, defaults);
	}
}
