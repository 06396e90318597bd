/*
 * A UrlException that carries only a message, for missing or refused app credentials.
 */
package in.ubee.private_;

/**
 * The app id and secret are missing or the server refused them.
 */
public class AdUnauthorizedException extends UrlException {
    private static final long serialVersionUID = 1L;

    public AdUnauthorizedException(String message) {
        super(message);
    }
}
