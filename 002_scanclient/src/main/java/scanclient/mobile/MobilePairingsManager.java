/*
 * Keeps pairing records keyed by profile id in one lazily created shared instance.
 */
package scanclient.mobile;

import java.util.HashMap;

public class MobilePairingsManager {
  /**
   * Adding a record for an existing profile id replaces the old one; lookups of unknown ids return
   * null.
   */
  private HashMap<String, MobilePairingRecord> m_pairingsMap = new HashMap<String, MobilePairingRecord>();
  static private MobilePairingsManager m_instance;

  static public MobilePairingsManager instance() {
    if (null != m_instance) {
      return m_instance;
    }
    m_instance = new MobilePairingsManager();
    return m_instance;
  }

  private MobilePairingsManager() {

  }

  public MobilePairingRecord getRecordForProfile(String profileId) {
    return m_pairingsMap.get(profileId);
  }

  public void addRecordForProfile(String profileId, MobilePairingRecord rec) {
    m_pairingsMap.put(profileId, rec);
  }
}
