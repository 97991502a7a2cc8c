/*
 * Lists jobs with their revisions. The jobs and revisions come from a map given to initData, and
 * any job whose id matches an object permission in the given deny list is left out. The second
 * column reads the revision from that map.
 */
package scanclient.gui.admin.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import scanclient.model.Job;
import scanclient.model.auth.perm.ObjectPermission;
import scanclient.model.auth.perm.Permission;

/**
 * Lists the published jobs with their revision, leaving out the jobs that may not be read or
 * downloaded.
 */
public class PublishedJobsAdminPanel extends EntityListAdminPanel<Job> {

    /**
     * Set by initData and read by getValueAt for column 1.
     */
    private Map<Job, Integer> revisions = null;

    public PublishedJobsAdminPanel() {
        super(data -> new ArrayList<>(), new String[] {"Name", "Revision"}, Job::getName);
    }

    public void initData(Map<Job, Integer> allRevisions, List<Permission> noReadDownloadForJobs) {
        revisions = allRevisions;
        List<Job> jobs = new ArrayList<>();
        // Rows follow the key order of the map given.
        for (Job job : allRevisions.keySet())
            if (!isDenied(job, noReadDownloadForJobs))
                jobs.add(job);
        initList(null, jobs, null);
    }

    private static boolean isDenied(Job job, List<Permission> denied) {
        // A null list denies nothing. Only ObjectPermission entries are compared, by object id.
        if (denied != null)
            for (Permission p : denied)
                if (p instanceof ObjectPermission && ((ObjectPermission) p).getObjectId() == job.getId())
                    return true;
        return false;
    }

    @Override
    protected Object getValueAt(Job job, int column) {
        // Column 0 shows the name; column 1 shows the revision stored for the job.
        return column == 0 ? super.getValueAt(job, column) : revisions.get(job);
    }

}
