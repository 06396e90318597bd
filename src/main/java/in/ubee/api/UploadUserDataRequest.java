/*
 * Sends user data as a binary body. createRequest serializes UserData with toProto().toByteArray()
 * and attaches the bytes to a plain request for the user data endpoint. parse returns null for
 * every response.
 */
package in.ubee.api;

import in.ubee.api.communication.ServiceUrls;
import in.ubee.api.profile.UserData;
import in.ubee.private_.ApiRequest;
import in.ubee.private_.ListenerRequest;
import in.ubee.private_.ResponseListener;

class UploadUserDataRequest extends ListenerRequest {
    final UbeeRequests ubeeRequests;
    final UserData userData;

    UploadUserDataRequest(UbeeRequests ubeeRequests, ResponseListener listener, UserData userData) {
        super(listener);
        this.ubeeRequests = ubeeRequests;
        this.userData = userData;
    }

    @Override
    public ApiRequest createRequest() {
        ApiRequest request = new ApiRequest(ubeeRequests.context, ServiceUrls.getUserData());
        // Serialization happens when createRequest runs, so changes made to userData after
        // construction are included.
        request.setBody(userData.toProto().toByteArray());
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
