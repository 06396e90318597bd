/*
 * Converts retail error keys. shouldHandler accepts only retail, and handle throws
 * RetailNotFoundException for retail.not_found and RetailException for every other key, both with
 * an empty message.
 */
package in.ubee.api.exception;

import in.ubee.private_.ErrorHandler;

/**
 * Error handler for handling Retail Exception
 */
final class RetailErrorHandler extends ErrorHandler {

	@Override
	public void handle(String messageKey) throws RetailException {

		if (messageKey.equals(RetailException.RETAIL_NOT_FOUND_ERROR)) {
			throw new RetailNotFoundException("");
		}

		throw new RetailException("");
	}

	@Override
	public boolean shouldHandler(String messageKey) {
		return messageKey.equals(RetailException.RETAIL);
	}

}
