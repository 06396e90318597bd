package in.ubee.private_;

/**
 * Supplies new SensorSample instances to LocationPool.
 */
final class LocationPoolFactory implements ObjectFactory {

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
