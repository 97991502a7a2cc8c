/*
 * Stand-in for the threshold mode of the DTK barcode engine's Java interface (a Windows library
 * that is not available here): the two modes its callers name.
 */
package dtkbarcode;

public enum ThresholdModeEnum {
    TM_Automatic, TM_Fixed
}
