/*
 * Declares page operations that callers can apply to pages: rotation, inversion, cutting one page
 * into rectangles, brightness and contrast rescaling, deskewing, black-border removal and restore.
 */
package scanclient.gui;

import java.awt.Rectangle;
import java.util.List;

import scanclient.model.Page;

public interface IBatchActions {
	
	void rotatePages(List<Page> pages, int degrees);

	void invertPages(List<Page> pages);

	void extractPages(Page page, List<Rectangle> cropSections);

	void adjustBrightnessContarst(List<Page> activePages, float rescaleOffset, float rescaleFactor);

	void deskewPages(List<Page> activePages);

	void removeBlackBorder(List<Page> activePages, boolean conservative);

	void restoreImage(List<Page> activePages, int step, boolean copy);
	
}
