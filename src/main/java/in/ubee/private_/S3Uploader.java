/*
 * Uploads a stream to S3 with a form POST: a multipart/form-data body with key, acl,
 * AWSAccessKeyId, policy and signature fields, followed by the file part last, sent to the
 * config's upload URL. uploadFile returns true only when the body was written without an exception
 * and the server answered 2xx; failures are logged in debug and reported as false.
 */
package in.ubee.private_;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class S3Uploader {
    private S3Config config;
    /**
     * Used only for the boundary letters.
     */
    private final Random random = new Random();

    public S3Uploader() {
        config = new S3Config();
    }

    public S3Uploader(S3Config config) {
        this.config = config;
    }

    private String randomString(int length) {
        StringBuilder builder = new StringBuilder();
        for (int idx = 0; idx < length; idx++) {
            builder.append((char)('a' + random.nextInt(26)));
        }

        return builder.toString();
    }

    /**
     * writeBytes keeps only the low byte of each char, so name and value must be ASCII; the value
     * ends with CRLF before the next boundary line.
     */
    private void writeFormField(DataOutputStream out, String lineEnd, String twoHyphens, String boundary, String name, String value) throws IOException {
        out.writeBytes(twoHyphens + boundary + lineEnd);
        out.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"" + lineEnd);
        out.writeBytes("Content-Type: text/plain; charset=" + "US-ASCII" + lineEnd);
        out.writeBytes("Content-Transfer-Encoding: 8bit" + lineEnd);
        out.writeBytes(lineEnd);
        out.writeBytes(value + lineEnd);
    }

    public boolean uploadFile(InputStream stream, long streamLength, String key) {
        if (!config.isReady()) {
            return false;
        }

        // A non-empty prefix joins with a slash: prefix "logs" and key "a.txt" upload as
        // "logs/a.txt".
        if (!config.getPrefix().equals("")) {
            key = config.getPrefix() + "/" + key;
        }

        String urlString = config.getUploadUrl();
        HttpURLConnection connection = null;
        boolean success = true;

        String lineEnd = "\r\n";
        String twoHyphens = "--";
        // Five asterisks plus eight random lowercase letters, drawn fresh for each upload.
        String boundary = "*****"
                + randomString(8);

        int bytesRead, bufferSize;
        byte[] buffer;
        int maxBufferSize = 1024 * 64;

        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);
            connection.setRequestMethod("POST");

            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            DataOutputStream outputStream = new DataOutputStream(new BufferedOutputStream(
                    connection.getOutputStream()));

            writeFormField(outputStream, lineEnd, twoHyphens, boundary, "key", key);
            writeFormField(outputStream, lineEnd, twoHyphens, boundary, "acl", "private");
            writeFormField(outputStream, lineEnd, twoHyphens, boundary, "AWSAccessKeyId", config.getAccessKeyId());
            writeFormField(outputStream, lineEnd, twoHyphens, boundary, "policy", config.getPolicy());
            writeFormField(outputStream, lineEnd, twoHyphens, boundary, "signature", config.getSignature());

            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"file\"" + lineEnd);
            outputStream.writeBytes("Content-Type: application/octet-stream" + lineEnd);
            outputStream.writeBytes("Content-Transfer-Encoding: binary" + lineEnd);

            // A negative length means unknown, and then the part gets no Content-Length.
            if (streamLength >= 0) {
                outputStream.writeBytes("Content-Length: " + streamLength + lineEnd);
            }

            outputStream.writeBytes(lineEnd);

            // Length 10000 gives a 10000-byte buffer, length 200000 a 65536-byte one, and a
            // negative length 65536.
            bufferSize = streamLength >= 0 ? (int)Math.min(streamLength, maxBufferSize) : maxBufferSize;
            buffer = new byte[bufferSize];

            // With streamLength 0 the buffer is empty, read returns 0, and the file part is sent
            // empty.
            bytesRead = stream.read(buffer, 0, bufferSize);

            // Stops at end of stream (-1) or a zero-byte read.
            while (bytesRead > 0) {
                outputStream.write(buffer, 0, bytesRead);
                bytesRead = stream.read(buffer, 0, bufferSize);
            }

            outputStream.writeBytes(lineEnd);
            // The trailing two hyphens after the boundary close the multipart body.
            outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

            outputStream.flush();
            // Closing flushes the buffered body out through the connection.
            outputStream.close();

        } catch (Exception e) {
            if (DebugFlags.isDebug()) {
                Log.e("AmazonS3Upload", "UploadService Runnable:Client Request error", e);
            }
            // Processing continues so the response is still read and the connection disconnected,
            // but the result stays false.
            success = false;
        }

        try {
            int serverResponseCode = 0;

            // Null only when building the URL or opening the connection failed.
            if (connection == null) {
                if (DebugFlags.isDebug()) {
                    Log.e("AmazonS3Upload", "Url connection is null. Request failed for S3 Upload");
                }
                return false;
            } else {
                serverResponseCode = connection.getResponseCode();
                // E.g. 204 passes, while 403 or 500 returns false.
                if (serverResponseCode < 200 || serverResponseCode >= 300) {
                    if (DebugFlags.isDebug())
                        Log.e("AmazonS3Upload", "Response error Code:" + serverResponseCode + " "
                                + connection.getResponseMessage());

                    return false;
                }
            }

        } catch (IOException e) {
            if (DebugFlags.isDebug())
                Log.e("AmazonS3Upload", "Connection error", e);

            return false;
        } finally {
            // The connection is disconnected on every path of this block; the caller's input
            // stream is not closed here.
            if (connection != null) {
                connection.disconnect();
            }
        }

        // False whenever sending failed, even if the status was 2xx.
        return success;
    }
}
