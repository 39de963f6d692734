package http;

/**
 * Answer of one HttpClient request, delivered on the main thread. url is the request's URL as the
 * caller gave it; result is the response body parsed into the caller's type.
 */
public interface HttpCallback {
    void onSuccess(String url, Object result);

    void onFailure(String url, Exception e);
}
