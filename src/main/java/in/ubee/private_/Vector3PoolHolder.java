package in.ubee.private_;

/**
 * Lazily created shared pool of Vector3 instances.
 */
final class Vector3PoolHolder {
	
	/**
	 * The instance.
	 */
	static FactoryObjectPool instance = null;
	
	/**
	 * Get the object pool instance.
	 *
	 * @return The object pool.
	 */
	static FactoryObjectPool getInstance() {
		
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
			// The pool keeps at most 50 released Vector3s; when it is empty, acquire builds a new
			// one through this factory.
			instance = new FactoryObjectPool(new ObjectFactory() {
				
				@Override
				public Vector3 create() {
					return new Vector3();
				}
			}, 50);
		}
	}
}
