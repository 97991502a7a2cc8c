/*
 * Holds the options of an extraction step: whether fields that already have a value are skipped,
 * what happens on an extraction error, and the register-page mode. Each option starts at a
 * default. Equality first defers to the superclass and then compares the three options. The step
 * counts as empty only when the script is empty and every option still has its default.
 */
package daltetec.model.workflow;

import scanclient.model.Job;
import scanclient.model.index.IndexClass;

/**
 * Configurations for later extractions Step
 *
 */
public class ExtractionStepConfiguration extends StepConfigurationImpl {

  public enum RegisterPages {
    MANDATORY,
    OPTIONAL, 
    DISABLED
  };
  
  public enum OnExtractionError {
    ABORT,
    CONTINUE,
    SCRIPT
  };

  /** Default for register pages: mandatory. */
  public static RegisterPages DEF_REGISTERPAGES = RegisterPages.MANDATORY;

  /** Default to abort. */
  public static OnExtractionError DEF_EXTRACTIONERROR = OnExtractionError.ABORT;
  
  /**
   * Starts as true, and isEmptyConfiguration treats false as a change from the default.
   */
  private boolean skipFieldsWithValue = true;
  private OnExtractionError onExtractionError = DEF_EXTRACTIONERROR;
  private RegisterPages registerPages = DEF_REGISTERPAGES;
  
  public boolean isSkipFieldsWithValue() {
    return skipFieldsWithValue;
  }

  public void setSkipFieldsWithValue(boolean skipFieldsWithValue) {
    this.skipFieldsWithValue = skipFieldsWithValue;
  }

  public OnExtractionError getOnExtractionError() {
    return onExtractionError;
  }

  public void setOnExtractionError(OnExtractionError onExtractionError) {
    this.onExtractionError = onExtractionError;
  }

  public RegisterPages getRegisterPages() {
    return registerPages;
  }

  public void setRegisterPages(RegisterPages registerPages) {
    this.registerPages = registerPages;
  }
  
  @Override
  public StepConfigurationImpl duplicateInJob(Job job) {
    // Nothing here refers to index classes or other job data, so the result of super.clone is
    // returned without any per-job rework.
    return super.clone(); 
  }

  @Override
  public boolean equalsWithStepConfiguration(StepConfigurationImpl stepConf) {
    if (!super.equalsWithStepConfiguration(stepConf)) {
      return false;
    }
    ExtractionStepConfiguration extr = (ExtractionStepConfiguration) stepConf;
    if (this.skipFieldsWithValue != extr.skipFieldsWithValue) {
      return false;
    }
    // Enum constants are singletons, so comparing with != compares their values. Two null values
    // count as equal.
    if (this.onExtractionError != extr.onExtractionError) {
      return false;
    }
    if (this.registerPages != extr.registerPages) {
      return false;
    }
    return true;
  }

  @Override
  public boolean isEmptyConfiguration() {
    // Example: with an empty script, skipFieldsWithValue true, ABORT and OPTIONAL, the check on
    // registerPages fails against MANDATORY, so the result is false.
    if (!super.isScriptEmpty()) {
      return false;
    }
        
    if (!this.skipFieldsWithValue) {
      return false;
    }
    if (this.onExtractionError != DEF_EXTRACTIONERROR) {
      return false;
    }
    if (this.registerPages != DEF_REGISTERPAGES) {
      return false;
    }
    return true;
  }

  @Override
  public boolean usesIndexClass(IndexClass indexClass) {
    // Extraction options never reference an index class.
    return false;
  }
}
