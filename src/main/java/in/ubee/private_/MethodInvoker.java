package in.ubee.private_;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Builder-style helper to invoke a method through reflection.
 */
public class MethodInvoker {

	/** Object where is to be invoked */
	private final Object target;

	/** Name of the method to be invoked */
	private final String methodName;

	/** List of parameter types */
	private final List paramTypes;

	/** List of parameter values */
	private final List params;

	/** Class where is to be invoked */
	private Class targetClass;

	/** Whether the method is to be invoked as a static method of the target class */
	private boolean isStatic;

	/** Enable accessibility for this method */
	private boolean accessible;

	/**
	 * With a null target and no setTargetClass, invoke finds no class and throws
	 * NoSuchMethodException.
	 */
	public MethodInvoker(Object targetObject, String methodName) {
		this.target = targetObject;
		this.methodName = methodName;

		this.paramTypes = new ArrayList();
		this.params = new ArrayList();
		this.targetClass = targetObject != null ? targetObject.getClass() : null;
	}

	/**
	 * Marks the call as static, so invoke passes no receiver.
	 */
	public MethodInvoker setTargetClass(final Class clazz) {
		this.isStatic = true;
		this.targetClass = clazz;
		return this;
	}

	/**
	 * Call order sets the parameter order. The given type must equal the declared one; a subtype
	 * does not match.
	 */
	public MethodInvoker addParameter(final Class paramType, final Object param) {
		this.paramTypes.add(paramType);
		this.params.add(param);
		return this;
	}

	@SuppressWarnings("SuspiciousToArrayCall")
	public Object invoke() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		final Class[] paramTypeArray = (Class[]) this.paramTypes.toArray(new Class[paramTypes.size()]);
		// The method is looked up again on every invoke; nothing is cached.
		final Method method = ReflectionUtils.findMethod(this.targetClass, this.methodName, paramTypeArray);

		if (accessible) {
			method.setAccessible(true);
		}

		final Object[] variableParams = this.params.toArray();
		// An exception thrown by the invoked method arrives wrapped in InvocationTargetException.
		return isStatic ? method.invoke(null, variableParams) : method.invoke(target, variableParams);
	}
}
