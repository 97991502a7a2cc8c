/*
 * Maps an image name to an AWT Image, with the lookup left to implementations.
 */
package scanclient.gui.annotations;

import java.awt.Image;

public interface AnnotationImageResolver {

    public Image getImage(String imgname);

}
