/*
 * Draws a sticky-note image on the canvas camera, centred over the annotation node it marks, and
 * keeps it there as that node moves or the view is panned or zoomed. attachTo records the camera,
 * centres the indicator, registers a shared re-centre listener on the node and camera, and adds
 * the indicator as a camera child. A parent-change listener turns that re-centring on only while
 * the camera is the parent. setEditMode and setViewMode toggle a selected flag that paint uses to
 * add an outline and handles. Model, icon and application-data calls are passed to the marked
 * node.
 */
package scanclient.gui.annotations;

import edu.umd.cs.piccolo.PCamera;
import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.util.PBounds;
import edu.umd.cs.piccolo.util.PPaintContext;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import scanclient.model.annotations.Annotation;

/**
 *  Node that represents the notion that the associated node
 *  has a comment associated with it.
 */
class CommentIndicator extends AnnotationNode {

    /**
     * Shared by every indicator and loaded lazily by getImage, so the image is read at most once
     * once it is set.
     */
    private static ImageIcon commentsIcon;
    private AnnotationNode node;
    private boolean selected;
    /**
     * Kept in a field so the same listener object can later be removed;
     * removePropertyChangeListener only detaches the exact instance that was added.
     */
    private final PropertyChangeListener recenterListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Reads the camera field when the event fires, so it always centres against the camera
            // most recently given to attachTo.
            centerOver(node, camera);
        }
    };

    public CommentIndicator(AnnotationNode node) {
        this.node = node;
        // The indicator's bounds take the image's natural pixel size, so paint and the selection
        // handles line up with the picture.
        setWidth(getImage().getWidth(null));
        setHeight(getImage().getHeight(null));
        // Before attachTo the camera is null and reparenting is ignored. Afterwards, removal from
        // the camera stops the re-centring and adding it back to the camera restarts it.
        addPropertyChangeListener(PNode.PROPERTY_PARENT, new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (camera != null) {
                    listenForMoves(getParent() == camera);
                }
            }
        });
    }

    private void listenForMoves(boolean listen) {
        // Both listeners are removed before any are added, so repeated calls, such as attachTo
        // followed by the parent-change event from addChild, never register twice.
        node.removePropertyChangeListener(PNode.PROPERTY_FULL_BOUNDS, recenterListener);
        camera.removePropertyChangeListener(PCamera.PROPERTY_VIEW_TRANSFORM, recenterListener);
        if (listen) {
            node.addPropertyChangeListener(PNode.PROPERTY_FULL_BOUNDS, recenterListener);
            camera.addPropertyChangeListener(PCamera.PROPERTY_VIEW_TRANSFORM, recenterListener);
        }
    }
    
    public AnnotationNode getNode() {
        return node;
    }

    private Image getImage() {
        if (commentsIcon != null) {
            return commentsIcon.getImage();
        }
        // The path is resolved relative to CommentNode's package, which is this class's package
        // too.
        commentsIcon = new ImageIcon(CommentNode.class.getResource("resources/stickyNote-32.png"));
        return commentsIcon.getImage();
    }

    public void attachTo(final PCamera newCamera) {
        if (camera != null) {
            // Must run before the camera field is replaced, because listenForMoves acts on the
            // current camera; otherwise the old camera would keep the listener.
            listenForMoves(false);
        }
        camera = newCamera;
        centerOver(node, newCamera);
        // Also need to listen for any actions that change this node's
        // position relative to the node it is identifying such
        //  as the canvas being panned or zoomed
        listenForMoves(true);
        newCamera.addChild(this);
        // Centred again now that the camera is the parent, so the point, in camera-local
        // coordinates, matches the indicator's parent coordinates.
        centerOver(node, newCamera);
    }

    private void centerOver(PNode node, PCamera camera) {
        PBounds globalFullBounds = node.getGlobalFullBounds();
        // viewToLocal changes the bounds in place. With a view scale of 2 and no pan, a centre of
        // (100,50) becomes (200,100).
        camera.viewToLocal(globalFullBounds);
        centerFullBoundsOnPoint(globalFullBounds.getCenterX(), globalFullBounds.getCenterY());
    }
    private PCamera camera;


    /**
     * Half the side of each square handle: 3 gives 6x6 squares centred on their anchor points.
     */
    private int handlesize = 3;

    @Override
    protected void paint(PPaintContext context) {
        Graphics2D graphics = context.getGraphics();
        graphics.drawImage(getImage(), (int) Math.rint(getX()), (int) Math.rint(getY()), null);
        if (selected) {
            // The caller's paint and clip are saved here and restored below, so later painting
            // sees the original state.
            Paint paint = graphics.getPaint();
            Shape clip = graphics.getClip();
            graphics.setPaint(Color.DARK_GRAY);
            PBounds bounds = getBounds();
            // Handles straddle the outline, so clipping to the bounds leaves only their inner
            // halves visible.
            graphics.setClip(bounds);

            graphics.draw(bounds);

            // Anchors are at 0, half the width and the full width. For a 32-pixel image they are
            // 0, 16 and 32, giving handle x values -3, 13 and 29. The middle column skips its
            // centre-row square, so there are eight handles.
            double hStride = bounds.getWidth() / 2;
            for (int i = 0; i < 3; i++) {
                int x = (int) Math.rint(i * hStride - handlesize);
                graphics.fillRect(x, 0 - handlesize, 2 * handlesize, 2 * handlesize);

                graphics.fillRect(x, (int) Math.rint(bounds.getY() + bounds.getHeight() - handlesize), 2 * handlesize, 2 * handlesize);

                if (i != 1) {
                    graphics.fillRect(x, (int) Math.rint(bounds.getCenterY() - handlesize), 2 * handlesize, 2 * handlesize);
                }
            }
            graphics.fillRect(0, 0, 0, 0);
            graphics.setPaint(paint);
            graphics.setClip(clip);
        }
    }

    @Override
    public void setEditMode(IAnnotationEditor editor) {
        // The editor argument is not used. Only the selection flag changes, and repainting makes
        // the handles appear.
        selected = true;
        invalidatePaint();
        repaint();
    }

    @Override
    public void setViewMode() {
        selected = false;
        invalidatePaint();
        repaint();
    }

    @Override
    public Annotation getModel(AnnotationRenderingContext context) {
        return node.getModel(context);
    }

    @Override
    public AnnotationNode getNewNodeOFsameType() {
        return null;
    }

    @Override
    public Rectangle2D getTextBounds() {
        return null; // No text associated with this node
    }

    @Override
    public Icon getIcon() {
        return node.getIcon();
    }

    @Override
    public void toModel(Annotation annotation, AnnotationRenderingContext context) {
        node.toModel(annotation, context);
    }

    @Override
    protected void paintAnnotationNode(PPaintContext context) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean canResize() {
        return false;
    }

    @Override
    public boolean canRotate() {
        return false;
    }

    @Override
    public Object getApplicationData() {
        return node.getApplicationData();
    }

    @Override
    public void setApplicationData(Object applicationData) {
        node.setApplicationData(applicationData);
    }

}
