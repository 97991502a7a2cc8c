package scanclient.gui;

import com.jidesoft.swing.AutoCompletionComboBox;
import com.jidesoft.swing.PartialLineBorder;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Future;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;

import org.apache.log4j.Logger;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import scanclient.AppConfig;
import scanclient.gui.batchexplorer.BatchTreeCellRenderer;
import scanclient.gui.event.RubberBandEvent;
import scanclient.gui.theme.GuiTheme;
import scanclient.gui.theme.ThemeManager;
import scanclient.gui.utils.ErrorHandler;
import scanclient.gui.utils.SamplePageDownloader;
import scanclient.model.Batch;
import scanclient.model.Document;
import scanclient.model.ExtractionData;
import scanclient.model.Folder;
import scanclient.model.Job;
import scanclient.model.Page;
import scanclient.model.WNode;
import scanclient.model.index.DocumentClass;
import scanclient.model.index.Field;
import scanclient.model.index.FolderClass;
import scanclient.model.index.FormType;
import scanclient.model.index.IndexClass;
import scanclient.model.index.SamplePage;
import scanclient.model.index.event.IdxCompletedListener;
import scanclient.model.index.event.IdxFieldListener;
import scanclient.script.ScriptManager;
import scanclient.script.run.JobScriptingRuntime;
import scanclient.util.ImageUtils;

import daltetec.extract.ExtractionUtils;
import daltetec.gui.GuiConfig;
import daltetec.gui.components.BasePanel;

public class IndexingPanel extends BasePanel {
	private static Logger logger = Logger.getLogger(IndexingPanel.class);
	
	protected WNode curWNode = null;
	protected boolean readOnlyMode = false;
	
	private static int FORMTYPECOMBO_IMAGEWIDTH = 120;

	static BufferedImage batchImage;
	static BufferedImage batchPrivateImage;
	static BufferedImage folderImage;
	static BufferedImage docImage;

	private static final String[] STRINGS;

	static {
		int[] mask = {142, 217, 165, 109, 25, 207, 55};
		String[] strings = new String[48];
		int count = unscrambleAll("", '\u0006', 228, mask, strings, 0);
		unscrambleAll("", '\u0014', 218, mask, strings, count);
		STRINGS = strings;
	}

	// decodes a string constant stored in scrambled form
	private static String unscramble(String scrambled, int key, int[] mask) {
		char[] chars = scrambled.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
		}
		return new String(chars).intern();
	}

	// decodes length-prefixed chunks of a scrambled blob into 'out' starting at 'start';
	// the length of the first chunk is passed separately, returns the next free index
	private static int unscrambleAll(String blob, char firstLength, int key, int[] mask, String[] out, int start) {
		int count = start;
		int pos = 0;
		char len = firstLength;
		while (true) {
			out[count++] = unscramble(blob.substring(pos, pos + len), key, mask);
			pos += len;
			if (pos >= blob.length()) {
				return count;
			}
			len = blob.charAt(pos);
			pos++;
		}
	}

	/**
	 * Creates the indexing panel
	 */
	public IndexingPanel() {
		initComponents();
		translate();
		lblNoFields.setVisible(false);
		pnlNotice.setVisible(false);
		lblFolderClassIcon.setVisible(false);

		ThemeManager.getInstance().addThemeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				applyTheme(ThemeManager.getInstance().getCurrentTheme());
			}
		});

		applyTheme(ThemeManager.getInstance().getCurrentTheme());

		// reagujeme na Enter v komboboxu
		((JTextField)cmbFTs.getEditor().getEditorComponent()).addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				int key = e.getKeyCode();
				if (key == KeyEvent.VK_ENTER) {
					setIndexClass(cmbFTs.getSelectedItem());
				}
			}
		});

		((JTextField)cmbFTs.getEditor().getEditorComponent()).addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent fe) {
				// scroll the enclosing viewport back to the top when the combo gets focus
				JViewport vp = (JViewport)SwingUtilities.getAncestorOfClass(JViewport.class, cmbFTs);
				if(vp != null)
					vp.setViewPosition(new Point(0, 0));
				if(curWNode != null)
					pnlFields.fireIdxFieldFocusChanged(cmbFTs, curWNode, null);
			}
			@Override
			public void focusLost(FocusEvent fe) {
			}
		});

		cmbFTs.setRenderer(new FormTypesComboBoxRenderer());
	}

	// set theme colors and looks
	private void applyTheme(GuiTheme theme) {
		cmbFTs.setBorder(ThemeManager.getInstance().getCurrentTheme().getIndexPaneFieldBorder());
		pnlTop.setOpaque(false);
		pnlTop.setBorder(new PartialLineBorder(theme.getIndexPaneFieldBorderColor(), 1, 2));
		lblTitle.setForeground(theme.getDefaultDarkForeground());
		pnlFields.applyTheme(theme);

		// loading the node icons from the resources of BatchTreeCellRenderer
		try {
			batchImage = ImageUtils.toCompatibleImage(ImageIO.read(BatchTreeCellRenderer.class.getResource(STRINGS[47])));
			batchPrivateImage = ImageUtils.toCompatibleImage(ImageIO.read(BatchTreeCellRenderer.class.getResource(STRINGS[38])));
			folderImage = ImageUtils.toCompatibleImage(ImageIO.read(BatchTreeCellRenderer.class.getResource(STRINGS[34])));
			docImage = ImageUtils.toCompatibleImage(ImageIO.read(BatchTreeCellRenderer.class.getResource(STRINGS[20])));
		}
		catch (Exception e) {
			// icons are loaded as images because they get colorized by the theme
			logger.error("", e);
		}
	}

	public WNode getCurWNode() {
		return curWNode;
	}

	private static List<FormType> getAllFormTypes(Set<DocumentClass> ics) {
		List<FormType> res = new ArrayList<>();
		for (DocumentClass ic : ics) {
			res.addAll(ic.getNonDeletedFormTypes());
		}
		return res;
	}

	private void setNoFieldsDisplay() {
		pnlClass.setVisible(false);
		pnlFields.setWNode(null, false, null);
		lblNoFields.setVisible(true);
	}

	/**
	 * Zobrazi uzivateli upozorneni, ze registrace nekterych stranek dokumentu je neplatna.
	 *
	 * @param pagenamesListJoined
	 * @param count
	 */
	void displayRegistrationWarning(String pagenamesListJoined, int count) {
		// nastaveni odkazu zobrazujiciho danou informaci
		lblNoticeRegIssue.setToolTipText(getTransMsg(STRINGS[3], pagenamesListJoined, count));

		if (!pnlNotice.isVisible()) {
			pnlNotice.setVisible(true);
		}
	}

	void removeRegistrationWarning() {
		if (pnlNotice.isVisible()) {
			lblNoticeRegIssue.setToolTipText("");
			pnlNotice.setVisible(false);
		}
	}
	
	public void stopIndexing() {
		pnlFields.stopIndexing();
	}

	public void rubberBandOcrOccured(final RubberBandEvent ev) {
		pnlFields.rubberBandOcrOccured(ev);
	}

	public void setIndexFieldValueFromExtractionData(Field field, ExtractionData ed, boolean createHidden, boolean freezeOnSuccess) {
		pnlFields.setFieldValueFromExtractionData(field, ed, createHidden, freezeOnSuccess);
	}
	
	public boolean endCurrentNodeIndexing(boolean force) {
		if (curWNode == null) {
			return true;
		}
		boolean ok = pnlFields.setWNode(null, force, null);
		if (!ok) {
			return false;
		}
		curWNode = null;
		pnlClass.setVisible(false);
		lblNoFields.setVisible(false);
		return true;
	}

	public void translate() {
		pnlFields.translate();
		pnlFields.revalidate();
		GuiConfig.translate(lblNoFields, STRINGS[42], Application.getInstance().getContext().getActionMap(getClass(), this));
		lblNoticeRegIssue.setText(getTransMsg(STRINGS[27]));

		if (curWNode == null) {
			lblTitle.setText(getTransMsg(STRINGS[26]));
			lblClass.setText("");
		} else {
			setTitleLabelText(curWNode);

			if (curWNode instanceof Folder) {
				lblClass.setText(getTransMsg(STRINGS[40]));
			} else if (curWNode instanceof Document) {
				lblClass.setText(getTransMsg(STRINGS[9]));
			}
		}
	}

	public String getTransMsg(String key, Object... args) {
		return GuiConfig.getTransMsg(key, STRINGS[42], args);
	}

	public String[] getTransArr(String key, int len) {
		return GuiConfig.getTransArr(key, STRINGS[42], len);
	}
	
	/**
	 * Sets the title label from the name of the node.
	 *
	 * @param node
	 */
	private void setTitleLabelText(WNode node) {
		String name = node.getName();
		if (name.matches(STRINGS[44]) && !name.matches(STRINGS[41])) {
			name = String.format(STRINGS[15], name);
		}
		if (name.replaceAll(STRINGS[5], "").equals("")) {
			lblTitle.setText(getTransMsg(STRINGS[36]));
		} else {
			lblTitle.setText(name);
		}
	}
	
	public boolean setCurWNode(WNode curWNode) {
		if (curWNode == null) {
			this.curWNode = null;
			lblTitle.setOpaque(false);
			lblTitle.setText(getTransMsg(STRINGS[26]));
			setNoFieldsDisplay();
			return false;
		}

		// when reloading node (document), removing existing status information
		removeRegistrationWarning();

		if (this.curWNode == curWNode) {
			if (pnlFields.getWNode() == curWNode) { // if the node is already in the sidepanel
				pnlFields.focusFirstInvalidField(); // jump at least to the first invalid field to correct it
				return false;
			}
		}

		IndexFieldsPanel.IWNodeSet niws = new IndexFieldsPanel.IWNodeSet() {
			private static final String LOG_MESSAGE = unscramble("", 207, new int[]{182, 72, 140, 225, 207, 130, 255});

			@Override
			public void willStartNodeIndexing(WNode node) {
				try {
					// job script hook
					if (node != null) {
						JobScriptingRuntime runt = ScriptManager.getJobScriptImpl(node.getJob());
						if (runt != null) {
							runt.startNodeIndexing(node);
						}
					}
				} catch (Exception ex) {
					logger.error(LOG_MESSAGE, ex);
				}
			}

			@Override
			public void wnodeSet() {
				IndexingPanel.this.curWNode = curWNode;
			}
		};


		try {
			boolean ok = pnlFields.setWNode(curWNode, false, niws);
			if (!ok) {
				return false;
			}
		} catch (Exception e) {
			ErrorHandler.handleError(this, GuiConfig.getTransMsg(STRINGS[2], STRINGS[10], new Object[0]) + STRINGS[31] + e.getLocalizedMessage(), e);
		}

		this.curWNode = curWNode;

		// configuring app based on current WNode
		GuiTheme gt = ThemeManager.getInstance().getCurrentTheme();

		if(curWNode instanceof Job) {
			lblTitle.setIcon(null); // do not need - display only name of job
		}
		else if(curWNode instanceof Batch) {
			boolean privat = ((Batch) curWNode).isPrivat();
			lblTitle.setIcon(new ImageIcon(gt.colorizeImage(privat ? batchPrivateImage : batchImage, 1f)));				
		}
		else if(curWNode instanceof Folder) {
			lblTitle.setIcon(new ImageIcon(gt.colorizeImage(folderImage, 1f)));
		}
		else if(curWNode instanceof Document) {
			lblTitle.setIcon(new ImageIcon(gt.colorizeImage(docImage, 1f)));
		}

		setTitleLabelText(curWNode);

		// hidding information about there are no fields on a node - if needed it will be displayed again
		lblNoFields.setVisible(false);

		Job job = curWNode.getJob();

		cmbFTs.setEnabled(!isReadOnlyMode());

		if (curWNode instanceof Job) {
			setNoFieldsDisplay();
			return true;
		} else if (curWNode instanceof Batch) {			
			if (job.getBatchIndexClass().getFieldCount() == 0) {
				setNoFieldsDisplay();
				return true;
			} else {
				pnlClass.setVisible(false);
				IndexClass ic = curWNode.getIndexClass();
				if (ic == null || ic != job.getBatchIndexClass()) {
					curWNode.setIndexClass(job.getBatchIndexClass());
				}
			}
		} else if (curWNode instanceof Folder) {
			if (job.getFolderClasses().size() == 0) {
				setNoFieldsDisplay();
				return true;
			} else {
				lblClass.setText(getTransMsg(STRINGS[40]));
				lblFolderClassIcon.setVisible(true);
				lblDocClassIcon.setVisible(false);

				Set<FolderClass> items = job.getFolderClasses();

				cmbFTs.setModel(new DefaultComboBoxModel(new Vector(items)));

				// vyber se zobrazuje jen tehdy, kdyz je z ceho vybirat
				pnlClass.setVisible(items.size() > 1);

				Folder folder = (Folder) curWNode;
				IndexClass ic = folder.getIndexClass();
				if (ic != null && items.contains(ic)) { // pruchozi pripad - mame spravnou tridu
					cmbFTs.setSelectedItem(ic);
				} else if (items.size() == 1) {
					folder.setIndexClass(items.iterator().next()); // defaultne se nastavi jedina dostupna
				} else {
					cmbFTs.setSelectedIndex(-1); // zada se user vyber
				}
			}
		} else if (curWNode instanceof Document) {
			if (job.getDocumentClasses().size() == 0) {
				setNoFieldsDisplay();
				return true;
			} else {
				lblClass.setText(getTransMsg(STRINGS[9]));
				lblFolderClassIcon.setVisible(false);
				lblDocClassIcon.setVisible(true);

				logger.debug(String.format(STRINGS[29], curWNode.getName()));
				Map<Page, ArrayList> pg2fld = new HashMap<>();

				for (Page pg : curWNode.getPages()) {
					if (pg.getRegistrationData() != null && pg.getRegistrationData().getTransform() == null) {

						ArrayList res = ExtractionUtils.getFieldsWithRecognitionZones(pg);
						if (res != null && res.size() > 0) {
							pg2fld.put(pg, res);
						}
					}
				}

				// pokud ma dokument neplatnou registraci, tak zobrazime u nej informaci
				if (pg2fld.size() > 0) {
					List<String> pagenamesList = new ArrayList<>();
					for (Page pg : pg2fld.keySet()) {
						pagenamesList.add(pg.getName());
					}
					String pagenamesListJoined = String.join(STRINGS[17], pagenamesList);

					ArrayList regZonesList = new ArrayList<>();
					for (ArrayList frs : pg2fld.values()) {
						regZonesList.addAll(frs);
					}
					if(regZonesList.size() > 0)
						displayRegistrationWarning(pagenamesListJoined, regZonesList.size());

					logger.debug(String.format(STRINGS[39], pg2fld.size(), regZonesList.size()));
				}


				Set<DocumentClass> items = job.getDocumentClasses();
				Document doc = (Document) curWNode;

				List<FormType> types = getAllFormTypes(items);
				cmbFTs.setModel(new DefaultComboBoxModel(new Vector(types)));
				// vyber se zobrazuje jen tehdy, kdyz je z ceho vybirat
				pnlClass.setVisible(types.size() > 1);

				FormType ft = doc.getFormType();
				if (ft != null && types.contains(ft)) { // pruchozi pripad - mame spravnou tridu
					cmbFTs.setSelectedItem(ft);
				} else if (types.size() == 1) {
					doc.setFormType(types.iterator().next()); // defaultne se nastavi jedina dostupna
				} else {
					cmbFTs.setSelectedIndex(-1); // pokud neni jista, co ma dat - chce user
				}

				checkAndDownloadSamplePageTemplates(types);
			}
		}

		applyComponentOrientation(GuiConfig.getCurrentLangOrientation());

		validate();
		repaint();
		return true;
	}

	private void setIndexClass(Object selE) {
		// endCurrentNodeIndexing clears the field, so the node is kept locally
		WNode curWNode = this.curWNode;

		if ((curWNode instanceof Batch) || (curWNode instanceof Folder)) {
			IndexClass cm = (IndexClass) selE;
			if (curWNode != null && curWNode.getIndexClass() == cm) // not changed
			{
				return;
			}

			boolean name_was_changed = curWNode != null && curWNode.getIndexClass() != cm;
			if (name_was_changed && !curWNode.idxFieldsEmpty()) {
				cmbFTs.hidePopup();
				int res = JOptionPane.showConfirmDialog(AppConfig.getMainFrame(), getTransMsg(STRINGS[25]), getTransMsg(STRINGS[32]), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (res != JOptionPane.YES_OPTION) {
					cmbFTs.setSelectedItem(curWNode.getIndexClass());
					return;
				}
			}

			if (!endCurrentNodeIndexing(false)) { // now we fail at saving node
				cmbFTs.setSelectedItem(curWNode.getIndexClass());
				return;
			}

			curWNode.setIndexClass(cm);
		}

		if (curWNode instanceof Document) {
			FormType ft = (FormType) selE;
			Document doc = (Document) curWNode;

			if (doc != null && doc.getFormType() == ft) // not changed
			{
				return;
			}

			boolean name_was_changed = curWNode != null && doc.getFormType() != null && doc.getFormType() != ft;
			if (name_was_changed && !curWNode.idxFieldsEmpty()) {
				cmbFTs.hidePopup();
				String qtext = getTransMsg(STRINGS[18]);
				int res = JOptionPane.showConfirmDialog(AppConfig.getMainFrame(), qtext, getTransMsg(STRINGS[32]), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (res == JOptionPane.YES_OPTION) {

					if (!endCurrentNodeIndexing(false)) { // now we fail at saving node
						cmbFTs.setSelectedItem(doc.getFormType());
						return;
					}

					doc.setFormType(ft);
				} else {
					cmbFTs.setSelectedItem(doc.getFormType());
					return;
				}
			} else if (doc != null && doc.getFormType() != null) {
				if (endCurrentNodeIndexing(false) == false) {
					cmbFTs.setSelectedItem(doc.getFormType());
					return;
				}
				doc.setFormType(ft);
			} else {
				if (!endCurrentNodeIndexing(false)) {
					cmbFTs.setSelectedItem(doc.getFormType());
					return;
				}
				doc.setFormType(ft);
			}
		}

		setCurWNode(curWNode);		
	}
	
	
	private void checkAndDownloadSamplePageTemplates(Collection<FormType> allForms) {		
		for(FormType ft : allForms) {			
			for(SamplePage sp : ft.getSamplePages()) {
				Future<?> fut = SamplePageDownloader.get().downloadSamplePageImage(AppConfig.getMainFrame(), sp.getSampleFileName());
				try {
					fut.get();
				} catch (Exception e) {
					logger.error(STRINGS[35], e);
				}
			}
		}
	}

	
	public void addIdxFieldFocusListener(IdxFieldListener ifl) {
		pnlFields.addIdxFieldFocusListener(ifl);
	}
	public void removeIdxFieldFocusListene(IdxFieldListener ifl) {
		pnlFields.removeIdxFieldFocusListene(ifl);
	}
	
	public void addIdxCompletedListener(IdxCompletedListener iwl) {
		pnlFields.addIdxCompletedListener(iwl);
	}
	public void removeIdxCompletedListene(IdxCompletedListener iwl) {
		pnlFields.removeIdxCompletedListene(iwl);
	}
	
	public boolean isReadOnlyMode() {
		return readOnlyMode;
	}
	
	public void setReadOnlyMode(boolean readOnlyMode) {
		this.readOnlyMode = readOnlyMode;
		pnlFields.setReadOnlyMode(readOnlyMode);
	}
	
	
	class FormTypesComboBoxRenderer extends JLabel implements ListCellRenderer {
		private boolean paintDashLine = true;

		private static final String[] RENDERER_STRINGS;

		static {
			int[] mask = {59, 162, 100, 54, 173, 20, 236};
			String[] strings = new String[6];
			int count = unscrambleAll("", ',', 29, mask, strings, 0);
			unscrambleAll("", '\u0002', 185, mask, strings, count);
			RENDERER_STRINGS = strings;
		}
		
		public FormTypesComboBoxRenderer() {
			setOpaque(true);
			setVerticalTextPosition(SwingConstants.BOTTOM);
			setHorizontalTextPosition(SwingConstants.CENTER);
			setHorizontalAlignment(SwingConstants.CENTER);

			setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createEmptyBorder(3, 3, 3, 3),
					BorderFactory.createCompoundBorder(
					BorderFactory.createLineBorder(new Color(0xE6E6E6)),
					BorderFactory.createEmptyBorder(2, 2, 2, 2))));
			setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));		
		}

		/**
		 * This method finds the image and text corresponding to the selected
		 * value and returns the label, set up to display the text and image.
		 */
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			setIcon(null);
			setText("");

			if(value instanceof FormType) {
				FormType ft = (FormType)value;         	
				SamplePage sp = null;

				if(ft.getSamplePages().size() > 0) {
					sp = ft.getSamplePages().get(0);
				}

				setText(String.format(RENDERER_STRINGS[2], ft.getDocClass().getName(), ft.getName()));

				if(sp  != null && index >= 0) {
					int newWidth = FORMTYPECOMBO_IMAGEWIDTH;

					// thumbnails are cached in the application directory
					String origFn = AppConfig.getAppDataDir() + sp.getSampleFileName(); // original image
					new Object();
					new File(AppConfig.getAppDataDir()+RENDERER_STRINGS[4]).mkdirs();
					String thumbFn = AppConfig.getAppDataDir()+RENDERER_STRINGS[4]+newWidth+""+sp.getSampleFileName(); // thumbnailed image

					File targetFile = new File(thumbFn);
					BufferedImage th = null;

					if (!targetFile.exists()) {
						try {
							File srcFile = new File(origFn);

							if (srcFile.exists()) {
								BufferedImage src = ImageIO.read(srcFile); // original local cached image												
								th = ImageUtils.createThumbnail2(src, newWidth);
								ImageIO.write(th, RENDERER_STRINGS[1], targetFile);
							}
						} catch (IOException ioe) {
							logger.warn(RENDERER_STRINGS[5] + ioe);
						}
					} else {
						try {
							th = ImageIO.read(targetFile);
						} catch (IOException ioe) {
							logger.error(RENDERER_STRINGS[0], ioe);
						}
					}

					if (th != null) {
						Graphics2D g2d = (Graphics2D)th.getGraphics();
						g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
						g2d.setColor(Color.lightGray);
						g2d.drawRect(0, 0, th.getWidth()-1, th.getHeight()-1);
						setIcon(new ImageIcon(th));
					}
				}
			} else if(value instanceof FolderClass) {
				FolderClass fc = (FolderClass) value;

				if(index >= 0) // zobrazeno v seznamu popupu
				{
					setText(String.format(RENDERER_STRINGS[3], fc.getName(), fc.getDescription()));
				}
				else
				{
					setText(fc.getName());
				}
			}

			setFont(list.getFont());

			paintDashLine = index >= 0; // no dash line in the combo box itself
			setHorizontalAlignment(index >= 0 ? SwingConstants.CENTER : SwingConstants.LEADING);

			return this;
		}
		
		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			if (paintDashLine) {
				Graphics2D graphics = (Graphics2D) g;				
				graphics.setColor(Color.lightGray);				
				graphics.setStroke(new BasicStroke(1f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10f, new float[]{2f, 2f}, 0f));				
				graphics.drawLine(0, getHeight()-1, getWidth()-1, getHeight()-1);
			}
		}
	}


	// the combo keeps at least its preferred width, except while being laid out
	private AutoCompletionComboBox cmbFTs = new AutoCompletionComboBox() {
		private boolean layingOut = false;
		public void doLayout() {
			try {
				layingOut = true;
				super.doLayout();
			} finally {
				layingOut = false;
			}
		}
		@Override
		public Dimension getSize() {
			Dimension sz = super.getSize();
			if (!layingOut) {
				sz.width = Math.max(sz.width, super.getPreferredSize().width);
			}
			return sz;
		}
		Dimension initPrefSize = null;
		@Override public Dimension getPreferredSize() {
			if(initPrefSize == null) {
				initPrefSize = super.getPreferredSize();
			}
			if (layingOut) {
				return super.getPreferredSize();
			}

			return initPrefSize;
		}
	};
	private JLabel lblClass;
	private JLabel lblDocClassIcon;
	private JLabel lblFolderClassIcon;
	private JTextArea lblNoFields;
	private JLabel lblNoticeRegIssue;
	private JLabel lblTitle;
	private JPanel pnlClass;
	private IndexFieldsPanel pnlFields;
	private JPanel pnlNotice;
	private JPanel pnlTop;

	private void initComponents() {

		lblNoFields = new JTextArea();
		pnlClass = new JPanel();
		lblDocClassIcon = new JLabel();
		lblClass = new JLabel();

		lblFolderClassIcon = new JLabel();
		pnlNotice = new JPanel();
		lblNoticeRegIssue = new JLabel();
		pnlFields = new IndexFieldsPanel();
		pnlTop = new BasePanel();
		lblTitle = new JLabel();

		ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(IndexingPanel.class);
		setBackground(resourceMap.getColor(STRINGS[23]));
		setName(STRINGS[42]);
		setOpaque(false);
		setScrollableTracksViewportHeight(false);
		lblNoFields.setEditable(false);
		lblNoFields.setColumns(20);
		lblNoFields.setLineWrap(true);
		lblNoFields.setRows(5);
		lblNoFields.setText(resourceMap.getString(STRINGS[37]));
		lblNoFields.setWrapStyleWord(true);
		lblNoFields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		lblNoFields.setName(STRINGS[19]);
		lblNoFields.setOpaque(false);

		pnlClass.setName(STRINGS[24]);
		pnlClass.setOpaque(false);

		lblDocClassIcon.setIcon(resourceMap.getIcon(STRINGS[46]));
		lblDocClassIcon.setText(resourceMap.getString(STRINGS[13]));
		lblDocClassIcon.setName(STRINGS[16]);

		lblClass.setFont(lblClass.getFont());
		lblClass.setText(resourceMap.getString(STRINGS[28]));
		lblClass.setName(STRINGS[45]);

		cmbFTs.setEditable(false);
		cmbFTs.setMaximumRowCount(3);
		cmbFTs.setMinimumSize(new Dimension(30, 18));
		cmbFTs.setName(STRINGS[0]);

		cmbFTs.addPopupMenuListener(new javax.swing.event.PopupMenuListener() {
			public void popupMenuCanceled(javax.swing.event.PopupMenuEvent evt) {
			}
			public void popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent evt) {
				cmbFTsPopupMenuWillBecomeInvisible(evt);
			}
			public void popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent evt) {
			}
		});

		lblFolderClassIcon.setIcon(resourceMap.getIcon(STRINGS[43]));
		lblFolderClassIcon.setName(STRINGS[33]);

		javax.swing.GroupLayout pnlClassLayout = new javax.swing.GroupLayout(pnlClass);
		pnlClass.setLayout(pnlClassLayout);
		pnlClassLayout.setHorizontalGroup(
				pnlClassLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(pnlClassLayout.createSequentialGroup().addComponent(
				lblFolderClassIcon).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED).addComponent(
				lblDocClassIcon).addGap(2, 2, 2).addGroup(pnlClassLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(
				cmbFTs, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(
				lblClass, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));
		pnlClassLayout.setVerticalGroup(
				pnlClassLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(pnlClassLayout.createSequentialGroup().addGroup(
				pnlClassLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(pnlClassLayout.createSequentialGroup().addComponent(
				lblClass).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(
				cmbFTs, GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addComponent(
				lblFolderClassIcon).addComponent(lblDocClassIcon)).addContainerGap(22, Short.MAX_VALUE)));

		pnlNotice.setBackground(resourceMap.getColor(STRINGS[7]));
		pnlNotice.setName(STRINGS[8]);

		lblNoticeRegIssue.setBackground(resourceMap.getColor(STRINGS[14]));
		lblNoticeRegIssue.setHorizontalAlignment(SwingConstants.CENTER);
		lblNoticeRegIssue.setIcon(resourceMap.getIcon(STRINGS[12]));
		lblNoticeRegIssue.setText(resourceMap.getString(STRINGS[22]));
		lblNoticeRegIssue.setName(STRINGS[6]);

		javax.swing.GroupLayout pnlNoticeLayout = new javax.swing.GroupLayout(pnlNotice);
		pnlNotice.setLayout(pnlNoticeLayout);
		pnlNoticeLayout.setHorizontalGroup(
				pnlNoticeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(pnlNoticeLayout.createSequentialGroup().addContainerGap().addComponent(
				lblNoticeRegIssue, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()));
		pnlNoticeLayout.setVerticalGroup(
				pnlNoticeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(
				lblNoticeRegIssue, javax.swing.GroupLayout.DEFAULT_SIZE, 31, Short.MAX_VALUE));

		pnlFields.setName(STRINGS[30]);
		pnlFields.setOpaque(false);

		pnlTop.setBackground(resourceMap.getColor(STRINGS[4]));
		pnlTop.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		pnlTop.setName(STRINGS[21]);
		pnlTop.setLayout(new GridBagLayout());

		lblTitle.setFont(lblTitle.getFont().deriveFont(lblTitle.getFont().getSize() + 1f));
		lblTitle.setText(resourceMap.getString(STRINGS[1]));
		lblTitle.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		lblTitle.setName(STRINGS[11]);
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1d;
		pnlTop.add(lblTitle, gridBagConstraints);

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(
				pnlClass, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(layout.createSequentialGroup().addComponent(
				lblNoFields, 0, 0, Short.MAX_VALUE).addGap(38, 38, 38)).addComponent(
				pnlFields, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE).addComponent(
				pnlTop, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(
				pnlNotice, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));
		layout.setVerticalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap().addComponent(
				pnlTop, GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(
				pnlClass, GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(
				lblNoFields, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED).addComponent(
				pnlNotice, GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(
				pnlFields, javax.swing.GroupLayout.DEFAULT_SIZE, 151, Short.MAX_VALUE).addContainerGap()));
	}

	private void cmbFTsPopupMenuWillBecomeInvisible(PopupMenuEvent evt) {
		// the selection is applied after the popup has closed
		SwingUtilities.invokeLater(new Runnable() {
			@Override public void run() {
				setIndexClass(cmbFTs.getSelectedItem());
			}
		});
	}

}
