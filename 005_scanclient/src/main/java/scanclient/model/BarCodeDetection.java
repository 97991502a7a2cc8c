package scanclient.model;

import com.miriria.tc.model.object.BarcodeType;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

import scanclient.util.StringUtils;

public class BarCodeDetection {

	private static Logger logger = Logger.getLogger(BarCodeDetection.class);
	/**
	 * Stays null until init is called; readBarcodes then returns null rather than an empty list.
	 */
	static IBarcodeReader reader = null;

	/**
	 * @return True if the Barcode component is available
	 */
	public static boolean isAvailable() {
		return reader != null;
	}
	
	/**
	 * Initializes the static barcode reader
	 * 
	 * @param reader Barcode reader implementation
	 */
	public static void init(IBarcodeReader reader) {
		BarCodeDetection.reader = reader;
	}
	
	/**
	 * Reads barcodes without an in-memory image.
	 *
	 * @param refId Name of the image for logging
	 * @param width Image width used to normalize the barcode rectangles
	 * @param height Image height used to normalize the barcode rectangles
	 * @param barcodeType Barcode types to be read
	 * @param configuration Barcode reader configurations (consolidated internally)
	 * @return List of barcodes found with relative rectangles, or null if no reader is available
	 */
	public static List<BarcodeData> readBarcodes(String refId, int width, int height, Set<BarcodeType> barcodeType, List<BarcodeReaderConfiguration> configuration) {
		return readBarcodes(refId, null, width, height, barcodeType, configuration);
	}

	/**
	 * Reads barcodes from the image.
	 * 
	 * @param refId Name of the image for logging
	 * @param image Image to search in
	 * @param width Image width used to normalize the barcode rectangles
	 * @param height Image height used to normalize the barcode rectangles
	 * @param barcodeType Barcode types to be read
	 * @param configuration Barcode reader configurations (consolidated internally)
	 * @return List of barcodes found with relative rectangles, or null if no reader is available
	 */
	public static List<BarcodeData> readBarcodes(String refId, BufferedImage image, int width, int height, Set<BarcodeType> barcodeType, List<BarcodeReaderConfiguration> configuration) {
		if(reader == null) {
			return null;
		}
		// A null configuration list is logged with a count of -1.
		logger.debug(String.format("Barcode detection for types=%s with %d given configurations: %s", barcodeType, configuration == null ? -1 : configuration.size(), configuration));
		List<BarcodeReaderConfiguration> relevantConfigurations = consolidateBarcodeReaderConfigurations(barcodeType, configuration);
		logger.debug(String.format("We will invoke the barcode engine %d times", relevantConfigurations.size()));

		List<BarcodeData> barcodeList = new ArrayList<BarcodeData>();
		for(BarcodeReaderConfiguration c : relevantConfigurations) {
			// The engine runs once per consolidated configuration and the results are appended. A
			// barcode found under two configurations appears twice.
			barcodeList.addAll(reader.readBarcodes(refId, image, 0, width, height, c));
		}
		// Rectangles are divided by the pixel size here. For example, x=200 on width 1000 becomes
		// 0.2. A width or height of 0 gives infinite or NaN values.
		for(BarcodeData barcodeData : barcodeList) {
			barcodeData.toRelative(width, height);
		}

		return barcodeList;
	}
	
	/**
	 * Builds the list of reader configurations needed to detect the given barcode types.
	 *
	 * @param barcodeTypes Barcode Types to detect
	 * @param configurations Given barcode reader configurations; one with no barcode types acts as universal configuration
	 * @return Configurations to invoke the barcode engine with
	 */
	public static List<BarcodeReaderConfiguration> consolidateBarcodeReaderConfigurations(Set<BarcodeType> barcodeTypes, List<BarcodeReaderConfiguration> configurations) {
		
		// The first configuration with an empty type set is the universal one; any later ones are
		// ignored.
		BarcodeReaderConfiguration universalConfiguration = null;
		if (configurations != null) {
			for (BarcodeReaderConfiguration configuration : configurations) {
				if (configuration.getBarcodeTypes().isEmpty()) {
					universalConfiguration = configuration;
					break;
				}
			}
		}

		// Find all cases in which we can levy a configuration identified by the barcode types
		
		Set<BarcodeReaderConfiguration> foundRelevantConfigurations = new HashSet<BarcodeReaderConfiguration>();
		Set<BarcodeType> notFoundIndividual = EnumSet.noneOf(BarcodeType.class);
		Set<BarcodeType> useUniversal = EnumSet.noneOf(BarcodeType.class);
		
		// barcodeTypes must not be null or this loop throws; an empty set yields an empty result.
		for (BarcodeType barcodeType : barcodeTypes) {
			BarcodeReaderConfiguration relevantConfiguration = null;
			if (configurations != null && !configurations.isEmpty()) {
				for (BarcodeReaderConfiguration configuration : configurations) {
					// The first applicable configuration in list order wins, so the caller's
					// ordering decides which one is used.
					if (configuration.appliesTo(barcodeType)) {
						relevantConfiguration = configuration;
						break;
					}
				}
			}
			if (relevantConfiguration != null) {
				// A configuration matched by several types is held once, so the engine runs it
				// once for all of them. Set iteration order makes the order of these results
				// unspecified.
				foundRelevantConfigurations.add(relevantConfiguration);
				logger.trace("Found matching configuration for type=" + barcodeType);
			} else if (universalConfiguration != null) {
				useUniversal.add(barcodeType);
				logger.trace("Will use universal configuration for type=" + barcodeType);
			} else {
				notFoundIndividual.add(barcodeType);
			}
		}

		// For each found configuration, create a copy with a reduced barcode type list that is part of the desired list

		List<BarcodeReaderConfiguration> result = new ArrayList<BarcodeReaderConfiguration>();
		for (BarcodeReaderConfiguration relevantConfiguration : foundRelevantConfigurations) {
			// The clone's type list is trimmed to the requested types. For example, a
			// configuration for {A,B,C} asked for {A,D} keeps only {A}.
			BarcodeReaderConfiguration copy = relevantConfiguration.clone();
			Iterator<BarcodeType> iter = copy.getBarcodeTypes().iterator();
			while (iter.hasNext()) {
				BarcodeType t = iter.next();
				if (barcodeTypes == null || !barcodeTypes.contains(t)) {
					iter.remove();
				}
			}
			// A configuration left with no requested types is dropped rather than run.
			if (!copy.getBarcodeTypes().isEmpty()) {
				result.add(copy);
			}
		}

		// Collect the remaining universal and notFound individual types into groups
		
		if (!useUniversal.isEmpty()) {
			BarcodeReaderConfiguration copiedUniversal = universalConfiguration.clone();
			// The universal copy reads exactly the types that no specific configuration covered.
			copiedUniversal.setBarcodeTypes(useUniversal);
			result.add(copiedUniversal);
		}
		
		// Types land here only when no universal configuration exists.
		if (!notFoundIndividual.isEmpty()) {
			Set<BarcodeType> patchCodeTypes = new HashSet<BarcodeType>();
			Set<BarcodeType> normalBarcodeTypes = new HashSet<BarcodeType>();
			for (BarcodeType temp : notFoundIndividual) {
				// Patch codes get their own default configuration with a large quiet zone, apart
				// from ordinary barcodes.
				if (temp.isPatch()) {
					patchCodeTypes.add(temp);
				} else {
					normalBarcodeTypes.add(temp);
				}
			}
			if (!patchCodeTypes.isEmpty()) {
				// Default configuration for patch codes
				BarcodeReaderConfiguration c;
				c = new BarcodeReaderConfiguration(patchCodeTypes);
				c.setQuietZone("Large");
				result.add(c);
				logger.debug(String.format("Created default patch code reader configuration for types=[%s]", StringUtils.listToString(",", patchCodeTypes)));
			}
			if (!normalBarcodeTypes.isEmpty()) {
				// Default configuration for traditional barcode codes
				result.add(new BarcodeReaderConfiguration(normalBarcodeTypes));
				logger.debug(String.format("Created default barcode reader configuration for types=[%s]", StringUtils.listToString(",", normalBarcodeTypes)));
			}
		}
		
		return result;
	}
}
