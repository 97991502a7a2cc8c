package scanclient.gui.release;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import daltetec.gui.components.PanelEx;
import daltetec.model.release.IInfoProvider;
import daltetec.model.release.IReleaseConfigurationPanel;
import daltetec.model.release.IServerValidator;
import daltetec.model.release.ReleaseParam;

public class ReleaseSetupDefaultPanel extends PanelEx  implements IReleaseConfigurationPanel {
    
    protected List<ReleaseParam.Def> parameters;
    protected boolean isDestination = false;
    protected Map<Component, String> componentPropertyMap = new HashMap<Component, String>();
    protected Map<ReleaseParam.Def, JTextField> paramFields = new HashMap<ReleaseParam.Def, JTextField>();
    
    public ReleaseSetupDefaultPanel() {
        initComponents();
        MigLayout layout = new MigLayout(uiStrings[5], uiStrings[4], "");
        pnlParams.setLayout(layout);
    }
    
    @Override
    public void init(List<ReleaseParam.Def> parameters, boolean isDestination, 
            IServerValidator serverValidator, IInfoProvider infoProvider) {
        
        this.isDestination = isDestination;
        this.parameters = parameters;
        buildUI(parameters);
    }
    
    
    @Override
    public boolean useComponentsAnnotations() {
        return false;
    }
    
    @Override
    public void setEnabledComponent(String paramName, boolean isEnable) {
        for (Map.Entry<Component, String> entry : componentPropertyMap.entrySet()) {
			if (entry.getValue().equals(paramName)) {
                Component component = entry.getKey();
                component.setEnabled(isEnable);
            }
        }
    }
    
    protected void buildUI(List<ReleaseParam.Def> parameters) {
        pnlParams.removeAll();
        componentPropertyMap.clear();
        for (ReleaseParam.Def parameter : parameters) {
            String label = parameter.getDisplayName();
            if (label == null || label.equals("")) {
                label = parameter.getName();
            }
            JLabel lblKey = new JLabel(label);
            if (parameter.isRequired() || parameter.isInit()) {
                lblKey.setFont(lblKey.getFont().deriveFont(Font.BOLD));
            }
            if (parameter.isInit()) {
                lblKey.setForeground(new Color(0x800000));
            }
            pnlParams.add(lblKey);
            componentPropertyMap.put(lblKey, parameter.getName());
            
            JTextField tfParam;
            if (parameter.isPassword()) {
                tfParam = new JPasswordField();
            } else {
                tfParam = new JTextField();
            }
            
            String value = (parameter.getValue() != null) ? parameter.getValue() : "";
            tfParam.setText(value);
            if (parameter.isInit() && !isDestination) {
                tfParam.setEditable(false);
            }
            pnlParams.add(tfParam);
            componentPropertyMap.put(tfParam, parameter.getName());
            paramFields.put(parameter, tfParam);
        }
    }
    
    @Override
    public Map<ReleaseParam.Def, String> getValues() {
        Map<ReleaseParam.Def, String> values = new HashMap<ReleaseParam.Def, String>();
        for (Map.Entry<ReleaseParam.Def, JTextField> entry : paramFields.entrySet()) {
            values.put(entry.getKey(), entry.getValue().getText().trim());
        }
        return values;
    }
    
	protected boolean validateForDestination() {
        Map<ReleaseParam.Def, String> values = getValues();
        for (Map.Entry<ReleaseParam.Def, String> entry : values.entrySet()) {
            ReleaseParam.Def param = entry.getKey();
            String value = entry.getValue();
            if (param.isInit() && value.equals("")) {
                return false;
            }
        }
        return true;
    }
    
	protected boolean validateForConfiguration() {
        Map<ReleaseParam.Def, String> values = getValues();
        for (Map.Entry<ReleaseParam.Def, String> entry : values.entrySet()) {
            ReleaseParam.Def param = entry.getKey();
            String value = entry.getValue();
            if (param.isRequired() && value.equals("")) {
                return false;
            }
        }
        return true;
    }
    
    
    
    @Override
    public boolean validateRC() {
        if (isDestination && !validateForDestination()) {
            JOptionPane.showMessageDialog(this, getTransMsg(uiStrings[3], new Object[0]));
            return false;
        }
        if (!isDestination && !validateForConfiguration()) {
            JOptionPane.showMessageDialog(this, getTransMsg(uiStrings[1], new Object[0]));
            return false;
        }
        return true;
    }

    @Override
    public String prePublishFieldsValidate(IInfoProvider infoProvider) {
        return null;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    
	private void initComponents() {
		pnlParams = new JPanel();

		setName(uiStrings[0]); // NOI18N
		pnlParams.setName(uiStrings[2]); // NOI18N

		final GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(Alignment.LEADING)
				.addComponent(pnlParams, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 411, Short.MAX_VALUE)
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(Alignment.LEADING)
				.addComponent(pnlParams, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
		);
	}
    
    
	private JPanel pnlParams;
    
	private static final String[] uiStrings;
	// Decodes the UI string table: two encoded sources, each a run of
	// length-prefixed chunks XORed with a per-source key and a 7-entry mask.
	static {
	int _ui = 0;
	String[] _uis = new String[6];
	String[] _uisources = { "", "" };
	char[] _uifirst = { '\u0004', '\r' };
	int[] _uikeys = { 168, 136 };
	int[] _uimask = { 14, 163, 89, 196, 38, 133, 37 };
	for (int _uipart = 0; _uipart < 2; _uipart++) {
		String _uip = _uisources[_uipart];
		int _uil = _uip.length();
		char _uic = _uifirst[_uipart];
		int _uii = -1;
		while (true) {
			_uii++;
			char[] _uisc = _uip.substring(_uii, _uii + _uic).toCharArray();
			for (int _uisci = 0, _uiscl = _uisc.length; _uisci < _uiscl; ++_uisci) {
				_uisc[_uisci] ^= _uikeys[_uipart] ^ _uimask[_uisci % 7];
			}
			_uis[_ui++] = new String(_uisc).intern();
			_uii += _uic;
			if (_uii >= _uil) {
				break;
			}
			_uic = _uip.charAt(_uii);
		}
	}
	uiStrings = _uis;
	}
	}
