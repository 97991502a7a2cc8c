package daltetec.model.release;

import java.io.Serializable;

import scanclient.model.index.IndexClass;

/**
 * active is a Boolean, so null is a third state next to true and false. The copy and equality
 * methods keep that state.
 */
public class ReleaseConfigurationOverride implements Cloneable, Serializable {

   private ReleaseConfiguration releaseConfig = null;

   private Boolean active = null;

   /**
    * @return the release configuration
    */
   public ReleaseConfiguration getReleaseConfiguration() {
      return releaseConfig;
   }

   /**
    * @param releaseConfig
    *           the release configuration to set
    */
   public void setReleaseConfiguration(ReleaseConfiguration releaseConfig) {
      this.releaseConfig = releaseConfig;
   }

   /**
    * @return the active
    */
   public Boolean getActive() {
      return active;
   }

   /**
    * @param active
    *           the active to set
    */
   public void setActive(Boolean active) {
      this.active = active;
   }

   /**
    * Returns a copy of this object whose release configuration is looked up by name in the given index class.
    * 
    * @param duplicatedIC
    *           the index class this object is based on
    * @return copy of this object
    */
   public ReleaseConfigurationOverride duplicateInIndexClass(IndexClass duplicatedIC) {
      // The shallow copy would still point at this object's configuration. It is swapped for the
      // one with the same name in duplicatedIC, which must not be null while a configuration is
      // set.
      ReleaseConfigurationOverride copy = backup();
      // only reference to a copied IndexClass object matter.
      if (releaseConfig != null) {
         copy.releaseConfig = duplicatedIC.getReleaseConfigurationByName(releaseConfig.getName());
      }
      return copy;
   }

   /**
    * Creates a backup of this object in plain java objects.
    * 
    * @return the clone
    */
   public ReleaseConfigurationOverride backup() {
      try {
         // The clone is shallow: it shares the same ReleaseConfiguration instance. The class is
         // Cloneable, so the wrapped exception is not expected here.
         return (ReleaseConfigurationOverride) clone();
      } catch (CloneNotSupportedException e) {
         throw new RuntimeException(e);
      }
   }

   public boolean equalsWithReleaseConfigurationOverride(ReleaseConfigurationOverride obj) {
      if (obj == null)
         return false;
      // The same instance, or both null, skips the deep comparison. If only this side is null the
      // result is false; otherwise the comparison is delegated.
      if (this.releaseConfig != obj.releaseConfig) {
         if (this.releaseConfig == null)
            return false;
         if (!this.releaseConfig.equalsWithReleaseConfiguration(obj.releaseConfig))
            return false;
      }
      // == on Boolean compares references, so different Boolean instances fall through to equals.
      if (this.active == obj.active)
         return true;
      if (this.active == null)
         return false;
      if (!this.active.equals(obj.active))
         return false;
      return true;
   }
}
