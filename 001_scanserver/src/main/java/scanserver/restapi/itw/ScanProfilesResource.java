package scanserver.restapi.itw;

/** The scan profiles of the web client; no call of the project names its endpoints yet. */
public class ScanProfilesResource extends WebClientResource {
}
