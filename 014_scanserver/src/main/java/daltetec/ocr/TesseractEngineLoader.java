package daltetec.ocr;

import java.io.File;

/**
 * Finds the Tesseract language data: the "tessdata" folder under the base folder, or the base folder
 * itself, whichever holds ".traineddata" files.
 */
public class TesseractEngineLoader {

    /** The folder to hand to {@link TesseractEngineHelper#initialize}, or null when no language data is found. */
    public static File checkGetTesseractFiles(File homeDir, File baseDir) {
        if (baseDir == null) {
            return null;
        }
        File baseFile = baseDir.isAbsolute() ? baseDir : new File(homeDir, baseDir.getPath());
        for (File dir : new File[] { new File(baseFile, "tessdata"), baseFile }) {
            String[] data = dir.list((d, name) -> name.endsWith(".traineddata"));
            if (data != null && data.length > 0) {
                return baseFile;
            }
        }
        return null;
    }
}
