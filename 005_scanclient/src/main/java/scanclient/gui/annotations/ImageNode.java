/*
 * Turns an image annotation into a drawable node. A path goes through one resolver shared by all
 * nodes and becomes an Image, and the node's bounds are set to that image's pixel size. toModel
 * writes the path back into an ImageAnnotation. Painting scales a BufferedImage to the bounds
 * width through a thumbnail helper, and stretches any other image into the full bounds. The
 * resolver has to be set before a path is given, or no image loads.
 */
package scanclient.gui.annotations;

import edu.umd.cs.piccolo.util.PBounds;
import edu.umd.cs.piccolo.util.PPaintContext;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import scanclient.model.annotations.Annotation;
import scanclient.model.annotations.ImageAnnotation;
import scanclient.util.ImageUtils;

public class ImageNode extends AnnotationNode {

	/**
	 * Static, so one resolver serves every ImageNode and must be set before nodes resolve their
	 * paths.
	 */
	private static AnnotationImageResolver imageResolver;

	public static void setImageResolver(AnnotationImageResolver imageResolver) {
		ImageNode.imageResolver = imageResolver;
	}

	private String path;
	
	private Image image;

	private static Icon icon;
	
	public ImageNode() {
	}

	public ImageNode(String path) {
		this.path = path;
		setImage(path);
	}

	/**
	 * The image loads first, so its pixel size is already the bounds when the base initialization
	 * runs with the annotation.
	 */
	protected void initialize(ImageAnnotation annotation, AnnotationRenderingContext factory) {
		setImage(annotation.getPath());
		super.initialize(annotation, factory);
	}

	@Override
	public Annotation getModel(AnnotationRenderingContext factory) {
		ImageAnnotation annotation = new ImageAnnotation();
		toModel(annotation, factory);
		return annotation;
	}
	
	@Override
	public void toModel(Annotation aModel, AnnotationRenderingContext factory) {
		if (!(aModel instanceof ImageAnnotation))
			throw new IllegalArgumentException("Expected ImageAnnotation argument");
		ImageAnnotation m = (ImageAnnotation)aModel;
		// The base call fills the fields all annotations share, and only the path is added here.
		super.getModel(m, factory);
		m.setPath(this.path);
	}

	@Override
	public Double getRatio() {
		// Height over width: a 200 by 100 image gives 0.5.
		return (double)getImage().getHeight(null) / (double)getImage().getWidth(null);
	}

	@Override
	public AnnotationNode getNewNodeOFsameType() {
		return new ImageNode();
	}

	@Override
	public Rectangle2D getTextBounds() {
		return null;
	}
	
	@Override
	public Icon getIcon() {
		if (icon == null)
			icon = new ImageIcon(ImageNode.class.getResource("resources/rubberStamp.png"));
		return icon;
	}

	public Image getImage() {
		return image;
	}

	/**
	 * Any exception from the resolver, including the one raised when no resolver has been set, is
	 * discarded, and the node keeps its previous image while still taking the new path.
	 */
	public void setImage(String path) {
		this.path = path;
		try{
			setImage(imageResolver.getImage(this.path));
		}catch(Exception ignored){}
		invalidatePaint();
		setBounds(getBounds());
	}

	public void setImage(Image image) {
		// A BufferedImage is kept as it is, and any other Image is first loaded through an
		// ImageIcon.
		if (image == null || image instanceof BufferedImage)
			this.image = image;
		else 
			this.image = getLoadedImage(image);
		if (this.image != null){
			// Bounds restart at the origin with the image's own size, so a 640 by 480 image gives
			// (0, 0, 640, 480) and the earlier position is dropped.
			setBounds(0, 0, this.getImage().getWidth(null), this.getImage().getHeight(null));
			invalidatePaint();
		}
	}

	/**
	 * The ImageIcon constructor waits on a MediaTracker, and the image is returned only when its
	 * status is COMPLETE or LOADING, so an errored or aborted load gives null.
	 */
	private Image getLoadedImage(Image image){
		ImageIcon iicon = new ImageIcon(image);
		switch (iicon.getImageLoadStatus()){
		case MediaTracker.COMPLETE:
		case MediaTracker.LOADING: return iicon.getImage();	
		}
		return null;
	}
	@Override
	protected void paintAnnotationNode(PPaintContext pDTransform) {
		if (getImage() == null) return;
		double width = image.getWidth(null);
		double height = image.getHeight(null);
		PBounds bounds = getBoundsReference();
		Graphics2D graphics = pDTransform.getGraphics();
		graphics.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		try{
			// Scales to the floored bounds width. If the image is not buffered or the thumbnail
			// call rejects its input, the image is stretched into the full bounds instead.
			if (!(image instanceof BufferedImage))
				throw new IllegalArgumentException("Image is not a BufferedImage");
			// The thumbnail is scaled to the floored bounds width, so a width of 150.7 gives 150,
			// and it is drawn at the floored bounds origin with the helper choosing the height.
			graphics.drawImage(ImageUtils.createThumbnail2((BufferedImage)image, (int)(Math.floor(bounds.width ))), (int)Math.floor(bounds.x ), (int)Math.floor(bounds.y ),  null);
		} catch (IllegalArgumentException iae){
			graphics.drawImage(image, (int)Math.floor(bounds.x), (int)Math.floor(bounds.y), (int)Math.floor(bounds.width), (int)Math.floor(bounds.height),  null);	
		}
	}


}
