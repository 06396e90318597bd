package in.ubee.models.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

public final class ReflectionUtils
{
	private static Object[] concatArrays(Object[] a, Object[] b)
	{
		int length1 = a.length;
		int length2 = b.length;
		// The result has a's component type, so the Field[] cast in getAllFields holds.
		Object[] c = (Object[]) Array.newInstance(a.getClass().getComponentType(), length1
				+ length2);
		System.arraycopy(a, 0, c, 0, length1);
		System.arraycopy(b, 0, c, length1, length2);
		return c;
	}

	/**
	 * Method that makes all fields accessible and create a concatenation of all fields from the
	 * Class and its superclasses
	 */
	public static Field[] getAllFields(final Class clz)
	{
		// Recursion ends at Object, whose superclass is null. Fields of the class come first,
		// followed by those of each superclass in turn.
		Field[] fields = clz.getDeclaredFields();
		for (Field field : fields)
		{
			field.setAccessible(true);
		}
		Class superClass = clz.getSuperclass();
		if (superClass != null)
		{
			fields = (Field[]) concatArrays(fields, getAllFields(superClass));
		}
		return fields;
	}
}
