/*
 * Serves the app's user, travel and sample endpoints and a directions lookup from in-memory lists
 * over https, answering each JSON request while holding the instance lock.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend (users, trips, samples) and for Google's Directions API, run on
 * this machine: https on ports 443 and 9000 with the self-signed stubs/stand-in.p12.
 * The host names in the app's URLs reach it through stubs/hosts (-Djdk.net.hosts.file). It keeps
 * what it is sent in memory and answers from that, one line of JSON per answer.
 */
public class Backend {

    /** The incentive per km that the stand-in gives every new user. */
    public static final String RATE_PER_KM = "4.5";

    private static Backend running;

    public final List<JsonObject> users = new ArrayList<>();
    public final List<JsonObject> travels = new ArrayList<>();
    public final List<JsonObject> samples = new ArrayList<>();
    private final List<HttpServer> servers = new ArrayList<>();
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private int nextId = 1;

    /** Starts the stand-in with empty stores, stopping one that runs. */
    public static synchronized Backend start() throws Exception {
        stop();
        running = new Backend();
        HttpsConfigurator tls = new HttpsConfigurator(tls());
        for (int port : new int[] {443, 9000}) {
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            https.setHttpsConfigurator(tls);
            running.listen(https);
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            for (HttpServer server : running.servers) {
                server.stop(0);
            }
            running = null;
        }
    }

    private static SSLContext tls() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "standin").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "stubs/stand-in.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void listen(HttpServer server) {
        server.createContext("/api/User", json(this::user));
        server.createContext("/app/api/AddUser", json(this::user));
        server.createContext("/api/Travel", json(this::travel));
        server.createContext("/app/api/AddTravel", json(this::travel));
        server.createContext("/api/Trip", json(this::trip));
        server.createContext("/maps/api/directions/json", this::directions);
        server.start();
        servers.add(server);
    }

    private interface Answer {
        /** Sets the status in reply[0] and returns the body. */
        JsonElement answer(JsonElement request, int[] reply);
    }

    private HttpHandler json(Answer answer) {
        return exchange -> {
            JsonElement request = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
            int[] status = {200};
            JsonElement body;
            synchronized (this) {
                body = answer.answer(request, status);
            }
            send(exchange, status[0], gson.toJson(body));
        };
    }

    private static void send(HttpExchange exchange, int status, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private JsonObject find(List<JsonObject> store, String key, String value) {
        for (JsonObject o : store) {
            if (value != null && value.equals(text(o, key))) {
                return o;
            }
        }
        return null;
    }

    private JsonElement user(JsonElement request, int[] status) {
        JsonObject user = request.getAsJsonObject();
        String action = String.valueOf(text(user, "action"));
        JsonObject stored;
        switch (action) {
            case "Add":
                if (find(users, "usrMobile", text(user, "usrMobile")) != null) {
                    status[0] = 201;
                    return new JsonObject();
                }
                stored = user.deepCopy();
                stored.addProperty("usrId", String.valueOf(nextId++));
                stored.addProperty("rate", RATE_PER_KM);
                users.add(stored);
                break;
            case "Update":
                stored = find(users, "usrId", text(user, "usrId"));
                if (stored == null) {
                    status[0] = 404;
                    return new JsonObject();
                }
                // The stored password stays when none comes.
                boolean keepPassword = text(user, "usrPwd") == null || text(user, "usrPwd").isEmpty();
                for (String key : user.keySet()) {
                    if (!key.equals("usrId") && !key.equals("rate") && !user.get(key).isJsonNull()
                            && !(keepPassword && key.equals("usrPwd"))) {
                        stored.add(key, user.get(key));
                    }
                }
                break;
            case "Login":
                stored = find(users, "usrMobile", text(user, "usrMobile"));
                if (stored == null || !String.valueOf(text(stored, "usrPwd")).equals(text(user, "usrPwd"))) {
                    status[0] = 401;
                    return new JsonObject();
                }
                break;
            default:
                status[0] = 400;
                return new JsonObject();
        }
        JsonObject answer = new JsonObject();
        for (String key : new String[] {"usrId", "usrName", "usrMobile", "usrEmail", "rate"}) {
            answer.add(key, stored.get(key));
        }
        return answer;
    }

    private JsonElement travel(JsonElement request, int[] status) {
        JsonObject travel = request.getAsJsonObject();
        JsonObject answer = new JsonObject();
        switch (String.valueOf(text(travel, "action"))) {
            case "Add":
                JsonObject stored = travel.deepCopy();
                stored.addProperty("travelId", String.valueOf(nextId++));
                stored.addProperty("createDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
                travels.add(stored);
                answer.add("travelId", stored.get("travelId"));
                return answer;
            case "Update":
                JsonObject old = find(travels, "travelId", text(travel, "travelId"));
                if (old == null) {
                    status[0] = 404;
                    return answer;
                }
                JsonObject replaced = travel.deepCopy();
                replaced.add("createDate", old.get("createDate"));
                travels.set(travels.indexOf(old), replaced);
                answer.add("travelId", replaced.get("travelId"));
                return answer;
            case "ById":
                JsonArray list = new JsonArray();
                String[][] keys = {{"travelId", "travelId"}, {"createDate", "createDate"}, {"purpose", "purpose"},
                        {"startTime", "startTime"}, {"endTime", "endTime"}, {"distance", "distance"},
                        {"startLat", "startLat"}, {"startLong", "startLong"}, {"endLat", "endLat"},
                        {"endLong", "endLong"}, {"rate", "rate"}, {"totalAmt", "total"}, {"usrId", "usrName"}};
                for (JsonObject t : travels) {
                    if (text(travel, "usrName") != null && text(travel, "usrName").equals(text(t, "usrName"))) {
                        JsonObject row = new JsonObject();
                        for (String[] key : keys) {
                            row.add(key[0], t.get(key[1]));
                        }
                        list.add(row);
                    }
                }
                return list;
            default:
                status[0] = 400;
                return answer;
        }
    }

    private JsonElement trip(JsonElement request, int[] status) {
        for (JsonElement sample : request.getAsJsonArray()) {
            samples.add(sample.getAsJsonObject());
        }
        return new JsonObject();
    }

    /** Great-circle distance from origin to destination, in the Directions API's answer shape. */
    private void directions(HttpExchange exchange) throws java.io.IOException {
        double[] from = null;
        double[] to = null;
        for (String pair : exchange.getRequestURI().getQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals("origin")) {
                from = latLng(kv[1]);
            } else if (kv[0].equals("destination")) {
                to = latLng(kv[1]);
            }
        }
        double lat1 = Math.toRadians(from[0]);
        double lat2 = Math.toRadians(to[0]);
        double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(Math.toRadians(to[1] - from[1]) / 2), 2);
        double km = 6371.0 * 2 * Math.asin(Math.sqrt(a));
        String text = km < 1 ? Math.round(km * 1000) + " m" : String.format(java.util.Locale.ROOT, "%.1f km", km);
        // Unlike the Directions API, which measures the route along roads and also returns numeric
        // distance values, durations and a status field, this answer holds only the great-circle
        // distance as text, such as "3.2 km", or whole metres below 1 km, and ignores every query
        // parameter but origin and destination.
        send(exchange, 200, "{\"routes\":[{\"legs\":[{\"distance\":{\"text\":\"" + text + "\"}}]}]}");
    }

    private static double[] latLng(String value) {
        String[] parts = value.split(",");
        return new double[] {Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }
}
