package daltetec.ocr;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

import scanclient.model.ExtractionData;
import scanclient.model.index.RecognitionProfile;

import daltetec.graphics.NImage;

/**
 * OCR with the Tesseract engine, run out of process (the "tesseract" program on the path) on the
 * language data of the folder given to initialize. The text of a snippet is its words joined by
 * spaces (lines by line breaks); the confidence is the mean of the words' confidences.
 */
public class TesseractEngineHelper {
    private static final Logger logger = Logger.getLogger(TesseractEngineHelper.class);

    /** The prefix of the recognition profile parameters that are Tesseract's own variables. */
    public static final String PARAM_PREFIX = "tesseract.";
    public static final String DEFAULT_LANGUAGE = "eng";

    private static File dataDir;
    private static boolean initialized;

    /** Takes the folder of the language data (or the folder holding its "tessdata" folder). */
    public static synchronized void initialize(File dir) {
        File tessdata = new File(dir, "tessdata");
        dataDir = tessdata.isDirectory() ? tessdata : dir;
        initialized = true;
    }

    public static synchronized boolean isTesseractInitialized() {
        return initialized;
    }

    /** The Tesseract variables of the profile (its parameters named PARAM_PREFIX + variable). */
    public static Properties getTesseractProperties(RecognitionProfile profile) {
        Properties p = new Properties();
        if (profile != null && profile.getAllParameters() != null) {
            for (Map.Entry<String, String> e : profile.getAllParameters().entrySet()) {
                if (e.getKey().startsWith(PARAM_PREFIX) && e.getValue() != null) {
                    p.setProperty(e.getKey().substring(PARAM_PREFIX.length()), e.getValue());
                }
            }
        }
        return p;
    }

    /** OCR of the black and white snippet (within the rectangle, when one is given). */
    public static ExtractionData doOCRBinary(NImage image, Rectangle area, String languages, Properties props) {
        BufferedImage img = image.toBufferedImage();
        if (area != null) {
            img = img.getSubimage(area.x, area.y, area.width, area.height);
        }
        return doOCR_oop(img, languages, props);
    }

    /**
     * OCR of the image by a separate tesseract process; the extraction holds the error when it
     * fails.
     */
    public static ExtractionData doOCR_oop(BufferedImage image, String languages, Properties props) {
        ExtractionData data = new ExtractionData();
        File png = null;
        try {
            png = File.createTempFile("ocr", ".png");
            ImageIO.write(image, "png", png);
            List<String> cmd = new ArrayList<String>();
            cmd.add("tesseract");
            cmd.add(png.getAbsolutePath());
            cmd.add("stdout");
            if (dataDir != null) {
                cmd.add("--tessdata-dir");
                cmd.add(dataDir.getAbsolutePath());
            }
            cmd.add("-l");
            cmd.add(languages == null || languages.isEmpty() ? DEFAULT_LANGUAGE : languages);
            if (props != null) {
                for (String k : props.stringPropertyNames()) {
                    cmd.add("-c");
                    cmd.add(k + "=" + props.getProperty(k));
                }
            }
            cmd.add("tsv");
            Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            byte[] out = p.getInputStream().readAllBytes();
            if (p.waitFor() != 0) {
                throw new OcrException("tesseract failed with exit code " + p.exitValue());
            }
            readTsv(new String(out, StandardCharsets.UTF_8), data);
        } catch (Exception e) {
            logger.error("Tesseract OCR failed", e);
            data.addError(e);
        } finally {
            if (png != null) {
                png.delete();
            }
        }
        return data;
    }

    /** Fills the text and mean confidence from tesseract's TSV output (level 5 rows are words). */
    private static void readTsv(String tsv, ExtractionData data) {
        StringBuilder text = new StringBuilder();
        String lastLine = null;
        double confSum = 0;
        int words = 0;
        for (String row : tsv.split("\n")) {
            String[] c = row.split("\t", -1);
            if (c.length < 12 || !"5".equals(c[0]) || c[11].trim().isEmpty()) {
                continue;
            }
            String line = c[2] + "/" + c[3] + "/" + c[4];
            if (text.length() > 0) {
                text.append(line.equals(lastLine) ? " " : "\n");
            }
            lastLine = line;
            text.append(c[11]);
            confSum += Math.max(0, Double.parseDouble(c[10]));
            words++;
        }
        data.setValue(text.toString());
        data.setConfidence(words == 0 ? 0f : (float) (confSum / words / 100.0));
    }
}
