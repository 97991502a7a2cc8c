package scanclient.gui.annotations;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Set;

import org.apache.log4j.Logger;

import scanclient.AppConfig;
import scanclient.model.Page;
import scanclient.util.ImageUtils;
import scanclient.util.crypt.FileEncryptor;

import daltetec.util.SafeMethods;

public class AnnotationImageManager implements AnnotationImageResolver {

    private static Logger logger;
    private static AnnotationImageManager instance;
    private DefaultImageResolver imageResolver;
    private ArchiveFileImageResolver archiveImageResolver;
    private CachingImageResolver customImagesCache;
    private SpoolFolderImageResolver spoolImageResolver = new SpoolFolderImageResolver();
    private static final String[] imageStrings;

    // Decodes the string table and sets up the logger
    static {
        String[] clearStrings = new String[7];
        int idx = 0;
        String data = "";
        int dataLen = data.length();
        char len = '\u0007';
        int dIdx = -1;
        tmp:
        for (;;) {
            int key = 251;
            dIdx++;
            String buf = data.substring(dIdx, dIdx + len);
            int state = -1;
            for (;;) {
                char[] buf2 = buf.toCharArray();
                int l2 = buf2.length;
                int k2 = 0;
                for (;;) {
                    if (l2 <= k2) {
                        String clear = new String(buf2).intern();
                        if (state == 0) {
                            clearStrings[idx++] = clear;
                            if ((dIdx += len) < dataLen) {
                                len = data.charAt(dIdx);
                            } else {
                                imageStrings = clearStrings;
                                logger = Logger.getLogger(AnnotationImageManager.imageStrings[3]);
                                break tmp;
                            }
                        } else {
                            clearStrings[idx++] = clear;
                            if ((dIdx += len) < dataLen) {
                                len = data.charAt(dIdx);
                                continue tmp;
                            }
                            data = "";
                            dataLen = data.length();
                            len = '+';
                            dIdx = -1;
                        }
                        key = 134;
                        dIdx++;
                        buf = data.substring(dIdx, dIdx + len);
                        state = 0;
                        break;
                    }
                    int ctmp;
                    switch (k2 % 7) {
                        case 0:
                            ctmp = 255;
                            break;
                        case 1:
                            ctmp = 227;
                            break;
                        case 2:
                            ctmp = 86;
                            break;
                        case 3:
                            ctmp = 99;
                            break;
                        case 4:
                            ctmp = 248;
                            break;
                        case 5:
                            ctmp = 61;
                            break;
                        default:
                            ctmp = 189;
                            break;
                    }
                    buf2[k2] = (char) (buf2[k2] ^ (key ^ ctmp));
                    k2++;
                }
            }
        }
    }

    private AnnotationImageManager() {
        customImagesCache = new CachingImageResolver(spoolImageResolver);
        archiveImageResolver = new ArchiveFileImageResolver();
        imageResolver = new DefaultImageResolver(customImagesCache, archiveImageResolver);
    }

    public void setRubberStampArchiveFile(File file) {
        archiveImageResolver.setFile(file, true);
    }

    public static AnnotationImageManager getInstance() {
        if (instance == null) {
            instance = new AnnotationImageManager();
            instance.setRubberStampArchiveFile(RubberStampUtil.getRubberStampsFile());
        }
        return instance;
    }

    /**
     * Get image paths that you can use to retrieve the image by
     * {@link #getImage(java.lang.String) }
     */
    public ArrayList<String> getAvailableImagePaths() {
        ArrayList<String> files = new ArrayList<>();
        setRubberStampArchiveFile(RubberStampUtil.getRubberStampsFile());
        for (String os : (Set<String>) (Set) archiveImageResolver.getPaths()) {
            files.add(imageStrings[6] + os);
        }
        for (String image : RubberStampUtil.getTextStamps()) {
            files.add(imageStrings[1] + image);
        }
        return files;
    }

    public String addCustomImage(BufferedImage image) {
        String tmpKey = customImagesCache.addCustomImage(image);
        return imageStrings[0] + tmpKey;
    }

    public void saveCustomImage(String key,Page page) {
        logger.debug(String.format(imageStrings[5],key));
        String path = page.getBaseFolder() + imageStrings[4];
        File out = new File(path);
        if (!out.exists()) {
            out.mkdirs();
        }
        File file = new File(out,key+imageStrings[2]);
        if (file.exists()) {
            return;
        }
        BufferedImage bufferedImage = (BufferedImage) customImagesCache.getImage(key);
        OutputStream fos = null;
        try {
            fos = (AppConfig.isEncryptionEnabled()) ? FileEncryptor.createOutputStream(file) : new FileOutputStream(file);
            ImageUtils.saveTiff(fos, bufferedImage, (String) null);
        } catch (Exception e) {
            throw new RuntimeException();
        } finally {
            SafeMethods.close(fos);
        }

    }

    /**
     * Gets the image from the archive or custom images cache 
     */
    public Image getImage(String imageKey) {
        return imageResolver.getImage(imageKey);
    }
}
