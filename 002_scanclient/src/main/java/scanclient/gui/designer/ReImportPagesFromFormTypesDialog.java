/*
 * Shows a modal dialog where the user ticks form types, gathered from the non-deleted form types
 * of the given document classes, and reports which ones were ticked. The constructor builds the
 * widgets, applies translations, then swaps the design-time placeholder rows for one wrapper row
 * per form type. Import stays disabled until at least one box is checked. Import or Cancel sets
 * the public OK flag and hides the dialog, after which the caller reads OK and then
 * getSelectedFormTypes. Widget texts and names come from string tables filled once by the static
 * initializer.
 */
package scanclient.gui.designer;

import com.jidesoft.swing.CheckBoxList;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.swing.AbstractListModel;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import scanclient.model.index.DocumentClass;
import scanclient.model.index.FormType;

import daltetec.gui.GuiConfig;
import daltetec.gui.components.DialogEx;

public class ReImportPagesFromFormTypesDialog extends DialogEx {	 
	
	/**
	 * Only the Import button sets this to true and Cancel sets it to false; closing the window
	 * leaves it at its current value, which is false for a new dialog.
	 */
	public boolean OK = false;
	
	// XOR masks of the packed string tables
	private static final int[] TEXT_MASK = {27, 151, 110, 25, 24, 179, 138};
	private static final int[] LIST_ITEM_MASK = {1, 114, 24, 39, 50, 127, 154};
	
	/**
	 * Filled by two consecutive unpack calls, the second starting at the index the first one
	 * returns, so the entries sit contiguously in this 18-slot array.
	 */
	private static final String[] STRINGS = new String[18];
	private static final String[] DESIGN_LIST_ITEMS = new String[5];
	
	static {
		// The static initializer runs before any constructor, so initComponents and translate
		// always find these tables filled.
		int index = unpack("", 9, 184, TEXT_MASK, STRINGS, 0);
		unpack("", 32, 233, TEXT_MASK, STRINGS, index);
		
		index = unpack("", 6, 63, LIST_ITEM_MASK, DESIGN_LIST_ITEMS, 0);
		unpack("", 6, 125, LIST_ITEM_MASK, DESIGN_LIST_ITEMS, index);
	}
	
	@Override
	public void translate() {
		super.translate();
		// Runs after initComponents in the constructor, so these texts replace the ones set there;
		// both lookups share STRINGS[10] as their second argument.
		cmdSelectAll.setText(GuiConfig.getTransMsg(STRINGS[2], STRINGS[10], new Object[0]));
		cmdDeselectAll.setText(GuiConfig.getTransMsg(STRINGS[5], STRINGS[10], new Object[0]));		
	}
	
	
	/**
	 * Gives each form type a row label made of the document class name, separator and form type
	 * name; equality and hash delegate to the wrapped FormType.
	 */
	static class FormTypeWrapper {
		
		FormType FT;
		FormTypeWrapper(FormType ft) { FT = ft; }
		
		@Override
		public int hashCode() {
			int hash = 7;
			// With a null FT, Objects.hashCode yields 0, so the result is 23 * 7 + 0 = 161.
			hash = 23 * hash + Objects.hashCode(this.FT);
			return hash;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			// Comparing classes rather than using instanceof means an instance of a subclass never
			// equals a plain wrapper.
			if (getClass() != obj.getClass()) {
				return false;
			}
			final FormTypeWrapper other = (FormTypeWrapper) obj;
			if (!Objects.equals(this.FT, other.FT)) {
				return false;
			}
			return true;
		}		
		
		@Override
		public String toString() {
			// The list's default rendering shows each row's toString, so this is the text beside
			// each checkbox.
			return FT.getDocClass().getName() + separator + FT.getName();
		}
		
		/**
		 * Decoded once, when the nested class is initialized, with the same XOR routine as the
		 * tables but as a single chunk.
		 */
		private static final String separator = decode("", 147, new int[] {51, 151, 75, 133, 110, 37, 134}); 
	}
	

	// Creates new form ReImportPagesFromFormTypesDialog
	public ReImportPagesFromFormTypesDialog(Window parent, List<DocumentClass> DCs) {
		super(parent, true);
		// Must come before translate and init, because both use components that initComponents
		// creates.
		initComponents();		
		
		getContentPane().setBackground(Color.white);
		
		translate();
		init(DCs);
	}
	
	AbstractListModel<FormTypeWrapper> model;
	
	public void init(List<DocumentClass> DCs) {
		// Form types are flattened in the order of the classes and then of each class's list, so
		// row i is FTWs element i; a form type reached through two classes shows up twice.
		List<FormTypeWrapper> FTWs = DCs.stream()
				.flatMap(dc -> dc.getNonDeletedFormTypes().stream())
				.map(ft -> new FormTypeWrapper(ft))
				.collect(Collectors.toList());
		
		model = new AbstractListModel<FormTypeWrapper>() {
			@Override
			public int getSize() { return FTWs.size(); }
			@Override
			public FormTypeWrapper getElementAt(int index) { return FTWs.get(index); }
		};
		
		lstDCs.setModel(model);

		lstDCs.getCheckBoxListSelectionModel().addListSelectionListener(e -> {
			// Import is enabled exactly while at least one box is ticked; for example, zero ticked
			// indices give length 0 and disable it again.
			cmdImport.setEnabled(lstDCs.getCheckBoxListSelectedIndices().length > 0);
		});
	}
	
	// called after dialog OK-ed
	public List<FormType> getSelectedFormTypes() {
		// Maps each ticked row index back through the model to its FormType, in the order the
		// indices come back; with nothing ticked the result is an empty list.
		return Arrays.stream(lstDCs.getCheckBoxListSelectedIndices())
			.mapToObj(idx -> model.getElementAt(idx).FT)    			
			.collect(Collectors.toList());	
	}

	
	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	private void initComponents() {

		buttonGroup1 = new ButtonGroup();
		jScrollPane1 = new JScrollPane();
		lstDCs = new CheckBoxList();
		lblSelectDocumentClasses = new JLabel();
		cmdCancel = new JButton();
		cmdImport = new JButton();
		cmdSelectAll = new JButton();
		cmdDeselectAll = new JButton();
		jSeparator1 = new JSeparator();

		// Closing through the window frame disposes the dialog without touching OK.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		final String[] comp = STRINGS;
		setTitle(comp[14]); // NOI18N
		setBackground(new Color(255, 255, 255));
		setName(comp[16]); // NOI18N

		jScrollPane1.setName(comp[15]); // NOI18N

		// Placeholder rows for design time only; init replaces this model during construction.
		lstDCs.setModel(new AbstractListModel() {
			String[] strings = { DESIGN_LIST_ITEMS[3], DESIGN_LIST_ITEMS[0], DESIGN_LIST_ITEMS[2], DESIGN_LIST_ITEMS[1], DESIGN_LIST_ITEMS[4] };

			@Override
			public int getSize() { return strings.length; }
			@Override
			public Object getElementAt(int i) { return strings[i]; }
		});
		
		
		lstDCs.setName(comp[9]); // NOI18N
		jScrollPane1.setViewportView(lstDCs);

		lblSelectDocumentClasses.setFont(lblSelectDocumentClasses.getFont().deriveFont(lblSelectDocumentClasses.getFont().getStyle() | Font.BOLD));
		lblSelectDocumentClasses.setText(comp[8]); // NOI18N
		lblSelectDocumentClasses.setName(comp[13]); // NOI18N

		cmdCancel.setText(comp[1]); // NOI18N
		cmdCancel.setName(comp[7]); // NOI18N
		cmdCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) { cmdCancelActionPerformed(evt); }
		});

		cmdImport.setText(comp[3]); // NOI18N
		// Starts disabled; the selection listener added in init enables it once a box is ticked.
		cmdImport.setEnabled(false);
		cmdImport.setName(comp[0]); // NOI18N
		cmdImport.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) { cmdImportActionPerformed(evt); }
		});

		cmdSelectAll.setText(comp[4]); // NOI18N
		cmdSelectAll.setName(comp[11]); // NOI18N
		cmdSelectAll.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) { cmdSelectAllActionPerformed(evt); }
		});

		cmdDeselectAll.setText(comp[17]); // NOI18N
		cmdDeselectAll.setName(comp[6]); // NOI18N
		cmdDeselectAll.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) { cmdDeselectAllActionPerformed(evt); }
		});

		jSeparator1.setBackground(new Color(204, 204, 204));
		jSeparator1.setForeground(new Color(255, 255, 255));
		jSeparator1.setName(comp[12]); // NOI18N

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(Alignment.LEADING)
				.addGroup(Alignment.TRAILING, layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(Alignment.TRAILING)
								.addComponent(jSeparator1)
								.addComponent(jScrollPane1, Alignment.LEADING)
								.addGroup(Alignment.LEADING, layout.createSequentialGroup()
										.addGroup(layout.createParallelGroup(Alignment.LEADING)
												.addComponent(lblSelectDocumentClasses)
												.addGroup(layout.createSequentialGroup()
														.addComponent(cmdSelectAll)
														.addPreferredGap(ComponentPlacement.RELATED)
														.addComponent(cmdDeselectAll)))
										.addGap(0, 291, Short.MAX_VALUE))
								.addGroup(layout.createSequentialGroup()
										.addGap(0, 0, Short.MAX_VALUE)
										.addComponent(cmdImport)
										.addPreferredGap(ComponentPlacement.RELATED)
										.addComponent(cmdCancel)))
						.addContainerGap())
				);
		layout.setVerticalGroup(
				layout.createParallelGroup(Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(lblSelectDocumentClasses)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 246, Short.MAX_VALUE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(Alignment.BASELINE)
								.addComponent(cmdSelectAll)
								.addComponent(cmdDeselectAll))
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(Alignment.BASELINE)
								.addComponent(cmdCancel)
								.addComponent(cmdImport))
						.addContainerGap())
				);

		pack();
	}

	private void cmdCancelActionPerformed(ActionEvent evt) {
		OK = false;
		// The dialog is hidden, not disposed, so after a modal setVisible returns the caller can
		// still read OK and the ticked rows.
		setVisible(false);
	}

	private void cmdImportActionPerformed(ActionEvent evt) {
		OK = true;
		setVisible(false);
	}

	private void cmdSelectAllActionPerformed(ActionEvent evt) {
		// Builds the indices 0 to n-1; for example, three rows give {0, 1, 2}. Setting them ticks
		// every row and fires the listener that enables Import.
		int[] all = new int[lstDCs.getModel().getSize()];

		for (int i=0; i<all.length; i++) all[i] = i;

		lstDCs.setCheckBoxListSelectedIndices(all);
	}

	private void cmdDeselectAllActionPerformed(ActionEvent evt) {
		// An empty index array clears every tick, and the listener then disables Import.
		lstDCs.setCheckBoxListSelectedIndices(new int[0]);
	}

	/**
	 * @param args the command line arguments
	 */
	public static void main(String args[]) throws Exception {
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				// A standalone preview with no document classes, so the list is empty; closing the
				// window ends the process.
				ReImportPagesFromFormTypesDialog dialog = new ReImportPagesFromFormTypesDialog(null, Collections.EMPTY_LIST);
				dialog.addWindowListener(new WindowAdapter() {
					@Override
					public void windowClosing(WindowEvent e) { System.exit(0); }
				});

				dialog.setVisible(true);
			}
		});
	}
	
	// Splits a packed table into chunks (each chunk after the first is preceded by its length char),
	// unmasks every chunk into out starting at index and returns the next free index.
	private static int unpack(String packed, int firstLength, int key, int[] mask, String[] out, int index) {
		int length = firstLength;
		int pos = 0;
		while (true) {
			// The first chunk's length comes from the caller. After each chunk, the char at pos
			// holds the next chunk's length and pos moves past it. For example, with firstLength
			// 9, chars 0 to 8 are decoded, the char at 9 gives L, and the next chunk spans 10 to
			// 9+L.
			out[index++] = decode(packed.substring(pos, pos + length), key, mask);
			pos += length;
			// Stops once pos reaches or passes the end of the packed text, returning the slot
			// after the last one written.
			if (pos >= packed.length()) {
				return index;
			}
			length = packed.charAt(pos++);
		}
	}
	
	private static String decode(String masked, int key, int[] mask) {
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			// Each char is XORed with key XOR a mask entry that cycles by position; with a 7-entry
			// mask, i = 8 uses mask[1]. Applying the same XOR again gives back the input.
			chars[i] = (char) (chars[i] ^ (key ^ mask[i % mask.length]));
		}
		// Interning makes equal decoded strings share one instance.
		return new String(chars).intern();
	}
	

	private ButtonGroup buttonGroup1;
	private JButton cmdCancel;
	private JButton cmdDeselectAll;
	private JButton cmdImport;
	private JButton cmdSelectAll;
	private JScrollPane jScrollPane1;
	private JSeparator jSeparator1;
	private JLabel lblSelectDocumentClasses;
	private CheckBoxList lstDCs;

}
