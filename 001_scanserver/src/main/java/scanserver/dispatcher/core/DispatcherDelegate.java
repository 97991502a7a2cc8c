/*
 * Starts one shared Dispatcher together with a socket log server, then turns each recognition,
 * classification, registration, OMR or regex request into an Operation plus its configuration and
 * hands it to that dispatcher. The static dispatcher and logServer fields are shared state:
 * initialize must run before any operation method, since executeOperation dereferences the
 * dispatcher without a null check. Every public operation method runs at Normal priority under a
 * freshly generated UUID and returns the operation's output directly. shutdown undoes initialize
 * in reverse order: the dispatcher first, then the log server.
 */
package scanserver.dispatcher.core;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

import org.apache.log4j.Logger;

import scanclient.model.BarcodeData;
import scanclient.model.ExtractionData;
import scanclient.model.PageRegistrationData;
import scanclient.model.UuidUtil;
import scanclient.model.index.BarcodeRecognitionProfile;
import scanclient.model.index.FeatureZone;
import scanclient.model.index.OCRProfile;
import scanclient.model.index.OMRProfile;
import scanclient.model.index.RecognitionProfile;
import scanclient.model.index.RecognitionZone;
import scanclient.util.Pair;

import daltetec.cognition.classification.ClassificationResultEntry;
import daltetec.cognition.registration.RegistrationTrainData;
import daltetec.model.cognition.Match;
import daltetec.util.Log4j2Server;

import scanserver.dispatcher.Dispatcher;
import scanserver.dispatcher.DispatcherException;
import scanserver.dispatcher.Operation;
import scanserver.dispatcher.OperationPriority;
import scanserver.dispatcher.core.operations.ClassificationConfiguration;
import scanserver.dispatcher.core.operations.ClassifyOperation;
import scanserver.dispatcher.core.operations.ExtractionConfiguration;
import scanserver.dispatcher.core.operations.ExtractionOperation;
import scanserver.dispatcher.core.operations.LocateFeatureZoneOperation;
import scanserver.dispatcher.core.operations.MultiExtractionConfiguration;
import scanserver.dispatcher.core.operations.OCROperation;
import scanserver.dispatcher.core.operations.OMRConfiguration;
import scanserver.dispatcher.core.operations.OMROperation;
import scanserver.dispatcher.core.operations.RecognizeBarcodesOperation;
import scanserver.dispatcher.core.operations.RegexConfiguration;
import scanserver.dispatcher.core.operations.RegexOperation;
import scanserver.dispatcher.core.operations.RegisterOperation;
import scanserver.dispatcher.core.operations.RegistrationConfiguration;
import scanserver.dispatcher.core.operations.SkiljaClassificationOutput;
import scanserver.dispatcher.core.operations.SkiljaClassifyOperation;
import scanserver.dispatcher.core.operations.SkiljaConfiguration;
import scanserver.dispatcher.core.operations.TrainRegistrationConfiguration;
import scanserver.dispatcher.core.operations.TrainRegistrationOperation;

/**
 * Static entry point for starting the dispatcher and running operations on it.
 */
public class DispatcherDelegate {
    private static Logger logger = Logger.getLogger(DispatcherDelegate.class);

    private static final boolean DEBUG = false;
    private static Log4j2Server logServer = null;
    private static Dispatcher dispatcher = null;

    private static final String[] STRINGS;

    // decodes the obfuscated string constants of this class
    static {
        // The array holds 12 slots, matching indices 0 to 11 of STRINGS used by this class. Each
        // chunk's length is taken from the character that follows the previous chunk, and
        // position++ steps past that length character. When the first source runs out, the loop
        // switches once to a second source with its own key and starting length, then stops.
        String[] decoded = new String[12];
        int count = 0;
        String source = "";
        int sourceLength = source.length();
        char chunkLength = '\t';
        int key = 149;
        int position = -1;
        boolean secondSource = false;
        while (true) {
            position++;
            String chunk = source.substring(position, position + chunkLength);
            decoded[count++] = decode(key, toChars(chunk));
            position += chunkLength;
            if (position < sourceLength) {
                chunkLength = source.charAt(position);
                continue;
            }
            if (secondSource) {
                break;
            }
            secondSource = true;
            source = "";
            sourceLength = source.length();
            chunkLength = ',';
            key = 110;
            position = -1;
        }
        STRINGS = decoded;
    }

    /**
     * Starts the log server and the dispatcher.
     */
    public static void initialize(Properties properties, boolean isRemote) throws IOException {

        // setup the logging server
        logServer = Log4j2Server.createCustomSocketServer(0, 50, InetAddress.getByName(STRINGS[0]));
        // The log server's actual listen port is read back here, and the same value is forwarded
        // to the dispatcher as a property further down.
        logger.debug(STRINGS[10] + logServer.getListenPort());

        // Only selected keys are copied into this fresh Properties, so any other entries of the
        // incoming properties never reach the dispatcher.
        Properties modifiedProperties = new Properties();

        // Each optional setting is forwarded only when present, so an absent key stays absent
        // instead of being set to null, which Properties would reject.
        String hazelCastPort = properties.getProperty(STRINGS[7]);
        if(null != hazelCastPort) {
            modifiedProperties.setProperty(STRINGS[7], hazelCastPort);
        }

        String skiljaFileZonePort = properties.getProperty(STRINGS[9]);
        if(null != skiljaFileZonePort) {
            modifiedProperties.setProperty(STRINGS[9], skiljaFileZonePort);
        }
        String nuanceFileZonePort = properties.getProperty(STRINGS[4]);
        if(null != nuanceFileZonePort) {
            modifiedProperties.setProperty(STRINGS[4], nuanceFileZonePort);
        }

        String fileZoneHost = properties.getProperty(STRINGS[1]);
        // The host setting is forwarded only for remote use; when isRemote is false it is dropped
        // even if configured.
        if(null != fileZoneHost && isRemote) {
            modifiedProperties.setProperty(STRINGS[1], fileZoneHost);
        }
        
        modifiedProperties.setProperty(STRINGS[5], "");
        
        // The helper is passed by its fully qualified class name, because the dispatcher receives
        // only string properties.
        modifiedProperties.setProperty(STRINGS[8], DispatcherHelper.class.getName());
        // put is used with a String value, so the entry stays readable through getProperty like
        // the others.
        modifiedProperties.put(STRINGS[2], Integer.toString(logServer.getListenPort()));


        // The field is assigned before start, so shutdown can stop the dispatcher even if start
        // throws.
        dispatcher = new Dispatcher(modifiedProperties);
        dispatcher.start();
    }

    /**
     * Stops the dispatcher and the log server.
     */
    public static void shutdown() {

        // Each stop has its own try block, so a failure stopping the dispatcher is logged and the
        // log server is still stopped; the null checks let shutdown run before or without
        // initialize.
        try {
            if(null != dispatcher) {
                logger.debug(STRINGS[6]);
                dispatcher.stop();
            }
        } catch(Exception e) {
            logger.error(STRINGS[11], e);
        }
        // stop the logger server
        try {
            if(null != logServer) {
                logServer.stop();
            }
        } catch(Exception e) {
            logger.error(STRINGS[3], e);
        }
    }

    /**
     * The Out type parameter ties each caller's return type to its Operation. The public methods
     * declare no throws clause while calling this, so DispatcherException must be unchecked and
     * propagates straight to their callers.
     */
    private static <In, Out, Conf> Out executeOperation(
            Operation<In, Out, Conf> operation, OperationPriority priority) throws DispatcherException {
        return dispatcher.executeOperation(operation, UuidUtil.generateUuid(), priority);
    }

    // STARTING ALL THE OPERATIONS

    public static List<ExtractionData> extractZoneData(File file, List<Pair<RecognitionZone, RecognitionProfile>> zoneProfilePairs, boolean isNetworkAvailable) {

        // The result map is keyed by zone UUID. Each entry is bound to the first zone among the
        // pairs whose UUID matches it. For example, with zones A(u1) and B(u2) and a result {u2:
        // d}, d gets zone B and [d] is returned. Entries with no matching zone are returned
        // without a zone being set, and the list follows the map's iteration order.
        MultiExtractionConfiguration configuration = new MultiExtractionConfiguration(zoneProfilePairs);

        // execute the operation
        Map<String, ExtractionData> implicitMatchZoneData = executeOperation(new ExtractionOperation(file, configuration, isNetworkAvailable),
                                                                             OperationPriority.Normal);

        // bind the zone map to the map
        implicitMatchZoneData.forEach((zoneUuid, matchZoneData) -> zoneProfilePairs.stream()
                .map(Pair::getA)
                .filter(z -> z.getUuid().equals(zoneUuid))
                .findFirst()
                .ifPresent(matchZoneData::setZone));

        return new ArrayList<>(implicitMatchZoneData.values());
    }

    public static List<BarcodeData> recognizeBarcodes(File file, Rectangle2D region, BarcodeRecognitionProfile profile) {
        // Barcode recognition passes no cookie, unlike performOCR, which forwards the caller's
        // cookie into the same configuration type.
        ExtractionConfiguration configuration = new ExtractionConfiguration(profile, region, null);
        return executeOperation(new RecognizeBarcodesOperation(file, configuration),
                                OperationPriority.Normal);
    }

    public static ExtractionData performOCR(File file, Rectangle2D region, OCRProfile profile, byte[] cookie) {
        ExtractionConfiguration configuration = new ExtractionConfiguration(profile, region, cookie);

        return executeOperation(new OCROperation(file, configuration),
                                OperationPriority.Normal);

    }

    public static Optional<ClassificationResultEntry> classify(File inputFile, String cognitionServerIp) {
        ClassificationConfiguration configuration = new ClassificationConfiguration(cognitionServerIp);

        return executeOperation(new ClassifyOperation(inputFile, configuration),
                                OperationPriority.Normal);
    }

    /**
     * The three Skilja methods differ only in their two flags: whole-document classification here,
     * per-page classification with both flags false, and structure finding with only findStructure
     * set.
     */
    public static List<SkiljaClassificationOutput> skiljaClassifyDocument(String cognitionServerIP, List<File> files) {
        return executeOperation(
                new SkiljaClassifyOperation(files,
                                            new SkiljaConfiguration(cognitionServerIP, /*classifyDocument=*/true, /*findStructure=*/false)),
                OperationPriority.Normal);
    }

    public static List<SkiljaClassificationOutput> skiljaClassifyPages(String cognitionServerIP, List<File> files) {
        return executeOperation(
                new SkiljaClassifyOperation(files,
                                            new SkiljaConfiguration(cognitionServerIP, /*classifyDocument=*/false, /*findStructure=*/false)),
                OperationPriority.Normal);
    }

    public static List<SkiljaClassificationOutput> skiljaStructureDocument(String cognitionServerIP, List<File> files) {
        return executeOperation(
                new SkiljaClassifyOperation(files,
                                            new SkiljaConfiguration(cognitionServerIP, /*classifyDocument=*/false, /*findStructure=*/true)),
                OperationPriority.Normal);
    }

    /**
     * The profile is the RegistrationTrainData that trainRegistration produces from a reference
     * file. The aligned result is written to outputFile and its warped form to outputFileWarped.
     */
    public static PageRegistrationData register(File inputFile, RegistrationTrainData profile, File outputFile, File outputFileWarped) {
        RegistrationConfiguration configuration = new RegistrationConfiguration(profile, outputFile, outputFileWarped);

        return executeOperation(new RegisterOperation(inputFile, configuration),
                                OperationPriority.Normal);
    }

    /**
     * Training reads feature zones from featureZonesDir, and its result is meant to be passed to
     * register as the profile.
     */
    public static RegistrationTrainData trainRegistration(File referenceFile, File featureZonesDir) {
        TrainRegistrationConfiguration configuration = new TrainRegistrationConfiguration(featureZonesDir);

        return executeOperation(new TrainRegistrationOperation(referenceFile, configuration),
                                OperationPriority.Normal);
    }

    /**
     * This operation takes no separate configuration object; the zone travels in the operation
     * itself, and an empty Optional comes back when the dispatcher's operation reports no match.
     */
    public static Optional<Match> locateFeatureZone(byte[] zoneData, FeatureZone zone) {
        return executeOperation(new LocateFeatureZoneOperation(zoneData, zone),
                                OperationPriority.Normal);
    }

    /**
     * The result is a boxed Boolean passed through from the operation, so callers should not unbox
     * it without considering null.
     */
    public static Boolean performOMR(File imageForOMR, Rectangle2D region, byte[] data, OMRProfile profile) {
        OMRConfiguration configuration = new OMRConfiguration(region, data, profile);

        return executeOperation(new OMROperation(imageForOMR, configuration),
                                OperationPriority.Normal);
    }

    public static String regexReplace(String input,
            String regexPattern,
            String regexReplacement,
            boolean caseInsensitive,
            float correlationThreshold) {
        // The correlation threshold and the case flag are bundled with the pattern and the
        // replacement into one configuration; the input string alone is the operation's data.
        RegexConfiguration configuration = new RegexConfiguration(regexPattern, regexReplacement, caseInsensitive, correlationThreshold);

        return executeOperation(new RegexOperation(input, configuration),
                                OperationPriority.Normal);
    }

    /**
     * Chunks shorter than two characters get their first character XORed with 0xc5 before the main
     * decode; longer chunks pass through unchanged.
     */
    private static char[] toChars(String chunk) {
        char[] chars = chunk.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0xc5;
        }
        return chars;
    }

    /**
     * Each character is XORed with key ^ mask, and the mask cycles through seven fixed values by
     * index mod 7. With key 149 at index 0, the character is XORed with 149 ^ 168 = 61, and index
     * 7 reuses that mask. Interning makes equal decoded strings share one instance.
     */
    private static String decode(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 168;
                    break;
                case 1:
                    mask = 133;
                    break;
                case 2:
                    mask = 158;
                    break;
                case 3:
                    mask = 10;
                    break;
                case 4:
                    mask = 155;
                    break;
                case 5:
                    mask = 225;
                    break;
                default:
                    mask = 197;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
