/*
 * Describes an import server on a host, built from client component info. The display name embeds
 * the host name, while description and info stay null.
 */
package scanserver.model;

import scanclient.clientcomp.ClientComponentInfo;

public class ImportInstance extends ComponentInstance {

  private static final long serialVersionUID = -5441531107236572385L;

  public ImportInstance(ClientComponentInfo info) {
    super("Import Server (" + info.getHostName() + ")", null, info.getUuid(), info.getHostName(), 
            info.getWorkingDir(), null);
  }

  ImportInstance() {
  }

}
