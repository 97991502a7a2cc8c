package scanserver.released;

import java.lang.reflect.Constructor;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import daltetec.model.release.ReleaseDestination;
import daltetec.model.release.ReleaseParam;

import scanserver.released.rdpi.ConfigurationException;
import scanserver.released.rdpi.LifecycleException;
import scanserver.released.rdpi.ReleaseDestinationConfiguration;
import scanserver.released.rdpi.ReleaseException;

/**
 * Handles the configuration, lifecycle, queue for a single release destination.
 * Manages a thread pool (sized by the implementation) which processes the actual release operations (calling the {@link scanserver.released.rdpi.ReleaseDestination release destination implementation}).
 */
class ReleaseHandler {

    /** used until RelDest is configured; afterwards, a sub-logger of this is used based on the RelDest name. */
    private static final Logger BASELOG = LogManager.getLogger(ReleaseHandler.class);

    /** Queue of item release runs waiting to be processed. */
    private final Queue<ItemReleaseRun> queue = new LinkedList<ItemReleaseRun>();

    /** Basic mutex used by all critical sections. */
    private final Lock mutex = new ReentrantLock();
    /** condition object signalled whenever an "interim" state (configuring, starting, stopping) is left. */
    private final Condition notInInterimState = mutex.newCondition();
    /** condition object signalled whenever a ReleaseThread is increasing {@link #activeThreads} or leaving queue handling (to finish). */
    private final Condition notReadyThreads = mutex.newCondition();
    /** condition object signalled whenever an item is enqueued or the handler is stopping. */
    private final Condition notEmptyQueue = mutex.newCondition();

    /** State of the instance. */
    private ReleaseHandlerState state = ReleaseHandlerState.INITIAL;
    /** The current configuration (entry). This variable is updated during configure(). */
    private ReleaseDestination relDestConfig = null;
    /** The current implementation. This variable is updated during configure(). */
    private scanserver.released.rdpi.ReleaseDestination relDestImpl;
    /** The subthreads. These threads pick up items from the queue and call the {@link #relDestImpl}. Allocated during configure(), created during start(). */
    private ReleaseThread[] threads;
    /** The number of ReleaseThreads that have started and not yet exited. */
    private int activeThreads = 0;

    /** Logger, with name referencing the Releasedestination if possible. Will be updated during configure(). */
    private Logger LOG = BASELOG;


    /**
     * Configures the release destination, reusing the current implementation instance if the configuration is unchanged.
     * @param relDestConfig  the release destination configuration
     * @throws ConfigurationException  configuration error
     * @throws ReleaseHandlerStateException  illegal state
     */
    void configure(ReleaseDestination relDestConfig) throws ConfigurationException {
        // set the interim state
        mutex.lock();
        // The caller holds the mutex here, so only one of configure(), start() and stop() can be
        // between its interim-state assignment and changeInterimState() at a time.
        try {
            waitOnInterimState();
            switch (state) {
            default:
                throw new ReleaseHandlerStateException(state);
            case INITIAL: // fall through
            case ERROR: // fall through
            case STOPPED:
                // The mutex is released after this so that class loading and the implementation's
                // configure() run without holding it. Other lifecycle calls block in
                // waitOnInterimState(), while enqueueItem() still accepts items.
                state = ReleaseHandlerState.CONFIGURING;
                break; // now it is safe to (re)configure the RelDest; other operations will have to wait until the interim state is left
            }
        } finally {
            mutex.unlock();
        }

        try {
            try {
                // A new instance is created when there is no previous configuration, when the
                // configuration differs, or when it has a higher version. Otherwise the existing
                // instance is configured again.
                if ((this.relDestConfig == null) || (this.relDestImpl == null) ||
                        !this.relDestConfig.equals(relDestConfig) ||
                        this.relDestConfig.getVersion() < relDestConfig.getVersion()) {
                    // If loading fails after this, relDestImpl stays null and the state becomes
                    // ERROR, so a later configure() creates a new instance.
                    this.relDestImpl = null; // if the implementation is different, we remove it before (re)instantiating, so that the old instance can be GCd earlier
                    // we create a new instance
                    try {
                        Class<?> relDestClass = Class.forName(relDestConfig.getReleaseHandlerClass());
                        Constructor<?> cons = relDestClass.getConstructor();
                        this.relDestImpl = (scanserver.released.rdpi.ReleaseDestination) cons.newInstance();

                    } catch (Exception ex) {
                        throw new ConfigurationException("Error while loading ReleaseDestination class", ex);
                    }
                }

                // configure instance and allocate threads
                this.relDestConfig = relDestConfig;
                LOG = LogManager.getLogger(ReleaseHandler.class.getName() + "(" + relDestConfig.getName() + ")");

                // This runs on every configure(), including when the previous instance is reused.
                relDestImpl.configure(new RelDestConfigImpl(relDestConfig), new ReleaseLogger(relDestConfig.getReleaseHandlerClass()));

                int maxConcurrentThreads = relDestImpl.getMaxConcurrentThreads();
                // Only the array is sized here. The threads themselves are created in start().
                // With a size of 0, start() waits for no threads.
                threads = new ReleaseThread[maxConcurrentThreads];

                if (LOG.isDebugEnabled()) {
                    LOG.debug("Release Destination was configured with " + relDestConfig.getParameters().size() + " parameters:");
                    for (ReleaseParam relParam : relDestConfig.getParameters()) {
                        String relParamValue = relParam.getClearTextValue();
                        if (relParamValue != null && relParamValue.contains("\n")) {
                            // Only the first line of a multi-line value is logged, e.g. "a\nb"
                            // becomes "a...".
                            relParamValue = relParamValue.substring(0, relParamValue.indexOf("\n")) + "...";
                        }
                        // Password values are logged as an empty string.
                        LOG.debug(String.format("%s=%s init=%s overridable=%s password=%s required=%s",
                                relParam.getName(), (relParam.isPassword() ? "" : relParamValue),
                                relParam.isInit(), relParam.isOverridable(), relParam.isPassword(), relParam.isRequired()));
                    }
                }
                // Configuration ends in STOPPED even if the previous state was ERROR. start() is
                // required before items are processed.
                changeInterimState(ReleaseHandlerState.STOPPED);

            } catch (Throwable t) {
                // Any other throwable is wrapped, so the outer catch can move every failure to
                // ERROR.
                if (t instanceof ConfigurationException) {
                    throw (ConfigurationException) t;
                }
                // convert to ConfigurationException
                throw new ConfigurationException(t);
            }
        } catch (ConfigurationException ex) {
            changeInterimState(ReleaseHandlerState.ERROR);
            throw ex;
        }

    }


    ReleaseDestination getConfiguration() {
        mutex.lock();
        try {
            // Only CONFIGURING is waited on, because STARTING and STOPPING do not change
            // relDestConfig.
            while (state == ReleaseHandlerState.CONFIGURING) {
                notInInterimState.awaitUninterruptibly();
            }
            return relDestConfig;
        } finally {
            mutex.unlock();
        }
    }


    /**
     * Starts the RelDest instance and its threads.
     * @throws LifecycleException  start error
     * @throws ReleaseHandlerStateException  illegal state
     */
    void start() throws LifecycleException {
        mutex.lock();
        try {
            waitOnInterimState();
            switch (state) {
            default:
                // INITIAL is rejected here, so configure() must succeed before start().
                throw new ReleaseHandlerStateException(state, ReleaseHandlerState.STARTED);
            case STARTED:
                return;
            case ERROR: // fall through
            case STOPPED:
                state = ReleaseHandlerState.STARTING;
                break; // now it is safe to start the RelDest; other operations will have to wait until the interim state is left
            }
        } finally {
            mutex.unlock();
        }

        try {
            try {
                // The implementation is started before any ReleaseThread exists, so release() is
                // never called on an unstarted instance. On failure the state becomes ERROR and no
                // threads are created.
                relDestImpl.start();

            } catch (Throwable t) {
                if (t instanceof LifecycleException) {
                    throw (LifecycleException) t;
                }
                // convert to LifecycleException
                throw new LifecycleException(t);
            }
        } catch (LifecycleException ex) {
            changeInterimState(ReleaseHandlerState.ERROR);
            throw ex;
        }
        // start the threads and wait until all of them are ready
        mutex.lock();
        try {
            for (int i = 0; i < threads.length; i++) {
                // New thread objects are created on each start(), because a Thread cannot be
                // started twice.
                threads[i] = new ReleaseThread(i + 1);
                // start the threads (they will only wait on state or enter loop)
                threads[i].start();
            }

            // we will check that the expected number of threads has started
            while (activeThreads < threads.length) {
                // Waiting releases the mutex, so the threads can increment activeThreads. They may
                // already take queued items while the state is STARTING.
                notReadyThreads.awaitUninterruptibly();
            }

            // At this point every thread has been counted as active.
            changeInterimState(ReleaseHandlerState.STARTED);

        } finally {
            mutex.unlock();
        }
    }


    /**
     * Stops the RelDest instance. Tries to stop its threads, waiting for them, but with a timeout. (Some threads may stay alive.)
     * @throws LifecycleException  stop error
     * @throws ReleaseHandlerStateException  illegal state
     */
    void stop() throws LifecycleException {
        mutex.lock();
        try {
            waitOnInterimState();
            switch (state) {
            default:
                throw new ReleaseHandlerStateException(state, ReleaseHandlerState.STOPPED);
            case STOPPED: // fall through
            case ERROR:
                // Stopping an already stopped or failed handler is a no-op.
                return;
            case STARTED:
                state = ReleaseHandlerState.STOPPING;

                // The waiting threads see STOPPING and leave their loop. Items still in the queue
                // stay there.
                notEmptyQueue.signalAll(); // wake possibly sleeping threads so that they can exit
                // now activeThreads will eventually drop to zero; after the timeout, the still running threads are interrupted

                Date deadline = new Date(System.currentTimeMillis() + 5000L);
                // The total wait is bounded by the single deadline, e.g. 5000 ms after entry,
                // however many wakeups occur.
                while (activeThreads > 0) {
                    LOG.debug(String.format("Currently active threads=%d, will wait up to %d ms", activeThreads, deadline.getTime() - System.currentTimeMillis()));
                    try {
                        // awaitUntil releases the mutex so that exiting threads can decrement
                        // activeThreads. It returns false once the deadline has passed.
                        if (!notReadyThreads.awaitUntil(deadline)) {
                            break; // the deadline has passed
                        }
                    } catch (InterruptedException ex) {
                        // ignore; we will get out of the loop once the activeThreads counter is zero or we hit the timeout
                    }
                }

                if (activeThreads > 0) {
                    // deal with the timeout by interrupting all remaining threads
                    for (Thread t : threads) {
                        // An interrupted thread exits only if release() throws with an
                        // InterruptedException at the root of its cause chain. Otherwise it may
                        // still be alive when stop() returns.
                        if (t.isAlive()) {
                            LOG.debug(String.format("Thread [%s] is still alive, we will interrupt it", t.getName()));
                            t.interrupt();
                        }
                    }
                }
                break;
            }
        } finally {
            mutex.unlock();
        }

        LifecycleException lcex = null;
        try {
            try {
                // The implementation is stopped outside the mutex, after the threads have been
                // asked to exit. Its error is held back so the state still ends in STOPPED.
                relDestImpl.stop();

            } catch (Throwable t) {
                if (t instanceof LifecycleException) {
                    throw (LifecycleException) t;
                }
                // convert to LifecycleException
                throw new LifecycleException(t);
            }
        } catch (LifecycleException ex) {
            lcex = ex;
        }
        // don't clear the fields (may be used for logging)

        changeInterimState(ReleaseHandlerState.STOPPED);
        // The queue is not cleared. Remaining items are processed after the next start().
        LOG.info(String.format("ReleaseHandler for release destination id=%d STOPPED with %d items in the queue",
                relDestConfig != null ? relDestConfig.getId() : -1L, queue.size()));

        if (lcex != null) {
            throw lcex;
        }
    }


    /**
     * Adds an item to the queue for release.
     * @param item  the item that will be released
     * @return   true iff the item was enqueued successfully
     */
    boolean enqueueItem(ItemReleaseRun item) {
        mutex.lock();
        try {
            // Unlike the lifecycle methods, this does not wait for an interim state to end.
            switch (state) {
            default:
                throw new ReleaseHandlerStateException(state);
            case ERROR: // fall through
            case STOPPED: // fall through
            case STOPPING:
                return false;
            case CONFIGURING: // fall through
            case STARTING:
                // log, but enqueue anyway
                LOG.warn("Release request while " + state + ", item: " + item.getItem().getName() + " of IndexClass " + item.getItem().getIndexClass().getName());
                // fall through
            case STARTED:
            }
            boolean success = queue.offer(item);
            if (success) {
                // A single item needs only one thread, so signal() is used rather than
                // signalAll().
                notEmptyQueue.signal(); // wake one of the threads (if any is waiting)
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Enqueued Item #" + item.getItem().getId() + " of IndexClass " + item.getItem().getIndexClass().getName() + " in Batch #" + item.getItem().getBatch().getId());
                }
            } else {
                LOG.warn("Unable to enqueue item " + item.getItem().getName() + " of IndexClass " + item.getItem().getIndexClass().getName());
            }
            return success;
        } finally {
            mutex.unlock();
        }
    }


    /**
     * Gets the state of this instance.
     * @return the state
     */
    ReleaseHandlerState getState() {
        mutex.lock();
        try {
            return state;
        } finally {
            mutex.unlock();
        }
    }


    /**
     * Gets the number of items in the queue.
     * @return the number of items in the queue
     */
    int getQueueLength() {
        mutex.lock();
        try {
            return queue.size();
        } finally {
            mutex.unlock();
        }
    }


    /**
     * Changes the state from one of the interim states to another state and wakes all sleeping threads.
     * @param toState  the new state
     */
    private void changeInterimState(ReleaseHandlerState toState) {
        mutex.lock();
        try {
            // Only interim states may be left this way. This keeps any two lifecycle operations
            // from overlapping.
            if (state == ReleaseHandlerState.CONFIGURING || state == ReleaseHandlerState.STOPPING || state == ReleaseHandlerState.STARTING) {
                state = toState;
                notInInterimState.signalAll();
            } else {
                throw new RuntimeException("ReleaseHandler not in an interim state: " + state);
            }

        } finally {
            mutex.unlock();
        }
    }


    /**
     * Waits for an interim state to end.
     */
    private void waitOnInterimState() {
        // The caller must hold the mutex. The wait releases it and ignores interrupts.
        while (state == ReleaseHandlerState.CONFIGURING || state == ReleaseHandlerState.STOPPING || state == ReleaseHandlerState.STARTING) {
            notInInterimState.awaitUninterruptibly();
        }
    }


    /**
     * A thread which handles calls to {@link scanserver.released.rdpi.ReleaseDestination#release(ItemReleaseRun)}
     * (one of multiple in a {@link ReleaseHandler}). The thread waits on the
     * {@link ReleaseHandler#notEmptyQueue} condition object.
     */
    private class ReleaseThread extends Thread {

        /**
         * Contructor, takes a thread #.
         * @param num  a descriptive thread number
         */
        ReleaseThread(int num) {
            super("ReleaseThread " + relDestConfig.getId() + " / " + num);
            // Daemon threads keep the JVM from being held open by threads that outlive the stop()
            // timeout.
            setDaemon(true);
        }

        @Override
        public void run() {
            LOG.debug("ReleaseThread starting");
            mutex.lock();
            try {
                // Counted before entering the loop, so start() can confirm that every thread is
                // running.
                ++activeThreads;
                notReadyThreads.signal();
            } finally {
                mutex.unlock();
            }

            while (true) {
                try {
                    ItemReleaseRun item = null;
                    mutex.lock();
                    try {
                        // Items are taken in STARTING as well as STARTED. The thread sleeps only
                        // while the queue is empty.
                        while (state == ReleaseHandlerState.STARTED || state == ReleaseHandlerState.STARTING) {
                            item = queue.poll();
                            if (item != null) {
                                break;
                            }
                            LOG.trace("Queue is empty, ReleaseThread will wait.");
                            notEmptyQueue.awaitUninterruptibly();
                        }
                        // Any state other than STARTED or STARTING ends the thread. This happens
                        // only after the mutex is released in the finally block.
                        if (state != ReleaseHandlerState.STARTED && state != ReleaseHandlerState.STARTING) {
                            break; // break out of processing loop and thread
                        }

                    } finally {
                        mutex.unlock();
                    }

                    Throwable relError = null;
                    try {
                        // release() runs without the mutex, so several threads release in parallel
                        // and enqueueItem() is not blocked.
                        relDestImpl.release(item);

                    } catch (Throwable t) {
                        Throwable innerCause = getInnerCause(t);
                        // An interrupt from stop() is recognised by the root cause. While the
                        // handler is running, it is reported as an ordinary release error.
                        if (innerCause instanceof InterruptedException) {
                            mutex.lock(); // the state is guarded by the mutex
                            try {
                                if (state == ReleaseHandlerState.STOPPING || state == ReleaseHandlerState.STOPPED) {
                                    LOG.warn("Export interrupted while shutdown, thread must exit immediately");
                                    break;
                                }
                            } finally {
                                mutex.unlock();
                            }
                            // otherwise treat it like any other release error
                        }
                        relError = new ReleaseException(String.format("[%s] Error exporting %s %d (name=%s) in node %d (of batch %d) to destination '%s'",
                                    ReleaseDaemon.instance().getReleaseInstanceInfo().getName(), item.getItemType(),
                                    item.getWnodeId(), item.getItem().getName(), item.getReleaseNodeId(), item.getBatchId(), item.getCurrentReleaseConfiguration().getDestination().getName()), t);
                        LOG.error(relError.getMessage(), t);
                    }
                    // call the post-release hook
                    try {
                        // The post-release hook runs for both success and failure. Its errors are
                        // logged and the thread goes on to the next item.
                        if (relError == null) {
                            ReleaseDaemon.instance().processItemRun(item);
                        } else {
                            ReleaseDaemon.instance().processItemRunError(item, relError);
                        }
                    } catch (ReleaseException ex) {
                        LOG.error("Error while post-release processing", ex);
                    }

                } catch (Throwable t) {
                    // log unexpected errors and keep the thread running
                    LOG.error("Unchecked exception / error", t);
                    // Any throwable, including an Error, is logged and the thread keeps taking
                    // items.
                    continue;
                }
            }

            mutex.lock();
            try {
                // The thread leaves the count only after it has left the loop, and the signal
                // wakes stop() waiting in awaitUntil.
                --activeThreads;
                notReadyThreads.signal();
            } finally {
                mutex.unlock();
            }

            LOG.debug("ReleaseThread exiting");
        } // run()

    } // class ReleaseThread


    /**
     * Returns the inner cause of a Throwable.
     * @param t  the outer throwable
     * @return   the inner throwable; or t if its cause was null
     */
    private static Throwable getInnerCause(Throwable t) {
        if (t != null) {
            // Follows the cause chain to its root, e.g. A caused by B caused by C gives C. Null
            // gives null.
            while (t.getCause() != null) {
                t = t.getCause();
            }
        }
        return t;
    }


    /**
     * inner class implementing the configuration-data provider, letting the impl access the release destination configuration.
     */
    private static class RelDestConfigImpl implements ReleaseDestinationConfiguration {

        private final ReleaseDestination relDest;
        private final Map<String, String> relDestParams;

        private RelDestConfigImpl(ReleaseDestination relDest) {
            this.relDest = relDest;
            // Values are copied once into a map. If two parameters share a name, the later one
            // wins.
            List<ReleaseParam> params = relDest.getParameters();
            relDestParams = new HashMap<String, String>(params.size());
            for (ReleaseParam param : params) {
                String paramValue = param.getClearTextValue();
                relDestParams.put(param.getName(), paramValue);
            }
        }

        @Override
        public String getParameter(String name) {
            return relDestParams.get(name);
        }

        @Override
        public Map<String, String> getParameters() {
            // A copy is returned, so the implementation cannot change the stored parameters.
            return new HashMap<String, String>(relDestParams);
        }
    }

}
