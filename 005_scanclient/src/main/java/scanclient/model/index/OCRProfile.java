/*
 * Recognition profile whose type reports as OCR, with no settings of its own.
 */
package scanclient.model.index;

public class OCRProfile extends RecognitionProfile {

	@Override
	public RecognitionProfileType getType() {
		return RecognitionProfileType.OCR;
	}

}
