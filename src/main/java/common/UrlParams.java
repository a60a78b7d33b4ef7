package common;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An ad request: its parameters, sent as the query of a GET. The ad network's own address is not
 * known here; the request's R_URL extra sets the server. Without one there is no connection, and
 * only the JSON and CONTENT extras can answer.
 */
public class UrlParams {

    public String url;
    public String forwardedFor;
    public String userAgent;
    public final int timeoutSeconds;
    public final Map<String, String> params = new LinkedHashMap<>();

    public UrlParams(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    public void put(String name, String value) {
        params.put(name, value);
    }

    public HttpURLConnection build() throws IOException {
        if (url == null) return null;
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url + (url.contains("?") ? "&" : "?") + query).openConnection();
        connection.setConnectTimeout(timeoutSeconds * 1000);
        connection.setReadTimeout(timeoutSeconds * 1000);
        if (userAgent != null) connection.setRequestProperty("User-Agent", userAgent);
        if (forwardedFor != null) connection.setRequestProperty("X-Forwarded-For", forwardedFor);
        return connection;
    }
}
