/*
 * Daemon thread that waits up to ten seconds, calls HeartBeater.heartBeat and hands the returned
 * notifications to EventConsumer. It repeats this until stopRunning clears the flag. The wait and
 * the flag checks share the thread's own monitor, so stopRunning can wake a waiting thread and the
 * loop exits without finishing the wait. A failure in one beat is logged and the loop carries on.
 * The thread name and log texts come from TEXTS.
 */
package scanclient.model.remote;

import java.util.List;

import org.apache.log4j.Logger;

import scanclient.model.notification.UserNotification;

/**
 * Thread that triggers a heartbeat in regular intervals
 *
 */
class HeartBeatThread extends Thread {

    private static final Logger LOG = Logger.getLogger(HeartBeatThread.class);


    private final HeartBeater beater;
    private final EventConsumer eventConsumer;
    /**
     * Read and written only inside synchronized(this), which also makes the change visible across
     * threads.
     */
    private boolean shouldRun = true;
    /**
     * Index use: 1 is the thread name, 7 is the stop request, 6 is logged before a beat and 3
     * after a successful one, 4 and 5 surround the event count, 2 is the error, and 0 is the exit.
     */
    private static final String[] TEXTS;

    // decodes the obfuscated text table, which is stored in two encoded blocks
    static {
        String[] decoded = new String[8];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\u001b';
        int pos = -1;
        int seed = 236;
        boolean secondBlock = false;
        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 32;
                        break;
                    case 1:
                        mask = 167;
                        break;
                    case 2:
                        mask = 167;
                        break;
                    case 3:
                        mask = 91;
                        break;
                    case 4:
                        mask = 153;
                        break;
                    case 5:
                        mask = 179;
                        break;
                    default:
                        mask = 117;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (seed ^ mask));
            }
            // Each chunk becomes the next entry, so indices follow chunk order across both blocks.
            decoded[count++] = new String(chars).intern();
            // When the first block runs out, the loop switches once to the second block with its
            // own chunk length and seed. After the second block, it stops.
            if ((pos += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            secondBlock = true;
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = '\u0012';
            pos = -1;
            seed = 178;
        }
        TEXTS = decoded;
    }


    HeartBeatThread(HeartBeater beater, EventConsumer eventConsumer) {
        super(TEXTS[1]);
        this.beater = beater;
        this.eventConsumer = eventConsumer;
        setDaemon(true); // yes, stop after program finished
    }

    /**
     * Called from the heartbeat thread itself, no notify is needed because that thread cannot be
     * waiting. A beat already in progress is not cut short; the loop ends at the next flag check.
     */
    void stopRunning() {
        synchronized (this) {
            LOG.info(TEXTS[7]);
            shouldRun = false;
            if (currentThread() != this)
                notify();
        }
    }


    @Override
    public void run() {
        while(true) {
            // first sleep, then connect
            synchronized (this) {
                // immediately exit on stop hint
                if (!shouldRun) break;
                try {
                    // wait releases the monitor so stopRunning can take it. A timeout, notify,
                    // interrupt or spurious wakeup all lead to the flag re-check. Interrupts alone
                    // never stop the thread.
                    wait(10 * 1000);
                } catch (InterruptedException e) {
                    // ignore
                }
                // immediately exit on stop hint
                if (!shouldRun) break;
            }

            try {
                LOG.debug(TEXTS[6]);

                // the actual heartbeat call and result handling of events
                List<UserNotification> events = beater.heartBeat();
                if(LOG.isDebugEnabled()) {
                    if(events.size() > 0)
                        LOG.debug(TEXTS[4] + events.size() + TEXTS[5]);
                }
                // Runs on this thread, so a slow consumer delays the next beat. The ten-second
                // wait starts only after it returns.
                eventConsumer.consumeEvents(events);

                LOG.debug(TEXTS[3]);

            } catch (Throwable t) {
                // Catching Throwable keeps the loop alive through any failure in heartBeat or
                // consumeEvents.
                LOG.error(TEXTS[2], t);
            }
        }

        // Reached only through one of the two breaks.
        LOG.info(TEXTS[0]);
    }


    //
    // Inner classes
    //


    /**
     * Performs the heartbeat and returns the received notifications
     */
    interface HeartBeater {

        /**
         * @return The notifications received by the heartbeat
         */
        List<UserNotification> heartBeat();
    }

    /**
     * Consumes the notifications returned by {@link HeartBeater#heartBeat()}
     */
    interface EventConsumer {

        void consumeEvents(List<UserNotification> events);
    }

}
