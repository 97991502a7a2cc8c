/*
 * Barcode recognition profile that reports its type as PATCHCODE.
 */
package scanclient.model.index;

public class PatchCodeRecognitionProfile extends BarcodeRecognitionProfile {
	@Override
	public RecognitionProfileType getType() {
		return RecognitionProfileType.PATCHCODE;
	}

}
