/*
 * Upgrade step that only moves the version row from targetVersion to newVersion through
 * BaseUpgradeJob, with no other database work.
 */
package scanserver.util.hibernate;

import org.hibernate.Session;

public class DummyUpgradeJob extends BaseUpgradeJob {

    public static final String CLASS_NAME = DummyUpgradeJob.class.getName();

    public DummyUpgradeJob(String targetVersion, String newVersion) {
        super(targetVersion, newVersion);
    }

    @Override
    protected void doUpgrade(Session session) {
    }
}
