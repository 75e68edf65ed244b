// Stand-in for the image hosts the push code fetches from (cdn-one.example, cdn-two.example): serves
// the placeholder PNG of this folder named like the requested file (/icon.jpg -> icon.png), over http
// on port 80 and https on port 443 with the JVM's key store (javax.net.ssl.keyStore). Runs resolve
// the host names to 127.0.0.1 through jdk.net.hosts.file (see README).
package example.cdn;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import example.StandInHttp;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

public final class ImageHost {
    static final File DIR = new File("stubs/example/cdn");
    private static HttpServer http, https;

    public static synchronized void start() throws IOException, GeneralSecurityException {
        if (http != null) return;
        InetAddress lo = InetAddress.getLoopbackAddress();
        HttpsServer s = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        https = s;
        http = HttpServer.create(new InetSocketAddress(lo, 80), 0);
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", ImageHost::serve);
            server.start();
        }
    }

    public static synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        https.stop(0);
        http = https = null;
    }

    private static void serve(HttpExchange ex) throws IOException {
        String name = new File(ex.getRequestURI().getPath()).getName().replaceFirst("\\.[^.]*$", "");
        File f = new File(DIR, name + ".png");
        byte[] body = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
        StandInHttp.send(ex, body.length > 0 ? 200 : 404, "image/png", body);
    }
}
