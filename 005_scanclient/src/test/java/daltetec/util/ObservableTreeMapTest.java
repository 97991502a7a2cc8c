/*
 * Checks that an ObservableTreeMap built from a hash map orders its entries by key, so toString
 * lists "a" before "b" even though "b" was put first.
 */
package daltetec.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ObservableTreeMapTest {

    @Test
    void builtFromAHashMapHoldsItsEntriesInKeyOrder() {
        Map<String, Integer> source = new HashMap<String, Integer>();
        source.put("b", 2);
        source.put("a", 1);
        ObservableTreeMap<String, Integer> map = new ObservableTreeMap<String, Integer>(source);
        assertEquals("{a=1, b=2}", map.toString());
    }
}
