package scanserver.restapi.itw;

/** The web client's extensions; no call of the project names its endpoints yet. */
public class ItwExtensionResource extends WebClientResource {
}
