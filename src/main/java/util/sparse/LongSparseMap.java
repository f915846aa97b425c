/*
 * Maps long keys to values through two parallel arrays kept sorted by key and searched with binary
 * search. Removal only marks a slot with the shared tombstone and sets needsGc, and gc() later
 * packs live entries to the front. Index-based accessors and size() compact first, so their
 * indices count only live entries, while get and remove search without compacting. put appends
 * cheaply when the key exceeds the last key and otherwise defers to insert.
 */
package util.sparse;

public class LongSparseMap<E> implements Cloneable {
	/**
	 * Marks a removed slot; compared by identity, so no stored value, null included, can be
	 * mistaken for it.
	 */
	private static final Object TOMBSTONE = new Object();

	private long[] keys;
	private Object[] values;
	private int size;
	private boolean needsGc = false;


	public LongSparseMap() {
		this(10);
	}

	public LongSparseMap(int initialCapacity) {
		if (initialCapacity == 0) {
			keys = ArrayHelpers.EMPTY_LONGS;
			values = ArrayHelpers.EMPTY_OBJECTS;
		} else {
			initialCapacity = ArrayHelpers.idealLongArraySize(initialCapacity);
			keys = new long[initialCapacity];
			values = new Object[initialCapacity];
		}
	}

	/**
	 * Slides each live entry down to write index o and nulls the vacated value; e.g. values [A, T,
	 * B] with size 3 become [A, B, null] with size 2.
	 */
	private void gc() {
		int n = size;
		int o = 0;
		long[] keys = this.keys;
		Object[] values = this.values;

		for (int i = 0; i < n; i++) {
			Object val = values[i];

			if (val != TOMBSTONE) {
				if (i != o) {
					keys[o] = keys[i];
					values[o] = val;
					values[i] = null;
				}

				o++;
			}
		}

		needsGc = false;
		size = o;
	}

	public void put(long key, E value) {
		int i = size;

		// A key not above the last key needs sorted placement, so insert handles it, including
		// replacing an equal key.
		if (i != 0 && key <= keys[i-1]) {
			insert(key, value);
			return;
		}

		// Compacting before growing may free enough room to skip the allocation.
		if (needsGc && i >= keys.length) {
			gc();

			// The size may have changed.
			i = size;
		}


		if (i >= keys.length) {
			int n = ArrayHelpers.idealLongArraySize(i + 1);

			long[] nkeys = new long[n];
			Object[] nvalues = new Object[n];

			System.arraycopy(keys, 0, nkeys, 0, keys.length);
			System.arraycopy(values, 0, nvalues, 0, values.length);

			keys = nkeys;
			values = nvalues;
		}

		keys[i] = key;
		values[i] = value;
		size = i + 1;
	}
	
	public void clear() {
		final int n = size;
		final Object[] values = this.values;

		for (int i = 0; i < n; i++) {
			values[i] = null;
		}

		size = 0;
		needsGc = false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public LongSparseMap<E> clone() {
		LongSparseMap<E> clone = null;
		try {
			clone = (LongSparseMap<E>) super.clone();
			// The arrays are copied so the clone's writes leave this map alone; the stored values
			// are shared.
			clone.keys = keys.clone();
			clone.values = values.clone();
		} catch (CloneNotSupportedException cnse) {
			throw new AssertionError(cnse);
		}
		return clone;
	}

	public E get(long key) {
		return get(key, null);
	}

	public E get(long key, E valueIfKeyNotFound) {
		int i = ArrayHelpers.binarySearch(keys, size, key);
		// A tombstoned slot keeps its key, so the search can land on it; it counts as absent.
		if (i < 0 || values[i] == TOMBSTONE) {
			return valueIfKeyNotFound;
		} else {
			return (E) values[i];
		}
	}

	public int indexOfKey(long key) {
		if (needsGc) {
			this.gc();
		}

		return ArrayHelpers.binarySearch(keys, size, key);

	}


	public long keyAt(int index) {
		if (needsGc) {
			this.gc();
		}

		return keys[index];

	}

	public void insert(long key, E value) {
		int i = ArrayHelpers.binarySearch(keys, size, key);

		if (i >= 0) {

			values[i] = value;

		} else {

			i = ~i;

			// The key at i is the next larger one, so overwriting its tombstone keeps the keys
			// sorted without shifting.
			if (i < size && values[i] == TOMBSTONE) {

				keys[i] = key;
				values[i] = value;
				return;

			}

			if (needsGc && size >= keys.length) {
				gc();

				// Search again because indices may have changed.
				i = ~ArrayHelpers.binarySearch(keys, size, key);
			}

			int n = size;
			if (n >= keys.length) {
				n = ArrayHelpers.idealLongArraySize(n + 1);

				long[] nkeys = new long[n];
				Object[] nvalues = new Object[n];

				System.arraycopy(keys, 0, nkeys, 0, keys.length);
				System.arraycopy(values, 0, nvalues, 0, values.length);

				keys = nkeys;
				values = nvalues;
			}

			// Shifts the entries from i one place right to open slot i.
			if (size - i != 0) {
				System.arraycopy(keys, i, keys, i + 1, size - i);
				System.arraycopy(values, i, values, i + 1, size - i);
			}

			keys[i] = key;
			values[i] = value;
			size++;

		}
	}

	/**
	 * The key stays in the array and size is unchanged until the next gc.
	 */
	public void remove(long key) {
		int i = ArrayHelpers.binarySearch(keys, size, key);

		if (i >= 0) {
			if (values[i] != TOMBSTONE) {
				values[i] = TOMBSTONE;
				needsGc = true;
			}
		}
	}

	public void removeAt(int index) {
		if (needsGc) {
			gc();
		}

		if (values[index] != TOMBSTONE) {
			values[index] = TOMBSTONE;
			needsGc = true;
		}
	}

	public int size() {
		if (needsGc) gc();

		return size;
	}

	public E valueAt(int index) {
		if (needsGc) {
			gc();
		}

		return (E) values[index];
	}

	@Override
	public String toString() {
		int n = this.size();

		if (n <= 0) {
			return "{}";
		}

		StringBuilder buffer = new StringBuilder(n * 28);
		buffer.append('{');
		for (int i=0; i<n; i++) {
			if (i > 0) {
				buffer.append(", ");
			}

			long key = this.keyAt(i);
			buffer.append(key);
			buffer.append('=');
			Object value = this.valueAt(i);
			// Prints a placeholder when the map holds itself, so toString does not recurse
			// forever.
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
