/*
 * Stand-in for the Qiniu storage server: a small server on loopback that takes form uploads (multipart POST with
 * token, key and file), stores each file under its key in a folder, and answers JSON with key and hash. A request
 * without a token is refused with 401.
 * Run: java -cp target/classes servers.QiniuStorageServer PORT FOLDER
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class QiniuStorageServer {
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Qiniu storage stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port, final File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                Map<String, String> form = parseForm(exchange);
                String token = form.get("token");
                String key = form.get("key");
                if (token == null || token.isEmpty()) {
                    answer(exchange, 401, "{\"error\":\"token not specified\"}");
                    return;
                }
                byte[] data = form.getOrDefault("file", "").getBytes(StandardCharsets.ISO_8859_1);
                File target = new File(folder, key);
                target.getParentFile().mkdirs();
                Files.write(target.toPath(), data);
                StringBuilder hash = new StringBuilder();
                for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
                    hash.append(String.format("%02x", b));
                }
                answer(exchange, 200, "{\"key\":\"" + key + "\",\"hash\":\"" + hash + "\"}");
            } catch (Exception e) {
                answer(exchange, 400, "{\"error\":\"bad request\"}");
            }
        });
        server.start();
        return server;
    }

    /** The parts of a multipart/form-data body by name, each as ISO-8859-1 text so that bytes are kept. */
    static Map<String, String> parseForm(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, String> form = new HashMap<>();
        for (String part : body.split(boundary)) {
            int split = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (split < 0 || name < 0 || name > split) {
                continue;
            }
            String value = part.substring(split + 4);
            form.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                    value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
        }
        return form;
    }

    static void answer(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
