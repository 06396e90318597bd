/*
 * Forwards each hasMoreElements and nextElement call unchanged to the wrapped enumeration,
 * exposing it only through the Enumeration interface.
 */
package in.ubee.private_;

import java.util.Enumeration;

public class EnumerationWrapper implements Enumeration {

	private final Enumeration delegate;

	public EnumerationWrapper(final Enumeration delegate) {

		this.delegate = delegate;
	}

	@Override
	public boolean hasMoreElements() {
		return this.delegate.hasMoreElements();
	}

	@Override
	public Object nextElement() {
		return this.delegate.nextElement();
	}
}
