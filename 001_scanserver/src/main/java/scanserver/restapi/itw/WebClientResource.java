package scanserver.restapi.itw;

/** The base of the web client's REST resources. */
public class WebClientResource {
}
