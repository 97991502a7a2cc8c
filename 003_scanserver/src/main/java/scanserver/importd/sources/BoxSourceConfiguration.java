/*
 * Configuration for BoxSource: it names that class as its implementation and supplies the Box
 * crawler settings from which BoxSource builds its BoxManager.
 */
package scanserver.importd.sources;

import com.miriria.importd.sources.PollingDocumentSourceConfiguration;

import daltetec.boxcrawler.config.Config;

/**
 * Holds configuration of {@link BoxSource}.
 */
public class BoxSourceConfiguration extends PollingDocumentSourceConfiguration{

    private Config boxcrawlerConfig;  
    
    @Override
    public String getUniqueResourceId() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getDocumentSourceClassName() {
        return "scanserver.importd.sources.BoxSource";
    }

    public Config getBoxCrawlerConfig() {
        return this.boxcrawlerConfig;
    }
    
}
