/*
 * A dialog for moving several batches to one workflow step at once. setBatches keeps its own copy
 * of the given batches and drops the new ones, counting them for a warning. It then asks the
 * server connection, inside a wait dialog, for the steps allowed for the remaining batches, and
 * fills the combo box with them sorted by translated name. The OK button sends the chosen step
 * name with the kept batches to the server, shows any failures, sets the public OK flag and hides
 * the dialog. setBatches must run before OK is pressed, because the OK handler reads the batch set
 * and the combo selection it fills.
 */
package scanclient.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import scanclient.AppConfig;
import scanclient.comm.BatchInfo;
import scanclient.gui.utils.ErrorHandler;
import scanclient.gui.utils.NotificationController;
import scanclient.util.Holder;
import scanclient.util.StringUtils;

import daltetec.gui.GuiConfig;
import daltetec.gui.WaitDialog;
import daltetec.gui.components.DialogEx;
import daltetec.gui.components.ITComboBox;

/**
 * Dialog pentru modificarea stepului pentru mai multe batches. <br/>
 */
public class BatchChangeStepDialog extends DialogEx
{
	/**
	 * Shared by the static initializer and setBatches; the runnable in setBatches reaches it from
	 * a worker context.
	 */
	private static Logger logger;
	/**
	 * Filled once by the static block; every label, component name, log format and message key in
	 * the dialog is read from it by index.
	 */
	private static final String[] strings;
	
	/**
	 * Becomes true only after updateBatches returns without throwing; Cancel and a failed update
	 * leave it false.
	 */
	public boolean OK = false;
	/**
	 * Null until setBatches runs; afterwards it is a private copy without new batches, and it is
	 * what the server query and the update receive.
	 */
	private Set<BatchInfo> batches = null;
	
	static
	{
		// The 26 slots are filled by two calls, and the second starts writing at the count
		// returned by the first.
		String[] decoded = new String[26];
		int count = decodeChunks("", 9, 247, decoded, 0);
		decodeChunks("", 20, 46, decoded, count);
		strings = decoded;
		logger = Logger.getLogger(BatchChangeStepDialog.class);
	}
	
	/**
	 * Decodifica textele din sirul codificat: fiecare bucata e urmata de lungimea bucatii urmatoare.
	 * @return numarul total de texte decodificate in out
	 */
	private static int decodeChunks(String encoded, int firstLength, int key, String[] out, int count)
	{
		// The first chunk has length firstLength with no prefix; after each chunk, one char gives
		// the length of the next chunk, and pos then skips that char.
		int chunkLength = firstLength;
		int pos = 0;
		while (true)
		{
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++)
			{
				// The mask cycles over seven values by position inside the chunk, so a 9-char
				// chunk uses the masks for k=0..6 and then those for cases 0 and 1 again at k=7
				// and k=8.
				int mask;
				switch (k % 7)
				{
					case 0:
						mask = 51;
						break;
					case 1:
						mask = 168;
						break;
					case 2:
						mask = 177;
						break;
					case 3:
						mask = 222;
						break;
					case 4:
						mask = 250;
						break;
					case 5:
						mask = 90;
						break;
					default:
						mask = 224;
						break;
				}
				// Each char is XORed with key ^ mask, so the key passed by the caller changes
				// every position of the chunk.
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			// Interning makes equal decoded texts share one instance; out must have room, or an
			// ArrayIndexOutOfBoundsException escapes from the static initializer.
			out[count++] = new String(chars).intern();
			pos += chunkLength;
			// Decoding stops once pos reaches or passes the end; a length char that points past
			// the end makes substring throw instead.
			if (pos >= encoded.length())
				return count;
			chunkLength = encoded.charAt(pos);
			pos++;
		}
	}
	
	public BatchChangeStepDialog(java.awt.Window parent, boolean modal) {
		super(parent, modal);
		// Must run first, because the default button and the renderer use fields it creates.
		initComponents();
		getRootPane().setDefaultButton(cmdOK);
		
		// The combo shows translatedName rather than StepItem.toString, which gives the raw debug
		// form used in log lines.
		cmbSteps.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
			{				
				if (value instanceof StepItem)
					value = ((StepItem)value).translatedName;				
				return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			}
		});
		
		translate();
	}

	/**
	 * Defineste lista de batchuri modificate 
	 * @param batches - lista de batchuri
	 */
	public void setBatches(Set<BatchInfo> batches) throws Exception
	{
		// The copy lets new batches be removed without changing the caller's set.
		this.batches = new HashSet<BatchInfo>(batches);
		
		// Uses the caller's size, so the title counts new batches too.
		lblTitle.setText(getTransMsg(strings[19], new Object[]{batches.size()}));
		
		int cntNewInBatch = 0;		
		// Removal goes through the iterator, so the loop does not fail with
		// ConcurrentModificationException.
		for (Iterator<BatchInfo> it = this.batches.iterator(); it.hasNext();)
		{
			BatchInfo processBatch = it.next();			
			if (processBatch.isNewBatch())
			{
				cntNewInBatch++;
				it.remove();
			}
		}
			
		logger.debug(String.format(strings[11],
			batches.size(),
			this.batches.size()));
		
		if (this.batches.isEmpty()){
			//trebuie să ieșim din metoda; nu se apelează getAllowedStepsForProcesses
			//pentru lista vidă de batchuri
			return;
		}		
		
		// Example: 5 batches with 2 new gives a title count of 5, a warning count of 2 and a
		// server query for 3; with no new batch the warning panel stays hidden.
		jPanel1.setVisible(cntNewInBatch > 0);
		lblNewBatchWarning.setText(getTransMsg(strings[15], new Object[]{cntNewInBatch}));

		// The anonymous runnable cannot assign outer locals, so results come back through this
		// final map and the Holder.
		final Map<String, String> commonStepNames = new HashMap<String, String>();		
		final Holder<Boolean> workflowsDifferH = new Holder<Boolean>(false);
		try
		{
			WaitDialog.displayEDT(new WaitDialog.Runnable() {
				// decodeFormat runs once per runnable; it applies the same seven-mask XOR to a
				// single string, with no length chars.
				private final String stepsFormat = decodeFormat("");
				
				private String decodeFormat(String encoded)
				{
					char[] chars = encoded.toCharArray();
					for (int k = 0; k < chars.length; k++)
					{
						int mask;
						switch (k % 7)
						{
							case 0:
								mask = 148;
								break;
							case 1:
								mask = 151;
								break;
							case 2:
								mask = 110;
								break;
							case 3:
								mask = 18;
								break;
							case 4:
								mask = 4;
								break;
							case 5:
								mask = 120;
								break;
							default:
								mask = 186;
								break;
						}
						chars[k] = (char) (chars[k] ^ (218 ^ mask));
					}
					return new String(chars).intern();
				}
				
				@Override
				public void run(WaitDialog batchesChangeStepDlg)
				{
					// run declares no checked exceptions, so checked ones are wrapped in
					// RuntimeException and unchecked ones pass through unchanged.
					try
					{
						Holder<Map<String, String>> stepsOutH = new Holder<Map<String, String>>(null);
						
						AppConfig.getServerConnection().getAllowedStepsForProcesses(
							BatchChangeStepDialog.this.batches,
							stepsOutH,
							workflowsDifferH);
	
						// A null map leaves commonStepNames empty, which leads to the
						// no-common-steps warning below.
						if (stepsOutH.get() != null)
							commonStepNames.putAll(stepsOutH.get());
	
						logger.debug(String.format(stepsFormat, 
							commonStepNames.size(),
							workflowsDifferH.get()));
					}
					catch (RuntimeException e)
					{
						throw e;
					}
					catch (Exception e)
					{
						throw new RuntimeException(e);
					}
				}		
			}, 
			SwingUtilities.getWindowAncestor(this),
			getTransMsg(strings[17], new Object[0]), null, true);
		}
		catch (Exception exc)
		{
			// On failure OK is disabled and the error is shown, then rethrown so the caller also
			// learns that setup failed.
			cmdOK.setEnabled(false);
			
			ErrorHandler.handleError(
				SwingUtilities.getWindowAncestor(this), 
				getTransMsg(strings[1], new Object[0]), 
				exc);
			
			throw exc;
		}
		
		// Each map key becomes the step name sent back to the server, and each value becomes the
		// display name.
		Set<StepItem> commonSteps = new HashSet<StepItem>();
		for (Map.Entry<String, String> stepInfo : commonStepNames.entrySet())
			commonSteps.add(new StepItem(stepInfo.getKey(), stepInfo.getValue()));
		
		logger.debug(String.format(strings[24], StringUtils.listToString("", commonSteps)));
		
		// No common step: the user is warned, OK is disabled and the combo keeps its previous
		// model.
		if (commonSteps.isEmpty())
		{
			NotificationController.showWarningNotification(
				getTransMsg(strings[5], new Object[0]),
				getTransMsg(strings[25], new Object[0]),
				this);
			
			cmdOK.setEnabled(false);
			return;
		}
		
		// Differing workflows only cause a warning; the common steps are still offered.
		if (workflowsDifferH.get())
		{
			NotificationController.showWarningNotification(
				getTransMsg(strings[6], new Object[0]),
				getTransMsg(strings[7], new Object[0]),
				this);
		}
		
		StepItem[] steps = commonSteps.toArray(new StepItem[commonSteps.size()]);
		// String.compareTo orders by char code, so for example "Zeta" sorts before "alpha".
		Arrays.sort(steps, new Comparator<StepItem>() {
			@Override
			public int compare(StepItem s1, StepItem s2)
			{
				return s1.translatedName.compareTo(s2.translatedName);
			}
		});
		
		DefaultComboBoxModel model = new DefaultComboBoxModel(steps);
		cmbSteps.setModel(model);
	}
	
	/**
	 * A combo entry whose translatedName is computed once in the constructor and then used for
	 * both rendering and sorting.
	 */
	private static class StepItem 
	{
		private static final String[] itemStrings;
		
		static
		{
			// Decodes 3 texts with the same chunk scheme as decodeChunks, but with its own masks
			// and key and a first chunk of 14 chars.
			String[] decoded = new String[3];
			int count = 0;
			String encoded = "";
			int chunkLength = 14;
			int pos = 0;
			while (true)
			{
				char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
				for (int k = 0; k < chars.length; k++)
				{
					int mask;
					switch (k % 7)
					{
						case 0:
							mask = 231;
							break;
						case 1:
							mask = 31;
							break;
						case 2:
							mask = 182;
							break;
						case 3:
							mask = 128;
							break;
						case 4:
							mask = 138;
							break;
						case 5:
							mask = 233;
							break;
						default:
							mask = 104;
							break;
					}
					chars[k] = (char) (chars[k] ^ (43 ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				pos += chunkLength;
				if (pos >= encoded.length())
					break;
				chunkLength = encoded.charAt(pos);
				pos++;
			}
			itemStrings = decoded;
		}
		
		public StepItem(String stepName, String stepDisplayName)
		{
			this.stepName = stepName;
			this.stepDisplayName = stepDisplayName;
			this.translatedName = GuiConfig.getTranslatedString(this.stepDisplayName, itemStrings[1]);
		}
		
		@Override
		public String toString()
		{
			return new StringBuilder().
				append(itemStrings[0]).
				append(stepName).
				append(itemStrings[2]).
				append(stepDisplayName).
				append('}').
				toString();
		}
		
		/**
		 * Hashes the same two fields that equals compares and leaves out translatedName; with both
		 * names null the result is 79 * (79 * 7) = 43687.
		 */
		@Override
		public int hashCode()
		{
			int hash = 7;
			hash = 79 * hash + (stepName != null ? stepName.hashCode() : 0);
			hash = 79 * hash + (stepDisplayName != null ? stepDisplayName.hashCode() : 0);			
			return hash;
		}
		
		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
        return true;
      if (obj == null)
        return false;
      // Exact class comparison, so an instance of a subclass is never equal to a StepItem.
      if (getClass() != obj.getClass())
        return false;
			
			final StepItem s = (StepItem) obj;
			if (stepName == null ? s.stepName != null : !stepName.equals(s.stepName))
				return false;
			if (stepDisplayName == null ? s.stepDisplayName != null : !stepDisplayName.equals(s.stepDisplayName))
				return false;
			return true;
		}
		
		public String stepName;
		public String stepDisplayName;
		public String translatedName;
	}
	
    private void initComponents() 
	{
		cmdOK = new JButton();
		cmdCancel = new JButton();
		jSeparator1 = new JSeparator();
		jPanel1 = new JPanel();
		// Reporting the preferred size as the minimum keeps GroupLayout from shrinking the warning
		// text below the width it needs.
		lblNewBatchWarning = new JLabel() {
			//supra-scriem minimum sizeiul
			@Override
			public Dimension getMinimumSize() {
				return getPreferredSize();
			}
		};
		lblTitle = new JLabel();
		lblStep = new JLabel();
		cmbSteps = new ITComboBox();

		// The window is disposed on close without touching OK, so OK stays false.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setName(strings[13]); // NOI18N

		cmdOK.setText(strings[10]); // NOI18N
		cmdOK.setName(strings[9]); // NOI18N
		cmdOK.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					cmdOKActionPerformed(evt);
				}
			});

		cmdCancel.setText(strings[12]); // NOI18N
		cmdCancel.setName(strings[16]); // NOI18N
		cmdCancel.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					cmdCancelActionPerformed(evt);
				}
			});

		jSeparator1.setName(strings[3]); // NOI18N

		jPanel1.setName(strings[18]); // NOI18N

		lblNewBatchWarning.setText(strings[4]); // NOI18N
		lblNewBatchWarning.setName(strings[21]); // NOI18N

		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(
			jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).
			addComponent(lblNewBatchWarning));
		jPanel1Layout.setVerticalGroup(
			jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).
			addComponent(lblNewBatchWarning));

		lblTitle.setText(strings[20]); // NOI18N
		lblTitle.setName(strings[2]); // NOI18N

		lblStep.setText(strings[0]); // NOI18N
		lblStep.setName(strings[8]); // NOI18N

		// Keeps the combo box at least 300 pixels wide even when the dialog is narrow.
		cmbSteps.setMinimumSize(new java.awt.Dimension(300, 20));
		cmbSteps.setName(strings[14]); // NOI18N

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// cmbSteps and jPanel1 stretch to the full width, and the leading 0-to-max gap pushes OK
		// and Cancel to the right edge.
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING).
			addGroup(layout.createSequentialGroup().
				addContainerGap().
				addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).
					addGroup(layout.createSequentialGroup().
						addGap(10, 10, 10).
						addComponent(lblStep).
						addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).
						addComponent(cmbSteps, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).
					addComponent(jSeparator1).
					addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).
					addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().
						addGap(0, 0, Short.MAX_VALUE).
						addComponent(cmdOK).
						addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).
						addComponent(cmdCancel)).
					addGroup(layout.createSequentialGroup().
						addComponent(lblTitle).
						addGap(0, 0, Short.MAX_VALUE))).
				addContainerGap()));
		// The 18-to-max gap above the separator takes up any extra height, so the buttons stay at
		// the bottom.
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING).
			addGroup(layout.createSequentialGroup().
				addContainerGap().
				addComponent(lblTitle).
				addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).
				addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).
				addGap(9, 9, 9).
				addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).
					addComponent(lblStep).
					addComponent(cmbSteps, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).
				addGap(18, 18, Short.MAX_VALUE).
				addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).
				addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).
				addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).
					addComponent(cmdCancel).
					addComponent(cmdOK)).
				addContainerGap()));

		setBounds(0, 0, 491, 188);
	}

    private void cmdOKActionPerformed(ActionEvent evt) {
		try
		{
			// The finally block restores the default cursor on every path.
			setCursor(AppConfig.WAIT_CURSOR);

			//Se ia step-ul selectat
			StepItem step = (StepItem)cmbSteps.getSelectedItem();			
			// If nothing is selected, the cast yields null and this line throws, which ends in the
			// catch below.
			String thisStepName = step.stepName;
			
			//Se actualizeaza step-ul pentru batchuri
			List<Long> failedUpdatePids = AppConfig.getServerConnection().updateBatches(batches, thisStepName, null, 
				-1,
				null);

			//se afiseaza eventualele eșecuri la modificarea batchurilor
			BatchOpFailedDialog.displayIfNeeded(this, getTransMsg(strings[23], new Object[0]), batches, failedUpdatePids);
			
			// OK is set before hiding, and the dialog is only hidden, not disposed, unlike with
			// Cancel.
			OK = true;
			setVisible(false);
		}
		catch (Exception exc)
		{
			// On failure the dialog stays open and OK stays false, so the user can retry or
			// cancel.
			ErrorHandler.handleError(this, getTransMsg(strings[22], new Object[0]), exc);
		}
		finally
		{
			setCursor(AppConfig.DEFAULT_CURSOR);
		}
	}

    private void cmdCancelActionPerformed(ActionEvent evt) {
        dispose();
    }

	private javax.swing.JButton cmdCancel;
	private javax.swing.JButton cmdOK;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JSeparator jSeparator1;
	private javax.swing.JLabel lblNewBatchWarning;
	private javax.swing.JLabel lblStep;
	private javax.swing.JLabel lblTitle;
	private ITComboBox cmbSteps;

}
