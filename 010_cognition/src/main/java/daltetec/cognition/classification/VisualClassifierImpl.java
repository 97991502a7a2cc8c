/*
 * Trains and applies a feature-based visual classifier that keeps, per image class title, a set of
 * trained feature groups, which are either full-image groups or zone-based groups. Training loads
 * the image and rejects low resolutions. It then either merges a new full group into a similar
 * existing one or adds the new group to the class's set. Classification builds the image's
 * comparison groups once, prefilters classes with a fast similarity check, fully scores the
 * classes that remain, and finally marks each entry matched against its class threshold. The
 * shared map of training data is written by training and read by every classification and conflict
 * check.
 */
package daltetec.cognition.classification;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.SortedSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.comm.ObfNoName;
import scanclient.util.Pair;

import daltetec.cognition.exceptions.ClassificationException;
import daltetec.graphics.Freeable;
import daltetec.graphics.IFreeable;
import daltetec.graphics.MatWrapper;
import daltetec.model.cognition.TrainingException;
import daltetec.model.cognition.VisualClassificationParameters;
import daltetec.model.cognition.VisualClassifier;
import daltetec.model.cognition.VisualTrainImage;
import daltetec.model.cognition.VisualTrainingParameters;
import daltetec.util.StopWatch;

public class VisualClassifierImpl extends BaseClassifierImpl<VisualTrainingResultData> implements IFreeable {

	protected static transient Logger logger = LogManager.getLogger(VisualClassifier.class);

	@ObfNoName
	private Map<String, VisualTrainingResultData> trainingResultData = new ConcurrentHashMap<>();

	@Override
	public Map<String, VisualTrainingResultData> getTrainingResultData() {
		return trainingResultData;
	}

	@Override
	public void setTrainingResultData(Map<String, VisualTrainingResultData> trainingResultData) {
		this.trainingResultData = trainingResultData;
	}

	@Override
	public void clearTrainingResultData() {
		trainingResultData.clear();
	}

	/**
	 * Scores every requested class, then sets each entry's matched flag. The small tolerance
	 * absorbs rounding: confidence 0.79995 against similarity 0.8 gives -0.00005, which still
	 * counts as matched. Every scored title must have an entry in classificationParameters, or the
	 * lookup fails.
	 */
	public ClassificationMatches classify(MatWrapper m, Map<String, VisualClassificationParameters> classificationParameters) {
		ClassificationMatches matches = matchClasses(m, classificationParameters);
		matches.getAllMatches().forEach(e -> {
			e.matched = e.confidence - classificationParameters.get(e.title).getClassificationSimilarity() >= -0.0001d;
		});
		return matches;
	}

	public void train(
		String title,
		VisualTrainImage trainImage,
		VisualTrainingParameters parameters
	) throws TrainingException {

		logger.info("Will begin visual classification training for imageclass {}", title);
		StopWatch sw = new StopWatch();
		sw.start("Training");
		// An empty result means the image was merged into an existing full group of the class, so
		// nothing is added.
		Optional<? extends FeatureThumbGroup> group = trainImage(title, trainImage, parameters);
		sw.stop("Training");
		logger.debug(sw.toString());
		// computeIfAbsent creates the class entry for zone groups; for full groups, trainFullGroup
		// has already created it.
		group.ifPresent(g -> trainingResultData.computeIfAbsent(title, t -> new VisualTrainingResultData()).getFeatures().add(g));
	}

	@Override
	public List<String> getAllImageClassTitles() {
		// Returns a copy, so callers get a snapshot of the titles rather than a live view.
		return new ArrayList<>(trainingResultData.keySet());
	}

	public VisualTrainingResultData getTrainingResultData(String title) {
		return trainingResultData.get(title);
	}

	public void setTrainingResultData(String title, VisualTrainingResultData tr) {
		trainingResultData.put(title, tr);
	}

	/**
	 * Returns empty when no entry is matched. Otherwise the best matching entry's class only
	 * decides which minimum class difference is passed on, so call this on matches from classify,
	 * whose matched flags are set.
	 */
	public Optional<ClassificationResultEntry> classificationResult(
		ClassificationMatches classificationMatches,
		Map<String, VisualClassificationParameters> classificationParameters
	) {
		SortedSet<ClassificationResultEntry> r = classificationMatches.getTopXThatMatch(1);
		if (r.isEmpty()) {
			return Optional.empty();
		}
		return classificationMatches.getTopThatMatchesCheckingMinDiff(
			classificationParameters.get(r.first().title).getMinimumClassDifference()
		);
	}

	@Override
	public void free() {
		// Frees the groups of every class but leaves the map entries in place.
		trainingResultData.values().forEach(VisualTrainingResultData::free);
	}

	protected ClassificationMatches matchClasses(MatWrapper m,
												 Map<String, VisualClassificationParameters> parameters) {
		// Copies the parameters into a new map; Collectors.toMap throws NullPointerException on a
		// null parameter value.
		Map<String, VisualClassificationParameters> classesToMatch =
			parameters.entrySet().stream()
				.collect(Collectors.toMap(
					Map.Entry::getKey,
					Map.Entry::getValue
				)
			);

		// Only an empty store is rejected here. Each requested title must still have training
		// data, because prefilterClasses dereferences it without a check.
		if (trainingResultData.isEmpty()) {
			throw new ClassificationException(ClassificationException.EXCEPTION_TYPE.EMPTY_TRAINING_DATA);
		}

		return runClassification(m, classesToMatch);
	}

	/**
	 * Reports pairs of classes whose comparable full groups are similar enough to be confused.
	 * Each unordered pair is examined once: titles already handled as s go into visited and are
	 * skipped as otherS, and conflictingTitles stops a second pair for the same other title when s
	 * has several groups. Similarity is judged with the first title's parameters, so a pair (A, B)
	 * uses A's classification similarity as its threshold.
	 */
	public List<Pair<String, String>> findClassConflicts(Function<String, VisualClassificationParameters> matchingParametersProvider) {
		List<Pair<String, String>> conflicts = new ArrayList<>();
		List<String> allTitles = getAllImageClassTitles();
		Set<String> visited = new HashSet<>();
		for (String s : allTitles) {
			Set<String> conflictingTitles = new HashSet<>();
			for (FeatureThumbGroup thumbGroup : trainingResultData.get(s).getFeatures()) {
				if (!(thumbGroup instanceof FullFeatureThumbGroup)) {
					continue;
				}
				for (String otherS : allTitles) {
					if (otherS.equals(s) || visited.contains(otherS) || conflictingTitles.contains(otherS)) {
						continue;
					}
					for (FeatureThumbGroup otherThumbGroup : trainingResultData.get(otherS).getFeatures()) {
						if (!(otherThumbGroup instanceof FullFeatureThumbGroup)) {
							continue;
						}
						FullFeatureThumbGroup ftg = (FullFeatureThumbGroup) thumbGroup;
						FullFeatureThumbGroup oftg = (FullFeatureThumbGroup) otherThumbGroup;
						if (ftg.isDpiIndependent() != oftg.isDpiIndependent()) {
							// Cannot compare with different parameters
							continue;
						}
						if (!ftg.assertIfComparable(oftg, ftg.isDpiIndependent())) {
							continue;
						}
						VisualClassificationParameters matchingParameters = matchingParametersProvider.apply(s);
						double similarity = FeatureThumbGroupUtils.getFeatureSimilarity(
							ftg,
							oftg,
							false,
							ftg.isDpiIndependent(),
							matchingParameters.getMinAccuracyPct()
						).confidence;
						// break only leaves the loop over otherS's groups; conflictingTitles keeps
						// later groups of s from reporting the same pair again.
						if (similarity >= matchingParameters.getClassificationSimilarity()) {
							conflicts.add(new Pair<>(s, otherS));
							conflictingTitles.add(otherS);
							break;
						}
					}
				}
			}
			visited.add(s);
		}
		return conflicts;
	}

	/**
	 * Comparison groups of the image being classified, one per DPI mode; a field stays null when
	 * no requested class uses that mode.
	 */
	private static class ComparisonGroups {
		public FullFeatureThumbGroup standardGroup;
		public FullFeatureThumbGroup dpiIndependentGroup;
	}
	/**
	 * Builds each needed group once per image so every class of that mode reuses it. For example,
	 * if all parameters are DPI independent, only dpiIndependentGroup is computed.
	 */
	private ComparisonGroups buildGroups(
		MatWrapper image,
		Collection<VisualClassificationParameters> parameters
	) {
		ComparisonGroups ret = new ComparisonGroups();
		boolean includeStandard = false;
		boolean includeDpiIndependent = false;
		for (VisualClassificationParameters parameter : parameters) {
			if (parameter.isDpiIndependent()) {
				includeDpiIndependent = true;
			} else {
				includeStandard = true;
			}
		}
		if (includeStandard) {
			ret.standardGroup = FeatureThumbGroupUtils.toFullFeatureThumbGroup(
				image,
				false
			);
		}
		if (includeDpiIndependent) {
			ret.dpiIndependentGroup = FeatureThumbGroupUtils.toFullFeatureThumbGroup(
				image,
				true
			);
		}
		return ret;
	}

	private ClassificationMatches runClassification(MatWrapper imageToFindClassIn,
													Map<String, VisualClassificationParameters> classificationParameters) {

		// Both the classes rejected by the prefilter and the fully scored classes end up in this
		// one result, each with exactly one entry.
		ClassificationMatches matches = new ClassificationMatches();

		ComparisonGroups comparisonGroups = buildGroups(imageToFindClassIn, classificationParameters.values());

		// First we do a approximate feature comparison between each of the training data sets for each class and the
		// image to find a suitable class in.
		// Classes without a training data set scoring above the classification similarity minus 0.3 are skipped, else
		// we do the full classification for each class with at least one matching training data set.
		// This lists only contains the classes we will do a full classification of.
		classificationParameters = prefilterClasses(comparisonGroups, classificationParameters, matches);

		// Fully score the remaining classes.
		scoreClasses(comparisonGroups, imageToFindClassIn, classificationParameters, matches);

		return matches;
	}

	/**
	 * Do an approximate feature comparison between each training data set of a class.
	 * Returns all classes with at least one score > threshold-0.3, and all classes holding a zone based group.
	 * Classes that are not returned get their last approximate score stored in matches, the others are put in
	 * matches after actual classification.
	 */
	private Map<String, VisualClassificationParameters> prefilterClasses(
		ComparisonGroups comparisonGroups,
		Map<String, VisualClassificationParameters> classificationParameters,
		ClassificationMatches matches
	) {

		StopWatch sw = new StopWatch();
		sw.start("Pre-classification");

		Map<String, VisualClassificationParameters> prematched = new HashMap<>();
		classLoop : for (Map.Entry<String, VisualClassificationParameters> e : classificationParameters.entrySet()) {
			String title = e.getKey();
			VisualClassificationParameters param = e.getValue();
			// Stays 0 when no group of the class is comparable, and 0 is then the score recorded
			// for that class.
			double maxScore = 0;

			for (FeatureThumbGroup g : trainingResultData.get(title).getFeatures()) {
				if (!(g instanceof FullFeatureThumbGroup)) {
					// We can't match with this item - but if it has zones it can be a valid item anyway, so pass it along
					prematched.put(title, param);
					continue classLoop;
				}
				FullFeatureThumbGroup comparrisonGroup = param.isDpiIndependent() ?
					comparisonGroups.dpiIndependentGroup :
					comparisonGroups.standardGroup;
				// Groups built in the other DPI mode, or otherwise not comparable, are skipped
				// without changing maxScore.
				if (!((FullFeatureThumbGroup) g).assertIfComparable(
					comparrisonGroup,
					param.isDpiIndependent()
				)) {
					continue;
				}
				maxScore = FeatureThumbGroupUtils.getFastSimilarity((FullFeatureThumbGroup) g, comparrisonGroup).confidence;
				// Threshold example: a classification similarity of 0.8 gives 0.5, so a fast score
				// of 0.55 sends the class on to full scoring and 0.45 does not.
				if (maxScore > param.getClassificationSimilarity() - 0.3f) {
					prematched.put(title, param);
					continue classLoop;
				}
			}

			matches.addMatch(new ClassificationResultEntry(title, maxScore));
		}

		sw.stop("Pre-classification");

		if (logger.isTraceEnabled()) {
			logger.debug(sw.toString());
		}

		return prematched;
	}

	private void scoreClasses(
		ComparisonGroups comparisonGroups,
		MatWrapper imageToFindClassIn,
		Map<String, VisualClassificationParameters> classificationParameters,
		ClassificationMatches matches
	) {

		StopWatch sw = new StopWatch();
		sw.start("Visual classification");

		for (Map.Entry<String, VisualClassificationParameters> e : classificationParameters.entrySet()) {
			String title = e.getKey();

			// Starts at 0, so a class whose groups all score below zero, or that has no groups, is
			// recorded with 0.
			double max = 0;
			VisualClassificationParameters param = e.getValue();

			for (FeatureThumbGroup g : trainingResultData.get(title).getFeatures()) {
				// With shift compensation, full groups get one call with {-1, 1} arrays per axis,
				// while zone groups are scored at all nine offsets from (-1,-1) to (1,1) and the
				// best score is kept. Without it, every group is scored once, unshifted.
				if (param.isShiftCompensation()) {
					if (g instanceof FullFeatureThumbGroup) {
						// FTG
						FullFeatureThumbGroup comparrisonGroup = param.isDpiIndependent() ?
							comparisonGroups.dpiIndependentGroup :
							comparisonGroups.standardGroup;
						max = Math.max(max, FeatureThumbGroupUtils.getFeatureSimilarity(
							(FullFeatureThumbGroup) g,
							comparrisonGroup,
							true,
							param.isDpiIndependent(),
							param.getMinAccuracyPct(),
							new int[]{-1, 1},
							new int[]{-1, 1}
						).confidence);
					} else {
						// ZFTG
						for (int x = -1; x <= 1; x++) {
							for (int y = -1; y <= 1; y++) {
								max = Math.max(max, scoreGroup(g, imageToFindClassIn, comparisonGroups, param, x, y));
							}
						}
					}
				} else {
					max = Math.max(max, scoreGroup(g, imageToFindClassIn, comparisonGroups, param, 0, 0));
				}
			}

			matches.addMatch(new ClassificationResultEntry(title, max));
		}

		sw.stop("Visual classification");

		if (logger.isDebugEnabled()) {
			logger.debug(sw.toString());
		}
	}

	/**
	 * Scores one training group against the image, shifted by the given offsets.
	 */
	private static double scoreGroup(FeatureThumbGroup g,
										MatWrapper imageToFindClassIn,
										ComparisonGroups comparrisonGroups,
										VisualClassificationParameters parameters,
										int xShift,
										int yShift) {
		// Full groups compare against the precomputed group of the class's DPI mode. Any other
		// group is cast to ZoneFeatureThumbGroup and compared against the raw image, so only these
		// two kinds may be stored.
		if (g instanceof FullFeatureThumbGroup) {
			// FTG
			FullFeatureThumbGroup comparrisonGroup = parameters.isDpiIndependent() ?
				comparrisonGroups.dpiIndependentGroup :
				comparrisonGroups.standardGroup;
			return FeatureThumbGroupUtils.getFeatureSimilarity(
				(FullFeatureThumbGroup) g,
				comparrisonGroup, true,
				parameters.isDpiIndependent(),
				parameters.getMinAccuracyPct(),
				xShift,
				yShift
			).confidence;
		} else {
			// ZFTG
			return FeatureThumbGroupUtils.getFeatureSimilarity(
				(ZoneFeatureThumbGroup) g,
				imageToFindClassIn,
				parameters.getMinAccuracyPct(),
				xShift,
				yShift
			).confidence;
		}
	}

	private Optional<? extends FeatureThumbGroup> trainImage(
		String title,
		VisualTrainImage trainImage,
		VisualTrainingParameters parameters
	) throws TrainingException {
		// Training images with zones always produce a group; full images may produce none when
		// they are merged into an existing group.
		if (trainImage.hasZones()) {
			return Optional.of(trainZoneGroup(trainImage));
		}
		return trainFullGroup(title, trainImage, parameters);
	}

	/**
	 * Builds a zone based feature group from the zones of the training image.
	 */
	private ZoneFeatureThumbGroup trainZoneGroup(VisualTrainImage trainImage) throws TrainingException {
		// The guard and the loaded image are both released in finally, also when loading or the
		// resolution check throws.
		Freeable.Guard guard = Freeable.Guard.get();
		MatWrapper mw = null;
		try {
			validateMatWrapperSupplier();
			mw = getMatWrapperSupplier().get(trainImage.getImageRef().asString(), true);
			checkResolution(mw);
			// A missing DPI (zero or negative) falls back to 96 for the zone group.
			ZoneFeatureThumbGroup ret = FeatureThumbGroupUtils.toZoneFeatureThumbGroup(
				mw.mat(),
				trainImage.getZones().toArray(new Rectangle2D[0]),
				mw.dpix <= 0 ? 96 : mw.dpix,
				mw.dpiy <= 0 ? 96 : mw.dpiy
			);
			ret.setSourceFilename(mw.sourceFilename);
			return ret;
		} finally {
			guard.free();
			if (mw != null) {
				mw.free();
			}
		}
	}

	private void checkResolution(MatWrapper mw) {
		// Rejects images whose original DPI is below 60 on either axis; for example, 300 by 50
		// fails.
		if (mw.origDpiX < 60 || mw.origDpiY < 60) {
			throw new ClassificationException(ClassificationException.EXCEPTION_TYPE.UNSUPPORTED_IMAGE_RESOLUTION);
		}
	}

	/**
	 * Builds a full feature group from the training image. If it matches an existing group of the class, it is
	 * combined into that group and nothing is returned.
	 */
	private Optional<FullFeatureThumbGroup> trainFullGroup(
		String imageClassTitle,
		VisualTrainImage trainImage,
		VisualTrainingParameters trainingParameters
	) throws TrainingException {
		Freeable.Guard guard = Freeable.Guard.get();
		MatWrapper mw = null;
		try {
			validateMatWrapperSupplier();
			mw = getMatWrapperSupplier().get(trainImage.getImageRef().asString(), true);
			checkResolution(mw);

			FullFeatureThumbGroup newTref = FeatureThumbGroupUtils.toFullFeatureThumbGroup(
				mw,
				trainingParameters.isDpiIndependent()
			);

			// Creates the class entry on first training, so the class exists even before train
			// adds the returned group.
			VisualTrainingResultData classification = trainingResultData.computeIfAbsent(
				imageClassTitle,
				key -> new VisualTrainingResultData()
			);

			boolean addTrainingData = true;

			// Only full groups are candidates for merging. The first whose similarity reaches the
			// group match similarity absorbs the new group via combineFeature, and later groups
			// are not checked.
			for (FeatureThumbGroup g : classification.getFeatures()) {
				if (g instanceof ZoneFeatureThumbGroup) {
					continue;
				}
				FullFeatureThumbGroup fg = (FullFeatureThumbGroup) g;
				double similarity = FeatureThumbGroupUtils.getFeatureSimilarity(
					fg,
					newTref,
					false,
					trainingParameters.isDpiIndependent(),
					trainingParameters.getMinAccuracyPct()
				).confidence;

				if (similarity >= trainingParameters.getGroupMatchSimilarity()) {
					addTrainingData = false;
					fg.combineFeature(newTref);
					break;
				}
			}
			if (addTrainingData) {
				return Optional.of(newTref);
			}
			return Optional.empty();
		} finally {
			guard.free();
			if (mw != null) {
				mw.free();
			}
		}
	}
}
