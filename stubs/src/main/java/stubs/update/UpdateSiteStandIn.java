/*
 * Serves one folder over plain HTTP on the loopback address from construction until close. GET or
 * HEAD of a file gives 200 with a type taken from its .json or .txt ending, and a folder lists its
 * sorted entry names one per line. A missing path or one outside the folder gives 404, and other
 * methods give 405. main defaults to port 8087 and the working folder.
 */
package stubs.update;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stand-in (not part of the program) for the vendor's update site on this machine: a plain HTTP
 * server that serves the files of one folder, as the update site serves version2.json (the latest
 * release, read by the update check) and blockList.txt. GET of a file that is there gives 200 with
 * its content, of a folder (e.g. "/", which the connection test of the master data asks for) the
 * names of its files, else 404. Publish a release by writing its version2.json into the folder.
 * <p>
 * Start: {@code java stubs.update.UpdateSiteStandIn PORT FOLDER}; the program uses it when started
 * with the system property {@code update.service.url=http://localhost:PORT}.
 */
public final class UpdateSiteStandIn implements AutoCloseable {

    private final Path folder;
    private final HttpServer server;

    private UpdateSiteStandIn(int port, Path folder) throws IOException {
        this.folder = folder.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Serves the files of folder on the loopback address; port 0 picks a free port. */
    public static UpdateSiteStandIn start(int port, Path folder) throws IOException {
        return new UpdateSiteStandIn(port, folder);
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Path file = folder.resolve(exchange.getRequestURI().getPath().replaceFirst("^/+", "")).normalize();
        if (!"GET".equals(exchange.getRequestMethod()) && !"HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
        } else if (!file.startsWith(folder) || !Files.exists(file)) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            byte[] body;
            String name;
            if (Files.isDirectory(file)) {
                // A folder answers with the names of its files, one a line.
                try (Stream<Path> files = Files.list(file)) {
                    body = files.map(f -> f.getFileName() + "\n").sorted().collect(Collectors.joining())
                            .getBytes(StandardCharsets.UTF_8);
                }
                name = "index.txt";
            } else {
                body = Files.readAllBytes(file);
                name = file.getFileName().toString();
            }
            exchange.getResponseHeaders().set("Content-Type",
                    name.endsWith(".json") ? "application/json" : name.endsWith(".txt") ? "text/plain" : "application/octet-stream");
            if ("HEAD".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(200, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        }
        exchange.close();
    }

    public static void main(String[] args) throws Exception {
        UpdateSiteStandIn site = start(args.length > 0 ? Integer.parseInt(args[0]) : 8087,
                Paths.get(args.length > 1 ? args[1] : "."));
        System.out.println("Update site stand-in at " + site.url() + " serving " + site.folder);
    }
}
