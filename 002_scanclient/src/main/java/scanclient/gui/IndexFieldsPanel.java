/*
 * A Swing panel that shows one label and text field for each non-deleted field of the current
 * node's index class. It shows a "next" label after the fields when the node has an index class.
 * setWNode is the entry point: it commits and saves the previous node through its scripting
 * runtime, then builds a runtime for the new node and loads its values into it. For a document it
 * also runs field recognition, then rebuilds the rows and shows the values. Focus changes commit
 * edited text into the runtime and run focus scripts, whose results can move the focus or lead to
 * checkForCompletionEx. That method runs the process script and tells the completed listeners once
 * every visible field is valid. getFieldRT needs both wnode and scriptImpl set.
 */
package scanclient.gui;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;

import scanclient.gui.event.RubberBandEvent;
import scanclient.gui.theme.GuiTheme;
import scanclient.model.Document;
import scanclient.model.ExtractionData;
import scanclient.model.WNode;
import scanclient.model.index.Field;
import scanclient.model.index.IndexClassConf;
import scanclient.model.index.event.IdxCompletedEvent;
import scanclient.model.index.event.IdxCompletedListener;
import scanclient.model.index.event.IdxFieldEvent;
import scanclient.model.index.event.IdxFieldListener;
import scanclient.script.IndexingScriptResult;
import scanclient.script.ScriptManager;
import scanclient.script.run.IndexingScriptingRuntime;
import scanclient.script.run.TCFieldRT;

import daltetec.gui.GuiConfig;
import daltetec.gui.WaitDialog;

/**
 * The index fields of the node being indexed: a label and a text field for each field of the
 * node's index class, and a "next" label that ends the node. The values live in the node's
 * indexing script runtime while the node is shown, and are saved to the node when it is left.
 */
public class IndexFieldsPanel extends JPanel {
	static Logger logger = Logger.getLogger(IndexFieldsPanel.class);

	/** Told by setWNode when the indexing of a node starts and once the node is set. */
	public interface IWNodeSet {
		void willStartNodeIndexing(WNode node);

		void wnodeSet();
	}

	/**
	 * wnode and scriptImpl are set together by setWNode and cleared together when no node is
	 * shown.
	 */
	WNode wnode;
	IndexingScriptingRuntime scriptImpl;
	/**
	 * Toggled from the popup menu and read by buildPanel when it places the text fields.
	 */
	boolean labelOnTop = false;
	boolean readOnlyMode = false;

	/**
	 * The four maps are filled together in buildPanel with the same keys, in display order, and
	 * fjMap and fcMap hold the same text field objects. That order decides which field
	 * getFirstInvalidField reports first.
	 */
	final Map<Field, JLabel> flMap = new LinkedHashMap<>();
	final Map<Field, JComponent> fjMap = new LinkedHashMap<>();
	final Map<Field, JTextField> fcMap = new LinkedHashMap<>();
	final Map<Field, JPanel> fpMap = new LinkedHashMap<>();

	final JLabel lblNext = new JLabel();
	Border focusedBorder = BorderFactory.createLineBorder(Color.gray);
	Border unfocusedBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);
	/**
	 * Stays null until applyTheme is called, and buildPanel keeps the default text field border in
	 * that case.
	 */
	private Border fieldBorder = null;

	private final EventListenerList listeners = new EventListenerList();
	private GroupFocusManager focusManager;
	private NodeFieldChangeListener nodeListener;
	private final FieldReviewListener reviewListener = new FieldReviewListener(this);
	/**
	 * The last field whose text gained the focus. Losing the focus does not clear it, so rubber
	 * band text goes to that field. Changing the node resets it.
	 */
	private Field currentField;
	/**
	 * Set when loading fails, so leaving the node does not save a runtime that never received the
	 * node's values.
	 */
	private boolean fieldsLoadFailed;
	/**
	 * Stops applyScriptResult from calling checkForCompletionEx again while the process script's
	 * own result is being applied.
	 */
	private boolean runningProcessScript;

	public IndexFieldsPanel() {
		super(new GridBagLayout());
		setName("IndexFieldsPanel");
		// Made focusable so the next label can take the focus and key events like a field.
		lblNext.setFocusable(true);
		lblNext.setBorder(unfocusedBorder);
		lblNext.addKeyListener(new NextLabelKeyListener(this));
		lblNext.addFocusListener(new NextLabelFocusListener(this));
		lblNext.addMouseListener(new NextLabelMouseListener(this));

		final JPopupMenu popup = new JPopupMenu();
		final JCheckBoxMenuItem miLabelOnTop = new JCheckBoxMenuItem();
		miLabelOnTop.setName("miLabelOnTop");
		miLabelOnTop.addActionListener(new LabelOnTopToggleListener(this));
		popup.add(miLabelOnTop);
		// Both press and release are checked because isPopupTrigger is true on a different one of
		// them depending on the platform.
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				maybeShowPopup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				maybeShowPopup(e);
			}

			private void maybeShowPopup(MouseEvent e) {
				if (e.isPopupTrigger()) {
					// The check box is synced with the current layout each time the popup is
					// shown.
					miLabelOnTop.setSelected(labelOnTop);
					popup.show(IndexFieldsPanel.this, e.getX(), e.getY());
				}
			}
		});
		translate();
	}

	public WNode getWNode() {
		return wnode;
	}

	public String getTransMsg(String key, Object... args) {
		return GuiConfig.getTransMsg(key, getName(), args);
	}

	public void translate() {
		lblNext.setText(getTransMsg("lblNext"));
		for (Map.Entry<Field, JLabel> e : flMap.entrySet()) {
			e.getValue().setText(e.getKey().getNameForDisplay());
		}
	}

	public void applyTheme(GuiTheme theme) {
		fieldBorder = theme.getIndexPaneFieldBorder();
		focusedBorder = BorderFactory.createLineBorder(theme.getIndexPaneFieldBorderColor());
		lblNext.setForeground(theme.getDefaultDarkForeground());
		for (JTextField tf : fcMap.values()) {
			tf.setBorder(fieldBorder);
		}
	}

	public void setReadOnlyMode(boolean readOnlyMode) {
		this.readOnlyMode = readOnlyMode;
		setFieldsVisibility();
	}

	/**
	 * Ends the indexing of the current node and starts that of the given one (none when null).
	 * The current node's values are saved to it first; unless forced, that fails while a field
	 * holds an invalid value, the invalid field gets the focus and false is returned.
	 */
	public boolean setWNode(WNode node, boolean force, IWNodeSet nodeSet) {
		if (wnode != null) {
			// Text that was typed but not yet committed is committed first, so both the validity
			// check and the save see it.
			commitFocusedField();
			// In read-only mode, or when forced, invalid values do not stop the switch.
			if (!force && !readOnlyMode && getFirstInvalidField() != null) {
				focusFirstInvalidField();
				return false;
			}
			if (!readOnlyMode && !fieldsLoadFailed && wnode.getIndexClass() != null) {
				try {
					// Called with false to save; the call with true below loads the new node.
					scriptImpl.execFieldsLoadOrSave(wnode, new IndexClassConf(wnode.getIndexClass()), false);
				} catch (Exception e) {
					logger.error("Saving the index fields of " + wnode.getName() + " failed", e);
					if (!force) {
						// When the save fails, the old node stays current unless the switch is
						// forced.
						return false;
					}
				}
			}
			// The old node and its field runtimes are detached before their runtime is dropped.
			wnode.removePropertyChangeListener(nodeListener);
			for (Field f : fcMap.keySet()) {
				getFieldRT(f).removePropertyChangeListener(reviewListener);
			}
		}
		// Reset even when node is null, which is how stopIndexing empties the panel.
		wnode = null;
		scriptImpl = null;
		currentField = null;
		fieldsLoadFailed = false;

		if (node != null) {
			if (nodeSet != null) {
				// Called before the runtime exists; wnodeSet follows once wnode is assigned.
				nodeSet.willStartNodeIndexing(node);
			}
			scriptImpl = ScriptManager.createIndexScriptImpl(node);
			scriptImpl.setCtxProvider(new PanelIndexingContext(this, node));
			wnode = node;
			if (nodeSet != null) {
				nodeSet.wnodeSet();
			}
			if (node.getIndexClass() != null) {
				try {
					scriptImpl.execFieldsLoadOrSave(node, new IndexClassConf(node.getIndexClass()), true);
				} catch (Exception e) {
					logger.error("Loading the index fields of " + node.getName() + " failed", e);
					fieldsLoadFailed = true;
				}
			}
			// Recognition runs only for documents outside read-only mode, under a wait dialog that
			// can be cancelled. Its failures are only logged.
			if (node instanceof Document && !readOnlyMode) {
				try {
					WaitDialog.displayEDT(new FieldsRecognitionRun(this, node), this, getTransMsg("recognizingFields"), getTransMsg("cancel"), true);
				} catch (Exception e) {
					logger.error("Recognising the index zones of " + node.getName() + " failed", e);
				}
			}
			nodeListener = new NodeFieldChangeListener(this, node);
			node.addPropertyChangeListener(nodeListener);
		}
		// Rebuilt after loading, so the rows match the new node's index class.
		buildPanel();
		if (wnode != null) {
			for (Field f : fcMap.keySet()) {
				getFieldRT(f).addPropertyChangeListener(reviewListener);
			}
			displayCurrentFieldValues();
			setFieldsVisibility();
		}
		// Listeners are told with a null field, and with a null node when indexing stops.
		for (IdxFieldListener l : listeners.getListeners(IdxFieldListener.class)) {
			l.currentIdxNodeChanged(new IdxFieldEvent(this, wnode, null));
		}
		revalidate();
		repaint();
		return true;
	}

	public void stopIndexing() {
		setWNode(null, true, null);
	}

	/** Builds the rows of the fields of the current node, labels beside or on top of the text. */
	void buildPanel() {
		// The old focus manager is shut down before a new one tracks the rebuilt text fields.
		if (focusManager != null) {
			focusManager.shutdown();
		}
		removeAll();
		flMap.clear();
		fjMap.clear();
		fcMap.clear();
		fpMap.clear();
		focusManager = new GroupFocusManager(this, new FieldGroupFocusListener(this));

		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.weightx = 1d;
		gc.insets = new Insets(1, 0, 1, 0);
		// Without a node or index class, only the filler label is added, and not the next label.
		if (wnode != null && wnode.getIndexClass() != null) {
			for (Field f : wnode.getIndexClass().getNonDeletedFields()) {
				JLabel label = new JLabel(f.getNameForDisplay());
				JTextField text = new JTextField();
				text.setToolTipText(f.getDisplayTip());
				if (fieldBorder != null) {
					text.setBorder(fieldBorder);
				}
				JPanel row = new JPanel(new GridBagLayout());
				row.setOpaque(false);
				GridBagConstraints rc = new GridBagConstraints();
				rc.fill = GridBagConstraints.HORIZONTAL;
				rc.anchor = GridBagConstraints.WEST;
				rc.insets = new Insets(0, 0, 0, 4);
				row.add(label, rc);
				// On top means the text field goes on the row below the label; otherwise it sits
				// to the right of the label.
				if (labelOnTop) {
					rc.gridy = 1;
				}
				rc.weightx = 1d;
				rc.insets = new Insets(0, 0, 0, 0);
				row.add(text, rc);
				label.setLabelFor(text);
				flMap.put(f, label);
				fjMap.put(f, text);
				fcMap.put(f, text);
				fpMap.put(f, row);
				focusManager.add(text);
				add(row, gc);
			}
			add(lblNext, gc);
		}
		// The last filler label takes all spare height, which keeps the rows at the top.
		gc.weighty = 1d;
		add(new JLabel(), gc);
		translate();
	}

	TCFieldRT getFieldRT(Field field) {
		// Looks the field up by name in the runtime's node, so wnode and scriptImpl must be set.
		return (TCFieldRT) scriptImpl.getContext().getTCNode(wnode).getField(field.getName());
	}

	Field fieldFromComponent(JTextField component) {
		// Matched by identity, and null is returned for a component that is not a field's text
		// field.
		for (Map.Entry<Field, JTextField> e : fcMap.entrySet()) {
			if (e.getValue() == component) {
				return e.getKey();
			}
		}
		return null;
	}

	/** Shows the values the runtime holds, the fields to review and those with invalid values. */
	void displayCurrentFieldValues() {
		if (wnode == null) {
			return;
		}
		for (Map.Entry<Field, JTextField> e : fcMap.entrySet()) {
			TCFieldRT rt = getFieldRT(e.getKey());
			// Text is set only when it differs, which avoids needless document events and caret
			// moves.
			if (!e.getValue().getText().equals(rt.getText())) {
				e.getValue().setText(rt.getText());
			}
			showFieldState(e.getKey());
		}
	}

	private void showFieldState(Field f) {
		JTextField text = fcMap.get(f);
		// Validity comes from the displayed text, and the review flag from the runtime. Review
		// turns the background yellow, and an invalid value turns the label red.
		boolean invalid = !isFieldValueValid(f, text.getText());
		text.setBackground(getFieldRT(f).getReview() ? Color.yellow : UIManager.getColor("TextField.background"));
		flMap.get(f).setForeground(invalid ? Color.red : UIManager.getColor("Label.foreground"));
	}

	/** Hides the hidden fields, and makes the read-only ones (all in read-only mode) uneditable. */
	void setFieldsVisibility() {
		if (wnode == null) {
			return;
		}
		for (Field f : fpMap.keySet()) {
			fpMap.get(f).setVisible(!wnode.isFieldHidden(f));
			// Editable only when neither the panel is in read-only mode nor the field is read-only
			// for this node.
			fcMap.get(f).setEditable(!readOnlyMode && !wnode.isFieldReadOnly(f));
		}
		lblNext.setVisible(!readOnlyMode);
	}

	void reviewChanged(Field field) {
		if (fcMap.containsKey(field)) {
			showFieldState(field);
		}
	}

	private boolean isFieldValueValid(Field f, String value) {
		// An empty value is invalid only for a required field, so an empty optional field passes.
		// A non-empty value goes to the field's own check.
		if (WNode.isIdxFieldEmpty(value)) {
			return !wnode.isFieldRequired(f);
		}
		return f.isValid(value);
	}

	private Field getFirstInvalidField() {
		for (Field f : fcMap.keySet()) {
			// Hidden fields are skipped, so they never block leaving or completing a node.
			if (!wnode.isFieldHidden(f) && !isFieldValueValid(f, fcMap.get(f).getText())) {
				return f;
			}
		}
		return null;
	}

	public void focusFirstInvalidField() {
		Field f = getFirstInvalidField();
		if (f != null) {
			fcMap.get(f).requestFocusInWindow();
		}
	}

	void fieldFocusGained(Field field, JTextField component) {
		// Set before the listeners and the focus script run, so both see the new current field.
		currentField = field;
		fireIdxFieldFocusChanged(component, wnode, field);
		try {
			applyScriptResult(scriptImpl.execFieldFocusGainedOrLost(wnode, field, true));
		} catch (Exception e) {
			logger.error("The focus script of field " + field.getName() + " failed", e);
		}
	}

	/** Takes the edited text into the field; the focus may always move on. */
	boolean fieldFocusLost(Field field, JTextField component) {
		if (field == null || wnode == null) {
			return true;
		}
		// Always returns true: script failures are only logged and never keep the focus.
		commitField(field);
		try {
			applyScriptResult(scriptImpl.execFieldFocusGainedOrLost(wnode, field, false));
		} catch (Exception e) {
			logger.error("The focus script of field " + field.getName() + " failed", e);
		}
		return true;
	}

	private void commitFocusedField() {
		if (currentField != null && fcMap.containsKey(currentField)) {
			commitField(currentField);
		}
	}

	private void commitField(Field field) {
		TCFieldRT rt = getFieldRT(field);
		String text = fcMap.get(field).getText();
		// Unchanged text and uneditable fields never reach the runtime or the change script.
		if (!text.equals(rt.getText()) && fcMap.get(field).isEditable()) {
			rt.setText(text);
			try {
				scriptImpl.execFieldChanged(wnode, field);
			} catch (Exception e) {
				logger.error("The change script of field " + field.getName() + " failed", e);
			}
		}
		// Refreshed in every case, so values the runtime holds, including ones set by the change
		// script, are shown.
		displayCurrentFieldValues();
	}

	private void applyScriptResult(IndexingScriptResult result) {
		// The display is refreshed even when the script returns no result.
		displayCurrentFieldValues();
		setFieldsVisibility();
		if (result == null) {
			return;
		}
		Field next = result.getNextFieldToFocus();
		// A field to focus takes precedence; moving on is checked only without one and outside the
		// process script.
		if (next != null && fcMap.containsKey(next)) {
			fcMap.get(next).requestFocusInWindow();
		} else if (result.isMoveToNextNode() && !runningProcessScript) {
			checkForCompletionEx(wnode);
		}
	}

	/**
	 * Ends the indexing of the node when every field holds a valid value: its completed
	 * listeners are told. Otherwise the first invalid field gets the focus.
	 */
	void checkForCompletionEx(WNode node) {
		// Only the node being shown is completed, and never in read-only mode.
		if (node == null || node != wnode || readOnlyMode) {
			return;
		}
		commitFocusedField();
		runningProcessScript = true;
		try {
			applyScriptResult(scriptImpl.execIdxClassProcess(node, false));
		} catch (Exception e) {
			logger.error("The process script of " + node.getName() + " failed", e);
		} finally {
			// The flag is cleared even when the process script throws.
			runningProcessScript = false;
		}
		// Checked after the process script, so values it set count toward validity.
		if (getFirstInvalidField() != null) {
			focusFirstInvalidField();
			return;
		}
		for (IdxCompletedListener l : listeners.getListeners(IdxCompletedListener.class)) {
			l.idxCompleted(new IdxCompletedEvent(node, currentField));
		}
	}

	/** Puts the text read in a rubber band on the page into the field that had the focus last. */
	public void rubberBandOcrOccured(RubberBandEvent ev) {
		// Text read before any field had the focus is dropped.
		if (currentField == null) {
			return;
		}
		ExtractionData ed = new ExtractionData();
		ed.setValue(ev.getText());
		ed.setConfidence((float) ev.getConfidence());
		ed.setRect(ev.getRect());
		ed.setPage(ev.getPage());
		// A hidden field is left alone here, and the field stays editable.
		setFieldValueFromExtractionData(currentField, ed, false, false);
	}

	/**
	 * Sets the recognised value into the field (a hidden one only with createHidden), marking it
	 * for review when the recognition was unsure; with freezeOnSuccess a set field is no longer
	 * editable.
	 */
	public void setFieldValueFromExtractionData(Field field, ExtractionData ed, boolean createHidden, boolean freezeOnSuccess) {
		if (wnode == null || !fcMap.containsKey(field) || (wnode.isFieldHidden(field) && !createHidden)) {
			return;
		}
		TCFieldRT rt = getFieldRT(field);
		// The extraction data is stored even without a value; the text and the review flag change
		// only when it has a value.
		rt.setExtractionData(ed);
		if (ed != null && ed.hasValue()) {
			rt.setText(ed.getValue());
			// A confident value clears any earlier review mark.
			rt.setReview(ed.hasLowConfidence());
			if (freezeOnSuccess) {
				// The freeze lasts until setFieldsVisibility next sets editability, as
				// applyScriptResult and setWNode do.
				fcMap.get(field).setEditable(false);
			}
		}
		displayCurrentFieldValues();
	}

	public void fireIdxFieldFocusChanged(JComponent source, WNode node, Field field) {
		for (IdxFieldListener l : listeners.getListeners(IdxFieldListener.class)) {
			l.idxFieldFocusChanged(new IdxFieldEvent(source, node, field));
		}
	}

	public void addIdxFieldFocusListener(IdxFieldListener l) {
		listeners.add(IdxFieldListener.class, l);
	}

	public void removeIdxFieldFocusListene(IdxFieldListener l) {
		listeners.remove(IdxFieldListener.class, l);
	}

	public void addIdxCompletedListener(IdxCompletedListener l) {
		listeners.add(IdxCompletedListener.class, l);
	}

	public void removeIdxCompletedListene(IdxCompletedListener l) {
		listeners.remove(IdxCompletedListener.class, l);
	}
}
