/*
 * BaseRequest that forwards outcomes to an optional ResponseListener; with no listener both
 * success and error are dropped silently.
 */
package in.ubee.private_;

public abstract class ListenerRequest extends BaseRequest {
    /**
     * Raw type, so onSuccess passes data to it as an Object without any type check.
     */
    private ResponseListener listener;

    public ListenerRequest() {
    }

    public ListenerRequest(ResponseListener listener) {
        this.listener = listener;
    }

    public void setListener(ResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onError(RequestException e) {
        if (getListener() != null) {
            getListener().onError(e);
        }
    }

    @Override
    public void onSuccess(Object data) {
        if (getListener() != null) {
            getListener().onSuccess(data);
        }
    }

    public ResponseListener getListener() {
        return listener;
    }
}
