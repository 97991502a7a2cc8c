/*
 * Lets a user choose whether a workflow fork step forks at document level or at folder level. The
 * constructor builds the components and then applies translated texts. initialize selects the
 * radio button matching the step's current fork level, and saveStepConfiguration writes the chosen
 * level back to the step. All labels and messages come from a string table built once in the
 * static initializer. isPanelValid always accepts.
 */
package scanclient.gui.admin.model;

import com.miriria.tc.model.object.IJob;
import com.miriria.workflow.ForkStep;
import com.miriria.workflow.IWorkflowStepConfigurationPanel;
import com.miriria.workflow.Step;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.LayoutStyle;

import daltetec.gui.GuiConfig;
import daltetec.gui.components.PanelEx;
import daltetec.model.workflow.ForkStepImpl;

/**
 * GUI for the specific configuration for step ForkStep
 */
public class ForkStepConfigurationPanel extends PanelEx implements IWorkflowStepConfigurationPanel 
{
	
	//[ Encoded strings.
	private static final String[] labelStrings;
	
	// Decodes the two packed string tables: each entry is XOR-masked and the
	// length of every following entry is stored as a char in front of it.
	static
	{
		// The two parts together must yield at most twelve entries, or the store into this array
		// throws ArrayIndexOutOfBoundsException.
		String[] decoded = new String[12];
		int count = 0;
		String[] packedParts = new String[] { "", "" };
		// Each part's first entry length is held here rather than inside its packed text, and each
		// part has its own base key.
		int[] firstLengths = new int[] { '\'', '\u0017' };
		int[] baseKeys = new int[] { 138, 119 };
		for (int part = 0; part < packedParts.length; part++)
		{
			String packed = packedParts[part];
			int packedLength = packed.length();
			int chunkLength = firstLengths[part];
			// Starting at -1 makes the increment at the loop top land on 0 for the first entry,
			// and on later rounds steps past the length char read at the end of the previous
			// entry.
			int offset = -1;
			while (true)
			{
				offset++;
				char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
				for (int i = 0; i < chars.length; i++)
				{
					int key;
					switch (i % 7)
					{
					case 0:
						key = 171;
						break;
					case 1:
						key = 231;
						break;
					case 2:
						key = 195;
						break;
					case 3:
						key = 85;
						break;
					case 4:
						key = 108;
						break;
					case 5:
						key = 195;
						break;
					default:
						key = 198;
						break;
					}
					// The seven-value cycle is indexed by position within the entry, so it
					// restarts for every entry.
					chars[i] = (char) (chars[i] ^ (baseKeys[part] ^ key));
				}
				decoded[count++] = new String(chars).intern();
				// The part ends once the offset reaches its length, so no length char follows its
				// last entry.
				if ((offset += chunkLength) < packedLength)
				{
					chunkLength = packed.charAt(offset);
				}
				else
				{
					break;
				}
			}
		}
		labelStrings = decoded;
	}
	//]
	
	private javax.swing.ButtonGroup grpLevel;
	private javax.swing.JLabel lblForkLevel;
	private javax.swing.JRadioButton radDocument;
	private javax.swing.JRadioButton radFolder;
	
	/**
	 * Creates new form ForkStepConfigurationPanel 
	 */
	public ForkStepConfigurationPanel() {
		// initComponents must run first, because translate sets text on the radio buttons it
		// creates and would otherwise hit null fields.
		initComponents();
		translate();
	}
	
	/** 
	 * Translates the texts on this panel without having to recreate the components
	 */
	@Override public void translate()
	{
		super.translate();
		// Replaces the radio button texts set in initComponents with translated messages.
		radDocument.setText(GuiConfig.getTransMsg(labelStrings[6], labelStrings[1], new Object[0]));
		radFolder.setText(GuiConfig.getTransMsg(labelStrings[2], labelStrings[1], new Object[0]));
	}

   /** This method is called from within the constructor to
    * initialize the form.
    */
    private void initComponents() {
        grpLevel = new javax.swing.ButtonGroup();
        lblForkLevel = new javax.swing.JLabel();
        radDocument = new javax.swing.JRadioButton();
        radFolder = new javax.swing.JRadioButton();

        lblForkLevel.setText(labelStrings[8]);
        lblForkLevel.setName(labelStrings[11]);

        // Sharing grpLevel means selecting one button deselects the other.
        grpLevel.add(radDocument);
        radDocument.setText(labelStrings[3]);
        radDocument.setName(labelStrings[9]);

        grpLevel.add(radFolder);
        radFolder.setText(labelStrings[5]);
        radFolder.setName(labelStrings[7]);

        // Places the label to the left of the two stacked buttons, with the label baseline-aligned
        // to the document button; the trailing gaps absorb extra space.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(lblForkLevel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(radFolder)
                    .addComponent(radDocument))
                .addGap(0, 239, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lblForkLevel)
                    .addComponent(radDocument))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(radFolder)
                .addGap(0, 110, Short.MAX_VALUE))
        );
    }
	
	/**
	 * Selects the radio button matching the fork level of the given step.
	 * @param step the fork step to show
	 * @param job the job the step belongs to
	 */
	@Override public void initialize(Step step, IJob job) {
		if (step == null)
		{
			throw new NullPointerException(labelStrings[0]);
		}
		if (step instanceof ForkStepImpl == false)
		{
			throw new RuntimeException(labelStrings[4]);
		}
		ForkStepImpl fork = (ForkStepImpl)step;
		// Any level other than Document or Folder throws, with that level appended to the message.
		switch (fork.getForkLevel())
		{
		case Document:
			radDocument.setSelected(true);
			break;
		case Folder:
			radFolder.setSelected(true);
			break;
		default:
			throw new RuntimeException(labelStrings[10] + fork.getForkLevel());
		}
	}
	
	@Override public boolean isPanelValid() {
		return true;
	}
	
	/**
	 * A step that is not a ForkStepImpl fails this cast with ClassCastException. If neither button
	 * is selected, the step's fork level is left unchanged.
	 */
	@Override public void saveStepConfiguration(Step step) {
		ForkStepImpl fork = (ForkStepImpl)step;
		if (radDocument.isSelected())
		{
			fork.setForkLevel(ForkStep.ForkLevel.Document);
		}
		else if (radFolder.isSelected())
		{
			fork.setForkLevel(ForkStep.ForkLevel.Folder);
		}
	}
	
}
