/*
 * Resolves an image name to a file under the folder returned by AppConfig.getPersistSettings() and
 * reads it with ImageIO. A missing file or a read error yields null, and a read error is also
 * logged as a warning.
 */
package scanclient.gui.annotations;

import java.awt.Image;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

import scanclient.AppConfig;

/**
 * Implementation of the image resolver that reads its images from the client's spool folder.
 */
public class SpoolFolderImageResolver implements AnnotationImageResolver {

    private static Logger logger = Logger.getLogger("SpoolFolderImageResolver");

    @Override
    public Image getImage(String imgname) {
        File file = new File(AppConfig.getPersistSettings(), imgname);
        // Directories and nonexistent paths are rejected before any read.
        if (!file.isFile()) {
            return null;
        }
        try {
            // ImageIO.read also returns null when no installed reader handles the file's format.
            return ImageIO.read(file);
        } catch (IOException e) {
            logger.warn("Cannot read " + file, e);
            return null;
        }
    }
}
