/*
 * Lazily creates the one shared pool behind LinearFitAccumulator.obtain and release.
 */
package in.ubee.private_;

final class LinearFitPool {
    private static FactoryObjectPool pool = null;

    static FactoryObjectPool getPool() {
        if (pool == null) {
            initPool();
        }
        return pool;
    }

    /**
     * Re-checks under the class lock so that callers racing through getPool's first null test
     * create only one pool.
     */
    synchronized static void initPool() {
        if (pool == null) {
            pool = new FactoryObjectPool(new ObjectFactory<LinearFitAccumulator>() {
                public LinearFitAccumulator create() {
                    return new LinearFitAccumulator();
                }
            }, 200);
        }
    }
}
