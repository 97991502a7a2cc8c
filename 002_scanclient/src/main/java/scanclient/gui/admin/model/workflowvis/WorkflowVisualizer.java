package scanclient.gui.admin.model.workflowvis;

import com.miriria.workflow.BranchingStep;
import com.miriria.workflow.BranchingStep.Branch;
import com.miriria.workflow.LinearStep;
import com.miriria.workflow.Step;
import com.miriria.workflow.Workflow;
import com.mxgraph.layout.hierarchical.mxHierarchicalLayout;
import com.mxgraph.model.mxCell;
import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.util.mxConstants;
import com.mxgraph.util.mxEventObject;
import com.mxgraph.util.mxEventSource;
import com.mxgraph.util.mxPoint;
import com.mxgraph.util.mxRectangle;
import com.mxgraph.util.mxUtils;
import com.mxgraph.view.mxGraph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

import scanclient.util.ImageUtils;

import daltetec.gui.GuiConfig;
import daltetec.gui.utils.SwingUtils;
import daltetec.util.Errors;

/**
 * Facade to hide the details of working with the ThirdParty library that draws
 * the workflows.
 *
 */
public class WorkflowVisualizer
{
   public static final String ACTION_CLASSIFICATION_DESIGNER;

   private Workflow      _workflow;

   private Color         _backgroundColor   = Color.WHITE;
   private Color         _edgeColor         = new Color( 52, 101, 213 );

   private StepActionsDelegate _actionsDelegate;

   private static Icon _designerIcon;

   public WorkflowVisualizer( final StepActionsDelegate actionsDelegate )
   {
      _actionsDelegate = actionsDelegate;
   }

   /**
    *
    * @param w
    *           Workflow. can be null.
    */
   public void setWorkflow( Workflow w )
   {
      _workflow = w;

      // reset the graph, so the graph will get recreated on the next request.
      _graph = null;

      // force it to create it now if it doesn't yet
      getGraphComponent().setGraph( getGraph() );
      layout();
      getGraphComponent().refresh();
   }

   private mxGraph _graph;

   public mxGraph getGraph()
   {
      if ( _graph != null )
      {
         return _graph;
      }

      _graph = new mxGraph();
      _graph.getStylesheet().getDefaultVertexStyle().put( mxConstants.STYLE_NOLABEL, "" );

      _graph.setAllowLoops( true );

      if ( _workflow != null )
      {
         _graph.getModel().beginUpdate();
         try
         {
            _stepCells = new IdentityHashMap<>();
            _edgesAdded = new HashSet<>();

            Step initialStep = _workflow.getInitialStep();
            addStep( initialStep );
            addEdges( initialStep );
         }
         finally
         {
            _graph.getModel().endUpdate();
         }
      }

      _graph.getSelectionModel().setSingleSelection( false );
      _graph.setCellsEditable( false );
      _graph.setCellsMovable( true );
      _graph.setCellsResizable( false );
      _graph.setCellsDisconnectable( false );
      _graph.setCellsDeletable( false );
      _graph.setCellsBendable( false );
      _graph.getSelectionModel().addListener( null, new mxEventSource.mxIEventListener()
      {
         @Override
         public void invoke( Object sender, mxEventObject evt )
         {
            fireSelectionChanged();
         }
      } );

      applyEdgeDefaults();

      return _graph;
   }

   // /////////
   // map of Steps to JGraph Cells:
   // used to ensure we reuse the same cell for a Step if it is reachable from more than one step.
   // the map key is the Step and the value is the Cell.
   // we use an IdentityHashMap so that ( a.equals( b ) && a != b ) happens to work correctly here.
   private IdentityHashMap<Step, Object> _stepCells;

   /**
    * Add the specified step to the previously initialized _graph, then add its successors: the linear successor of a
    * LinearStep, or the target of each branch of a BranchingStep.
    *
    * @param step
    */
   private void addStep( Step step )
   {
      // we've already been handled. haha.
      if ( _stepCells.containsKey( step ) )
      {
         return;
      }

      Object parent = _graph.getDefaultParent();
      BaseStepRenderer prototypeRenderer = getPrototypeRendererForStep( step );
      Dimension size = prototypeRenderer.getPreferredSize();
      Object v1 = null;

      // configure the perimeter for this cell. we tweak the shape of branches.
      String perimeterStyle = prototypeRenderer.getPerimeterStyle();
      StringBuilder builder = new StringBuilder( strings[3] );
      if ( perimeterStyle != null )
      {
         builder.append( "" ).append( perimeterStyle );
      }
      String style = builder.toString();

      final double OFFSET = 20; // the initial offset in the pane, so things don't start off at the boundary and get cut
                                // off.
      v1 = _graph.insertVertex( parent, null, null, OFFSET, OFFSET, size.getWidth(), size.getHeight(), style );
      if ( v1 == null )
      {
         // in theory, if v1 is null, the call to insertVertex should have thrown an exception so this shouldn't happen.
         // but if it does, we make no further requests to _graph.
         return;
      }

      if ( v1 instanceof mxCell )
      {
         // the value of the vertex is the Step itself.
         ( (mxCell)v1 ).setValue( step );
      }

      // ensure that Edge labels, if/when they are added later by #addEdges, don't muck up the custom label renderer we
      // use.
      _graph.getView().getState( v1, true ).setLabelBounds( null );

      // keep track of the Step->Cell relationship
      _stepCells.put( step, v1 );

      // now look in the successors (if any) and see if we have any more nodes to add(perhaps terminated by branching).
      if ( step instanceof LinearStep )
      {
         Step nextStep = ( (LinearStep)step ).getNextStep();
         if ( nextStep != null )
         {
            addStep( nextStep );
         }
      }
      else if ( step instanceof BranchingStep )
      {
         BranchingStep bs = (BranchingStep)step;
         Set<Branch> branches = bs.getBranches();
         for ( Branch branch : branches )
         {
            Step branchStep = branch.getStep();
            addStep( branchStep );
         }
      }
   }

   private void addEdges( Step step )
   {
      if ( step instanceof BranchingStep )
      {
         addBranches( (BranchingStep)step );
         return;
      }

      // reinterpret the step as a LinearStep. we know it is one, otherwise we would have called addBranches earlier.
      LinearStep linearStep = (LinearStep)step;

      // if linearStep has no cell, nothing to do.
      if ( !_stepCells.containsKey( linearStep ) )
      {
         return;
      }

      // prevent duplicate edges
      if ( _edgesAdded.contains( step ) )
      {
         return;
      }
      _edgesAdded.add( linearStep );

      Object v1 = _stepCells.get( linearStep );
      Object parent = _graph.getDefaultParent();

      Step nextStep = linearStep.getNextStep();
      if ( _stepCells.containsKey( nextStep ) )
      {
         Object v2 = _stepCells.get( nextStep );
         _graph.insertEdge( parent, null, null, v1, v2 );

         // now add edges between the Cells that correspond to the successor of the Step and any subsequent Steps.
         addEdges( nextStep );
      }
   }

   // used to prevent duplicate edges.
   private HashSet<Step> _edgesAdded;

   /**
    * Adds an edge, labelled with the branch name, from the branching step to the step of each of its branches.
    * 
    * @param branchingStep
    */
   private void addBranches( BranchingStep branchingStep )
   {
      // if branchingStep has no cell, nothing to do. stop.
      if ( !_stepCells.containsKey( branchingStep ) )
      {
         return;
      }

      // prevent duplicate edges
      if ( _edgesAdded.contains( branchingStep ) )
      {
         return;
      }
      _edgesAdded.add( branchingStep );

      Object v1 = _stepCells.get( branchingStep );
      Object parent = _graph.getDefaultParent();

      Set<Branch> branches = branchingStep.getBranches();

      for ( Branch branch : branches )
      {
         Step branchStep = branch.getStep();

         // if the step has no cell, simply don't draw an edge.
         if ( !_stepCells.containsKey( branchStep ) )
         {
            continue;
         }

         Object v2 = _stepCells.get( branchStep );
         _graph.insertEdge( parent, null, branch.getName(), v1, v2 );

         addEdges( branchStep );
      }
   }

   public mxGraphComponent graphComponent;

   public mxGraphComponent getGraphComponent()
   {
      if ( graphComponent != null )
      {
         return graphComponent;
      }

      graphComponent = new CustomSwingGraphComponent( getGraph(), _actionsDelegate, getStepRendererFactory() );

      graphComponent.setConnectable( false );
      graphComponent.getSelectionCellsHandler().setVisible( false );
      graphComponent.getViewport().setOpaque( true );
      graphComponent.getViewport().setBackground( Color.WHITE );

      // set up a layout on the workflow and center it.
      layout();

      graphComponent.addComponentListener( new ComponentAdapter()
      {
         @Override
         public void componentResized( ComponentEvent e )
         {
            centerGraph();
         }
      } );

      return graphComponent;
   }

   private ArrayList<WorkflowGraphSelectionListener> listeners = new ArrayList<WorkflowGraphSelectionListener>();

   public void addGraphSelectionListener( WorkflowGraphSelectionListener listener )
   {
      listeners.add( listener );
   }

   private void fireSelectionChanged()
   {
      List<Step> selection = new ArrayList<Step>();
      Object[] cells = getGraph().getSelectionCells();
      if ( cells != null )
      {
         for ( Object cell : cells )
         {
            if ( cell instanceof mxCell && ( (mxCell)cell ).getValue() instanceof Step )
            {
               Object o = ( (mxCell)cell ).getValue();
               selection.add( (Step)o );
            }
         }
      }

      for ( WorkflowGraphSelectionListener listener : listeners )
      {
         listener.selectedNodesChanged( selection );
      }
   }

   private StepRendererFactory getStepRendererFactory()
   {
      if ( _stepRendererFactory != null )
      {
         return _stepRendererFactory;
      }

      _stepRendererFactory = new StepRendererFactory()
      {
         @Override
         public BaseStepRenderer getRendererForStep( Step step )
         {
            return getPrototypeRendererForStep( step );
         }
      };

      return _stepRendererFactory;
   }

   private BaseStepRenderer getPrototypeRendererForStep( Step step )
   {
      BaseStepRenderer stepRenderer = null;
      if ( step instanceof LinearStep )
      {
         stepRenderer = new LinearStepRenderer( null );
         stepRenderer.setStep( step );
         ( (LinearStepRenderer)stepRenderer ).setNameCaption( _nameCaption );
      }
      else if ( step instanceof BranchingStep )
      {
         if ( isKnownActivity( step ) )
         {
            stepRenderer = new LinearStepRenderer( null );
            stepRenderer.setStep( step );
         }
         else
         {
            stepRenderer = new BranchRenderer( null );
            stepRenderer.setStep( step );
         }
      }
      if ( step.getActivity().equalsIgnoreCase( strings[7] ) )
      {
         stepRenderer.addCustomAction( ACTION_CLASSIFICATION_DESIGNER,
               GuiConfig.getTransMsg( strings[6], strings[10] ), _designerIcon );
      }

      return stepRenderer;
   }

   private boolean isKnownActivity( Step step )
   {
      String activity = step.getActivity();
      if ( activity == null )
      {
         return false;
      }

      boolean isKnown = activity.equalsIgnoreCase( strings[16] )
            || activity.equalsIgnoreCase( strings[15] )
            || activity.equalsIgnoreCase( strings[14] )
            || activity.equalsIgnoreCase( strings[0] );
      return isKnown;

   }

   private StepRendererFactory _stepRendererFactory;

   public void setSelectedSteps( List<? extends Step> steps )
   {
      List<Object> cells = new ArrayList<Object>();
      if ( steps != null )
      {
         for ( Step step : steps )
         {
            Object cell = _stepCells.get( step );
            if ( cell != null )
            {
               cells.add( cell );
            }
         }
      }
      getGraph().setSelectionCells( cells );
   }

   public void setBackgroundColor( Color color )
   {
      _backgroundColor = color;
      if ( graphComponent != null )
      {
         graphComponent.refresh();
      }
   }

   public void layout()
   {
      mxGraphComponent graphComponent = getGraphComponent();
      mxGraph graph = graphComponent.getGraph();

      graph.getModel().beginUpdate();
      try
      {
         mxHierarchicalLayout layout = new mxHierarchicalLayout( graph, SwingConstants.WEST );

         // make default horizontal padding of the layout something sensible.
         // here, we allow enough horizontal padding for the labels to just fit.

         Font edgeLabelFont = getEdgeLabelFont();

         // use a fractional metrics so we get an accurate reading for the label width.
         FontRenderContext fontRenderContext = new FontRenderContext(
               edgeLabelFont.isTransformed() ? edgeLabelFont.getTransform() : null, true, true );

         Object parent = graph.getDefaultParent();
         Object[] edges = graph.getAllEdges( new Object[] { parent } );
         double maxWidth = 0;

         for ( Object edge : edges )
         {
            String label = (String)( (mxCell)edge ).getValue();
            if ( label == null )
            {
               continue;
            }

            Rectangle2D labelBounds = edgeLabelFont.getStringBounds( label, fontRenderContext );
            double width = labelBounds.getWidth();
            if ( width > maxWidth )
            {
               maxWidth = width;
            }
         }

         double defaultHorizPad = layout.getInterRankCellSpacing();
         double horizPad = maxWidth + ( ( 2 * defaultHorizPad / 3 ) );
         if ( horizPad < defaultHorizPad )
            horizPad = defaultHorizPad;
         layout.setInterRankCellSpacing( horizPad );

         // modify routing of edges to minimize jags
         layout.setFineTuning( true );
         layout.setUseBoundingBox( true );
         layout.setDisableEdgeStyle( false );
         layout.setParentBorder( 100 );

         graph.setCellsMovable( true );
         graph.setCellsBendable( true );
         layout.execute( graph.getDefaultParent() );
         graph.setCellsMovable( false );
         graph.setCellsBendable( false );
         graphComponent.refresh();
         centerGraph();
      }
      finally
      {
         graph.getModel().endUpdate();
      }
   }

   /**
    * Translates the graph so that it is centered in the graph control where it is smaller than the control.
    */
   private void centerGraph()
   {
      mxRectangle graphBounds = _graph.getGraphBounds();
      Rectangle graphRect = getGraphComponent().getGraphControl().getBounds();

      double cw = graphRect.getWidth();
      double ch = graphRect.getHeight();

      double gw = graphBounds.getWidth();
      double gh = graphBounds.getHeight();

      double shiftX = 0;
      if ( gw < cw )
      {
         shiftX = ( cw - gw ) / 2;
      }

      double shiftY = 0;
      if ( gh < ch )
      {
         shiftY = ( ch - gh ) / 2;
      }

      _graph.getView().setTranslate( new mxPoint( shiftX, shiftY ) );
   }

   /**
    * Creates an edge style for use by all edges.
    */
   private void applyEdgeDefaults()
   {
      Map<String, Object> edgeStyle = new HashMap<String, Object>();

      edgeStyle.put( mxConstants.STYLE_ORTHOGONAL, true );
      edgeStyle.put( mxConstants.STYLE_EDGE, strings[17] );
      edgeStyle.put( mxConstants.STYLE_SHAPE, strings[5] );
      edgeStyle.put( mxConstants.STYLE_ENDARROW, strings[1] );
      edgeStyle.put( mxConstants.STYLE_STROKECOLOR, mxUtils.hexString( _edgeColor ) );
      edgeStyle.put( mxConstants.STYLE_FONTCOLOR, mxUtils.hexString( _edgeColor ) );
      edgeStyle.put( mxConstants.STYLE_ENDSIZE, 9f );
      edgeStyle.put( mxConstants.STYLE_STROKEWIDTH, 1.5f );
      edgeStyle.put( mxConstants.STYLE_FONTFAMILY, strings[12] );
      edgeStyle.put( mxConstants.STYLE_FONTSIZE, "" + SwingUtils.adjustForScreenResolution( 10 ) );
      edgeStyle.put( mxConstants.STYLE_FONTSTYLE, "" + Font.PLAIN );
      edgeStyle.put( mxConstants.STYLE_LABEL_POSITION, strings[4] );
      edgeStyle.put( mxConstants.STYLE_ALIGN, strings[11] );
      edgeStyle.put( mxConstants.STYLE_VERTICAL_LABEL_POSITION, strings[13] );
      edgeStyle.put( mxConstants.STYLE_VERTICAL_ALIGN, strings[13] );

      _graph.getStylesheet().setDefaultEdgeStyle( edgeStyle );
   }

   private Font getEdgeLabelFont()
   {
      Map<String, Object> edgeStyle = _graph.getStylesheet().getDefaultEdgeStyle();

      String family = (String)edgeStyle.get( mxConstants.STYLE_FONTFAMILY );
      String sizeStr = (String)edgeStyle.get( mxConstants.STYLE_FONTSIZE );
      String styleStr = (String)edgeStyle.get( mxConstants.STYLE_FONTSTYLE );

      int size = SwingUtils.adjustForScreenResolution( Integer.valueOf( sizeStr ) );
      int style = Integer.valueOf( styleStr );

      return new Font( family, style, size );

   }

   private String _nameCaption = WorkflowVisualizer.strings[9];
   private static final String[] strings;
   static
   {
      // decode the string table: two encoded blocks, each made of length-prefixed chunks
      String[] decoded = new String[18];
      int count = 0;
      String encoded = "";
      int encodedLength = "".length();
      char chunkLength = '\u0016';
      int position = -1;
      int seed = 212;
      boolean secondBlock = false;
      while ( true )
      {
         position++;
         char[] chars = encoded.substring( position, position + chunkLength ).toCharArray();
         for ( int charIndex = 0; charIndex < chars.length; charIndex++ )
         {
            int key;
            switch ( charIndex % 7 )
            {
               case 0:
                  key = 135;
                  break;

               case 1:
                  key = 232;
                  break;

               case 2:
                  key = 4;
                  break;

               case 3:
                  key = 237;
                  break;

               case 4:
                  key = 129;
                  break;

               case 5:
                  key = 94;
                  break;

               default:
                  key = 48;
                  break;
            }
            chars[charIndex] = (char)( chars[charIndex] ^ ( seed ^ key ) );
         }
         decoded[count++] = new String( chars ).intern();

         position += chunkLength;
         if ( position < encodedLength )
         {
            chunkLength = encoded.charAt( position );
            continue;
         }
         if ( secondBlock )
         {
            break;
         }
         encoded = "";
         encodedLength = "".length();
         chunkLength = '\u001b';
         position = -1;
         seed = 145;
         secondBlock = true;
      }
      strings = decoded;
      ACTION_CLASSIFICATION_DESIGNER = WorkflowVisualizer.strings[8];
      _designerIcon = null;
      Errors.rethrow()
            .run( () -> _designerIcon = new ImageIcon( ImageUtils.toCompatibleImage( ImageIO.read( WorkflowVisualizer.class
                  .getResource( WorkflowVisualizer.strings[2] ) ) ) ) );
   }

   public void setNameCaption( String nameCaption )
   {
      _nameCaption = nameCaption;
   }
}
