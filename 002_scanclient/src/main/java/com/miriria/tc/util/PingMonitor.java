/*
 * Keeps one lazily created monitor that tracks whether a ping client is connected and how much
 * error time is left, and publishes both as bound property changes. start launches a daemon thread
 * running a PingTask, which writes the worker, client, idle, running, lastSuccessTime and
 * maxErrorMillis fields directly and calls setRunning and setRemainingRetries. stop reverses this:
 * it clears active, interrupts and joins that thread, then closes the client. Listeners register
 * per property, and events go out through a SwingPropertyChangeSupport. The property names and log
 * texts come from a string table built in the static initializer.
 */
package com.miriria.tc.util;

import java.beans.PropertyChangeListener;
import java.io.IOException;

import javax.swing.event.SwingPropertyChangeSupport;

import org.apache.log4j.Logger;

import scanclient.comm.Obf;

public class PingMonitor
{
    /**
     * Both are assigned from the string table at class initialisation and serve as the keys for
     * listener registration and for fired events.
     */
    public final static String runningProperty;
    public final static String countProperty;
    
    static Logger logger = Logger.getLogger(PingMonitor.class);
    
    private static PingMonitor instance = null;
    
    /**
     * Creates the single instance on the first call; the private constructor keeps other code from
     * making more.
     */
    public static PingMonitor getInstance()
    {
        if (instance == null)
            instance = new PingMonitor();
        
        return instance;
    }
   
    @Obf
    private SwingPropertyChangeSupport changeSupport = new SwingPropertyChangeSupport(this, true);
    
    private PingMonitor() {}
    
    /**
     * With running set, the worker pings on its next pass instead of calling connect.
     */
    public void enable()
    {
        running = true;
    }
    
    @Obf
    public void start(PingClient client)
    {
        // Clearing running makes the new task's first pass call connect rather than ping.
        running = false;
        
        if (client == null)
            return;
        
        // The task, not this method, stores worker and client on the monitor once it starts
        // running, so a stop issued before then returns early.
        Thread t = new Thread(new PingTask(this, client));
        t.setName(strings[4]);
        // A daemon thread does not keep the JVM alive on exit.
        t.setDaemon(true);
        t.start();
    }
    
    public void stop()
    {
        if (client == null)
            return;
        
        if(worker == null || !active)
            return;
        
        active = false;
        // The interrupt wakes the worker from its sleep, and with active false its loop ends; join
        // waits for that before the client is closed.
        worker.interrupt();
        try
        {
            worker.join();
        }
        catch (InterruptedException ex)
        {
            // OK to ignore.
        }
        
        try
        {
            client.close();
        }
        catch (IOException ex)
        {
            logger.error(strings[2]+ex);
        }
        setRunning(false);
     }
    
    @Obf volatile boolean running = false;
    public boolean isRunning()
    {
        return running;
    }    

    final void setRunning(boolean running)   
    {
        // Once a pass has finished (idle true), an unchanged value is ignored; before that, old is
        // sent as null, and a null old value always fires the event, even when the value is
        // unchanged.
        if (this.running == running && idle)
            return;
        
        Boolean old = idle ? this.running : null;
        Boolean n = running;
        this.running = n;
        
        logger.debug(String.format(strings[1], runningProperty, old, n));        
        changeSupport.firePropertyChange(runningProperty, old, n);
        
    }
    
    @Obf PingClient client=null;
    
    @Obf boolean idle = false;

    @Obf Thread worker = null;
    @Obf volatile boolean active = true;
    /**
     * Zero means there has been no success yet; PingTask then treats the remaining time as 0.
     */
    @Obf long lastSuccessTime = 0L;
    
    /**
     * retryMinutes is the sleep between passes; defaultTimeoutMinutes sets maxErrorMillis unless
     * the license gives another value.
     */
    static int retryMinutes = 1;
    static int defaultTimeoutMinutes = 10;

    @Obf int remainingRetries = 0;
    
    public int getRemainingRetries()
    {
        return remainingRetries;
    }
    
    
    /**
     * PingTask passes milliseconds left before the error limit. Negative values clamp to 0, and
     * the count event fires only when the value drops, so the reset to maxErrorMillis after a
     * success fires nothing.
     */
    void setRemainingRetries(int retries)
    {
        if (retries < 0) retries = 0;
        int old = remainingRetries;
        remainingRetries = retries;
        if (old > remainingRetries){
            logger.debug(String.format(strings[5], countProperty, old, remainingRetries));
            changeSupport.firePropertyChange(countProperty, old, remainingRetries);
        }
    }

    /**
     * By default 10*60*1000 = 600000 ms.
     */
    @Obf int maxErrorMillis = defaultTimeoutMinutes*60*1000;
    
    
    public boolean isIdle()
    {
        return idle;
    }

    public void addRunningListener(PropertyChangeListener listener) 
    {
        changeSupport.addPropertyChangeListener(runningProperty, listener);
    }

    public void removeRunningListener(PropertyChangeListener listener) 
    {
        changeSupport.removePropertyChangeListener(runningProperty, listener);
    }
    
    public void addCountListener(PropertyChangeListener listener) 
    {
        changeSupport.addPropertyChangeListener(countProperty, listener);
    }

    public void removeCountListener(PropertyChangeListener listener) 
    {
        changeSupport.removePropertyChangeListener(countProperty, listener);
    }
    
    private static final String[] strings;

    // Decodes the string table; each block after the first starts with its own length.
    static {
        String[] unobfStrings = new String[6];
        String obfuscated = "";
        int unobfIndex = 0;
        int keylength = obfuscated.length();
        int blockSize = 20;
        int position = -1;
        int key = 13;
        boolean lastPart = false;
        while (true) {
            position++;
            String substring = obfuscated.substring(position, position + blockSize);
            char[] toCharArray = substring.toCharArray();
            // Each char is XORed with key XOR a mask picked by its index mod 7, and the cycle
            // restarts with every block.
            for (int i = 0; i < toCharArray.length; i++) {
                int mask;
                switch (i % 7) {
                case 1:
                    mask = 251;
                    break;
                case 2:
                    mask = 209;
                    break;
                case 3:
                    mask = 212;
                    break;
                case 4:
                    mask = 142;
                    break;
                case 5:
                    mask = 107;
                    break;
                case 0:
                    mask = 107;
                    break;
                default:
                    mask = 3;
                }
                toCharArray[i] = (char)(toCharArray[i] ^ (key ^ mask));
            } 
            substring = new String(toCharArray);
            substring = substring.intern();
            unobfStrings[unobfIndex++] = substring;
            position += blockSize;
            if (position < keylength) {
                blockSize = obfuscated.charAt(position);
                continue;
            }
            // When the first source is used up, a second one is read with its own key and starting
            // block size; the loop ends when that one is used up too.
            if (lastPart)
                break;
            obfuscated = "";
            keylength = obfuscated.length();
            blockSize = 20;
            position = -1;
            key = 159;
            lastPart = true;
        } 
        strings = unobfStrings;
        // Entries 3 and 0 of the table become the property names.
        runningProperty = strings[3];
        countProperty = strings[0];
    }
}
