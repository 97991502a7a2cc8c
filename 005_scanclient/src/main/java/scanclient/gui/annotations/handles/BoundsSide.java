package scanclient.gui.annotations.handles;

/**
 * Sides of a node's bounds
 */
public enum BoundsSide
{
    /**
     * Edge sides only; corners have no value here.
     */
    TOP,
    BOTTOM,
    LEFT,
    RIGHT;
}
