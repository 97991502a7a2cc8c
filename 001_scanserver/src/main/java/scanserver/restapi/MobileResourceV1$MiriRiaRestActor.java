/*
 * Lets MobileResourceV1 act as a workflow actor that is never notified, taking its activities from
 * CLIENT_ACTIVITIES.
 */
package scanserver.restapi;

import com.miriria.workflow.InvokingActor;
import com.miriria.workflow.WorkflowEngine;

import java.util.Set;

public class MobileResourceV1$MiriRiaRestActor implements InvokingActor {
  final MobileResourceV1 outer;

  public MobileResourceV1$MiriRiaRestActor(final MobileResourceV1 outer0) {
    outer = outer0;
  }

  public void register(final WorkflowEngine engine, final String actorId) {
    // Only the assigned id is kept on the outer resource; the engine is not stored.
    outer.actorId =
            actorId;
  }

  public boolean isNotifiable() {
    return false;
  }

  public void processesAvailable(final int newPrcNum) {}

  public Set<String> getActivities() {
    return MobileResourceV1.CLIENT_ACTIVITIES; }
}
