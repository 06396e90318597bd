/*
 * Unchecked exception for ads failures, built from a message or a cause.
 */
package in.ubee.private_;

public class AdsRuntimeException extends RuntimeException {

	public AdsRuntimeException(final String message) {
		super(message);
	}

	public AdsRuntimeException(Throwable cause) {
		super(cause);
	}

}
