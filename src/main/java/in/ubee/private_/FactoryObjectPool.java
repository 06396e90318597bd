/*
 * Extends the ring-buffer pool so that acquire falls back to the factory when the pool is empty.
 * With the geofence debug flag set, release also logs an item that is already queued and a pool
 * too full to take it.
 */
package in.ubee.private_;

import android.util.Log;

import in.ubee.api.Config;

public class FactoryObjectPool extends ObjectPool {
	private static final String TAG = LogHelper.tagFor(FactoryObjectPool.class);
	private final ObjectFactory factory;
	private int createdCount;
	
	public FactoryObjectPool(final ObjectFactory factory, final int size){
		
		super(size);
		this.factory = factory;
		this.createdCount = 0;
	}

	@Override
	public synchronized Object acquire() {

		Object item = super.acquire();
		// An empty pool yields null from super.acquire, so a fresh object is built here and
		// counted in createdCount.
		if(item == null) {
			item = this.factory.create();
			++this.createdCount;
		}
		
		return item;
	}

	@Override
	public synchronized boolean release(Object item) {

		if (Config.geofenceDebug) {
			// Walks only the live slots, starting at head and wrapping modulo capacity, to find
			// this exact reference already queued.
			for(int index = 0; index < this.count; ++index){
				Object i = this.items[(this.head + index) % this.items.length];
				if (i == item) {
					Log.e(TAG, "Object " + item.getClass().getSimpleName()
						+ " recicled more than once!");
				}
			}
		}
		
		if (super.release(item)) {
			return true;
		}
		else {
			if (Config.geofenceDebug) {
				Log.w(TAG, "Out of space for pool of "
						+ item.getClass().getSimpleName());
			}
			return false;
		}
	}
}
