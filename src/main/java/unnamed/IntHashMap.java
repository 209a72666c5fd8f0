package unnamed;

public final class IntHashMap {
	private IntHashEntry[] buckets;

	public final Object get(int key)
	{
		// walk the chain of the key's bucket
		int bucket = (key & 0x7FFFFFFF) % buckets.length;
		IntHashEntry entry = buckets[bucket];

		while (entry != null) {
			if (entry.key == key) {
				return entry.value;
			}

			entry = entry.next;
		}

		return null;
	}
}
