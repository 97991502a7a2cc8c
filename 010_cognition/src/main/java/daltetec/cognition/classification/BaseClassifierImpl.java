/*
 * Abstract base for classifiers that store their per-class training results keyed by class title.
 * Subclasses supply how those results are held. This class holds the injected MatWrapper supplier,
 * which validateMatWrapperSupplier checks before use.
 */
package daltetec.cognition.classification;

import java.util.List;
import java.util.Map;

import daltetec.graphics.MatWrapper;

public abstract class BaseClassifierImpl<TrainingResultData> {

    /**
     * Transient, so it is left out of serialized state and must be set again after deserialization
     * before validation passes.
     */
    protected transient MatWrapper.Supplier matWrapperSupplier;

    protected void validateMatWrapperSupplier() {
        if (this.getMatWrapperSupplier() == null) {
            throw new RuntimeException("MatWrapperSupplier has not been set.");
        }
    }

    public void setMatWrapperSupplier(MatWrapper.Supplier matWrapperSupplier) {
        this.matWrapperSupplier = matWrapperSupplier;
    }

    public MatWrapper.Supplier getMatWrapperSupplier() {
        return this.matWrapperSupplier;
    }

    public abstract void clearTrainingResultData();

    public abstract List<String> getAllImageClassTitles();

    public abstract Map<String, TrainingResultData> getTrainingResultData();

    public abstract void setTrainingResultData(Map<String, TrainingResultData> trainingData);

}
