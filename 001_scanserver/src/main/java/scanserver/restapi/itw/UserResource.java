package scanserver.restapi.itw;

/** The client-server users; no call of the project names its endpoints yet. */
public class UserResource extends WebClientResource {
}
