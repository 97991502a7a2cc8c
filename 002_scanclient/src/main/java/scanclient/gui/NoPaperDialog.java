/*
 * Swing dialog showing a bold status line and a notice, with a single button that hides it. Three
 * constructors accept a Frame, a Window or any component, whose window ancestor becomes the owner.
 * Each constructor builds the form and then calls translate. The translate override sets the title
 * after the base translation. Label and button texts come from the application's resource map,
 * keyed by entries of STRINGS.
 */
package scanclient.gui;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import daltetec.gui.components.DialogEx;

public class NoPaperDialog extends DialogEx {

	private JButton cmdFinished;
	private JSeparator jSeparator1;
	private JLabel lblNotice;
	private JLabel lblStatus;
    /**
     * Filled once by the static block; entries serve as resource keys, component names and the
     * title's translation key.
     */
    private static final String[] STRINGS;

    // Decodes the dialog's string table: two encoded blocks, each a run of
    // length-prefixed chunks XOR-ed with a per-block key and a 7-entry table.
    static {
	// Caps the total number of chunks over both blocks at 9.
	String[] strings = new String[9];
	int count = 0;
	String data = "";
	int dataLength = ""
		.length();
	char chunkLength = '\r';
	int pos = -1;
	int key = 111;
	boolean secondBlock = false;
	while (true) {
	    pos++;
	    // Same length-prefixed layout as the other dialogs: pos++ steps past each length character
	    // before the chunk body is taken.
	    char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
	    for (int index = 0; index < chars.length; index++) {
		int mask;
		switch (index % 7) {
		case 0:
		    mask = 246;
		    break;
		case 1:
		    mask = 104;
		    break;
		case 2:
		    mask = 29;
		    break;
		case 3:
		    mask = 154;
		    break;
		case 4:
		    mask = 244;
		    break;
		case 5:
		    mask = 16;
		    break;
		default:
		    mask = 138;
		    break;
		}
		chars[index] = (char) (chars[index] ^ (key ^ mask));
	    }
	    strings[count++] = new String(chars).intern();
	    pos += chunkLength;
	    if (pos < dataLength) {
		chunkLength = data.charAt(pos);
		continue;
	    }
	    if (secondBlock) {
		break;
	    }
	    secondBlock = true;
	    data = "";
	    dataLength = ""
		    .length();
	    // The second block starts with its own initial chunk length and key, and the loop ends
	    // after it.
	    chunkLength = '\t';
	    pos = -1;
	    key = 251;
	}
	STRINGS = strings;
    }

    public NoPaperDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        translate();
    }

    public NoPaperDialog(Window parent, boolean modal) {
        super(parent, modal);
        initComponents();
        translate();
    }

    public NoPaperDialog(final Component parentComp, boolean modal) {
        // The owner is the window that contains parentComp, not the component itself.
        super(SwingUtilities.getWindowAncestor(parentComp), modal);
        initComponents();
        translate();
    }

    @Override
    public void translate() {
        // The base translation runs first, then the title is set separately, with no message
        // arguments.
        super.translate();
        setTitle(getTransMsg(STRINGS[2], new Object[0]));
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

	lblStatus = new JLabel();
	lblNotice = new JLabel();
	cmdFinished = new JButton();
	jSeparator1 = new JSeparator();

	setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
	setName(STRINGS[0]);

	// Adds bold to whatever style the font already has and raises the size by one point.
	lblStatus.setFont(lblStatus.getFont().deriveFont(
		lblStatus.getFont().getStyle() | java.awt.Font.BOLD,
		lblStatus.getFont().getSize() + 1));
	ResourceMap resourceMap = Application
		.getInstance().getContext().getResourceMap(NoPaperDialog.class);
	lblStatus.setText(resourceMap.getString(STRINGS[5]));
	lblStatus.setName(STRINGS[3]);

	// The float overload of deriveFont changes only the size and keeps the style.
	lblNotice.setFont(lblNotice.getFont().deriveFont(
		lblNotice.getFont().getSize() + 1f));
	lblNotice.setText(resourceMap.getString(STRINGS[6]));
	lblNotice.setName(STRINGS[7]);

	cmdFinished.setText(resourceMap.getString(STRINGS[1]));
	cmdFinished.setName(STRINGS[8]);
	cmdFinished.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent evt) {
		cmdFinishedActionPerformed(evt);
	    }
	});

	jSeparator1.setName(STRINGS[4]);

	GroupLayout layout = new GroupLayout(getContentPane());
	getContentPane().setLayout(layout);
	// The fixed 186-pixel gap after the status label keeps space to its right, widening the
	// dialog; the zero-minimum growing gap right-aligns the button.
	layout.setHorizontalGroup(layout
		.createParallelGroup(GroupLayout.Alignment.LEADING)
		.addGroup(layout
			.createSequentialGroup()
			.addContainerGap()
			.addGroup(layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, layout
					.createSequentialGroup()
					.addGap(0, 0, Short.MAX_VALUE)
					.addComponent(cmdFinished))
				.addComponent(jSeparator1)
				.addGroup(layout
					.createSequentialGroup()
					.addComponent(lblStatus, GroupLayout.DEFAULT_SIZE,
						GroupLayout.DEFAULT_SIZE,
						Short.MAX_VALUE).addGap(186, 186, 186))
				.addComponent(lblNotice)).addContainerGap()));
	// The growing top gap pushes the content down when extra height is available; the separator is
	// held at 10 pixels.
	layout.setVerticalGroup(layout
		.createParallelGroup(GroupLayout.Alignment.LEADING)
		.addGroup(layout
			.createSequentialGroup()
			.addContainerGap(
				GroupLayout.DEFAULT_SIZE,
				Short.MAX_VALUE)
			.addComponent(lblStatus)
			.addPreferredGap(
				LayoutStyle.ComponentPlacement.RELATED)
			.addComponent(lblNotice,
				GroupLayout.PREFERRED_SIZE,
				GroupLayout.DEFAULT_SIZE,
				GroupLayout.PREFERRED_SIZE)
			.addPreferredGap(
				LayoutStyle.ComponentPlacement.RELATED)
			.addComponent(jSeparator1,
				GroupLayout.PREFERRED_SIZE,
				10,
				GroupLayout.PREFERRED_SIZE)
			.addPreferredGap(
				LayoutStyle.ComponentPlacement.RELATED)
			.addComponent(cmdFinished).addContainerGap()));

	pack();
    }

    private void cmdFinishedActionPerformed(ActionEvent evt) {
        // Hides the dialog without disposing it, so the same instance can be shown again; closing
        // the window instead disposes it through DISPOSE_ON_CLOSE.
        setVisible(false);
    }
}
