/*
 * Supplies new AverageAccumulator objects through ObjectFactory; AccumulatorPool builds its pool
 * with this factory.
 */
package in.ubee.private_;

final class AccumulatorPoolFactory implements ObjectFactory {

    /**
     * {@inheritDoc}
     */
    @Override
    public Object create() {
        return createAccumulator();
    }

    public AverageAccumulator createAccumulator() {
        return new AverageAccumulator();
    }
}
