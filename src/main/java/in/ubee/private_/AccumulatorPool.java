package in.ubee.private_;

/**
 * Lazily created global pool of AverageAccumulator objects, built with a size of 200.
 */
final class AccumulatorPool {
    private static volatile FactoryObjectPool instance = null;

    /**
     * Get the global pool instance.
     *
     * @return the global pool instance
     */
    static FactoryObjectPool getPool() {
        if (instance == null)
            createPool();

        return instance;
    }

    /**
     * Create a new global pool instance.
     */
    synchronized static void createPool() {
        // Rechecked under the lock so only one pool is ever created.
        if (instance == null)
            instance = new FactoryObjectPool(new AccumulatorPoolFactory(), 200);
    }
}
