/*
 * Downloads a page as text. createRequest validates the url and sends a plain ApiRequest with
 * browser headers and a default update status keyed by the url. parse then decodes the raw bytes
 * as UTF-8. The listener is kept in this class and returned by getListener.
 */
package in.ubee.api;

import in.ubee.private_.ApiRequest;
import in.ubee.private_.HttpHeaders;
import in.ubee.private_.ListenerRequest;
import in.ubee.private_.ResponseListener;
import in.ubee.private_.UpdateStatus;
import in.ubee.private_.UpdateState;
import in.ubee.private_.Validator;

import java.io.UnsupportedEncodingException;

class HtmlRequest extends ListenerRequest {
    final UbeeRequests ubeeRequests;
    final String url;
    final ResponseListener listener;

    HtmlRequest(UbeeRequests ubeeRequests, String url, ResponseListener listener) {
        this.ubeeRequests = ubeeRequests;
        this.url = url;
        this.listener = listener;
    }

    @Override
    public ApiRequest createRequest() {
        Validator.checkNotEmpty(url, "url");
        ApiRequest request = new ApiRequest(ubeeRequests.context, url);
        request.setHeaders(HttpHeaders.browserHeaders(ubeeRequests.context));
        request.setUpdateStatus(new UpdateStatus(url, UpdateState.DEFAULT));
        return request;
    }

    public String parse(byte[] response) throws UnsupportedEncodingException {
        // Decoding is fixed to UTF-8 whatever charset the server declares; the checked
        // UnsupportedEncodingException comes from this String constructor.
        return new String(response, "UTF-8");
    }

    @Override
    public Object parseResponse(byte[] response) throws UnsupportedEncodingException {
        return parse(response);
    }

    @Override
    public ResponseListener getListener() {
        return listener;
    }
}
