package scanserver.restapi.itw;

/** The OCR data of the web client's page blobs (OCRData); no call of the project names its endpoints yet. */
public class BlobOcrResource extends WebClientResource {
}
