package daltetec.model.workflow;

import com.miriria.workflow.JoinStep;

/**
 * Class to join activities together in the workflow.
 */
public class JoinStepImpl extends LinearStepImpl implements JoinStep {

  private static final long serialVersionUID = 1L;

  public JoinStepImpl() {
    // The override ignores calls, so only the super setter can fix the join activity. The security
    // type is always SYSTEM through the getter.
    super.setActivity(InternalActivities.JOIN);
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
}
