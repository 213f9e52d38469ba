/*
 * Supplies SparseArrayCompat with shared zero-length arrays for an empty map, the capacity to
 * allocate when it grows, and the binary search that every lookup, put and remove goes through.
 */
package android.support.v4.util;

/**
 * Helpers for SparseArrayCompat: the shared empty arrays, the capacity to allocate and the binary search over keys.
 */
class ContainerHelpers {
    static final int[] EMPTY_INTS = new int[0];
    static final Object[] EMPTY_OBJECTS = new Object[0];

    /**
     * The capacity to allocate for at least need entries: the int array's bytes are rounded up to
     * a power of two less 12 bytes of array header.
     */
    static int idealIntArraySize(int need) {
        for (int i = 4; i < 32; i++) {
            // Example: need=10 fails at i=4 (40 > 4) and i=5 (40 > 20), then fits at i=6 (40 <=
            // 52), so 13 slots are returned.
            if (need * 4 <= (1 << i) - 12) {
                return ((1 << i) - 12) / 4;
            }
        }
        return need;
    }

    /**
     * Searches the first size keys, which are sorted, for key. Returns its index, or the
     * complement of the index where it would be inserted.
     */
    static int binarySearch(int[] keys, int size, int key) {
        int low = 0;
        int high = size - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            if (keys[mid] < key) {
                low = mid + 1;
            } else if (keys[mid] > key) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        // low has stopped at the slot where key belongs, and its complement is always negative, so
        // callers test i < 0 and complement back. Example: keys [10, 30] with key 20 end at low=1
        // and return -2.
        return ~low;
    }
}
