package scanclient.gui.release;

import com.jidesoft.popup.JidePopup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.text.BadLocationException;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.log4j.Logger;

import daltetec.gui.components.PanelEx;
import daltetec.model.release.IInfoProvider;
import daltetec.model.release.IReleaseConfigurationPanel;
import daltetec.model.release.IServerValidator;
import daltetec.model.release.ReleaseParam;

/**
 * {@link IReleaseConfigurationPanel} implementation for moving files.
 */
public class FileMoveSetupPanel extends PanelEx implements IReleaseConfigurationPanel {
	private static Logger logger = Logger.getLogger(FileMoveSetupPanel.class);

	
	private static final String PARAM_MOVE_FROM;
	private static final String PARAM_MOVE_TO;
	
	//plugin parameters
	private ReleaseParam.Def moveFromParam, moveToParam;

	private IInfoProvider infoProvider;

	private JLabel moveFromLbl;
	private JTextField moveFromTF;
	private JButton moveFromVarBtn;
	private JLabel moveToLbl;
	private JTextField moveToTF;
	private JButton moveToVarBtn;

	// encoded string tables of the panel and of the variable popup
	private static final String[] TEXTS;
	private static final String[] POPUP_TEXTS;

	static {
		String[] texts = new String[13];
		int count = decodeStrings("", '\u0011', 44, new int[] {15, 144, 26, 9, 36, 191, 131}, texts, 0);
		decodeStrings("", '\u000f', 185, new int[] {15, 144, 26, 9, 36, 191, 131}, texts, count);
		TEXTS = texts;
		PARAM_MOVE_TO = TEXTS[7];
		PARAM_MOVE_FROM = TEXTS[1];

		String[] popupTexts = new String[2];
		decodeStrings("", '\u0002', 75, new int[] {121, 73, 18, 34, 59, 18, 26}, popupTexts, 0);
		POPUP_TEXTS = popupTexts;
	}
		
		
	/** Creates new form FileMoveSetupPanel */
	public FileMoveSetupPanel() {
		initComponents();
		translate();
	}

	
	/**
	 * Initializes the panel with the list of release plugin params.
	 * @param params release plugin params
	 * @param isSymbolic flag passed by the caller
	 * @param srvValidator server validator
	 * @param infoProvider info provider
	 */		
	@Override
	public void init(List<ReleaseParam.Def> params, boolean isSymbolic, IServerValidator srvValidator, final IInfoProvider infoProvider) {
		this.infoProvider = infoProvider;
		
		for (ReleaseParam.Def p : params) {
			try {
				if (p.getName().equals(PARAM_MOVE_FROM)) {
					moveFromParam = p;
					moveFromTF.setText(p.getValue());
					continue;
				}		
			} catch(RuntimeException E) { throw passThrough(E); }
			try {
				if (p.getName().equals(PARAM_MOVE_TO)) {
					moveToParam = p;
					moveToTF.setText(p.getValue());
					continue;
				}		
			} catch(RuntimeException E) { throw passThrough(E); }
		}
	}

	
	/**
	 * Get map of configuration fields.
	 * @return configuration panel values
	 */	
	@Override
	public Map<ReleaseParam.Def, String> getValues() {
		Map<ReleaseParam.Def, String> result = new HashMap<ReleaseParam.Def, String>();
		result.put(moveFromParam, moveFromTF.getText().trim());
		result.put(moveToParam, moveToTF.getText().trim());
		  
		return result;
	}

	
	/**
	 * Components of this panel are not configured through annotations.
	 * @return false
	 */		
	@Override
	public boolean useComponentsAnnotations() {
		return false;
	}

	
	/**
	 * Enable or disable field by name (config)
	 * @param name component name
	 * @param b enable state
	 */	
	@Override
	public void setEnabledComponent(final String name, final boolean b) {
		try {
			if (name.equals(PARAM_MOVE_FROM)) {
				moveFromLbl.setEnabled(b);
				moveFromTF.setEnabled(b);
				moveFromVarBtn.setEnabled(b);
				
				return;
			}
		} catch(RuntimeException E) { throw passThrough(E); }
		try {
			if (name.equals(PARAM_MOVE_TO)) {
				moveToLbl.setEnabled(b);
				moveToTF.setEnabled(b);
				moveToVarBtn.setEnabled(b);
			
				return;
			}
		} catch(RuntimeException E) { throw passThrough(E); }
	}

	
	/**
	 * Validates that the enabled fields are not empty and shows an error dialog otherwise.
	 * @return pass or not
	 */	
	@Override
	public boolean validateRC() {
		
		try {
			if (moveFromTF.isEnabled() && moveFromTF.getText().trim().equals("")) {
				JOptionPane.showMessageDialog(this, getTransMsg(TEXTS[5]), getTransMsg(TEXTS[11]), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} catch(RuntimeException E) { throw passThrough(E); }
		
		try {
			if (!moveToTF.isEnabled()) return true;
			
			if (moveToTF.getText().trim().equals("")) {
				JOptionPane.showMessageDialog(this, getTransMsg(TEXTS[10]), getTransMsg(TEXTS[11]), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} catch(RuntimeException E) { throw passThrough(E); }
		
		return true;
	}

	
	/**
	 * Pre-publish validation of the fields.
	 * @param infoProvider info provider
	 * @return always null
	 */
	@Override
	public String prePublishFieldsValidate(IInfoProvider infoProvider) {
		return null;
	}

	
	/**
	 * Open popup dropdown dialog for variables replacement
	 * @param tf field for variable to be pasted in on selection
	 * @param btn button relevant for position 
	 */	
	private void displayVariablePopup(final JTextField tf, final JButton btn) {
		
		JidePopup popup = DynaVarsTreeUtils.createPopup(infoProvider, new DynaVarsTreeUtils.INodeAction() {
			@Override
			public void pickedNode(DefaultMutableTreeNode snode, String command) {
				int selStart = tf.getSelectionStart();
				int selStop = tf.getSelectionEnd();
				String curContent = tf.getText();
				String before = curContent.substring(0, selStart); 
				String selectedText = curContent.substring(selStart, selStop); 
				String after = curContent.substring(selStop);
				if (before.endsWith("")) { 
					command = "" + command + ""; 
				} else if (before.endsWith(POPUP_TEXTS[0])) {
					if (!after.startsWith("")) { 
						command = command + ""; 
					}
				} else { 
					command = POPUP_TEXTS[0] + command + ""; 
				}

				try {
					if (!selectedText.equals("")) {
						tf.getDocument().remove(selStart, selStop - selStart);
					}
	
					tf.getDocument().insertString(tf.getCaretPosition(), command, null);
				} catch(BadLocationException E) { logger.error(POPUP_TEXTS[1] + E); }	
			}
		}, DynaVarsTreeUtils.NODE.PARENTREF, DynaVarsTreeUtils.NODE.COMMONVARS, DynaVarsTreeUtils.NODE.IDXFIELDS, DynaVarsTreeUtils.NODE.OUTVARS);
		
		popup.setOwner(btn);
		popup.showPopup();
	}
	

	private void initComponents() {

		moveFromLbl = new javax.swing.JLabel();
		moveToLbl = new javax.swing.JLabel();
		moveToTF = new javax.swing.JTextField();
		moveFromTF = new javax.swing.JTextField();
		moveFromVarBtn = new javax.swing.JButton();
		moveToVarBtn = new javax.swing.JButton();

		moveFromLbl.setText(TEXTS[2]);
		moveFromLbl.setName(TEXTS[12]);
		moveToLbl.setText(TEXTS[0]);
		moveToLbl.setName(TEXTS[6]);

		moveFromVarBtn.setFont(moveFromVarBtn.getFont().deriveFont(moveFromVarBtn.getFont().getSize() - 1.0F));
		moveFromVarBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource(TEXTS[8])));
		moveFromVarBtn.setText(TEXTS[4]);
		moveFromVarBtn.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
		moveFromVarBtn.setMargin(new java.awt.Insets(2, 2, 2, 2));
		moveFromVarBtn.setName(TEXTS[9]);
		moveFromVarBtn.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				moveFromVarBtnActionPerformed(evt);
			}
		});

		moveToVarBtn.setFont(moveToVarBtn.getFont().deriveFont(moveToVarBtn.getFont().getSize() - 1.0F));
		moveToVarBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource(TEXTS[8])));
		moveToVarBtn.setText(TEXTS[4]);
		moveToVarBtn.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
		moveToVarBtn.setMargin(new java.awt.Insets(2, 2, 2, 2));
		moveToVarBtn.setName(TEXTS[3]);
		moveToVarBtn.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				moveToVarBtnActionPerformed(evt);
			}
		});

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addComponent(moveToLbl)
					.addComponent(moveFromLbl))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addComponent(moveToTF, javax.swing.GroupLayout.DEFAULT_SIZE, 263, Short.MAX_VALUE)
					.addComponent(moveFromTF))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addComponent(moveToVarBtn, javax.swing.GroupLayout.Alignment.TRAILING)
					.addComponent(moveFromVarBtn, javax.swing.GroupLayout.Alignment.TRAILING)))
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
					.addComponent(moveFromLbl)
					.addComponent(moveFromTF, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(moveFromVarBtn))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
					.addComponent(moveToLbl)
					.addComponent(moveToTF, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(moveToVarBtn)))
		);
	}

	
	/**
	 * Show variables popup dialog on button click 
	 * @param evt click event 
	 */	
	private void moveFromVarBtnActionPerformed(java.awt.event.ActionEvent evt) {
        displayVariablePopup(moveFromTF, moveFromVarBtn);
	}

	
	/**
	 * Show variables popup dialog on button click  
	 * @param evt click event 
	 */		
	private void moveToVarBtnActionPerformed(java.awt.event.ActionEvent evt) {
		displayVariablePopup(moveToTF, moveToVarBtn);
	}

	
	/**
	 * Returns the given exception unchanged so that it can be rethrown.
	 */
	private static RuntimeException passThrough(RuntimeException e) {
		return e;
	}

	
	/**
	 * Decodes a packed string table into target starting at index. The first entry has the given length,
	 * every further entry is preceded by a char holding its length. Each char is XORed with the key
	 * and a mask value depending on its position.
	 * @return index after the last decoded entry
	 */
	private static int decodeStrings(String packed, int firstLength, int key, int[] mask, String[] target, int index) {
		int segmentLength = firstLength;
		int pos = 0;
		while (true) {
			char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				chars[k] = (char) (chars[k] ^ (key ^ mask[k % mask.length]));
			}
			target[index++] = new String(chars).intern();
			pos += segmentLength;
			if (pos >= packed.length()) {
				return index;
			}
			segmentLength = packed.charAt(pos++);
		}
	}

}
