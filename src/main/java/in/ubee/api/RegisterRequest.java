/*
 * Calls a registration url and ignores the reply. createRequest requires a non-null url and sends
 * a plain ApiRequest with the accept-all headers. parse returns null for every response, so no
 * response data reaches the caller through parse.
 */
package in.ubee.api;

import in.ubee.private_.ApiRequest;
import in.ubee.private_.HttpHeaders;
import in.ubee.private_.ListenerRequest;
import in.ubee.private_.ResponseListener;
import in.ubee.private_.Validator;

class RegisterRequest extends ListenerRequest {
    final UbeeRequests ubeeRequests;
    final String url;

    RegisterRequest(UbeeRequests ubeeRequests, ResponseListener listener, String url) {
        super(listener);
        this.ubeeRequests = ubeeRequests;
        this.url = url;
    }

    @Override
    public ApiRequest createRequest() {
        Validator.checkNotNull(url, "Register url");
        ApiRequest request = new ApiRequest(ubeeRequests.context, url);
        request.setHeaders(HttpHeaders.acceptAllHeaders());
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
