// Stand-in for the HVSC server (https://hvsc.de), which can't be had here. A small HTTP server on
// this machine that serves a real collection folder:
//   GET /api/v1/version -> {"version": N, "complete": {"url": "http://<this server>/N.zip"}}
//   GET /N.zip          -> a zip holding C64Music.zip, which holds the folder as C64Music/...,
//                          made from the folder on each request
// Usage: java stubs/HvscServer.java <port> <version> <C64Music folder>
// and point the app at it with -Dhvsc.url=http://127.0.0.1:<port> (see README).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class HvscServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        int version = Integer.parseInt(args[1]);
        Path folder = Paths.get(args[2]);

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/v1/version", exchange -> {
            String self = "http://" + exchange.getRequestHeaders().getFirst("Host");
            String json = "{\"version\": " + version + ", \"complete\": {\"url\": \"" + self + "/" + version + ".zip\"}}";
            send(exchange, "application/json", json.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/" + version + ".zip", exchange -> {
            byte[] collection = zip(folder);
            send(exchange, "application/zip", zip("C64Music.zip", collection));
        });
        server.start();
        System.out.println("HVSC stand-in serving version " + version + " of " + folder
                + " on http://127.0.0.1:" + server.getAddress().getPort());
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // the folder's tree as C64Music/..., empty folders included
    private static byte[] zip(Path folder) throws IOException {
        List<Path> paths;
        try (Stream<Path> walk = Files.walk(folder)) {
            paths = walk.filter(path -> !path.equals(folder)).sorted().collect(Collectors.toList());
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Path path : paths) {
                String name = "C64Music/" + folder.relativize(path).toString().replace('\\', '/');
                if (Files.isDirectory(path)) {
                    zip.putNextEntry(new ZipEntry(name + "/"));
                } else {
                    zip.putNextEntry(new ZipEntry(name));
                    zip.write(Files.readAllBytes(path));
                }
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static byte[] zip(String name, byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(data);
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }
}
