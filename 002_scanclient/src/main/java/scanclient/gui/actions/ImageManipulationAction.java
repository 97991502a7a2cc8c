/*
 * Base for image actions. It keeps the batch-actions implementor for subclasses and enables them
 * only when the selection consists solely of pages with images.
 */
package scanclient.gui.actions;

import java.util.List;

import scanclient.gui.IBatchActions;
import scanclient.model.Page;
import scanclient.model.WNode;

/**
 * Parent action for all image-related actions
 */
public abstract class ImageManipulationAction extends AbstractContextAction
{
	protected IBatchActions batchActionsImplementor;

	public ImageManipulationAction(ContextProvider contextProvider,
		IBatchActions actionsImplementor
	)
	{
		super(contextProvider);
		this.batchActionsImplementor = actionsImplementor;
	}

	@Override
	public boolean isContextActionEnabled()
	{
		List<WNode> selection = getSelection();

		return allNodesArePagesAndHaveImages(selection);
	}

	/**
	 * Returns false for a null or empty list, and on the first node that is not a Page, is an
	 * e-doc page, or lacks a full image.
	 */
	public static boolean allNodesArePagesAndHaveImages(List<WNode> selection)
	{
		if (selection == null || selection.isEmpty())
		{
			return false;
		}

		for (WNode node : selection)
		{
			if (!(node instanceof Page))
			{
				return false;
			}

			Page page = (Page) node;

			if (!page.isEDoc() && page.getFullImageExists())
			{
				continue;
			}

			return false;
		}

		return true;
	}
}
