// Stand-in for the app's packs server and the remote-config backend: serves the files in
// stubs/packs (remote_config.json, catalog.json, pack zips and images) over HTTP on 127.0.0.1.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PacksServer {
    private final File root;
    private final int port = Integer.getInteger("packs.port", 18080);
    // Per-path overrides for tests; a null value means the path is dropped (404).
    private final Map<String, byte[]> overrides = new HashMap<>();
    private HttpServer server;

    public PacksServer() {
        this(new File("stubs/packs"));
    }

    public PacksServer(File root) {
        this.root = root;
    }

    public synchronized void start() throws IOException {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "packs-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    public void put(String path, byte[] body) {
        synchronized (overrides) {
            overrides.put(key(path), body);
        }
    }

    public void remove(String path) {
        put(path, null);
    }

    private static String key(String path) {
        return path.startsWith("/") ? path.substring(1) : path;
    }

    private byte[] body(String path) throws IOException {
        synchronized (overrides) {
            if (overrides.containsKey(path)) return overrides.get(path);
        }
        if (path.isEmpty() || path.contains("..")) return null;
        File file = new File(root, path);
        if (!file.isFile()) return null;
        byte[] bytes = Files.readAllBytes(file.toPath());
        // The data files name port 18080; follow the configured port.
        if (path.endsWith(".json") && port != 18080) {
            bytes = new String(bytes, StandardCharsets.UTF_8).replace("127.0.0.1:18080", "127.0.0.1:" + port)
                    .getBytes(StandardCharsets.UTF_8);
        }
        return bytes;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = key(exchange.getRequestURI().getPath());
            byte[] body = body(path);
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            String type = path.endsWith(".json") ? "application/json" : path.endsWith(".webp") ? "image/webp"
                    : path.endsWith(".zip") ? "application/zip" : "application/octet-stream";
            exchange.getResponseHeaders().set("Content-Type", type);
            if (head || body.length == 0) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
                exchange.sendResponseHeaders(200, -1);
                return;
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }
}
