/*
 * Shows the output of one named Log4j logger in a scrolling text area inside a dialog.
 * captureLogger attaches a TextAreaAppender that writes into txt, and info pushes INFO events
 * straight to that same appender. Closing the window detaches and stops the appender. The field
 * appender is the shared state behind all three steps: capture must come before info has any
 * effect, and a second capture throws. A popup menu on the text area changes the font size,
 * toggles wrapping and clears the text.
 */
package scanclient.gui;

import java.awt.ComponentOrientation;
import java.awt.Window;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.impl.DefaultLogEventFactory;
import org.apache.logging.log4j.message.SimpleMessage;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import scanclient.util.TextAreaAppender;

import daltetec.gui.GuiConfig;
import daltetec.gui.components.DialogEx;

public class Log4JOutputDialog extends DialogEx {

	/**
	 * Name of the captured logger. It is used both as the logger name on events built by info and
	 * to find the logger again when the window closes.
	 */
	private String loggerName = "";
	/**
	 * Non-null exactly while a logger is captured. info, captureLogger and formWindowClosing all
	 * check it to decide whether to act.
	 */
	private Appender appender;

	/**
	 * Creates the log output dialog.
	 *
	 * @param parent the owner window
	 */
	public Log4JOutputDialog(Window parent) {
		super(parent, false);
		initComponents();

		// Runs after initComponents because translate reads mnuPopup, which must already exist.
		translate();
	}

	@Override
	public void translate() {
		super.translate();
		// A popup menu set with setComponentPopupMenu is not a child of the dialog, so it needs
		// its own translation pass against this dialog's action map.
		GuiConfig.translate(mnuPopup, getTransSectionName(),
				Application.getInstance().getContext().getActionMap(getClass(), this));
	}

	@Override
	public void applyComponentOrientation(ComponentOrientation o) {
		super.applyComponentOrientation(o);

		// applyComponentOrientation recurses only through child components, and the popup menu is
		// not one, so it is oriented explicitly.
		mnuPopup.applyComponentOrientation(o);
	}

	/**
	 * Builds an INFO event with no marker, throwable or properties and hands it directly to the
	 * appender, bypassing the logger's level and filters. If no logger is captured, either before
	 * captureLogger or after the window closes, the message is dropped.
	 */
	public void info(String msg) {
		if (appender != null) {
			SimpleMessage message = new SimpleMessage(msg);
			LogEvent logEvent = DefaultLogEventFactory.getInstance().createEvent(loggerName, null,
					getClass().getName(), Level.INFO, message, null, null);
			appender.append(logEvent);
		}
	}

	/**
	 * Builds the dialog, attaches it to the logger and shows it. The dialog is returned so callers
	 * can keep writing to it through info.
	 */
	public static Log4JOutputDialog initFor(Window parent, String loggerName) {
		Log4JOutputDialog dlg = new Log4JOutputDialog(parent);
		dlg.captureLogger(loggerName);
		dlg.setVisible(true);
		return dlg;
	}

	/**
	 * Throws if a logger is already captured. The cast to the core Logger is needed because only
	 * log4j-core loggers offer addAppender; any other implementation fails the cast.
	 */
	public void captureLogger(String loggerName) {
		if (appender != null) {
			throw new RuntimeException(strings[9]);
		}

		this.loggerName = loggerName;

		appender = new TextAreaAppender(txt);
		// The appender is started before it is attached so it is ready for the first event routed
		// to it.
		appender.start();
		((Logger) LogManager.getLogger(loggerName)).addAppender(appender);
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	private void initComponents() {

		mnuPopup = new javax.swing.JPopupMenu();
		mnuIncreaseFontSize = new javax.swing.JMenuItem();
		mnuDecreaseFontSize = new javax.swing.JMenuItem();
		jSeparator1 = new javax.swing.JSeparator();
		mnuWrap = new javax.swing.JCheckBoxMenuItem();
		mnuClear = new javax.swing.JMenuItem();
		jScrollPane1 = new javax.swing.JScrollPane();
		txt = new javax.swing.JTextArea();

		mnuPopup.setName(strings[4]);
		mnuPopup.addPopupMenuListener(new javax.swing.event.PopupMenuListener() {
			@Override
			public void popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent evt) {
			}

			@Override
			public void popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent evt) {
				mnuPopupPopupMenuWillBecomeInvisible(evt);
			}

			@Override
			public void popupMenuCanceled(javax.swing.event.PopupMenuEvent evt) {
			}
		});

		ResourceMap resourceMap = org.jdesktop.application.Application.getInstance()
				.getContext().getResourceMap(Log4JOutputDialog.class);
		mnuIncreaseFontSize.setText(resourceMap.getString(strings[10]));
		mnuIncreaseFontSize.setName(strings[1]);
		mnuIncreaseFontSize.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				mnuIncreaseFontSizeActionPerformed(evt);
			}
		});
		mnuPopup.add(mnuIncreaseFontSize);

		mnuDecreaseFontSize.setText(resourceMap.getString(strings[13]));
		mnuDecreaseFontSize.setName(strings[0]);
		mnuDecreaseFontSize.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				mnuDecreaseFontSizeActionPerformed(evt);
			}
		});
		mnuPopup.add(mnuDecreaseFontSize);

		jSeparator1.setName(strings[6]);
		mnuPopup.add(jSeparator1);

		// Checked to match txt.setLineWrap(true) below, so the menu item and the text area agree
		// at startup.
		mnuWrap.setSelected(true);
		mnuWrap.setText(resourceMap.getString(strings[14]));
		mnuWrap.setName(strings[8]);
		mnuWrap.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				mnuWrapActionPerformed(evt);
			}
		});
		mnuPopup.add(mnuWrap);

		mnuClear.setText(resourceMap.getString(strings[2]));
		mnuClear.setName(strings[15]);
		mnuClear.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				mnuClearActionPerformed(evt);
			}
		});
		mnuPopup.add(mnuClear);

		// Cleanup happens in windowClosing, which Swing fires when the user closes the window.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(resourceMap.getString(strings[3]));
		setName(strings[11]);
		addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowClosing(java.awt.event.WindowEvent evt) {
				formWindowClosing(evt);
			}
		});

		jScrollPane1.setName(strings[7]);

		txt.setColumns(20);
		txt.setFont(resourceMap.getFont(strings[12]));
		txt.setLineWrap(true);
		txt.setRows(5);
		txt.setComponentPopupMenu(mnuPopup);
		txt.setName(strings[5]);
		jScrollPane1.setViewportView(txt);

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 400,
								Short.MAX_VALUE));
		layout.setVerticalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 306,
								Short.MAX_VALUE));

		pack();
	}

	/**
	 * Copies the real wrap state back onto the check item. This keeps the checkmark in step,
	 * because the wrap action toggles the text area rather than reading the item.
	 */
	private void mnuPopupPopupMenuWillBecomeInvisible(
			javax.swing.event.PopupMenuEvent evt) {
		mnuWrap.setSelected(txt.getLineWrap());
	}

	private void mnuWrapActionPerformed(java.awt.event.ActionEvent evt) {
		// Flips the text area's current wrap state; the check item's own selection is not
		// consulted.
		txt.setLineWrap(!txt.getLineWrap());
	}

	private void mnuIncreaseFontSizeActionPerformed(java.awt.event.ActionEvent evt) {
		// Adds one point to the current size, so a 12-point font becomes 13.
		txt.setFont(txt.getFont().deriveFont(txt.getFont().getSize() + 1.0f));
	}

	private void mnuDecreaseFontSizeActionPerformed(java.awt.event.ActionEvent evt) {
		// Subtracts one point per click, for example 12 to 11, and no lower limit is applied.
		txt.setFont(txt.getFont().deriveFont(txt.getFont().getSize() - 1.0f));
	}

	/**
	 * Removes the appender from the logger before stopping it, so no new events reach a stopped
	 * appender. Setting it to null lets captureLogger be called again.
	 */
	private void formWindowClosing(java.awt.event.WindowEvent evt) {
		if (appender != null) {
			((Logger) LogManager.getLogger(loggerName)).removeAppender(appender);
			appender.stop();
			appender = null;
		}
	}

	private void mnuClearActionPerformed(java.awt.event.ActionEvent evt) {
		txt.setText("");
	}

	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JSeparator jSeparator1;
	private javax.swing.JMenuItem mnuClear;
	private javax.swing.JMenuItem mnuDecreaseFontSize;
	private javax.swing.JMenuItem mnuIncreaseFontSize;
	private javax.swing.JPopupMenu mnuPopup;
	private javax.swing.JCheckBoxMenuItem mnuWrap;
	private javax.swing.JTextArea txt;

	/**
	 * Sixteen entries, filled once by the static initializer and read by index for component
	 * names, resource keys and the exception text.
	 */
	private static final String[] strings;

	// Decodes the obfuscated string table.
	static {
		String[] decoded = new String[16];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0013';
		int pos = -1;
		outer: while (true) {
			int key = 68;
			pos++;
			String chunk = data.substring(pos, pos + chunkLength);
			int phase = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int index = 0;
				while (true) {
					if (chars.length <= index) {
						String value = new String(chars).intern();
						switch (phase) {
						case 0:
							decoded[count++] = value;
							if ((pos += chunkLength) < dataLength) {
								chunkLength = data.charAt(pos);
								break;
							}
							break outer;
						default:
							decoded[count++] = value;
							if ((pos += chunkLength) < dataLength) {
								chunkLength = data.charAt(pos);
								continue outer;
							}
							data = "";
							dataLength = "".length();
							chunkLength = '\f';
							pos = -1;
							break;
						}
						key = 161;
						pos++;
						chunk = data.substring(pos, pos + chunkLength);
						phase = 0;
						break;
					}
					int mask;
					switch (index % 7) {
					case 0:
						mask = 236;
						break;
					case 1:
						mask = 205;
						break;
					case 2:
						mask = 192;
						break;
					case 3:
						mask = 208;
						break;
					case 4:
						mask = 182;
						break;
					case 5:
						mask = 67;
						break;
					default:
						mask = 51;
						break;
					}
					// Each character is XORed with the current key combined with one of seven
					// masks, chosen by the character's position modulo seven.
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
		// Published only after the loop has filled every slot it reaches.
		strings = decoded;
	}
}
