/*
 * Abstract background task, producing a ClassificationManager, that blocks the target's window
 * while it runs. The constructor binds the task to the running application and installs a
 * window-scoped input blocker whose modal dialog is enlarged and padded for the screen resolution.
 * It then makes the task cancellable and sets a translated title looked up from two entries of the
 * static string table.
 */
package scanclient.gui.designer;

import java.awt.Dimension;

import javax.swing.BorderFactory;

import org.jdesktop.application.Task;

import scanclient.AppConfig;
import scanclient.gui.tasks.DefaultInputBlocker;

import daltetec.cognition.classification.ClassificationManager;
import daltetec.gui.GuiConfig;
import daltetec.gui.utils.SwingUtils;

public abstract class TrainClassificationProjectTask extends Task<ClassificationManager, Void> {

	private static final String[] titleKeys;

	static {
		// decode the packed string table: length-prefixed chunks, each XOR-ed with a rolling key
		String[] decoded = new String[2];
		int i = 0;
		String s = "";
		int j = "".length();
		// c holds the length of the chunk about to be read: 17 for the first, and for each later
		// chunk the character just after the previous one.
		char c = (char) 17;
		int k = -1;

		a: for (;;) {
			k++;
			char[] chars = s.substring(k, k + c).toCharArray();
			for (int t = 0; t < chars.length; t++) {
				int key;
				switch (t % 7) {
					case 0:
						key = 207;
						break;
					case 1:
						key = 89;
						break;
					case 2:
						key = 247;
						break;
					case 3:
						key = 124;
						break;
					case 4:
						key = 189;
						break;
					case 5:
						key = 253;
						break;
					default:
						key = 53;
						break;
				}
				// The key cycles every seven characters, picked by index modulo 7, and is combined
				// with 81 before the XOR.
				chars[t] = (char) (chars[t] ^ (81 ^ key));
			}
			decoded[i++] = new String(chars).intern();
			if ((k += c) < j) {
				c = s.charAt(k);
				continue a;
			}
			break;
		}

		titleKeys = decoded;
	}

	TrainClassificationProjectTask(final Object target) {
		super(AppConfig.getApplication());

		// The blocker covers the whole window of target with a modal progress dialog; block()
		// resizes that dialog only after the superclass has built and shown it.
		DefaultInputBlocker blocker = new DefaultInputBlocker(this, BlockingScope.WINDOW, target, null) {

			@Override
			protected void block() {
				super.block();

				float scaleFactor = SwingUtils.getScreenResolutionFactor();
				Dimension dlgSize = super.getModalDialog().getSize();

				// Width is doubled and height scaled by 1.2, so a 300x100 dialog gets a 600x120
				// minimum; padding is 10 px times the screen factor, giving 15 px at a factor of
				// 1.5.
				super.getModalDialog().setMinimumSize(new Dimension(dlgSize.width * 2, (int) (dlgSize.height * 1.2)));
				super.getModalDialog().getRootPane()
						.setBorder(BorderFactory.createEmptyBorder((int) (10 * scaleFactor), (int) (10 * scaleFactor),
								(int) (10 * scaleFactor), (int) (10 * scaleFactor)));
				super.progressBar.setBorder(BorderFactory.createEmptyBorder((int) (10 * scaleFactor),
						(int) (10 * scaleFactor), (int) (10 * scaleFactor), (int) (10 * scaleFactor)));
			}

		};

		setUserCanCancel(true);
		setTitle(GuiConfig.getTransMsg(titleKeys[1], titleKeys[0]));
		setInputBlocker(blocker);
	}

}
