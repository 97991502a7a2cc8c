/*
 * Runs the monitor's background loop. Each pass either pings or, when the monitor isn't running or
 * the ping returns 406, connects again; it then updates the monitor and sleeps retryMinutes. A
 * successful connect marks the monitor running and reads the license for view-only mode and the
 * allowed error time. Any success resets the remaining time to maxErrorMillis. Failures shrink the
 * time left since the last success, and at zero the monitor stops running and the client
 * disconnects, so the next pass reconnects. The loop ends when stop clears active and interrupts
 * the sleep.
 */
package com.miriria.tc.util;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.apache.log4j.Logger;

import scanclient.AppConfig;

import daltetec.licensing.License;
import daltetec.licensing.LicenseAttribute;

import scanclient.gui.model.UserPermissions;

class PingTask implements Runnable
{
    final PingClient client;
    final PingMonitor monitor;
    PingTask(PingMonitor monitor, PingClient client)
    {
        this.monitor = monitor;
        this.client = client;
    }

    @Override
    public void run()
    {
        Logger logger = PingMonitor.logger;
        // Publishing this thread and the client lets stop interrupt and close them.
        monitor.worker = Thread.currentThread();
        monitor.client = client;
        AppConfig.setPingClient(monitor.client);        
        // Set before the loop starts; once stop clears it, the loop exits after the current pass.
        monitor.active = true;
        while (monitor.active)
        {
            int status = 0;
            boolean ok = false;
            boolean recheck = false;
            try
            {
                if (monitor.running)
                {
                    // Gives an HTTP status; only 200 counts as success.
                    status = monitor.client.ping();
                    ok = status == HttpURLConnection.HTTP_OK;
                    logger.info(strings[9] + (ok?strings[1]:strings[4]));
                    // NOT_ACCEPTABLE (406) leads to a new connect below.
                    if (status == HttpURLConnection.HTTP_NOT_ACCEPTABLE)
                        recheck = true;
                }
                else
                {
                    // When the monitor isn't running, as on the first pass after start or after a
                    // timeout, the pass always goes through connect.
                    recheck = true;
                }

                if (recheck)
                {
                    status = monitor.client.connect();
                    ok = status == HttpURLConnection.HTTP_OK;
                    logger.info(strings[0] + (ok?strings[1]:strings[4]));
                }
            }
            catch (IOException ex)
            {
                // An IO failure counts as a failed pass, the same as a status other than 200.
                logger.error(strings[5]+ex);
                ok = false;
            }
                        
            long t = System.currentTimeMillis();
            if (ok)
            {
                monitor.lastSuccessTime = t;
                
                if (recheck)
                {
                    // Only a connect, not a plain ping, sets running true and reads the license
                    // again.
                    monitor.setRunning(true);
                    License license = monitor.client.getLicense();
                    // Defaults to false when the attribute is absent; this code only turns
                    // view-only on and never turns it off.
                    if ((Boolean)license.getAttribute(LicenseAttribute.VIEW_ONLY, false))
                    {
                        if  (!UserPermissions.getInstance().isViewOnly())
                        {
                            logger.warn(strings[7]);
                        }
                        
                        UserPermissions.getInstance().setViewOnly(true);
                    }
                   
                    // The license gives minutes, so 5 becomes 300000 ms; without it the default is
                    // 10 minutes.
                    monitor.maxErrorMillis = (Integer)license.getAttribute(LicenseAttribute.MAX_PING_ERROR_TIME_MINUTES, monitor.defaultTimeoutMinutes)*60*1000;
                }
                monitor.setRemainingRetries(monitor.maxErrorMillis);
            }
            else
            {
                // With maxErrorMillis 600000 and the last success 240000 ms ago, 360000 remains.
                // With no success yet it is 0, so a failing first pass, before idle is set,
                // disconnects at once.
                int remaining = monitor.lastSuccessTime > 0l ? ((int)(monitor.lastSuccessTime-t)) + monitor.maxErrorMillis : 0;
                monitor.setRemainingRetries(remaining);

                // Once idle and already not running, repeated failed reconnects stay quiet and
                // don't disconnect again.
                if (monitor.idle && !monitor.running)
                {
                    // Don't log anything
                }
                else if (monitor.remainingRetries <= 0)
                {
                    // Logs the seconds since the last success.
                    logger.info(strings[8] + (t-monitor.lastSuccessTime)/1000l +strings[6]);
                    monitor.setRunning(false);
                    monitor.client.disconnect();
                }
            }
            
            // Marks that at least one pass has finished; setRunning and the check above depend on
            // it.
            monitor.idle = true;
            try
            {
                // 1 minute, so 60000 ms by default; the interrupt from stop ends the sleep early.
                Thread.sleep(monitor.retryMinutes*60*1000);
            }
            catch (InterruptedException ex)
            {
                logger.debug(strings[2]);
            }
        }
        logger.debug(strings[3]);
    }

    private static final String[] strings;

    // Decodes the string table; each block after the first starts with its own length.
    static {
        String[] unobfStrings = new String[10];
        String obfuscated = "";
        int unobfIndex = 0;
        int keylength = obfuscated.length();
        int blockSize = 41;
        int position = -1;
        int key = 120;
        boolean lastPart = false;
        while (true) {
            position++;
            String substring = obfuscated.substring(position, position + blockSize);
            char[] toCharArray = substring.toCharArray();
            // Each char is XORed with key XOR a mask picked by its index mod 7.
            for (int i = 0; i < toCharArray.length; i++) {
                int mask;
                switch (i % 7) {
                case 1:
                    mask = 119;
                    break;
                case 2:
                    mask = 207;
                    break;
                case 3:
                    mask = 92;
                    break;
                case 4:
                    mask = 93;
                    break;
                case 5:
                    mask = 95;
                    break;
                case 0:
                    mask = 222;
                    break;
                default:
                    mask = 156;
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
            // The second source has its own key and starting size; the loop ends after that source
            // is read.
            if (lastPart)
                break;
            obfuscated = "";
            keylength = obfuscated.length();
            blockSize = 33;
            position = -1;
            key = 76;
            lastPart = true;
        } 
        strings = unobfStrings;
    }
}
