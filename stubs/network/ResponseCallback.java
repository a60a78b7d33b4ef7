package network;

import java.util.List;
import java.util.Map;

/** Stand-in for a Google Play services measurement network-response callback (not served). */
public interface ResponseCallback {
    void onResponse(String url, int status, Throwable error, byte[] body, Map<String, List<String>> headers);
}
