package in.ubee.private_;

import java.lang.reflect.Method;

/**
 * Gather utility methods for Reflection.
 */
public final class ReflectionUtils {

	/**
	 * Find a {@link Method} with the supplied name and parameter types on the supplied class or one of its superclasses.
	 * 
	 * @param clazz the class to introspect
	 * @param name the name of the method
	 * @param paramTypes the parameter types of the method
	 * @return the Method object
	 * @throws NoSuchMethodException if no such method is declared in the class hierarchy
	 */
	public static Method findMethod(Class<?> clazz, String name, Class<?>... paramTypes) throws NoSuchMethodException {
		// Walks superclasses only, not interfaces, and the nearest declaration wins, private ones
		// included. Parameter types must match exactly. A null class throws at once.
		Class<?> searchType = clazz;
		while (searchType != null) {
			try {
				return searchType.getDeclaredMethod(name, paramTypes);
			} catch (NoSuchMethodException ex) {
				searchType = searchType.getSuperclass();
			}
		}

		throw new NoSuchMethodException();
	}

}
