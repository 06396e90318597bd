/*
 * Receives one request outcome: parsed data of type T or a RequestException.
 */
package in.ubee.private_;

public interface ResponseListener<T> {
    void onSuccess(T data);
    void onError(RequestException e);
}
