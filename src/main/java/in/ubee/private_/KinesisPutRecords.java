/*
 * Sends a batch of string records to a Kinesis stream with a signed PutRecords call. putRecords
 * checks the batch size, then runs an anonymous BaseRequest through AsyncTaskRunner whose
 * createRequest builds the endpoint, the JSON body and the signed headers. An error passed to
 * onError is kept in a Result and thrown once execute returns, and every failure leaves putRecords
 * through rethrow unwrapped.
 */
package in.ubee.private_;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

public class KinesisPutRecords {
    private static final String LOG_TAG = LogHelper.tagFor(KinesisPutRecords.class);

    /**
     * Each record becomes an object with the shared key and its UTF-8 bytes in Base64; records
     * ["a","b"] with key "k" give
     * {"PartitionKey":"k","Data":"YQ=="},{"PartitionKey":"k","Data":"Yg=="}.
     */
    private static String buildRecordsJson(List<String> records, String key) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        int count = records.size();

        for (int index = 0; index < count; index++) {
            String value = Base64.encodeToString(records.get(index).getBytes("UTF-8"), Base64.NO_WRAP);
            builder.append(String.format("{\"PartitionKey\":\"%s\",\"Data\":\"%s\"}", key, value));

            // Commas go only between objects, so the result sits inside the Records brackets.
            if (index != (count - 1)) {
                builder.append(",");
            }
        }

        return builder.toString();
    }

    public static void putRecords(Context context, String streamName, String key, final List<String> records, String region, String accessKey, String secretKey) {
        try {
            // A batch of 501 fails here and so does an empty one; both exceptions reach the catch
            // below and are rethrown unchanged.
            if (records.size() > 500) {
                throw new InvalidRecordException("Kinesis 'PutRecords' method only accepts 500 records, but " + records.size() + " records were given.");
            }

            if (records.size() == 0) {
                throw new InvalidRecordException("Kinesis 'PutRecords' required at least one record, but no records were given.");
            }

            final Result result = new Result();

            AsyncTaskRunner.execute(new BaseRequest() {
                @Override
                public ApiRequest createRequest() throws UnsupportedEncodingException {
                    URL endpointUrl = endpointUrl(region);
                    String body = buildPutRecordsBody(streamName, key, records);
                    HashMap<String, String> headers = buildHeaders(endpointUrl, body, region, accessKey, secretKey);

                    ApiRequest request = new ApiRequest(context, RequestInfo.post(endpointUrl.toString()));
                    request.setHeaders(headers);
                    request.setBody(body);
                    return request;
                }

                @Override
                public void onError(RequestException e) {
                    // Kept so the caller of execute can throw it afterwards.
                    result.setError(e);
                }

                @Override
                public void onSuccess(Object object) {
                    // parseResponse always returns null here, so response is always null and
                    // onSuccessVoid does nothing.
                    Void response = (Void)object;

                    onSuccessVoid(response);
                }

                public void onSuccessVoid(Void response) {
                }

                @Override
                public Object parseResponse(byte[] body) {
                    return convertBytes(body);
                }

                public Void convertBytes(byte[] body) {
                    return null;
                }
            }, null, false);

            // Only an error already recorded when execute returns is seen here.
            Throwable error = result.getError();
            if (error != null) {
                throw error;
            }
        } catch (Throwable thrown) {
            // rethrow never returns; the throw keyword only lets the compiler treat this as the
            // end of the method.
            throw rethrow(thrown);
        }
    }

    static String buildPutRecordsBody(String streamName, String key, List<String> records) throws UnsupportedEncodingException {
        String json;

        try {
            json = buildRecordsJson(records, key);
        } catch (UnsupportedEncodingException e) {
            if (DebugFlags.isDebug()) {
                Log.w(LOG_TAG, "UTF-8 encoding is not supported.", e);
            }

            // Logged in debug, then passed on to createRequest's caller.
            throw e;
        }

        return String.format("{\"StreamName\":\"%s\",\"Records\":[%s]}", streamName, json);
    }

    static URL endpointUrl(String region) {
        try {
            // The region is inserted as the middle label of the host name.
            return new URL("https://kinesis." + region + ".amazonaws.com/");
        } catch (MalformedURLException e) {
            throw new RuntimeException("Unable to parse service endpoint: " + e.getMessage());
        }
    }

    static HashMap<String, String> buildHeaders(URL endpointUrl, String body, String region, String accessKey, String secretKey) {
        // The hash covers the exact body string, which createRequest then sends unchanged as the
        // request body.
        String hashBody = HexUtils.toHex(SignatureV4Signer.hash(body));

        HashMap<String, String> headers = new HashMap<>();
        headers.put("content-type", "application/x-amz-json-1.1");
        headers.put("x-amz-target", "Kinesis_20131202.PutRecords");

        SignatureV4Signer signer = new SignatureV4Signer(endpointUrl, "POST", "kinesis", region);

        // content-type and x-amz-target are in the map before it is signed, and Authorization is
        // added only afterwards.
        String signature = signer.sign(headers, null, hashBody, accessKey, secretKey);

        headers.put("Authorization", signature);

        return headers;
    }

    // Throws any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable, checked or not, reaches the
        // caller as is.
        throw (T) thrown;
    }
}
