/*
 * Hibernate action that returns one job as a DTO. In the session that HibernateUtil supplies, it
 * checks batch access for the admin service's current user on the job id, then loads the job and
 * converts it with HbHelpers.toDTO.
 */
package scanserver;

import org.hibernate.Session;

import scanclient.model.Job;

import scanserver.util.hibernate.HbHelpers;
import scanserver.util.hibernate.HibernateUtil;

class JobDtoLoader implements HibernateUtil.HbAction<Job> {
				
				@Override
				public Job doAction(Session session) throws Exception {

					// The access check runs first, so loading only happens when it returns
					// normally; an exception from it ends doAction.
					BatchManagerDelegate.checkBatchAccess(session, adminService.getUser2(), jobId);
					
					Job batch = BatchManagerDelegate.loadJob(session, jobId);
					
					return HbHelpers.toDTO(batch);
				}
			
	JobDtoLoader(AdminServiceImpl adminservice, long jobid) {
					
						super();
						this.adminService = adminservice;
						this.jobId = jobid;
					}
			
	final AdminServiceImpl adminService;
				final long jobId;
			
		}
