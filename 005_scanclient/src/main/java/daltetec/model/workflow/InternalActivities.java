/*
 * Holds the workflow's internal constants: activity ID strings, display names for the steps, two
 * script function names, and a fixed set of activity IDs built once when the class loads. The
 * private constructor prevents instances.
 */
package daltetec.model.workflow;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 
 * A list of activity ID's used for the internal activities in the workflow steps.
 * 
 */
public final class InternalActivities {
  /**
   * Activity IDs are dotted strings that share one prefix and are collected in OWN_ACTIVITIES
   * below.
   */
  public final static String SCAN = "com.miriria.scan";
  public final static String INDEX = "com.miriria.index";
  public final static String RELEASE = "com.miriria.release";
  public final static String RUNSCRIPT_SERVER = "com.miriria.runscript.server";
  public final static String FORK = "com.miriria.fork";
  public final static String JOIN = "com.miriria.join";
  public final static String EXTRACT = "com.miriria.extract";
  public final static String CLASSIFY = "com.miriria.classify";
  public final static String CLASSIFY_SKILJA = "com.miriria.classify.skilja";
  public final static String CLASSIFY_AND_EXTRACT_SMARTBOX = "com.miriria.classify.extract.smartbox";

  /**
   * Display names for the steps. They do not always match the ID: the RELEASE activity is named
   * "Export".
   */
  public static final String STEP_NAME_SCAN = "Scan";
  public static final String STEP_NAME_INDEX = "Index";
  public static final String STEP_NAME_RELEASE = "Export";
  public static final String STEP_NAME_FORK = "Fork";
  public static final String STEP_NAME_JOIN = "Join";
  public static final String STEP_NAME_SERVER_SCRIPT = "ServerScript";
  public static final String STEP_NAME_EXTRACT = "Extract";
  public static final String STEP_NAME_CLASSIFY = "Classify";
  public static final String STEP_NAME_CLASSIFY_SKILJA = "SkiljaClassification";
  public static final String STEP_NAME_CLASSIFY_AND_EXTRACT_SMARTBOX = "SmartBoxClassificationAndExtraction";

  /**
   * Plain function names, not activity IDs, so they are not added to OWN_ACTIVITIES.
   */
  public final static String RUNSCRIPT_SERVER_FUNCTION = "executeOnServer";
  public final static String GET_BRANCH_NAME_FUNCTION  = "getBranchName";
  
  /** Unmodifiable set of the internal activity IDs */
  public final static Set<String> OWN_ACTIVITIES;
  static {
    Set<String> ownActivities = new HashSet<String>();
    ownActivities.add("com.miriria.batch.create");
    ownActivities.add(SCAN);
    ownActivities.add(INDEX);
    ownActivities.add(RELEASE);
    ownActivities.add(RUNSCRIPT_SERVER);
    ownActivities.add(FORK);
    ownActivities.add(JOIN);
    ownActivities.add(EXTRACT);
    ownActivities.add(CLASSIFY);
    ownActivities.add(CLASSIFY_SKILJA);
    ownActivities.add(CLASSIFY_AND_EXTRACT_SMARTBOX);

    // The set is exposed only through an unmodifiable view, so add and remove calls on
    // OWN_ACTIVITIES throw UnsupportedOperationException.
    OWN_ACTIVITIES = Collections.unmodifiableSet(ownActivities);
  }
  private InternalActivities() {
    
  }
}
