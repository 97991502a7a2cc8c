/*
 * Opens a debug window that shows one image above a growing text log, split 70/30 by a draggable
 * divider. The constructor builds the window and shows it at once, placing it by the index passed
 * in. Each setImage call swaps in the new image and appends a line to the log.
 */
package scanclient.mobile;

import java.awt.BorderLayout;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

public class ImageDebug extends JFrame {

	private JSplitPane splitter;
	private ImageView imageViewer;
	private JTextArea infoViewer;
	
	public ImageDebug(int idx) {
		JPanel panel = new JPanel(new BorderLayout());

		imageViewer = new ImageView();
		infoViewer = new JTextArea();
		JScrollPane infoScroller = new JScrollPane(infoViewer);
		JScrollPane imageScroller = new JScrollPane(imageViewer);
		splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true);
		splitter.setTopComponent(imageScroller);
		splitter.setBottomComponent(infoScroller);
		splitter.setDividerLocation(0.7);

		panel.add(splitter, labels[1]);
		setContentPane(panel);
		setTitle(String.valueOf(idx));
		int width = 200;
		// Windows are tiled left to right by index, 200 pixels apart: index 1 sits at x 0 and
		// index 3 at x 400, all at y 100 and 600 pixels tall.
		setBounds((idx-1) * width, 100, width, 600);
		setVisible(true);		
	}

	private static final int WIDTH = 200;

	private static final String[] labels;

	static {
		// Unpacks the obfuscated string table: each chunk is preceded by its length.
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = ',';
		int offset = -1;
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				int key;
				switch (pos % 7) {
				case 0: key = 178; break;
				case 1: key = 218; break;
				case 2: key = 6; break;
				case 3: key = 155; break;
				case 4: key = 172; break;
				case 5: key = 130; break;
				default: key = 26; break;
				}
				chars[pos] = (char) (chars[pos] ^ (161 ^ key));
			}
			decoded[count++] = new String(chars).intern();
			offset += chunkLength;
			if (offset >= packedLength) {
				break;
			}
			chunkLength = packed.charAt(offset);
		}
		labels = decoded;
	}

	public void setImage(BufferedImage image, String info) {
		// The log is rebuilt from the current text on each call, so earlier lines are kept and the
		// new line, prefixed by labels[0], is added at the end.
		StringBuffer info_ = new StringBuffer(infoViewer.getText());
		info_.append(labels[0]).append(info).append("\n");
		infoViewer.setText(info_.toString());
		imageViewer.setIcon(new ImageIcon(image));
	}
}
