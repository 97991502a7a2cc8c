package scanclient.gui.viewer;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import daltetec.gui.SDVLayout;

public class MDLayout
    implements LayoutManager
{
    private Insets contentToEdge = new Insets(0, 0, 0, 0);

    /**
     * Gives the layout manager an inset of the content with respect to
     * the edge of the container.
     *
     * @param insets an <code>Insets</code> object
     */
    public void setContentToEdgeInsets(Insets insets)
    {
        contentToEdge = insets;
    }

      /**
       * Returns the preferred dimensions for this layout given the
       * <i>visible</i> components in the specified target container.
       * @param target the component which needs to be laid out
       * @return    the preferred dimensions to lay out the
       *                        subcomponents of the specified container.
       */
    @Override
    public Dimension preferredLayoutSize(Container target)
    {
        return layoutSize(target, true);
    }

    /**
     * Lays out the components by their minimum sizes and subtracts
     * the hgap plus one from the resulting width.
     *
     * @param target the component which needs to be laid out
     * @return    the minimum dimensions needed to lay out the
     *                        contents of the specified container.
     */
    @Override
    public Dimension minimumLayoutSize(Container target) {
        Dimension dim = layoutSize(target, false);
        dim.width-=getHgap()+1;
        return dim;
    }

    /**
     * Returns the preferred/minimum dimensions required to layup the
     * target container.
     *
     * @param target   The target container for this layout
     * @param prefSize Should we return a preferred or minimum size
     * @return    the preferred dimensions required to layup the target's
     *                          components
     */
    private Dimension layoutSize(Container target, boolean prefSize) {
        synchronized (target.getTreeLock()) {
            int targetW = target.getSize().width;

            //  Each row must fit with the width allocated to the target.

            if (targetW == 0)
                targetW = Integer.MAX_VALUE;

            int hgap_ = getHgap();
            int vgap_ = getVgap();
            Insets insets = target.getInsets();
            int maxwidth = targetW - (insets.left + insets.right +
                                      contentToEdge.left + contentToEdge.right);

            Dimension dim = new Dimension(0, 0);
            int rowWidth = 0, rowHeight = 0;

            for (int i = 0, c = target.getComponentCount(); i < c; i++) {
                Component component = target.getComponent(i);

                if (component.isVisible()) {
                    Dimension cellSize;
                    if(((Container)component).getLayout() instanceof SDVLayout)
                        cellSize = prefSize
                            ? ((SDVLayout)((Container)component).getLayout())
                                .layoutSize((Container)component, maxwidth, true)
                            : component.getMinimumSize();
                    else
                        cellSize = prefSize
                            ? component.getPreferredSize()
                            : component.getMinimumSize();

                    if (rowWidth + cellSize.width > maxwidth) {
                        addRow(dim, rowWidth, rowHeight);
                        rowWidth = 0;
                        rowHeight = 0;
                    }

                    //  Add a horizontal gap for all components after the first.

                    if (rowWidth != 0) {
                        rowWidth += hgap_;
                    }

                    rowWidth += cellSize.width;
                    rowHeight = Math.max(rowHeight, cellSize.height);
                }
            }

            addRow(dim, rowWidth, rowHeight);

            dim.width += insets.left + insets.right +
                contentToEdge.left + contentToEdge.right;
            dim.height += insets.top + insets.bottom +
                contentToEdge.top + contentToEdge.bottom;

            return dim;
        }
     }

     /**
     * A new row has been completed.
     * Use the dimensions of this row to update the preferred size
     * for the container.
     *
     * @param dim update the width and height when appropriate
     * @param rowWidth the width (maximum) of the completed row
     * @param rowHeight the height of the completed row
     */
    private void addRow(Dimension dim, int rowWidth, int rowHeight) {
        dim.width = Math.max(dim.width, rowWidth);

        if (dim.height > 0) {
            dim.height += getVgap();
        }

        dim.height += rowHeight;
    }

    int hgap = 5;
    int vgap = 5;

    /**
     * Get the horizontal gap between components.
     *
     * @return the horizontal gap between components.
     */
    public int getHgap() {
        return hgap;
    }

    /**
     * Set the horizontal gap between components.
     *
     * @param hgap the horizontal gap between components.
     */
    public void setHgap(int hgap) {
        this.hgap = hgap;
    }

    /**
     * Get the vertical gap between components.
     *
     * @return the vertical gap between components.
     */
    public int getVgap() {
        return vgap;
    }

    /**
     * Set the vertical gap between components.
     *
     * @param vgap the vertical gap between components.
     */
    public void setVgap(int vgap) {
        this.vgap = vgap;
    }

    /**
     * Adds the specified component to the layout.
     * This does nothing since we don't need to keep track
     * of the components beforehand.
     * @param name the name of the component
     * @param comp the component to be added
     */
    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    /**
     * Removes the specified component from the layout.
     * This does nothing since we don't need to keep track
     * of the components beforehand.
     * @param comp the component to be removed
     */
    @Override
    public void removeLayoutComponent(Component comp) {
    }

    /**
     * Lays out the container. This method lets each component take
     * its preferred size by reshaping the components in the
     * target container, left to right or right to left depending
     * on the container's component orientation.
     *
     * @param target the specified component being laid out
     * @see Container
     * @see java.awt.Container#doLayout
     */
    @Override
    public void layoutContainer(Container target) {
        if (target.getComponentOrientation() == ComponentOrientation.RIGHT_TO_LEFT){
            layoutContainerR2L(target);
        }
        else {
            layoutContainerL2R(target);
        }
    }


    /**
     * Lays out the components in the specified container from left to right.
     *
     * @param target the container which needs to be laid out
     */
    public void layoutContainerL2R(Container target) {
        synchronized (target.getTreeLock()) {
            Insets insets = target.getInsets();
            int maxwidth = target.getWidth() - (insets.left + insets.right +
                                           contentToEdge.left + contentToEdge.right);
            int nmembers = target.getComponentCount();
            int x = insets.left + contentToEdge.left;
            int y = insets.top + contentToEdge.top;
            int rowh = 0;
            int rowWidth = 0, start = 0;

            for (int i = 0 ; i < nmembers ; i++) {

                Component m = target.getComponent(i);

                if (m.isVisible()) {

                    Dimension d;
                    if(((Container)m).getLayout() instanceof SDVLayout)
                        d=((SDVLayout)((Container)m).getLayout()).layoutSize((Container)m, maxwidth, true);
                    else
                        d = m.getPreferredSize();

                    if(rowWidth + d.width <= maxwidth) {
                        m.setBounds(x, y, d.width, d.height);
                        x += d.width + hgap;
                        rowh = Math.max(rowh, d.height);
                        if (rowWidth != 0) {
                            rowWidth += hgap;
                        }
                        rowWidth += d.width;
                    } else {
                        // Finished a row.  Note that rows refer to ranges of
                        // components and not just components on this line.
                        x = insets.left + contentToEdge.left;
                        if(rowh!=0) {
                            y += vgap + rowh;
                        }
                        // Note that rowh is NOT set to 0.
                        resizeComponents(target, start, i-1, rowh);
                        start=i;
                        rowh=d.height;
                        // Now do the current component
                        m.setBounds(x, y, d.width, d.height);
                        x += d.width+hgap;
                        rowWidth=d.width;
                    }
                }
            }

            // Resize the components of the last row.
            resizeComponents(target, start, nmembers-1, rowh);
        }
    }

      /**
       * Lays out the components in the specified container from right to left.
       * @param target the container which needs to be laid out
       */
    public void layoutContainerR2L(Container target) {
        synchronized (target.getTreeLock()) {
            Insets insets = target.getInsets();
            int maxwidth = target.getWidth() - (insets.left + insets.right +
                                           contentToEdge.left + contentToEdge.right);

            int nmembers = target.getComponentCount();
            int x = target.getWidth()  -
                        (insets.right + contentToEdge.right);
            int y = insets.top + contentToEdge.top;
            int rowh = 0;
            int rowWidth = 0, start = 0;

            for (int i = 0 ; i < nmembers ; i++) {
                Component m = target.getComponent(i);

                if (m.isVisible()) {
                    Dimension d;
                    if(((Container)m).getLayout() instanceof SDVLayout)
                        d = ((SDVLayout)((Container)m).getLayout()).layoutSize((Container)m, maxwidth, true);
                    else
                        d = m.getPreferredSize();

                    if(rowWidth + d.width <= maxwidth) {
                        m.setBounds(x-d.width, y, d.width, d.height);
                        x -= d.width + hgap;
                        rowh = Math.max(rowh, d.height);
                        if (rowWidth != 0) {
                            rowWidth += hgap;
                        }
                        rowWidth += d.width;
                    } else {
                        //  Finished a row.  Note that rows refer to ranges of
                        //  components and not just components on this line.
                        x = target.getWidth()  -
                                (insets.right + contentToEdge.right);
                        y += vgap + rowh;
                        resizeComponents(target, start, i-1, rowh);
                        start=i;
                        rowh=d.height;
                        //  Now do the current component
                        m.setBounds(x-d.width, y, d.width, d.height);
                        x -= d.width+hgap;
                        rowWidth=d.width;
                    }
                }
            }

            //  Resize the components of the last row.
            resizeComponents(target, start, nmembers-1, rowh);
        }
    }

    private void resizeComponents(Container target, int start, int stop, int height) {
        for(int i=start; i<=stop; i++) {
            Component m = target.getComponent(i);
            if(m.isVisible()) {
                m.setSize(m.getWidth(), height);
            }
        }
    }
}
