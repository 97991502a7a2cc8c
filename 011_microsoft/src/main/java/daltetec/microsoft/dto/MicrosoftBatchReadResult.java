/*
 * Top-level holder pairing a status string with a list of per-page recognition entries.
 */
package daltetec.microsoft.dto;

import java.util.List;

public class MicrosoftBatchReadResult {

	public String status;
	public List<MicrosoftBatchReadRecognition> recognitionResults;
	
}
