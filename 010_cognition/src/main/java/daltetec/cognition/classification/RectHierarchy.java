/*
 * Defines a three-level tree of OpenCV rectangles: list nodes wrap raw rectangles, group nodes
 * wrap list nodes, and cluster nodes wrap group nodes. Each node is itself a Rect whose bounds are
 * set to the union of its children's bounds via CVUtils.union.
 */
package daltetec.cognition.classification;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.opencv.core.Rect;

import daltetec.graphics.CVUtils;

public abstract class RectHierarchy {

    static class RectNode extends Rect {

        void copyBoundsFrom(Rect srcRect) {
            this.x = srcRect.x;
            this.y = srcRect.y;
            this.width = srcRect.width;
            this.height = srcRect.height;
        }

        /**
         * Returns the node itself rather than a copy, so changing the result changes the node's
         * bounds.
         */
        public Rect toRect() {
            return this;
        }

    }

    static class PlainRectNode extends RectNode {

    }

    static class RectListNode extends RectNode {

        public List<Rect> rects;

        public RectListNode(List<Rect> rects) {
            this.setRects(rects);
        }

        /**
         * Bounds are recomputed here, so replacing the list through this method keeps the node's
         * bounds in step with its rectangles.
         */
        void setRects(List<Rect> rects) {
            this.rects = rects;

            Rect unionRect = CVUtils.union(rects);
            this.copyBoundsFrom(unionRect);
        }

        int getRectCount() {
            return this.rects.size();
        }

    }

    static class RectGroupNode extends RectNode {

        public List<RectListNode> rectListNodes;
        int rectCount = 0;

        /**
         * A single child's bounds are copied directly, and an empty list fails at get(0). The
         * rectangle total is cached here, so later changes to the list are not reflected in
         * getRectCount.
         */
        RectGroupNode(List<RectListNode> rectListNodes) {
            this.rectListNodes = rectListNodes;

            if (rectListNodes.size() > 1) {
                Rect unionRect = CVUtils.union(rectListNodes.stream().map(RectNode::toRect).collect(Collectors.toList()));
                this.copyBoundsFrom(unionRect);
            } else {
                this.copyBoundsFrom(rectListNodes.get(0));
            }

            this.rectCount = computeRectCount();
        }

        int computeRectCount() {
            int rectTotal = 0;
            for (int i = 0; i < rectListNodes.size(); i++) {
                rectTotal += rectListNodes.get(i).getRectCount();
            }

            return rectTotal;
        }

        int getRectCount() {
            return this.rectCount;
        }

    }

    static class RectClusterNode extends RectNode {

        public List<RectGroupNode> groupNodes;

        /**
         * An empty group list leaves the bounds at the zero values of a default Rect.
         */
        RectClusterNode(List<RectGroupNode> groupNodes) {
            this.groupNodes = groupNodes;

            if (!groupNodes.isEmpty()) {
                Rect unionRect = CVUtils.union(groupNodes.stream().map(RectNode::toRect).collect(Collectors.toList()));
                this.copyBoundsFrom(unionRect);
            }
        }

        /**
         * Flattens the list nodes of every group into one new list, keeping the group order.
         */
        List<RectListNode> getRectGroups() {
            List<RectListNode> resultRectGroups = new ArrayList<>();
            groupNodes.forEach(i -> resultRectGroups.addAll(i.rectListNodes));

            return resultRectGroups;
        }

    }

}
