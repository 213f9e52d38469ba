/*
 * Maps int keys to values in two parallel arrays kept sorted by key, so get, put and delete all
 * binary-search through ContainerHelpers. Removals are lazy. gc() compacts before any index-based
 * read (size, keyAt, valueAt), and a put also compacts before it would have to grow full arrays.
 * The garbage flag ties these together: it must be set whenever a slot holds the marker, and it is
 * cleared only once none does. clone() copies both arrays, so the two maps change independently
 * afterwards.
 */
package android.support.v4.util;

/**
 * Int-keyed map stored in parallel arrays, keys and values, with the first size slots in use.
 * Removal only marks a slot with DELETED, sets garbage, and leaves compaction for later.
 */
public class SparseArrayCompat <E> implements Cloneable {
    /**
     * Marker for removed slots. It is compared by identity and is private, so no stored value can
     * match it.
     */
    private static final Object DELETED = new Object();
    /**
     * Set whenever a slot is marked with DELETED. gc() and clear() reset it.
     */
    private boolean garbage = false;
    private int[] keys;
    private Object[] values;
    /**
     * Count of slots in use, live or marked. keys[0..size) stay ascending with no duplicates, and
     * keys.length is the capacity.
     */
    private int size;

    public SparseArrayCompat(int initialCapacity) {
        // A zero capacity shares the static empty arrays. The first put then grows them, since
        // size >= length 0, to idealIntArraySize(1) = 1 slot and then to 5 slots.
        if (initialCapacity == 0) {
            this.keys = ContainerHelpers.EMPTY_INTS;
            this.values = ContainerHelpers.EMPTY_OBJECTS;
        } else {
            // The request is rounded up, so the default 10 gives 13 slots.
            initialCapacity = ContainerHelpers.idealIntArraySize(initialCapacity);
            this.keys = new int[initialCapacity];
            this.values = new Object[initialCapacity];
        }
        this.size = 0;
    }

    public SparseArrayCompat() {
        this(10);
    }

    @Override
    public SparseArrayCompat<E> clone() {
        SparseArrayCompat<E> clone = null;
        try {
            clone = (SparseArrayCompat<E>) super.clone();
            // The arrays are copied so puts and removes on the clone leave this map alone. The
            // stored values themselves are shared.
            clone.keys = this.keys.clone();
            clone.values = this.values.clone();
        } catch (CloneNotSupportedException e) {

        }
        return clone;
    }

    public E get(int key) {
        return get(key, null);
    }

    public E get(int key, E valueIfKeyNotFound) {
        int i = ContainerHelpers.binarySearch(this.keys, this.size, key);
        // A slot marked as removed counts as absent.
        if (i < 0 || this.values[i] == DELETED) {
            return valueIfKeyNotFound;
        } else {
            return (E) this.values[i];
        }
    }

    public void delete(int key) {
        int i = ContainerHelpers.binarySearch(this.keys, this.size, key);
        // Deleting a missing or already marked key changes nothing, so garbage is set only when a
        // slot is actually marked.
        if (i >= 0 && this.values[i] != DELETED) {
            // Marking instead of shifting keeps each remove cheap. gc() later drops the marked
            // slots.
            this.values[i] = DELETED;
            this.garbage = true;
        }
    }

    public void remove(int key) {
        delete(key);
    }

    // Compacts the arrays by dropping entries marked as deleted.
    private void gc() {
        // Keeps the live entries in order and nulls the slots they left. Example: values
        // [x, DELETED, y] with size=3 become [x, y, null] with size=2.
        int n = this.size;
        int out = 0;
        int[] keys = this.keys;
        Object[] values = this.values;
        int i = 0;
        while (i < n) {
            Object val = values[i];
            if (val != DELETED) {
                // Until the first marked slot is passed, i equals out and entries stay where they
                // are.
                if (i != out) {
                    keys[out] = keys[i];
                    values[out] = val;
                    // Values past the new size are never read by this class, and nulling them
                    // releases the references.
                    values[i] = null;
                }
                out++;
            }
            i++;
        }
        this.garbage = false;
        this.size = out;
    }

    public void put(int key, E value) {
        int i = ContainerHelpers.binarySearch(this.keys, this.size, key);
        // This also revives a marked slot that still holds the key. garbage may then stay set, and
        // the next gc() finds nothing to drop.
        if (i >= 0) {
            this.values[i] = value;
        } else {
            // A negative result is complemented into a slot index: i ^ -1 equals -i-1, so -3
            // becomes 2.
            i ^= -1;
            // A removed slot at the target position is reused with no shifting.
            if (i < this.size && this.values[i] == DELETED) {
                this.keys[i] = key;
                this.values[i] = value;
            } else {
                // Compaction only happens when the arrays are full. Positions move during it, so
                // the slot is looked up again.
                if (this.garbage && this.size >= this.keys.length) {
                    gc();
                    i = ContainerHelpers.binarySearch(this.keys, this.size, key) ^ -1;
                }
                if (this.size >= this.keys.length) {
                    // A full 13-slot array grows to idealIntArraySize(14) = 29 slots.
                    int n = ContainerHelpers.idealIntArraySize(this.size + 1);
                    int[] nkeys = new int[n];
                    Object[] nvalues = new Object[n];
                    // The whole old length is copied, and the shift below then works inside the
                    // new array.
                    System.arraycopy(this.keys, 0, nkeys, 0, this.keys.length);
                    System.arraycopy(this.values, 0, nvalues, 0, this.values.length);
                    this.keys = nkeys;
                    this.values = nvalues;
                }
                // Entries from i onward shift right by one to open slot i.
                if (this.size - i != 0) {
                    System.arraycopy(this.keys, i, this.keys, i + 1, this.size - i);
                    System.arraycopy(this.values, i, this.values, i + 1, this.size - i);
                }
                this.keys[i] = key;
                this.values[i] = value;
                this.size++;
            }
        }
    }

    /**
     * size(), keyAt(int) and valueAt(int) compact first, so counts and indexes refer only to live
     * entries.
     */
    public int size() {
        if (this.garbage) {
            gc();
        }
        return this.size;
    }

    public int keyAt(int index) {
        if (this.garbage) {
            gc();
        }
        return this.keys[index];
    }

    public E valueAt(int index) {
        if (this.garbage) {
            gc();
        }
        return (E) this.values[index];
    }

    /**
     * Capacity is kept. Values are nulled, and the old keys become unreachable once size is 0.
     */
    public void clear() {
        int n = this.size;
        Object[] values = this.values;
        for (int i = 0; i < n; i++) {
            values[i] = null;
        }
        this.size = 0;
        this.garbage = false;
    }

    @Override
    public String toString() {
        // size() runs first so the loop's direct reads of this.size see the compacted count.
        if (size() <= 0) {
            return "{}";
        } else {
            StringBuilder buffer = new StringBuilder(this.size * 28);
            buffer.append('{');
            for (int i = 0; i < this.size; i++) {
                if (i > 0) {
                    buffer.append(", ");
                }
                // size() has already cleared garbage, so keyAt and valueAt read directly without
                // compacting again.
                buffer.append(keyAt(i));
                buffer.append('=');
                Object value = valueAt(i);
                // Printing the map inside itself would recurse without end.
                if (value != this) {
                    buffer.append(value);
                } else {
                    buffer.append("(this Map)");
                }
            }
            buffer.append('}');
            return buffer.toString();
        }
    }
}
