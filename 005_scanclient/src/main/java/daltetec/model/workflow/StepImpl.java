/*
 * Base model for a workflow step. It holds a name, display name and activity, a map of string
 * parameters keyed by name, a security type with custom permissions, an optional configuration and
 * a configuration helper class name. setParameter changes parameters only while
 * setAllowConfiguration(true) is in effect. Subclasses supply backupInWorkflow and duplicateInJob.
 * backup and duplicate rebuild the parameter map and permission set, so a copy never shares those
 * containers with its source. Comparison is split between equalsAsStepType and equalsAsGraph,
 * which check the kind of step, and equalsWithStep, which checks its settings.
 */
package daltetec.model.workflow;

import com.miriria.workflow.Step;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import scanclient.model.AbstractUuidEntity;
import scanclient.model.Job;
import scanclient.model.auth.perm.CustomPermission;
import scanclient.util.GUtil;

public abstract class StepImpl extends AbstractUuidEntity implements Step, Serializable {
	
	private static final long serialVersionUID = 3602667237994868755L;

	private static Logger logger = Logger.getLogger(StepImpl.class);
	
	/**
	 * SYSTEM is the default for new steps. copyCustomPermissionsFrom copies permissions only when
	 * the step is USER.
	 */
	public static enum StepSecurityType {
		SYSTEM, USER
	}

	/* name identifies the step; displayName is the human-readable name, preferred by
	getNameForDisplay when it is set. */
	private String name;
	private String displayName;
	private String activity;

	/**
	 * setParameter and addParameter both key an entry by the parameter's own name, so a second
	 * entry with the same name replaces the first.
	 */
	private Map<String, StepParameter> parameters = new HashMap<String, StepParameter>();
	private String configurationHelperClass;
	private StepSecurityType security = StepSecurityType.SYSTEM;
	private Set<CustomPermission> customPermissions = new HashSet<CustomPermission>();
	/**
	 * Transient, so a deserialized step comes back with false and rejects setParameter until this
	 * is set again.
	 */
	private transient boolean allowConfiguration = false;
	/**
	 * May be null. backup, duplicate and copyStepConfigurationFrom keep a null as null.
	 */
	protected StepConfigurationImpl configuration = null;

    StepImpl() {}

    @Override
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getActivity() {
        return activity;
    }

    @Override
	public String getDisplayName() {
		return displayName;
	}

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Use the display name if it exists, otherwise use the regular name.
     *
     * @return the name to display for this step.
     */
    public String getNameForDisplay() {
        // An empty display name counts as unset. A displayName of "" with name "scan" gives
        // "scan", and a null or empty name then gives "" rather than null.
        if (displayName != null && !displayName.isEmpty()) {
            return displayName;
        }

        if (name == null || name.isEmpty()) {
            return "";
        }

        return name;
    }

    public void setActivity(String activity) {
		this.activity = activity;
	}

    public String getConfigurationHelperClass() {
        return configurationHelperClass;
    }
    public void setConfigurationHelperClass(String configurationHelperClass) {
        this.configurationHelperClass = configurationHelperClass;
    }

    @Override
    public String getParameter(String name) {
		StepParameter p = parameters.get(name);
		// Returns null both for an unknown name and for a parameter whose stored value is null.
		return p != null ? p.getValue() : null;
	}

	@Override
	public void setParameter(String name, String value, boolean isPassword) {
		// The configuration gate is checked before the name, so a locked step throws
		// IllegalStateException even when the name is also invalid.
		if (!allowConfiguration) {
			throw new IllegalStateException("Configuration changes not allowed at this time!");
		}

		if (name == null || name.isEmpty()) {
			throw new IllegalArgumentException("name is empty or null");
		}

		// A new StepParameter replaces any existing one, so steps that share the old object
		// through copyParametersFrom are not changed.
		StepParameter p = new StepParameter(name, value, isPassword);
		parameters.put(name, p);
	}

	public void setAllowConfiguration(boolean allowConfiguration) {
		this.allowConfiguration = allowConfiguration;
	}

    public Collection<StepParameter> getAllParameters() {
    	// This is a live view of the map values, so later changes to the map show through it.
    	return parameters.values();
    }
    
	public void clearParameters() {
		parameters.clear();
	}

	/**
	 * Skips both the allowConfiguration gate and the name check. backup and duplicate use it to
	 * refill their new maps.
	 */
	public void addParameter(StepParameter parameter) {
		parameters.put(parameter.getName(), parameter);
	}

    private Map<String, StepParameter> getParameterMap() {
        return parameters;
    }

    private void setParameterMap(Map<String, StepParameter> parameters) {
        this.parameters = parameters;
    }

    public StepSecurityType getSecurityType() {
		return security;
	}
	public void setSecurityType(StepSecurityType security) {
		this.security = security;
	}
	
	public Set<CustomPermission> getCustomPermissions() {
		return customPermissions;
	}
	public void setCustomPermissions(Set<CustomPermission> customPermissions) {
		this.customPermissions = customPermissions;
	}
	
	public StepConfigurationImpl getConfiguration() {
		return configuration;
	}
	public void setConfiguration(StepConfigurationImpl configuration) {
		this.configuration = configuration;
	}

    public abstract StepImpl backupInWorkflow(WorkflowImpl newWorkflow);
    public abstract StepImpl duplicateInJob(WorkflowImpl newWorkflow, Map<StepImpl,StepImpl> stepMap, Job job);

    /**
     * True when at least one parameter is set or the configuration reports itself non-empty. Name,
     * security and helper class are not considered.
     */
    public boolean hasCustomConfiguration() {
    	if (parameters != null && !parameters.isEmpty()) {
    		return true;
    	}

    	if (configuration != null && !configuration.isEmptyConfiguration()) {
    		return true;
    	}

    	return false;
    }

	@Override
	public StepImpl backup() {
		// After super.backup, the map, permission set and configuration references are replaced,
		// so the backup can be edited without touching this step. Each StepParameter is cloned,
		// while the CustomPermission objects stay shared in the new set.
		StepImpl clone = (StepImpl)super.backup();

		// Fix up object references

        clone.parameters = new HashMap<>(parameters.size());
		for (StepParameter p : parameters.values()) {
			clone.addParameter(p.backup());
		}

		clone.customPermissions = new HashSet<>(customPermissions);

		clone.configuration = configuration != null ? configuration.backup() : null;

		return clone;
	}


	@SuppressWarnings("CloneDoesntCallSuperClone") // Call super.clone then fix up the object references
	protected StepImpl duplicate(Job job) {
    	// Copies the same way as backup, except that it starts from super.clone and duplicates the
    	// configuration into the given job instead of backing it up.
    	StepImpl clone = (StepImpl)super.clone();

    	// Fix up object references

        clone.parameters = new HashMap<>(parameters.size());
        for (StepParameter p : parameters.values()) {
            clone.addParameter(p.backup());
        }

        clone.customPermissions = new HashSet<>(customPermissions);

        clone.configuration = configuration != null ? configuration.duplicateInJob(job) : null;

        return clone;
    }

    /**
     * Compares only name and activity, with nulls handled; id and displayName are ignored. Two
     * steps named "OCR" with activity "ocr" match even when their display names differ.
     */
    public boolean equalsAsStepType(StepImpl other) {
        if (other == null) {
            return false;
        }

        // Don't check "id" here

        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name)) {
            return false;
        }

        // Don't check displayName; just compare names and activities

        if (activity == null) {
            if (other.activity != null) {
                return false;
            }
        } else if (!activity.equals(other.activity)) {
            return false;
        }

        return true;
    }

    /**
     * Returns true at once when this step is already in visitedSteps, so the set must be non-null.
     * Otherwise the steps must match as step types and have the same runtime class. The set is
     * read here but not added to.
     */
    public boolean equalsAsGraph(StepImpl other, Set<StepImpl> visitedSteps) {
        if (other == null) {
            return false;
        }

        // Don't check "id" here

		if (visitedSteps.contains(this)) {
			// Already visited
			return true;
		}

		if (!equalsAsStepType(other)) {
			return false;
		}

        if (!this.getClass().equals(other.getClass())) {
            return false;
        }

        return true;
    }

    /**
     * Compare two StepImpl objects.
     *
     * @param other the object to compare this StepImpl with.
     * @return true if other "is equal to" this, false otherwise.
     */
    public boolean equalsWithStep(StepImpl other, Set<StepImpl> visitedSteps) {

        // Compares the settings that equalsAsStepType leaves out: display name, parameters,
        // security type, custom permissions, configuration and helper class. Name and activity are
        // not checked here.
        if (displayName == null) {
            if (other.displayName != null) {
                return false;
            }
        } else if (!displayName.equals(other.displayName)) {
            return false;
        }

        // The same map instance counts as equal. Otherwise the sizes must match and every key of
        // this map must have an equal StepParameter in other; a key missing from other yields null
        // and fails.
        if (parameters != other.parameters) {

            if (parameters == null || other.parameters == null) {
                return false;
            }

			if (parameters.size() != other.parameters.size()) {
				return false;
			}

			for (String key : parameters.keySet()) {
                StepParameter stepParam = parameters.get(key);
                StepParameter otherParam = other.parameters.get(key);

                if (stepParam != otherParam) {
                    if (stepParam == null || otherParam == null) {
                        return false;
                    }

                    if (!stepParam.equals(otherParam)) {
                        return false;
                    }
                }
            }
        }

        if (security != other.security) {
            return false;
        }

        // The reference check runs first, then Set.equals, so two distinct sets holding the same
        // permissions compare equal.
        if (customPermissions != other.customPermissions) {
            if (customPermissions == null) {
                return false;
            }

            if (!customPermissions.equals(other.customPermissions)) {
                return false;
            }
        }

        if (configuration != other.configuration) {
            if (configuration == null) {
                return false;
            }

            // Configurations are compared through their own equalsWithStepConfiguration, not
            // equals.
            if (!configuration.equalsWithStepConfiguration(other.configuration)) {
                return false;
            }
        }

        if (!GUtil.objectEquals(configurationHelperClass, other.configurationHelperClass)) {
            return false;
        }

        return true;
    }


    /* This is a shallow copy of the parameter map. */
    public void copyParametersFrom(StepImpl other) {
        // The map is new, but its StepParameter objects are shared. setValue on one shows in both
        // steps, while setParameter replaces only this step's entry.
        parameters = new HashMap<>(other.parameters.size());
        parameters.putAll(other.parameters);
    }

    public void copyStepConfigurationFrom(StepImpl other, Job newJob) {
        if (other.configuration == null) {
            this.configuration = null;
        } else {
            // The configuration is duplicated into newJob rather than shared.
            this.configuration = other.configuration.duplicateInJob(newJob);
        }
    }

    public void copyCustomPermissionsFrom(StepImpl other) {
        // Only a USER step takes the other step's permissions; a SYSTEM step keeps its own set.
        // The set is copied, but the permission objects are not.
        if (security == StepSecurityType.USER) {
            customPermissions = new HashSet<>(other.customPermissions.size());
            customPermissions.addAll(other.customPermissions);
        }
    }

    /**
     * Shallow copy of configurationHelperClass from another step.
     *
     * @param other the step to copy the configuration from.
     */
    public void copyConfigurationHelperFrom(StepImpl other) {
        this.configurationHelperClass = other.configurationHelperClass;
    }

}
