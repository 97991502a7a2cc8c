package scanserver.util.cmis;

import java.util.ArrayList;
import java.util.List;

/** A folder of a CMIS repository's tree, as the server hands it to the client: its name, id and sub-folders. */
public class CmisFolderNodeDTO {

    public final String name;
    public final String objectId;
    public final boolean containsChildren;
    public final List<CmisFolderNodeDTO> children = new ArrayList<>();

    public CmisFolderNodeDTO(String name, String objectId, boolean containsChildren) {
        this.name = name;
        this.objectId = objectId;
        this.containsChildren = containsChildren;
    }

    public void add(CmisFolderNodeDTO child) {
        children.add(child);
    }
}
