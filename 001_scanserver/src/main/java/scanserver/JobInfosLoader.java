/*
 * Hibernate action that lists job infos for one user, passing the countBatches flag to
 * BatchManagerDelegate together with the session HibernateUtil supplies.
 */
package scanserver;

import java.util.List;

import org.hibernate.Session;

import scanclient.comm.JobInfo;
import scanclient.model.auth.User;

import scanserver.util.hibernate.HibernateUtil;

class JobInfosLoader implements HibernateUtil.HbAction<List<JobInfo>> {
								
				@Override
				public List<JobInfo> doAction(Session session) throws Exception {
									
					// Whether batch counts are computed is decided by the delegate from
					// countBatches; this action adds nothing to the result.
					return BatchManagerDelegate.listJobInfosWithBatchCounts(session, user, countBatches);
				}

				JobInfosLoader(AdminServiceImpl adminservice, User user, boolean countBatches) {
				
					super();
					this.adminService = adminservice;
					this.user = user;
					this.countBatches = countBatches;
				}
			
	final AdminServiceImpl adminService;
				final User user;
				final boolean countBatches;
}
