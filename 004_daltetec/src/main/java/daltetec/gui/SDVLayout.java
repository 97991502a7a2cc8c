package daltetec.gui;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.Arrays;

/**
 * Lays out child 0 as a full-width title and the remaining children as a grid. Each column is as
 * wide as its widest member, and there are as many columns as fit the content width. Invisible
 * children take no cell.
 */
public class SDVLayout implements LayoutManager {
	/**
	 * Lower bound on the reported content height. It is applied only when all children fit in a
	 * single row.
	 */
	private int minimumHeight;

	public void setMinimumHeight(int height) {
		this.minimumHeight = height;
	}

	int hgap, vgap;

	public SDVLayout() {
		this(5, 5);
	}

	public SDVLayout(int hgap, int vgap) {
		this.hgap = hgap;
		this.vgap = vgap;
	}

	public int getHgap() {
		return(this.hgap);
	}

	public void setHgap(int hgap) {
		this.hgap = hgap;
	}

	public int getVgap() {
		return(this.vgap);
	}

	public void setVgap(int vgap) {
		this.vgap = vgap;
	}

	/**
	 * No-op: the layout reads children straight from the container in index order, so names are
	 * ignored.
	 */
	public void addLayoutComponent(String name, Component comp) {}
	public void removeLayoutComponent(Component comp) {}

	public Dimension preferredLayoutSize(Container target) {
		return(layoutSize(target, true));
	}

	public Dimension minimumLayoutSize(Container target) {
		Dimension minimum = layoutSize(target, false);
		// With the default hgap of 5, the minimum width is 6 pixels less than the measured one.
		minimum.width -= (getHgap() + 1);
		return(minimum);
	}

	private Dimension layoutSize(Container target, boolean preferred) {
		synchronized (target.getTreeLock()) {
			int targetWidth = target.getSize().width;

			//not yet sized: lay out as if there were no width limit
			if (targetWidth == 0)
				targetWidth = Integer.MAX_VALUE;

			return layoutSize(target, targetWidth, preferred);
		}
	}

	/**
	 * Public so a size can be measured for a width other than the container's current one. The
	 * component orientation picks the direction.
	 */
	public Dimension layoutSize(Container target, int targetWidth, boolean preferred) {
		ComponentOrientation co = target.getComponentOrientation();
		
		if (co == ComponentOrientation.RIGHT_TO_LEFT) {
			return layoutSize_variableColumnWidthsR2L(target, targetWidth, preferred);
		} else {
			return layoutSize_variableColumnWidths(target, targetWidth, preferred);
		}
	}

	/**
	 * Every column gets the width of the widest visible child. Child 0 must exist, since it is
	 * read as the title.
	 */
	public Dimension layoutSize_simpleGrid(Container target, int targetWidth, boolean preferred) {
		synchronized(target.getTreeLock()) {
			//the width of the actual content area
			Insets insets = target.getInsets();
			int maxwidth = targetWidth - (insets.left + insets.right + hgap*2);
			int nmembers = target.getComponentCount();

			int y = insets.top + vgap;

			Component title = target.getComponent(0);
			Dimension titleSize = preferred ? title.getPreferredSize() : title.getMinimumSize();
			y += titleSize.height;

			int maxComponentWidth = Integer.MIN_VALUE;
			for (int i = 1; i < nmembers; i++) {
				Component m = target.getComponent(i);

				if (m.isVisible()) {
					Dimension d = preferred ? m.getPreferredSize() : m.getMinimumSize();

					if (d.width > maxComponentWidth) {
						maxComponentWidth = d.width;
					}
				}
			}
			// Example: content 200 wide, widest child 45 and hgap 5 give 200 / 50 = 4 columns.
			int nColumns = maxwidth / (maxComponentWidth + hgap);

			int c = 0, maxRowHeight = 0;
			for (int i = 1; i < nmembers; i++) {
				Component m = target.getComponent(i);

				if (m.isVisible()) {
					Dimension d = preferred ? m.getPreferredSize() : m.getMinimumSize();

					//Set the maximum row height
					if (d.getHeight() > maxRowHeight) {
						maxRowHeight = d.height;
					}

					//at the end of the row:
					if (++c == nColumns) {
						y += maxRowHeight + vgap;
						//restart
						c = 0;
						maxRowHeight = 0;
					}
				}
			}

			int columnCount = nmembers - 1 > nColumns ? nColumns : nmembers -1;
			// Caps columns by the count of all children, visible or not. Example: 3 columns of 45
			// with hgap 5 give 135 + 15 + 10 = 160.
			int width = (columnCount * maxComponentWidth) + (columnCount > 0 ? columnCount : 0) * hgap + 2 * hgap;
			if (width < titleSize.width)
				width = titleSize.width;

			return new Dimension(width + insets.left + insets.right, insets.top + insets.bottom + (2*vgap) + y + maxRowHeight);
		}
	}
	/*
	 * STEPS:
	 * 1. Once.
	 *    Start with the first component.
	 *    Set the column widths for this row, and where appropriate, for future rows to the maximum that will keep everything in the content area.
	 *    Stop once it no longer fits
	 * 2. Then continuously
	 *    Go through the components, and once you get to the components with widths larger than the column widths, adjust the column widths,
	 *        reduce the number of columns if the row gets too wide, and restart the layout from the first component.
	 */
	private Dimension layoutSize_variableColumnWidths(Container target, int targetWidth, boolean preferred) {
		// Measures the left-to-right layout with the same steps as
		// layoutContainer_variableColumnWidths, so the reported size follows the same column
		// decisions.
		synchronized(target.getTreeLock()) {
			//the width of the actual content area
			Insets insets = target.getInsets();
			int maxwidth = targetWidth - (insets.left + insets.right);
			int contentRightmost = targetWidth - insets.right;
			int nComponents = target.getComponentCount();

			int ytop = insets.top + vgap;
			int x = insets.left;

			if (target.getComponentCount() == 0)
				return new Dimension(0,0);

			Component title = target.getComponent(0);
			Dimension titleSize = preferred ? title.getPreferredSize() : title.getMinimumSize();
			ytop += titleSize.height;


			// Grows by 100 in step 1 when a row holds more children; step 2 only indexes columns
			// below nColumns.
			int[] columnWidths = new int[100];
			int nColumns = 0;

			int c = 0, i = 1;
			int rowHeight = 0, maxRowWidth = 0;
			//Step 1
			while (i < nComponents) {
				Component m = target.getComponent(i);
				if (!m.isVisible()) {
					i++;
					continue;
				}

				Dimension d = preferred ? m.getPreferredSize() : m.getMinimumSize();

				//if current x plus this component is too much, break
				if ((x + d.width - hgap) >= contentRightmost) break;
				x += d.width + hgap;

				if (c >= columnWidths.length)
					columnWidths = Arrays.copyOf(columnWidths, columnWidths.length + 100);
				columnWidths[c] = d.width;
				// maxRowWidth carries one trailing hgap per column, so the real row width is
				// maxRowWidth - hgap. Example: 60 and 40 with hgap 5 give 110, for a row width of
				// 105.
				maxRowWidth += d.width + hgap;
				c++;
				i++;

				//Set the maximum row height every time cause will be needed
				if (d.height > rowHeight) {
					rowHeight = d.height;
				}
			}
			// Step 1's row fixes the starting column count and widths; step 2 only widens columns
			// or drops trailing ones.
			nColumns = c;
			//if all components in this row, return
			if (i == nComponents) {
				//subtract final hgap
				int width = maxRowWidth - hgap;
				if (width < titleSize.width) width = titleSize.width;

				int finalContentHeight = ytop + rowHeight;
				if (finalContentHeight < minimumHeight)
					finalContentHeight = this.minimumHeight;

				return new Dimension(width + insets.left + insets.right, insets.top + insets.bottom + finalContentHeight);
			}

			int y;
			// Each pass restarts from child 1 and the loop ends once a pass reaches the last
			// child. Between column drops widths only grow, and the column count only falls, so
			// passes come to an end.
			do {
				c = 0;
				y = ytop;
				rowHeight = 0;
				i = 1;

				//Step 2
				rowToNewColumnLayout_for:
				while (i < nComponents) {
					Component m = target.getComponent(i);
					if (!m.isVisible()) {
						i++;
						continue;
					}

					Dimension d = preferred ? m.getPreferredSize() : m.getMinimumSize();


					//if a component wont fit within the column width
					//adjust and try a new layout
					if (d.width > columnWidths[c]) {
						maxRowWidth += d.width - columnWidths[c];
						columnWidths[c] = d.width;
						//reduce the number of columns
						if (maxRowWidth - hgap > maxwidth) {
							int columnsBefore = nColumns;
							while (nColumns > 1 && maxRowWidth - hgap > maxwidth) {
								nColumns--;

								maxRowWidth -= columnWidths[nColumns] + hgap;
							}
							if (columnsBefore != nColumns) {
								for (int k = 0; k < columnsBefore; k++)
									columnWidths[k] = 0;
								//it is algebraically impossible for what follows to be negative, so no need to check
								maxRowWidth = hgap * nColumns;
							}
							//reset
							i = 1;

							break rowToNewColumnLayout_for;
						}
						//else, continue as normal
					}

					//Set the maximum row height
					if (d.height > rowHeight)
							rowHeight = d.height;

					i++;
					//at the end of the row:
					if (++c >= nColumns) {
						//restart, next row
						c = 0;
						y += rowHeight + vgap;
						rowHeight = 0;
					}
				}
			} while (i < nComponents);

			int width = maxRowWidth;
			if (width < titleSize.width) width = titleSize.width;

			// minimumHeight is not applied in the multi-row case.
			return new Dimension(width + insets.left + insets.right, y + rowHeight);
		}
	}

	/**
	 * Mirror of the left-to-right measure, with x running from the right content edge toward
	 * insets.left.
	 */
	private Dimension layoutSize_variableColumnWidthsR2L(Container target, int targetWidth, boolean preferred) {
		synchronized(target.getTreeLock()) {
			//the width of the actual content area
			Insets insets = target.getInsets();
			int maxwidth = targetWidth - (insets.left + insets.right);
			int contentLeftmost = insets.left;
			int nComponents = target.getComponentCount();

			int ytop = insets.top + vgap;
			int x = targetWidth - insets.right;

			if (target.getComponentCount() == 0)
				return new Dimension(0,0);

			Component title = target.getComponent(0);
			Dimension titleSize = preferred ? title.getPreferredSize() : title.getMinimumSize();
			ytop += titleSize.height;


			int[] columnWidths = new int[100];
			int nColumns = 0;

			int c = 0, i = 1;
			int rowHeight = 0, maxRowWidth = 0;
			//Step 1
			while (i < nComponents) {
				Component m = target.getComponent(i);
				if (!m.isVisible()) {
					i++;
					continue;
				}

				Dimension d = preferred ? m.getPreferredSize() : m.getMinimumSize();


				//if current x plus this component is too much, break
				if ((x - d.width + hgap) <= contentLeftmost) break;
				x -= (d.width + hgap);

				if (c >= columnWidths.length)
					columnWidths = Arrays.copyOf(columnWidths, columnWidths.length + 100);
				columnWidths[c] = d.width;
				maxRowWidth += d.width + hgap;
				c++;
				i++;

				//Set the maximum row height every time cause will be needed
				if (d.height > rowHeight) {
					rowHeight = d.height;
				}
			}
			nColumns = c;
			//if all components in this row, return
			if (i == nComponents) {
				//subtract final hgap
				int width = maxRowWidth - hgap;
				if (width < titleSize.width) width = titleSize.width;

				int finalContentHeight = ytop + rowHeight;
				if (finalContentHeight < minimumHeight)
					finalContentHeight = this.minimumHeight;

				return new Dimension(width + insets.left + insets.right, insets.top + insets.bottom + finalContentHeight);
			}

			int y;
			do {
				c = 0;
				y = ytop;
				rowHeight = 0;
				i = 1;

				//Step 2
				rowToNewColumnLayout_for:
				while (i < nComponents) {
					Component m = target.getComponent(i);
					if (!m.isVisible()) {
						i++;
						continue;
					}

					Dimension d = preferred ? m.getPreferredSize() : m.getMinimumSize();


					//if a component wont fit within the column width
					//adjust and try a new layout
					if (d.width > columnWidths[c]) {
						maxRowWidth += d.width - columnWidths[c];
						columnWidths[c] = d.width;
						//reduce the number of columns
						if (maxRowWidth - hgap > maxwidth) {
							int columnsBefore = nColumns;
							while (nColumns > 1 && maxRowWidth - hgap > maxwidth) {
								nColumns--;

								maxRowWidth -= columnWidths[nColumns] + hgap;
							}
							if (columnsBefore != nColumns) {
								for (int k = 0; k < columnsBefore; k++)
									columnWidths[k] = 0;
								//it is algebraically impossible for what follows to be negative, so no need to check
								maxRowWidth = hgap * nColumns;
							}
							//reset
							i = 1;

							break rowToNewColumnLayout_for;
						}
						//else, continue as normal
					}

					//Set the maximum row height
					if (d.height > rowHeight)
							rowHeight = d.height;

					i++;
					//at the end of the row:
					if (++c >= nColumns) {
						//restart, next row
						c = 0;
						y += rowHeight + vgap;
						rowHeight = 0;
					}
				}
			} while (i < nComponents);

			int width = maxRowWidth;
			if (width < titleSize.width) width = titleSize.width;

			return new Dimension(width + insets.left + insets.right, y + rowHeight);
		}
	}
	
	/**
	 * Sets every visible child from start to end, inclusive, to the given height, keeping its
	 * width.
	 */
	private void resizeComponents(Container target, int start, int end, int height) {
		for (int i = start; i <= end; i++) {
			Component m = target.getComponent(i);

			if (m.isVisible()) {
				m.setSize(m.getWidth(), height);
			}
		}
	}

	/**
	 * Places children on a uniform grid at their preferred sizes. The title is given the
	 * container's full width at the origin.
	 */
	public void layoutContainer_simpleGrid(Container target) {
		Insets insets = target.getInsets();
		int targetWidth = target.getSize().width;
		int maxwidth = targetWidth - (insets.left + insets.right + hgap*2);

		int nmembers = target.getComponentCount();
		int x = 0;
		int y = insets.top + vgap;
		

		Component title = target.getComponent(0);
		Dimension titleSize = title.getPreferredSize();
		title.setBounds(0, 0, target.getWidth(), titleSize.height);
		y += titleSize.height;
		
		//Finds the maximum necessary width for any component and sets it to the preferred width of the component
		int maxComponentWidth = Integer.MIN_VALUE;
		for (int i = 1; i < nmembers; i++) {
			Component m = target.getComponent(i);

			if (m.isVisible()) {
				Dimension d = m.getPreferredSize();
				// Sizes are set here so the placement loop can read row heights back with
				// getHeight.
				m.setSize(d.width, d.height);

				if (d.width > maxComponentWidth) {
					maxComponentWidth = d.width;
				}
			}
		}
		int nColumns = maxwidth / (maxComponentWidth + hgap);

		x += hgap;
		int c = 0, maxRowHeight = 0;
		for (int i = 1; i < nmembers; i++) {
			Component m = target.getComponent(i);
			if (m.isVisible()) {

				m.setLocation(x, y);
				//Set the maximum row height
				if (m.getHeight() > maxRowHeight)
					maxRowHeight = m.getHeight();

				//at the end of the row:
				if (++c == nColumns) {
					x = hgap;
					y += maxRowHeight + vgap;
					//restart
					c = 0;
					maxRowHeight = 0;
				}
				else {
					x += maxComponentWidth + hgap;
				}
			}
		}
	}

	/**
	 * Lays out under the tree lock, dispatching on orientation as layoutSize does, so measuring
	 * and placement run in the same direction.
	 */
	public void layoutContainer(Container target) {
		synchronized(target.getTreeLock()) {
			ComponentOrientation co = target.getComponentOrientation();
			
			if (co == ComponentOrientation.RIGHT_TO_LEFT) {
				layoutContainer_variableColumnWidthsR2L(target);
			} else {
				layoutContainer_variableColumnWidths(target);
			}
		}
	}
	
	/**
	 * Uses preferred sizes only. Children are placed as the pass runs; any column widening
	 * discards the pass and starts over, because earlier x positions used the old widths.
	 */
	private void layoutContainer_variableColumnWidths(Container target) {
		Insets insets = target.getInsets();
		
		//the width of the actual content area
		int maxwidth = target.getWidth() - (insets.left + insets.right);
		int contentRightmost = target.getWidth() - insets.right;
		int nComponents = target.getComponentCount();

		int topy = insets.top + vgap;
		int x = insets.left;

		if (target.getComponentCount() == 0)
			return;

		Component title = target.getComponent(0);
		Dimension titleSize = title.getPreferredSize();
		// The title spans the full container width from the origin, outside the insets.
		title.setBounds(0, 0, target.getWidth(), titleSize.height);
		topy += titleSize.height;


		int[] columnWidths = new int[100];
		int nColumns = 0;

		int c = 0, i = 1;
		int rowHeight = 0, maxRowWidth = 0;
		while (i < nComponents) {
			Component m = target.getComponent(i);
			if (!m.isVisible()) {
				i++;
				continue;
			}

			Dimension d = m.getPreferredSize();

			//if current x plus this component is too much, break
			if ((x + d.width - hgap) >= contentRightmost) break;
			m.setBounds(x, topy, d.width, d.height);
			x += d.width + hgap;

			if (c >= columnWidths.length)
				columnWidths = Arrays.copyOf(columnWidths, columnWidths.length + 100);
			columnWidths[c] = d.width;
			maxRowWidth += d.width + hgap;
			c++;
			i++;

			//Set the maximum row height every time cause will be needed
			if (d.height > rowHeight) {
				rowHeight = d.height;
			}
		}
		nColumns = c;
		//if all components in this row, resize and return
		if (i == nComponents) {
			// Single row: all children share the tallest height.
			resizeComponents(target, 1, nComponents - 1, rowHeight);

			return;
		}
		//use nColumns to continue
		int y = topy;
		// Reached only when step 1 left children over. i is reset to 1 below, so the loop runs
		// until a pass places every child.
		while (i < nComponents) {
			c = 0;
			x = insets.left;
			y = topy;
			rowHeight = 0;
			i = 1;

			int start = 1;
			resetToNewColumnLayout_for:
			while (i < nComponents) {
				Component m = target.getComponent(i);
				if (!m.isVisible()) {
					i++;
					continue;
				}

				Dimension d = m.getPreferredSize();

				//if a component wont fit within the column width
				//adjust and try a new layout
				if (d.width > columnWidths[c]) {
					maxRowWidth += d.width - columnWidths[c];
					columnWidths[c] = d.width;
					//reduce the number of columns
					if (maxRowWidth - hgap > maxwidth) {
						int columnsBefore = nColumns;
						while (nColumns > 1 && maxRowWidth - hgap > maxwidth) {
							nColumns--;

							maxRowWidth -= columnWidths[nColumns] + hgap;
						}
						if (columnsBefore != nColumns) {
							for (int k = 0; k < columnsBefore; k++)
								columnWidths[k] = 0;
							//it is algebraically impossible for what follows to be negative, so no need to check
							maxRowWidth = hgap * nColumns;
						}
					}
					//restart the layout with the new column widths
					break resetToNewColumnLayout_for;
				}

				//Set the maximum row height
				if (d.height > rowHeight)
						rowHeight = d.height;

				m.setBounds(x, y, d.width, d.height);
				i++;

				// Advances by the column width, not the child's width, so columns line up across
				// rows.
				x += columnWidths[c] + hgap;

				//at the end of the row:
				if (++c >= nColumns) {
					//restart, next row
					c = 0;
					x = insets.left;
					y += rowHeight + vgap;
					//give every component in the finished row the row's height
					resizeComponents(target, start, i-1, rowHeight);
					// A partial last row is never resized and keeps its preferred heights.
					start = i;
					rowHeight = 0;
				}
			}
		}
	}
	
	
	/**
	 * Mirror of the left-to-right placement; each child's right edge sits at x.
	 */
	private void layoutContainer_variableColumnWidthsR2L(Container target) {
		Insets insets = target.getInsets();
		
		//the width of the actual content area
		int maxwidth = target.getWidth() - (insets.left + insets.right);
		int contentLeftmost = insets.left;
		int nComponents = target.getComponentCount();

		int topy = insets.top + vgap;
		int x = target.getWidth() - insets.right;

		if (target.getComponentCount() == 0)
			return;

		Component title = target.getComponent(0);
		Dimension titleSize = title.getPreferredSize();
		title.setBounds(0, 0, target.getWidth(), titleSize.height);
		topy += titleSize.height;


		int[] columnWidths = new int[100];
		int nColumns = 0;

		int c = 0, i = 1;
		int rowHeight = 0, maxRowWidth = 0;
		while (i < nComponents) {
			Component m = target.getComponent(i);
			if (!m.isVisible()) {
				i++;
				continue;
			}

			Dimension d = m.getPreferredSize();

			//if current x plus this component is too much, break
			if ((x - d.width + hgap) <= contentLeftmost) break;
			// x is the right edge, so the child starts at x - d.width.
			m.setBounds(x - d.width, topy, d.width, d.height);
			x -= (d.width + hgap);

			if (c >= columnWidths.length)
				columnWidths = Arrays.copyOf(columnWidths, columnWidths.length + 100);
			columnWidths[c] = d.width;
			maxRowWidth += d.width + hgap;
			c++;
			i++;

			//Set the maximum row height every time cause will be needed
			if (d.height > rowHeight) {
				rowHeight = d.height;
			}
		}
		nColumns = c;
		//if all components in this row, resize and return
		if (i == nComponents) {
			resizeComponents(target, 1, nComponents - 1, rowHeight);

			return;
		}
		//use nColumns to continue
		int y = topy;
		while (i < nComponents) {
			c = 0;
			x = target.getWidth() - insets.right;
			y = topy;
			rowHeight = 0;
			i = 1;

			int start = 1;
			resetToNewColumnLayout_for:
			while (i < nComponents) {
				Component m = target.getComponent(i);
				if (!m.isVisible()) {
					i++;
					continue;
				}

				Dimension d = m.getPreferredSize();

				//if a component wont fit within the column width
				//adjust and try a new layout
				if (d.width > columnWidths[c]) {
					maxRowWidth += d.width - columnWidths[c];
					columnWidths[c] = d.width;
					//reduce the number of columns
					if (maxRowWidth - hgap > maxwidth) {
						int columnsBefore = nColumns;
						while (nColumns > 1 && maxRowWidth - hgap > maxwidth) {
							nColumns--;

							maxRowWidth -= columnWidths[nColumns] + hgap;
						}
						if (columnsBefore != nColumns) {
							for (int k = 0; k < columnsBefore; k++)
								columnWidths[k] = 0;
							//it is algebraically impossible for what follows to be negative, so no need to check
							maxRowWidth = hgap * nColumns;
						}
					}
					//restart the layout with the new column widths
					break resetToNewColumnLayout_for;
				}

				//Set the maximum row height
				if (d.height > rowHeight)
						rowHeight = d.height;

				m.setBounds(x - d.width, y, d.width, d.height);
				i++;

				x -= (columnWidths[c] + hgap);

				//at the end of the row:
				if (++c >= nColumns) {
					//restart, next row
					c = 0;
					x = target.getWidth() - insets.right;
					y += rowHeight + vgap;
					//give every component in the finished row the row's height
					resizeComponents(target, start, i-1, rowHeight);
					start = i;
					rowHeight = 0;
				}
			}
		}
	}
}
