/*
 * Tree node that takes a name and an option and creates child nodes.
 */
package daltetec.model.release.idxmapping;

import java.io.Serializable;

public interface OptionsTreeNode {
    void setName(String name);
    void setOption(Serializable option);
    OptionsTreeNode newChildNode();
}
