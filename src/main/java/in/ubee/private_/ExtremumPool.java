/*
 * Lazily builds one shared FactoryObjectPool whose factory makes new Extremum instances.
 * Extremum.obtain and release both reach it through getPool.
 */
package in.ubee.private_;

final class ExtremumPool {
    private static volatile FactoryObjectPool pool = null;

    static FactoryObjectPool getPool() {
        // The check without a lock skips synchronization once the pool exists. ensurePool checks
        // again under the lock, so concurrent first calls build a single pool, and volatile
        // publishes it to all threads.
        if (pool == null)
            ensurePool();

        return pool;
    }

    /** ensures an extremum pool is there */
    static synchronized void ensurePool() {
        if (pool == null)
            pool = new FactoryObjectPool(new ObjectFactory() {
                public Extremum newExtremum() {
                    return new Extremum();
                }

                @Override
                public Object create() {
                    return newExtremum();
                }
            }, 200);
    }
}
