/*
 * Factory the sample pool calls whenever it needs a new, empty SensorSample.
 */
package in.ubee.private_;

/**
 * Supplies new SensorSample instances to SensorSamplePool.
 */
final class SensorSamplePoolFactory implements ObjectFactory {

    /**
     * {@inheritDoc}
     */
    @Override
    public Object create() {
        return createSample();
    }

    public SensorSample createSample() {
        return new SensorSample();
    }
}
