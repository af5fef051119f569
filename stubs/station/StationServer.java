/*
 * Stand-in for the station server, which these machines cannot reach: serves on a loopback port the
 * files of a sample-data folder (the station list, station logos and WAV streams). Any request
 * ending in .json gets the station list, whatever its path; other files are found by name, and a
 * missing one answers 404. "{base}" in the list stands for this server's own address.
 */
package station;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Executors;

public final class StationServer {
    /** The sample streams have the plain 44-byte header: RIFF, fmt and the data chunk's head. */
    private static final int WAV_HEADER = 44;
    private final HttpServer server;

    public StationServer(String folder) throws IOException {
        Path data = Paths.get(folder);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Path file = data.resolve(path.endsWith(".json") ? "stations.json" : path.substring(path.lastIndexOf('/') + 1));
            byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            if (body != null && path.endsWith(".json")) {
                body = new String(body, StandardCharsets.UTF_8).replace("{base}", "http" + host()).getBytes(StandardCharsets.UTF_8);
            }
            if (body != null && path.endsWith(".wav")) {
                stream(exchange, body);
                return;
            }
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) out.write(body);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /**
     * A station sends without end, as a live stream does: the WAV header's data size is set to its
     * largest and the samples repeat until the player hangs up.
     */
    private static void stream(HttpExchange exchange, byte[] wav) throws IOException {
        ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN).putInt(WAV_HEADER - 4, -1);
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(wav, 0, WAV_HEADER);
            while (true) out.write(wav, WAV_HEADER, wav.length - WAV_HEADER);
        } catch (IOException hungUp) {
            exchange.close();
        }
    }

    /** The address as the app joins it after its scheme: "://127.0.0.1:port/". */
    public String host() {
        return "://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }
}
