/*
 * jEdit text area extended with a replacement painter, undo and redo, clipboard key bindings,
 * line-based wheel scrolling and tab expansion. The constructor swaps in a new painter, carries
 * selected listeners over from the old one, then configureEditComponent binds the actions and
 * listeners. setDocument installs a tab-to-spaces filter and feeds edits into an UndoManager that
 * is created on demand. setText mutes that feed, so text set by code cannot be undone.
 */
package scanclient.gui.utils;

import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.AbstractAction;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.undo.UndoManager;

import org.syntax.jedit.JEditTextArea;
import org.syntax.jedit.SyntaxDocument;
import org.syntax.jedit.TextAreaDefaults;
import org.syntax.jedit.TextAreaPainter;

public class EnhancedJEditTextArea extends JEditTextArea {
	public EnhancedJEditTextArea() {
		super();

		// painter is the inherited field, replaced here by a painter built on the default
		// settings.
		TextAreaPainter oldPainter = this.painter;
		TextAreaPainter newPainter = new EnchancedJEditTextAreaPainter(this, TextAreaDefaults.getDefaults());

		// Only listeners whose class name matches an entry of the strings table move to the new
		// painter; the others leave with the old one.
		for (int i = 0; i < oldPainter.getComponentListeners().length; i++) {
			ComponentListener componentListener = oldPainter.getComponentListeners()[i];
			if (componentListener.getClass().getName().equals(strings[11])) {
				newPainter.addComponentListener(componentListener);
			}
		}

		for (int i = 0; i < oldPainter.getMouseListeners().length; i++) {
			MouseListener mouseListener = oldPainter.getMouseListeners()[i];

			if (mouseListener.getClass().getName().equals(strings[12])) {
				newPainter.addMouseListener(mouseListener);
			}
		}

		for (int i = 0; i < oldPainter.getMouseMotionListeners().length; i++) {
			MouseMotionListener mouseMotionListener = oldPainter.getMouseMotionListeners()[i];
			if (mouseMotionListener.getClass().getName().equals(strings[6])) {
				newPainter.addMouseMotionListener(mouseMotionListener);
			}
		}

		// The old painter is removed before the new one is added at CENTER, so the area holds a
		// single painter.
		remove(oldPainter);
		this.painter = newPainter;
		add(CENTER, this.painter);

		configureEditComponent();
	}

	@Override
	public void setDocument(SyntaxDocument doc) {
		super.setDocument(doc);
		// Each new document starts a fresh undo history; getUndoManager recreates the manager on
		// the next edit.
		undoManager = null;
		// With width 2, a tab becomes one or two spaces depending on its column.
		doc.setDocumentFilter(new TabsToSpacesFilter(2));

		getDocument().addUndoableEditListener(new UndoableEditListener() {
			public void undoableEditHappened(UndoableEditEvent e) {
				// Edits fired while setText runs are skipped.
				if (muteUndoableEditListeners) {
					return;
				}

				getUndoManager().addEdit(e.getEdit());
			}
		});

	}

	@Override
	public void setText(String text) {

		// The listener added in setDocument reads this flag while super.setText fires its edit
		// events.
		muteUndoableEditListeners = true;
		super.setText(text);
		muteUndoableEditListeners = false;
	}

	private boolean muteUndoableEditListeners = false;

	private void configureEditComponent() {
		AbstractAction undoAction = new AbstractAction(strings[3]) {
			public void actionPerformed(ActionEvent e) {
				// UndoManager throws when there is nothing to undo or redo, so both actions check
				// canUndo or canRedo first.
				if (getUndoManager().canUndo()) {
					getUndoManager().undo();
				}
			}
		};
		AbstractAction redoAction = new AbstractAction(strings[10]) {
			public void actionPerformed(ActionEvent e) {
				if (getUndoManager().canRedo()) {
					getUndoManager().redo();
				}
			}
		};

		// Key specs and action names are taken from the strings table.
		getInputHandler().addKeyBinding(strings[9], undoAction);
		getInputHandler().addKeyBinding(strings[0], redoAction);

		AbstractAction copyAction = new AbstractAction(strings[4]) {
			public void actionPerformed(ActionEvent e) {
				EnhancedJEditTextArea.this.copy();
			}
		};
		getInputHandler().addKeyBinding(strings[7], copyAction);

		AbstractAction cutAction = new AbstractAction(strings[5]) {
			public void actionPerformed(ActionEvent e) {
				EnhancedJEditTextArea.this.cut();
			}
		};

		getInputHandler().addKeyBinding(strings[2], cutAction);

		AbstractAction pasteAction = new AbstractAction(strings[1]) {
			public void actionPerformed(ActionEvent e) {
				EnhancedJEditTextArea.this.paste();
			}
		};

		getInputHandler().addKeyBinding(strings[8], pasteAction);

		addMouseWheelListener(new MouseWheelListener() {
			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				if (e.getScrollType() == MouseWheelEvent.WHEEL_BLOCK_SCROLL
						|| e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {

					// When every line fits in view, there is nothing to scroll.
					if (getLineCount() < getVisibleLines()) {
						return;
					}

					int firstLine = getFirstLine();

					int v;

					// A unit scroll moves by the event's scroll amount per notch and a block
					// scroll by a full page; for example, amount 3 and rotation -2 move up 6
					// lines.
					if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
						v = e.getScrollAmount();
					} else {
						v = getVisibleLines();
					}

					firstLine += v * e.getWheelRotation();

					// The result is clamped to the range 0 to lineCount minus visibleLines; 50
					// lines with 20 visible allow a first line of at most 30.
					if (firstLine < 0) {
						firstLine = 0;
					}

					if (firstLine > getLineCount() - getVisibleLines()) {
						firstLine = getLineCount() - getVisibleLines();
					}

					setFirstLine(firstLine);
				}
			}
		});

		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				// A resize changes how many lines fit, so that count is recomputed before the
				// caret is scrolled back into view.
				recalculateVisibleLines();
				scrollToCaret();
			}
		});

	}

	private UndoManager undoManager;

	/**
	 * Created on demand, including after setDocument has cleared it.
	 */
	private UndoManager getUndoManager() {
		if (undoManager == null) {
			undoManager = new UndoManager();
		}
		return undoManager;
	}

public static class TabsToSpacesFilter
    extends DocumentFilter
{
    /**
     * A run of spaceWidth spaces; its length sets the tab stop.
     */
    private String spaces;
    
    public TabsToSpacesFilter(int spaceWidth)
    {
        // Widths of zero or less fall back to 2.
        if (spaceWidth <= 0)
            spaceWidth = 2;
        String padding = " " ;
        // Right-aligning one space in a field of spaceWidth gives exactly spaceWidth spaces; width
        // 2 gives two spaces.
        spaces = String.format("%" + spaceWidth + "s", padding);
    }

    @Override
    public void insertString(FilterBypass fb, int offset, String text, AttributeSet a)
            throws BadLocationException 
    {
        // Inserts and replacements both pass through replaceTabs, so typed and pasted tabs are
        // both converted.
        super.insertString(fb, offset, replaceTabs(fb, offset, text), a);
    }
 
    @Override
    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet a)
            throws BadLocationException 
    {
        super.replace(fb, offset, length, replaceTabs(fb, offset, text), a);
    }  
    
    private String replaceTabs(FilterBypass fb, int offset, String text)
    {
        // The column starts at the insertion point's place in its line and advances by one for
        // each input character.
        int column = columnOf(fb, offset);
        
        StringBuilder sb = new StringBuilder();
        
        for (int i=0, cnt=text.length(); i<cnt; i++, column++) {
        	char character = text.charAt(i);
        	// A tab appends the spaces from column modulo the stop onward: with width 2, column 0
        	// gets two spaces and column 1 gets one.
        	if (character == '\t')
                sb.append(spaces.substring(column % spaces.length()));
            else
            	sb.append(character);
        }
        
        return sb.toString();
    }
    
    private int columnOf(FilterBypass fb, int offset)
    {
        try {
            // The whole document is read to find the last newline before offset.
            String text = fb.getDocument().getText(0, fb.getDocument().getLength());
            if (offset == 0)
                return 0;
            // The column is the distance past that newline; a newline at 9 and an offset of 12
            // give column 2.
            int newlineIndex = text.lastIndexOf("\n", offset - 1);

            // With no earlier newline, the offset itself is the column.
            if (newlineIndex < 0)
                return offset;
            else
                return offset - newlineIndex - 1;
        } catch(Exception e) { 
        	// If reading the text fails, the offset is used as the column.
        	return offset;
        }
    }
}

	/**
	 * Thirteen entries indexed directly by the constructor and configureEditComponent, filled once
	 * by the static block below.
	 */
	private static final String[] strings;

	static {
		// the strings are stored XOR-encoded in two packed literals of length-prefixed segments
		String[] decoded = new String[13];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int segmentLength = 3;
		int index = -1;
		int key = 107;
		boolean secondPart = false;
		// Each pass transforms one segment and stores it. The char after a segment gives the next
		// segment's length, and once the first literal runs out the loop switches to the second
		// with a new key and stops after it.
		while (true) {
			index++;
			char[] chars = packed.substring(index, index + segmentLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 211;
					break;
				case 1:
					mask = 242;
					break;
				case 2:
					mask = 68;
					break;
				case 3:
					mask = 231;
					break;
				case 4:
					mask = 137;
					break;
				case 5:
					mask = 69;
					break;
				default:
					mask = 28;
					break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			index += segmentLength;
			if (index < packedLength) {
				segmentLength = packed.charAt(index);
				continue;
			}
			if (secondPart) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			segmentLength = '/';
			index = -1;
			key = 149;
			secondPart = true;
		}
		strings = decoded;
	}
}
