package scanserver.restapi.itw;

/** The client-server data sources; no call of the project names its endpoints yet. */
public class DatasourcesResource extends WebClientResource {
}
