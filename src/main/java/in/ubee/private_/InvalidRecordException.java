/*
 * A message-only RequestException, thrown for a PutRecords batch that is refused.
 */
package in.ubee.private_;

/**
 * A Kinesis PutRecords call with no records or more than it takes.
 */
public class InvalidRecordException extends RequestException {
    public InvalidRecordException(String message) {
        super(message);
    }
}
