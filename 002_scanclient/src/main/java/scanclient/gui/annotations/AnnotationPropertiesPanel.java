package scanclient.gui.annotations;

import com.jidesoft.pane.CollapsiblePane;
import com.jidesoft.pane.CollapsiblePanes;
import com.jidesoft.pane.event.CollapsiblePaneAdapter;
import com.jidesoft.pane.event.CollapsiblePaneEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

import scanclient.AppConfig;
import scanclient.comm.ConfigConst;
import scanclient.gui.annotations.imagelist.CustomImageProvider;
import scanclient.gui.annotations.imagelist.ImageFilter;
import scanclient.gui.annotations.imagelist.ImageList;
import scanclient.gui.annotations.imagelist.ImageListElement;
import scanclient.gui.theme.GuiTheme;
import scanclient.gui.theme.ThemeManager;
import scanclient.util.ColorUtils;
import scanclient.util.ImageUtils;

import daltetec.gui.GuiConfig;
import daltetec.gui.components.PanelEx;
import daltetec.gui.utils.PreferencesEx;

public class AnnotationPropertiesPanel extends PanelEx {

	/** String table of this panel */
	private static final String[]	strings;
	/** String table used by the custom rubber stamp image provider */
	private static final String[]	imageProviderStrings;
	/** Format of the stroke size slider tooltip */
	private static final String		strokeSizeFormat;

	static {
		String[] table = new String[48];
		int count = unpack("", '\u000f', 46, new int[] { 253, 119, 229, 155, 227, 92, 137 }, table, 0);
		unpack("", '\u001c', 113, new int[] { 253, 119, 229, 155, 227, 92, 137 }, table, count);
		strings = table;

		String[] providerTable = new String[5];
		count = unpack("", '\u0010', 8, new int[] { 36, 209, 90, 95, 105, 37, 177 }, providerTable, 0);
		unpack("", '\u0010', 233, new int[] { 36, 209, 90, 95, 105, 37, 177 }, providerTable, count);
		imageProviderStrings = providerTable;

		strokeSizeFormat = unmask("", 41, new int[] { 204, 35, 24, 176, 51, 28, 20 });
	}

	/**
	 * Decodes the packed entries into the target array, starting at the given offset. Each entry is
	 * preceded by a character holding its length, except the first one whose length is given.
	 * 
	 * @return The offset after the last decoded entry.
	 */
	private static int unpack(String packed, char firstLength, int key, int[] mask, String[] target,
			int offset) {
		int length = firstLength;
		int pos = 0;
		while (true) {
			target[offset++] = unmask(packed.substring(pos, pos + length), key, mask);
			pos += length;
			if (pos >= packed.length()) {
				return offset;
			}
			length = packed.charAt(pos);
			pos++;
		}
	}

	private static String unmask(String encoded, int key, int[] mask) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
		}
		return new String(chars).intern();
	}

	private static Logger			logger			= Logger.getLogger(strings[41]);
	/**
	 * Pane for image rubber stamps
	 */
	private CollapsiblePane			rubberStampPane;
	/**
	 * List of available rubber stamps
	 */
	private ImageList				rubberStampImages;
	/**
	 * Pane containing fill color setup
	 */
	private CollapsiblePane			fillProperties;
	/**
	 * Color picker for the fill color
	 */
	private ColorPickerPanel		fillColorPicker;
	/**
	 * Pane containing stroke color/width setup
	 */
	private CollapsiblePane			strokeProperties;
	/**
	 * Picker for the stroke width
	 */
	private StrokeWidthPickerPanel	widthPicker;
	/**
	 * True while the annotation type listener updates the rubber stamp pane, so that the rubber stamp
	 * selection listener does not change the annotation type selection.
	 */
	private boolean					muteExpandListeners						= false;
	/**
	 * True if the selection in the {@link #getRubberStampImages()} should be ignored. Only used internally
	 * when it is necessary to select some image from the {@link #getRubberStampImages()} list, but no
	 * automatic actions should be triggered.
	 */
	private boolean					muteRubberStampSelectionListeners		= false;
	/** Dummy node for the rubber stamps for which we want auto expansion */
	ImageNode						RUBBER_STAMP							= new ImageNode();
	/**
	 * Preferred size of a color picker, used as base size for the panes
	 */
	static Dimension				BASE									= new ColorPicker().getPreferredSize();

	/**
	 * Create the panel.
	 */
	public AnnotationPropertiesPanel() {
		createGUI();

		ThemeManager.getInstance().addThemeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				applyTheme(ThemeManager.getInstance().getCurrentTheme());
			}
		});
		applyTheme(ThemeManager.getInstance().getCurrentTheme());
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				applyTheme(ThemeManager.getInstance().getCurrentTheme());
			}
		});
	}

	@Override
	public void translate() {
		super.translate();

		// Reload the available rubber stamp images.
		rubberStampPopulator.run();

		getAnnotationTypePane().setTitle(getTransMsg(strings[37]));
		getRubberStampPane().setTitle(getTransMsg(strings[11]));
		getFillProperties().setTitle(getTransMsg(strings[3]));
		getStrokeProperties().setTitle(getTransMsg(strings[14]));
		getTextProperties().setTitle(getTransMsg(strings[46]));

		String more = getTransMsg(strings[40]);
		getFillColorPicker().getMoreColorsAction().putValue(strings[26], more);
		getStrokeColorPicker().getMoreColorsAction().putValue(strings[26],
				more);
		getTextColorPicker().getMoreColorsAction().putValue(strings[26],
				more);

		String opacity = getTransMsg(strings[30]);
		getFillOpacityCaption().setText(opacity + " ");
		getStrokeOpacityCaption().setText(opacity + " ");

		applyComponentOrientation(GuiConfig.getCurrentLangOrientation());
	}

	/**
	 * Apply the colors and painters of the given theme to this panel.
	 * 
	 * @param theme
	 */
	public void applyTheme(GuiTheme theme) {
		setBackgroundPainter(theme.getDockablePanePainter());
		theme.setupScrollPane(this);

		annotationTypePane.getContentPane().setBackground(theme.getAnnotationsPanesBackground());
		annotationTypePane.getContentPane().setOpaque(true);
		theme.setupScrollPane(getAnnotationTypeSelector());

		getRubberStampPane().getContentPane()
				.setBackground(theme.getAnnotationsPanesBackground());
		getRubberStampPane().getContentPane().setOpaque(true);
		theme.setupScrollPane(getRubberStampImages());

		Color selectionBackground = ColorUtils.setLuma(theme.getBaseColor(), 150);
		getRubberStampImages().setSelectionBackground(
				new Color(selectionBackground.getRed(), selectionBackground.getGreen(),
						selectionBackground.getBlue(), 150));
		getRubberStampImages().setButtonColor(selectionBackground);

		getFillProperties().getContentPane().setBackground(theme.getAnnotationsPanesBackground());
		getFillProperties().getContentPane().setOpaque(true);
		getFillColorPicker().setForeground(theme.getDefaultDarkForeground());
		getFillOpacitySlider().setForeground(theme.getDefaultDarkForeground());
		getFillOpacitySlider().setHoverColor(theme.getDefaultDarkForeground().brighter());

		getStrokeProperties().getContentPane().setBackground(theme.getAnnotationsPanesBackground());
		getStrokeProperties().getContentPane().setOpaque(true);
		getStrokeColorPicker().setForeground(theme.getDefaultDarkForeground());
		getStrokeOpacitySlider().setForeground(theme.getDefaultDarkForeground());
		getStrokeOpacitySlider().setHoverColor(theme.getDefaultDarkForeground().brighter());
		getStrokeSizeSlider().setForeground(theme.getDefaultDarkForeground());
		getStrokeSizeSlider().setHoverColor(theme.getDefaultDarkForeground().brighter());

		getTextProperties().getContentPane().setBackground(theme.getAnnotationsPanesBackground());
		getTextProperties().getContentPane().setOpaque(true);
		getTextColorPicker().setForeground(theme.getDefaultDarkForeground());
		getVerticalTextAlignmentToolbar().setForeground(theme.getDefaultDarkForeground());
		getHorizontalTextAlignmentToolbar().setForeground(theme.getDefaultDarkForeground());
		getFontChooser().setBorder(BorderFactory.createLineBorder(theme.getDefaultDarkForeground()));
		getFontSizeChooser().setBorder(
				BorderFactory.createLineBorder(theme.getDefaultDarkForeground()));

		theme.setupToolbarButtons(this, true, 0.6f, false);
	}

	/**
	 * Create the GUI.
	 */
	private void createGUI() {
		setLayout(new BorderLayout());

		CollapsiblePanes cps = new CollapsiblePanes();
		cps.setGap(4);
		cps.setOpaque(false);
		cps.add(getAnnotationTypePane());
		cps.add(getRubberStampPane());
		cps.add(getFillProperties());
		cps.add(getStrokeProperties());
		cps.add(getTextProperties());
		cps.addExpansion();
		add(cps, strings[2]);

		translate();
	}

	/**
	 * Clear the currently selected item in the {@link #getAnnotationTypeSelector()} or the image selection from
	 * the rubber stamps pane.
	 */
	public void clearNewNodeTypeSelection() {
		if (getAnnotationTypeSelector().getSelectedItem() == RUBBER_STAMP) {
			getRubberStampImages().clearSelection();
		}
		getAnnotationTypeSelector().clearSelection();
	}

	/**
	 * Pane containing the annotation types to select from
	 */
	CollapsiblePane					annotationTypePane;

	private CollapsiblePane getAnnotationTypePane() {
		if (annotationTypePane == null) {
			annotationTypePane = new CollapsiblePane(strings[32]);
			JPanel contentPane = new JPanel();
			contentPane.setOpaque(false);
			contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));

			JScrollPane scroller = new JScrollPane(getAnnotationTypeSelector());
			scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			Insets scrollBorderInsets = scroller.getBorder().getBorderInsets(scroller);
			/**
			 * We add the top and bottom border insets to the preferred height
			 * to get the complete size of the pane.
			 */
			int addh = scrollBorderInsets.bottom + scrollBorderInsets.top + 2;
			scroller.setPreferredSize(new Dimension(BASE.width, getAnnotationTypeSelector()
					.getPreferredSize().height
					+ addh));
			contentPane.setMinimumSize(new Dimension(BASE.width, getAnnotationTypeSelector()
					.getPreferredSize().height
					+ addh));
			contentPane.setPreferredSize(new Dimension(BASE.width, getAnnotationTypeSelector()
					.getPreferredSize().height
					+ addh));
			contentPane.add(scroller);

			annotationTypePane.addCollapsiblePaneListener(new CollapsiblePaneAdapter() {
				@Override
				public void paneExpanded(CollapsiblePaneEvent event) {
					getAnnotationTypeSelector().setPreferredSize(null);
				}

				@Override
				public void paneCollapsing(CollapsiblePaneEvent dontCare) {
					getAnnotationTypeSelector().setPreferredSize(
							new Dimension(BASE.width,
									AnnotationPropertiesPanel.BASE.height + 4));
				}
			});

			annotationTypePane.setMinimumSize(new Dimension(BASE.width,
					getAnnotationTypeSelector().getPreferredSize().height
							+ addh
							+ new JLabel(strings[44]).getPreferredSize().height));
			annotationTypePane.setContentPane(contentPane);
			annotationTypePane.setContentPaneHeight(-1);
		}
		return annotationTypePane;
	}

	/**
	 * Create the rubber stamps pane
	 */
	public CollapsiblePane getRubberStampPane() {
		if (rubberStampPane == null) {
			rubberStampPane = new CollapsiblePane(strings[23]);
			JPanel contentPane = new JPanel(new BorderLayout());
			contentPane.setOpaque(false);
			JScrollPane scroller = new JScrollPane(getRubberStampImages());
			scroller.setPreferredSize(new Dimension(BASE.width, BASE.height * 2));
			contentPane.add(scroller, strings[2]);
			rubberStampPane.setContentPane(contentPane);

			rubberStampPane.addCollapsiblePaneListener(new CollapsiblePaneAdapter() {
				@Override
				public void paneExpanded(CollapsiblePaneEvent event) {
					getRubberStampPane().setContentPaneHeight(-1);
				}

				@Override
				public void paneCollapsing(CollapsiblePaneEvent dontCare) {
					getRubberStampPane().setContentPaneHeight(0);
				}
			});

		}
		return rubberStampPane;
	}

	/**
	 * Runnable that asks the {@link AnnotationImageManager} for all available images
	 * and then set them in the {@link #getRubberStampImages()} component. This can take
	 * a while if lots of images are loaded.
	 */
	private Runnable	rubberStampPopulator	= new Runnable() {
													@Override
													public void run() {
														final List<ImageListElement> availableImages = new ArrayList<ImageListElement>();
														for (final String id : AnnotationImageManager
																.getInstance().getAvailableImagePaths()) {
															Image img = AnnotationImageManager
																	.getInstance().getImage(id);

															if (img == null) {
																continue;
															}
															availableImages.add(new ImageListElement(
																	img, id));
														}
														/**
														 * If there are no rubber stamps available, remove the expander from
														 * the GUI.
														 */
														if (availableImages.isEmpty()) {
															SwingUtilities
																	.invokeLater(new Runnable() {
																		@Override
																		public void run() {
																			((CollapsiblePanes) AnnotationPropertiesPanel.this
																					.getComponent(0))
																					.remove(AnnotationPropertiesPanel.this
																							.getRubberStampPane());
																			AnnotationPropertiesPanel.this
																					.getAnnotationTypeSelector()
																					.removeItem(
																							RUBBER_STAMP);
																		}
																	});
															return;
														}

														SwingUtilities.invokeLater(new Runnable() {
															@Override
															public void run() {
																rubberStampImages.setData(
																		availableImages);
																rubberStampImages
																		.setSelectionMode(
																				ListSelectionModel.SINGLE_SELECTION);
																muteRubberStampSelectionListeners = true;
																rubberStampImages
																		.setSelectedIndex(0);
																muteRubberStampSelectionListeners = false;
															}
														});
													}
												};

	private ImageList getRubberStampImages() {
		if (rubberStampImages == null) {
			rubberStampImages = new ImageList();
			rubberStampImages.setOpaque(false);
			rubberStampImages.setBorder(BorderFactory.createEmptyBorder());
			int border = BASE.width - new JScrollBar(JScrollBar.VERTICAL).getPreferredSize().width;
			rubberStampImages.setFixedCellHeight(Math.round(border / 2f));
			rubberStampImages.setCustomImageProvider(new CustomImageProvider() {
				@Override
				public ImageListElement getCustomImage() {
					File img = getCustomImageFile();
					if (img == null) {
						return null;
					}

					try {
						BufferedImage loaded = ImageIO.read(img);
						if (loaded == null) {
							JOptionPane.showMessageDialog(AppConfig.getDialogParent(),
									getTransMsg(imageProviderStrings[2]));
							return null;
						}
						int maxSize = ConfigConst.getIntegerProperty(imageProviderStrings[3], 2000);
						if (loaded.getWidth() * loaded.getHeight() * 4 > maxSize * maxSize * 4) {
							JOptionPane
									.showMessageDialog(
											AppConfig.getDialogParent(),
											getTransMsg(imageProviderStrings[4],
													maxSize, maxSize));
							return null;
						}

						/**
						 * Convert the image to one compatible with the current graphics configuration.
						 */
						BufferedImage compatible = ImageUtils.toCompatibleImage(loaded);
						if (compatible == null) {
							return null;
						}
						String imgID = AnnotationImageManager.getInstance().addCustomImage(
								compatible);
						return new ImageListElement(compatible, imgID);
					} catch (OutOfMemoryError errlow) {
						logger.error(imageProviderStrings[1], errlow);
						JOptionPane.showMessageDialog(AppConfig.getDialogParent(),
								getTransMsg(imageProviderStrings[0]));
						return null;
					} catch (IOException e1) {
						JOptionPane.showMessageDialog(AppConfig.getDialogParent(),
								getTransMsg(imageProviderStrings[2]));
						return null;
					}
				}
			});
			rubberStampImages.addHierarchyListener(new HierarchyListener() {
				@Override
				public void hierarchyChanged(HierarchyEvent e) {
					if (getRubberStampImages().getModel().getSize() != 0) {
						return;
					}
					if (e.getID() != HierarchyEvent.HIERARCHY_CHANGED) {
						return;
					}
					if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) == 0) {
						return;
					}
					if (!getRubberStampImages().isShowing()) {
						return;
					}
					final List<ImageListElement> availableImages = new ArrayList<ImageListElement>();
					/**
					 * Start thread that will load the existing images.
					 */
					Thread t = new Thread(rubberStampPopulator);
					t.start();
				}
			});

			/**
			 * Selecting a valid image selects the rubber stamp annotation type, otherwise the
			 * annotation type selection is cleared.
			 */
			rubberStampImages.addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					if (muteRubberStampSelectionListeners) {
						return;
					}
					if (e.getValueIsAdjusting()) {
						return;
					}
					if (muteExpandListeners) {
						return;
					}
					if (isValidRubberStampImageSelected()) {
						/**
						 * Select the rubber stamp annotation type.
						 */
						getAnnotationTypeSelector().setSelectedItem(RUBBER_STAMP);
						return;
					}
					/**
					 * No valid image is selected, so clear the current
					 * {@link #getAnnotationTypeSelector()} selection.
					 */
					getAnnotationTypeSelector().clearSelection();
				}
			});
		}
		return rubberStampImages;

	}

	/**
	 * @return True if there is a custom rubber stamp selected in the {@link #getRubberStampPane()}, or
	 *         false otherwise.
	 */
	public boolean isValidRubberStampImageSelected() {
		ImageListElement elem = getRubberStampImages().getSelectedValue();
		if (elem == null) {
			return false;
		}
		if (elem.getImage() == null) {
			return false;
		}
		return true;
	}

	/**
	 * Create the fill properties pane
	 */
	private CollapsiblePane getFillProperties() {
		if (fillProperties == null) {
			fillProperties = new CollapsiblePane(
					strings[1], new ImageIcon(
							AnnotationPropertiesPanel.class.getResource(strings[21])));
			JPanel contentPane = new JPanel();
			BoxLayout ll = new BoxLayout(contentPane, BoxLayout.Y_AXIS);
			contentPane.setOpaque(false);
			contentPane.setLayout(ll);

			getFillColorPicker().setAlignmentX(Component.LEFT_ALIGNMENT);
			contentPane.add(getFillColorPicker());

			JPanel fillOpacity = getFillOpacityPanel();
			fillOpacity.setAlignmentX(Component.LEFT_ALIGNMENT);
			contentPane.add(fillOpacity);

			fillProperties.setContentPane(contentPane);
			fillProperties.setContentPaneHeight(-1);
		}
		return fillProperties;

	}

	/**
	 * Get the color picker panel for the fill color
	 */
	private ColorPickerPanel getFillColorPicker() {
		if (fillColorPicker == null) {
			fillColorPicker = new ColorPickerPanel();
			fillColorPicker.setButtonCaption(strings[35]);
			fillColorPicker.setButtonIndicator(
					new ImageIcon(ColorPickerPanel.class.getResource(strings[21])),
					new Rectangle(2, 15, 15, 3));
			fillColorPicker.setOpaque(false);
			fillColorPicker.setSelectedFromPalette(30);
		}
		return fillColorPicker;
	}

	/**
	 * Create the outline properties pane
	 */
	private CollapsiblePane getStrokeProperties() {
		if (strokeProperties == null) {
			strokeProperties = new CollapsiblePane(strings[6],
					new ImageIcon(
							AnnotationPropertiesPanel.class.getResource(strings[42])));
			JPanel contentPane = new JPanel();
			contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));

			getStrokeColorPicker().setAlignmentX(Component.LEFT_ALIGNMENT);
			contentPane.add(getStrokeColorPicker());

			/**
			 * Add the opacity and size adjustors
			 */
			JPanel osp = new JPanel(new GridBagLayout());
			osp.setOpaque(false);

			osp.setAlignmentX(Component.LEFT_ALIGNMENT);

			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.gridwidth = 1;
			gbc.gridheight = 1;
			gbc.weightx = 0;
			gbc.weighty = 0.5;
			gbc.fill = GridBagConstraints.NONE;
			gbc.anchor = GridBagConstraints.LINE_START;
			gbc.insets = new Insets(0, 2, 0, 1);

			osp.add(getStrokeOpacityCaption(), gbc);
			gbc.gridx = 0;
			gbc.gridy = 1;
			osp.add(getStrokeSizeCaption(), gbc);

			gbc.gridx = 1;
			gbc.gridy = 0;
			gbc.weightx = 1;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(0, 0, 0, 0);
			osp.add(getStrokeOpacitySlider(), gbc);
			gbc.gridy = 1;
			osp.add(getStrokeSizeSlider(), gbc);

			Dimension pref = getStrokeOpacityCaption().getPreferredSize();
			Dimension forpane = new Dimension(BASE.width, 3 * pref.height);

			osp.setPreferredSize(forpane);
			osp.setMaximumSize(forpane);
			osp.setMinimumSize(forpane);

			contentPane.add(osp);

			strokeProperties.setContentPane(contentPane);
			strokeProperties.setContentPaneHeight(-1);
		}
		return strokeProperties;
	}

	/**
	 * Create the width pick panel.
	 */
	private StrokeWidthPickerPanel getStrokeWidthPicker() {
		if (widthPicker == null) {
			widthPicker = new StrokeWidthPickerPanel();
		}
		return widthPicker;
	}

	/**
	 * List of available annotation types
	 */
	private AnnotationTypeSelector	annotationTypeSelector;

	final AnnotationTypeSelector getAnnotationTypeSelector() {
		if (annotationTypeSelector == null) {
			annotationTypeSelector = new AnnotationTypeSelector();

			final List<List<AnnotationNode>> groups = new ArrayList<List<AnnotationNode>>();
			final List<AnnotationNode> basicShapes = new ArrayList<AnnotationNode>();
			basicShapes.add(new RectangleNode());
			basicShapes.add(new EllipseNode());
			basicShapes.add(new TriangleNode());
			basicShapes.add(new BracketsNode());
			groups.add(basicShapes);

			final List<AnnotationNode> arrowList = new ArrayList<AnnotationNode>();
			arrowList.add(new BlockArrowNode());
			arrowList.add(new LeftBlockArrowNode());
			arrowList.add(new UpArrowNode());
			arrowList.add(new DownBlockArrowNode());
			groups.add(arrowList);

			final List<AnnotationNode> calloutList = new ArrayList<AnnotationNode>();
			calloutList.add(new RectangleCalloutNode());
			groups.add(calloutList);

			final List<AnnotationNode> miscList = new ArrayList<AnnotationNode>();
			miscList.add(new TextBoxNode());
			miscList.add(new HighlightNode());
			miscList.add(RUBBER_STAMP);
			miscList.add(new CommentNode());
			groups.add(miscList);

			final List<AnnotationNode> allList = new ArrayList<AnnotationNode>();
			for (final List<AnnotationNode> list : groups) {
				allList.addAll(list);
			}
			groups.clear();
			groups.add(allList);

			annotationTypeSelector.setGroups(groups);
			annotationTypeSelector.setOpaque(false);
			annotationTypeSelector.addAnnotationTypeListener(new NewAnnotationTypeListener() {
				@Override
				public void newAnnotationTypeChanged(AnnotationNode node) {
					muteExpandListeners = true;
					if (node == RUBBER_STAMP && !isValidRubberStampImageSelected()) {
						getRubberStampImages().setSelectedIndex(0);
					}

					if (node == RUBBER_STAMP) {
						/**
						 * Ensure we see it.
						 */
						getRubberStampPane().collapse(false);
					} else if (node != null) {
						getRubberStampPane().collapse(true);
					}
					muteExpandListeners = false;
				}
			});
		}
		return annotationTypeSelector;
	}

	/**
	 * Pane for text annotation properties
	 */
	private CollapsiblePane				textProperties;
	private JPanel						textAlignmentPanel;
	private JPanel						fontPropertiesPanel;
	private GroupToolbar<Integer>		verticalTextAlignment;
	private GroupToolbar<Integer>		horizontalTextAlignment;
	private FontChooserComboBox			fontChooser;
	private FontSizeChooserCombobox		fontSizeChooser;
	private ColorPickerPanel			textColorPicker;
	private ColorPickerPanel			strokeColorPicker;
	/** Caption label for the fill opacity slider */
	private JLabel						fillOpacityCaption;
	private SmallSlider					fillOpacitySlider;
	private SmallSlider					strokeOpacitySlider;
	private JLabel						strokeOpacityCaption;
	private JLabel						strokeSizeCaption;
	private SmallSlider					strokeSizeSlider;

	private CollapsiblePane getTextProperties() {
		if (textProperties == null) {
			textProperties = new CollapsiblePane(
					strings[0], new ImageIcon(
							AnnotationPropertiesPanel.class.getResource(strings[29])));
			JPanel contentPane = new JPanel();
			contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));

			getTextColorPicker().setAlignmentX(Component.LEFT_ALIGNMENT);
			contentPane.add(getTextColorPicker());

			contentPane.add(getTextAlignmentPanel());

			getFontPropertiesPanel().setAlignmentX(Component.LEFT_ALIGNMENT);
			contentPane.add(getFontPropertiesPanel());

			textProperties.setContentPane(contentPane);
			textProperties.setContentPaneHeight(-1);
		}
		return textProperties;
	}

	private JPanel getTextAlignmentPanel() {
		if (textAlignmentPanel == null) {
			textAlignmentPanel = new JPanel();
			textAlignmentPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			textAlignmentPanel.setOpaque(false);
			BoxLayout ll = new BoxLayout(textAlignmentPanel, BoxLayout.X_AXIS);
			textAlignmentPanel.setLayout(ll);
			textAlignmentPanel.add(getVerticalTextAlignmentToolbar());
			textAlignmentPanel.add(getHorizontalTextAlignmentToolbar());
			textAlignmentPanel.add(Box.createHorizontalGlue());
			textAlignmentPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		}
		return textAlignmentPanel;

	}

	/**
	 * @return A panel with the font properties (font family and size)
	 */
	private JPanel getFontPropertiesPanel() {
		if (fontPropertiesPanel == null) {
			float wfact = 0.78f;
			float fontw = BASE.width * wfact;
			float chooserw = BASE.width - fontw;

			int prefh = new JComboBox<String>().getPreferredSize().height;
			JPanel p = new JPanel();
			p.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
			BoxLayout bl = new BoxLayout(p, BoxLayout.LINE_AXIS);
			p.setOpaque(false);
			p.setLayout(bl);

			Dimension d = new Dimension(Math.round(fontw), prefh);
			getFontChooser().setPreferredSize(d);
			getFontChooser().setMaximumSize(d);
			getFontChooser().setMinimumSize(d);
			p.add(getFontChooser());
			p.add(Box.createHorizontalStrut(2));

			d = new Dimension(Math.round(chooserw), prefh);
			getFontSizeChooser().setPreferredSize(d);
			getFontSizeChooser().setMinimumSize(d);
			getFontSizeChooser().setMaximumSize(d);
			p.add(getFontSizeChooser());

			fontPropertiesPanel = p;
		}
		return fontPropertiesPanel;
	}

	private GroupToolbar<Integer> getVerticalTextAlignmentToolbar() {
		if (verticalTextAlignment == null) {
			verticalTextAlignment = new GroupToolbar<Integer>();
			verticalTextAlignment.setPreferredButtonSize(new Dimension(24, 22));
			verticalTextAlignment.addItem(new GroupToolbar.GTItem<Integer>(
					new ImageIcon(GroupToolbar.class.getResource(strings[7])),
					SwingConstants.TOP));
			verticalTextAlignment.addItem(new GroupToolbar.GTItem<Integer>(
					new ImageIcon(GroupToolbar.class.getResource(strings[34])),
					SwingConstants.CENTER));
			verticalTextAlignment.addItem(new GroupToolbar.GTItem<Integer>(
					new ImageIcon(GroupToolbar.class.getResource(strings[31])),
					SwingConstants.BOTTOM));

			verticalTextAlignment.setSelected(1);
		}
		return verticalTextAlignment;
	}

	private GroupToolbar<Integer> getHorizontalTextAlignmentToolbar() {
		if (horizontalTextAlignment == null) {
			horizontalTextAlignment = new GroupToolbar<Integer>();
			horizontalTextAlignment.setPreferredButtonSize(new Dimension(24, 22));
			horizontalTextAlignment.addItem(new GroupToolbar.GTItem<Integer>(
					new ImageIcon(GroupToolbar.class.getResource(strings[17])),
					SwingConstants.LEFT));
			horizontalTextAlignment.addItem(new GroupToolbar.GTItem<Integer>(
					new ImageIcon(GroupToolbar.class.getResource(strings[39])),
					SwingConstants.CENTER));
			horizontalTextAlignment.addItem(new GroupToolbar.GTItem<Integer>(
					new ImageIcon(GroupToolbar.class.getResource(strings[38])),
					SwingConstants.RIGHT));

			horizontalTextAlignment.setSelected(1);
		}
		return horizontalTextAlignment;

	}

	private FontChooserComboBox getFontChooser() {
		if (fontChooser == null) {
			fontChooser = new FontChooserComboBox();
		}
		return fontChooser;
	}

	public void setSelectedFont(String font) {
		getFontChooser().setSelectedItem(font);
	}

	private FontSizeChooserCombobox getFontSizeChooser() {
		if (fontSizeChooser == null) {
			fontSizeChooser = new FontSizeChooserCombobox();
			fontSizeChooser.setSelectedItem(strings[47]);
		}
		return fontSizeChooser;
	}

	public void setSelectedFontSize(int value) {
		getFontSizeChooser().setSelectedItem(Integer.toString(value));
	}

	private ColorPickerPanel getTextColorPicker() {
		if (textColorPicker == null) {
			textColorPicker = new ColorPickerPanel();
			textColorPicker.setButtonCaption(strings[18]);
			textColorPicker.setButtonIndicator(
					new ImageIcon(ColorPickerPanel.class.getResource(strings[29])),
					new Rectangle(2, 15, 15, 3));
			textColorPicker.setSelectedFromPalette(8);
			textColorPicker.setOpaque(false);
		}
		return textColorPicker;
	}

	private ColorPickerPanel getStrokeColorPicker() {
		if (strokeColorPicker == null) {
			strokeColorPicker = new ColorPickerPanel();
			strokeColorPicker.setButtonCaption(strings[6]);
			strokeColorPicker.setButtonIndicator(
					new ImageIcon(ColorPickerPanel.class.getResource(strings[42])),
					new Rectangle(2, 15, 15, 3));
			strokeColorPicker.setOpaque(false);
			strokeColorPicker.setSelectedFromPalette(63);
		}
		return strokeColorPicker;
	}

	public JLabel getFillOpacityCaption() {
		if (fillOpacityCaption == null) {
			fillOpacityCaption = new JLabel(strings[25]);
		}
		return fillOpacityCaption;
	}

	private JPanel getFillOpacityPanel() {
		JPanel fillOpacityPanel = new JPanel();
		fillOpacityPanel.setLayout(new BoxLayout(fillOpacityPanel, BoxLayout.LINE_AXIS));
		JLabel label = getFillOpacityCaption();
		label.setName(strings[12]);
		fillOpacityPanel.add(label);
		Dimension psv = label.getPreferredSize();
		Dimension forpane = new Dimension(BASE.width - psv.width, psv.height);
		getFillOpacitySlider().setPreferredSize(forpane);
		getFillOpacitySlider().setMinimumSize(forpane);
		getFillOpacitySlider().setMaximumSize(forpane);
		fillOpacityPanel.add(getFillOpacitySlider());
		fillOpacityPanel.setOpaque(false);
		fillOpacityPanel.setBorder(BorderFactory.createEmptyBorder(1, 2, 0, 2));

		return fillOpacityPanel;
	}

	private SmallSlider getFillOpacitySlider() {
		if (fillOpacitySlider == null) {
			fillOpacitySlider = new SmallSlider(0, 100, 50);
			fillOpacitySlider.setHoverColor(new Color(235, 96, 51));
		}
		return fillOpacitySlider;
	}

	private SmallSlider getStrokeOpacitySlider() {
		if (strokeOpacitySlider == null) {
			strokeOpacitySlider = new SmallSlider(0, 100, 100);
			strokeOpacitySlider.setHoverColor(new Color(235, 96, 51));
		}
		return strokeOpacitySlider;
	}

	public JLabel getStrokeOpacityCaption() {
		if (strokeOpacityCaption == null) {
			strokeOpacityCaption = new JLabel(strings[25]);
		}
		return strokeOpacityCaption;
	}

	private JPanel getStrokeOpacityPanel() {
		JPanel strokeOpacityPanel = new JPanel();
		strokeOpacityPanel.setLayout(new BoxLayout(strokeOpacityPanel, BoxLayout.LINE_AXIS));
		JLabel label = getStrokeOpacityCaption();
		strokeOpacityPanel.add(label);
		Dimension psv = label.getPreferredSize();
		Dimension forpane = new Dimension(BASE.width - psv.width, psv.height);
		getStrokeOpacitySlider().setPreferredSize(forpane);
		getStrokeOpacitySlider().setMinimumSize(forpane);
		getStrokeOpacitySlider().setMaximumSize(forpane);
		strokeOpacityPanel.add(getStrokeOpacitySlider());
		strokeOpacityPanel.setBorder(BorderFactory.createEmptyBorder(1, 2, 0, 2));
		strokeOpacityPanel.setOpaque(false);

		return strokeOpacityPanel;
	}

	public JLabel getStrokeSizeCaption() {
		if (strokeSizeCaption == null) {
			strokeSizeCaption = new JLabel(strings[33]);
		}
		return strokeSizeCaption;
	}

	private SmallSlider getStrokeSizeSlider() {
		if (strokeSizeSlider == null) {
			strokeSizeSlider = new SmallSlider(1, 50, 5);
			strokeSizeSlider.setHoverColor(new Color(235, 96, 51));
			strokeSizeSlider.setValueTooltipProvider(new SmallSlider.ValueTooltipProvider() {
				@Override
				public String getText(int value) {
					return String.format(strokeSizeFormat, value, value == 1 ? "" : "");
				}
			});
		}
		return strokeSizeSlider;
	}

	private JPanel getStrokeSizePanel() {
		JPanel strokeSizePanel = new JPanel();
		strokeSizePanel.setLayout(new BoxLayout(strokeSizePanel, BoxLayout.LINE_AXIS));
		JLabel label = getStrokeSizeCaption();
		strokeSizePanel.add(label);
		Dimension psv = label.getPreferredSize();
		Dimension forpane = new Dimension(BASE.width - psv.width, psv.height);
		getStrokeSizeSlider().setPreferredSize(forpane);
		getStrokeSizeSlider().setMinimumSize(forpane);
		getStrokeSizeSlider().setMaximumSize(forpane);
		strokeSizePanel.add(getStrokeSizeSlider());
		strokeSizePanel.setBorder(BorderFactory.createEmptyBorder(1, 2, 0, 2));
		strokeSizePanel.setOpaque(false);

		return strokeSizePanel;
	}

	/**
	 * @return The currently selected fill color for annotations object.
	 */
	public Color getFillColor() {
		return getFillColorPicker().getSelectedColor();
	}

	/**
	 * @return The opacity ranging from [0;1] of the fill for annotations object
	 */
	public float getFillOpacity() {
		return ((float) getFillOpacitySlider().getValue()) / 100;
	}

	/**
	 * @return The currently selected stroke color for annotations.
	 */
	public Color getStrokeColor() {
		return getStrokeColorPicker().getSelectedColor();
	}

	/**
	 * @return The currently selected stroke size.
	 */
	public float getStrokeSize() {
		return getStrokeSizeSlider().getValue();
	}

	/**
	 * @return The opacity ranging from [0;1] of the stroke for annotations object.
	 */
	public float getStrokeOpacity() {
		return ((float) getStrokeOpacitySlider().getValue()) / 100;
	}

	/**
	 * @return The font color
	 */
	public Color getTextColor() {
		return getTextColorPicker().getSelectedColor();
	}

	/**
	 * @return The points size of the font that should be used in rendering.
	 */
	public int getFontSize() {
		return (Integer) getFontSizeChooser().getSelectedItem();
	}

	/**
	 * @return The font that should be used by the text annotation.
	 */
	public Font getTextFont() {
		return getFontChooser().getSelectedFont();
	}

	/**
	 * @return The currently selected vertical text alignment.
	 */
	public int getVerticalTextAlingment() {
		return getVerticalTextAlignmentToolbar().getSelectedValue();
	}

	/**
	 * @return The currently selected horizontal text alignment.
	 */
	public int getHorizontalTextAlignment() {
		return getHorizontalTextAlignmentToolbar().getSelectedValue();
	}

	/**
	 * @return The image ID of the currently selected rubber stamp.
	 */
	public String getSelectedImagePath() {
		return getRubberStampImages().getSelectedValue().getImageID();
	}

	public void addNewAnnotationTypeListener(final NewAnnotationTypeListener listener) {
		getAnnotationTypeSelector().addAnnotationTypeListener(listener);
	}

	public boolean removeNewAnnotationTypeListener(final NewAnnotationTypeListener listener) {
		return getAnnotationTypeSelector().removeAnnotationTypeListener(listener);
	}

	/**
	 * Add an listener that should be informed when the fill color is changed.
	 */
	public void addFillColorSelectionListener(final ColorSelectionListener l) {
		getFillColorPicker().addColorSelectionListener(l);
	}

	public boolean removeFillColorSelectionListener(final ColorSelectionListener l) {
		return getFillColorPicker().removeColorSelectionListener(l);
	}

	/**
	 * Add an listener that should be informed when the stroke color is changed.
	 */
	public void addOutlineColorSelectionListener(final ColorSelectionListener l) {
		getStrokeColorPicker().addColorSelectionListener(l);
	}

	public boolean removeOutlineColorSelectionListener(final ColorSelectionListener l) {
		return getStrokeColorPicker().removeColorSelectionListener(l);
	}

	/**
	 * Add an listener that should be informed when the text annotation color is changed.
	 */
	public void addTextColorSelectionListener(final ColorSelectionListener l) {
		getTextColorPicker().addColorSelectionListener(l);
	}

	public boolean removeTextColorSelectionListener(final ColorSelectionListener l) {
		return getTextColorPicker().removeColorSelectionListener(l);
	}

	public void addFontSelectionListener(final FontSelectionListener l) {
		getFontChooser().addFontSelectionListener(l);
	}

	public boolean removeFontSelectionListener(final FontSelectionListener l) {
		return getFontChooser().removeFontSelectionListener(l);
	}

	/**
	 * Add the font size change listener.
	 */
	public void addFontSizeSelectionListener(final FontSizeSelectionListener l) {
		getFontSizeChooser().addFontSizeSelectionListener(l);
	}

	public boolean removeFontSizeSelectionListener(final FontSizeSelectionListener l) {
		return getFontSizeChooser().removeFontSizeSelectionListener(l);
	}

	/**
	 * @param l
	 *            Listener that receives events when the fill opacity changes.
	 */
	public void addFillOpacityListener(ChangeListener l) {
		getFillOpacitySlider().addChangeListener(l);
	}

	public void removeFillOpacityListener(ChangeListener l) {
		getFillOpacitySlider().removeChangeListener(l);
	}

	/**
	 * @param l
	 *            Listener that receives events when the stroke opacity changes.
	 */
	public void addStrokeOpacityListener(ChangeListener l) {
		getStrokeOpacitySlider().addChangeListener(l);
	}

	public void removeStrokeOpacityListener(ChangeListener l) {
		getStrokeOpacitySlider().removeChangeListener(l);
	}

	public void addStrokeSizeListener(ChangeListener l) {
		getStrokeSizeSlider().addChangeListener(l);
	}

	public void removeStrokeSizeListener(ChangeListener l) {
		getStrokeSizeSlider().removeChangeListener(l);
	}

	public void addVerticalTextAlignmentListener(final GroupToolbarSelectionListener listener) {
		getVerticalTextAlignmentToolbar().addListener(listener);
	}

	public boolean removeVerticalTextAlignmentListener(final GroupToolbarSelectionListener listener) {
		return getVerticalTextAlignmentToolbar().removeListener(listener);
	}

	public void addHorizontalTextAlignmentListener(final GroupToolbarSelectionListener listener) {
		getHorizontalTextAlignmentToolbar().addListener(listener);
	}

	public boolean removeHorizontalTextAlignmentListener(final GroupToolbarSelectionListener listener) {
		return getHorizontalTextAlignmentToolbar().removeListener(listener);
	}

	private static String	KEY_FILL_OPACITY				= strings[9];
	private static String	KEY_STROKE_OPACITY				= strings[22];
	private static String	KEY_TEXT_FONT_FAMILY			= strings[27];
	private static String	KEY_TEXT_FONT_SIZE				= strings[28];
	private static String	KEY_CUSTOM_STROKE_WIDTH			= strings[19];
	private static String	KEY_STROKE_WIDTH_SELECTION		= strings[24];
	private static String	KEY_FILL_CUSTOM_COLORS			= strings[8];
	private static String	KEY_FILL_SELECTED				= strings[10];
	private static String	KEY_STROKE_CUSTOM_COLORS		= strings[36];
	private static String	KEY_STROKE_SELECTED				= strings[15];
	private static String	KEY_TEXT_CUSTOM_COLORS			= strings[4];
	private static String	KEY_TEXT_SELECTED				= strings[43];
	private static String	KEY_VERTICAL_TEXT_ALIGNMENT		= strings[45];
	private static String	KEY_HORIZONTAL_TEXT_ALIGNMENT	= strings[20];

	/**
	 * Store the current configuration into the given node. The following data is stored:
	 * <ul>
	 * <li>Current fill opacity value and custom colors
	 * <li>Current stroke opacity, stroke size, and custom colors
	 * <li>Current text font family name, default font size, text alignment, color and custom colors.
	 * </ul>
	 */
	public void writeCurrentOptions(PreferencesEx node) {
		node.putFloat(KEY_FILL_OPACITY, getFillOpacity());
		node.putFloat(KEY_STROKE_OPACITY, getStrokeOpacity());
		if (getTextFont() != null) {
			node.put(KEY_TEXT_FONT_FAMILY, getTextFont().getFontName());
		}
		node.putInt(KEY_TEXT_FONT_SIZE, getFontSize());

		/**
		 * Saving properties related to the width picker.
		 */
		node.putInt(KEY_CUSTOM_STROKE_WIDTH, getStrokeWidthPicker().getCustomSize());
		node.putInt(KEY_STROKE_WIDTH_SELECTION, getStrokeWidthPicker().getSelection());

		/**
		 * Custom fill colors.
		 */
		node.put(KEY_FILL_CUSTOM_COLORS,
				getHexStringForColors(getFillColorPicker().getCustomColors()));
		node.putInt(KEY_FILL_SELECTED,
				getFillColorPicker().getSelection());

		/**
		 * Custom stroke colors
		 */
		node.put(KEY_STROKE_CUSTOM_COLORS,
				getHexStringForColors(getStrokeColorPicker().getCustomColors()));
		node.putInt(KEY_STROKE_SELECTED,
				getStrokeColorPicker().getSelection());

		/**
		 * Custom text colors
		 */
		node.put(KEY_TEXT_CUSTOM_COLORS,
				getHexStringForColors(getTextColorPicker().getCustomColors()));
		node.putInt(KEY_TEXT_SELECTED,
				getTextColorPicker().getSelection());

		node.putInt(KEY_VERTICAL_TEXT_ALIGNMENT,
				getVerticalTextAlignmentToolbar().getSelected());
		node.putInt(KEY_HORIZONTAL_TEXT_ALIGNMENT,
				getHorizontalTextAlignmentToolbar().getSelected());
	}

	/**
	 * Restore the contents of the options panel from settings stored in the given node. The
	 * following data is restored:
	 * <ul>
	 * <li>Current fill opacity value and custom colors
	 * <li>Current stroke opacity, stroke size, and custom colors
	 * <li>Current text font family name, default font size, text alignment, color and custom colors.
	 * </ul>
	 */
	public void restoreFromPeferences(PreferencesEx node) {
		float op = node.getFloat(KEY_FILL_OPACITY, 1);
		getFillOpacitySlider().setValue(op);

		op = node.getFloat(KEY_STROKE_OPACITY, 1);
		getStrokeOpacitySlider().setValue(op);

		int customWidth = node.getInt(KEY_CUSTOM_STROKE_WIDTH, 30);
		getStrokeWidthPicker().setCustomSize(customWidth);

		int customSel = node.getInt(KEY_STROKE_WIDTH_SELECTION, 3);
		getStrokeWidthPicker().setSelection(customSel);
		String customFillColorStr = node.get(KEY_FILL_CUSTOM_COLORS, "");
		getFillColorPicker().setCustomColors(getColorsFromHexString(customFillColorStr));

		String customStrokeColorStr = node.get(KEY_STROKE_CUSTOM_COLORS, "");
		getStrokeColorPicker().setCustomColors(getColorsFromHexString(customStrokeColorStr));

		String customTextColorStr = node.get(KEY_TEXT_CUSTOM_COLORS, "");
		getTextColorPicker().setCustomColors(getColorsFromHexString(customTextColorStr));

		int fillSel = node.getInt(KEY_FILL_SELECTED, 30);
		getFillColorPicker().setSelection(fillSel);
		int strokeSel = node.getInt(KEY_STROKE_SELECTED, 30);
		getStrokeColorPicker().setSelection(strokeSel);
		int textColorSel = node.getInt(KEY_TEXT_SELECTED, 8);
		getTextColorPicker().setSelection(textColorSel);

		int ptSize = node.getInt(KEY_TEXT_FONT_SIZE, 24);
		getFontSizeChooser().setSelectedItem(Integer.toString(ptSize));

		Font defaultFont = new JLabel().getFont();
		String fontFamily = node.get(KEY_TEXT_FONT_FAMILY, defaultFont.getName());
		getFontChooser().setSelectedItem(fontFamily);

		int valign = node.getInt(KEY_VERTICAL_TEXT_ALIGNMENT, 1);
		getVerticalTextAlignmentToolbar().setSelected(valign);
		int halign = node.getInt(KEY_HORIZONTAL_TEXT_ALIGNMENT, 1);
		getHorizontalTextAlignmentToolbar().setSelected(halign);

	}

	private String getHexStringForColors(ArrayList<Color> colors) {
		StringBuilder b = new StringBuilder();
		if (colors.size() > 0) {
			for (Color c : colors) {
				b.append(Integer.toHexString(c.getRGB() & 0xFFFFFF)).append(':');
			}
			b.deleteCharAt(b.length() - 1);
		}
		return b.toString();
	}

	private ArrayList<Color> getColorsFromHexString(String str) {
		ArrayList<Color> colors = new ArrayList<Color>();
		StringTokenizer tok = new StringTokenizer(str, "");
		while (tok.hasMoreTokens()) {
			String token = tok.nextToken();
			if (token.length() > 6) {
				token = token.substring(token.length() - 6);
			}
			colors.add(new Color(Integer.parseInt(token, 16)));
		}
		return colors;
	}

	/**
	 * Open a file dialog in the last used directory for custom images and return the chosen file,
	 * or null if the dialog was cancelled or the file is larger than the configured maximum.
	 */
	private File getCustomImageFile() {
		File imageDir = null;
		final String path = AppConfig.getPreferences().get(strings[5], null);
		if (path != null) {
			File f = new File(path);
			if (f.isDirectory() && f.exists()) {
				imageDir = new File(path);
			}
		}
		JFileChooser fc = imageDir == null ? new JFileChooser() : new JFileChooser(imageDir);
		fc.setMultiSelectionEnabled(false);
		fc.setFileFilter(new ImageFilter());
		fc.setAcceptAllFileFilterUsed(false);
		int res = fc.showDialog(this, null);
		if (res != JFileChooser.APPROVE_OPTION) {
			return null;
		}

		File selectedFile = fc.getSelectedFile();
		if (selectedFile != null) {
			final PreferencesEx prefRoot = (AppConfig.getPreferences());
			prefRoot.put(strings[5],
					selectedFile.getParent());

			/**
			 * Reject files larger than the configured maximum size in kilobytes.
			 */
			int maxKBytes = ConfigConst.getIntegerProperty(strings[16], 5000);
			if (selectedFile.length() / 1024 > maxKBytes) {
				JOptionPane
						.showMessageDialog(AppConfig.getDialogParent(),
								getTransMsg(strings[13],
										maxKBytes));
				return null;
			}
		}
		return selectedFile;
	}
}
