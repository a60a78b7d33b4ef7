package adserver;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the embedded ad SDK's server, which cannot be reached from here. It answers on
 * 127.0.0.1 with replies built from each request: /ad gives an ad for the request's size, a slide
 * banner for the site id "slides", no ad for "no-ad" and a server error for "server-error";
 * /image.gif is a two-frame animated image; /click and /beacon only count. Every request path is
 * kept in requests.
 */
public class AdServerStandIn implements Closeable {

    public final ServerSocket socket;
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public AdServerStandIn() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::serve, "AdServerStandIn");
        thread.setDaemon(true);
        thread.start();
    }

    public String url() {
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    public void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                InputStream in = client.getInputStream();
                String requestLine = readLine(in);
                while (!readLine(in).isEmpty()) {
                    // the headers are not needed
                }
                String target = requestLine.split(" ")[1];
                requests.add(target);
                answer(client.getOutputStream(), target);
            } catch (IOException | RuntimeException e) {
                // a closed server or a broken request: serve the next one
            }
        }
    }

    public static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != -1 && c != '\n'; ) {
            if (c != '\r') line.append((char) c);
        }
        return line.toString();
    }

    public void answer(OutputStream out, String target) throws IOException {
        String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
        Map<String, String> query = new HashMap<>();
        if (target.contains("?")) {
            for (String pair : target.substring(target.indexOf('?') + 1).split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            }
        }
        if (path.equals("/ad")) {
            send(out, 200, "application/json", ad(query).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/image.gif")) {
            send(out, 200, "image/gif", gif());
        } else if (path.equals("/click") || path.equals("/beacon")) {
            send(out, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        } else {
            send(out, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    public static void send(OutputStream out, int status, String type, byte[] body) throws IOException {
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    /** The reply to an ad request, in the form the SDK's AdResponse reads. */
    public String ad(Map<String, String> query) {
        String site = query.getOrDefault("R_SID", "");
        if (site.equals("no-ad")) return "{\"errorCode\":1,\"errorMessage\":\"No available ad\"}";
        if (site.equals("server-error")) return "{\"errorCode\":-1,\"errorMessage\":\"Server error\"}";
        String sizeCode = query.getOrDefault("R_AS", "10");
        boolean interstitial = sizeCode.equals("11") || sizeCode.equals("12") || sizeCode.equals("13");
        int[] size = sizeCode.equals("11") ? new int[] {320, 480} : sizeCode.equals("12") ? new int[] {1024, 768}
                : sizeCode.equals("6") ? new int[] {468, 60} : sizeCode.equals("7") ? new int[] {728, 90}
                : sizeCode.equals("8") ? new int[] {300, 250} : sizeCode.equals("9") ? new int[] {120, 600} : new int[] {320, 50};
        String common = "\"adType\":\"" + (interstitial ? "interstitial" : "banner") + "\",\"adSize\":[" + size[0] + "," + size[1]
                + "],\"adAction\":{\"url\":\"" + url() + "/click?sid=" + site + "\"},\"settings\":{\"EA\":0,\"RD\":30},"
                + "\"beacons\":[\"" + url() + "/beacon?sid=" + site + "\"]";
        if (site.equals("slides")) {
            return "{" + common + ",\"responseType\":\"slides\",\"sections\":["
                    + "{\"duration\":1,\"elements\":[{\"type\":\"i\",\"url\":\"" + url() + "/image.gif\",\"bounds\":[0,0,50,50]},"
                    + "{\"type\":\"t\",\"text\":\"Slide one\",\"bounds\":[60,0,320,50],\"gradient\":[\"FFFFFFFF\",\"FFDDDDDD\"]}]},"
                    + "{\"duration\":1,\"elements\":[{\"type\":\"t\",\"text\":\"Slide two\",\"bounds\":[0,0,320,50]}]}]}";
        }
        String page = "<html><head><script src=\\\"mraid.js\\\"></script></head><body><a href=\\\"" + url() + "/click?sid=" + site
                + "\\\">Ad " + size[0] + "x" + size[1] + " for " + site + "</a></body></html>";
        return "{" + common + ",\"responseType\":\"content\",\"content\":\"" + page + "\"}";
    }

    /** A 1x1 image of two frames, black then white, 100 ms each. */
    public static byte[] gif() {
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        int[] header = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0x80, 0, 0, 0, 0, 0, 0xff, 0xff, 0xff};
        for (int b : header) gif.write(b);
        for (int pixel : new int[] {0, 1}) {
            // graphic control (10 hundredths of a second), image descriptor, then the LZW codes clear, pixel, end
            int[] frame = {0x21, 0xf9, 4, 0, 10, 0, 0, 0, 0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44 | (pixel << 3), 1, 0};
            for (int b : frame) gif.write(b);
        }
        gif.write(0x3b);
        return gif.toByteArray();
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
