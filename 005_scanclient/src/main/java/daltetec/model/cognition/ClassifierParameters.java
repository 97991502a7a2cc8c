/*
 * Per-class parameter sets for a classifier, keyed by class id, plus a flag to reuse matches from
 * the previous classifier. Subclasses supply createPerClassParams, which get calls to create an
 * entry on first access, so reading an unknown id also adds it. clone and backup build a new map
 * and apply clone or backup to each entry. equalsWith compares the flag and then the maps through
 * ImageClassParameters.areEqual.
 */
package daltetec.model.cognition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import scanclient.model.AbstractUuidEntity;
import scanclient.util.GUtil;

public abstract class ClassifierParameters<PerClassParamsType extends ImageClassParameters> extends AbstractUuidEntity {
    protected Map<String, PerClassParamsType> perClass = new HashMap<>();
    protected boolean useMathesFromPreviousClassifier = false;

    /**
     * Looking up an id with no entry adds a fresh one, so repeated calls return the same object.
     */
    public PerClassParamsType get(String clsId) {
        if (!perClass.containsKey(clsId)) {
            perClass.put(clsId, createPerClassParams());
        }

        return perClass.get(clsId);
    }

    protected abstract PerClassParamsType createPerClassParams();

    public void remove(String clsId) {
        perClass.remove(clsId);
    }

    /**
     * Copies the old id's parameters, cloned with the post-process callback, under the new id.
     * Nothing changes when the new id exists and keepExisting is true. The old entry is kept, and
     * get creates it first if it is absent.
     */
    public void updateClsId(String oldClsId, String newClsId, boolean keepExisting, BiConsumer<TrainImage, TrainImage> trainImageClonePostProcess) {
        if (!perClass.containsKey(newClsId) || !keepExisting) {
            perClass.put(newClsId, (PerClassParamsType) get(oldClsId).clone(trainImageClonePostProcess));
        }
    }

    /**
     * Returns the map's live key view, so removing from it removes entries.
     */
    public Set<String> getClassIdentifiers() {
        return perClass.keySet();
    }

    public void removeClassesWithNoTrainData() {
        // Keys are collected first because removing entries while forEach walks the key set would
        // throw ConcurrentModificationException.
        var rmKeys = new ArrayList<String>();

        perClass.keySet().forEach(clsId -> {
            if (!perClass.get(clsId).containsTrainData()) {
                rmKeys.add(clsId);
            }
        });

        rmKeys.forEach(clsId -> perClass.remove(clsId));
    }

    private Map<String, PerClassParamsType> getPerClass() {
        return perClass;
    }

    private void setPerClass(Map<String, PerClassParamsType> perClass) {
        this.perClass = perClass;
    }

    public boolean isUseMathesFromPreviousClassifier() {
        return useMathesFromPreviousClassifier;
    }

    public void setUseMathesFromPreviousClassifier(boolean flag) {
        useMathesFromPreviousClassifier = flag;
    }

    @Override
    public ClassifierParameters clone() {
        var result = (ClassifierParameters<PerClassParamsType>) super.clone();
        result.perClass = new HashMap<>(perClass.size());

        for (var kvpItr = perClass.entrySet().iterator(); kvpItr.hasNext(); ) {
            var kvp = kvpItr.next();
            result.perClass.put(kvp.getKey(), (PerClassParamsType) kvp.getValue().clone());
        }

        return result;
    }

    @Override
    public ClassifierParameters backup() {
        var result = (ClassifierParameters<PerClassParamsType>) super.backup();
        result.perClass = new HashMap<>(perClass.size());

        for (var kvpItr = perClass.entrySet().iterator(); kvpItr.hasNext(); ) {
            var kvp = kvpItr.next();
            result.perClass.put(kvp.getKey(), (PerClassParamsType) kvp.getValue().backup());
        }

        return result;
    }

    public boolean equalsWith(ClassifierParameters o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ClassifierParameters<?> that = (ClassifierParameters<?>) o;

        if (this.useMathesFromPreviousClassifier != that.useMathesFromPreviousClassifier) {
            return false;
        }

        return GUtil.mapEquals(perClass, that.perClass, ImageClassParameters::areEqual);
    }
}
