/*
 * Checks LongSparseMap, a map from long keys to values, in three ways: keys stay sorted by index
 * through inserts and array growth, replacing and removing entries keeps size and indexes right,
 * and a clone stays unchanged when the original is cleared.
 */
package util.sparse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LongSparseMapTest {

    @Test
    public void keepsKeysSortedThroughPutInsertAndGrowth() {
        // Capacity 0 makes the storage grow while twenty even keys from 40 down to 2 are put, each
        // one ahead of all keys already present.
        LongSparseMap<String> map = new LongSparseMap<>(0);
        for (long key = 40; key > 0; key -= 2) {
            map.put(key, "v" + key);
        }
        map.put(41, "v41");
        map.put(7, "v7");
        map.put(7, "seven");
        // Twenty even keys plus 41 and 7 make 22; the second put of 7 replaces its value instead
        // of adding an entry.
        assertEquals(22, map.size());
        for (int i = 1; i < map.size(); i++) {
            assertTrue(map.keyAt(i - 1) < map.keyAt(i));
        }
        assertEquals("seven", map.get(7));
        assertEquals("v41", map.valueAt(map.size() - 1));
        assertEquals("none", map.get(5, "none"));
        assertTrue(map.indexOfKey(5) < 0);
        // Key 7 sorts after 2, 4 and 6, so its index is 3, while the absent key 5 gives a negative
        // index.
        assertEquals(3, map.indexOfKey(7));
    }

    @Test
    public void removeAndRemoveAtCountOnlyLiveEntries() {
        LongSparseMap<String> map = new LongSparseMap<>();
        map.put(1, "a");
        map.put(2, "b");
        map.put(3, "c");
        map.remove(1);
        // Once key 1 is removed, index 0 holds key 2, so removeAt(0) drops 2 and leaves only key
        // 3.
        map.removeAt(0);
        assertEquals(1, map.size());
        assertNull(map.get(2));
        assertEquals(3, map.keyAt(0));
        map.put(1, "again");
        assertEquals("{1=again, 3=c}", map.toString());
    }

    @Test
    public void cloneIsIndependentAndClearEmpties() {
        LongSparseMap<String> map = new LongSparseMap<>();
        map.put(5, "five");
        LongSparseMap<String> copy = map.clone();
        map.clear();
        assertEquals(0, map.size());
        assertEquals("{}", map.toString());
        assertEquals("five", copy.get(5));
    }
}
