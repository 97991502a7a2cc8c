package daltetec.google;

/** The account of the Google Cloud Vision OCR: the project and its API key. */
public class GoogleOcrConfig {

    private final String projectId;
    private final String apiKey;

    public GoogleOcrConfig(String projectId, String apiKey) {
        this.projectId = projectId;
        this.apiKey = apiKey;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getApiKey() {
        return apiKey;
    }
}
