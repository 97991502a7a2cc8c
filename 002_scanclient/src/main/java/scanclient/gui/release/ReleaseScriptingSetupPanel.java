/*
 * Shows two script editors in tabs, one for an init script and one for a release script, and moves
 * their text to and from release parameter definitions. init scans the parameter list and keeps
 * the definitions whose names match STRINGS[2] and STRINGS[0]. It loads their values into the
 * editors, or a default script when a value is blank. getValues later pairs those same definition
 * objects with whatever text the editors hold, so init must run first. setEnabledComponent toggles
 * either editor and switches the selected tab on the event thread, while applyTheme passes the
 * theme to both editors.
 */
package scanclient.gui.release;

import java.awt.Component;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import scanclient.gui.admin.model.ScriptPanel;
import scanclient.gui.theme.GuiTheme;
import scanclient.gui.theme.ThemableComponent;

import daltetec.gui.components.PanelEx;
import daltetec.model.release.IInfoProvider;
import daltetec.model.release.IReleaseConfigurationPanel;
import daltetec.model.release.IServerValidator;
import daltetec.model.release.ReleaseParam;
import daltetec.scripting.DefaultScript;
import daltetec.scripting.ScriptEnvironmentFactory;

public class ReleaseScriptingSetupPanel extends PanelEx implements IReleaseConfigurationPanel, ThemableComponent
{
// <editor-fold defaultstate="collapsed" desc=" Methods ">

    public ReleaseScriptingSetupPanel()
    {
        // Components must exist before translate runs, because translate works on the built
        // component tree.
        initComponents();
        translate();
    }

    @Override
    public void applyTheme(GuiTheme theme)
    {
        pnlScriptInit.applyTheme(theme);
        pnlScriptRelease.applyTheme(theme);
    }

    @Override
    public void init(List<ReleaseParam.Def> params, boolean releaseBatchLabel, IServerValidator validator, IInfoProvider infoProvider)
    {
        this.infoProvider = infoProvider;
        isDestination = releaseBatchLabel;
        // Both name checks run for every parameter, so if several parameters share a matching
        // name, the last one wins. It becomes the remembered definition and its script stays in
        // the editor.
        for (ReleaseParam.Def param : params)
        {
            if (param.getName().equals(STRINGS[2]))
            {
                String script = param.getValue();
                // A null or empty value is replaced by the factory's default init script. The
                // parameter definition is still remembered, so getValues writes the default back
                // if the user leaves it unchanged.
                if (script == null || script.isEmpty())
                {
                    script = ScriptEnvironmentFactory.getScript(DefaultScript.ExportInit);
                }
                scriptInitParam = param;
                pnlScriptInit.setScript(script);
            }
            if (param.getName().equals(STRINGS[0]))
            {
                String script = param.getValue();
                if (script == null || script.isEmpty())
                {
                    script = ScriptEnvironmentFactory.getScript(DefaultScript.ExportRelease);
                }
                scriptReleaseParam = param;
                pnlScriptRelease.setScript(script);
            }
        }
    }

    @Override
    public Map<ReleaseParam.Def, String> getValues()
    {
        // A new map is built on each call. It holds exactly the two remembered definitions as
        // keys, each mapped to the current editor text.
        Map<ReleaseParam.Def, String> parValues = new HashMap<ReleaseParam.Def, String>();
        parValues.put(scriptInitParam, pnlScriptInit.getScript());
        parValues.put(scriptReleaseParam, pnlScriptRelease.getScript());
        return parValues;
    }

    @Override
    public boolean useComponentsAnnotations()
    {
        return false;
    }

    @Override
    public void setEnabledComponent(String name, boolean enabled)
    {
        // The flag is stored in a field and read only when the runnable runs on the event thread.
        // A second call made before that run changes the value the first runnable sees.
        if (name.equals(STRINGS[2]))
        {
            initScriptEnabled = enabled;
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    // Tab 0 holds the init editor and tab 1 the release editor. Enabling init
                    // selects tab 0, and disabling it selects tab 1.
                    jTabbedPane1.setSelectedComponent(jTabbedPane1.getComponent(initScriptEnabled ? 0 : 1));
                    jTabbedPane1.getComponent(initScriptEnabled ? 0 : 1).requestFocus();

                    // Only the editor's child components are enabled or disabled; the ScriptPanel
                    // itself keeps its own enabled state.
                    Component[] components = pnlScriptInit.getComponents();
                    for (Component component1 : components)
                    {
                        component1.setEnabled(initScriptEnabled);
                    }
                }
            });
            return;
        }

        if (name.equals(STRINGS[0]))
        {
            releaseScriptEnabled = enabled;
            SwingUtilities.invokeLater(new Runnable()
            {

                @Override
                public void run()
                {
                    // This mirrors the init branch: enabling release selects tab 1, and disabling
                    // it selects tab 0.
                    jTabbedPane1.setSelectedComponent(jTabbedPane1.getComponent(releaseScriptEnabled ? 1 : 0));
                    jTabbedPane1.getComponent(releaseScriptEnabled ? 1 : 0).requestFocus();

                    Component[] components = pnlScriptRelease.getComponents();
                    for (Component component1 : components)
                    {
                        component1.setEnabled(releaseScriptEnabled);
                    }

                }
            });
        }
    }

    @Override
    public boolean validateRC()
    {
        return true;
    }

    @Override
    public String prePublishFieldsValidate(IInfoProvider infoProvider)
    {
        return null;
    }

    @SuppressWarnings("unchecked")
    private void initComponents()
    {

        jTabbedPane1 = new JTabbedPane();
        pnlScriptInit = new ScriptPanel();
        pnlScriptRelease = new ScriptPanel();
        // The panel's minimum size is 650x350 and its preferred size is 733x428. The tab pane's
        // preferred size of 650x350 is also copied to the init editor below.
        setMinimumSize(new Dimension(650, 350));
        setName(STRINGS[4]);
        setPreferredSize(new Dimension(733, 428));
        jTabbedPane1.setName(STRINGS[6]);
        jTabbedPane1.setPreferredSize(new Dimension(650, 350));
        pnlScriptInit.setName(STRINGS[7]);
        pnlScriptInit.setPreferredSize(jTabbedPane1.getPreferredSize());
        // Tab titles come from the Swing Application Framework resource bundle for this class,
        // looked up by the keys STRINGS[1] and STRINGS[5].
        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(ReleaseScriptingSetupPanel.class);
        jTabbedPane1.addTab(resourceMap.getString(STRINGS[1]), pnlScriptInit);
        pnlScriptRelease.setName(STRINGS[3]);
        jTabbedPane1.addTab(resourceMap.getString(STRINGS[5]), pnlScriptRelease);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jTabbedPane1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jTabbedPane1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
    }// </editor-fold>

    /**
     * Decodes one segment of length-prefixed, XOR-masked strings into the target array
     * and returns the next free index.
     */
    private static int decodeStrings(String[] target, int index, String data, char firstLength, int key)
    {
        int[] mask = {186, 195, 87, 122, 149, 8, 85};
        // The first string's length is passed in. Each later length is read from the single
        // character just before that string.
        int length = firstLength;
        // pos starts at -1 so that the pos++ at the top of the loop lands on 0 for the first
        // string and steps past each length character after that. For example, lengths 3 and 2
        // need 6 data characters: the first string reads 0 to 3, the length is read at 3, the
        // second string reads 4 to 6, and pos reaches 6, so the method returns index plus 2.
        int pos = -1;
        while (true)
        {
            pos++;
            char[] chars = data.substring(pos, pos + length).toCharArray();
            for (int i = 0; i < chars.length; i++)
            {
                // Each character is XORed with the key combined with a seven-entry mask. The mask
                // index restarts at 0 for every string.
                chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
            }
            target[index++] = new String(chars).intern();
            pos += length;
            if (pos >= data.length())
            {
                return index;
            }
            length = data.charAt(pos);
        }
    }
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc=" Members declaration ">
    private static final String[] STRINGS;

    static
    {
        // The two segments together must fill all eight slots. The second segment starts writing
        // at the index the first one returned.
        String[] strings = new String[8];
        int count = decodeStrings(strings, 0, "", '\r', 98);
        decodeStrings(strings, count, "", '\f', 81);
        STRINGS = strings;
    }

    private static Logger logger = Logger.getLogger(ReleaseScriptingSetupPanel.class);
    private boolean isDestination = false;
    private IInfoProvider infoProvider;
    private ReleaseParam.Def scriptInitParam;
    private ReleaseParam.Def scriptReleaseParam;
    private boolean initScriptEnabled = false;
    private boolean releaseScriptEnabled = false;

    private JTabbedPane jTabbedPane1;
    private ScriptPanel pnlScriptInit;
    private ScriptPanel pnlScriptRelease;
// </editor-fold>    

}
