/*
 * Internal contract that builds a Batch from a given XML file using the supplied ImportEngine,
 * reporting failures as BatchProviderException.
 */
package scanserver.importd.sources.providers.internal;

import com.miriria.importd.sources.ImportEngine;

import java.io.File;

import scanclient.model.Batch;

import scanserver.importd.sources.providers.BatchProviderException;

public interface XmlDocumentSourceBatchProviderIntern {
	public Batch getBatch(File xmlFile, ImportEngine importEngine) throws BatchProviderException;
}
