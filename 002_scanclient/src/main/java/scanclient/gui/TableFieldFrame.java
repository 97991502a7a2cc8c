/*
 * Shows a `TableFieldView` in a modal dialog owned by the application's main frame, with a close
 * button under the table. The title is the table's display label, or its name when the label is
 * blank. Column widths are recomputed each time the dialog is shown, because `updateColumnWidths`
 * divides the table's actual on-screen width among the fields' relative widths. Closing dispatches
 * a `WINDOW_CLOSING` event, so window listeners run before the dialog is disposed.
 */
package scanclient.gui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JPanel;

import scanclient.AppConfig;
import scanclient.model.index.TableField;
import scanclient.util.ImageUtils;

import daltetec.gui.GuiConfig;
import daltetec.gui.components.DialogEx;

public class TableFieldFrame extends DialogEx {

    /**
     * the table view
     */
    private TableFieldView tableView;

    /**
     * Button for closing this dialog
     */
    private JButton closeButton;

    /**
     *  Constructor
     */
    public TableFieldFrame(TableFieldView tableView) {
	super(AppConfig.getMainFrame(), true);
	this.tableView = tableView;
        setPersistWindowState(false);
	createUI();
        // Set before `pack()` so that packing sizes the dialog to 500 by 300 rather than to its
        // content's own preferred size.
        setPreferredSize(new Dimension(500, 300));
	translate();
	pack();
	setLocationRelativeTo(AppConfig.getMainFrame());
	
	// The table's width is only real once the dialog is laid out and visible; computing widths in
	// the constructor would divide a zero width.
	addComponentListener(new ComponentAdapter() {

	    @Override
	    public void componentShown(ComponentEvent e) {
		TableFieldFrame.this.tableView.updateColumnWidths();
	    }
	});
    }

    public TableField getTable() {
	return tableView.getTable();
    }

    /**
     * Created once and cached; `createUI` is its only caller, so one button with one listener
     * exists per dialog.
     */
    private JButton getCloseButton() {
	if (null != closeButton) {
	    return closeButton;
	}

	closeButton = new JButton(strings[0]);
	closeButton.setName(strings[2]);
	closeButton.addActionListener(new ActionListener() {

	    public void actionPerformed(ActionEvent e) {
		close();
	    }
	});
	return closeButton;
    }

    public void translate() {
	GuiConfig.translate(this, strings[3]);
    }

    public void close() {
	// Going through `WINDOW_CLOSING` instead of calling `dispose()` directly lets listeners react
	// first, and then the `DISPOSE_ON_CLOSE` operation set in `createUI` applies.
	dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
    }

    private void createUI() {
	setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);

	String title = getTableDescription();

	setTitle(title);

	JPanel mainPanel = new JPanel(new GridBagLayout());

	// Matches the dialog's preferred size, so the table view's size, not the button's, drives what
	// `pack()` computes.
	tableView.setPreferredSize(new Dimension(500, 300));

	GridBagConstraints gridBagConstraints = new GridBagConstraints();
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 0;
	gridBagConstraints.gridwidth = 1;
	gridBagConstraints.gridheight = 1;
	// Weights of 1 on both axes with `BOTH` fill make the table absorb all extra space when the
	// dialog is resized.
	gridBagConstraints.weightx = 1;
	gridBagConstraints.weighty = 1;
	gridBagConstraints.fill = GridBagConstraints.BOTH;
	gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
	gridBagConstraints.insets = new Insets(10, 10, 10, 10);
	mainPanel.add(tableView, gridBagConstraints);

	gridBagConstraints = new GridBagConstraints();
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 1;
	gridBagConstraints.gridwidth = 1;
	gridBagConstraints.gridheight = 1;
	gridBagConstraints.weightx = 1;
	// A zero vertical weight keeps the button row at its natural height. `LINE_END` with no fill
	// pins the button to the trailing edge.
	gridBagConstraints.weighty = 0;
	gridBagConstraints.fill = GridBagConstraints.NONE;
	gridBagConstraints.anchor = GridBagConstraints.LINE_END;
	gridBagConstraints.insets = new Insets(0, 10, 10, 10);
	mainPanel.add(getCloseButton(), gridBagConstraints);

	setContentPane(mainPanel);

	InputStream isIcon = null;
	BufferedImage image = null;
        try {
            // Any failure to find or read the icon resource leaves `image` null, so the dialog
            // opens without its own icon rather than failing. The stream is closed in `finally`
            // whenever it was opened.
            isIcon = TableFieldFrame.class.getResourceAsStream(strings[1]);
            image = ImageUtils.toCompatibleImage(ImageIO.read(isIcon));
        } catch (Exception ex) {
        } finally {
            if (isIcon != null) {
                try {
                    isIcon.close();
                } catch (Exception ex) {
                }
            }
        }
	setIconImage(image);
    }

    private String getTableDescription() {
	String label = getTable().getDisplayLabel();
	// Whitespace counts as blank here, so a label of "  " falls back to the table's name.
	if (null == label || label.trim().isEmpty()) {
	    label = getTable().getName();
	}
	return label;
    }

    /**
     * Filled by usage as follows: 0 is the close button text, 1 the icon resource path, 2 the
     * button's component name and 3 the key passed to `GuiConfig.translate`.
     */
    private final static String strings[];

    static {
        // decodes the packed string table
        String[] mesArr = new String[4];
        int i = 0;
        String packed = "";
        int packedLength = "".length();
        int segmentLength = 5;
        int key = 118;
        int offset = -1;
        boolean secondPart = false;
        // Uses the same segment-and-length scheme as above, with key 118 for the first block
        // (position 0: 118 ^ 109 = 27), then a second block with key 13 and a first segment length
        // of 8.
        while (true) {
            offset++;
            char[] mech = packed.substring(offset, offset + segmentLength).toCharArray();
            for (int pos = 0; pos < mech.length; pos++) {
                int mask;
                switch (pos % 7) {
                    case 0: mask = 109; break;
                    case 1: mask = 70; break;
                    case 2: mask = 84; break;
                    case 3: mask = 217; break;
                    case 4: mask = 25; break;
                    case 5: mask = 34; break;
                    default: mask = 14; break;
                }
                mech[pos] = (char) (mech[pos] ^ (key ^ mask));
            }
            mesArr[i++] = new String(mech).intern();
            offset += segmentLength;
            if (offset < packedLength) {
                segmentLength = packed.charAt(offset);
                continue;
            }
            if (secondPart) {
                break;
            }
            // continue with the second packed block
            packed = "";
            packedLength = "".length();
            segmentLength = 8;
            key = 13;
            offset = -1;
            secondPart = true;
        }
        strings = mesArr;
    }

}
