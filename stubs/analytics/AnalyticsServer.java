package analytics;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the analytics server, which can't be reached from here: a small HTTP receiver on
 * this machine's loopback address that accepts the app's batch POST {"app","token","data":[...]},
 * keeps every event it gets and prints it. R.string.analytics_url points at it.
 */
public class AnalyticsServer {

    public static final int PORT = 8977;
    /**
     * Every event received, in order.
     */
    public final List<JSONObject> events = Collections.synchronizedList(new ArrayList<JSONObject>());
    /**
     * The "app" and "token" of each batch received, as "app/token".
     */
    public final List<String> senders = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;

    public AnalyticsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/analytics", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int status = 405;
                if ("POST".equals(exchange.getRequestMethod())) {
                    status = receive(readAll(exchange.getRequestBody())) ? 200 : 400;
                }
                exchange.sendResponseHeaders(status, -1);
                exchange.close();
            }
        });
    }

    private boolean receive(String body) {
        try {
            JSONObject batch = new JSONObject(body);
            JSONArray data = batch.getJSONArray("data");
            senders.add(batch.getString("app") + "/" + batch.getString("token"));
            for (int i = 0; i < data.length(); i++) {
                events.add(data.getJSONObject(i));
                System.out.println("analytics " + batch.getString("app") + ": " + data.getJSONObject(i));
            }
            return true;
        } catch (JSONException e) {
            System.out.println("analytics: rejected " + body);
            return false;
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toString("UTF-8");
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new AnalyticsServer(PORT).start();
        System.out.println("analytics server listening on http://localhost:" + PORT + "/analytics");
    }
}
