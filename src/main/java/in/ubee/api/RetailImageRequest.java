/*
 * Downloads an image and decodes it into a Bitmap. createRequest validates the url and checks the
 * registration id when an auth token is given. It then sends a plain request whose update status
 * is keyed by the message and forced when caching is off. getConfig builds callbacks with the auth
 * token only when one exists and returns null otherwise. parse fails with UbeeAPIException when
 * the bytes do not decode.
 */
package in.ubee.api;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import in.ubee.api.exception.UbeeAPIException;
import in.ubee.private_.AdUnauthorizedException;
import in.ubee.private_.ApiRequest;
import in.ubee.private_.AsyncTaskRunner;
import in.ubee.private_.AuthToken;
import in.ubee.private_.CallbackConfig;
import in.ubee.private_.DependencyChecker;
import in.ubee.private_.HttpHeaders;
import in.ubee.private_.ListenerRequest;
import in.ubee.private_.ResponseListener;
import in.ubee.private_.UpdateStatus;
import in.ubee.private_.UpdateState;
import in.ubee.private_.Validator;

class RetailImageRequest extends ListenerRequest {
	final UbeeRequests ubeeRequests;
	final String url;
	final AuthToken authToken;
	final String message;
	final boolean useCache;
	final ResponseListener listener;

	RetailImageRequest(UbeeRequests ubeeRequests, String url, AuthToken authToken,
	                   String message, boolean useCache, ResponseListener listener) {
		this.ubeeRequests = ubeeRequests;
		this.url = url;
		this.authToken = authToken;
		this.message = message;
		this.useCache = useCache;
		this.listener = listener;
	}

	/**
	 * getByteCount needs API level 12, which the TargetApi annotation declares for lint.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public Bitmap parse(byte[] response) throws UbeeAPIException {
		Bitmap bitmap = BitmapFactory.decodeByteArray(response, 0, response.length);
		// decodeByteArray returns null for bytes that are not an image, and a zero-size bitmap is
		// treated the same way, so parse never returns an empty Bitmap.
		if (bitmap == null || bitmap.getByteCount() == 0) {
			throw new UbeeAPIException("The bitmap could not be decoded for url " + url);
		}
		return bitmap;
	}

	@Override
	public ApiRequest createRequest() throws AdUnauthorizedException {
		Validator.checkNotEmpty(url, "url");
		// Without a token, no registration check runs and getConfig returns null.
		if (authToken != null) {
			DependencyChecker.checkRegistrationId(authToken);
		}

		ApiRequest request = new ApiRequest(ubeeRequests.context, url);
		request.setHeaders(HttpHeaders.acceptAllHeaders());
		// The update status is keyed by message, not by url. useCache false forces an update.
		request.setUpdateStatus(new UpdateStatus(message, useCache ? UpdateState.DEFAULT : UpdateState.FORCE_UPDATE));
		return request;
	}

	@Override
	public CallbackConfig getConfig() {
		return (authToken != null) ?
				AsyncTaskRunner.create(ubeeRequests.context, authToken) : null;
	}

	@Override
	public Object parseResponse(byte[] response) throws UbeeAPIException {
		return parse(response);
	}

	@Override
	public ResponseListener getListener() {
		return listener;
	}
}
