package daltetec.util;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import scanclient.util.Pair;

/**
 * stop watch utility class
 *
 * NOTE: this class is not thread-safe
 */
public class StopWatch {
	
    private Map<String, Pair<Long, Long>> map = new HashMap<String, Pair<Long, Long>>();

    /**
     * start the watch(es) 
     * 
     * @param timerName name of the watch(es) to start
     */
    public void start(String ... timerName) {
        // One timestamp is shared, so all named timers start together. Values are wall-clock
        // milliseconds.
        final long startTime = new Date().getTime();
        
        for (String t : timerName) {
        	// Starting an existing name discards its previous times and resets its stop value to
        	// 0.
        	map.put(t, new Pair<Long, Long>(startTime, 0L));
        }
    }

    /**
     * stop the watch(es)
     * 
     * @param timerName name of the watch(es) to stop
     */
    public long stop(String ... timerName) {
        final long stopTime = new Date().getTime();
        long t = 0L;
        
        for (String timer : timerName) {
        	if (map.containsKey(timer)) {
	            final Pair<Long, Long> startStopTime = map.get(timer);
	            final Pair<Long, Long> newStartStopTime = new Pair<Long, Long>(startStopTime.getA(), stopTime); 
	            map.put(timer, newStartStopTime);
	            // Names never started are skipped. The value returned is for the last known name
	            // given, or 0 if none was known.
	            t = stopTime - startStopTime.getA();
        	}
        }
        
        return t;
    }
    
    public void stopAll() {
    	Set<String> names = map.keySet();
    	
    	// The keys are copied to an array because stop() calls map.put while running.
    	stop(names.toArray(new String[names.size()]));
    }

    /**
     * remove the watch 
     * 
     * @param timerName name of the watch to remove
     */
    public void remove(String timerName) {
    	map.remove(timerName);
    }

    @Override
    public String toString() {       
    	
        StringBuilder sb = new StringBuilder("Timer: ");
        
        for (Map.Entry<String, Pair<Long, Long>> e : map.entrySet()) {   
        	final long stopTime = e.getValue().getB() != 0L ? e.getValue().getB() : new Date().getTime();
        	sb.append(String.format("%s: %d msec", e.getKey(), stopTime - e.getValue().getA()));
        }
        
        return sb.toString();
    }
}
