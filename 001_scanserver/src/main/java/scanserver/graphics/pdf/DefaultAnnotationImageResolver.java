package scanserver.graphics.pdf;

import annotations.rendering.views.RubberStampGenerator;

import com.miriria.tc.model.object.RenditionInfo;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.gui.annotations.RubberstampTextImageResolver;
import scanclient.util.ImageUtils;
import scanclient.util.PropertiesEx;

import daltetec.util.Errors;
import daltetec.util.Throwing;

public class DefaultAnnotationImageResolver implements RubberStampGenerator {

    // Decodes the string table from two encoded blocks, each made of length-prefixed chunks
    static {
        String[] table = new String[16];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0005';
        int position = -1;
        int key = 5;
        boolean lastBlock = false;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 20;
                        break;
                    case 1:
                        mask = 17;
                        break;
                    case 2:
                        mask = 62;
                        break;
                    case 3:
                        mask = 44;
                        break;
                    case 4:
                        mask = 45;
                        break;
                    case 5:
                        mask = 20;
                        break;
                    default:
                        mask = 82;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            table[count++] = new String(chars).intern();
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\u0005';
            position = -1;
            key = 27;
            lastBlock = true;
        }
        stringTable = table;
    }
    private static final String[] stringTable;

    private static class RubberstampInfo
    {
        String path; // Content. Prefixed text specification or prefixed image path
        float aspectRatio; // Width / Height
    }
    //------------------------------------------------------------------------------------------------------------------
    protected Logger logger = LogManager.getLogger(DefaultAnnotationImageResolver.class);
    //------------------------------------------------------------------------------------------------------------------
    private List<String> stamps = Collections.emptyList();
    private List<RubberstampInfo> stampsInfoList = Collections.emptyList();
    private File stampsImagesDir;
    public final int MAX_RUBBERSTAMP_IMAGES_CACHE_SIZE = 100;
    private final Map<String, Map<Integer, Image>> imagesCache = Collections.synchronizedMap(
            new LinkedHashMap<String, Map<Integer, Image>>(MAX_RUBBERSTAMP_IMAGES_CACHE_SIZE, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, Map<Integer, Image>> eldest) {
                    return size() > MAX_RUBBERSTAMP_IMAGES_CACHE_SIZE;
                }
            });

    //------------------------------------------------------------------------------------------------------------------
    public DefaultAnnotationImageResolver(File scanServerProperties) {
        setPath(scanServerProperties);
    }
    //------------------------------------------------------------------------------------------------------------------
    public void setPath(File propertyFile) {
        this.stamps = initRubberStamps(propertyFile);
        this.stampsImagesDir = propertyFile.getParentFile();
        this.stampsInfoList = Collections.unmodifiableList(getRubberstampsInfo(stamps,stampsImagesDir));
    }


    private List<String> initRubberStamps(File stampsProperty) {
        logger.info(stringTable[11], stampsProperty.getAbsolutePath());
        List<String> stamps = null;
        try {
            if (stampsProperty.exists()) {
                try (InputStream is = new FileInputStream(stampsProperty)) {
                    stamps = loadStampsFromResource(is);
                }
            } else {
                logger.warn(stringTable[9], stampsProperty.getAbsolutePath());
            }
        }
        catch (Exception e) {
            logger.error(stringTable[6], stampsProperty.getAbsolutePath(), e);
        }

        if (stamps == null) {
            stamps = Collections.synchronizedList(Arrays.stream(stringTable[3].split(stringTable[12])).map(text -> stringTable[0] + text).collect(Collectors.toList()));
        }
        return stamps;
    }
    private List<RubberstampInfo> getRubberstampsInfo(List<String> stamps, File imagesDir) {
        ArrayList<RubberstampInfo> info = new ArrayList<>();
        stamps.forEach(path -> {
            RubberstampInfo r = new RubberstampInfo();
            r.path = path;
            if (path.startsWith(stringTable[0])) { // Text
                Image image = RubberstampTextImageResolver.getImageStatic(path.substring(stringTable[0].length()), 100);
                r.aspectRatio = (float) image.getWidth(null) /  (float) image.getHeight(null);
                info.add(r);
            } else
            if (path.startsWith(stringTable[4])) {
                String imageFile = path.substring(stringTable[4].length());
                File image = new File(imagesDir, imageFile);
                if (image.exists()) {
                    try {
                        RenditionInfo renditionInfo = ImageUtils.getImageSize(image);
                        if (renditionInfo.getWidth() > 0)
                            if (renditionInfo.getHeight() > 0) {
                                r.aspectRatio = (float) renditionInfo.getWidth() / (float) renditionInfo.getHeight();
                                info.add(r);
                            }
                    } catch (Exception e) {
                        logger.error(stringTable[15], r.path, image, e);
                    }
                }
            }
        });
        return info;
    }

    public List<RubberstampInfo> getRubberstampInfo() {
        return this.stampsInfoList;
    }

    @Override
    public Image getRubberstampImage(String path, int actualHeight) {

        BiFunction<String, Integer, Image> loadImage = (anPath, anActualHeight) -> {
            logger.debug(stringTable[7], anPath, anActualHeight);
            if (anPath.startsWith(stringTable[0])) {
                //  Text specification
                return RubberstampTextImageResolver.getImageStatic(anPath.substring(stringTable[0].length()), anActualHeight);
            } else
                    if (anPath.startsWith(stringTable[4])) {
                //  Local file specification
                String actualImageFileName = anPath.substring(stringTable[4].length());

                return Errors.rethrow().wrap((Throwing.Supplier<Image>) () -> {
                    BufferedImage rubberStamp = ImageIO.read(new File(stampsImagesDir, actualImageFileName));
                    if (anActualHeight < Math.max(rubberStamp.getWidth(), rubberStamp.getHeight())) {
                        rubberStamp = ImageUtils.scaleWithAffineTransform(rubberStamp, anActualHeight, false, false);
                    }
                    return rubberStamp;
                }).get();
            } else {
                throw new RuntimeException(stringTable[10] + anPath);
            }
        };

        return Optional.ofNullable(imagesCache.get(path))
                // split caching per rubber stamp file
                .map(pathCache -> pathCache.get(actualHeight))
                .orElseGet(() -> {
                    synchronized (imagesCache) {
                        Map<Integer, Image> pathCache = imagesCache.get(path);

                        boolean storeNew = (null == pathCache);
                        if (storeNew) {
                            Map<Integer, Image> newPathCache = Collections.synchronizedMap(new HashMap<>());
                            pathCache = newPathCache;
                        }

                        if (!pathCache.containsKey(actualHeight)) {
                            pathCache.put(actualHeight, loadImage.apply(path, actualHeight));
                            // store path cache only when we are absolutely sure that an image was loaded
                            if (storeNew) {
                                imagesCache.put(path, pathCache);
                            }
                        }
                        return pathCache.get(actualHeight);
                    }
                });
    }

    //------------------------------------------------------------------------------------------------------------------
    private List<String> loadStampsFromResource(InputStream inputStream) throws IOException {
        PropertiesEx stampsProperties = new PropertiesEx();
        stampsProperties.load(inputStream);
        String set =
                Arrays.stream(stampsProperties.getSections())
                // first section marked by the flag property
                        .filter(section -> stringTable[1].equals(stampsProperties.getProperty(section, stringTable[2])))
                        .findFirst()
                        // or the first section
                        .orElse(stampsProperties.getSections()[0]);
        List<String> stamps = ((Supplier<List<String>>) () -> stampsProperties.getSectionEntries(set).keySet().stream()
                .filter(name -> name.startsWith(stringTable[5]) || name.startsWith(stringTable[14]))
                .sorted(Comparator.comparingInt(s -> {
                    try {
                        return Integer.parseInt(s.substring(s.indexOf(':') + 1));
                    }
                    catch (Exception e) {
                        logger.warn(stringTable[8], s);
                        return Integer.MAX_VALUE;
                    }
                    }
                ))
                .map(name -> name.substring(0, name.indexOf(':') + 1) + stampsProperties.getProperty(set, name))
                .collect(Collectors.toList())).get();
        stamps.stream().forEach(name -> logger.debug(() -> stringTable[13] + name));
        return stamps;
    }

}
