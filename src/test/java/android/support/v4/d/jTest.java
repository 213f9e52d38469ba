package android.support.v4.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class jTest {

    @Test
    public void intKeyedMapKeepsKeysSortedThroughRemovesGrowthAndClones() {
        j<String> map = new j<>();
        map.b(30, "c");
        map.b(10, "a");
        map.b(20, "b");
        assertEquals("a", map.a(10));
        assertEquals("c", map.a(30));
        assertNull(map.a(15));
        assertEquals("none", map.a(15, "none"));

        map.b(20);
        assertNull(map.a(20));
        map.b(20, "b2");
        map.c(30);
        assertEquals(2, map.b());
        map.b(25, "x");
        assertEquals(3, map.b());
        assertEquals(20, map.d(1));
        assertEquals("x", map.e(2));
        assertEquals("{10=a, 20=b2, 25=x}", map.toString());

        j<Integer> grown = new j<>(0);
        for (int key = 99; key >= 0; key--) {
            grown.b(key, key * 2);
            if (key % 3 == 0) {
                grown.b(key);
            }
        }
        assertEquals(66, grown.b());
        assertEquals(1, grown.d(0));
        assertEquals(Integer.valueOf(196), grown.e(65));

        j<String> clone = map.a();
        clone.b(40, "d");
        clone.b(10);
        assertEquals(3, map.b());
        assertEquals("a", map.a(10));
        assertEquals("{20=b2, 25=x, 40=d}", clone.toString());

        map.c();
        assertEquals(0, map.b());
        assertEquals("{}", map.toString());
        map.b(2, "b");
        map.b(1, "a");
        assertEquals("{1=a, 2=b}", map.toString());
    }
}
