/*
 * Splits an image's content rectangle into a grid of tiles roughly inchesPerTile inches on a side,
 * with at least two tiles in each direction, numbered row by row from the top left. It maps points
 * to tile indices and back to tile rectangles, and it classifies tiles by the edges they touch. It
 * also ranks tile indices so that corners and edges come first. isTilesEnoughToMatch uses the same
 * corner indices to judge whether a set of tiles is sufficient.
 */
package daltetec.cognition.classification;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.LinkedHashSet;
import java.util.Set;

import daltetec.graphics.CVUtils;

public class TiledRect {

    /**
     * Static and mutable: a change affects only TiledRects constructed afterwards, because the
     * tile counts are fixed in the constructor.
     */
    public static double inchesPerTile = 2.5;
    protected Rectangle2D contentRect;
    protected int horizontalTileCount;
    protected int verticalTileCount;

    public static TiledRect of(ImageLayoutInfo layoutInfo) {
        return new TiledRect(CVUtils.toJavaRect((layoutInfo.getContentRect())), layoutInfo.getDpiX(), layoutInfo.getDpiY());
    }

    /**
     * Each count is the size in pixels divided by the DPI and then by inchesPerTile, rounded. For
     * example, 2550 px at 300 DPI is 8.5 in, and 8.5 / 2.5 = 3.4, giving 3 columns; 3300 px gives
     * 4.4, so 4 rows.
     */
    public TiledRect(Rectangle2D contentRect, double dpiX, double dpiY) {
        this.contentRect = contentRect;

        // At minimum make sure we have 2 columns and rows
        this.horizontalTileCount = Math.max(2, (int) Math.round(this.contentRect.getWidth() / dpiX / inchesPerTile));
        this.verticalTileCount = Math.max(2, (int) Math.round(this.contentRect.getHeight() / dpiY / inchesPerTile));
    }

    public int gethCnt() {
        return this.horizontalTileCount;
    }

    public int getvCnt() {
        return this.verticalTileCount;
    }

    public Rectangle2D getContentRect() {
        return this.contentRect;
    }

    /**
     * Works on the integer bounds of the content rectangle with tile sizes rounded up. It first
     * clamps the point to one pixel inside those bounds, so a point outside lands in the nearest
     * border tile. For example, a width of 2550 over 3 columns gives 850 px tiles, so x at
     * left+1700 falls in column 2, and in row 1 the index is 1*3+2 = 5.
     */
    public int getTileIndex(double x, double y) {
        Rectangle irect = this.contentRect.getBounds();
        double rectPtWidth = (double) irect.width / (double) this.horizontalTileCount;
        double rectPtHeight = (double) irect.height / (double) this.verticalTileCount;
        int rectWidthInt = (int) Math.ceil(rectPtWidth);
        int rectHeightInt = (int) Math.ceil(rectPtHeight);

        if (x <= irect.x) {
            x = irect.x + 1;
        }
        if (x >= irect.x + irect.width) {
            x = (irect.x + irect.width) - 1;
        }

        if (y <= irect.y) {
            y = irect.y + 1;
        }
        if (y >= irect.y + irect.height) {
            y = (irect.y + irect.height) - 1;
        }

        int colIndex = (int) Math.floor((x - (double) irect.x) / (double) rectWidthInt);
        int rowIndex = (int) Math.floor((y - (double) irect.y) / (double) rectHeightInt);
        int resultIndex = (rowIndex * this.horizontalTileCount) + colIndex;
        resultIndex = Math.max(0, resultIndex);

        return resultIndex;
    }

    /**
     * Uses only the rectangle's top-left corner.
     */
    public int getTileIndex(Rectangle2D targetRect) {
        return this.getTileIndex(targetRect.getX(), targetRect.getY());
    }

    public int getTileCount() {
        return this.horizontalTileCount * this.verticalTileCount;
    }

    public int getTileRow(int tileIndex) {
        return tileIndex / this.horizontalTileCount;
    }

    public int getTileCol(int tileIndex) {
        return tileIndex % this.horizontalTileCount;
    }

    /**
     * Computes from the exact double bounds, whereas getTileIndex rounds the tile size up.
     */
    public Rectangle2D getTileRect(int tileIndex) {
        int row = this.getTileRow(tileIndex);
        int col = this.getTileCol(tileIndex);
        double newX = this.contentRect.getX() + ((this.contentRect.getWidth() / this.horizontalTileCount) * col);
        double newY = this.contentRect.getY() + ((this.contentRect.getHeight() / this.verticalTileCount) * row);
        return new Rectangle2D.Double(newX, newY, this.contentRect.getWidth() / this.horizontalTileCount, this.contentRect.getHeight() / this.verticalTileCount);
    }

    public boolean isOnLeftEdge(int tileIndex) {
        return tileIndex % this.horizontalTileCount == 0;
    }

    public boolean isOnRightEdge(int tileIndex) {
        return (tileIndex + 1) % this.horizontalTileCount == 0;
    }

    public boolean isOnTopEdge(int tileIndex) {
        return tileIndex < this.horizontalTileCount;
    }

    /**
     * The bottom row starts at horizontalTileCount * (verticalTileCount - 1), for example at index
     * 9 in a 3 by 4 grid.
     */
    public boolean isOnBottomEdge(int tileIndex) {
        return tileIndex >= (this.horizontalTileCount * (this.verticalTileCount - 1));
    }

    public boolean isOnEdge(int tileIndex) {
        return this.isOnLeftEdge(tileIndex) || this.isOnRightEdge(tileIndex) || this.isOnTopEdge(tileIndex) || this.isOnBottomEdge(tileIndex);
    }

    /**
     * The reference point is the midpoint of the tile's outer side, with sides checked in the
     * order left, right, top, bottom, so corner tiles use their left or right side. Interior tiles
     * use their center.
     */
    public double distanceFromTileEdge(int tileIndex, int x, int y) {
        Rectangle2D tileRect = this.getTileRect(tileIndex);
        Point2D edgePt;

        if (this.isOnLeftEdge(tileIndex)) {
            edgePt = new Point2D.Double(tileRect.getX(), tileRect.getCenterY());
        } else if (this.isOnRightEdge(tileIndex)) {
            edgePt = new Point2D.Double(tileRect.getX() + tileRect.getWidth(), tileRect.getCenterY());
        } else if (this.isOnTopEdge(tileIndex)) {
            edgePt = new Point2D.Double(tileRect.getCenterX(), tileRect.getY());
        } else if (this.isOnBottomEdge(tileIndex)) {
            edgePt = new Point2D.Double(tileRect.getCenterX(), tileRect.getY() + tileRect.getHeight());
        } else {
            edgePt = new Point2D.Double(tileRect.getCenterX(), tileRect.getCenterY());
        }

        return edgePt.distance(x, y);
    }

    /**
     * Returns every index exactly once, kept in insertion order by the set. The order is the four
     * corners, then the middle tile of each side that has more than two tiles, then the remaining
     * edge tiles by index, then the interior tiles by index. For 3 columns and 4 rows this gives
     * 0, 2, 9, 11, 3, 5, 1, 10, 6, 8, 4, 7.
     */
    public int[] getTilesIndicesSortedByWeight() {
        Set<Integer> resultIndicesSet = new LinkedHashSet<>();

        int topLeft = 0;
        int topRight = this.horizontalTileCount - 1;
        int bottomLeft = this.horizontalTileCount * (this.verticalTileCount - 1);
        int bottomRight = (this.horizontalTileCount * this.verticalTileCount) - 1;

        // Corners
        resultIndicesSet.add(topLeft);
        resultIndicesSet.add(topRight);
        resultIndicesSet.add(bottomLeft);
        resultIndicesSet.add(bottomRight);

        // Edge midpoints
        if (this.verticalTileCount > 2) {
            // (v - 1) / 2 picks the upper of the two middle rows when the count is even, for
            // example row 1 of 4.
            int leftRight = (this.verticalTileCount - 1) / 2;
            resultIndicesSet.add(this.horizontalTileCount * leftRight);
            resultIndicesSet.add(this.horizontalTileCount * (leftRight + 1) - 1);
        }
        if (this.horizontalTileCount > 2) {
            int topBottom = (this.horizontalTileCount - 1) / 2;
            resultIndicesSet.add(topBottom);
            resultIndicesSet.add((this.horizontalTileCount * (this.verticalTileCount - 1)) + topBottom);
        }

        // Edge indices
        for (int i = 0; i < this.horizontalTileCount * this.verticalTileCount; i++) {
            if (!resultIndicesSet.contains(i) && this.isOnEdge(i)) {
                resultIndicesSet.add(i);
            }
        }

        // Fill remainder indexes
        for (int i = 0; i < this.horizontalTileCount * this.verticalTileCount; i++) {
            if (!resultIndicesSet.contains(i)) {
                resultIndicesSet.add(i);
            }
        }

        return resultIndicesSet.stream().mapToInt(i -> i).toArray();
    }

    /**
     * Eight or more indices pass whatever their positions. A smaller set such as {0, 2, 9, 11} in
     * a 3 by 4 grid passes through the corner check below, which stops as soon as all four corners
     * have been seen.
     */
    public boolean isTilesEnoughToMatch(Set<Integer> tileIndices) {
        int size = tileIndices.size();
        if (size >= 8) {
            return true;
        }

        // Otherwise all four corner tiles must be present
        boolean topLeft = false;
        boolean topRight = false;
        boolean bottomLeft = false;
        boolean bottomRight = false;
        for (Integer i : tileIndices) {
            topLeft = topLeft || i == 0;
            topRight = topRight || i == (this.horizontalTileCount - 1);
            bottomLeft = bottomLeft || i == this.horizontalTileCount * (this.verticalTileCount - 1);
            bottomRight = bottomRight || i == (this.horizontalTileCount * this.verticalTileCount) - 1;
            if (topLeft && topRight && bottomLeft && bottomRight) {
                return true;
            }
        }

        return false;
    }

}
