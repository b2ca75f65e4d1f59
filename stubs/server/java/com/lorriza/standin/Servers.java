// Stand-in for the app's servers, which can't be had: the documents server (_mobile.php, car_png/,
// pub/, ardb/) and the notification server (_mobileNotify.php), on 127.0.0.1 ports 80 and 443 with
// its own certificate. The app's host names reach it through stubs/server/hosts. Each answer is
// computed from the request and the stand-in's own data; each request is logged.
package com.lorriza.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Servers {
    /** Every request, as "METHOD host path params", in the order they came. */
    public static final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    /** How long it takes to send each kilobyte of an answer (a slow line), in milliseconds. */
    public static volatile int millisPerKilobyte = 0;

    /** Host names whose server is down: they answer 503 Service Unavailable. */
    public static final java.util.Set<String> downHosts = java.util.concurrent.ConcurrentHashMap.newKeySet();

    private static HttpServer http;
    private static HttpsServer https;

    /** Starts the listeners asked for (a closed port is a server that is down). */
    public static synchronized void start(boolean withHttp, boolean withHttps) throws Exception {
        stop();
        log.clear();
        millisPerKilobyte = 0;
        downHosts.clear();
        Protocol.vinUids.clear();
        Protocol.newVersions.clear();
        Protocol.devices.clear();
        if (withHttp) {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
            serve(http);
        }
        if (withHttps) {
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            serve(https);
        }
    }

    public static synchronized void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        http = null;
        https = null;
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "standin".toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("standin.dir", "target/standin") + "/standin.jks")) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void serve(HttpServer server) {
        server.createContext("/", Servers::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    private static void handle(HttpExchange ex) {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
            log.add(ex.getRequestMethod() + " " + host + " " + path + " " + params);
            System.out.println("[stand-in] " + ex.getRequestMethod() + " " + host + path + " " + params);

            byte[] answer = Protocol.answer(host, path, params);
            if (downHosts.contains(host)) {
                ex.sendResponseHeaders(503, -1);
            } else if (answer == null) {
                ex.sendResponseHeaders(404, -1);
            } else {
                ex.getResponseHeaders().set("Content-Type", path.endsWith(".php") ? "text/plain; charset=utf-8" : "application/octet-stream");
                ex.sendResponseHeaders(200, answer.length);
                try (OutputStream out = ex.getResponseBody()) {
                    for (int at = 0; at < answer.length; at += 1024) {
                        out.write(answer, at, Math.min(1024, answer.length - at));
                        out.flush();
                        if (millisPerKilobyte > 0) Thread.sleep(millisPerKilobyte);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    static Map<String, String> parse(String form) throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (form == null || form.isEmpty()) return params;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }
}
