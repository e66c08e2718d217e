// Stand-in for the ad network's servers (ads, game id, SNS widget), which can't be had here.
// Run: java stubs/AdServer.java PORT [ZONE...]; the app reaches it through the JVM's proxy settings
// (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so the hosts in the code stay as they are.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves an ad page for the zones it is given and the no-ad answer for any other, a game id for a
 * package, the SNS page for a game id, and logs each notification it gets.
 */
public class AdServer {
    public static final List<String> notified = Collections.synchronizedList(new ArrayList<String>());

    public static HttpServer start(int port, String... zones) throws IOException {
        final List<String> known = Arrays.asList(zones);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/delivery/adapi.php", exchange -> {
            Map<String, String> ad = params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String zone = ad.get("zoneid");
            answer(exchange, !known.contains(zone) ? "{\"ad\":0}" : "<html><body><p>Ad of zone " + zone
                    + " shown at " + ad.get("showat") + "</p><p>Screen " + ad.get("sw") + "x" + ad.get("sh")
                    + ", language " + ad.get("lc") + "</p><script>cyleren.addNotifyUrlsToHashTable("
                    + "'http://ads.vendor.example/delivery/notify.php?zone=" + zone + "');cyleren.notifyOnce();</script></body></html>");
        });
        server.createContext("/delivery/notify.php", exchange -> {
            notified.add(exchange.getRequestURI().toString());
            System.out.println("notified: " + exchange.getRequestURI());
            answer(exchange, "ok");
        });
        server.createContext("/getGameId.php", exchange ->
                answer(exchange, "gameId=" + gameId(params(exchange.getRequestURI().getRawQuery()).get("pkg_name"))));
        server.createContext("/sns/getWidget.php", exchange -> answer(exchange, "<html><body><p>Friends playing game "
                + params(exchange.getRequestURI().getRawQuery()).get("gameId") + "</p></body></html>"));
        server.start();
        return server;
    }

    public static String gameId(String packageName) {
        return Integer.toString(packageName.hashCode() & 0x7fffffff);
    }

    static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
        System.out.println("ad server on port " + args[0] + ", zones " + Arrays.toString(Arrays.copyOfRange(args, 1, args.length)));
    }
}
