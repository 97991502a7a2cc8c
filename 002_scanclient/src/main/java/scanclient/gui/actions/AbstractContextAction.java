package scanclient.gui.actions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

import com.miriria.tc.model.object.ActionType;

import scanclient.model.Batch;
import scanclient.model.WNode;

import daltetec.gui.GuiConfig;

/**
 * An action on the nodes selected in the batch tree (or on the node the context menu was opened
 * on), as the context provider gives them.
 */
@SuppressWarnings("serial")
public abstract class AbstractContextAction extends AbstractAction
{
    private final ContextProvider contextProvider;

    protected AbstractContextAction(ContextProvider contextProvider)
    {
        this.contextProvider = contextProvider;
    }

    /** The key of the action's name in the translations. */
    protected abstract String getI18NKey();

    public abstract ActionType getActionType();

    /** Whether the action can run on the current selection. */
    public abstract boolean isContextActionEnabled();

    /** Whether the action is offered at all for the current selection. */
    public boolean isAvailable()
    {
        return true;
    }

    /** The properties of the action that the scripts see when they check it; none by default. */
    public Map<String, Object> getActionProperties()
    {
        return new HashMap<String, Object>();
    }

    public List<WNode> getSelection()
    {
        return contextProvider.getSelection();
    }

    public WNode getActionNode()
    {
        return contextProvider.getActionNode();
    }

    /** The selected batch when it is the only selection and holds no node yet, else null. */
    protected Batch getSingleEmptyBatch()
    {
        Batch batch = contextProvider.getSingleBatch();
        return batch != null && batch.getChildCount() == 0 ? batch : null;
    }

    /** Names the action by the translation of the key. */
    protected void setInternationalizedName(String key)
    {
        putValue(Action.NAME, getTransMsg(key));
    }

    /** Gives the action the first letter of its name as its mnemonic. */
    protected void setMnemonic()
    {
        Object name = getValue(Action.NAME);
        if (name != null && !name.toString().isEmpty())
            putValue(Action.MNEMONIC_KEY, (int) Character.toUpperCase(name.toString().charAt(0)));
    }

    /** Names the action anew in the current language. */
    public void translate()
    {
        String key = getI18NKey();
        if (key != null)
            setInternationalizedName(key);
    }

    protected String getTransMsg(String key, Object... args)
    {
        return GuiConfig.getTransMsg(key, getClass().getSimpleName(), args);
    }

    protected void fireInternalBatchStructureModified(InternalBatchStructureModifiedEvent event)
    {
        EventBus.getInstance().fireInternalBatchStructureModified(event);
    }

    /** The icon that the action shows on a toolbar button. */
    public void setToolbarIcon(Icon icon)
    {
        putValue(Action.SMALL_ICON, icon);
    }
}
