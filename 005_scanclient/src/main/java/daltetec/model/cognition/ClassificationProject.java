/*
 * Holds a classification project: an ordered list of classifiers, each mapped to a parameters
 * object that stores per-class settings and train images, plus document groups whose pages carry
 * class ids, and a base directory where the image files live. Most mutating methods reach class
 * data through get(classifier).get(objClass), set requireTraining to true and then fire a
 * setupChanged event through the shared PropertyChangeSupport. Queries such as
 * getKnownImageClasses and getTrainImages gather data across all classifiers by dispatching on
 * VisualClassifier versus FeatureClassifier, often through getFromIntf. Image files are deleted
 * through a resolver function that maps an image to its related files. clone, backup and
 * duplicateInJob rebuild the classifier list and parameter map together, so each copied classifier
 * is the key for its own copied parameters.
 */
package daltetec.model.cognition;

import com.miriria.tc.model.object.PagePosition;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;
import scanclient.model.AbstractVersionedEntity;
import scanclient.model.Job;
import scanclient.model.index.FeatureZone;
import scanclient.model.index.RecognitionProfile;
import scanclient.util.FileUtils;
import scanclient.util.GUtil;

import daltetec.util.Errors;

public class ClassificationProject extends AbstractVersionedEntity {

	/**
	 * Order matters: equalsWith compares classifiers position by position, and duplicateInJob
	 * pairs each classifier with its clone by index.
	 */
	private List<BaseClassifier> classifiers = new ArrayList<>();

	/**
	 * Keyed by classifier instance; addClassifier puts an entry for every classifier it adds, and
	 * the get overloads cast the value to the concrete parameters type, so a classifier mapped to
	 * the wrong kind of parameters fails with ClassCastException there.
	 */
	private Map<BaseClassifier, ClassifierParameters> paramsMap = new HashMap<>();

	/**
	 * Groups of documents whose pages carry class ids; retainKnownImageClasses keeps only classes
	 * that some page refers to.
	 */
	@Getter
	private List<CGroup> CGroups = new ArrayList<>();

	/**
	 * These flags and default ids are stored here and compared in equalsWith;
	 * defaultCDocumentAssocId is also what getDefaultCDocument matches against.
	 */
	@Getter
	@Setter
	protected boolean assignDefaultClsId = false;

	@Getter
	@Setter
	protected String defaultClsId = null;

	@Getter
	@Setter
	protected boolean assignDefaultCDocument = false;

	@Getter
	@Setter
	protected String defaultCDocumentAssocId = null;

	@Getter
	@Setter
	protected boolean identSkipEmptyDocuments = true;

	@Getter
	@Setter
	protected boolean preprocessImportedImages = true;

	@Getter
	@Setter
	private ClassificationProjectTrainingData trainingData;

	/**
	 * Transient, so it is rebuilt in readResolve; without that, every fire call after reading the
	 * object back would hit a null field.
	 */
	private transient PropertyChangeSupport pcs = new PropertyChangeSupport(this);
	/**
	 * Transient and not reset in readResolve, so after reading back it holds the field default
	 * rather than true.
	 */
	private transient boolean requireTraining = true;

	/**
	 * Set by setRootDir or setBaseDir; every image reference is resolved relative to this
	 * directory.
	 */
	public transient File baseDir;
	/**
	 * Static, so one value is shared by all projects; readResolve sets it back to 400.
	 */
	public transient static int THUMB_SIZE = 400;

	/**
	 * takes a image file and returns a list of sub-images that are related to the provided image
	 */
	protected transient Function<File, List<File>> subImagesResolver = createDefaultImagesResolver();

	/**
	 * Restores the transient state after the object is read back: the default resolver, a fresh
	 * listener support (which starts with no listeners) and an empty group list in place of null,
	 * so the stream calls over CGroups do not fail.
	 */
	private Object readResolve() {
		this.subImagesResolver = createDefaultImagesResolver();
		this.pcs = new PropertyChangeSupport(this);
		this.THUMB_SIZE = 400;
		if (CGroups == null) {
			CGroups = new ArrayList<>();
		}
		return this;
	}

	/**
	 * Leaves baseDir null and both the classifier list and the parameter map empty.
	 */
	private ClassificationProject() {
	}

	/**
	 * setRootDir runs first and throws for a null or missing rootDir; the visual classifier is
	 * then added before the feature classifier, fixing their order in the list. No listener can be
	 * registered yet, so the final event reaches none.
	 */
	public ClassificationProject(File rootDir) {
		setRootDir(rootDir);
		addClassifier(new VisualClassifier(), new VisualClassifierParameters());
		addClassifier(new FeatureClassifier(), new FeatureClassifierParameters());

		this.requireTraining = true;
		fireProjectSetupChanged();
	}

	/**
	 * Adds to the list and the map together, keeping both in step for the lookups and copies
	 * further down.
	 */
	private void addClassifier(BaseClassifier classifier, ClassifierParameters parameters) {
		this.classifiers.add(classifier);
		this.paramsMap.put(classifier, parameters);
	}

	/**
	 * Returns the internal list itself, so changes a caller makes to it also change the project.
	 */
	public List<? extends BaseClassifier> getClassifiers() {
		return classifiers;
	}

	/**
	 * Filters by runtime type and keeps list order; the result is a new list each call.
	 */
	public final List<VisualClassifier> getVisualClassifiers() {
		return getClassifiers().stream()
				.filter(cls -> cls instanceof VisualClassifier)
				.map(cls -> ((VisualClassifier)cls))
				.collect(Collectors.toList());
	}

	public final List<FeatureClassifier> getFeatureClassifiers() {
		return getClassifiers().stream()
				.filter(cls -> cls instanceof FeatureClassifier)
				.map(cls -> ((FeatureClassifier)cls))
				.collect(Collectors.toList());
	}

	public void setSubImagesResolver(Function<File, List<File>> subImagesResolver) {
		this.subImagesResolver = subImagesResolver;
	}

	/**
	 * The returned list always starts with imageFile itself. It then adds files from the "t"
	 * subfolder and from the image's own folder whose names contain the image's base name, not
	 * directly preceded or followed by a letter or digit.
	 * Example: for scan1.png, both t/scan1_thumb.png and scan1.png match, so the image can appear
	 * twice.
	 */
	public static Function<File, List<File>> createDefaultImagesResolver() {
		return imageFile -> {
			File dir = imageFile.getParentFile();
			List<File> subImages = new ArrayList<>();
			subImages.add(imageFile);

			// The base name is the image name without its extension, so for scan1.png every
			// candidate is tested against "scan1".
			FilenameFilter filter = (dir1, name) -> containsBaseName(name, FileUtils.removeFileExtension(imageFile.getName()));

			// The "t" subfolder is scanned before the image's own folder, so its matches come
			// right after the image in the returned list.
			File subDir = new File(dir, "t");
			if (subDir.exists() && subDir.isDirectory()) {
				subImages.addAll(Arrays.asList(subDir.listFiles(filter)));
			}

			if (dir.exists() && dir.isDirectory()) {
				subImages.addAll(Arrays.asList(dir.listFiles(filter)));
			}

			return subImages;
		};
	}

	/**
	 * Looks at each occurrence of baseName in name and accepts one whose neighbours on both sides
	 * are absent or not letters or digits. Example: for "scan10.png" and "scan1" the only hit is
	 * at index 0 with end 5, and charAt(5) is the digit '0', so the result is false; for
	 * "scan1_thumb.png", charAt(5) is '_', so the result is true. An empty base name matches every
	 * name.
	 */
	private static boolean containsBaseName(String name, String baseName) {
		if (baseName.isEmpty()) return true;
		for (int i = name.indexOf(baseName); i >= 0; i = name.indexOf(baseName, i + 1)) {
			int end = i + baseName.length();
			boolean before = i == 0 || !Character.isLetterOrDigit(name.charAt(i - 1));
			boolean after = end == name.length() || !Character.isLetterOrDigit(name.charAt(end));
			if (before && after) return true;
		}
		return false;
	}

	/**
	 * Drops classes that no CGroup page refers to, then collects the base names of the remaining
	 * train images and deletes every non-directory file under baseDir whose name contains none of
	 * them. The match is a plain substring test, so a kept "scan1" also keeps "scan10.png".
	 */
	public void cleanupProjectFolder() {
		this.retainKnownImageClasses();

		List<String> trainImageFileNames = getKnownImageClasses().stream()
				.flatMap(cls -> getTrainImages(cls).stream())
				.map(tImg -> FileUtils.extractFileBaseName(tImg.getImageRef().getImageRef()))
				.collect(Collectors.toList());

		Arrays.stream(FileUtils.listFilesInAllSubdirs(baseDir, null))
				.forEach(file -> {
					if (!file.isDirectory()) {
						Optional<String> useImage = trainImageFileNames.stream().filter(name -> file.getName().contains(name)).findFirst();
						if (!useImage.isPresent()) file.delete();
					}
				});
	}

	/**
	 * Handles each image in turn, so listeners get one setupChanged event per image.
	 */
	public void deleteTrainImageFiles(List<? extends TrainImage> removedImages) {
		for (TrainImage tImage : removedImages)
			deleteTrainImageFiles(tImage);
	}

	/**
	 * Deletes the image file and then every file the resolver returns for it; that list starts
	 * with the image itself, so the same path is deleted a second time. Relative results are made
	 * absolute against the process working directory.
	 */
	public void deleteTrainImageFiles(TrainImage tImage) {
		new File(getBaseDir(), tImage.getImageRef().asString()).delete();

		if (subImagesResolver != null) {
			File imageFile = new File(getBaseDir(), tImage.getImageRef().asString());
			for (File subImage : subImagesResolver.apply(imageFile)) {
				if (!subImage.isAbsolute()) subImage = subImage.getAbsoluteFile();
				subImage.delete();
			}
		}

		fireProjectSetupChanged();
	}

	/**
	 * Paths are resolved against baseDir and collected into a set, so equal paths from different
	 * classifiers appear once.
	 */
	public Set<File> getAllImageFiles() {
		return getKnownImageClasses().stream()
				.flatMap(cls -> getTrainImages(cls).stream())
				.map(tImage -> tImage.getImageRef())
				.map(iImageRef -> new File(baseDir, iImageRef.getImageRef()))
				.collect(Collectors.toSet());
	}

	/**
	 * Collected into a HashSet, so how duplicates merge depends on the equals and hashCode of the
	 * train image types.
	 */
	public Set<TrainImage> getAllTrainImages() {
		Set<TrainImage> result = new HashSet<>();
		for (String cls : getKnownImageClasses()) {
			result.addAll(getTrainImages(cls));
		}
		return result;
	}

	public Set<FeatureTrainImage> getAllFetaureTrainImages() {
		Set<FeatureTrainImage> result = new HashSet<>();
		for (String cls : getKnownImageClasses()) {
			result.addAll(getFeatureTrainImages(cls));
		}
		return result;
	}

	/**
	 * Feature train images come first in the result, then visual ones.
	 */
	public List<TrainImage> getTrainImages(String objClass) {
		List<TrainImage> tImgs = new ArrayList<>();
		tImgs.addAll(getFeatureTrainImages(objClass));
		tImgs.addAll(getVisualTrainImages(objClass));
		return tImgs;
	}

	/**
	 * Each feature classifier holds at most one image per class, so this adds at most one entry
	 * per feature classifier.
	 */
	public List<FeatureTrainImage> getFeatureTrainImages(String objClass) {
		ArrayList<FeatureTrainImage> fTImgs = new ArrayList<>();
		getFeatureClassifiers().forEach(fcls -> getTrainImage(fcls, objClass).ifPresent(tImg -> fTImgs.add(tImg)));
		return fTImgs;
	}

	public List<VisualTrainImage> getVisualTrainImages(String objClass) {
		ArrayList<VisualTrainImage> vTImgs = new ArrayList<>();
		getVisualClassifiers().forEach(vcls -> vTImgs.addAll(getTrainImages(vcls, objClass)));
		return vTImgs;
	}

	public List<VisualTrainImage> getTrainImages(VisualClassifier classifier, String objClass) {
		return get(classifier).get(objClass).getTrainImages();
	}

	public Optional<VisualTrainImage> getFirstTrainImage(VisualClassifier classifier, String objClass) {
		return getTrainImages(classifier, objClass).stream().findFirst();
	}

	/**
	 * Any added image marks the project as needing training before listeners are told.
	 */
	public void addTrainImage(VisualClassifier classifier, String objClass, VisualTrainImage tImage) {
		get(classifier).get(objClass).addTrainImage(tImage);
		setRequireTraining(true);
		fireProjectSetupChanged();
	}

	/**
	 * Only clears the stored image; unlike the visual overload it deletes no files.
	 */
	public void removeTrainImage(FeatureClassifier classifier, String objClass) {
		get(classifier).get(objClass).trainImage = null;
		setRequireTraining(true);
		fireProjectSetupChanged();
	}

	/**
	 * The model is updated before the files are deleted; deleteTrainImageFiles fires its own
	 * event, so listeners get setupChanged twice.
	 */
	public void removeTrainImage(VisualClassifier classifier, String objClass, TrainImage tImage) {
		get(classifier).get(objClass).removeTrainImage(tImage);
		deleteTrainImageFiles(tImage);
		setRequireTraining(true);
		fireProjectSetupChanged();
	}

	public void removeAllTrainImages(VisualClassifier classifier, String objClass) {
		// The images are read before the class is cleared so that their files can still be deleted
		// afterwards.
		List<VisualTrainImage> removedImages = getTrainImages(classifier, objClass);
		get(classifier).get(objClass).removeAllTrainImages();
		deleteTrainImageFiles(removedImages);
		setRequireTraining(true);
		fireProjectSetupChanged();
	}

	/**
	 * Empty when no feature image has been set for the class.
	 */
	public Optional<FeatureTrainImage> getTrainImage(FeatureClassifier classifier, String objClass) {
		return Optional.ofNullable(get(classifier).get(objClass).trainImage);
	}

	public void setTrainImage(FeatureClassifier classifier, String objClass, FeatureTrainImage featureTrainImage) {
		get(classifier).get(objClass).trainImage = featureTrainImage;
		setRequireTraining(true);
		fireProjectSetupChanged();
	}

	public File getBaseDir() {
		return baseDir;
	}

	/**
	 * Unlike setRootDir, this neither checks nor creates the directory.
	 */
	public void setBaseDir(File baseDir) {
		this.baseDir = baseDir;
		fireProjectSetupChanged();
	}

	public final static String BASEDIR_PREFIX ="cproj-";
	/**
	 * Puts the project folder inside rootDir, named from the prefix and the entity uuid; for
	 * rootDir /data and uuid X the result is /data/cproj-X. The result of mkdir is not checked,
	 * and no event is fired.
	 */
	public void setRootDir(File rootDir) {
		if (rootDir == null) throw new NullPointerException("rootDir is null");
		if (!rootDir.exists()) throw new IllegalArgumentException("rootDir does not exist: "+rootDir);

		baseDir = new File(rootDir, BASEDIR_PREFIX +this.getUuid());
		baseDir.mkdir();
	}

	/**
	 * Returns empty for classifier types other than the two known ones; Optional.of throws if a
	 * known classifier has no entry in paramsMap.
	 */
	public Optional<ClassifierParameters> getFromIntf(BaseClassifier classifier) {
		if (classifier instanceof FeatureClassifier) {
			return Optional.of(get((FeatureClassifier) classifier));
		} else if (classifier instanceof VisualClassifier) {
			return Optional.of(get((VisualClassifier) classifier));
		} else {
			return Optional.empty();
		}
	}

	public FeatureClassifierParameters get(FeatureClassifier classifier) {
		return (FeatureClassifierParameters) paramsMap.get(classifier);
	}

	public VisualClassifierParameters get(VisualClassifier classifier) {
		return (VisualClassifierParameters) paramsMap.get(classifier);
	}

	public FeatureTrainingParameters getFeatureTrainingParameters(FeatureClassifier cls) {
		// A default object is built when none is stored, and it is not stored back, so changes to
		// it are lost.
		return Optional.ofNullable(get(cls).getTrainingParams()).orElse(new FeatureTrainingParameters());
	}

	public FeatureClassificationParameters getFeatureClassificationParameters(FeatureClassifier cls) {
		return get(cls).getRuntimeParams();
	}

	/**
	 * Only "minMatchesRequired" is accepted. An empty value clears the per-class override to null,
	 * and a present value must be a Number and is truncated by intValue, so 5.7 becomes 5.
	 */
	public void setFeatureClassificationParam(FeatureClassifier classifier, String objClass, String property, Optional<?> value) {
		if (property.equals("minMatchesRequired")) {
			get(classifier).get(objClass).minMatchesRequired = value.isPresent() ? ((Number)value.get()).intValue() : null;
			setRequireTraining(true);
			fireProjectSetupChanged();
		} else throw new IllegalArgumentException(property+" is not a known property");
	}

	/**
	 * The cast to T is unchecked and desiredResultType is not consulted, so a wrong type shows up
	 * only where the caller uses the value.
	 */
	public <T> Optional<T> getFeatureClassificationParam(FeatureClassifier classifier, String objClass, String property, Class<T> desiredResultType) {
		if (property.equals("minMatchesRequired")) {
			return Optional.ofNullable((T)get(classifier).get(objClass).minMatchesRequired);
		} else throw new IllegalArgumentException(property+" is not a known property");
	}

	public FeatureClassificationParameters getFeatureClassificationParametersMergingDefaults(FeatureClassifier classifier, String objClass) {
		// Works on a clone so that a per-class override never changes the shared defaults.
		// Example: defaults with minMatchesRequired 10 and a class override of 4 give 4 here,
		// while the defaults keep 10.
		FeatureClassificationParameters params = getFeatureClassificationParameters(classifier).clone();
		Integer minMatchesRequired = get(classifier).get(objClass).minMatchesRequired;
		if (minMatchesRequired != null) params.setMinMatchesRequired(minMatchesRequired);
		return params;
	}

	/**
	 * A null classes list means every class of the classifier; the map is keyed by class id.
	 */
	public Map<String, FeatureClassificationParameters> getFeatureClassificationParametersMergingDefaults(FeatureClassifier classifier, List<String> classes) {
		return get(classifier).getClassIdentifiers().stream()
				.filter(cls -> classes==null || classes.contains(cls))
				.collect(Collectors.toMap(cls -> cls, cls -> getFeatureClassificationParametersMergingDefaults(classifier, cls)));
	}

	public VisualTrainingParameters getVisualTrainingParameters(VisualClassifier classifier) {
		return Optional.ofNullable(get(classifier).trainParams).orElse(new VisualTrainingParameters());
	}

	public VisualClassificationParameters getVisualClassificationParameters(VisualClassifier classifier) {
		return get(classifier).runtimeParams;
	}

	/**
	 * Only "classificationSimilarity" is accepted; an empty value clears the override, and a
	 * present Number is stored through floatValue.
	 */
	public void setVisualClassificationParam(VisualClassifier classifier, String objClass, String property, Optional<?> value) {
		if (property.equals("classificationSimilarity")) {
			get(classifier).get(objClass).classificationSimilarity = value.isPresent() ? ((Number)value.get()).floatValue() : null;
			setRequireTraining(true);
			fireProjectSetupChanged();
		}
		else throw new IllegalArgumentException(property+" is not a known property");
	}

	public <T> Optional<T> getVisualClassificationParam(VisualClassifier classifier, String objClass, String property, Class<T> desiredResultType) {
		if (property.equals("classificationSimilarity")) {
			return Optional.ofNullable((T)get(classifier).get(objClass).classificationSimilarity);
		} else throw new IllegalArgumentException(property+" is not a known property");
	}

	public VisualClassificationParameters getVisualClassificationParametersMergingDefaults(VisualClassifier classifier, String objClass) {
		// Same merge as the feature variant: the defaults are cloned and a non-null per-class
		// similarity replaces the default value.
		VisualClassificationParameters params = getVisualClassificationParameters(classifier).clone();
		Float classificationSimilarity = get(classifier).get(objClass).classificationSimilarity;
		if (classificationSimilarity != null) params.setClassificationSimilarity(classificationSimilarity);
		return params;
	}

	public Map<String, VisualClassificationParameters> getVisualClassificationParametersMergingDefaults(VisualClassifier classifier, List<String> classes) {
		return get(classifier).getClassIdentifiers().stream()
				.filter(cls -> classes==null || classes.contains(cls))
				.collect(Collectors.toMap(cls -> cls, cls -> getVisualClassificationParametersMergingDefaults(classifier, cls)));
	}

	/**
	 * Classes without a feature train image add nothing, so the result may be empty.
	 */
	public List<FeatureZone> getFeatureZones() {
		List<FeatureZone> zones = new ArrayList<>();
		getFeatureClassifiers()
				.forEach(fcls -> get(fcls).getClassIdentifiers()
						.forEach(objClass -> getFeaturesZones(fcls, objClass).ifPresent(list -> zones.addAll(list))));
		return zones;
	}

	/**
	 * Present only when the class has a train image; the zones list returned is the image's own
	 * list.
	 */
	public Optional<List<FeatureZone>> getFeaturesZones(FeatureClassifier classifier, String objClass) {
		FeatureImageClassParameters c = this.get(classifier).get(objClass);
		if (c.trainImage == null ) {
			return Optional.empty();
		} else {
			return Optional.of(c.trainImage.getZones());
		}
	}

	/**
	 * Requires a train image already set for the class, otherwise trainImage is null and this
	 * throws; it fires an event but leaves requireTraining unchanged.
	 */
	public void addFeatureTrainEntry(FeatureClassifier classifier, String objClass, FeatureZone featurePosition) {
		this.get(classifier).get(objClass).trainImage.getZones().add(featurePosition);
		fireProjectSetupChanged();
	}

	/**
	 * Only feature classifiers are checked, so visual classifiers are never part of the result.
	 */
	public List<BaseClassifier> getClassifiersWith(String objClass) {
		List<BaseClassifier> clsList = new ArrayList<>();

		getFeatureClassifiers().forEach(fcls ->
				getFromIntf(fcls).ifPresent(classParams -> {
					if (classParams.getClassIdentifiers().contains(objClass)) clsList.add(fcls);
				}));

		return clsList;
	}

	/**
	 * Classifier types without parameters count as enabled.
	 */
	public boolean isClassifierEnabled(BaseClassifier classifier, String objClass) {
		Optional<ClassifierParameters> params = getFromIntf(classifier);
		if (params.isPresent()) {
			return params.get().get(objClass).enabled;
		} else return true;
	}

	/**
	 * The flag and the event are raised even when the classifier has no parameters and nothing
	 * changed.
	 */
	public void setClassifierEnabled(BaseClassifier classifier, String objClass, boolean enabled) {
		getFromIntf(classifier).ifPresent(cls -> cls.get(objClass).enabled = enabled);
		setRequireTraining(true);
		fireProjectSetupChanged();
	}

	public boolean isUseMathesFromPreviousClassifier(BaseClassifier classifier) {
		Optional<ClassifierParameters> params = getFromIntf(classifier);
		return params.isPresent()&&params.get().isUseMathesFromPreviousClassifier();
	}

	/**
	 * Changes the parameters without setting requireTraining or firing an event.
	 */
	public void setUseMathesFromPreviousClassifier(BaseClassifier classifier, boolean value) {
		getFromIntf(classifier).ifPresent(cls -> cls.setUseMathesFromPreviousClassifier(value));
	}

	/**
	 * Feature classes are removed without touching files. Visual files are deleted before the
	 * class is removed because the images can no longer be looked up afterwards.
	 */
	public void removeClass(String objClass) {
		getFeatureClassifiers().forEach(cls -> get(cls).remove(objClass));

		getVisualClassifiers().forEach(cls -> {
			deleteTrainImageFiles(getTrainImages(cls, objClass));
			get(cls).remove(objClass);
		});

		setRequireTraining(true);
		fireProjectSetupChanged();
	}

	/**
	 * Removes the class from one classifier only and deletes no files; other classifier types
	 * throw before any change.
	 */
	public void removeClass(BaseClassifier classifier, String objClass) {
		if (classifier instanceof FeatureClassifier) {
			Optional.ofNullable(get((FeatureClassifier)classifier)).ifPresent(cls -> cls.remove(objClass));
		}
		else if (classifier instanceof VisualClassifier) {
			Optional.ofNullable(get((VisualClassifier)classifier)).ifPresent(cls -> cls.remove(objClass));
		}
		else throw new RuntimeException("invalid classifier type: "+classifier);

		setRequireTraining(true);
		fireProjectSetupChanged();
	}

	public void retainClasses(Collection<String> classIds) {
		// getKnownImageClasses collects into a new set, so removeAll here does not change the
		// model. Example: known {A,B,C} and classIds {A} leave {B,C}, and both are removed;
		// nothing is fired when the set is empty.
		Set<String> removeClasses = getKnownImageClasses();
		removeClasses.removeAll(classIds);
		if (!removeClasses.isEmpty()) {
			removeClasses.forEach(c -> removeClass(c));
			setRequireTraining(true);
			fireProjectSetupChanged();
		}
	}

	public void retainKnownImageClasses() {
		// Keeps the class ids used by any page of any document in any group.
		retainClasses(getCGroups().stream().flatMap(g -> g.getDocuments().stream()).flatMap(d -> d.getPages().stream()).map(p -> p.getClsId()).collect(Collectors.toSet()));
	}

	/**
	 * The callback copies the old image file to the path of the new reference, and only when the
	 * old file exists; each classifier's parameters decide when to call it and whether the old id
	 * is kept.
	 */
	public void renameClassId(String oldId, String newId, boolean keepOld) {
		//whenever the image ref changes, we must copy the original image to the new image file
		BiConsumer<TrainImage, TrainImage> newImageRefSetupCallback = (t, tNew)-> Errors.rethrow().run(() -> {
			File fOld = new File(baseDir, t.getImageRef().getImageRef());
			if (fOld.exists())
				FileUtils.copyFile(fOld, new File(baseDir, tNew.getImageRef().getImageRef()));
		});

		getClassifiers().stream()
				.map(classifier -> getFromIntf(classifier))
				.filter(Optional::isPresent)
				.map(Optional::get)
				.forEach(cls -> cls.updateClsId(oldId, newId, keepOld, newImageRefSetupCallback));

		setRequireTraining(true);
		fireProjectSetupChanged();
	}

	public void removeClassesWithNoTrainData() {
		getClassifiers().stream()
				.forEach(classifier -> {
					getFromIntf(classifier).ifPresent(cls -> cls.removeClassesWithNoTrainData());
				});

		setRequireTraining(true);
		fireProjectSetupChanged();
	}

	public Set<String> getKnownImageClasses() {
		// Union of the class ids of every classifier that has parameters; the cast assumes
		// getClassIdentifiers yields a Set.
		return getClassifiers().stream()
				.map(classifier -> getFromIntf(classifier))
				.filter(Optional::isPresent)
				.map(Optional::get)
				.flatMap(cls -> ((Set<String>) cls.getClassIdentifiers()).stream())
				.distinct()
				.collect(Collectors.toSet());
	}

	public Set<String> getKnownImageClasses(BaseClassifier classifier) {
		if (classifier instanceof VisualClassifier) return get((VisualClassifier)classifier).getClassIdentifiers();

		if (classifier instanceof FeatureClassifier) return get((FeatureClassifier)classifier).getClassIdentifiers();

		return Collections.emptySet();
	}

	/**
	 * A visual class is active when it is enabled and has at least one train image. A feature
	 * class also needs a train image and at least one enabled zone, so an image whose zones are
	 * all disabled counts as inactive.
	 */
	public boolean isClassActive(BaseClassifier classifier, String c) {
		if (classifier instanceof VisualClassifier) {
			if (!isClassifierEnabled(classifier, c)) return false;
			if (getTrainImages((VisualClassifier)classifier, c).size() <= 0) return false;
			return true;
		} else if (classifier instanceof FeatureClassifier) {
			FeatureClassifier fcls = (FeatureClassifier)classifier;
			if (!isClassifierEnabled(classifier, c)) return false;
			if (!getTrainImage((FeatureClassifier)classifier, c).isPresent()) return false;
			if (!getFeaturesZones(fcls, c).isPresent()) return false;
			if (getFeaturesZones((FeatureClassifier) classifier, c).get().stream()
					.filter(FeatureZone::isEnabled)
					.count() <= 0)
				return false;
			return true;
		} else throw new RuntimeException("unknown classifier type");
	}

	public boolean isRequireTraining() {
		return requireTraining;
	}

	/**
	 * The old value passed is null, so PropertyChangeSupport always delivers the event, even when
	 * the flag did not change.
	 */
	public void setRequireTraining(boolean requireTraining) {
		boolean bOld = this.requireTraining;
		this.requireTraining = requireTraining;
		pcs.firePropertyChange(ClassificationProject.PROP_REQUIRE_TRAINING, null, requireTraining);
	}

	/**
	 * Replaces the whole list, so later changes to the caller's list also change the project.
	 */
	public void setCGroups(List<CGroup> CGroups) {
		this.CGroups = CGroups;
		setRequireTraining(true);
		fireProjectSetupChanged();
	}

	public List<CDocument> getCDocuments() {
		return getCGroups().stream()
				.flatMap(g -> g.getDocuments().stream())
				.collect(Collectors.toList());
	}

	/**
	 * Reorders each document's page list in place, so the lists must be mutable. Only the first
	 * First page found from index 1 is moved to the front, then only the first Last page before
	 * the final slot is moved to the end. Example: [A, B(First), C(Last), D] becomes [B, A, C, D]
	 * and then [B, A, D, C].
	 */
	public void sortFirstAndLastPages() {
		getCDocuments().forEach(doc -> {
			List<CPage> pages = doc.getPages();

			for (int i = 1; i<pages.size(); i++) {
				CPage p = pages.get(i);
				if (p.getPos() == PagePosition.First) {
					pages.remove(i);
					pages.add(0, p);
					break;
				}
			}

			for (int i = 0; i<pages.size()-1; i++) {
				CPage p = pages.get(i);
				if (p.getPos() == PagePosition.Last) {
					pages.remove(i);
					pages.add(p);
					break;
				}
			}
		});
	}

	/**
	 * Picks any document whose assoc id matches the default id under GUtil.objectEquals.
	 */
	public Optional<CDocument> getDefaultCDocument() {
		return getCDocuments().stream()
				.filter(d -> GUtil.objectEquals(d.getAssocId(), getDefaultCDocumentAssocId()))
				.findAny();
	}

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		pcs.removePropertyChangeListener(propertyName, listener);
	}

	public void fireProjectSetupChanged() {
		// The null old value makes every call reach the listeners; the new value is the project
		// itself.
		pcs.firePropertyChange(ClassificationProject.PROP_SETUP_CHANGED, null, this);
	}

	public void removeClassifier(BaseClassifier classifier) {
		// Removes the classifier from both structures so that they stay in step.
		classifiers.remove(classifier);
		paramsMap.remove(classifier);
	}



	private List<BaseClassifier> getAllClassifiers() {
		return classifiers;
	}

	private void setAllClassifiers(List<BaseClassifier> classifiers) {
		this.classifiers = classifiers;
	}

	private Map<BaseClassifier, ClassifierParameters> getParamsMap() {
		return paramsMap;
	}

	private void setParamsMap(Map<BaseClassifier, ClassifierParameters> paramsMap) {
		this.paramsMap = paramsMap;
	}

	@Override
	public ClassificationProject clone() {
		// Each classifier clone keys its own parameters clone, so the new map matches the new
		// list; the groups and training data are copied too rather than shared.
		ClassificationProject cproj = (ClassificationProject) super.clone();

		cproj.CGroups = GUtil.clone(this.CGroups);

		cproj.classifiers = new ArrayList<>(classifiers.size());
		cproj.paramsMap =  new HashMap<>(classifiers.size());
		for (BaseClassifier cls : classifiers) {
			BaseClassifier clsClone =  ((BaseClassifier) cls.clone());
			cproj.classifiers.add(clsClone);
			ClassifierParameters cParam = paramsMap.get(cls);
			ClassifierParameters cParamClone = (cParam!=null) ? cParam.clone() : null;
			cproj.paramsMap.put(clsClone, cParamClone);
		}

		cproj.trainingData = (this.trainingData!=null) ? (ClassificationProjectTrainingData) this.trainingData.clone() : null;

		return cproj;
	}

	@Override
	public ClassificationProject backup() {
		// Same structure as clone, but each part is copied through its own backup method.
		ClassificationProject cproj = (ClassificationProject) super.backup();

		cproj.CGroups = GUtil.backup(this.CGroups);

		cproj.classifiers = new ArrayList<>(classifiers.size());
		cproj.paramsMap =  new HashMap<>(classifiers.size());
		for (BaseClassifier cls : classifiers) {
			BaseClassifier clsClone = (BaseClassifier) cls.backup();
			cproj.classifiers.add(clsClone);
			ClassifierParameters cParam = paramsMap.get(cls);
			ClassifierParameters cParamClone = (cParam!=null) ? cParam.backup() : null;
			cproj.paramsMap.put(clsClone, cParamClone);
		}

		cproj.trainingData = (this.trainingData!=null) ? (ClassificationProjectTrainingData) this.trainingData.backup() : null;

		return cproj;
	}

	/**
	 * Classifiers are compared by position. When both lists hold the same instance at a position,
	 * its parameters are not compared; the training data counts as equal when both references are
	 * the same or when this side's equalsWith accepts the other.
	 */
	public boolean equalsWith(ClassificationProject that) {
		if (this == that) return true;
		if (that == null) return false;
		if (getClass() != that.getClass()) return false;

		if (this.assignDefaultClsId != that.assignDefaultClsId) return false;
		if (this.identSkipEmptyDocuments != that.identSkipEmptyDocuments) return false;
		if (this.preprocessImportedImages != that.preprocessImportedImages) return false;
		if (this.assignDefaultCDocument != that.assignDefaultCDocument) return false;
		if (!GUtil.objectEquals(this.defaultCDocumentAssocId, that.defaultCDocumentAssocId)) return false;
		if (!Objects.equals(this.defaultClsId, that.defaultClsId)) return false;

		if (this.classifiers != that.classifiers || this.paramsMap != that.paramsMap) {
			if (this.classifiers == null || this.paramsMap == null || that.classifiers == null || that.paramsMap == null) return false;
			if (this.classifiers.size() != that.classifiers.size() || this.paramsMap.size() != that.paramsMap.size()) return false;
			for (int i = 0; i<this.classifiers.size(); i++) {
				BaseClassifier c1 = this.classifiers.get(i);
				BaseClassifier c2 = that.classifiers.get(i);
				if (c1 != c2) {
					if (c1 == null || c2 == null || !c1.equalsWith(c2)) return false;
					ClassifierParameters cp1 = this.paramsMap.get(c1);
					ClassifierParameters cp2 = that.paramsMap.get(c2);
					if (cp1 == null || cp2 == null || !cp1.equalsWith(cp2)) return false;
				}
			}
		}

		if (!GUtil.listEquals(this.CGroups, that.CGroups, (cg1, cg2) -> CGroup.areEqual(cg1, cg2))) return false;

		return trainingData == that.trainingData || trainingData != null && trainingData.equalsWith(that.trainingData);
	}

	/**
	 * True when any zone of any feature train image refers to a profile equal to p.
	 */
	public boolean usesRecognitionProfile(RecognitionProfile p) {
		return getAllFetaureTrainImages().stream()
				.flatMap(tImage -> tImage.getZones().stream())
				.anyMatch(zone -> p.equals(zone.getRecognitionProfile()));
	}

	public final static String PROP_REQUIRE_TRAINING = "requireTraining";
	public final static String PROP_SETUP_CHANGED = "setupChanged";

	/**
	 * Creates a clone of this project whose train images get fresh image references
	 * pointing to the same image files as the originals.
	 * @param job
	 * @return the duplicated project
	 */
	public ClassificationProject duplicateInJob(Job job) {
		// Relies on clone keeping classifier order, so index i pairs each original with its copy.
		// Each copied visual image, paired by index j, and each copied feature image gets a new
		// ImageRef built from the original's path string, so the two projects share files but not
		// reference objects. Feature classes without an image are skipped, and other parameter
		// types throw.
		ClassificationProject cproj = this.clone();

		for (int i = 0; i<this.classifiers.size(); i++) {

			BaseClassifier cls = this.classifiers.get(i);
			BaseClassifier otherCls = cproj.classifiers.get(i);

			ClassifierParameters cParam = this.paramsMap.get(cls);
			ClassifierParameters targetCParam = cproj.paramsMap.get(otherCls);

			for (String objClass : getKnownImageClasses(cls)) {
				ImageClassParameters cParamData = cParam.get(objClass);
				if (cParamData instanceof VisualImageClassParameters) {
					VisualImageClassParameters vic = (VisualImageClassParameters) cParamData;
					VisualImageClassParameters ticM = (VisualImageClassParameters) targetCParam.get(objClass);
					for (int j = 0; j<vic.getTrainImages().size(); j++) {
						VisualTrainImage vimgag = vic.getTrainImage(j);
						VisualTrainImage vtargetimage = ticM.getTrainImage(j);
						vtargetimage.setImageRef(ImageRef.of(vimgag.getImageRef().getImageRef()));
					}
				} else if (cParamData instanceof FeatureImageClassParameters) {
					FeatureImageClassParameters fic = (FeatureImageClassParameters) cParamData;
					FeatureImageClassParameters ticM = (FeatureImageClassParameters) targetCParam.get(objClass);

					FeatureTrainImage fimg  = fic.trainImage;
					FeatureTrainImage ftargetImg  = ticM.trainImage;
					if (fimg != null)
						ftargetImg.setImageRef(ImageRef.of(fimg.getImageRef().getImageRef()));
				} else {
					throw new RuntimeException("Unkown class "+ (cParamData!=null ? cParamData.getClass() : null));
				}

			}
		}

		return cproj;
	}
}
