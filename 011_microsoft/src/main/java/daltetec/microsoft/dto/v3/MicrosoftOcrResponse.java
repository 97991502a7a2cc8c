/*
 * Outermost object: a status string plus the nested analysis result.
 */
package daltetec.microsoft.dto.v3;

public class MicrosoftOcrResponse {

    public String status; // todo enum?
    public MicrosoftOcrAnalyzeResult analyzeResult;
}
