// Stand-in for Dark Sky's forecast API (GET /forecast/{key}/{latitude},{longitude}), which can't be
// reached here. It answers with the forecast document stored for the nearest location within a degree:
// files named "latitude,longitude.json" in a folder. Unknown location: 404; malformed location: 400.
// Run alone: java DarkSkyServer.java PORT DIR
package darksky;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class DarkSkyServer {

    public static HttpServer start(int port, File directory) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/forecast/", exchange -> {
            try {
                // The key in parts[2] and any query options such as units or exclude are ignored
                // here, unlike Dark Sky, which checks the key and applies those options.
                String[] parts = exchange.getRequestURI().getPath().split("/");
                double[] location = parts.length == 4 ? parseLocation(parts[3]) : null;
                if (location == null) {
                    send(exchange, 400, "{\"code\":400,\"error\":\"The given location is invalid.\"}");
                    return;
                }
                File forecast = nearest(directory, location);
                if (forecast == null)
                    send(exchange, 404, "{\"code\":404,\"error\":\"No forecast for this location.\"}");
                else
                    send(exchange, 200, Files.readString(forecast.toPath()));
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    static double[] parseLocation(String text) {
        String[] values = text.split(",");
        try {
            double latitude = Double.parseDouble(values[0]), longitude = Double.parseDouble(values[1]);
            if (values.length != 2 || Math.abs(latitude) > 90 || Math.abs(longitude) > 180) return null;
            return new double[]{latitude, longitude};
        } catch (RuntimeException e) {
            return null;
        }
    }

    static File nearest(File directory, double[] location) {
        File best = null;
        double bestDistance = 1;
        File[] files = directory.listFiles((dir, name) -> name.endsWith(".json"));
        for (File file : files == null ? new File[0] : files) {
            double[] stored = parseLocation(file.getName().substring(0, file.getName().length() - 5));
            if (stored == null) continue;
            double distance = Math.hypot(stored[0] - location[0], stored[1] - location[1]);
            if (distance <= bestDistance) {
                best = file;
                bestDistance = distance;
            }
        }
        return best;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Dark Sky stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/forecast/KEY/");
    }
}
