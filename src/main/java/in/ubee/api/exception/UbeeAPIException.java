/*
 * Common base for the advertisement, retail, retail map and upload exceptions, and the error type
 * listeners receive; the constructors only forward to RequestException.
 */
package in.ubee.api.exception;

import in.ubee.private_.RequestException;

public class UbeeAPIException extends RequestException {
	private static final long serialVersionUID = 379313514765849112L;

	public UbeeAPIException() {
		super();
	}

	public UbeeAPIException(String detailMessage) {
		super(detailMessage);
	}

	public UbeeAPIException(String detailMessage, Throwable cause) {
		super(detailMessage, cause);
	}

}
