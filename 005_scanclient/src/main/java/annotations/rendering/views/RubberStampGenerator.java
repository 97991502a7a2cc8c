package annotations.rendering.views;

import java.awt.Image;

/**
 * An interface for classes that can get rubber stamp images.
 */
public interface RubberStampGenerator {
    /**
     * Gets a rubber stamp image.
     *
     * @param file The path to the image.
     * @param size The size.
     * @return The image.
     */
    Image getRubberstampImage(String file, int size);
}
