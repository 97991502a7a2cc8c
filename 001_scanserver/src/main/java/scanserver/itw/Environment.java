package scanserver.itw;

/** The kind of deployment the web-client server runs in: beside a scan server, or on its own. */
public enum Environment {
    CLIENTSERVER,
    TRANSACTIONAL
}
