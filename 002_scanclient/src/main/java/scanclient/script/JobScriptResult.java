/*
 * Turns the value returned by a job script run under Rhino into typed settings for the scan
 * client. The constructor does all the parsing: a wrapped Java object is unwrapped, a script
 * object has its known properties read into fields, and anything else is kept as the return value.
 * The getters then expose those fields, while get and getBoolean look properties up again on the
 * kept script object. Several property names come from a string table that a static initializer
 * builds before any instance exists.
 */
package scanclient.script;

import com.miriria.tc.model.object.BarcodeOrientation;
import com.miriria.tc.model.object.BarcodeThresholdMode;
import com.miriria.tc.model.object.BarcodeType;
import com.miriria.tc.model.object.IPage;
import com.miriria.tc.model.object.ScriptResult;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.NativeObject;

import scanclient.model.BarcodeReaderConfiguration;

public class JobScriptResult extends ScriptResult {

  /**
   * Assigned at the end of the static initializer, so it is already set when the constructor logs.
   */
  private static Logger logger;
  
  /**
   * Only set when the script returned a script object; while null, get and getBoolean always
   * return their defaults.
   */
  private NativeObject nativeResult;
  
  Object returnValue = null;
  boolean suppressWarnDlag = false;
  boolean allowedExtensionsWarn = false;
  List<String> fileBrowserVisibleTypes = new ArrayList<String>();
  /**
   * Stays null unless the script supplied an array for this property; an array with no usable
   * entries gives an empty list instead.
   */
  private List<BarcodeReaderConfiguration> barcodeReaderSettings = null;
  private Boolean switchToScanActivity = false;
  /**
   * Null means the property was absent or was not an array, while an empty set means an array was
   * given but none of its elements was a BarcodeType.
   */
  private Set<BarcodeType> detectBarcodeTypesWhileScanning = null;
  private Set<IPage.Side> detectBarcodesOnPageSides = null;
  
  public JobScriptResult(Object returnValue) {
    // A Java object handed back through the script is unwrapped and stored as is, and no other
    // property is read.
    if (returnValue instanceof NativeJavaObject) {
      this.returnValue = unwrap(returnValue);
    } else if (returnValue instanceof NativeObject) {
      NativeObject no = (NativeObject) returnValue;
      nativeResult = no;
      if (no.containsKey(ResultProp.ReturnValue.name())) {
        this.returnValue = unwrap(no.get(ResultProp.ReturnValue.name()));
      }
      if (no.containsKey(ResultProp.SuppressWarnDlg.name())) {
        // A value that asBoolean cannot read falls back to false, because a default is given.
        this.suppressWarnDlag = asBoolean(unwrap(no.get(ResultProp.SuppressWarnDlg.name())), false);
      }
      if (no.containsKey(ResultProp.SwitchToScanActivity.name())) {
        this.switchToScanActivity = asBoolean(unwrap(no.get(ResultProp.SwitchToScanActivity.name())), false);
      }
      if (no.containsKey(ResultProp.FileBrowserVisibleTypes.name())) {
        Object ftypes = no.get(ResultProp.FileBrowserVisibleTypes.name());
        // Non-array values are ignored, and within an array only String elements are kept, so
        // numbers or nested objects are dropped.
        if (ftypes instanceof NativeArray) {
          NativeArray na = (NativeArray) ftypes;
          for (int i = 0; i < na.getLength(); i++) {
            Object elem = na.get(i);
            if (elem instanceof String) {
              fileBrowserVisibleTypes.add((String) elem);
            }
          }
        }
      }
      if (no.containsKey(ResultProp.AllowedExtensions.name())) {
        // Only the presence of the key counts here, so even a false value sets the flag.
        allowedExtensionsWarn = true;
      }
      if (no.containsKey(ResultProp.DetectBarcodeTypesWhileScanning.name())) {
        Object ftypes = no.get(ResultProp.DetectBarcodeTypesWhileScanning.name());
        if (ftypes instanceof NativeArray) {
          NativeArray na = (NativeArray) ftypes;
          detectBarcodeTypesWhileScanning = new HashSet<BarcodeType>();
          for (int i = 0; i < na.getLength(); i++) {
            Object elem = na.get(i);
            if (elem instanceof BarcodeType) {
                BarcodeType t = (BarcodeType) elem;
                detectBarcodeTypesWhileScanning.add(t);
            }
          }
        }
      }
      if (no.containsKey(ResultProp.DetectBarcodesOnPageSides.name())) {
        Object pageSides = no.get(ResultProp.DetectBarcodesOnPageSides.name());
        if (pageSides instanceof NativeArray) {
          NativeArray na = (NativeArray) pageSides;
          detectBarcodesOnPageSides = new HashSet<IPage.Side>();
          for (int i = 0; i < na.getLength(); i++) {
            Object elem = na.get(i);
            if (elem instanceof IPage.Side) {
                IPage.Side side = (IPage.Side) elem;
                detectBarcodesOnPageSides.add(side);
            }
          }
        }
      }
      if (no.containsKey(ResultProp.BarcodeReaderSettings.name())) {
        Object brs = no.get(ResultProp.BarcodeReaderSettings.name());
        if (brs instanceof NativeArray) {
          NativeArray na = (NativeArray) brs;
          // Each script object in the array becomes one configuration, and elements that are not
          // script objects are skipped.
          barcodeReaderSettings = new ArrayList<BarcodeReaderConfiguration>();
          for (int i = 0; i < na.getLength(); i++) {
            Object elem = na.get(i);
            if (elem instanceof NativeObject) {
            	BarcodeReaderConfiguration brsr = new BarcodeReaderConfiguration();
                NativeObject barcodeType = (NativeObject) elem;
                if (barcodeType.containsKey(decodedStrings[6])) {
                  Object resval = barcodeType.get(decodedStrings[6]);
                  if (resval instanceof NativeArray) {
                    NativeArray types = (NativeArray) resval;
                    for (int j = 0; j < types.getLength(); j++) {
                      Object btype = types.get(j);
                      if (btype instanceof BarcodeType) {
                    	  // Types are appended to whatever the new configuration already holds,
                    	  // unlike orientations below, which are cleared first.
                    	  brsr.getBarcodeTypes().add((BarcodeType)btype);
                      }
                    }
                  }
                }
                if (barcodeType.containsKey(decodedStrings[5])) {
                	Object resval = barcodeType.get(decodedStrings[5]);
                	if (resval instanceof NativeArray) {
	                    NativeArray types = (NativeArray) resval;
	                    // Clearing first makes the script's array the complete list of
	                    // orientations for this configuration.
	                    brsr.getOrientations().clear();
	                    for (int j = 0; j < types.getLength(); j++) {
	                      Object o = types.get(j);
	                      if (o instanceof BarcodeOrientation) {
	                    	  brsr.getOrientations().add((BarcodeOrientation) o);
	                      } else if (o instanceof String) {
	                    	  // Strings are matched by enum constant name; an unknown name makes
	                    	  // valueOf throw, and that exception leaves the constructor.
	                    	  brsr.getOrientations().add(BarcodeOrientation.valueOf((String) o));
	                      }
	                    }
                	}
                }
                if (barcodeType.containsKey(decodedStrings[9])) {
                	Object resval = barcodeType.get(decodedStrings[9]);
                	if (resval instanceof Number) {
                		// Fractional numbers are truncated by intValue, so 2.9 becomes 2.
                		brsr.setScanInterval(((Number)resval).intValue());
                	}
                }
                if (barcodeType.containsKey(decodedStrings[3])) {
                	Object resval = barcodeType.get(decodedStrings[3]);
                	if (resval instanceof String) {
                		brsr.setQuietZone(((String)resval));
                	}
                }
                if (barcodeType.containsKey(decodedStrings[1])) {
                	Object resval = barcodeType.get(decodedStrings[1]);
                	if (resval instanceof NativeArray) {
	                    NativeArray rect = (NativeArray) resval;
	                    // All four elements must be Double instances, or no rectangle is set.
	                    if (rect.getLength() == 4 && rect.get(0) instanceof Double && rect.get(1) instanceof Double && rect.get(2) instanceof Double && rect.get(3) instanceof Double) {
		                	double x = (Double) rect.get(0);
		                	double y = (Double) rect.get(1);
		                	double w = (Double) rect.get(2);
		                	double h = (Double) rect.get(3);
		                	// Each of the four values must lie in 0 to 1 inclusive; for example
		                	// [0.1, 0.2, 0.5, 0.5] is accepted, but [0, 0, 1.5, 1] is dropped.
		                	// Whether x plus w stays within 1 is not checked.
		                	if (x >= 0 && x <= 1 && y >= 0 && y <= 1 && w >= 0 && w <= 1 && h >= 0 && h <= 1) { 
		                		Rectangle2D.Double rectangle = new Rectangle2D.Double((Double) rect.get(0), (Double) rect.get(1), (Double) rect.get(2), (Double) rect.get(3));
		                  	  	brsr.setRectangle(rectangle);
		                	}
	                    }
                	}
                }
                if (barcodeType.containsKey(decodedStrings[4])) {
                	Object resval = barcodeType.get(decodedStrings[4]);
                	if (resval instanceof BarcodeThresholdMode) {
                		brsr.setThresholdMode(((BarcodeThresholdMode)resval));
                	}
                }
                if (barcodeType.containsKey(decodedStrings[2])) {
                	Object resval = barcodeType.get(decodedStrings[2]);
                	if (resval instanceof Number) {
                		brsr.setThresholdLevel(((Number)resval).intValue());
                	}
                }
                if (barcodeType.containsKey(ResultProp.BardecodeEngineParameters.name())) {
                  Object resval = barcodeType.get(ResultProp.BardecodeEngineParameters.name());
                  if (resval instanceof NativeObject) {
                    NativeObject params = (NativeObject) resval;
                   
                    // The raw cast lets the untyped entry set be iterated, and each key and value
                    // is stored as its toString form.
                    for (Map.Entry e : (Set<Map.Entry>) (Set) params.entrySet()) {
                    	brsr.getParameters().put(e.getKey().toString(), e.getValue().toString());
                    }
                  }
                }
                barcodeReaderSettings.add(brsr);
              }
            }
          // Logs the number of parsed configurations and their contents after the whole array has
          // been processed.
          logger.debug(new StringBuilder().append(decodedStrings[8]).append(barcodeReaderSettings.size()).append(decodedStrings[0]).append(barcodeReaderSettings.toString()).toString());
          }
        }
    } else {
      // Plain values such as strings, numbers or booleans are stored unchanged.
      this.returnValue = returnValue;
    }
  }


  /**
   * Returns the stored constant only when its own getResultProp matches the requested property, so
   * a constant stored under the wrong key yields the default.
   */
  public ScriptResultConsts get(ResultProp rp, ScriptResultConsts defaultValue) {
    if (nativeResult != null) {
      if (nativeResult.containsKey(rp.name())) {
        Object rv = nativeResult.get(rp.name());
        if (rv instanceof ScriptResultConsts) {
          ScriptResultConsts rsc = (ScriptResultConsts) rv;
          if (rsc.getResultProp() == rp) {
            return rsc;
          }
        }
      }
    }
    return defaultValue;
  }

  /**
   * A present but null value gives the default; any other value is read by asBoolean with the same
   * default.
   */
  public boolean getBoolean(ResultProp rp, boolean deflt) {
    if (nativeResult != null) {
      if (nativeResult.containsKey(rp.name())) {
        Object rv = nativeResult.get(rp.name());
        if (rv != null) {
          return asBoolean(rv, deflt);
        }
      }
    }
    return deflt;
  }

  /**
   * Null means continue. AbortOp or the Boolean.FALSE instance means abort. Any other value aborts
   * only when asBoolean reads it as false: an empty string aborts, while "TRUE" or an unreadable
   * value, which takes the default of true, lets the operation continue.
   */
  public boolean isAbortOp() {
    if (returnValue != null) {
      if (returnValue == ScriptResultConsts.AbortOp) {
        return true;
      }
      if (returnValue == Boolean.FALSE) {
        return true;
      }
      return !asBoolean(returnValue, true);
    }
    return false;
  }

  public Object getReturnValue() {
    return returnValue;
  }

  public boolean getAllowedExtensionsWarn() {
    return allowedExtensionsWarn;
  }

  public List<String> getFileBrowserVisibleTypes() {
    return fileBrowserVisibleTypes;
  }

  public Boolean isSuppressWarnDlg() {
    return suppressWarnDlag;
  }
  

  public List<BarcodeReaderConfiguration> getBarcodeReaderSettings() {
    return barcodeReaderSettings;
  }
  

  public Boolean isSwitchToScanActivity() {
	  return switchToScanActivity;
  }

  /**
   * Unwraps only NativeJavaObject, so native script values pass through unchanged.
   */
  private Object unwrap(Object obj) {
    if (obj instanceof NativeJavaObject) {
      obj = ((NativeJavaObject) obj).unwrap();
    }
    return obj;
  }

  /**
   * Booleans are returned directly. Text that parseBoolean accepts, case-insensitively "true",
   * gives true. The empty string or one table entry gives false. Anything else, including a null
   * object through the NullPointerException from toString, falls into the catch, which returns
   * defaultVal or, when that is null, rethrows the failure wrapped.
   */
  public static final Boolean asBoolean(Object obj, Boolean defaultVal) {
    try {
      if (obj instanceof Boolean) {
        return (Boolean) obj;
      }
      if (Boolean.parseBoolean(obj.toString())) {
        return true;
      }
      String str = obj.toString();
      if (str != null && (str.equalsIgnoreCase(decodedStrings[10]) || str.equals(""))) {
        return false;
      }
      throw new RuntimeException(decodedStrings[7]);
    } catch (Exception ex) {
      if (defaultVal == null) {
        throw new RuntimeException(ex);
      }
      return defaultVal;
    }
  }


  public Set<BarcodeType> getDetectBarcodeTypesWhileScanning() {
    return detectBarcodeTypesWhileScanning;
  }


  public Set<IPage.Side> getDetectBarcodesOnPageSides() {
    return detectBarcodesOnPageSides;
  }
  
  private static final String[] decodedStrings;

  // Decodes the string table: two encoded blocks of length-prefixed chunks, each chunk XORed with its block key
  static {
    // The table has a fixed capacity of eleven entries, indexed directly by the parsing code
    // above.
    String[] strings = new String[11];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    char chunkLength = '\u0011';
    // Starting at -1 lets the increment at the loop head step over the length character that
    // precedes each chunk.
    int pos = -1;
    int key = 198;
    boolean secondBlock = false;
    while (true) {
      pos++;
      char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
      for (int j = 0; j < chars.length; j++) {
        int mask;
        // The mask cycles through seven values by position within the chunk, and each character is
        // XORed with the block key combined with that mask.
        switch (j % 7) {
          case 0:
            mask = 27;
            break;
          case 1:
            mask = 113;
            break;
          case 2:
            mask = 191;
            break;
          case 3:
            mask = 24;
            break;
          case 4:
            mask = 168;
            break;
          case 5:
            mask = 168;
            break;
          default:
            mask = 228;
            break;
        }
        chars[j] = (char) (chars[j] ^ (key ^ mask));
      }
      // Interning makes equal decoded strings share one instance.
      strings[count++] = new String(chars).intern();
      pos += chunkLength;
      if (pos < dataLength) {
        // The character right after a chunk gives the length of the next chunk in the same block.
        chunkLength = data.charAt(pos);
        continue;
      }
      if (secondBlock) {
        break;
      }
      // Once the first block is used up, the same loop continues on the second block with its own
      // starting length and key.
      data = "";
      dataLength = data.length();
      chunkLength = '\u0012';
      pos = -1;
      key = 118;
      secondBlock = true;
    }
    decodedStrings = strings;
    // The logger is assigned last, after the table is complete.
    logger = Logger.getLogger(JobScriptResult.class);
  }
  }
