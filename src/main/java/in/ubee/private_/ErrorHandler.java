package in.ubee.private_;

/**
 * Maps a server error key to the exception it stands for.
 */
public abstract class ErrorHandler {

    /**
     * Throws the exception mapped to the full key, e.g. "retail.not_found".
     */
    public abstract void handle(String key) throws RequestException;

    /**
     * Whether this handler takes keys of the given type, the part before the first '.'.
     */
    public abstract boolean shouldHandler(String type);
}
