// Stand-in for the telematics server (not available here): the protocol the SDK speaks, with plain
// scoring rules in place of the real scoring service. Run: TelematicsServer <port, 0 = any>
// [silenced email...]; tests start it in-process.
package com.bralatix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Serves the SDK's JSON POST endpoints on the loopback address, with all state held in memory.
 * /register gives each lower-cased email a random subscription id and refuses silenced emails
 * (403) and repeated ones (409). /trips scores a list of points and adds it to that driver's
 * totals. /terminate makes that driver's later trips answer 410. Every request needs a non-empty
 * appToken and is handled under the one server lock.
 */
public class TelematicsServer {
    static final double MAX_KPH = 130;
    static final double HARSH_MS2 = 3;
    /** Profile points lost per event per km driven. */
    static final double PENALTY_PER_EVENT_KM = 100;

    /** One registered user and his totals over all his trips. */
    private static class Driver {
        boolean terminated;
        double distanceKm;
        int braking, acceleration, speeding;
    }

    private final HttpServer http;
    private final Set<String> silenced = new HashSet<>();
    private final Map<String, Driver> driversById = new HashMap<>();
    private final Map<String, String> idsByEmail = new HashMap<>();

    public TelematicsServer(int port, Collection<String> silencedEmails) throws IOException {
        silenced.addAll(silencedEmails);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/register", new Handler() {
            JSONObject handle(JSONObject body) throws JSONException, Refusal {
                return register(body);
            }
        });
        http.createContext("/trips", new Handler() {
            JSONObject handle(JSONObject body) throws JSONException, Refusal {
                return trip(body);
            }
        });
        http.createContext("/terminate", new Handler() {
            JSONObject handle(JSONObject body) throws JSONException, Refusal {
                terminate(body.getString("email"));
                return new JSONObject();
            }
        });
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Ends the service of the user with this email: his requests are answered 410 from now on. */
    public synchronized void terminate(String email) {
        String id = idsByEmail.get(email);
        if (id != null) {
            driversById.get(id).terminated = true;
        }
    }

    /** An answer other than 200. */
    private static class Refusal extends Exception {
        final int status;
        final Integer errorCode;

        Refusal(int status, Integer errorCode) {
            this.status = status;
            this.errorCode = errorCode;
        }
    }

    private abstract class Handler implements HttpHandler {
        abstract JSONObject handle(JSONObject body) throws JSONException, Refusal;

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            int status = 200;
            String reply;
            try {
                JSONObject body = new JSONObject(read(exchange.getRequestBody()));
                if (body.optString("appToken").isEmpty()) {
                    throw new Refusal(401, null);
                }
                synchronized (TelematicsServer.this) {
                    reply = handle(body).toString();
                }
            } catch (Refusal refusal) {
                status = refusal.status;
                reply = refusal.errorCode == null ? "{}" : "{\"errorCode\":" + refusal.errorCode + "}";
            } catch (JSONException e) {
                status = 400;
                reply = "{}";
            } catch (RuntimeException e) {
                status = 500;
                reply = "{}";
            }
            byte[] bytes = reply.getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    JSONObject register(JSONObject body) throws JSONException, Refusal {
        String email = body.getString("email").trim().toLowerCase();
        if (silenced.contains(email)) {
            throw new Refusal(403, 202);
        }
        if (idsByEmail.containsKey(email)) {
            throw new Refusal(409, 201);
        }
        String id = UUID.randomUUID().toString();
        idsByEmail.put(email, id);
        driversById.put(id, new Driver());
        return new JSONObject().put("subscriptionId", id);
    }

    JSONObject trip(JSONObject body) throws JSONException, Refusal {
        Driver driver = driversById.get(body.optString("subscriptionId"));
        if (driver == null) {
            throw new Refusal(400, null);
        }
        if (driver.terminated) {
            throw new Refusal(410, null);
        }
        JSONArray points = body.getJSONArray("points");
        double km = 0;
        JSONArray events = new JSONArray();
        int braking = 0, acceleration = 0, speeding = 0;
        for (int i = 0; i < points.length(); i++) {
            JSONObject point = points.getJSONObject(i);
            double speed = point.getDouble("speed");
            if (i == 0) {
                continue;
            }
            JSONObject last = points.getJSONObject(i - 1);
            km += haversineKm(last.getDouble("lat"), last.getDouble("lon"), point.getDouble("lat"), point.getDouble("lon"));
            double seconds = (point.getLong("time") - last.getLong("time")) / 1000.0;
            double change = seconds > 0 ? (speed - last.getDouble("speed")) / seconds : 0;
            if (speed * 3.6 > MAX_KPH && last.getDouble("speed") * 3.6 <= MAX_KPH) {
                events.put(event(point, "speed130kph"));
                speeding++;
            }
            if (change > HARSH_MS2) {
                events.put(event(point, "acceleration"));
                acceleration++;
            } else if (change < -HARSH_MS2) {
                events.put(event(point, "braking"));
                braking++;
            }
        }
        driver.distanceKm += km;
        driver.braking += braking;
        driver.acceleration += acceleration;
        driver.speeding += speeding;
        int score = km <= 0 ? 0 : Math.max(1, 5 - events.length());
        return new JSONObject().put("score", score).put("distanceKm", km).put("events", events).put("profile", profile(driver));
    }

    private static JSONObject event(JSONObject point, String type) throws JSONException {
        return new JSONObject().put("time", point.getLong("time")).put("type", type)
                .put("lat", point.getDouble("lat")).put("lon", point.getDouble("lon"));
    }

    private static JSONObject profile(Driver driver) throws JSONException {
        double anticipation = rating(driver.braking, driver.distanceKm);
        double smoothness = rating(driver.acceleration, driver.distanceKm);
        double pace = rating(driver.speeding, driver.distanceKm);
        double calmness = rating(driver.braking + driver.acceleration + driver.speeding, driver.distanceKm);
        return new JSONObject().put("overall", (anticipation + smoothness + pace + calmness) / 4)
                .put("anticipation", anticipation).put("smoothness", smoothness).put("pace", pace)
                .put("calmness", calmness).put("distanceKm", driver.distanceKm);
    }

    /** 100 less the penalty for the events per km, within 0..100. */
    static double rating(int events, double km) {
        double penalty = km > 0 ? PENALTY_PER_EVENT_KM * events / km : 0;
        return Math.max(0, Math.min(100, 100 - penalty));
    }

    static double haversineKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    public static void main(String[] args) throws IOException {
        TelematicsServer server = new TelematicsServer(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                Arrays.asList(args).subList(Math.min(1, args.length), args.length));
        System.out.println("Telematics server stand-in on http://127.0.0.1:" + server.getPort());
    }
}
