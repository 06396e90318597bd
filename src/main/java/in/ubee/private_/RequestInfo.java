/*
 * Pairs an HTTP method code with a URL that can be formatted in place or rebuilt through a lazily
 * created UrlBuilder.
 */
package in.ubee.private_;

public final class RequestInfo {

    /**
     * Codes are 0 for GET, 1 for POST, 2 for PUT and 3 for DELETE, as decoded by getMethodName.
     */
    private final int method;
    private String url;
    private UrlBuilder urlBuilder;

    public RequestInfo(int method, String url) {
        this.method = method;
        this.url = url;
    }

    public RequestInfo(RequestInfo requestInfo) {
        this.method = requestInfo.method;
        // Copies only method and url; the copy makes its own UrlBuilder when needed.
        this.url = requestInfo.url;
    }

    public static RequestInfo get(String url) {
        return new RequestInfo(0, url);
    }

    public static RequestInfo post(String url) {
        return new RequestInfo(1, url);
    }

    private UrlBuilder getUrlBuilder() {
        if(urlBuilder == null) {
            // Parsed from url as it is at the first call, then reused afterwards.
            urlBuilder = new UrlBuilder(url);
        }

        return urlBuilder;
    }

    public RequestInfo formatUrl(Object... args) {
        // Replaces the stored url, so /ads/%s with 42 gives /ads/42, and a second call sees the
        // already formatted string.
        url = String.format(url, args);
        return this;
    }

    public String getMethodName() {
        String methodName;
        switch(method) {
            case 3:
                methodName = "DELETE";
                break;
            case 1:
                methodName = "POST";
                break;
            case 2:
                methodName = "PUT";
                break;
            // Any code other than 1, 2 or 3 falls back to GET.
            default:
                methodName = "GET";
                break;
        }

        return methodName;
    }

    public String getUrl() {
        return url;
    }

    public RequestInfo buildUrl() {
        url = getUrlBuilder().toString();

        return this;
    }
}
