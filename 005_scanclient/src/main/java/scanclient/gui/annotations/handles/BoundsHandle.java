package scanclient.gui.annotations.handles;

import edu.umd.cs.piccolo.PCamera;
import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.event.PBasicInputEventHandler;
import edu.umd.cs.piccolo.event.PDragSequenceEventHandler;
import edu.umd.cs.piccolo.event.PInputEvent;
import edu.umd.cs.piccolo.event.PInputEventFilter;
import edu.umd.cs.piccolo.util.PBounds;
import edu.umd.cs.piccolo.util.PDimension;
import edu.umd.cs.piccolo.util.PPaintContext;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.event.InputEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.SwingConstants;

import scanclient.gui.annotations.AnnotationNode;

/**
 * Represents Handles, which can be used to modify the bounds of a PNode
 */
public class BoundsHandle extends PNode {

  private transient PBasicInputEventHandler handleCursorHandler;  
  /**
   * Cursors ordered counterclockwise from north in 45 degree steps; getCursor picks an entry by
   * side index plus the number of rotation steps, so the order must stay.
   */
  private static int[] CURSORS = {Cursor.N_RESIZE_CURSOR, 
      Cursor.NW_RESIZE_CURSOR, 
      Cursor.W_RESIZE_CURSOR, 
      Cursor.SW_RESIZE_CURSOR, 
      Cursor.S_RESIZE_CURSOR, 
      Cursor.SE_RESIZE_CURSOR, 
      Cursor.E_RESIZE_CURSOR, 
      Cursor.NE_RESIZE_CURSOR};  

  /**
   * Half the handle extent: relocateHandle makes the bounds 2 * size + 1 wide, so 5 gives 11
   * pixels centred on the anchor point.
   */
  private static final int ENABLED_HANDLE_SIZE = 5;
  private static final int DISABLED_HANDLE_SIZE = 5;
  
  private int side;
  private PNode controlledNode;
  private boolean enabled;
  private static BasicStroke handleStroke;

  private int handleSize;

  private Shape path;

  private void setPathTo(Shape handlePath){
    this.path = handlePath;
  }
  
  private Shape getPathReference(){
    return this.path;
  }
  
  private enum Style {
    RECT,
    ECLIPSE,
    DISABLED
  }
  
  /**
   * Constructor that makes a new BoundsHandle
   * 
   * @param side The side of the controlled node's bounds this handle sits on
   * @param controlledNode The node whose bounds will be manipulated by dragging this handle
   * @param enabled Whether or not this handle is enabled    
   */
  public BoundsHandle(int side, PNode controlledNode, boolean enabled) {
        
    this.side = side;
    this.enabled = enabled;
    this.controlledNode = controlledNode;

    // One stroke is shared by all handles and created by the first constructor call.
    if (BoundsHandle.handleStroke == null){
      BoundsHandle.handleStroke = new BasicStroke(1f);      
    }

    // Disabled handles get a plain square and return before the event handlers are installed, so
    // they never react to drags or show resize cursors.
    if (!enabled)
      {
        this.handleSize = DISABLED_HANDLE_SIZE;
        setPathTo(new Rectangle2D.Double(0, 0, this.handleSize, this.handleSize));
        return;
      }
    
    
    // The frames given here are replaced as soon as setBounds runs. An unrecognised side leaves
    // the path null, so the handle is neither resized nor painted.
    switch(side){
    case SwingConstants.WEST:
      //fallthrough
    case SwingConstants.NORTH:
      //fallthrough
    case SwingConstants.EAST:
      //fallthrough
    case SwingConstants.SOUTH:
      setPathTo(new Rectangle2D.Double(1, 1, 9, 9));
      break;
      
    case SwingConstants.NORTH_EAST:    
      //fallthrough
    case SwingConstants.SOUTH_EAST:
      //fallthrough
    case SwingConstants.NORTH_WEST:
      //fallthrough
    case SwingConstants.SOUTH_WEST:
      setPathTo(new Ellipse2D.Float(1, 1, 9, 9));
      break;
      
    default:          
      break;
    }

    this.handleSize = ENABLED_HANDLE_SIZE;
    installHandleEventHandlers();
  }
  /** 
   * Constructor to make a new BoundsHandle on the given side,
   * that controls the given controlledNode
   * 
   * @param side The side of the controlled node's bounds this handle sits on
   * @param controlledNode The node whose bounds will be manipulated by dragging this handle      
   */
  public BoundsHandle(int side, PNode controlledNode) {
      this(side, controlledNode, true);
  }
  
  /**
   * Called when the parent's bounds are changed, relocating the handle
   */
  protected void parentBoundsChanged() {
    relocateHandle();
  }

  /**
   * Sets the handle's bounds
   */
  public boolean setBounds(double x, double y, double width, double height) {
    boolean boundsChanged = super.setBounds(x, y, width, height);

    // Without a path there is no shape to fit to the new bounds.
    if (this.getPathReference() == null) return false;

    // Inset by 1 on each side: with a handle size of 5 the bounds are 11 wide and the shape is 9
    // wide starting at x + 1.
    if( this.getPathReference() instanceof Ellipse2D){
      ((Ellipse2D)this.getPathReference()).setFrame(x + 1, y + 1, this. handleSize * 2 - 1,  this.handleSize  * 2 - 1);
    }
    else{
      if( this.getPathReference() instanceof Rectangle2D){
        ((Rectangle2D)this.getPathReference()).setFrame(x + 1, y + 1, this.handleSize * 2 - 1,  this.handleSize * 2 - 1);
      }
    }

    return boundsChanged;
  }

  /**
   * Returns the side of this handle
   * 
   * @return Which side the handle is on
   */
  public int getSide() {
    return side;
  }

  /**
   * Relocates the handle to its side of the controlledNode
   */
  public void relocateHandle() {
    // The anchor is computed from the controlled node's bounds and then treated as view
    // coordinates of the camera.
    Point2D point = new Point2D.Double(locateX(), locateY());

    if (getParent() == null) {
      return;
    }

    // The handle must sit in a node whose parent is a PCamera; any other grandparent throws
    // ClassCastException.
    PCamera parent = (PCamera)getParent().getParent();
    if (parent == null) {
      return;
    }
    parent.viewToLocal(point);
    double x = point.getX();
    double y = point.getY();
    // Centre the handle on the anchor: for a size of 5 and an anchor at (100, 50) the bounds are
    // (95, 45, 11, 11).
    setBounds(x - (double)this.handleSize, y - (double)this.handleSize,
       (double)this.handleSize * 2 + 1, (double)this.handleSize * 2 + 1);
  }

  /**
   * Get the x location of the Handle
   * 
   * @return The x location of the Handle
   */
  public double locateX() {

    Rectangle2D controlledNodeBounds = this.controlledNode.getBoundsReference();
    switch(side){
    case SwingConstants.NORTH_EAST:
      //fallthrough
    case SwingConstants.SOUTH_EAST:    
      //fallthrough
    case SwingConstants.EAST:
      return controlledNodeBounds.getX() + controlledNodeBounds.getWidth();
    case SwingConstants.NORTH_WEST:
      //fallthrough
    case SwingConstants.SOUTH_WEST:
      //fallthrough
    case SwingConstants.WEST:
      return controlledNodeBounds.getX();

    case SwingConstants.NORTH:
    //fallthrough
    case SwingConstants.SOUTH:
      return controlledNodeBounds.getX() + controlledNodeBounds.getWidth() / 2.0;
    default:
      // An unknown side gives -1 rather than an error.
      return -1;
    }
  }

  /**
   * Get the y location of the Handle
   * 
   * @return The y location of the Handle
   */
  public double locateY() {
    Rectangle2D controlledNodeBounds = this.controlledNode.getBoundsReference();
    switch(side){
    case SwingConstants.SOUTH_EAST:
      //fallthrough  
    case SwingConstants.SOUTH_WEST:
      //fallthrough
    case SwingConstants.SOUTH:
      return controlledNodeBounds.getY() + controlledNodeBounds.getHeight();
    case SwingConstants.NORTH_EAST:
      //fallthrough  
    case SwingConstants.NORTH_WEST:
      //fallthrough
    case SwingConstants.NORTH:
      return controlledNodeBounds.getY();

    case SwingConstants.EAST:
      //fallthrough
    case SwingConstants.WEST:
      return controlledNodeBounds.getY() + controlledNodeBounds.getHeight() / 2.0;
    default:
      return -1;
    }
  }

  /**
   * Paints the handle with the correct fill, based on if it's enabled
   * 
   * @param paintContext The paint context
   */
  protected void paint(PPaintContext paintContext) {
    if (this.getPathReference() == null) return;

    // Gradient from white at the top to the tint at half height, repeating cyclically below that.
    paintContext.setRenderQuality(PPaintContext.HIGH_QUALITY_RENDERING);
    Graphics2D g2 = paintContext.getGraphics();
    PBounds b = this.getBoundsReference();
    Paint storedPaint = g2.getPaint();

    if (this.enabled)
      {    
        g2.setPaint(new GradientPaint((float)b.getX(), (float)b.getY(), Color.white, (float)b.getX(), (float)b.getY() + (float)b.getHeight() / 2, new Color(202, 234, 237), true));
        g2.fill(this.getPathReference());
        g2.setPaint(Color.black);
        g2.draw(this.getPathReference());
      }    
    else
      {                  
        g2.setPaint(Color.DARK_GRAY);
        g2.fill(this.getPathReference());    
      }

    // Restore the caller's paint so later nodes are not drawn with the handle's colours.
    g2.setPaint(storedPaint);
  }

  /**
   * Inner class for listening for drag interactions on the handle
   *
   * Most of the meaningful functions are included in the 
   * PDragSequenceEventHandler class, so this class only 
   * overrides certain functions to perform the operations that
   * should be performed with those actions
   */
  private final class HandleDragHandler extends PDragSequenceEventHandler {

    /**
     * Called when a handle is dragged, deciding whether to start the drag
     * or to continue an ongoing one
     * 
     * @param event The input event
     */
    public void mouseDragged(PInputEvent event) {
      // The first accepted drag event starts the sequence, and each later one resizes.
      if (isDragging()){
        drag(event);
      }
      else
        if (shouldStartDragInteraction(event)){
          startDrag(event);
        }      
    }
    
    /**
     * Begins the drag for the handle, using the superclass's dragging method
     * and setting the cursor accordingly
     * 
     * @param event The input event
     */
    protected void startDrag(PInputEvent event)    {
      super.startDrag(event);
      startHandleDrag(event.getPositionRelativeTo(BoundsHandle.this), event);
      // Pushed cursor is popped again in MouseCursorUpdateHandler.mouseReleased.
      event.pushCursor(getCursor());        
    }
    
    /**
     * Handles a drag, using the superclass's drag method and dragging the handle
     * 
     * 
     * @param event The input event
     */
    protected void drag(PInputEvent event){    
      super.drag(event);
      PDimension aDelta = event.getDeltaRelativeTo(BoundsHandle.this);
      // A zero delta would only repeat the same bounds, so no resize or flip is attempted.
      if (aDelta.getWidth() == 0 && aDelta.getHeight() == 0){
        return;
      }
      dragHandle(aDelta, event);
    }
    
    /**
     * Handles the end of a drag, using the superclasses end handler
     * 
     * @param event The input event
     */
    protected void endDrag(PInputEvent event) {
      super.endDrag(event);
      endHandleDrag(event.getPositionRelativeTo(BoundsHandle.this), event);
    }
  }


  /**
   * Gets the BasicInputEventHandler used by the drags on this
   * 
   * @return The BasicInputEventHandler
   */
  public PBasicInputEventHandler getDragHandler() {
    return handleDragger;
  }

  private HandleDragHandler handleDragger;

  /**
   * Installs the drag handler for the Handle
   */
  protected final void installHandleEventHandlers() {
    
    handleDragger = new HandleDragHandler();
    // Only the left button drags. Accepted events are marked handled, so other handlers with
    // default filters skip them.
    handleDragger.setEventFilter(new PInputEventFilter(InputEvent.BUTTON1_MASK));        
    handleDragger.getEventFilter().setMarksAcceptedEventsAsHandled(true);
    // Enter, exit and move are left to the cursor handler.
    handleDragger.getEventFilter().setAcceptsMouseEntered(false);
    handleDragger.getEventFilter().setAcceptsMouseExited(false);        
    handleDragger.getEventFilter().setAcceptsMouseMoved(false);
    addInputEventListener(handleDragger);

    handleCursorHandler = new MouseCursorUpdateHandler();
    addInputEventListener(handleCursorHandler);
  }

  /**
   * Function to perform the corresponding inputs at the start of a BoundsHandle drag
   * 
   * @param point The point that is being dragged
   * @param event The input event that was fired
   */
  public void startHandleDrag(Point2D point, PInputEvent event) {
    // Brackets the resize with endResizeBounds in endHandleDrag.
    controlledNode.startResizeBounds();
    event.setHandled(true);
    // Consuming the Swing event keeps the canvas's Swing listeners from acting on the same press.
    event.getSourceSwingEvent().consume();
  }

  /**
   * Function to perform the corresponding inputs during a BoundsHandle drag
   * 
   * @param aLocalDimension The drag delta in local coordinates
   * @param ignoredEvent The input event that was fired
   */
  public void dragHandle(PDimension aLocalDimension, PInputEvent ignoredEvent) {

    PBounds bounds = controlledNode.getBounds();
    PCamera canvasCamera = (PCamera)(getParent().getParent());
    
    // The delta is turned into view units because the controlled node's bounds are set in those
    // units.
    canvasCamera.localToView(aLocalDimension);
    double dragWidth  = aLocalDimension.getWidth();
    double dragHeight = aLocalDimension.getHeight();
    
    // With a ratio the drag keeps height = width * ratio; without one each corner follows the raw
    // vertical delta.
    Double ratio = null;

    if (controlledNode instanceof AnnotationNode){
      ratio = ((AnnotationNode)controlledNode).getRatio();
    }

    switch(side){
    case SwingConstants.NORTH:
      // Declared in this case but shared by every case, since the switch body is one scope; each
      // case assigns it before reading.
      double height = 0;      
      if (ratio != null){
        height = dragHeight / ratio.doubleValue();
      }
      bounds.setRect(bounds.x, bounds.y + dragHeight, bounds.width - height, bounds.height - dragHeight);      
    break;
    case SwingConstants.NORTH_EAST:
      if (ratio != null){
        height = -dragWidth * ratio.doubleValue();
      }
      else{
        height = aLocalDimension.getHeight();
      }
      bounds.setRect(bounds.x, bounds.y + height, bounds.width + dragWidth, bounds.height - height);
      break;
    case SwingConstants.EAST:
      height = 0.0;
      if( ratio != null){      
        // Ratio example: with a ratio of 2, dragging east by 10 adds 10 to the width and 20 to the
        // height.
        height = dragWidth * ratio.doubleValue();
      }      
      bounds.setRect(bounds.x, bounds.y, bounds.width + dragWidth,  bounds.height + height);
      break;
    case SwingConstants.SOUTH_EAST:
      if (ratio != null)      {
        height = dragWidth * ratio.doubleValue();
      }
      else {
        height = aLocalDimension.getHeight();
      }
      bounds.setRect(bounds.x, bounds.y,  bounds.width + dragWidth, bounds.height + height);
      break;
    case SwingConstants.SOUTH:
      height = 0.0;
      
      if( ratio != null){
        // Edge drags on the vertical axis scale the width by the inverse: ratio 2 and a drag of 10
        // adds 5 to the width.
        height = dragHeight / ratio.doubleValue();
      }
      bounds.setRect(bounds.x, bounds.y, bounds.width + height, bounds.height + dragHeight);
      break;
    case SwingConstants.SOUTH_WEST:
      if (ratio != null){
        height = -dragWidth * ratio.doubleValue();
      }
      else{
        height = aLocalDimension.getHeight();
      }
      
      bounds.setRect(bounds.x + dragWidth, bounds.y, bounds.width - dragWidth, bounds.height + height);
      break;
    case SwingConstants.WEST:
      height = 0.0;
      if (ratio != null)  {
        height = dragWidth * ratio.doubleValue();
      }        
      bounds.setRect(bounds.x + dragWidth, bounds.y, bounds.width - dragWidth, bounds.height - height);      
      break;
    case SwingConstants.NORTH_WEST:
      if(ratio != null){
        height = dragWidth * ratio.doubleValue();
      }
      else{
        height = aLocalDimension.getHeight();
      }
      bounds.setRect(bounds.x + dragWidth, bounds.y + height, bounds.width - dragWidth, bounds.height - height);
      break;
    default:
      // Only reachable by an enabled handle created with a side outside the eight compass values.
      throw new RuntimeException("Invalid side returned from PBoundsLocator");
    }

    // see if bounds handles were flipped
    boolean horizontalFlip = false;
    // Dragging past the opposite edge gives a negative extent. Normalise it, e.g. x 100 and width
    // -20 become x 80 and width 20.
    if (bounds.width < 0){
      horizontalFlip = true;
      bounds.width = -bounds.width;
      bounds.x -= bounds.width;      
    }
    boolean verticalFlip = false;
    if (bounds.height < 0){
      verticalFlip = true;
      bounds.height = -bounds.height;
      bounds.y -= bounds.height;      
    }

    // The handles swap sides so each keeps following the edge it now sits on.
    if (horizontalFlip || verticalFlip){
      flipSiblingBoundsHandles(horizontalFlip, verticalFlip);
    }

    // The bounds are normalised first so the controlled node never receives a negative width or
    // height.
    controlledNode.setBounds(bounds);
    ignoredEvent.setHandled(true);
    ignoredEvent.getSourceSwingEvent().consume();
  }

  
  /**
   * Function to perform the corresponding inputs at the end of a BoundsHandle drag
   * 
   * @param aPoint The point that was dragged
   * @param aEvent The input event that was fired
   */
  public void endHandleDrag(Point2D aPoint, PInputEvent aEvent) {
    controlledNode.endResizeBounds();
    aEvent.setHandled(true);
    aEvent.getSourceSwingEvent().consume();
  }

  /**
   * Used for the behavior when a handle is dragged past another
   * 
   * @param horizontalFlip Whether or not the handle was flipped horizontally
   * @param verticalFlip Whether or not the handle was flipped vertically
   */
  public void flipSiblingBoundsHandles(boolean horizontalFlip, boolean verticalFlip) {
      // Includes this handle itself, so its own side is swapped too and later drag deltas apply to
      // the new side.
      for(Iterator i = getParent().getChildrenIterator(); i.hasNext();) {
          Object each = i.next();
          if (each instanceof BoundsHandle){
            ((BoundsHandle)each).flipHandleIfNeeded(horizontalFlip, verticalFlip);
          }
      }

  }

  /**
   * 
   * If the bounds have been flipped, moves this handle to the opposite side accordingly
   * @param horizontalFlip Whether or not the bounds were flipped horizontally
   * @param verticalFlip Whether or not the bounds were flipped vertically
   */
  public void flipHandleIfNeeded(boolean horizontalFlip, boolean verticalFlip) {
    
    // Each flag moves the handle across its axis: north and south swap on a vertical flip, east
    // and west on a horizontal one, and corners on either.
    if (!horizontalFlip && !verticalFlip) return;
    
    switch(side){
    case SwingConstants.NORTH:
      if (verticalFlip){        
        side = SwingConstants.SOUTH;        
      }      
      break;
    case SwingConstants.NORTH_EAST:
      if (horizontalFlip && verticalFlip){        
        side = SwingConstants.SOUTH_WEST;        
      }
      else
        if (horizontalFlip){            
          side = SwingConstants.NORTH_WEST;        
        }
        else
          if (verticalFlip){
            side = SwingConstants.SOUTH_EAST;
          }
      break;
    case SwingConstants.EAST:
      if (horizontalFlip) {
        side = SwingConstants.WEST;        
      }            
      break;
    case SwingConstants.SOUTH_EAST:
      if (horizontalFlip && verticalFlip) {
        side = SwingConstants.NORTH_WEST;
      }
      else
        if (horizontalFlip){
        side = SwingConstants.SOUTH_WEST;
        }
        else
          if (verticalFlip){
            side = SwingConstants.NORTH_EAST;        
          }           
      break;
    case SwingConstants.SOUTH:
      if (verticalFlip){
        side = SwingConstants.NORTH;
      }
      break;        
    case SwingConstants.SOUTH_WEST:       
      if (horizontalFlip && verticalFlip){
        side = SwingConstants.NORTH_EAST;
      }
      else
        if (horizontalFlip) {
          side = SwingConstants.SOUTH_EAST;            
        }
        else
          if (verticalFlip){
            side = SwingConstants.NORTH_WEST;
          }
      break;
    case SwingConstants.WEST:        
      if (horizontalFlip){
        side = SwingConstants.EAST;
      }  
      break;
    case SwingConstants.NORTH_WEST: 
      if (horizontalFlip  && verticalFlip){
        side = SwingConstants.SOUTH_EAST;
      }
      else
        if (horizontalFlip){
          side = SwingConstants.NORTH_EAST;
        }
        else
          if (verticalFlip){
            side = SwingConstants.SOUTH_WEST;
          }           
      break;
    }

    // Repaint and move to the anchor of the new side.
    invalidatePaint();
    relocateHandle();
  }

  /**
   * Determines the cursor
   * 
   * @return The cursor
   */
  public Cursor getCursor() {
    int index;
    switch(side)    {
    case SwingConstants.NORTH:
      index = 0;
      break;
    case SwingConstants.NORTH_EAST:
      index = 7;
      break;
    case SwingConstants.EAST:
      index = 6;
      break;
    case SwingConstants.SOUTH_EAST:
      index = 5;
      break;
    case SwingConstants.SOUTH:
      index = 4;
      break;
    case SwingConstants.SOUTH_WEST:
      index = 3;
      break;
    case SwingConstants.WEST:
      index = 2;
      break;
    case SwingConstants.NORTH_WEST:
      index = 1;
      break;
    default:
      index = 0;
      break;
    }

    double rotation = Math.toDegrees(controlledNode.getRotation());
    // Rotation is measured the other way around from the cursor table. For 0 degrees this gives
    // 360, which becomes 7425 and then 16 steps, so 16 % 4 leaves the index unchanged. For 90
    // degrees it becomes 14 steps.
    int rotationInDegrees = (int)(360 - Math.rint(rotation));

    // rounded number of 45 degree steps, in tenths of a degree
    rotationInDegrees *= 10;
    rotationInDegrees += 3600 + 45 + 180;
    rotationInDegrees /= 450;

    // Opposite sides differ by 4 and so fold onto the same entry, e.g. north and south both use
    // index 0.
    index += rotationInDegrees;
    // only the first four cursors are used
    index %= 4;
    return Cursor.getPredefinedCursor(CURSORS[index]);
  }

  /**
   * Shows the side's resize cursor while the pointer is over the handle and swallows moves so
   * nodes underneath do not react.
   */
  private class MouseCursorUpdateHandler extends PBasicInputEventHandler {

    public void mouseMoved(PInputEvent aEvent) {
      aEvent.setHandled(true);
      aEvent.getSourceSwingEvent().consume();
    }

  /**
   * Changes the cursor to the correct type.
   * 
   * @param aEvent The input event
   */
    public void mouseEntered(PInputEvent aEvent) {
      aEvent.pushCursor(getCursor());
      aEvent.setHandled(true);
      aEvent.getSourceSwingEvent().consume();
    }

    public void mouseExited(PInputEvent aEvent) {
      aEvent.popCursor();
      aEvent.setHandled(true);
      aEvent.getSourceSwingEvent().consume();
    }

    public void mouseReleased(PInputEvent aEvent) {
      aEvent.popCursor();
      aEvent.getSourceSwingEvent().consume();
    }

    /**
     * Sends the handle to the back if the control key is pressed
     * 
     * @param event The input event
     */
    public void mousePressed(PInputEvent event) {
      // Moving to the back of the parent's children lets overlapping siblings be picked instead,
      // e.g. when two handles coincide.
      if (event.isControlDown()){
        moveToBack();
        event.setHandled(true);
        event.getSourceSwingEvent().consume();
      }
    }
  }

  /**
   * Returns a list of BoundsHandles for the given node, with the enabled parameter also included
   * 
   * @param node Node to be controlled by the handles
   * @param enabled Set handles enabled or disabled
   * @return List of BoundsHandles for the given node
   */
  public static ArrayList<BoundsHandle> getBoundsHandlesForNode(PNode node, boolean enabled)  {
    // The handles must be added to a node whose parent is a PCamera, since relocateHandle and
    // dragHandle cast the grandparent.
    ArrayList<BoundsHandle> handles = new ArrayList<BoundsHandle>();
    
    handles.add(new BoundsHandle(SwingConstants.EAST, node, enabled));
    handles.add(new BoundsHandle(SwingConstants.WEST, node, enabled));    
    handles.add(new BoundsHandle(SwingConstants.NORTH, node, enabled));
    handles.add(new BoundsHandle(SwingConstants.SOUTH, node, enabled));    
    handles.add(new BoundsHandle(SwingConstants.NORTH_EAST, node, enabled));
    handles.add(new BoundsHandle(SwingConstants.NORTH_WEST, node, enabled));
    handles.add(new BoundsHandle(SwingConstants.SOUTH_WEST, node, enabled));
    handles.add(new BoundsHandle(SwingConstants.SOUTH_EAST, node, enabled));    
    
    return handles;
  }

  /**
   * Removes the handles from the node
   * 
   * @param node The node to remove the handles from
   */
  public static void removeBoundsHandlesFrom(PNode node) {
    // Collected first and removed afterwards, so the child list is not changed while it is being
    // iterated.
    ArrayList<PNode> offendingHandles = new ArrayList<PNode>();
    for (Iterator i = node.getChildrenIterator(); i.hasNext();){
      PNode nextNode = (PNode)i.next();
      if (nextNode instanceof BoundsHandle) {
      offendingHandles.add(nextNode);
      }
    }
    node.removeChildren(offendingHandles);
  }
}
