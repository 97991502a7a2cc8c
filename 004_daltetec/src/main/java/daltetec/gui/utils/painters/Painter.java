package daltetec.gui.utils.painters;

import java.awt.Graphics2D;

/** A Painter interface for doing custom painting. The different areas of a program 
 * may require slightly different set of parameters to be passed to the painter, so a 
 * client class should refer to how the painter is used in the program. */
public interface Painter<T>
{
    /**
     * What width and height bound depends on the caller; see how each use passes them.
     */
    public void paint(Graphics2D g, T object, int width, int height);

}
