package android.support.v4.d;

/**
 * Int-keyed map stored in parallel arrays: keys in c, values in d, with the first e slots in use.
 * Removal only marks a slot with a, sets b_3, and leaves compaction for later.
 */
public class j <E> implements Cloneable {
    /**
     * Marker for removed slots. It is compared by identity and is private, so no stored value can
     * match it.
     */
    private static final Object a = new Object();
    private boolean b_3 = false;
    private int[] c;
    private Object[] d;
    private int e;

    @Override
    public Object clone() {
        return a();
    }

    public j(int initialCapacity) {
        if (initialCapacity == 0) {
            this.c = b.a;
            this.d = b.c;
        } else {
            initialCapacity = b.a(initialCapacity);
            this.c = new int[initialCapacity];
            this.d = new Object[initialCapacity];
        }
        this.e = 0;
    }

    public j() {
        this(10);
    }

    public j<E> a() {
        j<E> clone = null;
        try {
            clone = (j<E>) super.clone();
            // The arrays are copied so puts and removes on the clone leave this map alone. The
            // stored values themselves are shared.
            clone.c = (int[]) this.c.clone();
            clone.d = (Object[]) this.d.clone();
        } catch (CloneNotSupportedException e) {

        }
        return clone;
    }

    public E a(int key) {
        return a(key, null);
    }

    public E a(int key, E valueIfKeyNotFound) {
        E value;
        int i = b.a(this.c, this.e, key);
        // A slot marked as removed counts as absent.
        if (i < 0 || this.d[i] == a) {
            value = valueIfKeyNotFound;
        } else {
            value = (E) this.d[i];
        }
        return value;
    }

    public void b(int key) {
        int i = b.a(this.c, this.e, key);
        if (i >= 0 && this.d[i] != a) {
            // Marking instead of shifting keeps each remove cheap. d() later drops the marked
            // slots.
            this.d[i] = a;
            this.b_3 = true;
        }
    }

    public void c(int key) {
        b(key);
    }

    // Compacts the arrays by dropping entries marked as deleted.
    private void d() {
        // Keeps the live entries in order and nulls the slots they left. Example: values [x, a, y]
        // with e=3 become [x, y, null] with e=2.
        int n = this.e;
        int o = 0;
        int[] keys = this.c;
        Object[] values = this.d;
        int i2 = 0;
        while (i2 < n) {
            Object val = values[i2];
            if (val != a) {
                if (i2 != o) {
                    keys[o] = keys[i2];
                    values[o] = val;
                    values[i2] = null;
                }
                o++;
            }
            i2++;
        }
        this.b_3 = false;
        this.e = o;
    }

    public void b(int key, E value) {
        int i = b.a(this.c, this.e, key);
        if (i >= 0) {
            this.d[i] = value;
        } else {
            // A negative result is complemented into a slot index: i ^ -1 equals -i-1, so -3
            // becomes 2.
            i ^= -1;
            // A removed slot at the target position is reused with no shifting.
            if (i < this.e && this.d[i] == a) {
                this.c[i] = key;
                this.d[i] = value;
            } else {
                // Compaction only happens when the arrays are full. Positions move during it, so
                // the slot is looked up again.
                if (this.b_3 && this.e >= this.c.length) {
                    d();
                    i = b.a(this.c, this.e, key) ^ -1;
                }
                if (this.e >= this.c.length) {
                    int n = b.a(this.e + 1);
                    int[] nkeys = new int[n];
                    Object[] nvalues = new Object[n];
                    System.arraycopy(this.c, 0, nkeys, 0, this.c.length);
                    System.arraycopy(this.d, 0, nvalues, 0, this.d.length);
                    this.c = nkeys;
                    this.d = nvalues;
                }
                // Entries from i onward shift right by one to open slot i.
                if (this.e - i != 0) {
                    System.arraycopy(this.c, i, this.c, i + 1, this.e - i);
                    System.arraycopy(this.d, i, this.d, i + 1, this.e - i);
                }
                this.c[i] = key;
                this.d[i] = value;
                this.e++;
            }
        }
    }

    /**
     * b(), d(int) and e(int) compact first, so counts and indexes refer only to live entries.
     */
    public int b() {
        if (this.b_3) {
            d();
        }
        return this.e;
    }

    public int d(int index) {
        if (this.b_3) {
            d();
        }
        return this.c[index];
    }

    public E e(int index) {
        if (this.b_3) {
            d();
        }
        return (E) this.d[index];
    }

    /**
     * Capacity is kept. Values are nulled, and the old keys become unreachable once e is 0.
     */
    public void c() {
        int n = this.e;
        Object[] values = this.d;
        for (int i = 0; i < n; i++) {
            values[i] = null;
        }
        this.e = 0;
        this.b_3 = false;
    }

    @Override
    public String toString() {
        String str;
        // b() runs first so the loop's direct reads of this.e see the compacted count.
        if (b() <= 0) {
            str = "{}";
        } else {
            StringBuilder buffer = new StringBuilder(this.e * 28);
            buffer.append('{');
            for (int i = 0; i < this.e; i++) {
                if (i > 0) {
                    buffer.append(", ");
                }
                buffer.append(d(i));
                buffer.append('=');
                Object value = e(i);
                // Printing the map inside itself would recurse without end.
                if (value != this) {
                    buffer.append(value);
                } else {
                    buffer.append("(this Map)");
                }
            }
            buffer.append('}');
            str = buffer.toString();
        }
        return str;
    }
}
