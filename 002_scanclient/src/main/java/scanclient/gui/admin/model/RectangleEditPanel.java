/*
 * Edits a rectangle given in fractions of a whole area through four spinners that hold its top,
 * bottom, left and right borders as percents from 0 to 100. setRectangle turns the fractions into
 * border percents, and getRectangle turns the spinner values back into fractions. check validates
 * the borders and shows a dialog on the first error it finds. The constructor builds the spinners,
 * labels and sub-panels and places each field on the side of the rectangle it edits. Component
 * names and label texts come from a static string table that decode fills when the class loads.
 */
package scanclient.gui.admin.model;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.geom.Rectangle2D;

import javax.swing.Box;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

import daltetec.gui.components.PanelEx;

/**
 * panel for editing a rectangle by the percent positions of its borders
 */
@SuppressWarnings("serial")
public class RectangleEditPanel extends PanelEx {

	/**
	 * All four spinners start at 0, so until setRectangle is called, check passes and getRectangle
	 * returns null.
	 */
	public RectangleEditPanel() {
		initComponents();
	}

	/**
	 * set the rectangle to edit
	 *
	 * @param r rectangle, null selects the full area
	 */
	public void setRectangle(Rectangle2D.Double r) {
		// Turns fractions into percents: r = (x 0.1, y 0.2, width 0.5, height 0.3) gives top 20
		// and bottom (0.2 + 0.3) * 100 = 50. A null r gives 0 to 100 on both axes, which is the
		// full area.
		spnTop.setValue(r != null ? r.y * 100d : 0d);
		spnBottom.setValue(r != null ? (r.y + r.height) * 100d : 100d);
		// With the same r, left becomes 10 and right becomes (0.1 + 0.5) * 100 = 60.
		spnLeft.setValue(r != null ? r.x * 100d : 0d);
		spnRight.setValue(r != null ? (r.x + r.width) * 100d : 100d);
	}

	/**
	 * get the rectangle from the border values
	 *
	 * @return rectangle, null if the borders don't enclose an area
	 */
	public Rectangle2D.Double getRectangle() {
		// Each spinner has a SpinnerNumberModel built from Double values, so each value is read
		// through Number.
		double top = ((Number)spnTop.getValue()).doubleValue();
		double bottom = ((Number)spnBottom.getValue()).doubleValue();
		double left = ((Number)spnLeft.getValue()).doubleValue();
		double right = ((Number)spnRight.getValue()).doubleValue();

		// Reverses setRectangle: left 10, right 60, top 20 and bottom 50 give (0.1, 0.2, 0.5,
		// 0.3). Equal or crossed borders on either axis give null instead of a zero or negative
		// size.
		return bottom > top && right > left
			?  new Rectangle2D.Double(left / 100d, top / 100d, (right - left) / 100d, (bottom - top) / 100d)
			: null;
	}

	/**
	 * check user inputs for errors
	 *
	 * @return true/false check successful
	 */
	public boolean check() {
		double top = ((Number)spnTop.getValue()).doubleValue();
		double bottom = ((Number)spnBottom.getValue()).doubleValue();
		double left = ((Number)spnLeft.getValue()).doubleValue();
		double right = ((Number)spnRight.getValue()).doubleValue();

		// Passes when no border is above 0, for example all four at 0 as in a fresh panel.
		// getRectangle then returns null, so a caller can get null after a passing check.
		if(!(left > 0d) && !(right > 0d)
			&& !(top > 0d) && !(bottom > 0d)) return true;

		// The horizontal borders are checked before the vertical ones, so only the first error is
		// shown. Left 30 with right 30 shows the message built from entry 12 and returns false
		// without looking at top and bottom.
		if (left >= right) {
			JOptionPane.showMessageDialog(this, getTransMsg(strings[12], new Object[0]));
			return false;
		}
		// Reached only when left is below right. For example, top 40 with bottom 25 fails here.
		if (top >= bottom) {
			JOptionPane.showMessageDialog(this, getTransMsg(strings[10], new Object[0]));
			return false;
		}
		return true;
	}

	/**
	 * Passes the orientation only to the four border sub-panels, so the parts inside each row
	 * reorder. This panel's own orientation is not set by this method.
	 */
	@Override
	public void applyComponentOrientation(ComponentOrientation o) {
		pnlTop.applyComponentOrientation(o);
		pnlBottom.applyComponentOrientation(o);
		pnlLeft.applyComponentOrientation(o);
		pnlRight.applyComponentOrientation(o);
	}

	/**
	 * Builds each border as a sub-panel row of a label, a spinner and an empty label. It then
	 * places the left row at the left edge, the top row above a filler that sits beside the right
	 * row, and the bottom row beneath them.
	 */
	private void initComponents() {

		// An invisible spacer with zero minimum and preferred size. The outer layout stretches it
		// to the top row's width and makes it 20 pixels high next to the right row.
		filler = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 32767));
		pnlLeft = new JPanel();
		spnLeft = new JSpinner();
		lblLeft = new JLabel();
		jLabel1 = new JLabel();
		pnlTop = new JPanel();
		spnTop = new JSpinner();
		lblTop = new JLabel();
		jLabel2 = new JLabel();
		pnlRight = new JPanel();
		spnRight = new JSpinner();
		lblRight = new JLabel();
		jLabel3 = new JLabel();
		pnlBottom = new JPanel();
		spnBottom = new JSpinner();
		lblBottom = new JLabel();
		jLabel4 = new JLabel();

		filler.setName(strings[15]);

		pnlLeft.setName(strings[17]);

		// Each spinner ranges from 0 to 100 percent in steps of 1 and starts at 0. All four
		// spinners get the same kind of model.
		spnLeft.setModel(new SpinnerNumberModel(0d, 0d, 100d, 1d));
		spnLeft.setName(strings[4]);

		lblLeft.setText(strings[11]);
		lblLeft.setName(strings[2]);

		// An empty label that closes the row after the spinner.
		jLabel1.setText("");
		jLabel1.setName(strings[16]);

		GroupLayout pnlLeftLayout = new GroupLayout(pnlLeft);
		pnlLeft.setLayout(pnlLeftLayout);
		// The row is laid out as the label, the spinner fixed at 50 pixels wide, and then the
		// empty label, all on one baseline.
		pnlLeftLayout.setHorizontalGroup(
			pnlLeftLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(pnlLeftLayout.createSequentialGroup()
				.addComponent(lblLeft)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(spnLeft, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jLabel1)
			)
		);
		pnlLeftLayout.setVerticalGroup(
			pnlLeftLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(pnlLeftLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
				.addComponent(lblLeft)
				.addComponent(spnLeft, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addComponent(jLabel1)
			)
		);

		pnlTop.setName(strings[0]);

		spnTop.setModel(new SpinnerNumberModel(0d, 0d, 100d, 1d));
		spnTop.setName(strings[21]);

		lblTop.setHorizontalAlignment(SwingConstants.TRAILING);
		lblTop.setText(strings[9]);
		lblTop.setName(strings[5]);

		jLabel2.setText("");
		jLabel2.setName(strings[6]);

		GroupLayout pnlTopLayout = new GroupLayout(pnlTop);
		pnlTop.setLayout(pnlTopLayout);
		// The top row starts with a gap that can stretch, followed by a label fixed at 36 pixels
		// with trailing alignment. When the row widens, the label and spinner are pushed toward
		// its end.
		pnlTopLayout.setHorizontalGroup(
			pnlTopLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(pnlTopLayout.createSequentialGroup()
				.addGap(0, 2, Short.MAX_VALUE)
				.addComponent(lblTop, GroupLayout.PREFERRED_SIZE, 36, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(spnTop, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jLabel2)
			)
		);
		pnlTopLayout.setVerticalGroup(
			pnlTopLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(pnlTopLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
				.addComponent(lblTop)
				.addComponent(spnTop, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addComponent(jLabel2)
			)
		);

		pnlRight.setName(strings[19]);

		spnRight.setModel(new SpinnerNumberModel(0d, 0d, 100d, 1d));
		spnRight.setName(strings[20]);

		lblRight.setText(strings[8]);
		lblRight.setName(strings[13]);

		jLabel3.setText("");
		jLabel3.setName(strings[18]);

		GroupLayout pnlRightLayout = new GroupLayout(pnlRight);
		pnlRight.setLayout(pnlRightLayout);
		pnlRightLayout.setHorizontalGroup(
			pnlRightLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(pnlRightLayout.createSequentialGroup()
				.addComponent(lblRight)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(spnRight, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jLabel3)
			)
		);
		pnlRightLayout.setVerticalGroup(
			pnlRightLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(pnlRightLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
				.addComponent(lblRight)
				.addComponent(spnRight, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addComponent(jLabel3)
			)
		);

		pnlBottom.setName(strings[7]);

		spnBottom.setModel(new SpinnerNumberModel(0d, 0d, 100d, 1d));
		spnBottom.setName(strings[3]);

		// The bottom label uses trailing alignment and puts its text before its icon.
		lblBottom.setHorizontalAlignment(SwingConstants.TRAILING);
		lblBottom.setText(strings[1]);
		lblBottom.setHorizontalTextPosition(SwingConstants.LEADING);
		lblBottom.setName(strings[14]);

		jLabel4.setText("");
		jLabel4.setName(strings[22]);

		GroupLayout pnlBottomLayout = new GroupLayout(pnlBottom);
		pnlBottom.setLayout(pnlBottomLayout);
		pnlBottomLayout.setHorizontalGroup(
			pnlBottomLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(pnlBottomLayout.createSequentialGroup()
				.addComponent(lblBottom)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(spnBottom, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jLabel4)
			)
		);
		pnlBottomLayout.setVerticalGroup(
			pnlBottomLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(pnlBottomLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
				.addComponent(lblBottom)
				.addComponent(spnBottom, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addComponent(jLabel4)
			)
		);

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		// Horizontally, the left row comes first. The second column holds the bottom row, and
		// above it the top row and filler share a width next to the right row.
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(pnlLeft, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(pnlBottom, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addGroup(layout.createSequentialGroup()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
							.addComponent(filler, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.addComponent(pnlTop, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(pnlRight, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					)
				)
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			)
		);
		// The top and bottom rows always get the same width.
		layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {pnlBottom, pnlTop});
		// Vertically, the left row starts 15 pixels from the top. The middle column stacks the top
		// row, a gap that can stretch, and the filler beside the right row, with the bottom row
		// below both.
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
					.addGroup(layout.createSequentialGroup()
						.addGap(15, 15, 15)
						.addComponent(pnlLeft, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					)
					.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(pnlTop, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
							.addComponent(filler, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(pnlRight, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						)
					)
				)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(pnlBottom, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			)
		);
	}

	private Box.Filler filler;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JLabel lblBottom;
	private JLabel lblLeft;
	private JLabel lblRight;
	private JLabel lblTop;
	private JPanel pnlBottom;
	private JPanel pnlLeft;
	private JPanel pnlRight;
	private JPanel pnlTop;
	/**
	 * The four spinners hold the border percents, and they are the only state read or written by
	 * setRectangle, getRectangle and check.
	 */
	private JSpinner spnBottom;
	private JSpinner spnLeft;
	private JSpinner spnRight;
	private JSpinner spnTop;

	/** per-position xor values used to decode the string table */
	private static final int[] KEY_MASK = {189, 46, 88, 106, 182, 225, 184};

	/**
	 * Holds the component names and texts used by initComponents and check. The static initializer
	 * fills it once.
	 */
	private static final String[] strings;

	static {
		// The table has 23 slots filled by two decode calls. The second call starts at the index
		// the first one returns, so the two runs do not overlap.
		String[] decoded = new String[23];
		int count = decode("", 166, decoded, 0);
		decode("", 151, decoded, count);
		strings = decoded;
	}

	/**
	 * decode length-prefixed encoded strings into the table
	 *
	 * @return index after the last decoded string
	 */
	private static int decode(String data, int key, String[] out, int count) {
		// Returns the next free index in out, so a later call can append after the strings this
		// call wrote.
		int length = data.length();
		int pos = 0;
		// the first part has a fixed length, each later part is prefixed by its length
		int partLength = 6;
		while (true) {
			char[] chars = data.substring(pos, pos + partLength).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				// Each char is XORed with key ^ KEY_MASK[j % 7]. Because j counts within the
				// current part, the mask cycle restarts at the first char of every part.
				chars[j] = (char) (chars[j] ^ (key ^ KEY_MASK[j % 7]));
			}
			// The decoded text is interned, so equal strings share one instance.
			out[count++] = new String(chars).intern();
			pos += partLength;
			// Stops once pos reaches the end of data. At that point count is one past the last
			// slot written.
			if (pos >= length) {
				return count;
			}
			// The char after a part gives the next part's length as its numeric value, not as a
			// digit. A char with value 5 means the following five chars form the next part.
			partLength = data.charAt(pos);
			pos++;
		}
	}

}
