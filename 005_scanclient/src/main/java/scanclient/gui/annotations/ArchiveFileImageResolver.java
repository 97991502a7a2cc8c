package scanclient.gui.annotations;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

/**
 * Implementation of the image resolver that uses a file archive as a source of its images.
 */
public class ArchiveFileImageResolver implements AnnotationImageResolver {

    private static Logger logger = Logger.getLogger("ArchiveFileImageResolver");

    private File archiveFile;
    private Map<String, BufferedImage> imagesCache = new HashMap<String, BufferedImage>();
    private boolean localeSpecificOnly = true;

    /**
     * Clears the old images first and loads the new archive at once, so with a null file the cache
     * stays empty and getPaths returns an empty set.
     */
    public void setFile(File archiveFile, boolean localeSpecificOnly) {
        this.archiveFile = archiveFile;
        this.localeSpecificOnly = localeSpecificOnly;
        imagesCache.clear();
        init();
    }

    /**
     * Errors are logged, never thrown: an unreadable archive leaves the cache empty, and one bad
     * entry is skipped while the rest still load.
     */
    private void init() {
        if (archiveFile == null) return;
        try (ZipFile archive = new ZipFile(archiveFile)) {
            List<ZipEntry> entriesToLoad = new ArrayList<ZipEntry>();
            if (localeSpecificOnly) {
                // first scan for all locale-specific folders and store their names
                Map<String, ZipEntry> localeScan = new HashMap<String, ZipEntry>();
                // Only entries flagged as directories are collected, so a folder that exists only
                // inside file paths is never found as a locale folder.
                Enumeration<? extends ZipEntry> entries = archive.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    if (entry.isDirectory()) {
                        localeScan.put(entry.getName(), entry);
                    }
                }
                // then scan for a folder that exists in locale specific folders
                String defaultLocaleFolderName = "";
                // For the default locale en_US this yields "en_US" and then "en". The loop stops
                // at the first match, so when several folders exist the first one in the list, the
                // most specific, is kept.
                List<String> expandedKeys = expandKeyForDefaultLocale("");
                for (String expandedKey: expandedKeys) {
                    if (localeScan.containsKey(expandedKey + "/")) { //zip directory entries end in "/"
                        defaultLocaleFolderName = localeScan.get(expandedKey + "/").getName();
                        break;
                    }
                }
                // If no locale folder matched, the name stays empty and equals rootFolder, so only
                // top-level entries are loaded. java.io.File drops the trailing "/" of a directory
                // name, so "en/" compares equal to the parent of "en/stamp.png".
                File defaultLocaleFolder = new File(defaultLocaleFolderName);
                File rootFolder = new File("");
                Enumeration<? extends ZipEntry> entries2 = archive.entries();
                while (entries2.hasMoreElements()) {
                    ZipEntry entry = entries2.nextElement();
                    if (entry.isDirectory()) continue;
                    File targetEntry = new File(entry.getName());
                    // Top-level entries have no parent; the empty path lets them match when no
                    // locale folder was found.
                    File parentFolder = targetEntry.getParentFile() != null ? targetEntry.getParentFile() : rootFolder;

                    // so parent folder contains targetEntry
                    if (parentFolder.equals(defaultLocaleFolder)) {
                        // selected entry may be loaded
                        entriesToLoad.add(entry);
                    }
                }

            }
            // in all other cases - load all entries
            else {
                Enumeration<? extends ZipEntry> entries = archive.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    if (!entry.isDirectory()) {
                        entriesToLoad.add(entry);
                    }
                }
            }

            imagesCache.clear();
            for (ZipEntry entry: entriesToLoad) {
                try (InputStream stream = archive.getInputStream(entry)) {
                    // ImageIO.read returns null when no reader can decode the entry; the null is
                    // still stored, so the path shows in getPaths while getImage returns null.
                    BufferedImage image = ImageIO.read(stream);
                    // Keys are full entry names including the folder, e.g. "en/stamp.png".
                    imagesCache.put(entry.getName(), image);
                    logger.debug(String.format("Loaded rubberstamp image from file: %s, path: %s", archiveFile.getName(), entry.getName()));
                } catch (Exception e) {
                    logger.error(String.format("Failed to read image file from rubberstamps file: %s, path: %s", archiveFile, entry.getName()), e);
                }
            }
        }
        catch (Exception e) {
            logger.error("failed to read rubberstamps from archive: " + archiveFile, e);
        }
    }

    /**
     * Returns all known image paths.
     * @return the paths of the loaded images
     */
    public Set<String> getPaths() {
        if (archiveFile == null) return Collections.emptySet();
        // Returns the live key view of the cache, which changes on the next setFile.
        return imagesCache.keySet();
    }

    /**
     * Expands an image key for the default locale, most specific first:
     * <ul>
     *     <li>key_lang_COUNTRY_variant</li>
     *     <li>key_lang_COUNTRY</li>
     *     <li>key_lang</li>
     *     <li>key</li>
     * </ul>
     * With an empty key only the locale codes are returned.
     * @param imageKey default image key
     * @return expanded keys
     */
    private static List<String> expandKeyForDefaultLocale(String imageKey) {
        List<String> result = new ArrayList<String>();
        // The default locale is read on each call, so a later locale change only takes effect on
        // the next setFile.
        Locale defaultLocale = Locale.getDefault();
        final String lang = defaultLocale.getLanguage();
        final String country = defaultLocale.getCountry();
        final String variant = defaultLocale.getVariant();

        // locale codes follow the key and an underscore, or stand alone if the key is empty
        final String prefix = imageKey.isEmpty() ? imageKey : imageKey + '_';

        // special name with language code, country code and variant
        if (!variant.isEmpty()) {
            // A variant with no country yields a double underscore, e.g. "stamp_en__V".
            result.add(String.format("%s%s_%s_%s", prefix, lang, country, variant));
        }
        // special name with language code, country code
        if (!country.isEmpty()) {
            result.add(String.format("%s%s_%s", prefix, lang, country));
        }
        // special name with language code only
        if (!lang.isEmpty()) {
            result.add(String.format("%s%s", prefix, lang));
        }
        // default name
        if (!imageKey.isEmpty()) {
            // exact default name
            result.add(imageKey);
        }
        return result;
    }


    @Override
    public Image getImage(String key) {
        // Exact entry-name lookup; unknown keys give null.
        return imagesCache.get(key);
    }
}
