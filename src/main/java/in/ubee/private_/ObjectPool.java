/*
 * Fixed-capacity FIFO pool held in a ring buffer. acquire takes from head and returns null when
 * the pool is empty. release appends after the last live item.
 */
package in.ubee.private_;

public class ObjectPool {
	static final String TAG = LogHelper.tagFor(ObjectPool.class);
	protected Object[] items;
	protected int head;
	protected int count;
	
	public ObjectPool(final int size) {

		this.items = new Object[size];
		this.head = 0;
		this.count = 0;
	}

	public synchronized Object acquire() {
		
		Object item = null;
		if (this.count != 0) {
			item = this.items[this.head];
			this.head = (this.head + 1) % this.items.length;
			--this.count;
		}
		return item;
	}
	
	public synchronized boolean release(final Object item) {

		if (this.count < this.items.length) {
			// For example, with capacity 3, head 2 and count 2, the item goes to slot (2+2)%3 = 1.
			// A full pool returns false.
			this.items[(this.head + this.count) % this.items.length] = item;
			++this.count;
			return true;
		}
		else {
			return false;
		}
	}
	
	public int size() {
	
		return this.count;
	}
}
