// Stub back end for the app's made-up hosts, which can't be had: a small working replacement
// (JDK HttpServer + Gson) that keeps its state in memory. Only the path of a request counts.
package com.selvavio.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

    /** A handler for one path; it returns the answer's body (a Map/JsonElement, a Raw, or null). */
    public interface Route {
        Object handle(Req req) throws Exception;
    }

    /** Thrown by a handler when the caller's token isn't logged in: answered with HTTP 401. */
    public static class NotLoggedIn extends RuntimeException {
    }

    /** Bytes answered as they are (files, images, downloads). */
    public static class Raw {
        final byte[] bytes;
        final String type;

        public Raw(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    public final Store store = new Store();
    private final Map<String, Route> routes = new HashMap<>();
    /** Answers a path no route names; null from it leaves the path unknown. */
    private Route other = req -> null;
    private final HttpServer http;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        Routes.registerAll(this);
    }

    /** Starts a server on the given port (0 takes a free one). */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    public void on(String path, Route route) {
        routes.put(path, route);
    }

    public void onOther(Route route) {
        other = route;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The value for the app's server setting. */
    public String base() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        int code = 200;
        byte[] body;
        String type = "application/json;charset=utf-8";
        try {
            Req req = new Req(this, ex);
            Route route = routes.get(req.path);
            Object out = route != null ? route.handle(req) : other.handle(req);
            if (route == null && out == null) {
                code = 404;
                body = GSON.toJson(Answer.fail("no such path: " + req.path)).getBytes(StandardCharsets.UTF_8);
            } else {
                if (out instanceof Raw) {
                    body = ((Raw) out).bytes;
                    type = ((Raw) out).type;
                } else {
                    body = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (NotLoggedIn e) {
            code = 401;
            body = GSON.toJson(Answer.result(401, null, "未登录")).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            body = GSON.toJson(Answer.fail(String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server on " + server.base());
    }
}
