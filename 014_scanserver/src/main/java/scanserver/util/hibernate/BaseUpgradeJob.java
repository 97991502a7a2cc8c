/*
 * Guards the upgrade with a marker version: the row is first moved from targetVersion to
 * "<targetVersion>-upgrading", doUpgrade runs, and only then is the marker replaced by newVersion.
 * A wrong row count at either step, or any exception from doUpgrade, rolls everything back and
 * rethrows unchecked. The session is closed on every path.
 */
package scanserver.util.hibernate;

import org.hibernate.Session;

import scanclient.util.ObjUtils;

import daltetec.util.SafeMethods;

/**
 * Moves the MiriRia DatabaseInfo row from targetVersion to newVersion, with the subclass's
 * doUpgrade in between, all in one transaction.
 */
public abstract class BaseUpgradeJob extends HibernateJob {
    protected final String targetVersion;
    protected final String newVersion;

    public BaseUpgradeJob(String targetVersion, String newVersion) {
        this.targetVersion = targetVersion;
        this.newVersion = newVersion;
    }

    @Override
    protected final void execute() {
        // getClass() gives the concrete subclass, so the XStream from ObjUtils resolves classes
        // through the loader that loaded that subclass.
        ObjUtils.getXStream().setClassLoader(getClass().getClassLoader());

        // For example, target "1.4" gives the marker "1.4-upgrading".
        String interVersion = targetVersion + "-upgrading";

        Session hbs = newSession();
        try {
            hbs.beginTransaction();

            // Set inter version
            int rowcount = hbs.createSQLQuery("update DatabaseInfo set version = :interVersion where product = 'MiriRia' and version = :targetVersion").
                    setString("interVersion", interVersion).
                    setString("targetVersion", targetVersion).
                    executeUpdate();
            // Zero rows means the database is not at targetVersion; more than one means duplicate
            // rows. Either way the job aborts before doUpgrade runs.
            if (rowcount != 1) {
                throw new RuntimeException("Invalid row count while setting database version: " + rowcount);
            }
            hbs.flush();

            // Perform upgrade
            doUpgrade(hbs);
            // Writes entity changes made by doUpgrade before the final version update and commit.
            hbs.flush();

            // Set new version
            rowcount = hbs.createSQLQuery("update DatabaseInfo set version = :newVersion where product = 'MiriRia' and version = :interVersion").
                    setString("newVersion", newVersion).
                    setString("interVersion", interVersion).
                    executeUpdate();
            // Matches on the marker, so it succeeds only if the row still carries it after
            // doUpgrade.
            if (rowcount != 1) {
                throw new RuntimeException("Invalid row count while setting database version: " + rowcount);
            }

            hbs.getTransaction().commit();

        } catch (Exception ex) {
            // Undoes the uncommitted marker update. Checked exceptions are wrapped so that
            // execute() stays unchecked.
            SafeMethods.rollback(hbs.getTransaction());
            // re-throw
            throw (ex instanceof RuntimeException) ? (RuntimeException)ex : new RuntimeException(ex);
        } finally {
            SafeMethods.close(hbs);
        }
    }

    /**
     * Called with the transaction open and the row at the marker version; execute() still flushes,
     * commits and closes this session afterwards.
     */
    protected abstract void doUpgrade(Session session);
}
