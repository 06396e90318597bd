/*
 * Holds one process-wide FactoryObjectPool of Quaternion objects, created on the first request.
 * Every caller of getInstance shares that same pool.
 */
package in.ubee.private_;

/**
 * Lazily created shared pool of Quaternion instances.
 */
final class QuaternionPoolHolder {
	
	/**
	 * The instance.
	 */
	private static FactoryObjectPool instance = null;
	
	/**
	 * Get the object pool instance.
	 *
	 * @return The object pool.
	 */
	static FactoryObjectPool getInstance() {
		
		// After the first call this check skips the synchronized method; ensureInstance checks
		// again under its lock so only one pool is built.
		if (instance == null) {
			ensureInstance();
		}
		return instance;
	}
	
	/**
	 * Ensure that the shared objet pool is initialized and ready to use.
	 */
	synchronized static void ensureInstance() {
		
		if (instance == null) {
			// The pool keeps at most 50 released Quaternions; when it is empty, acquire builds a
			// new one through this factory.
			instance = new FactoryObjectPool(new ObjectFactory() {
				
				@Override
				public Quaternion create() {
					// Each new Quaternion comes from its no-argument constructor; the pool decides
					// when this runs.
					return new Quaternion();
				}
			}, 50);
		}
	}
}
