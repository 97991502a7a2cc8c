/*
 * Shows a modal dialog around a caller-built option pane with a countdown bar, and hides it when
 * the countdown ends or when the pane fires the watched property. A background SwingWorker counts
 * down in 10 ms ticks and publishes each remaining tick. process updates the bar and label on the
 * event thread, and done hides the dialog. The caller's factory supplies the pane, which wraps the
 * countdown panel, and it also supplies the dialog title.
 */
package scanclient.util;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

import scanclient.AppConfig;

import daltetec.gui.GuiConfig;

public class AutoOKOptionPaneUtils {	
	public static interface AutoOKOptionPaneCallBack {
		public JOptionPane createOptionPane(JPanel panel);
		public String getDialogTitle();
	}
	
	public static void showAutoCloseOptionPane(
			final AutoOKOptionPaneCallBack optionPaneFactory, 
			int _countdownSecs) {
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout());
		JLabel title = new JLabel(GuiConfig.getTransMsg(messageKeys[1], messageKeys[0], new Object[0]));
		panel.add(title);
		// The countdown runs in hundredths of a second, so 5 seconds gives 500 ticks of 10 ms
		// each.
		final int secs100 = _countdownSecs*100;
		final JProgressBar pbarCount = new JProgressBar(1, secs100);
		pbarCount.setValue(secs100);
		pbarCount.setPreferredSize(new Dimension(60, title.getPreferredSize().height));
		// Until the first process call, the label shows the raw tick count, such as "500", rather
		// than seconds.
		final JLabel lblCount = new JLabel(pbarCount.getValue() + "");
		panel.add(pbarCount);
		panel.add(lblCount);
		final JOptionPane optionPane = optionPaneFactory.createOptionPane(panel);
		final JDialog dialog = new JDialog(AppConfig.getMainFrame(), optionPaneFactory.getDialogTitle(), JDialog.DEFAULT_MODALITY_TYPE);
		
		dialog.setContentPane(optionPane);
		dialog.pack();
		dialog.setLocationRelativeTo(AppConfig.getMainFrame());
		// The dialog is hidden only while it is visible, only for events from this pane, and only
		// for the one property name.
		optionPane.addPropertyChangeListener(new PropertyChangeListener() {
			private final String closeProperty = decode("", 102, new int[] {93, 171, 44, 82, 210, 245, 63});
			@Override
			public void propertyChange(PropertyChangeEvent e) {
				String prop = e.getPropertyName();

				if (dialog.isVisible() 
						&& (e.getSource() == optionPane) 
						&& (prop.equals(closeProperty)))
					dialog.setVisible(false);
			}
		});
		final SwingWorker<Void, Integer> worker = new SwingWorker<Void, Integer>() {
			int count = secs100;
			private final String[] countMessageKeys = unpack("", 21, 2, 46, new int[] {149, 31, 232, 40, 4, 89, 76});
			@Override
			protected Void doInBackground() throws Exception {
				// With 500 ticks, the loop runs 500 times and publishes 499 down to 0. An
				// interrupted sleep is ignored, so that tick just comes sooner.
				while (count-- > 0) {
					try {
						Thread.currentThread().sleep(10);
					}
					catch (Exception ex) {}
					publish(count);
				}
				return null;
			}
			@Override
			protected void process(List<Integer> chunks) {
				// Published values may arrive in batches, and only the first one is shown. For
				// example, 250 is shown as 2.5 seconds.
				int count = chunks.get(0);
				pbarCount.setValue(count);
				float secs = (float) pbarCount.getValue()/100;
				lblCount.setText(GuiConfig.getTransMsg(countMessageKeys[1], countMessageKeys[0], secs));
				pbarCount.updateUI();
				lblCount.updateUI();
			}
			@Override
			protected void done() {
				dialog.setVisible(false);
			}
		};
		// The worker must start before setVisible, because setVisible on a modal dialog blocks
		// until the dialog is hidden.
		worker.execute();
		dialog.setVisible(true);
	}
	
	private static final String[] messageKeys = unpack("", 21, 2, 101, new int[] {69, 83, 101, 150, 184, 6, 244});
	
	// Each packed entry after the first is preceded by its length as a char
	private static String[] unpack(String packed, int firstLength, int count, int key, int[] mask) {
		// The array length comes from count, so any slot beyond the packed entries stays null.
		String[] strings = new String[count];
		int index = 0;
		int pos = 0;
		int length = firstLength;
		while (true) {
			strings[index++] = decode(packed.substring(pos, pos + length), key, mask);
			pos += length;
			if (pos >= packed.length())
				return strings;
			length = packed.charAt(pos++);
		}
	}
	
	// Strings are stored XOR-masked; the mask depends on the key and the character position
	private static String decode(String encoded, int key, int[] mask) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++)
			chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
		return new String(chars).intern();
	}
}
