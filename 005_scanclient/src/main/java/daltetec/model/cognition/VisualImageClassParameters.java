/*
 * Per-class parameters for the visual classifier: an ordered list of training images plus an
 * optional class-specific similarity value. Callers read and edit the list through the accessors,
 * and containsTrainData reports whether any images are present. Three copy routes exist: clone
 * with a callback, plain clone and backup. Each one runs the base-class copy first and then
 * replaces the image list so the copy has its own list.
 */
package daltetec.model.cognition;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;

import scanclient.util.GUtil;

public class VisualImageClassParameters extends ImageClassParameters implements Cloneable {

	public static final String PARAM_CLASSIFICATION_SIMILARITY = "classificationSimilarity";

	/**
	 * The constructor always creates a list, but setTrainImages can store null; getTrainImages and
	 * containsTrainData handle that case, while the add, remove and indexed-get methods need a
	 * non-null list.
	 */
	protected List<VisualTrainImage> trainImages = new ArrayList<VisualTrainImage>();
	/**
	 * Boxed and nullable; equalsWith uses Objects.equals, so two nulls count as equal.
	 */
	public Float classificationSimilarity = null;

	public VisualImageClassParameters() {
		trainImages = new ArrayList<VisualTrainImage>();
	}

	public List<VisualTrainImage> getTrainImages() {
		if ( trainImages == null )
			trainImages = new ArrayList<VisualTrainImage>();
		return trainImages;
	}

	public void setTrainImages(List<VisualTrainImage> trainImages) {
		this.trainImages = trainImages;
	}

	public void addTrainImage(VisualTrainImage tri) {
		trainImages.add(tri);
	}

	public boolean removeTrainImage(TrainImage tri) {
		return trainImages.remove(tri);
	}

	public void removeAllTrainImages() {
		trainImages.clear();
	}

	public VisualTrainImage getTrainImage(int index) {
		return trainImages.get(index);
	}

	@Override
	public boolean containsTrainData() {
		return trainImages != null && ! trainImages.isEmpty();
	}

	@Override
	public VisualImageClassParameters clone(BiConsumer<TrainImage, TrainImage> imageCopiedCallback) {
		VisualImageClassParameters copy = (VisualImageClassParameters) super.clone();
		copy.trainImages = new ArrayList<>();
		if ( trainImages != null )
		trainImages.forEach(v -> {
			var c = v.clone();
			copy.trainImages.add(c);
			if ( imageCopiedCallback != null )
				imageCopiedCallback.accept(v, c);
		});
		return copy;
	}

	@Override
	public VisualImageClassParameters clone() {
		VisualImageClassParameters copy = (VisualImageClassParameters) super.clone();
		// Unlike the callback variant, this delegates the list copy to GUtil.clone and reports no
		// pairs.
		copy.trainImages = GUtil.clone(trainImages);
		return copy;
	}

	@Override
	public VisualImageClassParameters backup() {
		VisualImageClassParameters copy = (VisualImageClassParameters) super.backup();
		copy.trainImages = GUtil.backup(trainImages);
		return copy;
	}

	@Override
	public boolean equalsWith(ImageClassParameters params) {
		if ( this == params ) return true;
		if ( ! super.equalsWith(params) )
			return false;
		VisualImageClassParameters vimp = (VisualImageClassParameters) params;
		if ( ! Objects.equals(classificationSimilarity, vimp.classificationSimilarity) )
			return false;
		// Elements are matched with VisualTrainImage.areEqual, which accepts two null entries or
		// two images whose equalsWith agrees.
		if ( ! GUtil.listEquals(trainImages, vimp.trainImages, VisualTrainImage::areEqual) )
			return false;
		return true;
	}

	private Float getClassificationSimilarity() {
		return classificationSimilarity;
	}

	private void setClassificationSimilarity(Float classificationSimilarity) {
		this.classificationSimilarity = classificationSimilarity;
	}

}
