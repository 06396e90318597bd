package in.ubee.private_;

/**
 * Lazily created shared pool of Vector2 instances.
 */
final class Vector2PoolHolder {
	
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
			// The pool keeps at most 300 released Vector2s; when it is empty, acquire builds a new
			// one through this factory.
			instance = new FactoryObjectPool(new ObjectFactory() {
				
				@Override
				public Vector2 create() {
					return new Vector2();
				}
			}, 300);
		}
	}
}
