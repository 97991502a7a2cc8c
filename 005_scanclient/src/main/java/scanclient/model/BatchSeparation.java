/*
 * Holds the settings of a batch-level separation: the patch code that marks a separator sheet,
 * whether the current batch is closed or suspended, and which barcode type, if any, carries the
 * next job. toString renders these settings as an HTML sentence for display. newPage and
 * doDeleteLastPage both return false, while clone, backup and equalsWithSeparation cover the three
 * fields.
 */
package scanclient.model;

import com.miriria.tc.model.object.BarcodeType;

import scanclient.util.translate.Translator;

public class BatchSeparation extends Separation {

	public enum BatchAction {
		CLOSE,
		SUSPEND;
		/**
		 * Shared by all constants; while null, toString returns the constant's name.
		 */
		static public Translator translator=null;
		public String toString() {
			return translator==null ? super.toString() : translator.enumToString(this);
		}
	}

	public BatchSeparation() {
		this(BarcodeType.PatchT);
		// Clears the PDF_417 set by the chained constructor, so the default means the same job is
		// kept.
		jobInfoBarcodeType=null;
	}
	/**
	 * The action always starts as CLOSE whichever constructor is used.
	 */
	public BatchSeparation(BarcodeType patchType, BarcodeType jobInfoBarcodeType) {
		super();
		this.patchType = patchType;
		this.jobInfoBarcodeType = jobInfoBarcodeType;
		this.action = BatchAction.CLOSE;
	}
	public BatchSeparation(BarcodeType patchType) {
		this(patchType, BarcodeType.PDF_417);
	}

	/**
	 * A null jobInfoBarcodeType means the next batch keeps the same job.
	 */
	private BarcodeType patchType;			// the patch code on the separation sheet used as separator
	private BarcodeType jobInfoBarcodeType;	// the barcode on the separation page when a new job is created. null=same job
	private BatchAction action;
	
	public boolean newPage(Batch batch, Page page) { return false; }
	
	@Override
	public boolean doDeleteLastPage() { return false; }
	
	public BatchAction getBatchAction() {
		return action;
	}
	public void setBatchAction(BatchAction action) {
		this.action=action;
	}

	public BarcodeType getPatchType() {
		return patchType;
	}
	public void setPatchType(BarcodeType patchType) {
		this.patchType=patchType;
	}
	public BarcodeType getJobInfoBarcodeType() {
		return jobInfoBarcodeType;
	}
	public void setJobInfoBarcodeType(BarcodeType jobInfoBarcodeType) {
		this.jobInfoBarcodeType = jobInfoBarcodeType;
	}
	/**
	 * Wraps @see setJobInfoBarcodeType(BarcodeType jobInfoBarcodeType).
	 * @param readNextJob if true --> setJobInfoBarcodeType(BarcodeType.PDF_417) else setJobInfoBarcodeType(null)
	 */
	public void setReadNextJobFromSeparatorSheet(boolean readNextJob) {
		if(readNextJob) setJobInfoBarcodeType(BarcodeType.PDF_417);
		else setJobInfoBarcodeType(null);
	}
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("<html>");
		// The action must be non-null here, since a switch on a null enum throws
		// NullPointerException; default renders any other value as Close.
		switch(getBatchAction()) {
			case SUSPEND : sb.append("<b>Suspend </b> "); break;
			case CLOSE:
			default      : sb.append("<b>Close </b> "); break;
		}
		sb.append("the current batch whenever <b>a Patch Code (").append(getPatchType()).append(")</b> is detected ");
		sb.append("and start a new batch using ");
		if(jobInfoBarcodeType==null) sb.append("<b>the same</b> job");
		else sb.append("<b>a job specified in the separator sheet</b>");
		sb.append("</html>");
		return sb.toString();
	}
	
	/**
	 * Make a shallow copy 
	 */
	public BatchSeparation clone() {
		// Any exception from the copy is swallowed and null is returned.
		try {
			BatchSeparation sep = (BatchSeparation)super.clone();
			sep.jobInfoBarcodeType = jobInfoBarcodeType;
			sep.patchType = patchType;
			sep.action = action;
			return sep;
		} catch(Exception e) {
		}
		return null;
	}

	public BatchSeparation backup() {
		return (BatchSeparation)super.backup();
	}
	/**
	 * Once the superclass check passes, s must be a BatchSeparation for the cast; the enum fields
	 * are compared by identity.
	 */
	public boolean equalsWithSeparation(Separation s) {
		if(!super.equalsWithSeparation(s)) return false;
		BatchSeparation bs=(BatchSeparation)s;
		if(patchType!=bs.patchType) return false;
		if(jobInfoBarcodeType!=bs.jobInfoBarcodeType) return false;
		if(action!=bs.action) return false;
		return true;
	}
}
