package scanclient.script.run;

import scanclient.tc.model.objectimpl.TCContext;
import scanclient.tc.model.objectimpl.TCJob;

/**
 * TC wrapper of a job node. Extends methods exposed in superclass
 */
public class TCJobJIdx<Job> extends TCJob {

	public TCJobJIdx(scanclient.model.Job n, TCContext ctx) {
		super(n, ctx);
	}

	public String[] getInPlaceFileTypes()
	{
		return job.getInPlaceFileTypes();
	}

	public void setInPlaceFileTypes(String[] v)
	{
		job.setInPlaceFileTypes(v);
	}
}
