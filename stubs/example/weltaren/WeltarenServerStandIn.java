// Stand-in for the Weltaren offer server (the real one can't be had). It answers the SDK's
// requests from the apps and offers in weltaren-data.json (next to this file) and from what it was
// sent, serves the images in assets/, and credits an offer's points to a client when the offer's
// click URL is followed. Point WeltarenConfig.sServerURL (or sStagingServerURL) at url().
package example.weltaren;

import static example.StandInHttp.query;
import static example.StandInHttp.send;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WeltarenServerStandIn {

    public static final File DATA_DIR = new File("stubs/example/weltaren");

    private final File dir;
    private final JSONObject data;
    private final HttpServer server;
    private final Map<String, Double> credited = new HashMap<>();
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private int sessions;

    public WeltarenServerStandIn(File dir) throws Exception {
        this.dir = dir;
        data = new JSONObject(new String(Files.readAllBytes(new File(dir, "weltaren-data.json").toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static WeltarenServerStandIn start() throws Exception {
        return new WeltarenServerStandIn(DATA_DIR);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Requests received on this path, as decoded query maps, in order. */
    public List<Map<String, String>> received(String path) {
        List<Map<String, String>> result = new ArrayList<>();
        synchronized (received) {
            for (String uri : received) {
                String[] parts = uri.split("\\?", 2);
                if (parts[0].equals("/" + path)) result.add(query(parts.length > 1 ? parts[1] : null));
            }
        }
        return result;
    }

    private void handle(HttpExchange ex) throws IOException {
        String rawQuery = ex.getRequestURI().getRawQuery();
        received.add(ex.getRequestURI().getRawPath() + (rawQuery == null ? "" : "?" + rawQuery));
        String path = ex.getRequestURI().getPath().substring(1);
        Map<String, String> q = query(rawQuery);
        String host = "//" + ex.getRequestHeaders().getFirst("Host") + "/";
        try {
            if (path.startsWith("assets/")) {
                File file = new File(dir, "assets/" + new File(path).getName());
                if (file.isFile()) send(ex, 200, "image/png", Files.readAllBytes(file.toPath()));
                else send(ex, 404, "text/plain", "no such asset".getBytes());
                return;
            }
            if (path.equals("click")) {
                click(ex, q);
                return;
            }
            JSONObject app = data.getJSONObject("apps").optJSONObject(String.valueOf(q.get("appId")));
            if (app == null) {
                send(ex, 404, "text/plain", "unknown app".getBytes());
                return;
            }
            JSONObject answer = new JSONObject();
            switch (path) {
                case "offers":
                case "popup":
                    answer = offersAnswer(offers(app, q), q, host);
                    for (String key : new String[] {"isForAccumulation", "accumulatedBalance", "accumDescText"}) {
                        if (app.has(key)) answer.put(key, app.get(key));
                    }
                    break;
                case "count":
                    answer.put("count", offers(app, q).size());
                    break;
                case "sponsoredby":
                    JSONObject stages = data.getJSONObject("sponsoredBy");
                    int adId = stages.optInt(String.valueOf(q.get("stage")), stages.getInt("default"));
                    answer = offersAnswer(Collections.singletonList(offer(adId)), q, host);
                    break;
                case "points":
                    answer = points(app, q);
                    break;
                case "impressions":
                case "closed":
                    break;
                default:
                    send(ex, 404, "text/plain", "unknown request".getBytes());
                    return;
            }
            send(ex, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes());
        }
    }

    /** The app's offers (all unless it lists offerIds), of the asked ad type, up to the limit. */
    private List<JSONObject> offers(JSONObject app, Map<String, String> q) throws Exception {
        JSONArray all = data.getJSONArray("offers");
        JSONArray ids = app.optJSONArray("offerIds");
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject offer = all.getJSONObject(i);
            if (ids != null && !ids.toString().replaceAll("[\\[\\]]", ",").contains("," + offer.getInt("adId") + ",")) continue;
            if (q.containsKey("adType") && offer.getInt("conversionType") != Integer.parseInt(q.get("adType"))) continue;
            if (q.containsKey("limit") && result.size() >= Integer.parseInt(q.get("limit"))) break;
            result.add(offer);
        }
        return result;
    }

    private JSONObject offer(int adId) throws Exception {
        JSONArray all = data.getJSONArray("offers");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("adId") == adId) return all.getJSONObject(i);
        }
        throw new IllegalStateException("no offer " + adId);
    }

    /** Image names become this server's asset URLs; each offer gets a click URL for this client. */
    private JSONObject offersAnswer(List<JSONObject> offers, Map<String, String> q, String host) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject offer : offers) {
            JSONObject o = new JSONObject(offer.toString());
            o.remove("target");
            for (Iterator<String> keys = offer.keys(); keys.hasNext();) {
                String key = keys.next();
                if (offer.get(key) instanceof String && offer.getString(key).endsWith(".png")) {
                    o.put(key, "http:" + host + "assets/" + offer.getString(key));
                }
            }
            o.put("clickURL", "http:" + host + "click?a=" + offer.getInt("adId") + "&s=" + (++sessions) + "&appId="
                    + enc(q.get("appId")) + "&clientId=" + enc(q.get("clientId")));
            out.put(o);
        }
        return new JSONObject().put("offers", out).put("creditsSingular", data.getString("creditsSingular"))
                .put("creditsPlural", data.getString("creditsPlural")).put("creditsUrlImg", host + "assets/" + data.getString("creditsImage"));
    }

    /** Credits the offer to the client, then sends it where the offer leads. */
    private void click(HttpExchange ex, Map<String, String> q) throws Exception {
        JSONObject offer = offer(Integer.parseInt(q.get("a")));
        synchronized (credited) {
            credited.merge(q.get("appId") + "|" + q.get("clientId"), offer.getDouble("credits"), Double::sum);
        }
        ex.getResponseHeaders().set("Location", offer.getString("target"));
        send(ex, 302, "text/plain", new byte[0]);
    }

    /**
     * The points credited since the last ask ("0": none yet), or "-1" when the request's hash does
     * not match the app's secret key; signed with that key.
     */
    private JSONObject points(JSONObject app, Map<String, String> q) throws Exception {
        String appId = q.get("appId");
        String clientId = q.get("clientId");
        String secretKey = app.getString("secretKey");
        String points = "-1";
        if (md5(appId + clientId + secretKey).equals(q.get("hash"))) {
            Double p;
            synchronized (credited) {
                p = credited.remove(appId + "|" + clientId);
            }
            points = p == null ? "0" : p == Math.floor(p) ? String.valueOf(p.longValue()) : String.valueOf(p);
        }
        return new JSONObject().put("points", points).put("hash", md5(appId + clientId + points + secretKey));
    }

    private static String enc(String s) {
        return URLEncoder.encode(String.valueOf(s), StandardCharsets.UTF_8);
    }

    private static String md5(String s) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
    }
}
