/*
 * Innermost entry: a word's box coordinates and text, with confidence kept as a string.
 */
package daltetec.microsoft.dto;

import java.util.List;

public class MicrosoftBatchReadWord {

	public List<Integer> boundingBox;
	/**
	 * 字符内容
	 */
	public String text;
	public String confidence;
	
}
