/*
 * Holds one shared FactoryObjectPool of SensorSample objects, made on first use by getPool through
 * createPool, with SensorSamplePoolFactory supplying new samples.
 */
package in.ubee.private_;

/**
 * Lazily created global pool of SensorSample objects, built with a size of 500.
 */
final class SensorSamplePool {
    private static FactoryObjectPool instance = null;

    /**
     * Get the global pool instance.
     *
     * @return the global pool instance
     */
    static FactoryObjectPool getPool() {
        // The first check takes no lock; only creation takes the class lock.
        if (instance == null)
            createPool();

        return instance;
    }

    /**
     * Create a new global pool instance.
     */
    synchronized static void createPool() {
        // Rechecked under the lock so two racing first calls still create only one pool.
        if (instance == null)
            instance = new FactoryObjectPool(new SensorSamplePoolFactory(), 500);
    }
}
