/*
 * Accumulates page and sheet counters for one batch session and collects the per-node statistics
 * sessions that belong to it. The public increment methods add the given amounts without checks,
 * so negative amounts lower a counter. updateStats gathers node sessions from a WNode tree, links
 * them back to this batch and asks every collected session to refresh.
 */
package scanserver.model;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import scanclient.model.AbstractUniqueEntity;
import scanclient.model.WNode;

public class StatsBatchSession extends AbstractUniqueEntity {

  private int pagesAdded = 0;
  private int pagesDeleted = 0;
  private int pagesReplaced = 0;
  private int pagesScanned = 0;
  private int sheetsScanned = 0;

  /**
   * A set, so adding a node session that is already present by equals leaves a single entry.
   */
  private Set<StatsNodeSession> nodeStats = new HashSet<>();

  private int getPagesAdded() {
    return pagesAdded;
  }

  private void setPagesAdded(int pagesAdded) {
    this.pagesAdded = pagesAdded;
  }

  private int getPagesDeleted() {
    return pagesDeleted;
  }

  private void setPagesDeleted(int pagesDeleted) {
    this.pagesDeleted = pagesDeleted;
  }

  private int getPagesReplaced() {
    return pagesReplaced;
  }

  private void setPagesReplaced(int pagesReplaced) {
    this.pagesReplaced = pagesReplaced;
  }

  private int getPagesScanned() {
    return pagesScanned;
  }

  private void setPagesScanned(int pagesScanned) {
    this.pagesScanned = pagesScanned;
  }

  private int getSheetsScanned() {
    return sheetsScanned;
  }

  private void setSheetsScanned(int sheetsScanned) {
    this.sheetsScanned = sheetsScanned;
  }

  private Set<StatsNodeSession> getNodeStats() {
    return nodeStats;
  }

  private void setNodeStats(Set<StatsNodeSession> nodeStats) {
    this.nodeStats = nodeStats;
  }

  public void addNodeStats(StatsNodeSession nodeSession) {
    nodeStats.add(nodeSession);
  }

  public void incrementPagesAdded(int diff) {
    pagesAdded += diff;
  }

  public void incrementPagesDeleted(int diff) {
    pagesDeleted += diff;
  }

  public void incrementPagesReplaced(int diff) {
    pagesReplaced += diff;
  }

  public void incrementScanCount(int pages, int sheets) {
    pagesScanned += pages;
    sheetsScanned += sheets;
  }

  /**
   * Walks the whole subtree breadth first, including node itself, and takes only nodes that report
   * stats. Each session found is pointed at this batch before being added. The refresh loop then
   * runs over all collected sessions, including those added earlier through addNodeStats or a
   * previous call, not just the ones from this tree.
   */
  public void updateStats(WNode node) {
    Enumeration en = node.breadthFirstEnumeration();
    WNode wnode;
    while (en.hasMoreElements()) {
      wnode = (WNode) en.nextElement();
      if (wnode.hasStats()) {
        StatsNodeSession nodeSession;
        nodeSession = wnode.getStatsNodeSession();
        nodeSession.setStatsBatchSession(this);
        nodeStats.add(nodeSession);
      }
    }
    for (StatsNodeSession nodeSession : nodeStats) {
      nodeSession.updateStats();
    }
  }

}
