/*
 * Embeds a Swing renderer component in each vertex of a JGraphX graph. createComponents asks the
 * StepRendererFactory for a renderer for the cell's Step. It then wires that renderer to this
 * component, the shared StepActionsDelegate and the cell. Edges, and steps with no renderer, get
 * no component. The selection handler skips refreshing while it is hidden.
 */
package scanclient.gui.admin.model.workflowvis;

import com.miriria.workflow.Step;
import com.mxgraph.model.mxCell;
import com.mxgraph.swing.handler.mxSelectionCellsHandler;
import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.view.mxCellState;
import com.mxgraph.view.mxGraph;

import java.awt.Component;

public class CustomSwingGraphComponent extends mxGraphComponent
{
	private StepActionsDelegate stepActionsDelegate;
	private StepRendererFactory stepRendererFactory;
	
	public CustomSwingGraphComponent(mxGraph graph, StepActionsDelegate stepActionsDelegate, StepRendererFactory stepRendererFactory)
	{
		super(graph);
		this.stepActionsDelegate = stepActionsDelegate;
		this.stepRendererFactory = stepRendererFactory;
	}

	@Override
	public Component[] createComponents(mxCellState state)
	{
		// Returning null for edges means only vertices get an embedded component.
		if (!getGraph().getModel().isVertex(state.getCell()) ) return null;
			
		// Every vertex value must be a Step; any other value type throws ClassCastException.
		Step mxcell = (Step)((mxCell) state.getCell()).getValue();
		
		BaseStepRenderer renderer = stepRendererFactory.getRendererForStep(mxcell);
		
		if(renderer == null) return null;
		
		// Each renderer is wired up here so its actions reach the shared delegate and it knows its
		// own cell.
		renderer.setGraphComponent(this);
		renderer.setActionsDelegate(stepActionsDelegate);
		renderer.setCell((mxCell)state.getCell());

		return new Component[] { renderer };
	}
	
	
	protected mxSelectionCellsHandler createSelectionCellsHandler()
	{
		return new mxSelectionCellsHandler(this)
		{
			public void refresh() 
			{
				// A hidden handler skips recomputing selection handles that nobody can see.
				if(!isVisible()) return;
			    super.refresh();
			}
		};
	}
	
	
}
