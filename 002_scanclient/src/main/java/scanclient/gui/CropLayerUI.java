/*
 * Overlays crop controls on an image viewer by passing painting, mouse and key events to one
 * active mode object: multi-crop, horizontal split or vertical split. Each mode is created on
 * first use, reused afterwards and given this layer as its owner; multi-crop is active from
 * construction. getCropRegions turns the active mode's state into rectangles sized from the
 * viewer's image width and height. Switching modes and calling repaint() mark the layer dirty so
 * it is redrawn.
 */
package scanclient.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.jdesktop.jxlayer.JXLayer;
import org.jdesktop.jxlayer.plaf.AbstractLayerUI;

public class CropLayerUI<V extends JComponent> extends AbstractLayerUI<V> {
    private ImageViewerPanel ivp;
    private ArrayList<Rectangle> cropRegions = new ArrayList<>();
    private Integer selectedRegion = null;
    private Integer hoverRegion = null;
    private Integer draggingRegion = null;

    private CropUIMode currentMode;
    private HorizontalSplitMode hsplitMode;
    private VerticalSplitMode vsplitMode;
    private MultiCropMode multiCropMode;

    private Color handleColor;

    public CropLayerUI( ImageViewerPanel ivp ) {
        this.ivp = ivp;
        // Ensures currentMode is set before the first paint or event arrives.
        setMultiCropMode();
    }

    public CropUIMode.Mode getCropMode() {
        return currentMode.getMode();
    }

    @Override
    protected void paintLayer( Graphics2D g2, JXLayer<? extends V> layer ) {
        super.paintLayer(g2, layer);

        // The mode draws over the wrapped component that super has already painted.
        currentMode.paint(g2, layer);
    }

    @Override
    protected void processMouseMotionEvent( MouseEvent e, JXLayer<? extends V> iJXLayer ) {
        // Events already consumed elsewhere are not passed to the mode; the key and mouse handlers
        // below follow the same rule.
        if( e.isConsumed() ) {
            return;
        }
        currentMode.handleMouseMotionEvent(e, iJXLayer);
    }

    @Override
    protected void processKeyEvent( KeyEvent e, JXLayer<? extends V> iJXLayer ) {
        if( e.isConsumed() ) {
            return;
        }
        currentMode.handleKeyEvent(e, iJXLayer);
    }

    @Override
    protected void processMouseEvent( MouseEvent e, JXLayer<? extends V> iJXLayer ) {
        if( e.isConsumed() ) {
            return;
        }
        currentMode.handleMouseEvent(e, iJXLayer);
    }

    public void setHorizontalSlicingMode() {
        if( hsplitMode == null ) {
            hsplitMode = new HorizontalSplitMode( this );
        }
        currentMode = hsplitMode;

        // Marks the layer dirty so it repaints with the new mode.
        setDirty( true );
    }

    public void setVerticalSlicingMode() {
        if( vsplitMode == null ) {
            vsplitMode = new VerticalSplitMode( this );
        }
        // Unlike the other two setters, this one notifies the previous mode that it is uninstalled
        // and the vertical mode that it is installed.
        if( currentMode != null ) {
            currentMode.uninstalled();
        }
        currentMode = vsplitMode;
        vsplitMode.installed();

        setDirty( true );
    }

    public void setMultiCropMode() {
        if( multiCropMode == null ) {
            multiCropMode = new MultiCropMode( this );
        }
        currentMode = multiCropMode;

        setDirty( true );
    }

    public boolean isHorizontalSlicingMode() {
        return currentMode == hsplitMode;
    }

    public boolean isVerticalSplitMode() {
        return currentMode == vsplitMode;
    }

    public boolean isMultiCropMode() {
        return currentMode == multiCropMode;
    }

    public List<Rectangle> getCropRegions() {
        List<Rectangle> results;

        // In multi-crop mode the list comes from the mode's own getCropRegions.
        if(isMultiCropMode()) {
            results = multiCropMode.getCropRegions();
        } else {
            results = new ArrayList<>();
            int imageWidth = getIVP().getImageWidth();
            int imageHeight = getIVP().getImageHeight();
            int splitPosition;

            if( isVerticalSplitMode() ) {
                splitPosition = vsplitMode.getSplitPosition();

                // A split at either edge yields an empty list rather than a piece of zero height.
                if( splitPosition == 0 || splitPosition == imageHeight ) {
                    // no split
                    return results;
                }

                // Example: image 800 wide and 1000 high, split at 300: top (0,0,800,300), bottom
                // (0,300,800,700).
                Rectangle top = new Rectangle(0, 0, imageWidth, splitPosition);
                Rectangle bottom = new Rectangle(0, splitPosition, imageWidth, imageHeight - splitPosition);
                results.add(top);
                results.add(bottom);
            } else if( isHorizontalSlicingMode() ) {
                splitPosition = hsplitMode.getSplitPosition();

                if( splitPosition == 0 || splitPosition == imageWidth ) {
                    // no split
                    return results;
                }
                // Example: image 800 wide, split at 200: left (0,0,200,h), right (200,0,600,h).
                Rectangle left = new Rectangle(0, 0, splitPosition, imageHeight);
                Rectangle right = new Rectangle(splitPosition, 0, imageWidth - splitPosition,  imageHeight);
                results.add(left);
                results.add(right);
            }
        }

        // If no mode matches, the list built above stays empty.
        return results;
    }

    public void repaint() {
        setDirty(true);
    }

    public ImageViewerPanel getIVP() {
        return ivp;
    }

    public void reset() {
        // Drops the cached modes but leaves currentMode as it is; the next set call creates a
        // fresh instance.
        vsplitMode   = null;
        hsplitMode   = null;
        multiCropMode = null;
    }

    public void setHandleColor( Color c ) {
        // Setting the colour triggers no repaint.
        handleColor = c;
    }

    public Color getHandleColor() {
        return handleColor;
    }
}
