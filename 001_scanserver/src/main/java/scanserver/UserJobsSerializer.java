/*
 * Given a Hibernate session, loads the jobs of the admin service's current user, passing limit on
 * to BatchManagerDelegate.loadJobs. It then converts them to DTOs and returns them serialized to a
 * string by the admin service.
 */
package scanserver;

import java.util.List;

import org.hibernate.Session;

import scanclient.model.Job;
import scanclient.model.auth.User;

import scanserver.util.hibernate.HbHelpers;
import scanserver.util.hibernate.HibernateUtil;

class UserJobsSerializer implements HibernateUtil.HbAction<String>{

	@Override
	public String doAction(Session session) throws Exception {
		
		User user = adminService.getUser2();
		
		List<Job> list = BatchManagerDelegate.loadJobs(session, user, limit);
		
		return adminService.serialize(HbHelpers.toDTOs(list));
	}

	UserJobsSerializer(AdminServiceImpl adminservice, int limit) {

		super();
		this.adminService = adminservice;
		this.limit = limit;
	}
	
	final AdminServiceImpl adminService;
	final int limit;

}
