/*
 * Swing panel for the training images of a classification project: a top toolbar holding an add
 * button, a count label and an options button, above a scrolling ThumbnailsView. A static block
 * loads the shared add icon, and the constructor builds the form, translates it and subscribes to
 * thumbsView's count property so the label follows the number of images. Clicking add runs a
 * callback supplied from outside through setTrainImagesCallback. applyTheme recolours the toolbar,
 * tints the add icon and styles the thumbnails and the options button. getOptionsButton and
 * getThumbnailsView let the owner attach its own behaviour to these parts.
 */
package scanclient.gui.designer;

import com.jidesoft.swing.JideButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import org.apache.log4j.Logger;
import org.jdesktop.application.Action;
import org.jdesktop.application.Application;

import scanclient.gui.theme.GuiTheme;
import scanclient.util.ColorUtils;
import scanclient.util.ImageUtils;

import daltetec.gui.components.PanelEx;
import daltetec.gui.utils.SwingUtils;

public class TrainImagesEditPanel extends PanelEx {

	static Logger logger;
	File baseDir;
	/**
	 * Run by add(); it must be set through setTrainImagesCallback before the add button is
	 * clicked, or add() fails with a NullPointerException.
	 */
	Runnable addTrainImagesCallback;

	private JideButton cmdAdd;
	private JButton cmdOptions;
	private Box.Filler filler1;
	private JLabel lblTrainImagesCount;
	private PanelEx pnlTop;
	private JScrollPane spThumbsView;
	private ThumbnailsView thumbsView;

	/**
	 * Loaded once for all panels in the static block; it stays null if loading fails, and
	 * applyTheme tints it to the button colour.
	 */
	static BufferedImage addIcon;

	private static final String[] resourceKeys;

	static {
		// decode the two packed string tables: length-prefixed chunks, each XOR-ed with a rolling key
		String[] decoded = new String[20];
		int i = 0;
		String s = "";
		int j = "".length();
		char c = (char) 15;
		int k = -1;
		// seed is mixed into every key; the first table uses 62 and the second 6.
		int seed = 62;
		boolean secondTable = false;

		a: for (;;) {
			k++;
			char[] chars = s.substring(k, k + c).toCharArray();
			for (int t = 0; t < chars.length; t++) {
				int key;
				switch (t % 7) {
					case 0:
						key = 45;
						break;
					case 1:
						key = 64;
						break;
					case 2:
						key = 6;
						break;
					case 3:
						key = 226;
						break;
					case 4:
						key = 155;
						break;
					case 5:
						key = 238;
						break;
					default:
						key = 45;
						break;
				}
				chars[t] = (char) (chars[t] ^ (seed ^ key));
			}
			decoded[i++] = new String(chars).intern();
			if ((k += c) < j) {
				c = s.charAt(k);
				continue a;
			}
			// When the first table runs out, the loop restarts on the second with a new first
			// chunk length and seed; the second pass ends the loop, and both tables fill the same
			// decoded array in turn.
			if (secondTable) {
				break;
			}
			secondTable = true;
			s = "";
			j = "".length();
			c = (char) 5;
			k = -1;
			seed = 6;
		}

		resourceKeys = decoded;

		logger = Logger.getLogger(TrainImagesEditPanel.class);
		// A failure to read the icon is only logged, so class initialization still completes.
		try {
			addIcon = ImageUtils.toCompatibleImage(
					ImageIO.read(TrainImagesEditPanel.class.getResource(resourceKeys[2])));
		} catch (Exception ex) {
			logger.error(resourceKeys[15], ex);
		}
	}

	/**
	 * Creates new form TrainImagesEditPanel
	 */
	public TrainImagesEditPanel(File baseDir) {
		// Components must exist before translate() runs and before the listener is attached to
		// thumbsView.
		initComponents();
		translate();

		this.baseDir = baseDir;

		// thumbsView reports the new image count here; the label uses one message for 0, another
		// for 1, and otherwise a message given the count as argument, so 5 images passes {5}.
		thumbsView.pcs.addPropertyChangeListener(resourceKeys[6], e -> {
				int val = (Integer) e.getNewValue();

				String text;
				if (val == 0) {
					text = getTransMsg(resourceKeys[0], new Object[0]);
				} else if (val == 1) {
					text = getTransMsg(resourceKeys[8], new Object[0]);
				} else {
					text = getTransMsg(resourceKeys[3], new Object[] { val });
				}

				lblTrainImagesCount.setText(text);
			});
	}

	public void applyTheme(GuiTheme theme) {
		setOpaque(false);
		pnlTop.setBackgroundPainter(theme.getTopPanelPainter());
		pnlTop.setBorder(theme.createEmptyBorder(10));

		// Text and icon share one colour, the theme base colour with its luma set to 80, so the
		// tinted icon matches the text.
		Color buttonColor = ColorUtils.setLuma(theme.getBaseColor(), 80);

		cmdAdd.setForeground(buttonColor);

		BufferedImage img = ImageUtils.colorize(addIcon, buttonColor);

		cmdAdd.setIcon(new ImageIcon(img));

		// The thumbnail padding of 5 is scaled to the screen resolution.
		int imgBorderSize = SwingUtils.adjustForScreenResolution(5);

		thumbsView.setBorder(BorderFactory.createEmptyBorder(imgBorderSize, imgBorderSize, imgBorderSize, imgBorderSize));

		thumbsView.setBackground(Color.white);
		thumbsView.setOpaque(false);
		thumbsView.defaultColor = theme.getIndexPaneFieldBorderColor();
		thumbsView.selectionColor = theme.getIndexPaneFieldBorderColor();

		theme.setupScrollPane(thumbsView);

		// The options button drops its designer text for an ellipsis icon before it gets toolbar
		// styling.
		cmdOptions.setText("");
		cmdOptions.setIcon(new EllipsisIcon());

		theme.setupToolbarButtons(Arrays.asList(cmdOptions), true, 1.0f, false);
	}

	public void setTrainImagesCallback(Runnable callback) {
		addTrainImagesCallback = callback;
	}

	public JButton getOptionsButton() {
		return cmdOptions;
	}

	public ThumbnailsView getThumbnailsView() {
		return thumbsView;
	}

	@Action
	public void add() {
		addTrainImagesCallback.run();
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
    private void initComponents() {
        pnlTop = new PanelEx();
        cmdAdd = new JideButton();
        lblTrainImagesCount = new JLabel();
        cmdOptions = new JButton();
        // The filler has zero preferred size but may grow horizontally up to 32767 px.
        filler1 = new javax.swing.Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 0));
        spThumbsView = new JScrollPane();
        thumbsView = new ThumbnailsView();

        setLayout(new BorderLayout());

        pnlTop.setBackground(new Color(255, 255, 255));
        pnlTop.setName(resourceKeys[1]);
        pnlTop.setLayout(new GridBagLayout());

        // The button's action is looked up by name in the application's action map for this
        // instance, which links the button to the @Action method add(), so clicking runs the
        // callback.
        cmdAdd.setAction(Application.getInstance().getContext().getActionMap(TrainImagesEditPanel.class, this).get(resourceKeys[14]));
        cmdAdd.setBorder(null);
        cmdAdd.setIcon(new ImageIcon(getClass().getResource(resourceKeys[4])));
        cmdAdd.setText(resourceKeys[11]);
        cmdAdd.setButtonStyle(JideButton.HYPERLINK_STYLE);
        cmdAdd.setDoubleBuffered(true);
        cmdAdd.setFocusPainted(false);
        cmdAdd.setFocusable(false);
        cmdAdd.setIconTextGap(3);
        cmdAdd.setName(resourceKeys[5]);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE;
        gridBagConstraints.insets = new Insets(0, 0, 0, 10);
        pnlTop.add(cmdAdd, gridBagConstraints);

        lblTrainImagesCount.setFont(lblTrainImagesCount.getFont().deriveFont(lblTrainImagesCount.getFont().getSize() - 2f));
        lblTrainImagesCount.setText(resourceKeys[12]);
        lblTrainImagesCount.setName(resourceKeys[19]);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 10);
        pnlTop.add(lblTrainImagesCount, gridBagConstraints);

        cmdOptions.setText(resourceKeys[17]);
        cmdOptions.setBorderPainted(false);
        cmdOptions.setIconTextGap(0);
        cmdOptions.setMargin(new Insets(2, 2, 2, 2));
        cmdOptions.setName(resourceKeys[13]);
        cmdOptions.setOpaque(false);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE;
        gridBagConstraints.insets = new Insets(0, 0, 0, 10);
        pnlTop.add(cmdOptions, gridBagConstraints);

        filler1.setName(resourceKeys[10]);

        // The filler sits in column 1 with weightx 1 and takes all spare width, so the add button
        // stays left while the label in column 2 and the options button in column 3 are pushed to
        // the right.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 0, 10);
        pnlTop.add(filler1, gridBagConstraints);

        // The toolbar and the scroll pane are placed with BorderLayout constraint strings taken
        // from the table.
        add(pnlTop, resourceKeys[18]);

        spThumbsView.setBorder(null);
        spThumbsView.setName(resourceKeys[7]);
        spThumbsView.setOpaque(false);

        thumbsView.setName(resourceKeys[9]);
        // The scroll pane gives the thumbnails scrolling once they outgrow the panel.
        spThumbsView.setViewportView(thumbsView);

        add(spThumbsView, resourceKeys[16]);
    }

}
