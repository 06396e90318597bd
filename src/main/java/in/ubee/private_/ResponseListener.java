package in.ubee.private_;

/**
 * Receives either the parsed result or the request error.
 */
public interface ResponseListener {
    void onSuccess(Object data);
    void onError(RequestException e);
}
