/*
 * A system fork step whose activity is fixed to the fork activity ID and whose security type is
 * always SYSTEM; the overridden setters for both ignore their input. It carries a fork level,
 * which can be read and written as its enum name through private string accessors. Step equality
 * adds a check of the fork level.
 */
package daltetec.model.workflow;

import com.miriria.workflow.ForkStep;

import java.util.Set;

public class ForkStepImpl extends LinearStepImpl implements ForkStep {

  private static final long serialVersionUID = 1L;
  private ForkLevel forkLevel;

  public ForkStepImpl() {
    // Calls the super setters because this class overrides both setters to ignore their input.
    super.setActivity(InternalActivities.FORK);
    super.setSecurityType(StepSecurityType.SYSTEM);
  }

  @Override
  public void setActivity(String activity) {
    // activity cannot be set
  }

  @Override
  public StepSecurityType getSecurityType() {
    return StepSecurityType.SYSTEM;
  }

  @Override
  public void setSecurityType(StepSecurityType securityType) {
    // do nothing, the securityType is always SYSTEM
  }

  @Override
  public ForkLevel getForkLevel() {
    return this.forkLevel;
  }

  public void setForkLevel(ForkLevel forkLevel) {
    this.forkLevel = forkLevel;
  }
  
  /**
   * Returns null when no level is set. Together with setForkLevelStr, this round-trips a level
   * through its name.
   */
  private String getForkLevelStr() {
    return this.forkLevel != null ? this.forkLevel.name() : null;
  }
  
  private void setForkLevelStr(String forkLevelStr) {
    // Both null and an empty string clear the level. Any other string that is not an exact
    // ForkLevel name makes valueOf throw IllegalArgumentException.
    if (forkLevelStr == null || forkLevelStr.isEmpty()) {
      this.forkLevel = null;
    } else {
      this.forkLevel = ForkLevel.valueOf(forkLevelStr);
    }
  }
  @Override
  public boolean equalsWithStep(StepImpl stepImpl, Set<StepImpl> knownStepList) {
    if (!super.equalsWithStep(stepImpl, knownStepList)) {
      return false;
    }
    ForkStepImpl fork = (ForkStepImpl) stepImpl;
    // Levels are compared by identity, so two null levels count as equal.
    return fork.forkLevel == this.forkLevel;
  }
}
