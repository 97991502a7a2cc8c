/*
 * Tracks named wall-clock intervals in milliseconds, each kept in one map as a start/end pair.
 * start records the current time with end 0; stop sets the end and keeps the start; toString
 * prints end minus start per name in the map's unordered iteration.
 */
package daltetec.cognition.util;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import scanclient.util.Pair;

public class Timer
{
    Map<String, Pair<Long, Long>> timers = new HashMap<>();

    public Timer()
    {
    }

    public void start(String... timerNames)
    {
        long status = new Date().getTime();
        for (String timerName : timerNames)
        {
            // Restarting an existing name overwrites its earlier interval.
            timers.put(timerName, new Pair<>(status, 0L));
        }
    }

    /**
     * Unknown names are skipped; returns the elapsed time of the last known name given, or 0 if
     * none, e.g. started at 1000 and stopped at 1250 gives 250.
     */
    public long stop(String... timerNames)
    {
        long elapsed = 0;
        long status = new Date().getTime();
        for (String timerName : timerNames)
        {
            if (timers.containsKey(timerName))
            {
                Pair<Long, Long> timer = timers.get(timerName);
                timers.put(timerName, new Pair<>(timer.getA(), status));
                elapsed = status - timer.getA();
            }
        }
        return elapsed;
    }

    public void stopAll()
    {
        Set<String> keys = timers.keySet();
        // The keys are copied to an array first; stop only replaces values of existing keys.
        stop(keys.toArray(new String[keys.size()]));
    }

    public void remove(String key)
    {
        timers.remove(key);
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("Timer: ");
        for (Map.Entry<String, Pair<Long, Long>> entry : timers.entrySet())
        {
            sb.append(String.format("%s: %d msec / ", entry.getKey(), entry.getValue().getB() - entry.getValue().getA()));
        }
        return sb.toString();
    }
}
