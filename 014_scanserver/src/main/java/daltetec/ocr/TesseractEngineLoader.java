package daltetec.ocr;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Finds the Tesseract language data: the "tessdata" folder under the base folder, or the base folder
 * itself, whichever holds ".traineddata" files.
 */
public class TesseractEngineLoader {

    /** The folder of ".traineddata" files found last. */
    private static File dataDir;

    /** The folder to hand to {@link TesseractEngineHelper#initialize}, or null when no language data is found. */
    public static synchronized File checkGetTesseractFiles(File homeDir, File baseDir) {
        if (baseDir == null) {
            return null;
        }
        File baseFile = baseDir.isAbsolute() ? baseDir : new File(homeDir, baseDir.getPath());
        for (File dir : new File[] { new File(baseFile, "tessdata"), baseFile }) {
            String[] data = dir.list((d, name) -> name.endsWith(".traineddata"));
            if (data != null && data.length > 0) {
                dataDir = dir;
                return baseFile;
            }
        }
        return null;
    }

    /** The languages whose ".traineddata" files stand in the folder found last, sorted; none before one is found. */
    public static synchronized List<String> getAvailableLanguages() {
        List<String> languages = new ArrayList<>();
        String[] data = dataDir == null ? null : dataDir.list((d, name) -> name.endsWith(".traineddata"));
        if (data != null) {
            for (String name : data) {
                languages.add(name.substring(0, name.length() - ".traineddata".length()));
            }
        }
        Collections.sort(languages);
        return languages;
    }
}
