/*
 * Holds one line's integer box coordinates, its text and its word entries.
 */
package daltetec.microsoft.dto;

import java.util.List;

public class MicrosoftBatchReadLine {

	public List<Integer> boundingBox;
	public String text;
	public List<MicrosoftBatchReadWord> words;
	
}
