/*
 * Picks objects for publishing: an object passes only when ImportJobUtil counts it as a shared
 * entity and the job publisher does not exclude it from copying.
 */
package scanserver;

import scanclient.model.meta.ObjectPicker;

import scanserver.model.JobPublishEntities;
import scanserver.util.ImportJobUtil;

class SharedEntityToPublishPicker implements ObjectPicker {
	
	public boolean pickObject(Object obj) {
		
		if (!ImportJobUtil.isSharedEntity(obj)) return false;
		
		return !JobPublishEntities.jobPublisher().doNotCopyEntity(obj);
		
	}

	SharedEntityToPublishPicker(AdminServiceImpl adminservice) {
		
		super();
		this.adminService = adminservice;
	}
	
	final AdminServiceImpl adminService;
}
