package daltetec.boxcrawler.box;

import daltetec.boxcrawler.config.Config;

/**
 * The polling Box crawler that {@code BoxSource} creates. {@code BoxSource} is not supported
 * yet, and nothing calls the crawler beyond creating it.
 */
public class BoxManager {

    /**
     * How the crawler's own database is prepared when it starts.
     */
    public enum DB_INIT_MODE {
        DEFAULT
    }

    private final DB_INIT_MODE dbInitMode;
    private final boolean standalone;
    private final Config config;

    public BoxManager(DB_INIT_MODE dbInitMode, boolean standalone, Config config) {
        this.dbInitMode = dbInitMode;
        this.standalone = standalone;
        this.config = config;
    }
}
