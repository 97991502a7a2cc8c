/*
 * Cache loader that parses registration train data from its file when the cache misses, so a cache
 * keyed by file reads each file only on a miss.
 */
package scanserver.dispatcher.core;

import com.google.common.cache.CacheLoader;

import java.io.File;

import daltetec.cognition.registration.RegistrationTrainData;

class RegistrationTrainDataLoader extends CacheLoader<File, RegistrationTrainData> {
    final DispatcherWorker worker;

    RegistrationTrainDataLoader(DispatcherWorker dispatcherWorker) {
        super();
        this.worker = dispatcherWorker;
    }

    @Override
    public RegistrationTrainData load(File file) throws Exception {
        return RegistrationTrainData.readFromFile(file);
    }
}
