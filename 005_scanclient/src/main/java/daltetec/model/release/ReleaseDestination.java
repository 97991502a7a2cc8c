/*
 * Holds one release destination: its name, description, handler, helper and validation class
 * names, a list of ReleaseParam entries, output variable names and active, deleted, available and
 * delete-permission flags. ReleaseConfiguration builds its own parameter list by cloning each of
 * these parameters, and mergeParamsWithDestination later copies the values of non-overridable ones
 * back into it. clone and backup give the copy a new list of per-parameter copies, so edits to a
 * copy's parameters leave this object's list alone. equalsWithReleaseDestination compares every
 * field, with parameters compared pairwise in list order.
 */
package daltetec.model.release;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import scanclient.model.AbstractVersionedEntity;
import scanclient.model.IAvailable;
import scanclient.model.IDeletable;

public class ReleaseDestination extends AbstractVersionedEntity implements IAvailable, IDeletable {

   /**
    * String fields start empty rather than null, but the setters accept null and the equality
    * check treats two nulls as equal.
    */
   private String name = "";
   private String description = "";

   /* Full qualified java class name of the release handler*/
   private String releaseHandlerClass = "";
   /* Full qualified java class name of the configuration helper for this release handler*/
   private String configurationHelperClass = "";
   /* Full qualified java class name of the server validation class for this release handler*/
   private String serverValidationClass = "";

   /**
    * Null only when built through the package-private constructor or after setParameters(null);
    * the lookups treat null as having nothing to find, while clone and backup call size() on it
    * and need a non-null list.
    */
   private List<ReleaseParam> parameters;
   
   /**
    * Starts as an empty array and is compared element by element with Arrays.deepEquals.
    */
   private String[] outVars = new String[0];

   /* states whether this destination is active or not */
   private boolean active;
   private boolean deleted;

   /**
    * available starts true and canDelete false; both take part in equalsWithReleaseDestination.
    */
   protected boolean available = true;

   protected boolean canDelete = false;

   /**
    * Leaves parameters null and active and deleted false, unlike the public constructor, which
    * starts an active, undeleted destination with an empty parameter list.
    */
   ReleaseDestination() {}

   public ReleaseDestination(String name, String releaseHandlerClass) {
      this.name = name;
      this.releaseHandlerClass = releaseHandlerClass;
      this.parameters = new ArrayList<ReleaseParam>();
      this.active = true;
      this.deleted = false;
   }

   /**
    * Only parameters flagged as init are checked, on their clear-text value; a value of "  " trims
    * to empty and makes the result false, and a null list counts as all filled.
    */
   public boolean hasAllInitParamsFilled() {
      if (parameters == null) {
         return true;
      }

      for (ReleaseParam param : parameters) {
         if (param.isInit()) {
            String clearTextValue = param.getClearTextValue();

            if (clearTextValue == null || clearTextValue.trim().equals("")) {
               return false;
            }
         }
      }

      return true;
   }

   public String getDescription() {
      return description;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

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

      // Returns the first match, so a later parameter with a duplicate name is never found; null
      // entries are skipped.
      for (ReleaseParam param : parameters) {
         if (param != null && name.equals(param.getName())) {
            return param;
         }
      }

      return null;
   }

   public String getReleaseHandlerClass() {
      return releaseHandlerClass;
   }

   public void setReleaseHandlerClass(String releaseHandlerClass) {
      this.releaseHandlerClass = releaseHandlerClass;
   }

   public String getConfigurationHelperClass() {
      return configurationHelperClass;
   }

   public void setConfigurationHelperClass(String helperClass) {
      this.configurationHelperClass = helperClass;
   }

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

   @Override
   public boolean isAvailable() {
      return available;
   }

   public void setAvailable(boolean available) {
      this.available = available;
   }

   @Override
   public ReleaseDestination clone() {
      ReleaseDestination newObj = (ReleaseDestination) super.clone();

      // all release parameters have to be cloned, too.
      newObj.parameters = new ArrayList<>(parameters.size());
      for (ReleaseParam param : parameters) {
         newObj.parameters.add(param.clone()); 
      }

      return newObj;
   }

   @Override
   public ReleaseDestination backup() {
      ReleaseDestination newObj = (ReleaseDestination) super.backup();

      // all release parameters have to be backed up, too.
      newObj.parameters = new ArrayList<>(parameters.size());
      for (ReleaseParam param : parameters) {
         newObj.parameters.add(param.backup());
      }

      return newObj;
   }

   /**
    * Field-by-field equality including all flags; parameters must match pairwise in the same
    * order, so the lists [a, b] and [b, a] are unequal.
    */
   public boolean equalsWithReleaseDestination(ReleaseDestination obj) {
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
      if (this.releaseHandlerClass == null) {
         if (obj.releaseHandlerClass != null)
            return false;
      } else if (!this.releaseHandlerClass.equals(obj.releaseHandlerClass))
         return false;
      if (this.configurationHelperClass == null) {
         if (obj.configurationHelperClass != null)
            return false;
      } else if (!this.configurationHelperClass.equals(obj.configurationHelperClass))
         return false;
      if (this.serverValidationClass == null) {
         if (obj.serverValidationClass != null)
            return false;
      } else if (!this.serverValidationClass.equals(obj.serverValidationClass))
         return false;
      // The empty branch covers the same list or both null: the element loop is skipped and the
      // remaining fields are still compared rather than returning early.
      if (this.parameters == obj.parameters)
         ;
      else if (this.parameters == null || obj.parameters == null)
         return false;
      else if (this.parameters.size() != obj.parameters.size())
         return false;
      else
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
      if (!Arrays.deepEquals(this.outVars, obj.outVars))
         return false;
      if (this.active != obj.active)
         return false;
      if (this.deleted != obj.deleted)
         return false;
      if (this.available != obj.available)
         return false;
      if (this.canDelete != obj.canDelete)
         return false;
      return true;
   }

   public boolean isCanDelete() {
      return canDelete;
   }

   public void setCanDelete(boolean canDelete) {
      this.canDelete = canDelete;
   }

   public String getServerValidationClass() {
      return serverValidationClass;
   }

   public void setServerValidationClass(String serverValidationClass) {
      this.serverValidationClass = serverValidationClass;
   }
   
   public String[] getOutVars() {
      return outVars;
   }
   
   public void setOutVars(String[] outVars) {
      this.outVars = outVars;
   }
   
}
