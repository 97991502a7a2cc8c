/*
 * Chooses a PNG icon for a document from its MIME type, falling back to its file extension and
 * then to a generic icon, and returns it either decoded or as raw bytes. The MIME type comes from
 * the caller or, when it is absent and a file is given, from FileType.detect. Icon names map to
 * resources/<name>.png beside this class. If the chosen icon cannot be read, the generic one is
 * tried, and if that also fails the result is null.
 */
package daltetec.edoc;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

import scanclient.util.FileType;
import scanclient.util.FileUtils;
import scanclient.util.StringUtils;

import daltetec.util.MSOfficeUtils;
import daltetec.util.SafeMethods;

public class EDocIcons {
    private static Logger logger = Logger.getLogger(EDocIcons.class);

    /**
     * Base name of the fallback icon, used when no MIME type or extension matches and when a
     * chosen icon fails to load.
     */
    private static final String DEFAULT_ICON_NAME = "generic";

    /**
     * ImageIO.read throws IllegalArgumentException on a null URL, so a name with no matching
     * resource falls into the catch and gets the generic image, just as a read error does.
     */
    public static BufferedImage getBufferedImage(File file, FileType fileType, String extension) {
        String name = getIconNameForFileTypeAndExtension(file, fileType, extension) + ".png";
        BufferedImage bi = null;
        try {
            logger.trace(String.format("Extracting icon %s for file with type=%s, extension=%s",
                    name, fileType, extension));
            bi = ImageIO.read(getIconURL(name));
        } catch (Exception e) {
            logger.warn(String.format("Failed to get edoc icon with name=%s for file with fileType=%s, extension=%s: %s",
                    name, fileType, extension, e));
            bi = getDefaultBufferedImage();
        }
        return bi;
    }

    private static BufferedImage getDefaultBufferedImage() {
        String name = DEFAULT_ICON_NAME + ".png";
        BufferedImage bi = null;
        try {
            logger.trace(String.format("Extracting default icon %s", name));
            bi = ImageIO.read(getIconURL(name));
        } catch (Exception e) {
            logger.error(String.format("Failed to get edoc icon with name=%s: %s",
                    name, e));
        }
        return bi;
    }

    /**
     * Returns the PNG file's bytes without decoding them. A missing resource makes getIconURL
     * return null, openStream then throws, and the generic icon's bytes are returned instead.
     */
    public static byte[] getPngData(File file, String mimeType, String extension) {
        String name = getIconNameForMimeTypeAndExtension(file, mimeType, extension) + ".png";
        InputStream in = null;
        try {
            logger.trace(String.format("Extracting icon %s for file with mimeType=%s, extension=%s",
                    name, mimeType, extension));
            in = getIconURL(name).openStream();
            return FileUtils.readBytes(in);
        } catch (Exception e) {
            logger.warn(String.format("Failed to get edoc icon with name=%s for file with mimeType=%s, extension=%s: %s",
                    name, mimeType, extension, e));
            return getDefaultPngData();
        } finally {
            SafeMethods.close(in);
        }
    }

    /**
     * Last fallback; returns null when generic.png itself cannot be read, so callers of getPngData
     * can receive null.
     */
    private static byte[] getDefaultPngData() {
        String name = DEFAULT_ICON_NAME + ".png";
        InputStream in = null;
        try {
            logger.trace(String.format("Extracting default icon %s", name));
            in = getIconURL(name).openStream();
            return FileUtils.readBytes(in);
        } catch (Exception e) {
            logger.error(String.format("Failed to get edoc icon with name=%s: %s",
                    name, e));
            return null;
        } finally {
            SafeMethods.close(in);
        }
    }

    /**
     * The relative path is resolved against this class's package, so pdf.png is looked up as
     * daltetec/edoc/resources/pdf.png.
     */
    private static URL getIconURL(String name) {
        return EDocIcons.class.getResource("resources/" + name);
    }
    /**
     * A null fileType passes a null MIME type on, which triggers detection from the file if one is
     * given.
     */
    private static String getIconNameForFileTypeAndExtension(File file, FileType fileType, String extension) {
        String mimeType = fileType == null ? null : fileType.getMimeType().getValue();
        return getIconNameForMimeTypeAndExtension(file, mimeType, extension);
    }

    /**
     * Tries the MIME table first and uses the extension only when the MIME type is missing,
     * undetectable or unmapped. For example, application/octet-stream with extension PDF is not in
     * the table, so the extension check returns pdf. Both legacy and OpenXML Office MIME types map
     * to doc, xls or ppt.
     */
    private static String getIconNameForMimeTypeAndExtension(File file, String mimeType, String extension) {
        String name = null;

        // If mimeType is not available, attempt to detect it
        if (StringUtils.nullOrEmpty(mimeType) && file != null) {
            try {
                mimeType = FileType.detect(file).getMimeType().getValue();
            } catch (Exception e) {
                logger.warn(String.format("Failed to detect file type for %s: %s",
                        file == null ? "null" : file.getAbsolutePath(), e.getMessage()));
            }
        }

        // Comparisons ignore case, so Image/JPEG also maps to jpg.
        if (!StringUtils.nullOrEmpty(mimeType)) {
            if ("application/pdf".equalsIgnoreCase(mimeType)) {
                name = "pdf";
            } else if ("image/jpeg".equalsIgnoreCase(mimeType)) {
                name = "jpg";
            } else if ("image/png".equalsIgnoreCase(mimeType)) {
                name = "png";
            } else if ("image/tiff".equalsIgnoreCase(mimeType)) {
                name = "tiff";
            } else if ("image/bmp".equalsIgnoreCase(mimeType)) {
                name = "bmp";
            } else if ("image/gif".equalsIgnoreCase(mimeType)) {
                name = "gif";
            } else if ("application/zip".equalsIgnoreCase(mimeType)) {
                name = "zip";
            } else if ("audio/x-wav".equalsIgnoreCase(mimeType)) {
                name = "wav";
            } else if ("text/css".equalsIgnoreCase(mimeType)) {
                name = "css";
            } else if ("video/x-msvideo".equalsIgnoreCase(mimeType)) {
                name = "avi";
            } else if ("application/x-msdownload".equalsIgnoreCase(mimeType)) {
                name = "dll";
            } else if ("application/msword".equalsIgnoreCase(mimeType) ||
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document".equalsIgnoreCase(mimeType)) {
                name = "doc";
            } else if ("text/html".equalsIgnoreCase(mimeType)) {
                name = "html";
            } else if ("audio/mpeg".equalsIgnoreCase(mimeType)) {
                name = "mp3";
            } else if ("application/vnd.ms-powerpoint".equalsIgnoreCase(mimeType) ||
                    "application/vnd.openxmlformats-officedocument.presentationml.presentation".equalsIgnoreCase(mimeType)) {
                name = "ppt";
            } else if ("application/vnd.ms-excel".equalsIgnoreCase(mimeType) ||
                    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".equalsIgnoreCase(mimeType)) {
                name = "xls";
            } else if ("image/vnd.adobe.photoshop".equalsIgnoreCase(mimeType)) {
                name = "psd";
            } else if ("text/plain".equalsIgnoreCase(mimeType)) {
                name = "txt";
            }
        }

        if (name == null) {
            name = getIcconNameForExtension(extension);
        }
        return name;
    }

    /**
     * Starts from generic, so an unknown extension yields generic. The eps and msg icons are
     * reachable only through this extension path, not through the MIME table. Word, Excel and
     * PowerPoint extensions are recognised by MSOfficeUtils.
     */
    private static String getIcconNameForExtension(String extension) {
        String name = DEFAULT_ICON_NAME;
        if (StringUtils.nullOrEmpty(name)) {
            return name;
        }
        if ("pdf".equalsIgnoreCase(extension)) {
            name = "pdf";
        } else if (MSOfficeUtils.isWordFileExtension(extension)) {
            name = "doc";
        } else if (MSOfficeUtils.isExcelFileExtension(extension)) {
            name = "xls";
        } else if (MSOfficeUtils.isPowerpointFileExtension(extension)) {
            name = "ppt";
        } else if ("avi".equalsIgnoreCase(extension)) {
            name = "avi";
        } else if ("css".equalsIgnoreCase(extension)) {
            name = "css";
        } else if ("dll".equalsIgnoreCase(extension)) {
            name = "dll";
        } else if ("eps".equalsIgnoreCase(extension)) {
            name = "eps";
        } else if ("html".equalsIgnoreCase(extension)) {
            name = "html";
        } else if ("mp3".equalsIgnoreCase(extension)) {
            name = "mp3";
        } else if ("psd".equalsIgnoreCase(extension)) {
            name = "psd";
        } else if ("txt".equalsIgnoreCase(extension)) {
            name = "txt";
        } else if ("wav".equalsIgnoreCase(extension)) {
            name = "wav";
        } else if ("msg".equalsIgnoreCase(extension)) {
            name = "msg";
        }
        return name;
    }
}
