/*
 * Lazily creates the shared pool of nine-element double arrays that Matrix3Utils hands out as 3x3
 * matrices.
 */
package in.ubee.private_;

final class MatrixPool {
    private static FactoryObjectPool pool = null;

    static FactoryObjectPool getPool() {
        if (pool == null) {
            initPool();
        }
        return pool;
    }

    /**
     * Re-checks under the class lock so only one pool is created.
     */
    synchronized static void initPool() {
        if (pool == null) {
            pool = new FactoryObjectPool(new ObjectFactory<double[]>() {
                public double[] create() {
                    return new double[9];
                }
            }, 10);
        }
    }
}
