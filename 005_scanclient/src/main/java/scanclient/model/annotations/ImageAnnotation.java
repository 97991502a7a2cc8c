/*
 * Stores an image reference as a path string whose prefix marks its kind. Of the prefixes, only
 * the custom-image one is read here, by getCustomImageHash, which returns the rest of the string.
 */
package scanclient.model.annotations;

/**
 * Class implementing an image/custom stamp annotation that can
 * be rendered on top of a document.
 * 
 */
public class ImageAnnotation extends Annotation 
{
	public static final String CUSTOM_IMAGE_PREFIX = "custom:";
	public static final String RUBBERSTAMP_TEXT_PREFIX = "text:";
	public static final String RESOURCE_PATH_PREFIX = "path:";
	
	private String path = "";
	
	public ImageAnnotation() {}
	
	public ImageAnnotation(ImageAnnotation other) 
	{
		super(other);
		path = other.path;
	}
	
	public String getPath() { return path; }
	public void setPath(String path) { this.path = path; }
	
	public boolean isCustomImageAnnotation() {
		return path.startsWith(CUSTOM_IMAGE_PREFIX);
	}
	
	/**
	 * Example: the path "custom:abc" returns "abc". Any other path, including the default empty
	 * one, returns null. A null path throws in startsWith.
	 */
	public String getCustomImageHash(){
		if( isCustomImageAnnotation() )
			return path.substring(CUSTOM_IMAGE_PREFIX.length());

		return null;

	}
	
	public Object createNode(IAnnotationNodeFactory factory) {
		return factory.createImageNode(this);
	}
}
