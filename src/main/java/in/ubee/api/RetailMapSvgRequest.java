/*
 * Downloads the SVG for one map of a retail. createRequest validates both ids and takes the url
 * from the retail map SVG service entry. It sends a plain request with an update status keyed by
 * that url: default when useDefault is set, forced otherwise. parse wraps the raw bytes in a
 * MapSvgObject, which can throw MapInvalidImageException, and getConfig runs callbacks with the
 * secondary models.
 */
package in.ubee.api;

import in.ubee.api.communication.ServiceUrls;
import in.ubee.api.exception.MapInvalidImageException;
import in.ubee.models.MapSvgObject;
import in.ubee.private_.ApiRequest;
import in.ubee.private_.AsyncTaskRunner;
import in.ubee.private_.CallbackConfig;
import in.ubee.private_.HttpHeaders;
import in.ubee.private_.ListenerRequest;
import in.ubee.private_.ResponseListener;
import in.ubee.private_.UpdateStatus;
import in.ubee.private_.UpdateState;
import in.ubee.private_.Validator;

class RetailMapSvgRequest extends ListenerRequest {
    final UbeeRequests ubeeRequests;
    final String retailId;
    final String retailMapId;
    final boolean useDefault;
    final ResponseListener listener;

    RetailMapSvgRequest(UbeeRequests ubeeRequests, String retailId,
                        String retailMapId, boolean useDefault, ResponseListener listener) {
        this.ubeeRequests = ubeeRequests;
        this.retailId = retailId;
        this.retailMapId = retailMapId;
        this.useDefault = useDefault;
        this.listener = listener;
    }

    public MapSvgObject parse(byte[] response) throws MapInvalidImageException {
        return new MapSvgObject(response);
    }

    @Override
    public ApiRequest createRequest() {
        // Both ids must be non-empty, and they are checked before the url is built, so ServiceUrls
        // never receives an empty id.
        Validator.checkNotEmpty(retailId, "Retail Id");
        Validator.checkNotEmpty(retailMapId, "RetailMap Id");
        // Only the url is taken from the request info, because this request goes out as a plain
        // ApiRequest rather than a JsonApiRequest.
        String url = ServiceUrls.getRetailMapSvg(retailId, retailMapId).getUrl();

        ApiRequest request = new ApiRequest(ubeeRequests.context, url);
        request.setHeaders(HttpHeaders.acceptAllHeaders());
        request.setUpdateStatus(
                useDefault ? new UpdateStatus(url, UpdateState.DEFAULT) : new UpdateStatus(url, UpdateState.FORCE_UPDATE));
        return request;
    }

    @Override
    public CallbackConfig getConfig() {
        return AsyncTaskRunner.create(ubeeRequests.context, ModelRegistry.getSecondaryModels(ubeeRequests.context));
    }

    @Override
    public Object parseResponse(byte[] response) throws MapInvalidImageException {
        return parse(response);
    }

    @Override
    public ResponseListener getListener() {
        return listener;
    }
}
