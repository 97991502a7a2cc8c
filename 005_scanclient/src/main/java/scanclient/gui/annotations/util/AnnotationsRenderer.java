/*
 * Draws a list of annotations onto an image, with their nodes built by a DefaultAnnotationFactory
 * in an offscreen Piccolo canvas of the same size. A null or empty list returns the input image
 * untouched. Otherwise a binary image is first converted, so the result may be a new image rather
 * than the one passed in.
 */
package scanclient.gui.annotations.util;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import scanclient.gui.annotations.AnnotationNode;
import scanclient.gui.annotations.AnnotationRenderingContext;
import scanclient.gui.annotations.CommentNode;
import scanclient.gui.annotations.DefaultAnnotationFactory;
import scanclient.gui.annotations.ExtendedOffscreenCanvas;
import scanclient.model.annotations.Annotation;
import scanclient.util.ImageUtils;

public class AnnotationsRenderer {
	/**
	 * Sorts a copy in ascending z-order, leaving the caller's list unchanged, so nodes added later
	 * are drawn over those added earlier.
	 */
	private static List<Annotation> sortAnnotations(List<Annotation> buddy) {
		List<Annotation> l = new ArrayList<Annotation>(buddy);
		Collections.sort(l, new Comparator<Annotation>() {
			@Override
			public int compare(Annotation a1, Annotation a2) {
				return a1.getZOrder() - a2.getZOrder();
			}
		});
		return l;
	}

	public static BufferedImage render(BufferedImage image, List<Annotation> annotations, double zoom) {
		if (annotations == null || annotations.size() <= 0) {
			return image;
		}
		
		// order annotations based on their z-order number
		annotations = sortAnnotations(annotations);

		BufferedImage result = image;

		// Binary images are converted before drawing, and the converted image becomes the result.
		if (ImageUtils.isImageBinary(image)) {
			result = ImageUtils.toCompatibleImageEx(image);
		}

		int width = result.getWidth();
		int height = result.getHeight();
		Graphics2D g = (Graphics2D) result.getGraphics();

		ExtendedOffscreenCanvas canvas = new ExtendedOffscreenCanvas(width, height, null);
		// The zoom reaches the nodes only through this context, because the camera itself is fixed
		// at scale 1.0.
		AnnotationRenderingContext context = new AnnotationRenderingContext(width, height, zoom);
		DefaultAnnotationFactory factory = new DefaultAnnotationFactory(context);
		//build annotations
		for (Annotation annotation : annotations) {
			AnnotationNode node = (AnnotationNode) annotation.createNode(factory);
			// Comment nodes are built but never added to the layer, so they do not appear in the
			// rendered image.
			if (!(node instanceof CommentNode)) {
				canvas.getCamera().getLayer(0).addChild(node);
			}
		}
		// set view zoom
		canvas.getCamera().setViewScale(1.0);
		// now render

		canvas.render(g);
		// draw image on top
		g.drawImage(result, 0, 0, null);

		// Releases the graphics made with getGraphics, and the image it drew on is returned.
		g.dispose();
		return result;

	}

}
