/*
 * Presents a Job model object through the IJob interface. Most queries go straight to the wrapped
 * job. Model objects such as scan profiles and index classes are turned into wrappers obtained
 * from the shared TCContext. Collection results come back as new ArrayLists, so a caller can add
 * or remove entries without changing the job's own collections. createBatch consults
 * ctx.modifyCheck before it asks the job for a new batch.
 */
package scanclient.tc.model.objectimpl;

import com.miriria.tc.model.object.IBatch;
import com.miriria.tc.model.object.IBatchClass;
import com.miriria.tc.model.object.IDocumentClass;
import com.miriria.tc.model.object.IFolderClass;
import com.miriria.tc.model.object.IJob;
import com.miriria.tc.model.object.IScanProfile;
import com.miriria.tc.model.object.ImageColorMode;
import com.miriria.tc.model.object.PageSideMode;
import com.miriria.workflow.Workflow;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import scanclient.model.Batch;
import scanclient.model.Job;
import scanclient.model.ScanProfile;
import scanclient.model.index.IndexClass;

public class TCJob extends TCNode<Job> implements IJob {

	/**
	 * Typed reference to the same Job handed to the TCNode superclass, kept so methods can call
	 * Job-specific members without casting.
	 */
	protected final Job job;
	
	public TCJob(Job job, TCContext ctx) {
		super(job, ctx);
		this.job = job;
	}

	@Override
	public String getDescription() {
		return job.getDescription();
	}

	@Override
	public String getTypeName() {
		return "Job";
	}

	@Override
	public IBatch createBatch() {
		// The context check runs before job.createBatch(), so any rejection happens before a batch
		// exists.
		ctx.modifyCheck(null, "Cannot create a batch in read-only context");
		Batch res = job.createBatch();
		// The new model batch is mapped to its node wrapper through the context, and that wrapper
		// is cast to the batch interface.
		return (IBatch)ctx.getTCNode(res);
	}

	@Override
	public List<String> getStatuses() {
		return new ArrayList<>(job.getBatchStatuses());
	}

	@Override
	public boolean isSupportEDocs() {
		return job.isSupportEDocs();
	}

	@Override
	public boolean isPdfsAsImages() {
		return job.isPdfsAsImages();
	}

	@Override
	public List<IScanProfile> getAllowedScanProfiles() {
		List<IScanProfile> result = new ArrayList<IScanProfile>();
		// Each profile gets its own wrapper from the context, so the result has one entry per
		// allowed profile, in the job's order.
		for(ScanProfile p : job.getAllowedScanProfiles()) {
			result.add(ctx.newTCScanProfile(p));
		}
		return result;
	}

	@Override
	public List<ImageColorMode> getAllowedImageModes() {
		return new ArrayList<>(job.getAllowedImageModes());
	}

	@Override
	public PageSideMode getAllowedPageSideMode() {
		return job.getAllowedPageSideMode();
	}

	@Override
	public List<Integer> getAllowedResolutions() {
		return new ArrayList<>(job.getAllowedResolutions());
	}

	@Override
	public IBatchClass getBatchClass() {
		// newTCIndexClass returns a general index-class wrapper, which is cast here because the
		// batch index class must implement IBatchClass.
		return (IBatchClass)ctx.newTCIndexClass(job.getBatchIndexClass());
	}

	@Override
	public List<IFolderClass> getFolderClasses() {
		List<IFolderClass> result = new ArrayList<IFolderClass>();
		for(IndexClass ic : job.getFolderClasses()) {
			// Same cast pattern as getBatchClass, applied to each folder-level index class in
			// turn.
			result.add((IFolderClass)ctx.newTCIndexClass(ic));
		}
		return result;
	}
	
	@Override
	public List<IDocumentClass> getDocumentClasses() {
		List<IDocumentClass> result = new ArrayList<IDocumentClass>();
		for(IndexClass ic : job.getDocumentClasses()) {
			result.add((IDocumentClass)ctx.newTCIndexClass(ic));
		}
		return result;
	}
	
	@Override
	public Workflow getWorkflow() {
		return job.getWorkflow();
	}

	@Override
	public boolean isDecryptionAllowed() {
		return job.isDecryptionAllowed();
	}

	@Override
	public BufferedImage getJobImage() {
		return job.giveJobPicture();
	}

	@Override
	public void setInPlaceFileTypes(String[] types) {
		job.setInPlaceFileTypes(types);
	}
}
