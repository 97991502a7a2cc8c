/*
 * Workflow actor that binds a MobileResourceV2 to the workflow engine: registration stores the
 * assigned id on the resource, the actor reports itself as not notifiable, ignores
 * process-availability counts, and offers the client activity set shared with MobileResourceV1.
 */
package scanserver.restapi;

import com.miriria.workflow.InvokingActor;
import com.miriria.workflow.WorkflowEngine;

import java.util.Set;

public class MobileResourceV2$MiriRiaRestActor implements InvokingActor {
   final MobileResourceV2 resource;

   public MobileResourceV2$MiriRiaRestActor(MobileResourceV2 mrv2) {
      resource = mrv2;
   }

   /**
    * Stores the given actor id on the owning resource.
    */
   public void register(WorkflowEngine wengine, String id) {
      resource.actorId = id;
   }

   public boolean isNotifiable() {
      return false;
   }

   public void processesAvailable(int count) {
   }

   public Set<String> getActivities() {
      return MobileResourceV1.CLIENT_ACTIVITIES;
   }
}
