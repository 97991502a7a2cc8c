package daltetec.boxcrawler.config;

/**
 * The settings of a Box folder crawl, as a {@code BoxSourceConfiguration} holds them. The
 * crawl itself is not supported yet (see {@code BoxSource}), so it carries no settings of its own.
 */
public class Config {
}
