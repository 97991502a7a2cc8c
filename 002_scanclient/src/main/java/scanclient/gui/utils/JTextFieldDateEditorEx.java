package scanclient.gui.utils;

import com.jidesoft.spinner.DateSpinner;
import com.toedter.calendar.DateUtil;
import com.toedter.calendar.IDateEditor;

import java.awt.Color;
import java.awt.SystemColor;
import java.beans.PropertyChangeEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.UIManager;

import scanclient.model.index.FieldType;

/**
 * Creates a JTextFieldDateEditorEx that is based on a {@link DateSpinner}.
 */
public class JTextFieldDateEditorEx extends DateSpinner implements IDateEditor {

	/** <code>serialVersionUID</code> */
	private static final long serialVersionUID = -6456860770659538930L;

	/** the date pattern */
	protected String datePattern;

	/** dateUtil */
	protected DateUtil dateUtil;

	/** invalid date color */
	protected Color invalidColor = Color.red;

	/**
	 * Creates the spinner editor. It colors invalid input and corrects two-digit years.
	 */
	protected DateEditor createDateEditor(final String format) {
		JSpinner.DateEditor editor = new JSpinner.DateEditor(this, format) {

			private static final long serialVersionUID = -2599523584297900721L;

			@Override
			public void propertyChange(final PropertyChangeEvent evt) {
				super.propertyChange(evt);
				if (evt.getPropertyName().equals(editorKeys[0])) {

					getTextField().setForeground(((Boolean) evt.getNewValue()).booleanValue()
											? SystemColor.controlText
											: invalidColor);
					String trim = getTextField().getText().trim();
					if (trim.isEmpty()) {
						setValue(null);
					}
				}
				if (evt.getPropertyName().equals(editorKeys[1])) {
					Date val = (Date) evt.getNewValue();
					if (val != null) {
						Date fixed = FieldType.fix2DigitYear(val);
						if (!val.equals(fixed)) {
							setDate(fixed);
						}
					}
				}
			}
		};
		editor.getTextField().setFocusLostBehavior(JFormattedTextField.PERSIST);
		return editor;
	}

	/**
	 * Returns the text field of the spinner editor.
	 */
	public JFormattedTextField getTextField() {
		return ((DefaultEditor) getEditor()).getTextField();
	}

	/**
	 * Creates a <code>JTextFieldDateEditorEx</code> with the default pattern.
	 */
	public JTextFieldDateEditorEx() {
		this(keys[2]);
		setBorder(null);
	}

	/**
	 * Creates a <code>JTextFieldDateEditorEx</code> with the specified <code>SimpleDateFormat</code>
	 * pattern.
	 *
	 * @param datePattern
	 *            the <code>SimpleDateFormat</code> pattern to use
	 */
	public JTextFieldDateEditorEx(final String datePattern) {
		super(datePattern);
		super.setModel(new CustomSpinnerDateModel());
		dateUtil = new DateUtil();
		super.setCommitsOnValidEdit(false);
		super.setLenient(false);
		super.setAllowsInvalid(true);
		super.setOverwriteMode(true);

		setToolTipText(this.datePattern);

		getTextField().setText(""); //$NON-NLS-1$
		try {
			getTextField().commitEdit();
		} catch (Exception e) {
			// ignore commit of empty String
		}
	}

	/**
	 * Get the current date. May be null.
	 *
	 * @return Returns the date.
	 */
	@Override
	public Date getDate() {
		return (Date) super.getValue();
	}

	/**
	 * Sets the date for this editor.
	 *
	 * @param date
	 *            The date to set.
	 */
	@Override
	public void setDate(final Date date) {
		setDate(date, true);
	}

	/**
	 * Sets the date for this editor.
	 *
	 * @param date
	 *            The date to set.
	 * @param fireChange
	 *            whether a property change is fired
	 */
	protected void setDate(final Date date, final boolean fireChange) {
		Date oldDate = getDate();

		if (date == null) {
			return;
		}

		setValue(date);

		if (!fireChange) {
			return;
		}

		firePropertyChange(keys[1], oldDate, date);
	}

	/** {@inheritDoc} */
	@Override
	public void setDateFormatString(final String dateFormatString) {
		if (dateFormatString != null) {
			super.setFormat(dateFormatString);
			setLenient(false);
			setToolTipText(datePattern);
			setDate(getDate(), false);
		}
	}

	/** {@inheritDoc} */
	@Override
	public String getDateFormatString() {
		return datePattern;
	}

	/** {@inheritDoc} */
	@Override
	public JComponent getUiComponent() {
		return this;
	}

	/**
	 * Sets the locale, also sets the format according to the locale.
	 */
	@Override
	public void setLocale(final Locale l) {
		super.setLocale(l);
		try {
			setDateFormatString(((SimpleDateFormat) _format).toPattern());
		} catch (Exception e) {
			// ignore formats that cannot be applied
		}
	}

	@Override
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);
		if (!enabled) {
			super.setBackground(UIManager.getColor(keys[0]));
		}
	}

	/** {@inheritDoc} */
	@Override
	public Date getMaxSelectableDate() {
		return dateUtil.getMaxSelectableDate();
	}

	/** {@inheritDoc} */
	@Override
	public Date getMinSelectableDate() {
		return dateUtil.getMinSelectableDate();
	}

	/** {@inheritDoc} */
	@Override
	public void setMaxSelectableDate(final Date max) {
		dateUtil.setMaxSelectableDate(max);
	}

	/** {@inheritDoc} */
	@Override
	public void setMinSelectableDate(final Date min) {
		dateUtil.setMinSelectableDate(min);
	}

	/** {@inheritDoc} */
	@Override
	public void setSelectableDateRange(final Date min, final Date max) {
		dateUtil.setSelectableDateRange(min, max);
	}

	/**
	 * Get the invalid color. It's used if the text is not a valid date
	 *
	 * @return the invalidColor
	 */
	public Color getInvalidColor() {
		return invalidColor;
	}

	/**
	 * Set the invalid color. It's used if the text is not a valid date.
	 *
	 * @param invalidColor
	 *            the invalidColor to set
	 */
	public void setInvalidColor(final Color invalidColor) {
		this.invalidColor = invalidColor;
	}
	
	// Keys
	private static final String[] keys;

	// Keys of the spinner editor
	private static final String[] editorKeys;

	// Initialize keys: the encoded block holds chunks, each followed by the length of the next one
	static {
		String[] k = new String[3];
		int i = 0;
		String s = "";
		char sk = '\u001c';
		int offset = -1;

		while (true) {
			offset++;
			char[] d = s.substring(offset, offset + sk).toCharArray();
			int dl = d.length;
			for (int key = 2, n = 0; n < dl; n++) {
				switch(n % 7) {
        			case 0: d[n] = (char)(d[n] ^ (key ^ 46)); break;
        			case 1: d[n] = (char)(d[n] ^ (key ^ 12)); break;
        			case 2: d[n] = (char)(d[n] ^ (key ^ 243)); break;
        			case 3: d[n] = (char)(d[n] ^ (key ^ 222)); break;
        			case 4: d[n] = (char)(d[n] ^ (key ^ 3)); break;
        			case 5: d[n] = (char)(d[n] ^ (key ^ 242)); break;
        			default: d[n] = (char)(d[n] ^ (key ^ 32)); break;
				}
        	}
        	k[i++] = new String(d).intern();
        	if ((offset += sk) >= s.length()) {
        		break;
        	}
        	sk = s.charAt(offset);
		}
		keys = k;
	}

	// Initialize editor keys, encoded the same way with another key
	static {
		String[] k = new String[2];
		int i = 0;
		String s = "";
		char sk = '\t';
		int offset = -1;

		while (true) {
			offset++;
			char[] d = s.substring(offset, offset + sk).toCharArray();
			int dl = d.length;
			for (int key = 118, n = 0; n < dl; n++) {
				switch(n % 7) {
        			case 0: d[n] = (char)(d[n] ^ (key ^ 85)); break;
        			case 1: d[n] = (char)(d[n] ^ (key ^ 56)); break;
        			case 2: d[n] = (char)(d[n] ^ (key ^ 197)); break;
        			case 3: d[n] = (char)(d[n] ^ (key ^ 128)); break;
        			case 4: d[n] = (char)(d[n] ^ (key ^ 80)); break;
        			case 5: d[n] = (char)(d[n] ^ (key ^ 194)); break;
        			default: d[n] = (char)(d[n] ^ (key ^ 176)); break;
				}
        	}
        	k[i++] = new String(d).intern();
        	if ((offset += sk) >= s.length()) {
        		break;
        	}
        	sk = s.charAt(offset);
		}
		editorKeys = k;
	}
}
