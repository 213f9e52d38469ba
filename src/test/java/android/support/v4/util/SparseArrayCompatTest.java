/*
 * Runs SparseArrayCompat through one scenario: puts in unsorted order, lookups with and without a
 * default, lazy removes followed by reinsertion, growth from zero capacity, the independence of a
 * clone, and clear.
 */
package android.support.v4.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SparseArrayCompatTest {

    @Test
    public void intKeyedMapKeepsKeysSortedThroughRemovesGrowthAndClones() {
        SparseArrayCompat<String> map = new SparseArrayCompat<>();
        map.put(30, "c");
        map.put(10, "a");
        map.put(20, "b");
        assertEquals("a", map.get(10));
        assertEquals("c", map.get(30));
        assertNull(map.get(15));
        assertEquals("none", map.get(15, "none"));

        map.delete(20);
        assertNull(map.get(20));
        map.put(20, "b2");
        map.remove(30);
        // put(20) finds the marked slot still holding key 20 and overwrites it in place. size()
        // then compacts away 30, leaving 10 and 20.
        assertEquals(2, map.size());
        map.put(25, "x");
        assertEquals(3, map.size());
        assertEquals(20, map.keyAt(1));
        assertEquals("x", map.valueAt(2));
        assertEquals("{10=a, 20=b2, 25=x}", map.toString());

        SparseArrayCompat<Integer> grown = new SparseArrayCompat<>(0);
        // Counting down inserts each key at index 0 and shifts the rest right. The multiples of 3
        // are then deleted, 34 keys from 0 to 99, which leaves 66 keys. The smallest is 1, and the
        // last, 98, holds 196.
        for (int key = 99; key >= 0; key--) {
            grown.put(key, key * 2);
            if (key % 3 == 0) {
                grown.delete(key);
            }
        }
        assertEquals(66, grown.size());
        assertEquals(1, grown.keyAt(0));
        assertEquals(Integer.valueOf(196), grown.valueAt(65));

        SparseArrayCompat<String> clone = map.clone();
        clone.put(40, "d");
        clone.delete(10);
        assertEquals(3, map.size());
        assertEquals("a", map.get(10));
        assertEquals("{20=b2, 25=x, 40=d}", clone.toString());

        map.clear();
        assertEquals(0, map.size());
        assertEquals("{}", map.toString());
        map.put(2, "b");
        map.put(1, "a");
        assertEquals("{1=a, 2=b}", map.toString());
    }
}
