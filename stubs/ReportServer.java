// Stand-in for the library maker's report server, which can't be had here. It takes the error
// reports that PostInfo.postInfo sends (HTTP POST, form fields type and info) on 127.0.0.1,
// appends each one to a text file where a person can read it, and answers 204.
// Start: java stubs/ReportServer.java PORT [FILE]   (FILE defaults to reports.txt)
import com.sun.net.httpserver.HttpServer;

import java.io.FileWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ReportServer {
    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        String file = args.length > 1 ? args[1] : "reports.txt";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> fields = new HashMap<>();
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            String report = "=== report, type " + fields.get("type") + "\n" + fields.get("info") + "\n";
            // The server's one dispatcher thread handles the exchanges one at a time.
            try (Writer writer = new FileWriter(file, StandardCharsets.UTF_8, true)) {
                writer.write(report);
            }
            System.out.println("received report, type " + fields.get("type") + ", " + body.length() + " bytes");
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        System.out.println("report server listening on 127.0.0.1:" + port + ", writing " + file);
    }
}
