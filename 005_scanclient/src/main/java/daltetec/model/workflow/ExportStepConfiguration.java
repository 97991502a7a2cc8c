/*
 * Keeps, for an export step, one release configuration per index class, keyed by the index class
 * that each configuration reports about itself. Entries go in through addIndexClassReleaseConf.
 * duplicateInJob and backup build a new map by passing each entry's own duplicateInJob or backup
 * result through that same add method, so the keys of the copy come from the copied entries. The
 * equality, emptiness and usage checks combine the superclass state with the map contents.
 */
package daltetec.model.workflow;

import java.util.HashMap;
import java.util.Map;

import scanclient.model.Job;
import scanclient.model.index.IndexClass;
import scanclient.model.index.IndexClassReleaseConf;

/**
 *
 * A specific implementation of StepConfigurationImpl that stores the index class release configurations(links)
 *
 */
public class ExportStepConfiguration extends StepConfigurationImpl {
  
  /** Links that are used in this step */
  private Map<IndexClass, IndexClassReleaseConf> indexClassConfs = new HashMap<>();

  public Map<IndexClass, IndexClassReleaseConf> getIndexClassConfs() {
    return indexClassConfs;
  }

  /**
   * Private, and called only by the copy methods: it puts a new map into the copy, so later adds
   * to the copy go into that map.
   */
  private void setIndexClassConfs(Map<IndexClass, IndexClassReleaseConf> indexClassConfs) {
    this.indexClassConfs = indexClassConfs;
  }

  public IndexClassReleaseConf getIndexClassReleaseConf(final IndexClass indexClass) {
    return indexClassConfs.get(indexClass);
  }

  /**
   * A null argument is ignored. The key is taken from icConf itself, so adding a second
   * configuration for the same index class replaces the first one.
   */
  public void addIndexClassReleaseConf(IndexClassReleaseConf icConf) {
    if (icConf != null) {
      indexClassConfs.put(icConf.getIndexClass(), icConf);
    } 
  }

  public void removeIndexClassConf(IndexClass indexClass) {
    indexClassConfs.remove(indexClass);
  }
  
  @Override
  public ExportStepConfiguration duplicateInJob(Job job) {
    // The map is replaced before the entries are re-added, so every entry in the result is a
    // job-specific duplicate created by icConf.duplicateInJob(job).
    ExportStepConfiguration exp = (ExportStepConfiguration) super.clone();
    exp.setIndexClassConfs(new HashMap<IndexClass, IndexClassReleaseConf>(this.indexClassConfs.size()));
    for (final IndexClassReleaseConf icConf : this.indexClassConfs.values()) {
      exp.addIndexClassReleaseConf(icConf.duplicateInJob(job));
    }
    return exp;
  }

  @Override
  public ExportStepConfiguration backup() {
    ExportStepConfiguration exp = (ExportStepConfiguration) super.backup();
    // Same pattern as duplicateInJob, but each entry is copied with its own backup method.
    exp.setIndexClassConfs(new HashMap<IndexClass, IndexClassReleaseConf>(this.indexClassConfs.size()));
    for (final IndexClassReleaseConf icConf : this.indexClassConfs.values()) {
      exp.addIndexClassReleaseConf(icConf.backup());
    }
    return exp;
  }

  @Override
  public boolean equalsWithStepConfiguration(StepConfigurationImpl stepConf) {
    if (!super.equalsWithStepConfiguration(stepConf)) {
      return false;
    }
    // The cast throws ClassCastException if stepConf is not an ExportStepConfiguration.
    ExportStepConfiguration exp = (ExportStepConfiguration) stepConf;
    if (this.indexClassConfs == exp.indexClassConfs) {
      // same map or both null
      return true;
    }
    if (this.indexClassConfs == null || exp.indexClassConfs == null) {
      return false;
    }
    // With equal sizes, checking every key of this map is enough. For example, if this map has {A,
    // B} and the other has {A, C}, then the lookup of B returns null against a non-null conf, so
    // the result is false.
    if (this.indexClassConfs.size() != exp.indexClassConfs.size()) {
      return false;
    }
    for (IndexClass ic : this.indexClassConfs.keySet()) {
      IndexClassReleaseConf icrc = this.indexClassConfs.get(ic);
      IndexClassReleaseConf icrc2 = exp.indexClassConfs.get(ic);
      // Identical references need no deeper comparison, so the loop moves on to the next key.
      if (icrc == icrc2) {
        //same instance or both null
      } else {
        if ((icrc == null || icrc2 == null) || !icrc.equalsWithIndexClassReleaseConf(icrc2)) {
          return false;
        }
      }
    }
    return true;
  }
  
  /**
   * Removes the deleted release configurations from all links of this step.
   */
  public void removeDeletedReleaseConfigurations() {
    for (IndexClassReleaseConf icrc : this.indexClassConfs.values()) {
      icrc.removeDeletedReleaseConfigurations();
    }
  }
  
  @Override
  public boolean isEmptyConfiguration() {
    // A set script alone makes the step non-empty. A null map, an empty map, or a map whose
    // entries are all empty counts as empty.
    if (!super.isScriptEmpty()) {
      return false;
    }
    if (this.indexClassConfs != null) {
      for (IndexClassReleaseConf icrc : this.indexClassConfs.values()) {
        if (!icrc.isEmptyConfiguration()) {
          return false;
        }
      }
    }
    return true;
  }

  @Override
  public boolean usesIndexClass(IndexClass indexClass) {
    // Only the presence of the key is checked, so an index class mapped to a null configuration
    // still counts as used.
    if (this.indexClassConfs == null) {
      return false;
    }
    if (!this.indexClassConfs.containsKey(indexClass)) {
      return false;
    }
    return true;
  }
}
