package scanserver.restapi.itw;

/** The web client's key-value storage (StorageEntry); no call of the project names its endpoints yet. */
public class GlobalStorageResource extends WebClientResource {
}
