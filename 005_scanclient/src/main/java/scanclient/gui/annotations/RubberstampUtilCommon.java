package scanclient.gui.annotations;

/**
 * Constants for rubber stamp annotations.
 */
public class RubberstampUtilCommon {
  // Default stamp values, separated by '|'
  public static final String DEFAULT_STAMPS_EN = "APPROVED|AUTHORIZED|BANNED|CENSORED|DENIED|OK|PASS|QUALITY|REJECTED|SOLD";
}
