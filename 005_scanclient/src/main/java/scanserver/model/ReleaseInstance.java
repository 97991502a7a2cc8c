/*
 * Describes a release component instance and two specialisations: a cluster that groups members,
 * and a member that belongs to one cluster. Creating a member registers it in its cluster's set,
 * so the link is kept from both sides. toString picks the first available label.
 */
package scanserver.model;

import java.util.HashSet;
import java.util.Set;

public class ReleaseInstance extends ComponentInstance {

  private static final long serialVersionUID = 3042105794466847315L;

  public ReleaseInstance(String uuid, String name, String description, String hostName,
          String workingDir, String info) {
    super(name, description, uuid, hostName, workingDir, info);
  }

  ReleaseInstance() {
  }

  /**
   * Falls back from name to description to uuid, and finally to Object's default text, so it never
   * returns null.
   */
  @Override
  public String toString() {
    String str = getName();
    if (str == null)
      str = getDescription();
    if (str == null)
      str = getUuid();
    if (str == null)
      str = super.toString();
    return str;
  }

  public static class ReleaseCluster extends ReleaseInstance {

    private static final long serialVersionUID = -895718996224486001L;

    /**
     * Null until first used. getMembersIntern creates the set lazily, so code in this class reads
     * it through that method.
     */
    private Set<ReleaseClusterMember> members = null;

    public ReleaseCluster(String uuid, String name, String description) {
      super(uuid, name, description, null, null, null);
    }

    ReleaseCluster() {
    }

    private Set<ReleaseClusterMember> getMembersIntern() {
      if (members == null) {
        members = new HashSet<>();
      }
      return members;
    }

    /**
     * Returns a copy, so adding to or removing from the result leaves the cluster unchanged.
     */
    public Set<ReleaseClusterMember> getClusterMembers() {
      return new HashSet<>(getMembersIntern());
    }

    /**
     * Private, but still callable from ReleaseClusterMember because nested classes share access.
     * Returns false when an equal member is already present.
     */
    private boolean addMember(ReleaseClusterMember ri) {
      return getMembersIntern().add(ri);
    }

    public boolean removeMember(ReleaseClusterMember ri) {
      return getMembersIntern().remove(ri);
    }

    private Set<ReleaseClusterMember> getMembers() {
      return getMembersIntern();
    }

    private void setMembers(Set<ReleaseClusterMember> members) {
      this.members = members;
    }
  }

  public static class ReleaseClusterMember extends ReleaseInstance {

    private static final long serialVersionUID = 8639003028538231504L;

    private ReleaseCluster cluster;

    public ReleaseClusterMember(String uuid, String name, String description, String hostName, String workingDir,
                                ReleaseCluster cluster, String info) {
      super(uuid, name, description, hostName, workingDir, info);
      this.cluster = cluster;
      // cluster must be non-null. The member adds itself as the last constructor step, after its
      // own fields are set.
      cluster.addMember(this);
    }

    ReleaseClusterMember() {
    }

    public ReleaseCluster getCluster() {
      return cluster;
    }

    private void setCluster(ReleaseCluster cluster) {
      this.cluster = cluster;
    }

  }

}
