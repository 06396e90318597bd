/*
 * The device's https connections as Robolectric runs the app (part of its stand-in for the device, installed by
 * TestCustomApplication): those to Facebook's Graph API (graph.facebook.com) send no body for a request without
 * one, as Android's do. The Facebook SDK sets chunked streaming mode on each connection it opens; the JDK's
 * connection then writes a body when the answer is read, which a GET refuses. The JDK's connections are handed
 * over as they are, those to that host in a connection that ignores the streaming mode. java.net.URL takes one
 * handler factory for the whole JVM, which Robolectric's sandboxes share: it is installed once.
 */
package utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.cert.Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * Registered as the JVM's https handler, it opens nothing itself but passes each URL to the JDK
 * handler kept in jdk.
 */
final class HttpsHandler extends URLStreamHandler {
    private final URL jdk; // a URL with the JDK's https handler, which opens the connections

    private HttpsHandler(URL jdk) {
        this.jdk = jdk;
    }

    static void install() throws IOException {
        // URL.setURLStreamHandlerFactory throws an Error when called a second time in one JVM. The
        // marker lives in the system properties, which every class loader shares, whereas a static
        // field would exist once for each loader that loads this class.
        if (System.getProperty(HttpsHandler.class.getName()) == null) {
            System.setProperty(HttpsHandler.class.getName(), "installed");
            // This URL is built before the factory is set, so it keeps the JDK's own https
            // handler; any host would do, as only its handler is used.
            URL jdk = new URL("https://graph.facebook.com/");
            // Returning null for other protocols leaves them to the JDK's built-in handlers.
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new HttpsHandler(jdk) : null);
        }
    }

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        // A URL parsed with jdk as context and the same protocol takes jdk's handler, so opening
        // it skips this class and cannot loop back here; the cast holds because that handler opens
        // HttpsURLConnection objects.
        HttpsURLConnection connection = (HttpsURLConnection) new URL(jdk, url.toString()).openConnection();
        return "graph.facebook.com".equals(url.getHost()) ? new GraphConnection(connection) : connection;
    }

    @Override
    protected int getDefaultPort() {
        return 443;
    }

    /** The JDK's connection, less the streaming mode; the members the Facebook SDK and Picasso call. */
    private static final class GraphConnection extends HttpsURLConnection {
        /**
         * Members not overridden below act on this wrapper's own inherited fields, never on c, so
         * c sees only what the overrides pass on.
         */
        private final HttpsURLConnection c;

        GraphConnection(HttpsURLConnection c) {
            super(c.getURL());
            this.c = c;
        }

        @Override
        public void setChunkedStreamingMode(int chunkLength) {
        }

        @Override public void connect() throws IOException { c.connect(); }
        @Override public void disconnect() { c.disconnect(); }
        @Override public boolean usingProxy() { return c.usingProxy(); }
        @Override public String getCipherSuite() { return c.getCipherSuite(); }
        @Override public Certificate[] getLocalCertificates() { return c.getLocalCertificates(); }
        @Override public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException { return c.getServerCertificates(); }
        @Override public void setRequestMethod(String method) throws ProtocolException { c.setRequestMethod(method); }
        @Override public String getRequestMethod() { return c.getRequestMethod(); }
        @Override public void setRequestProperty(String key, String value) { c.setRequestProperty(key, value); }
        @Override public String getRequestProperty(String key) { return c.getRequestProperty(key); }
        @Override public void setDoOutput(boolean doOutput) { c.setDoOutput(doOutput); }
        @Override public void setUseCaches(boolean useCaches) { c.setUseCaches(useCaches); }
        @Override public void setConnectTimeout(int timeout) { c.setConnectTimeout(timeout); }
        @Override public void setReadTimeout(int timeout) { c.setReadTimeout(timeout); }
        @Override public OutputStream getOutputStream() throws IOException { return c.getOutputStream(); }
        @Override public InputStream getInputStream() throws IOException { return c.getInputStream(); }
        @Override public InputStream getErrorStream() { return c.getErrorStream(); }
        @Override public int getResponseCode() throws IOException { return c.getResponseCode(); }
        @Override public String getResponseMessage() throws IOException { return c.getResponseMessage(); }
        @Override public String getHeaderField(String name) { return c.getHeaderField(name); }
    }
}
