// Stand-in for the config and download servers: a loopback HTTP server, used as the JVM's HTTP proxy,
// answering every GET with the file <root>/<host>/<path>, 404 when there is none.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConfigServer {
    private final File root;
    private HttpServer server;
    /** Absolute URIs of the requests seen, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public ConfigServer(File root) {
        this.root = root;
    }

    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Points the JVM's HTTP proxy at this server. */
    public void proxyJvm() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    private void answer(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost();
        if (host == null) {
            host = exchange.getRequestHeaders().getFirst("Host").split(":")[0];
            requests.add("http://" + host + uri);
        } else {
            requests.add(uri.toString());
        }
        File file = new File(new File(root, host), uri.getPath());
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
