/*
 * Overlays a selected annotation node with an editing frame of resize, rotate and node-specific
 * handles, living as a child of the camera. It tracks the target through listeners on the target's
 * full bounds and the camera's view transform, and re-centres and re-rotates itself on each
 * change. Its bounds are the target's bounds in camera space, extended ROTATE_HANDLE_YOFFSET
 * upward to hold the rotate-handle arm. setBounds pushes handle edits down to the target, and
 * getBoundsReference pulls the target's bounds back, so the two stay synchronized. done() must be
 * called to detach the listeners and handles, or the manager keeps following the node.
 */
package scanclient.gui.annotations;

import edu.umd.cs.piccolo.PCamera;
import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.util.PBounds;
import edu.umd.cs.piccolo.util.PPaintContext;
import edu.umd.cs.piccolo.util.PPickPath;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.SwingConstants;

import scanclient.gui.annotations.handles.BoundsHandle;

public class StickyHandleManager extends PNode {
  private AnnotationNode target;
  private PCamera camera;
  /**
   * Height in camera pixels of the strip above the target reserved for the rotate handle arm.
   */
  private int ROTATE_HANDLE_YOFFSET = 32;
  private BoundsHandle seHandle;
  private RotateHandle rotateHandle;
  private IAnnotationEditor editor;
  /**
   * Handles supplied by the target, kept so done() can remove exactly these.
   */
  private ArrayList customHandles;
  /**
   * Both listeners are stored so done() can unregister the same instances.
   */
  private PropertyChangeListener boundsListener;
  private PropertyChangeListener viewListener;
  
  public StickyHandleManager(IAnnotationEditor editor, AnnotationNode target) {
    this.editor = editor;
    this.target = target;
    this.camera = editor.getCamera();
    // Called before the handles are added, so the manager is already on the camera and positioned
    // when they attach.
    follow(target,camera);
    boolean resizeOK = false;
    // Resize handles are enabled only when the target can both resize and move.
    if(this.target.canResize())
      resizeOK = this.target.canMove();
    // Add the rest of the BoundsHandles
    boolean canRotate = this.target.canRotate();
    ArrayList bhs = BoundsHandle.getBoundsHandlesForNode(target, resizeOK);
    for (Iterator i = bhs.iterator(); i.hasNext();) {
      BoundsHandle bh = (BoundsHandle) i.next();
      addChild(bh);
      // Remembers the south-east corner handle so it can be raised above the others below.
      if (bh.getSide() == SwingConstants.SOUTH_EAST)
        seHandle = bh;
    }
    if (canRotate)
      rotateHandle = RotateHandle.addRotatingHandleToNode(this);
    
    // add any custom handles onto the StickyHandleManager
    customHandles = target.getCustomHandles(this);
    // A null list from the target means it has no custom handles.
    if (customHandles != null)
      for (Iterator i = customHandles.iterator(); i.hasNext();) {
        PNode ph = (PNode) i.next();
        addChild(ph);
      }
    
    // Moving the south-east handle last in the child order draws it above overlapping handles.
    seHandle.moveToFront();
  }
  
  private void follow(final AnnotationNode node,final PCamera camera) {
    target=node;
    this.camera=camera;
    centerOver(target, this.camera);
    boundsListener = new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent event) {
        centerOver(node, StickyHandleManager.this.camera);
      }
    };
    // Any change to the target's full bounds re-centres the frame over it.
    node.addPropertyChangeListener(PNode.PROPERTY_FULL_BOUNDS, boundsListener);
    viewListener = new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        centerOver(node, StickyHandleManager.this.camera);
      }
    };
    // Pans and zooms change where the target appears in camera space, so the frame is re-centred
    // on those as well.
    camera.addPropertyChangeListener(PCamera.PROPERTY_VIEW_TRANSFORM, viewListener);
    // As a camera child the frame is laid out in camera coordinates, which the listeners keep
    // matched to the view.
    this.camera.addChild(this);
    centerOver(node, this.camera);
  }
  
  private void centerOver(PNode node, PCamera camera) {
    // Position over new node at the correct angle. 
    PBounds pb = node.getGlobalFullBounds();
    camera.viewToLocal(pb);
    double angle = node.getRotation();
    centerFullBoundsOnPoint(pb.getCenterX(), pb.getCenterY());
    // move the bounds up and center over the node 
    translate(0,-ROTATE_HANDLE_YOFFSET/2.);
    // force to same rotation
    setRotation(angle);
  }
  
  
  /**
   * Removes all handles and both listeners before leaving the tree; afterwards the manager no
   * longer tracks anything.
   */
  public void done() {
    // Remove the BoundsHandles from this StickyHandleManager
    BoundsHandle.removeBoundsHandlesFrom(this);
    ArrayList al = new ArrayList();
    for (Iterator i = getChildrenIterator(); i.hasNext();) {
      PNode node = (PNode) i.next();
      if (node instanceof RotateHandle) {
        al.add(node);
      }
    }
    // Rotate handles are collected first and removed together, avoiding changes to the child list
    // while iterating it.
    removeChildren(al);
    if (customHandles != null) {
      removeChildren(customHandles);
    }
    
    target.removePropertyChangeListener(PNode.PROPERTY_FULL_BOUNDS, boundsListener);
    camera.removePropertyChangeListener(PCamera.PROPERTY_VIEW_TRANSFORM, viewListener);
    // remove self from tree
    removeFromParent();
  }
  
  // Called by RotateHandle rotating handle.
  public void rotateAboutPoint(double theta, Point2D p, boolean isPrecise) {
    double rotation = getRotation();
    if (isPrecise) {
      // user is asking to snap
      double DEGREES_PER_SNAP = 45; // snap every 45 degrees
      // Snap example: rotation 40° plus theta 3° gives 43°, whose nearest 45° multiple is 45; the
      // gap of 2 is within 5, so theta becomes 5° and the result lands exactly on 45°.
      double degreesToSnap = Math.toDegrees(rotation + theta);
      double degreesPerSnap = DEGREES_PER_SNAP * Math.round(degreesToSnap / DEGREES_PER_SNAP);
      if (Math.abs(degreesToSnap - degreesPerSnap) <= 5) {
        // The difference is very small. Snap into place.
        if (Math.abs(Math.toDegrees(rotation) - degreesPerSnap) <= 1e-9) {
          // We already snapped into place, don't perform the rotation.
          theta = 0;
        }
        else {
          theta = Math.toRadians(degreesPerSnap - Math.toDegrees(rotation));
        }
      }
    }
    // rotate StickyHandleManager to keep up with RotateHandle
    rotateAboutPoint(theta, p);
    // rotate target to match StickyHandleManager, about the target's center
    camera.localToView(p); // convert local sticky handle rotation point to target's parent space
    // The target turns by the same theta about its own bounds centre, keeping its angle equal to
    // the frame's.
    target.rotateAboutPoint(theta, target.getBounds().getCenterX(), target.getBounds().getCenterY());
    editor.nodeModified(target);
  }

  public void nodeModified() {
    // let the editor know node has been modified
    editor.nodeModified(target);
  }
  
  // Method called when StickyHandleManager is modified.
  // If bounds changes, "emulate" those changes over to target.
  public final boolean setBounds(double x, double y, double width, double height) {
    // Reverses the extension: a frame at y = -32 with height 132 maps to target bounds at y 0 with
    // height 100, before conversion to view space.
    PBounds b = new PBounds(x, y, width, height);
    // compensate for the ugly extra handle ROTATE_HANDLE_YOFFSET
    b.y += ROTATE_HANDLE_YOFFSET;
    b.height -= ROTATE_HANDLE_YOFFSET;
    camera.localToView(b);
    target.setBounds(b);
    // The frame keeps its own untrimmed bounds, so the handle strip stays included.
    return super.setBounds(x, y, width, height);
  }
  
  protected void paint(PPaintContext context) {
    Graphics2D g = context.getGraphics();
    Paint p = g.getPaint();
    g.setPaint(Color.GRAY);
    PBounds b = getBounds();
    // compensate for the ugly extra handle ROTATE_HANDLE_YOFFSET
    b.y += ROTATE_HANDLE_YOFFSET;
    b.height -= ROTATE_HANDLE_YOFFSET;
    // The outline covers only the target area, excluding the handle strip.
    g.draw(b);
    
    if (rotateHandle != null) {
      int x = (int) Math.rint(b.getX() + b.getWidth() / 2);
      // The arm runs from the top centre of the outline up through the reserved strip to the
      // rotate handle.
      g.drawLine(x, (int) Math.rint(b.getY()), x, (int) Math.rint(b.getY() - ROTATE_HANDLE_YOFFSET));
    }
    g.setPaint(p);
  }
  
  /**
   * Volatile bounds make Piccolo read them through getBoundsReference, so they always come from
   * the current target.
   */
  protected boolean getBoundsVolatile() {
    return true;
  }
  
  /**
   * Inverse of setBounds: the target's bounds are converted to camera space and extended upward by
   * the handle strip.
   */
  public PBounds getBoundsReference() {
    PBounds r = target.getBounds();
    camera.viewToLocal(r);
    r.y -= ROTATE_HANDLE_YOFFSET;
    r.height += ROTATE_HANDLE_YOFFSET;
    // sync
    super.getBoundsReference().setRect(r);
    return r;
  }
  
  public boolean pickAfterChildren(PPickPath pickPath) {
    // Returning false keeps the frame itself from being picked, so only its handles take part in
    // picking.
    return false;
  }
  
  private Path2D rotateHandleArm;
  private Path2D getRotateHandleArm() {
    if (rotateHandleArm != null)
      return rotateHandleArm;
    rotateHandleArm=new Path2D.Double();
    return rotateHandleArm;
  }
  
  public boolean canRotate() {
    // Without a target there is nothing to rotate.
    if (target == null)
      return false;
    if (!(target instanceof AnnotationNode))
      return false;
    return target.canRotate();
  }
  
  private void dumpExit() {
    System.err.println("--------------------EXIT--------------------");
    PBounds b = target.getGlobalBounds();
    System.err.println("target bounds: " + b.x + ", " + b.y + ", " + b.width + ", " + b.height);
    b = getBounds();
    System.err.println (
      "editor bounds: " +
      b.x + ", " +
      b.y + ", " +
      b.width + ", " +
      b.height
    );
    System.err.println("-------------------------------------------");
  }
  
  private void dumpEntry() {
    System.err.println("--------------------ENTRY--------------------");
    PBounds b = target.getBounds();
    System.err.println("target bounds: " + b.x + ", " + b.y + ", " + b.width + ", " + b.height);
    b = getBounds();
    System.err.println (
                        "editor bounds: " +
      b.x + ", " +
      b.y + ", " +
      b.width + ", " +
      b.height
    );
    System.err.println("---------------------------------------------");
  }
}
