package scanserver.dispatcher.core.operations;

import java.io.File;
import java.util.List;

import daltetec.licensing.volumelic.FeatureType;

import scanserver.dispatcher.Operation;
import scanserver.dispatcher.licensing.FeatureTokenAcquirer;

/** Classifies the pages of a document (or the document, or splits it) by the Skilja engine. */
public class SkiljaClassifyOperation extends Operation<List<File>, List<SkiljaClassificationOutput>, SkiljaConfiguration> {
    public static final String OP_ID = "SkiljaClassify";

    public SkiljaClassifyOperation(List<File> files, SkiljaConfiguration skiljaConfiguration) {
        super(OP_ID, files, skiljaConfiguration);
        this.setRequiredTokens(1);
        this.setTokenFeature(FeatureType.CLASSIFICATION.name());
        this.setTokenAcquirerId(new FeatureTokenAcquirer().getAcquirerUniqueName());
    }
}
