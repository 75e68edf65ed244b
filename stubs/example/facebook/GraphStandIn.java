// Stand-in for Facebook's Graph API (a service these machines can't reach, not part of this
// project): HTTPS on 127.0.0.1:443 for graph.facebook.example, with the JVM's key store
// (javax.net.ssl.keyStore). A run reaches it through the SDK's own setting
// com.facebook.Settings.setFacebookDomain("facebook.example") and the hosts file
// stubs/example/cdn/hosts. It keeps each POST (path, query and form parameters, multipart uploads
// too) so a run can read what the game posted, and answers {"id":"<a new id>"}. It and
// example.cdn.ImageHost both use port 443: never run both at once.
package example.facebook;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import example.StandInHttp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

public final class GraphStandIn {
    /** One POST the stand-in received. */
    public static final class Post {
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        /** Uploaded parts (those with a file name), by parameter name. */
        public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

        Post(String path) {
            this.path = path;
        }
    }

    public static final List<Post> posts = Collections.synchronizedList(new ArrayList<Post>());
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static HttpsServer server;

    public static synchronized void start() throws IOException, GeneralSecurityException {
        if (server != null) return;
        posts.clear();
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", GraphStandIn::serve);
        server.start();
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        server = null;
    }

    private static void serve(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        Post post = new Post(ex.getRequestURI().getPath());
        post.params.putAll(StandInHttp.query(ex.getRequestURI().getRawQuery()));
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.contains("boundary=")) readParts(post, body, type.substring(type.indexOf("boundary=") + 9));
        posts.add(post);

        StandInHttp.send(ex, 200, "application/json", ("{\"id\":\"" + posts.size() + "\"}").getBytes(StandardCharsets.UTF_8));
    }

    /** Reads a multipart/form-data body: text parts into params, parts with a file name into files. */
    private static void readParts(Post post, byte[] body, String boundary) {
        // ISO-8859-1 maps each byte to one char, so a part's bytes come back unchanged.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("(\r\n)?--" + Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0) continue;
            String headers = part.substring(0, headersEnd);
            Matcher name = NAME.matcher(headers);
            if (!name.find()) continue;
            String value = part.substring(headersEnd + 4);
            if (headers.contains("filename=")) {
                post.files.put(name.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                post.params.put(name.group(1),
                        new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }
}
