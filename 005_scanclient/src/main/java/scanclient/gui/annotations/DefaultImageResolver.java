package scanclient.gui.annotations;

import java.awt.Image;

import org.apache.log4j.Logger;

/**
 * Default implementation of the image resolver that
 *  is configurable to be able to get images from various sources based on a
 *  convention.
 * <p>
 *  If the source string starts with a known prefix, it is handled by an
 *  appropriate sub-resolver. Otherwise the path resolver handles this.
 *  <p>
 *  Prefixes:
 *  <ul>
 * <li>custom: (request for a named image from the custom image resolver)</li>
 * <li>text:  (request to generate a rubber stamp image from the source text).</li>
 * <li>[other]: all other strings are passed to the path image resolver, with an optional path: prefix removed.</li>
 * </ul>
 */
public class DefaultImageResolver implements AnnotationImageResolver {

    private static Logger logger = Logger.getLogger("DefaultImageResolver");
    private AnnotationImageResolver pathImageResolver;
    private AnnotationImageResolver customImageResolver;
    /**
     * This resolver is always present, so text: sources work even with the no-argument
     * constructor.
     */
    private RubberstampTextImageResolver rubberstampTextResolver = new RubberstampTextImageResolver();

    public DefaultImageResolver(AnnotationImageResolver customImageResolver, AnnotationImageResolver pathImageResolver) {
        this.customImageResolver = customImageResolver;
        this.pathImageResolver = pathImageResolver;
    }

    /**
     * Both resolvers start as null, so custom: and path sources return null until the setters are
     * called.
     */
    public DefaultImageResolver() {
        this(null, null);
    }

    public void setPathImageResolver(AnnotationImageResolver pathImageResolver) {
        this.pathImageResolver = pathImageResolver;
    }

    public void setCustomImageResolver(AnnotationImageResolver customImageResolver) {
        this.customImageResolver = customImageResolver;
    }

    /**
     * The source must not be null. It is trimmed before the case-sensitive prefix checks, so "
     * custom:logo " asks the custom resolver for "logo".
     */
    @Override
    public Image getImage(String source) {
        Image newObj = null;
        source = source.trim();
        if (source.startsWith("custom:")) {
            newObj = getServerImage(source);
        } else if (source.startsWith("text:")) {
            newObj = getRubberStampImage(source);
        } else {
            newObj = getResourceImage(source);
        }
        return newObj;
    }

    private Image getServerImage(String source) {

        // An unconfigured resolver is logged and yields null rather than throwing, so callers must
        // handle null.
        if (customImageResolver == null) {
            logger.warn("DefaultImageResolver is not configured with a custom image resolver");
            return null;
        }
        String startingText = "custom:";
        String imageName = source.substring(startingText.length());
        return customImageResolver.getImage(imageName);
    }

    private Image getRubberStampImage(String source) {
        String startingText = "text:";
        String text = source.substring(startingText.length());
        return rubberstampTextResolver.getImage(text);
    }

    private Image getResourceImage(String source) {
        if (pathImageResolver == null) {
            logger.warn("DefaultImageResolver is not configured with a path image resolver");
            return null;
        }
        String startingText = "path:";
        // The path: prefix is optional: "path:a/b.png" and "a/b.png" both request "a/b.png".
        String imagePath = source.startsWith(startingText) ? source.substring(startingText.length()) : source;
        return pathImageResolver.getImage(imagePath);
    }
}
