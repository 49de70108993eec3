/*
 * Stand-in for the CD-key redemption server, to try and test the library on this machine.
 *
 *   java stubs/CdkeyServer.java PORT KEYS_FILE CHANNEL
 *
 * Listens on 127.0.0.1:PORT for the form field code=KEY, as WrapHttpsHelper posts it. KEYS_FILE holds
 * one key a line: key,item id,yes|no (discount),expiry date (yyyy-MM-dd),channel. It answers
 * {"result":false,"error_code":N} with N 101 for an unknown key, 152 for a key already redeemed
 * since it started, 153 for a key past its expiry date, 154 for a key of another channel than
 * CHANNEL; else {"result":true,"discount":bool,"item_id":"..."}, and the key counts as redeemed.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

public class CdkeyServer {

    public static void main(String[] args) throws IOException {
        final Map<String, String[]> keys = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8)) {
            String[] fields = line.trim().split("\\s*,\\s*");
            if (fields.length == 5) {
                keys.put(fields[0], fields);
            }
        }
        final String channel = args[2];
        final Set<String> redeemed = new HashSet<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String code = "";
            for (String pair : new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next().split("&")) {
                if (pair.startsWith("code=")) {
                    code = URLDecoder.decode(pair.substring(5), "UTF-8");
                }
            }
            String answer;
            synchronized (redeemed) {
                String[] key = keys.get(code);
                int error = key == null ? 101
                        : redeemed.contains(code) ? 152
                        : LocalDate.now().isAfter(LocalDate.parse(key[3])) ? 153
                        : !channel.equals(key[4]) ? 154 : 0;
                if (error != 0) {
                    answer = "{\"result\":false,\"error_code\":" + error + "}";
                } else {
                    redeemed.add(code);
                    answer = "{\"result\":true,\"discount\":" + "yes".equals(key[2]) + ",\"item_id\":\""
                            + key[1].replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
                }
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.out.println("CD-key stub server on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
