package daltetec.model.release;

import java.util.ArrayList;
import java.util.List;

import scanclient.model.AbstractUuidEntity;
import scanclient.model.IDeletable;

/**
 * A release set up for one destination. It holds its own copies of that destination's parameters,
 * so values can be changed per configuration.
 */
public class ReleaseConfiguration extends AbstractUuidEntity implements IDeletable {

   /** The name of the release. */
   private String name;

   private String description;

   /* states whether this release is active or not */
   protected boolean active = true;

   private ReleaseDestination destination;

   private List<ReleaseParam> parameters;

   private boolean deleted = false;

   /**
    * Leaves parameters null. getParamByName copes with that, but clone and backup throw a
    * NullPointerException until parameters is set.
    */
   ReleaseConfiguration() {
      // nothing to do...
   }

   /**
    * destination and its parameter list must not be null.
    */
   public ReleaseConfiguration(String name, ReleaseDestination destination) {
      this.name = name;
      this.destination = destination;
      this.parameters = new ArrayList<ReleaseParam>();
      // Each parameter is cloned, so editing a configuration's value never changes the
      // destination's parameter or another configuration's copy.
      for (ReleaseParam rp : destination.getParameters()) {
         this.parameters.add(rp.clone());
      }
   }

   @Override
   public String toString() {
      return this.getName();
   }

   /**
    * The description of the release.
    */
   public String getDescription() {
      return description;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   /**
    * The release destination.
    */
   public ReleaseDestination getDestination() {
      return destination;
   }

   public void setDestination(ReleaseDestination destination) {
      this.destination = destination;
   }

   /**
    * The name of the release.
    */
   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   /**
    * The parameters.
    */
   public List<ReleaseParam> getParameters() {
      return parameters;
   }

   public void setParameters(List<ReleaseParam> parameters) {
      this.parameters = parameters;
   }

   /**
    * Get the parameter with the given name if it exists.
    * 
    * @param name
    *           the name of the parameter
    * @return the parameter or null if not found
    */
   public ReleaseParam getParamByName(String name) {
      if (parameters == null || name == null) {
         return null;
      }

      for (ReleaseParam param : parameters) {
         if (param != null && name.equals(param.getName())) {
            return param;
         }
      }

      return null;
   }

   /**
    * Whether the release is active.
    */

   public boolean isActive() {
      return active;
   }

   public void setActive(boolean active) {
      this.active = active;
   }

   @Override
   public boolean isDeleted() {
      return deleted;
   }

   @Override
   public void setDeleted(boolean deleted) {
      this.deleted = deleted;
   }

   /**
    * Updates all non overridable (<tt>ReleaseParam.isOverridable()</tt>) parameters from the destination and set
    * overridable=false
    */
   public void mergeParamsWithDestination() {
      // Non-overridable parameters are matched with indexOf, which means ReleaseParam.equals
      // decides the match and only the first match is updated. A destination parameter with no
      // local match is not added. Overridable parameters keep their local values.
      for (ReleaseParam param : this.getDestination().getParameters()) {
         if (!param.isOverridable()) {
            int paramIndex = this.getParameters().indexOf(param);

            if (paramIndex >= 0) {
               this.getParameters().get(paramIndex).setValue(param.getValue());
               this.getParameters().get(paramIndex).setOverridable(false);
            }
         }
      }
   }

   /**
    * Clones this ReleaseConfiguration. All referenced entities like ReleaseParam are cloned, too. That is a deep
    * clone.
    * 
    * @return the clone
    */
   @Override
   public ReleaseConfiguration clone() {
      // Gives the copy its own list of cloned parameters, so it shares no ReleaseParam instances
      // with this object. parameters must not be null.
      ReleaseConfiguration newObj = (ReleaseConfiguration) super.clone();

      // all release parameters have to be cloned, too.
      newObj.parameters = new ArrayList<>(parameters.size());
      for (ReleaseParam param : parameters) {
         newObj.parameters.add(param.clone());
      }
      return newObj;
   }

   /**
    * Creates a backup of this release configuration in plain java objects.
    * 
    * @return the clone
    */
   @Override
   public ReleaseConfiguration backup() {
      // Like clone, the parameter list is rebuilt from per-parameter backups rather than shared.
      ReleaseConfiguration newObj = (ReleaseConfiguration) super.backup();

      // all release parameters have to be backed up, too.
      newObj.parameters = new ArrayList<>(parameters.size());
      for (ReleaseParam param : parameters) {
         newObj.parameters.add(param.backup());
      }
      return newObj;
   }

   /**
    * The destination is compared with equals, not equalsWithReleaseDestination. Parameters are
    * compared by position, so the same parameters in a different order count as unequal.
    */
   public boolean equalsWithReleaseConfiguration(ReleaseConfiguration obj) {
      if (obj == null)
         return false;
      if (this.name == null) {
         if (obj.name != null)
            return false;
      } else if (!this.name.equals(obj.name))
         return false;
      if (this.description == null) {
         if (obj.description != null)
            return false;
      } else if (!this.description.equals(obj.description))
         return false;
      if (this.active != obj.active)
         return false;
      if (this.deleted != obj.deleted)
         return false;
      if (this.destination == null) {
         if (obj.destination != null)
            return false;
      } else if (!this.destination.equals(obj.destination))
         return false;
      // Parameters are checked last, so returning true here is correct: every other field has
      // already matched. The same list instance, or both null, counts as equal.
      if (this.parameters == obj.parameters)
         return true;
      if (this.parameters == null || obj.parameters == null)
         return false;
      if (this.parameters.size() != obj.parameters.size())
         return false;
      for (int i = 0; i < this.parameters.size(); i++) {
         final ReleaseParam arrayElement1 = this.parameters.get(i);
         final ReleaseParam arrayElement2 = obj.parameters.get(i);
         if (arrayElement1 == arrayElement2)
            continue;
         if (arrayElement1 == null || arrayElement2 == null)
            return false;
         if (!arrayElement1.equalsWithReleaseParam(arrayElement2))
            return false;
      }
      return true;
   }

   /**
    * Returns false when no destination is set. Otherwise it relies on the stored destination's
    * equals, so a null argument is passed to equals.
    */
   public boolean usesReleaseDestination(ReleaseDestination destination) {
      if (this.destination == null) {
         return false;
      }
      if (!this.destination.equals(destination)) {
         return false;
      }
      return true;
   }

}
