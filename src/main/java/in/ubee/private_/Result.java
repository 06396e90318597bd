/*
 * Carries a value or a RequestException from an operation; both start null, and hasError tells
 * whether an error was set.
 */
package in.ubee.private_;

public class Result {

    private Object value;
    private RequestException error;

    public Object getValue() {
        return this.value;
    }

    public void setError(RequestException error) {
        this.error = error;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public RequestException getError() {
        return error;
    }

    public boolean hasError() {
        return error != null;
    }

}
