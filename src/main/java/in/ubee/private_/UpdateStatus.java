/*
 * Pairs an UpdateState with an optional message; disabled() builds the message-less DISABLED
 * status that ApiRequest starts with.
 */
package in.ubee.private_;

public class UpdateStatus {

    private String message;
    private UpdateState state;

    /**
     * Leaves message null and is used only by disabled().
     */
    private UpdateStatus(UpdateState state) {
        this.state = state;
    }

    public UpdateStatus(String message, UpdateState state) {
        this.message = message;
        this.state = state;
    }

    public static UpdateStatus disabled() {
        return new UpdateStatus(UpdateState.DISABLED);
    }

    public String getMessage() {
        return message;
    }

    public UpdateState getState() {
        return state;
    }

    public boolean isDefault() {
        return getState() == UpdateState.DEFAULT;
    }
}
