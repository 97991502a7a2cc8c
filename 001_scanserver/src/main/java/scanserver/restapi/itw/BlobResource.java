package scanserver.restapi.itw;

/** The web client's page blobs (WBlob, WRendBlob); no call of the project names its endpoints yet. */
public class BlobResource extends WebClientResource {
}
