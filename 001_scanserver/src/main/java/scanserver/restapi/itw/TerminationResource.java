package scanserver.restapi.itw;

/** The web client's termination calls; no call of the project names its endpoints yet. */
public class TerminationResource extends WebClientResource {
}
