/*
 * API exception named for an invalid floor; it carries a message and no cause.
 */
package in.ubee.api.exception;

public class InvalidFloorException extends UbeeAPIException {
    private static final long serialVersionUID = 1L;

    public InvalidFloorException(String message) {
        super(message);
    }

}
