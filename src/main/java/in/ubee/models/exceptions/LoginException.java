/*
 * A RequestException subtype with message-only and message-with-cause constructors. Its protected
 * constants are visible to subclasses and form dotted codes; for example, LOGIN_INVALID_ERROR is
 * "login.invalid".
 */
package in.ubee.models.exceptions;

import in.ubee.private_.RequestException;

public class LoginException extends RequestException {
    protected static final String LOGIN = "login";
    protected static final String LOGIN_UNAUTHENTICATED_ERROR = LOGIN + ".unauthenticated";
    protected static final String LOGIN_INVALID_ERROR = LOGIN + ".invalid";
    protected static final String LOGIN_NOT_LOGGED_IN_ERROR = LOGIN + ".not_logged_in";
    private static final long serialVersionUID = 1L;

    public LoginException(String error) {
        super(error);
    }

    public LoginException(String message, Exception e) {
        super(message, e);
    }
}
