/*
 * Stand-in for the asset sync server that SyncManager talks to, which can't be had here. It serves
 * a folder with emoji/ and gif/ subfolders: manifest/ answers {"emoji": v, "gif": v}, where each
 * version follows the file names in its folder, emojis/ and gifs/ answer [{"id", "url"}] lists (all
 * three only when asked with ?lang=<locale>&device=<density>), and media/<folder>/<name> answers
 * the file itself. Start it with
 * java stubs/server/com/ixravio/falloutchat/stubs/SyncServer.java <port> <folder>
 * and point the app at it with -Dsync.server=http://127.0.0.1:<port>/
 */
package com.ixravio.falloutchat.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class SyncServer {

    private final HttpServer mServer;
    private final File mFolder;

    public SyncServer(int port, File folder) throws IOException {
        mFolder = folder;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = "http://127.0.0.1:" + getPort() + "/media/";
        String query = exchange.getRequestURI().getQuery();
        boolean asked = query != null && query.matches("lang=[^&]+&device=[^&]+");
        if (path.equals("/manifest/") && asked) {
            send(exchange, 200, "{\"emoji\": " + version("emoji") + ", \"gif\": " + version("gif") + "}");
        } else if (path.equals("/emojis/") && asked) {
            send(exchange, 200, list("emoji", base));
        } else if (path.equals("/gifs/") && asked) {
            send(exchange, 200, list("gif", base));
        } else if (path.startsWith("/media/") && !path.contains("..")
                && new File(mFolder, path.substring(7)).isFile()) {
            byte[] body = Files.readAllBytes(new File(mFolder, path.substring(7)).toPath());
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".gif") ? "image/gif" : "image/png");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } else {
            send(exchange, 404, "{\"error\": \"not found\"}");
        }
    }

    private String[] names(String folder) {
        String[] names = new File(mFolder, folder).list();
        names = names == null ? new String[0] : names;
        Arrays.sort(names);
        return names;
    }

    private int version(String folder) {
        return Math.abs(Arrays.hashCode(names(folder)));
    }

    private String list(String folder, String base) {
        StringBuilder json = new StringBuilder("[");
        for (String name : names(folder)) {
            json.append(json.length() > 1 ? ", " : "").append("{\"id\": \"")
                    .append(name.replaceFirst("\\.[^.]*$", "")).append("\", \"url\": \"")
                    .append(base).append(folder).append('/').append(name).append("\"}");
        }
        return json.append(']').toString();
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        SyncServer server = new SyncServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Sync server on http://127.0.0.1:" + server.getPort() + "/ serving " + args[1]);
    }
}
