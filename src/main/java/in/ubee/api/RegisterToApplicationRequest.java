/*
 * Calls a back-to-application url and discards the reply. createRequest requires a url, sends a
 * plain ApiRequest with the accept-all headers and adds the duration as a parameter. parse returns
 * null for every response.
 */
package in.ubee.api;

import in.ubee.private_.ApiRequest;
import in.ubee.private_.HttpHeaders;
import in.ubee.private_.ListenerRequest;
import in.ubee.private_.ResponseListener;
import in.ubee.private_.Validator;

class RegisterToApplicationRequest extends ListenerRequest {
    final UbeeRequests ubeeRequests;
    final String url;
    final long duration;

    RegisterToApplicationRequest(UbeeRequests ubeeRequests, ResponseListener listener, String url, long duration) {
        super(listener);
        this.ubeeRequests = ubeeRequests;
        this.url = url;
        this.duration = duration;
    }

    @Override
    public ApiRequest createRequest() {
        Validator.checkNotNull(url, "Missing back to application url");
        ApiRequest request = new ApiRequest(ubeeRequests.context, url);
        request.setHeaders(HttpHeaders.acceptAllHeaders());
        // The long is sent as its decimal text, so a duration of 1500 becomes duration=1500; no
        // unit conversion happens here.
        request.addParam("duration", String.valueOf(duration));
        return request;
    }


    public Void parse(byte[] response) {
        return null;
    }

    @Override
    public Object parseResponse(byte[] response) {
        return parse(response);
    }
}
