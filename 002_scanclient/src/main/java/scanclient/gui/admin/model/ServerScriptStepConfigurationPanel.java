package scanclient.gui.admin.model;

import com.miriria.tc.model.object.IJob;
import com.miriria.workflow.IWorkflowStepConfigurationPanel;
import com.miriria.workflow.Step;

import javax.swing.GroupLayout;

import scanclient.gui.theme.GuiTheme;
import scanclient.gui.theme.ThemableComponent;

import daltetec.gui.components.PanelEx;
import daltetec.model.workflow.ServerScriptStepConfiguration;
import daltetec.model.workflow.StepConfigurationImpl;
import daltetec.model.workflow.StepImpl;
import daltetec.scripting.DefaultScript;
import daltetec.scripting.ScriptEnvironmentFactory;

/**
 * A panel for configuring the server script step in the workflow.
 *
 */
public class ServerScriptStepConfigurationPanel extends PanelEx
	implements IWorkflowStepConfigurationPanel, ThemableComponent {

	private static final String[] STRINGS;

	// Decodes the encoded string table used by this panel.
	static {
		String[] decoded = new String[5];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\t';
		int offset = -1;
		outer: while (true) {
			int key = 7;
			offset++;
			String chunk = data.substring(offset, offset + chunkLength);
			int mode = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String value = new String(chars).intern();
						switch (mode) {
							case 0:
								decoded[count++] = value;
								if ((offset += chunkLength) < dataLength) {
									chunkLength = data.charAt(offset);
									break;
								}
								STRINGS = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((offset += chunkLength) < dataLength) {
									chunkLength = data.charAt(offset);
									continue outer;
								}
								data = "";
								dataLength = "".length();
								chunkLength = '(';
								offset = -1;
								break;
						}
						key = 54;
						offset++;
						chunk = data.substring(offset, offset + chunkLength);
						mode = 0;
						break;
					}
					int mask;
					switch (index % 7) {
						case 0:
							mask = 229;
							break;
						case 1:
							mask = 6;
							break;
						case 2:
							mask = 70;
							break;
						case 3:
							mask = 233;
							break;
						case 4:
							mask = 205;
							break;
						case 5:
							mask = 167;
							break;
						default:
							mask = 245;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}

	public ServerScriptStepConfigurationPanel() {
		initComponents();
		this.translate();
	}

	@Override
	public void applyTheme(GuiTheme theme) {
		pnlScript.applyTheme(theme);
	}
	
	private void initComponents() {
		
		pnlScript = new ScriptPanel();

		setName(STRINGS[2]);
			
		pnlScript.setName(STRINGS[0]);

		GroupLayout thisLayout = new GroupLayout(this);
		this.setLayout(thisLayout);

		thisLayout.setHorizontalGroup(thisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(pnlScript, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
		thisLayout.setVerticalGroup(thisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(pnlScript, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
	}
	
	/**
	 * Take values from the job and initialize all the relevant GUI components to them.
	 * @param step The step whose configuration is to be edited.
	 * @param job The job that the step is part of.
	 * @throws RuntimeException Thrown if the step's activity doesn't match
	 * or its configuration isn't an instance of
	 * {@link ServerScriptStepConfiguration}.
	 */
	@Override
	public void initialize(Step step, IJob job) {
		if (!step.getActivity().equals(STRINGS[1])) {
			throw new RuntimeException(String.format(STRINGS[3], step.getClass().getSimpleName(), step.getActivity()));
		}
		StepConfigurationImpl configuration = ((StepImpl)step).getConfiguration();
		if (configuration != null && !(configuration instanceof ServerScriptStepConfiguration)) {
			throw new RuntimeException(STRINGS[4]);
		}
		ServerScriptStepConfiguration serverScriptStepConfiguration = (ServerScriptStepConfiguration) configuration;
		String script = serverScriptStepConfiguration == null ? null : serverScriptStepConfiguration.getScript();
		if (script == null || script.isEmpty())
			script = ScriptEnvironmentFactory.getScript(DefaultScript.Server);
		this.pnlScript.setScript(script);
	}
	
	/**
	 * Check if the panel has good values selected.
	 * @return Always true.
	 */
	@Override
	public boolean isPanelValid() {
		return true;
	}
	
	/**
	 * Save the current values on the GUI components to their respective values
	 * in the configuration, updating the configuration as appropriate.
	 */
	@Override
	public void saveStepConfiguration(Step step) {
		String script = pnlScript.getScript();
		ServerScriptStepConfiguration configuration = (ServerScriptStepConfiguration)((StepImpl)step).getConfiguration();
		if (configuration == null && script != null && !script.isEmpty()) {
			configuration = new ServerScriptStepConfiguration();
			((StepImpl)step).setConfiguration(configuration);
		}
		if (configuration != null) {
			configuration.setScript(script);
		}
	}
	
	private ScriptPanel pnlScript;
}
