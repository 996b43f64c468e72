/*
 * Stand-in for the location lookup service: a small server on loopback answering /wifi/?mac=... and
 * /cell/?mcc=...&mnc=...&lac=...&ci=... with the CSV its callers parse, 0,lat,lon,radius,"address", looked up in a
 * data file (lines: wifi,MAC,lat,lon,radius,address or cell,MCC,MNC,LAC,CI,lat,lon,radius,address). An unknown mac
 * or cell answers code 10000.
 * Run: java -cp target/classes servers.LocationServer PORT stubs/servers/locations.csv
 */
package servers;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class LocationServer {
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Location service stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port, File data) throws IOException {
        final Map<String, String> known = new HashMap<>();
        for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split(",", -1);
            int at = f[0].equals("wifi") ? 2 : 5;
            if (f.length == at + 4) {
                known.put(String.join(",", java.util.Arrays.copyOfRange(f, 0, at)).toLowerCase(),
                        "0," + f[at] + "," + f[at + 1] + "," + f[at + 2] + ",\"" + f[at + 3] + "\"");
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getQuery();
            for (String pair : (raw == null ? "" : raw).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            String path = exchange.getRequestURI().getPath();
            String lookup = path.startsWith("/wifi") ? "wifi," + query.get("mac")
                    : "cell," + query.get("mcc") + "," + query.get("mnc") + "," + query.get("lac") + "," + query.get("ci");
            String text = known.getOrDefault(lookup.toLowerCase(), "10000,0,0,0,\"\"");
            QiniuStorageServer.answer(exchange, 200, text);
        });
        server.start();
        return server;
    }
}
