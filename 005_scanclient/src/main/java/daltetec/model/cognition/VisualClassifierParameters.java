/*
 * Combines the per-class parameter handling of ClassifierParameters with one training-settings
 * object and one runtime-settings object. createPerClassParams supplies VisualImageClassParameters
 * as the per-class type. clone and backup let the base class build the copy first and then replace
 * both settings objects with their own clones. equalsWith runs the base comparison first and only
 * then checks the two settings objects.
 */
package daltetec.model.cognition;

public class VisualClassifierParameters extends ClassifierParameters<VisualImageClassParameters> {

	/**
	 * Both fields are public as well as reachable through getters, and the setters accept null;
	 * clone, backup and equalsWith all allow either field to be null.
	 */
	public VisualTrainingParameters trainParams = new VisualTrainingParameters();

	public VisualClassificationParameters runtimeParams = new VisualClassificationParameters();

	public VisualClassifierParameters() {
		trainParams = new VisualTrainingParameters();
		runtimeParams = new VisualClassificationParameters();
	}

	@Override
	protected VisualImageClassParameters createPerClassParams() {
		return new VisualImageClassParameters();
	}

	public VisualTrainingParameters getTrainingParams() {
		return trainParams;
	}

	public void setTrainingParams(VisualTrainingParameters trainParams) {
		this.trainParams = trainParams;
	}

	public VisualClassificationParameters getRuntimeParams() {
		return runtimeParams;
	}

	public void setRuntimeParams(VisualClassificationParameters runtimeParams) {
		this.runtimeParams = runtimeParams;
	}


	@Override
	public ClassifierParameters clone() {
		// The cast requires the base clone to return this runtime type; giving the copy fresh
		// clones of both settings objects keeps later edits on the copy from reaching this object.
		VisualClassifierParameters crl = (VisualClassifierParameters) super.clone();
		if ( trainParams != null )
			crl.trainParams = trainParams.clone();
		if ( runtimeParams != null )
			crl.runtimeParams = runtimeParams.clone();
		return crl;
	};

	@Override
	public ClassifierParameters backup() {
		VisualClassifierParameters crl = (VisualClassifierParameters) super.backup();
		if ( trainParams != null )
			crl.trainParams = trainParams.clone();
		if ( runtimeParams != null )
			crl.runtimeParams = runtimeParams.clone();
		return crl;
	};

	@Override
	public boolean equalsWith(ClassifierParameters crl) {
		if ( this == crl ) return true;
		if ( ! super.equalsWith(crl) ) return false;
		VisualClassifierParameters vcrl = (VisualClassifierParameters) crl;
		// If the references differ and this side is null, the other side must be non-null, so they
		// are unequal; if only the other side is null, the nested equalsWith returns false.
		if ( trainParams != vcrl.trainParams ) {
			if ( trainParams == null ) return false;
			if ( ! trainParams.equalsWith(vcrl.trainParams) ) return false;
		}
		if ( runtimeParams != vcrl.runtimeParams ) {
			if ( runtimeParams == null ) return false;
			if ( ! runtimeParams.equalsWith(vcrl.runtimeParams) ) return false;
		}
		return true;
	}

}
