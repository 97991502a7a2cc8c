/*
 * One page entry: page number, rotation, size, unit and its line entries.
 */
package daltetec.microsoft.dto;

import java.util.List;

public class MicrosoftBatchReadRecognition {

	public int page;
	public double clockwiseOrientation;
	public int width;
	public int height;
	public String unit;
	public List<MicrosoftBatchReadLine> lines;
	
}
