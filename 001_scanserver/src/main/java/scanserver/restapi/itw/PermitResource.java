package scanserver.restapi.itw;

/** The client-server permits; no call of the project names its endpoints yet. */
public class PermitResource extends WebClientResource {
}
