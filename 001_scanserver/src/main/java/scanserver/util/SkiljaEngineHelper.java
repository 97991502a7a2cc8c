/*
 * Wraps the Skilja classification library, reached through the jni4net bridge, for the scan
 * server. initialize must run first: on Windows, and only if the library root exists, it sets up
 * the bridge, loads the assembly, registers the classifier and separator, and only then sets the
 * shared available flag. Callers then create a licensed, loaded project and build a document from
 * one or more page files. They either classify the whole document or structure it into
 * sub-documents, and both paths turn engine results into SkiljaClassificationOutput through
 * convertToOutput. Engine exceptions are logged and rethrown as plain Java Exceptions carrying
 * only the message.
 */
package scanserver.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.sf.jni4net.Bridge;

import org.apache.log4j.Logger;

import scanclient.util.OsUtils;

import scanserver.dispatcher.core.operations.SkiljaClassificationOutput;

import skilja4java.SkiljaClassificationResult;
import skilja4java.SkiljaClassificationResultItem;
import skilja4java.SkiljaDocument;
import skilja4java.SkiljaProject;

/**
 * Helper for scanserver-side interactions with Skilja engine library via jni4net.
 */
public class SkiljaEngineHelper {

    private static Logger logger;

    /**
     * Set true only after every setup step in initialize has succeeded. It stays false on other
     * platforms, when the root is missing or when setup throws, and nothing here ever resets it.
     */
    private static boolean available = false;

    static {
        logger = Logger.getLogger(SkiljaEngineHelper.class);
    }

    /**
     * Never throws: every failure, including errors raised while loading native code, is caught as
     * a Throwable and logged as a warning, leaving the helper unavailable.
     */
    public static void initialize(File skiljaLibRoot, boolean debugMode) {
        try {
            // only Windows is supported
            if (!OsUtils.isPlatform(OsUtils.OperatingSystemType.WINDOWS)) {
                logger.info(String.format(STRINGS[8], OsUtils.getPlatformStr()));
                return;
            }

            // check Skilja library and native libraries
            if (!skiljaLibRoot.exists()) {
                logger.info(String.format(STRINGS[6], skiljaLibRoot.getAbsolutePath()));
                return;
            }

            // set debug mode
            Bridge.setVerbose(debugMode);

            // Logs whether the bridge was already registered before this call initializes it.
            logger.debug(STRINGS[23] + Bridge.isRegistered());

            // registering jni4net native library files
            Bridge.init(skiljaLibRoot);

            // registering Skilja assemblies 
            Bridge.LoadAndRegisterAssemblyFrom(new File(skiljaLibRoot, STRINGS[22]));

            SkiljaProject.registerLayoutClassifier();
            SkiljaProject.registerDefaultSeparator();

            available = true;
            logger.info(STRINGS[15]);
        } catch (Throwable e) {
            logger.warn(STRINGS[2] + e);
        }
    }

    public static boolean isAvailable() {
        return available;
    }

    /**
     * Full creation and initialization of a project.
     */
    public static SkiljaProject createProject(String projPath) throws Exception {
        try {
            long start = System.currentTimeMillis();

            SkiljaProject project = new SkiljaProject();
            // Four feature licenses with ids 1, 2, 4 and 5 are added before the project is loaded.
            // They share the same leading parameters and differ only in their last argument.
            project.addFeatureLicense(1, STRINGS[13], STRINGS[12], STRINGS[18], STRINGS[3], STRINGS[24]);
            project.addFeatureLicense(2, STRINGS[13], STRINGS[12], STRINGS[18], STRINGS[3], STRINGS[14]);
            project.addFeatureLicense(4, STRINGS[13], STRINGS[12], STRINGS[18], STRINGS[3], STRINGS[4]);
            project.addFeatureLicense(5, STRINGS[13], STRINGS[12], STRINGS[18], STRINGS[3], STRINGS[1]);
            project.load(projPath);

            if (logger.isDebugEnabled()) {
                logger.debug(String.format(STRINGS[10], System.currentTimeMillis() - start));
            }

            return project;
        } catch (system.Exception e) {
            logger.error(String.format(STRINGS[21], e), e);
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Create document from single page.
     */
    public static SkiljaDocument createSinglePageDocument(File firstPage) throws Exception {
        try {
            long start = System.currentTimeMillis();

            SkiljaDocument document = SkiljaDocument.createDocumentFromFile(firstPage.getAbsolutePath());

            if (logger.isDebugEnabled()) {
                logger.debug(String.format(STRINGS[16], System.currentTimeMillis() - start));
            }

            return document;
        } catch (system.Exception e) {
            logger.error(String.format(STRINGS[11], e), e);
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Create document from multiple pages.
     */
    public static SkiljaDocument createMultiPageDocument(List<File> pages) throws Exception {
        try {
            long start = System.currentTimeMillis();

            SkiljaDocument document = new SkiljaDocument();

            // Pages are appended in list order, and an empty list adds no pages.
            for (File file : pages) {
                document.addPageFromFile(file.getAbsolutePath());
            }

            if (logger.isDebugEnabled()) {
                logger.debug(String.format(STRINGS[19], document.getPageCount(), System.currentTimeMillis() - start));
            }

            return document;
        } catch (system.Exception e) {
            logger.error(String.format(STRINGS[11], e), e);
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Classify document's type.
     */
    public static SkiljaClassificationOutput classifyDocument(SkiljaProject project, SkiljaDocument document) throws Exception {
        try {
            long start = System.currentTimeMillis();

            SkiljaClassificationResult classResult = project.classifyDocument(document);

            if (logger.isDebugEnabled()) {
                logger.debug(String.format(STRINGS[7], System.currentTimeMillis() - start));
            }

            // separatorBefore is false because the document is classified as a single unit, not
            // split.
            SkiljaClassificationOutput output = convertToOutput(project, classResult, document.isConfidentClassification(), false);

            if (logger.isDebugEnabled()) {
                logger.debug(String.format(STRINGS[17], output));
            }
            return output;
        } catch (system.Exception e) {
            logger.error(String.format(STRINGS[5], e), e);
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Splits the document into sub-documents and classifies them.
     * Returns one entry per page; pages that do not start a sub-document get null.
     */
    public static List<SkiljaClassificationOutput> structureDocument(SkiljaProject project, SkiljaDocument document) throws Exception {
        try {
            long start = System.currentTimeMillis();

            // split document and classify parts into sub-documents. 
            project.structureDocument(document);

            if (logger.isDebugEnabled()) {
                logger.debug(String.format(STRINGS[0], System.currentTimeMillis() - start));
            }

            // extract information about sub-docs
            List<SkiljaClassificationOutput> classifications = new ArrayList<SkiljaClassificationOutput>();

            // Only page 0 and pages preceded by a split get an output, and every other slot holds
            // null, so the list always has one entry per page. For example, with 4 pages and a
            // split only before index 2, the result is [output, null, output, null]. Page 0's
            // separatorBefore is whatever isSplitPageBefore(0) returned.
            for (int pageIndex = 0; pageIndex < document.getPageCount(); pageIndex++) {
                SkiljaClassificationOutput classification = null;
                boolean separatorBefore = document.isSplitPageBefore(pageIndex);
                if (pageIndex == 0 || separatorBefore) {
                    SkiljaClassificationResult classResult = document.getClassificationResult(pageIndex);
                    classification = convertToOutput(project, classResult, document.isConfidentClassificationForPage(pageIndex), separatorBefore);
                }

                if (logger.isDebugEnabled()) {
                    logger.debug(String.format(STRINGS[9], pageIndex + 1, classification));
                }

                classifications.add(classification);
            }

            return classifications;
        } catch (system.Exception e) {
            logger.error(String.format(STRINGS[20], e), e);
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Has three outcomes. A null result gives null. A result with an error message gives an output
     * carrying that error, not confident, with no type, confidence 0 and no separator. Otherwise
     * the final item's type id is mapped to a name through the project and returned with its
     * confidence.
     */
    private static SkiljaClassificationOutput convertToOutput(SkiljaProject project, SkiljaClassificationResult classResult, boolean confidentClassification, boolean separatorBefore) {
        if (classResult == null) {
            return null;
        }
        String error = classResult.getErrorMessage();
        if (error != null) {
            return new SkiljaClassificationOutput(error, false, null, 0, false);
        }

        SkiljaClassificationResultItem item = classResult.getFinalResult();
        int docTypeIdx = item.getDocumentTypeId();
        double confidence = item.getConfidence();
        String docType = project.getDocumentTypeNameByID(docTypeIdx);

        return new SkiljaClassificationOutput(null, confidentClassification, docType, confidence, separatorBefore);
    }

    /**
     * Copies the characters. A one-character string gets its character XORed with 0xb2 on top of
     * the keyed pass.
     */
    private static char[] toCharBuffer(String in) {
        char[] result = in.toCharArray();
        // single-character strings carry an extra mask
        if (result.length < 2) {
            result[0] ^= 0xb2;
        }
        return result;
    }

    /**
     * Each character is XORed with the seed combined with one of seven constants, chosen by index
     * mod 7, so the key repeats every seven characters. For example, seed 65 at index 0 gives a
     * key of 0x41 ^ 0x69 = 0x28. The result is interned.
     */
    private static String keyedString(int seed, char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key = seed;
            switch (i % 7) {
                case 0:
                    key ^= 0x69;
                    break;
                case 1:
                    key ^= 0xd9;
                    break;
                case 2:
                    key ^= 0xf5;
                    break;
                case 3:
                    key ^= 0xd;
                    break;
                case 4:
                    key ^= 0xd2;
                    break;
                case 5:
                    key ^= 0x41;
                    break;
                default:
                    key ^= 0xb2;
                    break;
            }
            cs[i] ^= key;
        }
        return new String(cs).intern();
    }

    /**
     * Holds 25 entries built once at class load. The log formats and license arguments above index
     * into it.
     */
    private static final String[] STRINGS;

    // decodes the string table: two encoded blocks, each made of segments preceded by their length
    // (the first segment's length is implicit: 42 in the first block, 25 in the second)
    static {
        // The array size fixes the total number of segments across both blocks at 25.
        String[] decoded = new String[25];
        int decodedIndex = 0;
        String enc = "";
        int encLength = enc.length();
        int segmentLength = 42;
        // Starting at -1 makes the first increment land on 0. Later increments step past the
        // length character just read.
        int pos = -1;
        int seed = 65;
        boolean secondBlock = false;
        while (true) {
            pos++;
            decoded[decodedIndex++] = keyedString(seed, toCharBuffer(enc.substring(pos, pos + segmentLength)));
            pos += segmentLength;
            if (pos < encLength) {
                // The character's code value is itself the length of the following segment.
                segmentLength = enc.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            // When the first block is used up, the loop restarts on the second block with its own
            // seed and first length. After the second block ends, the loop exits.
            secondBlock = true;
            enc = "";
            encLength = enc.length();
            segmentLength = 25;
            pos = -1;
            seed = 191;
        }
        STRINGS = decoded;
    }
}
