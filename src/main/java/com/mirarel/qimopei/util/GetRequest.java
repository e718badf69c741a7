package com.mirarel.qimopei.util;

/**
 * Asynchronous GET of {@code url?query}; the callback runs on the main thread with the body, or null
 * on failure. Hands the work on to {@link HttpRequest}: the query's pairs become its GET parameters,
 * so the values (e.g. a city name) are URL-encoded there.
 */
public class GetRequest {

    public interface Callback {
        void onResponse(String response);
    }

    private final HttpRequest request;

    public GetRequest(String url, String query, final Callback callback) {
        request = new HttpRequest(url, new HttpRequest.Callback() {
            @Override
            public void onResponse(String response) {
                callback.onResponse(response);
            }
        });
        // Values must be given unencoded: HttpRequest encodes them again, so "%20" would become
        // "%2520".
        for (String pair : query == null ? new String[0] : query.split("&")) {
            // Only the first '=' splits: "a=b=c" gives key "a" and value "b=c", and "x" gives key
            // "x" with value "".
            int eq = pair.indexOf('=');
            // Empty pairs, as in "a=1&&b=2", are skipped. A null query adds no parameters.
            if (!pair.isEmpty()) {
                request.addGet(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
            }
        }
    }

    public void execute() {
        request.start();
    }
}
