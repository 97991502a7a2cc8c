/*
 * Applies the application's translations to JIDE docking frames and search components. Each
 * docking frame takes its title, side and tab titles and the texts of its title-bar actions from
 * GuiConfig. Each PanelEx inside a frame is then asked to translate itself. The installSearchable
 * factories return JIDE searchables whose UI strings come from the "Jide.Searchable" section, and
 * installSearchableBar binds a keystroke that opens a localized search bar.
 */
package daltetec.gui.utils;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockingManager;
import com.jidesoft.swing.ComboBoxSearchable;
import com.jidesoft.swing.ListSearchable;
import com.jidesoft.swing.Searchable;
import com.jidesoft.swing.SearchableBar;
import com.jidesoft.swing.TableSearchable;
import com.jidesoft.swing.TextComponentSearchable;
import com.jidesoft.swing.TreeSearchable;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

import org.apache.log4j.Logger;

import daltetec.gui.GuiConfig;
import daltetec.gui.components.PanelEx;

public class JideLocalizeUtils {

    private static Logger logger = Logger.getLogger(JideLocalizeUtils.class);


    /**
     * Translates every frame the manager knows, then every PanelEx nested anywhere in that frame's
     * content pane.
     */
    public static void translateDockingManager(DockingManager dockingManager) {
        Collection<String> frameNames = dockingManager.getAllFrames();
        for (String frameName : frameNames) {
            DockableFrame df = dockingManager.getFrame(frameName);
            translateDockableFrame(df);

            for (Component c : ComponentUtils.getDescendantsOfClass(PanelEx.class, df.getContentPane())) {
                ((PanelEx) c).translate();
            }
        }
    }


    public static void translateDockableFrame(DockableFrame df) {
        GuiConfig.translate(df, df.getName());
        // The title is read after GuiConfig.translate, so the side and tab titles copy the
        // translated text and match the frame title.
        String title = df.getTitle();
        df.setSideTitle(title);
        df.setTabTitle(title);

        translateDockableFrameAction("close", df.getCloseAction());
        translateDockableFrameAction("floating", df.getFloatingAction());
        translateDockableFrameAction("autohide", df.getAutohideAction());
        translateDockableFrameAction("maximize", df.getMaximizeAction());
        translateDockableFrameAction("dockable", df.getDockableAction());
        translateDockableFrameAction("hideAutohide", df.getHideAutohideAction());
    }


    /**
     * Looks up three keys per action in the "Jide.DockableFrameTitlePane" section; for "close"
     * these are DockableFrameTitlePane.closeText, closeTooltip and closeMnemonic.
     */
    private static void translateDockableFrameAction(String actionName, Action action) {

        String name = GuiConfig.getTransMsg("DockableFrameTitlePane." + actionName + "Text", "Jide.DockableFrameTitlePane");
        String tooltip = GuiConfig.getTransMsg("DockableFrameTitlePane." + actionName + "Tooltip", "Jide.DockableFrameTitlePane");
        String mnemonic = GuiConfig.getTransMsg("DockableFrameTitlePane." + actionName + "Mnemonic", "Jide.DockableFrameTitlePane");
        action.putValue(Action.NAME, name);
        action.putValue(Action.SHORT_DESCRIPTION, tooltip);
        // The mnemonic string is parsed as an AWT keystroke and its key code is stored; if parsing
        // fails, a warning is logged and the name and tooltip set above are kept.
        try {
            action.putValue(Action.MNEMONIC_KEY, KeyStroke.getAWTKeyStroke(mnemonic).getKeyCode());
        } catch (Exception e) {
            logger.warn("invalid mnemonic key (lng value: " + mnemonic + ") for action=" + actionName + " : " + e.getMessage());
        }
    }

    /**
     * Installa una SearchableBar localizzata, aperta con keyStroke tramite l'installer indicato.
     */
    public static SearchableBar installSearchableBar(Searchable searchable, KeyStroke keyStroke, SearchableBar.Installer installer) {
        // The searchable's component must be a JComponent, since the binding below casts it.
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the keystroke work while focus is in the
        // component or any of its children.
        final SearchableBar searchableBar = new LocalizedSearchableBar(searchable);
        searchableBar.setInstaller(installer);
        // Register key event
        ((JComponent) searchable.getComponent()).registerKeyboardAction(new AbstractAction() {

            private static final long serialVersionUID = 8328919754409621715L;

			@Override
            public void actionPerformed(ActionEvent e) {
                // The bar is opened first and its field is focused afterwards, because the field
                // can only take focus once the bar is shown.
                searchableBar.getInstaller().openSearchBar(searchableBar);
                searchableBar.focusSearchField();
            }
        }, keyStroke, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        return searchableBar;
    }


    /**
     * Each installSearchable overload wraps its component in the matching JIDE searchable and
     * routes resource lookups to the "Jide.Searchable" section, so prompts and messages follow the
     * application language.
     */
    public static TreeSearchable installSearchable(final JTree tree) {
        return new TreeSearchable(tree) {

            @Override
            protected String getResourceString(String key) {
                return GuiConfig.getTransMsg(key, "Jide.Searchable");
            }
        };
    }


    /**
     * Same as the tree variant, for a table.
     */
    public static TableSearchable installSearchable(final JTable table) {
        return new TableSearchable(table) {

            @Override
            protected String getResourceString(String key) {
                return GuiConfig.getTransMsg(key, "Jide.Searchable");
            }
        };
    }


    /**
     * Same as the tree variant, for a list.
     */
    public static ListSearchable installSearchable(final JList list) {
        return new ListSearchable(list) {

            @Override
            protected String getResourceString(String key) {
                return GuiConfig.getTransMsg(key, "Jide.Searchable");
            }
        };
    }


    /**
     * Same as the tree variant, for a combo box.
     */
    public static ComboBoxSearchable installSearchable(final JComboBox combobox) {
        return new ComboBoxSearchable(combobox) {

            @Override
            protected String getResourceString(String key) {
                return GuiConfig.getTransMsg(key, "Jide.Searchable");
            }
        };
    }


    /**
     * Same as the tree variant, for a text component.
     */
    public static TextComponentSearchable installSearchable(final JTextComponent textComponent) {
        return new TextComponentSearchable(textComponent) {

            @Override
            protected String getResourceString(String key) {
                return GuiConfig.getTransMsg(key, "Jide.Searchable");
            }
        };
    }

}
