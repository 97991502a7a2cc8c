package daltetec.cognition.classification;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.model.index.FeatureZone;
import scanclient.util.ObjUtils;

import daltetec.cognition.util.FilePreProcessing;
import daltetec.graphics.MatWrapper;
import daltetec.model.cognition.BaseClassifier;
import daltetec.model.cognition.ClassificationProject;
import daltetec.model.cognition.ClassificationProjectTrainingData;
import daltetec.model.cognition.FeatureClassificationParameters;
import daltetec.model.cognition.FeatureClassifier;
import daltetec.model.cognition.FeatureZoneEvaluator;
import daltetec.model.cognition.Match;
import daltetec.model.cognition.TrainingException;
import daltetec.model.cognition.VisualClassificationParameters;
import daltetec.model.cognition.VisualClassifier;
import daltetec.model.cognition.VisualTrainImage;

/**
 * Classifies page images with the classifiers of a classification project.
 * <p>
 * The project is read from its xml file. The visual training results come from the project's
 * serialized training data; a project without them is trained here from its train images, which
 * lie in the project folder beside the xml file. Feature classes are decided by evaluating their
 * feature zones on the image with the given evaluator.
 */
public class ClassificationManager {

    private static final Logger logger = LogManager.getLogger(ClassificationManager.class);
    /** train images and pages are compared in black and white */
    private static final FilePreProcessing.PreprocessProfile BINARIZE =
            FilePreProcessing.PreprocessProfile.of(FilePreProcessing.ImgOp.OTSU_THRESHOLD);

    private final ClassificationProject project;
    private final FeatureZoneEvaluator evaluator;
    private final VisualClassifierImpl visualClassifier = new VisualClassifierImpl();

    public ClassificationManager(String projectPath, FeatureZoneEvaluator evaluator) throws TrainingException {
        File projectFile = new File(projectPath);
        this.project = (ClassificationProject) ObjUtils.objFromXml(projectFile);
        this.evaluator = evaluator;
        if (project.getBaseDir() == null) {
            project.setBaseDir(new File(projectFile.getParentFile(), ClassificationProject.BASEDIR_PREFIX + project.getUuid()));
        }
        visualClassifier.setMatWrapperSupplier((fileName, thr) -> {
            try {
                MatWrapper mw = FilePreProcessing.loadGray(new File(project.getBaseDir(), fileName));
                return thr ? FilePreProcessing.preprocessMatInPlace(mw, BINARIZE, false) : mw;
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });

        ClassificationProjectTrainingData td = project.getTrainingData();
        if (td != null && td.getSerTrainingData() != null && !td.getSerTrainingData().isEmpty()) {
            @SuppressWarnings("unchecked")
            Map<String, VisualTrainingResultData> trained = (Map<String, VisualTrainingResultData>) ObjUtils.objFromXml(td.getSerTrainingData());
            visualClassifier.setTrainingResultData(trained);
        } else {
            train();
        }
    }

    private void train() throws TrainingException {
        for (VisualClassifier vc : project.getVisualClassifiers()) {
            for (String cls : project.getKnownImageClasses(vc)) {
                if (!project.isClassActive(vc, cls)) {
                    continue;
                }
                for (VisualTrainImage ti : project.getTrainImages(vc, cls)) {
                    visualClassifier.train(cls, ti, project.getVisualTrainingParameters(vc));
                }
            }
        }
    }

    /**
     * Runs the project's classifiers in their order on the image. A classifier that uses the
     * matches of the previous one only considers the classes that one matched. The result of the
     * last classifier that decided on a class wins.
     *
     * @param keepUnmatched when no classifier decides, return the best scoring class anyway, with
     *        its matched flag false
     */
    public Optional<ClassificationResultEntry> classifyAndProcessResults(File imageFile, boolean keepUnmatched) throws IOException {
        MatWrapper mw = FilePreProcessing.preprocessMatInPlace(FilePreProcessing.loadGray(imageFile), BINARIZE, false);
        try {
            Optional<ClassificationResultEntry> result = Optional.empty();
            ClassificationMatches previous = null;
            ClassificationMatches best = new ClassificationMatches();
            for (BaseClassifier classifier : project.getClassifiers()) {
                Set<String> classes = project.getKnownImageClasses(classifier).stream()
                        .filter(cls -> project.isClassActive(classifier, cls))
                        .collect(Collectors.toSet());
                if (previous != null && project.isUseMathesFromPreviousClassifier(classifier)) {
                    Set<String> prevMatched = previous.getTopXThatMatch(Integer.MAX_VALUE).stream().map(e -> e.title).collect(Collectors.toSet());
                    classes.retainAll(prevMatched);
                }
                if (classes.isEmpty()) {
                    continue;
                }
                Optional<ClassificationResultEntry> r;
                if (classifier instanceof VisualClassifier) {
                    Map<String, VisualClassificationParameters> params = project.getVisualClassificationParametersMergingDefaults(
                            (VisualClassifier) classifier, List.copyOf(classes));
                    params.keySet().retainAll(visualClassifier.getTrainingResultData().keySet());
                    if (params.isEmpty()) {
                        continue;
                    }
                    previous = visualClassifier.classify(mw, params);
                    r = visualClassifier.classificationResult(previous, params);
                } else if (classifier instanceof FeatureClassifier) {
                    FeatureClassifier fc = (FeatureClassifier) classifier;
                    previous = classifyByFeatures(mw, fc, classes);
                    r = previous.getTopThatMatchesCheckingMinDiff(project.getFeatureClassificationParameters(fc).getMinCandidateDiff());
                } else {
                    continue;
                }
                previous.getAllMatches().forEach(best::addMatch);
                if (r.isPresent()) {
                    result = r;
                }
            }
            logger.debug("Classified {}: {}", imageFile, result);
            if (!result.isPresent() && keepUnmatched && !best.isEmpty()) {
                ClassificationResultEntry top = best.getTopX(1).first();
                return Optional.of(new ClassificationResultEntry(top.title, top.confidence, false));
            }
            return result;
        } finally {
            mw.free();
        }
    }

    /**
     * A feature class matches when at least its minimum number of enabled zones is found on the
     * image, all of them when that minimum is 0. Its confidence is the share of zones found.
     */
    private ClassificationMatches classifyByFeatures(MatWrapper mw, FeatureClassifier fc, Set<String> classes) {
        ClassificationMatches matches = new ClassificationMatches();
        for (String cls : classes) {
            List<FeatureZone> zones = project.getFeaturesZones(fc, cls).orElse(List.of()).stream()
                    .filter(FeatureZone::isEnabled).collect(Collectors.toList());
            Map<FeatureZone, Double> perZone = new HashMap<>();
            int found = 0;
            for (FeatureZone zone : zones) {
                Optional<Match> m = evaluator.evaluate(mw, zone);
                perZone.put(zone, m.map(x -> x.conf).orElse(0.0));
                if (m.isPresent()) {
                    found++;
                }
            }
            FeatureClassificationParameters params = project.getFeatureClassificationParametersMergingDefaults(fc, cls);
            int required = params.getMinMatchesRequired() > 0 ? params.getMinMatchesRequired() : zones.size();
            ClassificationResultEntry e = new ClassificationResultEntry(cls, zones.isEmpty() ? 0 : (double) found / zones.size(), found >= required);
            e.perZoneFeatureResults = perZone;
            matches.addMatch(e);
        }
        return matches;
    }
}
