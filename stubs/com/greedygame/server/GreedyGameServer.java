// Stand-in for the GreedyGame campaign server (an ad service, not part of this project), on
// 127.0.0.1. GET /campaign?engine=..&debug=.. answers the first campaign of its data file made for
// that engine and debug flag (204 when there is none), with unit and engagement addresses made
// absolute from the request's Host; GET /units/<file> serves the files in "units" beside the data
// file (placeholder unit images), 404 when missing.
package com.greedygame.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import example.StandInHttp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

public class GreedyGameServer {
    private final HttpServer http;
    private final File data;

    public GreedyGameServer(File data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/campaign", this::campaign);
        http.createContext("/units/", this::unit);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void campaign(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> query = StandInHttp.query(exchange.getRequestURI().getRawQuery());
            String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
            JSONArray campaigns = new JSONObject(Files.readString(data.toPath())).getJSONArray("campaigns");
            for (int i = 0; i < campaigns.length(); i++) {
                JSONObject campaign = campaigns.getJSONObject(i);
                if (campaign.getBoolean("debug") == Boolean.parseBoolean(query.get("debug"))
                        && campaign.getJSONArray("engines").toString().contains("\"" + query.get("engine") + "\"")) {
                    JSONArray units = campaign.getJSONArray("units");
                    for (int u = 0; u < units.length(); u++) {
                        for (String key : new String[]{"url", "engagement"}) {
                            String path = units.getJSONObject(u).optString(key);
                            if (path.startsWith("/")) {
                                units.getJSONObject(u).put(key, host + path);
                            }
                        }
                    }
                    send(exchange, 200, campaign.toString().getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            send(exchange, 204, null);
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void unit(HttpExchange exchange) throws IOException {
        File file = new File(new File(data.getParentFile(), "units"), new File(exchange.getRequestURI().getPath()).getName());
        send(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : null);
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
