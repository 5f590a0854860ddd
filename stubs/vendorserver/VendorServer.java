// Stand-in for the app vendor's update and rating server (www.appvendor.example), which is not here.
package vendorserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.function.Function;

import javax.net.ssl.SSLContext;

/**
 * Answers MainActivity's three start-up checks over HTTPS on 127.0.0.1:443 with what a plain data
 * file gives (server.properties beside this file), read anew for every request, and prints each
 * request. Its certificate is javax.net.ssl.keyStore's, and jdk.net.hosts.file sends the vendor's
 * name here; pom.xml makes the one and sets both for the tests and the start.
 */
public final class VendorServer {
    private static final String DATA = "vendorserver.data";

    private VendorServer() {
    }

    /**
     * Serves the given data file from now on. The JVM holds one server, whichever class loader
     * started it, so the file's path and the running mark are system properties.
     */
    public static void start(File file) throws Exception {
        System.setProperty(DATA, file.getAbsolutePath());
        if (System.getProperty(DATA + ".running") != null) {
            return;
        }
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/upd/mac/a.php", exchange -> answer(exchange, data -> data.getProperty("build")));
        server.createContext("/chk/mac/a.php", exchange -> answer(exchange, data -> main(data, "pack", data.getProperty("pack"))));
        server.createContext("/rate/mac2/a.php", exchange -> answer(exchange,
                data -> main(data, "text", data.getProperty("text." + lang(exchange)))));
        server.start();
        System.setProperty(DATA + ".running", "true");
    }

    /** {"main":{"vers":build,key:value}}, leaving out what the data file doesn't give. */
    private static String main(Properties data, String key, String value) {
        Map<String, String> main = new LinkedHashMap<>();
        main.put("vers", data.getProperty("build"));
        main.put(key, value);
        return new Gson().toJson(Collections.singletonMap("main", main));
    }

    private static String lang(HttpExchange exchange) {
        String query = exchange.getRequestURI().getQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("lang=")) {
                return pair.substring(5);
            }
        }
        return "";
    }

    private static void answer(HttpExchange exchange, Function<Properties, String> body) throws IOException {
        Properties data = new Properties();
        try (Reader reader = Files.newBufferedReader(new File(System.getProperty(DATA)).toPath(), StandardCharsets.UTF_8)) {
            data.load(reader);
        }
        String text = body.apply(data);
        byte[] bytes = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
        System.out.println("vendor server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + text);
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
