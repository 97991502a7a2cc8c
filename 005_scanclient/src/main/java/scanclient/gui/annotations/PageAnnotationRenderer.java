/*
 * Paints a page's annotations onto a Graphics2D by building a throwaway offscreen Piccolo canvas.
 * The annotations are sorted by z-order and turned into nodes through a DefaultAnnotationFactory,
 * comment nodes are left out, and the camera is scaled to the target size. One overload takes a
 * scale factor and draws into a clipped region of the caller's graphics. The other takes a target
 * width, paints into a translucent image and then draws that image. Both sort the page's own
 * annotation list in place.
 */
package scanclient.gui.annotations;

import java.awt.Graphics2D;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.Comparator;

import scanclient.model.Page;
import scanclient.model.annotations.Annotation;

public class PageAnnotationRenderer {

	private Page page;

	public PageAnnotationRenderer(Page page) {
		this.page = page;
	}

	
	public void render(Graphics2D g, int x, int y, double scaleFactor) {
		// Nothing is drawn for a page without a known size or without annotations.
		if (!page.isPageSizeExists())
			return;
		if ((page.getAnnotations() == null) || (page.getAnnotations().size()<=0)) 
			return;
		// Ascending z-order, so higher nodes are added later and paint on top.
		Collections.sort(page.getAnnotations(), new Comparator<Annotation>() {
			public int compare(Annotation o1, Annotation o2) {
				return o1.getZOrder() - o2.getZOrder();
			}
		});
		// The copy is moved to x, y and clipped to the scaled page, so a 1000 by 1400 page at 0.5
		// gives 500 by 700.
		Graphics2D g2 = (Graphics2D)g.create(x, y, (int)Math.round(page.getImageWidth() * scaleFactor), (int)Math.round(page.getImageHeight() * scaleFactor));
		double pageWidth = Math.round(page.getImageWidth() * scaleFactor);
		double pageHeight = Math.round(page.getImageHeight() * scaleFactor);
		ExtendedOffscreenCanvas c = new ExtendedOffscreenCanvas((int)pageWidth, (int)pageHeight, null);
		// Built in unscaled image pixels and the horizontal DPI, because the camera scale applies
		// the zoom afterwards.
		AnnotationRenderingContext factory = new AnnotationRenderingContext(page.getImageWidth(), page.getImageHeight(), page.getDpiX());
		DefaultAnnotationFactory dnf = new DefaultAnnotationFactory(factory);
		for (Annotation model : page.getAnnotations()) {
			AnnotationNode node = (AnnotationNode)model.createNode(dnf);
			// Comment nodes are created but never added, so they don't appear in the output.
			if (!(node instanceof CommentNode))
				c.getCamera().getLayer(0).addChild(node);
		}
		c.getCamera().setViewScale(scaleFactor);
		c.render(g2);
		g2.dispose();
	}

	public void render(Graphics2D g, int x, int y, int w, int h) {
		if (!page.isPageSizeExists())
			return;
		if ((page.getAnnotations() == null) || (page.getAnnotations().size()<=0)) 
			return;
		Collections.sort(page.getAnnotations(), new Comparator<Annotation>() {
			public int compare(Annotation o1, Annotation o2) {
				return o1.getZOrder() - o2.getZOrder();
			}
		});
		// A translucent buffer keeps the areas without annotations transparent when it is drawn
		// over g.
		BufferedImage img = g.getDeviceConfiguration().createCompatibleImage(w, h, Transparency.TRANSLUCENT);
		// Only the width sets the scale: w = 250 on a page 1000 wide gives 0.25, whatever h is.
		double scaleFactor = (double)w / this.page.getImageWidth();
		Graphics2D g2 = (Graphics2D)img.getGraphics();
		double pageWidth = Math.round(page.getImageWidth() * scaleFactor);
		double pageHeight = Math.round(page.getImageHeight() * scaleFactor);
		ExtendedOffscreenCanvas c = new ExtendedOffscreenCanvas((int)pageWidth, (int)pageHeight, null);
		AnnotationRenderingContext factory = new AnnotationRenderingContext(page.getImageWidth(), page.getImageHeight(), page.getDpiX());
		DefaultAnnotationFactory dnf = new DefaultAnnotationFactory(factory);
		for (Annotation model : page.getAnnotations()) {
			AnnotationNode node = (AnnotationNode)model.createNode(dnf);
			if (!(node instanceof CommentNode))
				c.getCamera().getLayer(0).addChild(node);
		}
		c.getCamera().setViewScale(scaleFactor);
		c.render(g2);
		g2.dispose();
		// The finished buffer is drawn at x, y without further scaling.
		g.drawImage(img, x, y, null);
	}
}
