package scanserver.restapi.itw;

/** The web client's service calls; no call of the project names its endpoints yet. */
public class ItwServiceResource extends WebClientResource {
}
