/*
 * Keeps handlers in registration order and asks them, in that order, to turn a server error key
 * into an exception.
 */
package in.ubee.private_;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Finds the exception for a server error body {"error": "<type>.<detail>", ...} among the
 * registered handlers.
 */
public class ErrorHandlerRegistry {

    private final List<ErrorHandler> handlers = new ArrayList<ErrorHandler>();

    public synchronized void register(ErrorHandler handler) {
        // Null and equal handlers are ignored, so registering the same handler twice has no
        // effect.
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    /**
     * The mapped exception, or null when the body carries no key or no handler takes its type.
     */
    public synchronized RequestException findError(JSONObject errorBody) {
        String key = errorBody != null ? errorBody.optString("error", null) : null;
        if (Validator.isEmpty(key)) {
            return null;
        }
        int dot = key.indexOf('.');
        // "retail.not_found" gives the type "retail"; a key with no dot, such as "timeout", is its
        // own type.
        String type = dot < 0 ? key : key.substring(0, dot);
        for (ErrorHandler handler : handlers) {
            if (handler.shouldHandler(type)) {
                try {
                    // The first handler that takes the type and throws wins, with the whole body
                    // attached as extras; a handler that returns normally lets the search go on.
                    handler.handle(key);
                } catch (RequestException e) {
                    e.setExtras(errorBody);
                    return e;
                }
            }
        }
        return null;
    }
}
