package scanclient.util.translate;

import java.awt.Component;
import java.awt.Container;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.border.TitledBorder;
import javax.swing.text.JTextComponent;

import org.apache.log4j.Logger;

import scanclient.util.PropertiesEx;

/**
 * The messages of one language, read from a sectioned properties file ("[section]" then
 * "key=value" lines, UTF-8). A message missing there is taken from the default language's file;
 * one missing in both is NOT_FOUND. Message arguments are put in with String.format.
 */
public class Translator {
    private static final Logger LOG = Logger.getLogger(Translator.class);

    public static final String NOT_FOUND = "#NOT_FOUND#";

    /** Key suffix of a component's tool tip. */
    public static final String TOOLTIP_SUFFIX = ".tooltip";

    private final PropertiesEx messages;
    private final LangSetting setting;
    private final LangSetting defaultSetting;
    private PropertiesEx defaultMessages;

    public Translator(InputStream ins, LangSetting setting, LangSetting defaultSetting) throws IOException {
        this.messages = load(ins);
        this.setting = setting;
        this.defaultSetting = defaultSetting;
    }

    private static PropertiesEx load(InputStream ins) throws IOException {
        PropertiesEx p = new PropertiesEx("UTF-8");
        try {
            p.load(ins);
        } catch (RuntimeException e) {
            throw new IOException(e);
        }
        return p;
    }

    public LangSetting getLangSetting() {
        return setting;
    }

    private synchronized PropertiesEx getDefaultMessages() {
        if (defaultMessages == null && defaultSetting != null && defaultSetting != setting) {
            try (InputStream ins = defaultSetting.isExternal() ? new FileInputStream(defaultSetting.getFile())
                    : Translator.class.getClassLoader().getResourceAsStream(defaultSetting.getFile())) {
                defaultMessages = ins == null ? new PropertiesEx() : load(ins);
            } catch (IOException e) {
                LOG.error("Cannot read the default language file " + defaultSetting.getFile(), e);
                defaultMessages = new PropertiesEx();
            }
        }
        return defaultMessages;
    }

    private String lookup(String name, String section) {
        if (name == null) {
            return null;
        }
        String v = messages.getProperty(section, name);
        if (v == null) {
            PropertiesEx def = getDefaultMessages();
            if (def != null) {
                v = def.getProperty(section, name);
            }
        }
        return v;
    }

    /**
     * The message of that name in the section, with the arguments put in; NOT_FOUND when there is
     * none.
     */
    public String getTransMsg(String name, String section, Object... args) {
        String v = lookup(name, section);
        if (v == null) {
            LOG.debug("No translation for " + name + " in section " + section);
            return NOT_FOUND;
        }
        if (args != null && args.length > 0 && !(args.length == 1 && args[0] == null)) {
            try {
                return String.format(v, args);
            } catch (RuntimeException e) {
                LOG.warn("Bad arguments for message " + name + " in section " + section, e);
            }
        }
        return v;
    }

    /**
     * The items name_0 … name_(size-1) of a message array; a missing item is NOT_FOUND.
     */
    public String[] getTransArr(String name, String section, int size) {
        String[] res = new String[size];
        for (int i = 0; i < size; i++) {
            res[i] = getTransMsg(name + "_" + i, section);
        }
        return res;
    }

    /**
     * All messages of a section (the default language's under this language's).
     */
    public Map<String, String> getSectionEntries(String section) {
        Map<String, String> result = new HashMap<String, String>();
        PropertiesEx def = getDefaultMessages();
        for (PropertiesEx p : new PropertiesEx[] { def, messages }) {
            Map entries = p == null ? null : p.getSectionEntries(section);
            if (entries != null) {
                for (Object k : entries.keySet()) {
                    result.put((String) k, (String) entries.get(k));
                }
            }
        }
        return result;
    }

    /**
     * The constant's text: the key is its name, the section the simple name of its enum.
     */
    public String enumToString(Enum<?> e) {
        Class<?> c = e.getDeclaringClass();
        String v = lookup(e.name(), c.getSimpleName());
        return v != null ? v : e.name();
    }

    /**
     * Sets the texts of the named components of the container (recursively) and of the actions of
     * the map: the key is the component's name or the action's key, the section the one given,
     * else the container's name. A tool tip has the key name + TOOLTIP_SUFFIX. Components without a
     * translation keep their texts.
     */
    public void translate(Container container, String section, ActionMap actionMap) {
        if (section == null) {
            section = container.getName();
        }
        translateComponent(container, section);
        if (actionMap != null && actionMap.allKeys() != null) {
            for (Object key : actionMap.allKeys()) {
                Action a = actionMap.get(key);
                String v = lookup(String.valueOf(key), section);
                if (a != null && v != null) {
                    a.putValue(Action.NAME, v);
                }
                String tip = lookup(key + TOOLTIP_SUFFIX, section);
                if (a != null && tip != null) {
                    a.putValue(Action.SHORT_DESCRIPTION, tip);
                }
            }
        }
    }

    private void translateComponent(Component c, String section) {
        String name = c.getName();
        if (name != null) {
            String v = lookup(name, section);
            if (v != null) {
                if (c instanceof AbstractButton) {
                    ((AbstractButton) c).setText(v);
                } else if (c instanceof JLabel) {
                    ((JLabel) c).setText(v);
                } else if (c instanceof JTextComponent) {
                    ((JTextComponent) c).setText(v);
                } else if (c instanceof JComponent && ((JComponent) c).getBorder() instanceof TitledBorder) {
                    ((TitledBorder) ((JComponent) c).getBorder()).setTitle(v);
                }
            }
            String tip = lookup(name + TOOLTIP_SUFFIX, section);
            if (tip != null && c instanceof JComponent) {
                ((JComponent) c).setToolTipText(tip);
            }
        }
        if (c instanceof JMenu) {
            for (Component child : ((JMenu) c).getMenuComponents()) {
                translateComponent(child, section);
            }
        } else if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                translateComponent(child, section);
            }
        }
    }
}
