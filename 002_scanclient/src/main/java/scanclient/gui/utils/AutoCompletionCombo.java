/*
 * An editable JIDE list combo box with auto-completion attached at construction. Every constructor
 * ends in initComponents, which makes the box editable and builds the completion through the
 * overridable createAutoCompletion. When completion changes the selection, the searchable checks a
 * client property on the combo. If that property is Boolean true, a flag makes fireActionEvent
 * drop events until the selection change returns. The strict accessors forward to the
 * AutoCompletion.
 */
package scanclient.gui.utils;

import com.jidesoft.combobox.ListExComboBox;
import com.jidesoft.swing.AutoCompletion;
import com.jidesoft.swing.ComboBoxSearchable;

import java.util.Vector;

import javax.swing.ComboBoxModel;

/**
 * AutoCompleteComboBox
 */
public class AutoCompletionCombo
	extends ListExComboBox {
	protected AutoCompletion _autoCompletion;
	/**
	 * True only while a completion-driven setSelectedIndex runs; the finally block resets it, so
	 * an exception cannot leave events suppressed.
	 */
	private boolean _preventActionEvent = false;
	
	public AutoCompletionCombo() {
		initComponents();
	}
	
	public AutoCompletionCombo(Vector<?> items) {
		super(items);
		initComponents();
	}
	
	public AutoCompletionCombo(Object[] items) {
		super(items);
		initComponents();
	}
	
	public AutoCompletionCombo(ComboBoxModel dataModel) {
		super(dataModel);
		initComponents();
	}
	
	protected void initComponents() {
		setEditable(true);
		_autoCompletion = createAutoCompletion();
	}
	
	/**
	 * An override must still tie its searchable to this combo, because suppression relies on this
	 * combo's client property and flag.
	 */
	protected AutoCompletion createAutoCompletion() {
		return new AutoCompletion(this,
				new ComboBoxSearchable(this) {
					// Name of the client property read on the combo; putting Boolean.TRUE under it
					// suppresses action events during completion.
					private static final String preventActionKey;
					
					// Decodes the client property key at class load
					static {
						char[] chars = ""
								.toCharArray();
						for (int pos = 0; pos < chars.length; pos++) {
							int mask;
							switch (pos % 7) {
								case 0:
									mask = 3;
									break;
								case 1:
									mask = 125;
									break;
								case 2:
									mask = 205;
									break;
								case 3:
									mask = 121;
									break;
								case 4:
									mask = 46;
									break;
								case 5:
									mask = 158;
									break;
								default:
									mask = 70;
									break;
							}
							chars[pos] = (char) (chars[pos] ^ (239 ^ mask));
						}
						preventActionKey = new String(chars).intern();
					}
					
					@Override
					protected void setSelectedIndex(int index, boolean incremental) {
						// A missing or non-Boolean value leaves events enabled.
						Object data = AutoCompletionCombo.this.getClientProperty(preventActionKey);
						if (data instanceof Boolean)
							if ((Boolean) data)
								_preventActionEvent = true;
						
						try {
							super.setSelectedIndex(index, incremental);
						}
						finally {
							_preventActionEvent = false;
						}
					}
				}
		);
	}
	
	/**
	 * The strict settings live in the AutoCompletion, not in the combo itself.
	 */
	public boolean isStrict() {
		return getAutoCompletion().isStrict();
	}
	
	public void setStrict(boolean strict) {
		getAutoCompletion().setStrict(strict);
	}
	
	public boolean isStrictCompletion() {
		return getAutoCompletion().isStrictCompletion();
	}
	
	public void setStrictCompletion(boolean strictCompletion) {
		getAutoCompletion().setStrictCompletion(strictCompletion);
	}
	
	public AutoCompletion getAutoCompletion() {
		return _autoCompletion;
	}
	
	@Override
	public void fireActionEvent() {
		// A suppressed event is dropped, not queued, so listeners never hear about that selection
		// change.
		if(_preventActionEvent)
			return;
		// else
		super.fireActionEvent();
	}
}
