package util.sparse;

/**
 * Array helpers for LongSparseMap: shared empty arrays, growth sizes and a binary search over the
 * used part of a sorted key array.
 */
class ArrayHelpers {
	static final long[] EMPTY_LONGS = new long[0];
	static final Object[] EMPTY_OBJECTS = new Object[0];

	private ArrayHelpers() {
	}

	/**
	 * Returns a capacity of at least need longs whose byte size is a power of two minus 12.
	 */
	static int idealLongArraySize(int need) {
		int bytes = need * 8;

		for (int i = 4; i < 32; i++) {
			if (bytes <= (1 << i) - 12) {
				bytes = (1 << i) - 12;
				break;
			}
		}

		return bytes / 8;
	}

	/**
	 * Searches array[0, size) for value. Returns its index, or ~insertionPoint when it is absent.
	 */
	static int binarySearch(long[] array, int size, long value) {
		int lo = 0;
		int hi = size - 1;

		while (lo <= hi) {
			int mid = (lo + hi) >>> 1;
			long midVal = array[mid];

			if (midVal < value) {
				lo = mid + 1;
			} else if (midVal > value) {
				hi = mid - 1;
			} else {
				return mid;
			}
		}
		return ~lo;
	}
}
