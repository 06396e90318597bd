/*
 * A UrlException with a fixed message, for when no network is connected.
 */
package in.ubee.private_;

/**
 * No network is connected.
 */
public class AdNetworkException extends UrlException {
    private static final long serialVersionUID = 1L;

    public AdNetworkException() {
        super("No network connection");
    }
}
