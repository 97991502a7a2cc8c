/*
 * Colors a text component red while its text does not compile as a regex pattern and restores the
 * original color otherwise. Every document insert, removal or attribute change reruns the check.
 */
package daltetec.gui.utils;

import java.awt.Color;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public class JTextComponentRegexValidator implements DocumentListener {
	JTextComponent source;
	Color fg;
	Supplier<Boolean> applyValidation;

	public JTextComponentRegexValidator(JTextComponent source) {
		this(source, null);
	}

	public JTextComponentRegexValidator(JTextComponent source, Supplier<Boolean> applyValidation) {
		super();
		this.source = source;
		// The foreground at construction is what valid input restores.
		fg = source.getForeground();
		this.applyValidation = applyValidation;
		source.getDocument().addDocumentListener(this);
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		changed();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		changed();
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		changed();
	}

	void changed() {
		// A supplier returning false skips the check and keeps the current color.
		if ( applyValidation != null && ! applyValidation.get()) {
			return;
		}
		boolean valid = true;
		String s = source.getText();
		// Empty text counts as valid.
		if (!s.isEmpty()) {
			try {
				Pattern.compile(s);
			} catch (Exception ex) {
				valid = false;
			}
		}
		source.setForeground(valid ? fg : Color.red);
	}

	public static void install(JTextComponent tf) {
		install(tf,null);
	}
	public static void install(JTextComponent tf, Supplier<Boolean> applyValidation) {
		// The document keeps the validator as its listener, so callers need no reference.
		new JTextComponentRegexValidator(tf, applyValidation);
	}
}
