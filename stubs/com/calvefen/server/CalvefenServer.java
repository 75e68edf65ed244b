// Stand-in for the Calvefen server (the SDK's back end, not part of this project): a small local
// HTTP server answering from what it was sent and from a JSON data file. /key gives a known key's
// publisher id, /dmp the device's DMP data (its segments by language), /event and /error take
// records. Every call it gets is kept in `received`. The SDK finds it through the system property
// calvefen.server (SdkInitializer.SERVER).
package com.calvefen.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CalvefenServer {
    public static final String DATA = "stubs/com/calvefen/server/calvefen-data.json";
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private final JSONObject data;
    private final HttpServer http;

    public CalvefenServer(String dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), "UTF-8"));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
    }

    /** Starts it and returns its address. */
    public String start() {
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int code = 200;
        JSONObject answer = new JSONObject();
        String reply;
        try {
            JSONObject sent = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            received.add(path + " " + sent);
            String pubId = data.getJSONObject("publishers").optString(sent.optString("key"), null);
            if (path.equals("/event") || path.equals("/error")) {
                answer.put("ok", true);
            } else if (!path.equals("/key") && !path.equals("/dmp")) {
                code = 404;
                answer.put("error", "no such call");
            } else if (pubId == null) {
                code = 403;
                answer.put("error", "unknown key");
            } else if (path.equals("/key")) {
                answer.put("pub_id", pubId);
            } else {
                JSONObject segments = data.getJSONObject("segments");
                JSONObject device = sent.optJSONObject("data");
                String lang = device == null ? "" : device.optString("lang");
                answer.put("device_id", sent.getString("device_id")).put("pub_id", pubId)
                        .put("segments", segments.has(lang) ? segments.get(lang) : segments.get("*"));
            }
            reply = answer.toString();
        } catch (JSONException e) {
            code = 400;
            reply = "{\"error\":" + JSONObject.quote(e.getMessage()) + "}";
        }
        byte[] bytes = reply.getBytes("UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
