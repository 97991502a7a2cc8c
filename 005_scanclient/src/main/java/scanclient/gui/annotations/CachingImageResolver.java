/*
 * Serves annotation images from an in-memory map and fills it lazily from a wrapped resolver on a
 * miss. getImage checks the map first, then asks the target and stores any non-null result.
 * addCustomImage stores images directly, so it works with no target. Replacing the target empties
 * the map, custom images included, so keys returned earlier by addCustomImage stop resolving.
 */
package scanclient.gui.annotations;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import scanclient.util.ImageUtils;
import scanclient.util.MD5Checksum;

/**
 * Image resolver that caches the images of an underlying resolver. With a positive
 * maximum size only the most recently used images are kept. Custom images can be
 * added and are keyed by the MD5 checksum of their TIFF encoding.
 */
public class CachingImageResolver implements AnnotationImageResolver {

    private Map<String, BufferedImage> cache;
    private AnnotationImageResolver targetResolver;
    private int maxSize;

    public CachingImageResolver(AnnotationImageResolver resolver) {
        this(resolver, -1);
    }

    public CachingImageResolver(int maxSize) {
        this(null, maxSize);
    }

    @SuppressWarnings("serial")
	public CachingImageResolver(AnnotationImageResolver resolver, int maxSize) {
        this.maxSize = maxSize;
        if(maxSize>0) {
            // Access order (third argument true) moves each read entry to the end, so
            // removeEldestEntry drops the least recently used one; with maxSize 2, putting a and
            // b, reading a, then putting c evicts b.
            this.cache = new LinkedHashMap<String, BufferedImage>(16,.75f,true){
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, BufferedImage> eldest) {
                    return size() > maxSize;
                }
            };
        } else {
            // A non-positive maxSize, such as the -1 from the one-argument resolver constructor,
            // means no eviction.
            cache = new HashMap<String, BufferedImage>();
        }
        // In access order even get changes the map, so reads need this lock too.
        cache = Collections.synchronizedMap(cache);
        targetResolver = resolver;
    }

    public void setTargetResolver(AnnotationImageResolver resolver) {
        targetResolver = resolver;
        cache.clear();
    }


    public String addCustomImage(BufferedImage image) {
        InputStream model = null;
        InputStream in = null;
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ImageUtils.saveTiff(byteArrayOutputStream,image,(String)null);
        byte[] bytes = byteArrayOutputStream.toByteArray();
        // Equal encoded bytes give equal keys, so adding the same picture twice keeps the first
        // stored instance.
        String key = MD5Checksum.getMD5Checksum(new ByteArrayInputStream(bytes));
        if(cache.containsKey(key)) {
            return key;
        }

        cache.put(key,image);
        return key;

    }

    @Override
    public Image getImage(String key) {
        BufferedImage image = cache.get(key);
        if(image != null) {
            return image;
        }
        if(targetResolver == null) {
            return  null;
        }
        
        // The cast requires the target to return BufferedImage or null.
        BufferedImage realImage = (BufferedImage)targetResolver.getImage(key);
        // Misses are not stored, so an unknown key reaches the target on every call.
        if(realImage == null) {
            return null;
        }
        cache.put(key,realImage);

        return realImage;
    }
}
