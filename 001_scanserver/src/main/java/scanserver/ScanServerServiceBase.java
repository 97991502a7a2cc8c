package scanserver;

/** The base of {@link ScanServerService}: the common service base; the service holds nothing to release at shutdown. */
public abstract class ScanServerServiceBase extends BaseServerService {

    @Override
    public void shutdown() {
    }
}
