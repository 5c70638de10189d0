/*
 * The replacement of the app's note server (stubs/server), written for this project: a small
 * HTTPS server on 127.0.0.1 that does the service's work in memory while it runs.
 */
package noteserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves, on one HTTPS port of 127.0.0.1 (the key store target/noteserver/server.p12 that
 * tools/server-cert.sh makes; -Dnoteserver.keystore=... names another):
 * - the user store (Thrift) at /edam/user, the note store at /shard/s1/notestore;
 * - REST paths (Rest): sign-up, the note content and resource data of the web API, and what
 *   features add.
 * Each request is printed: method, path or Thrift method, account. The port takes the TLS
 * connections and hands each on to the HTTP server on a loopback port, or, for a path in upgrades
 * (a WebSocket's), to that path's handler, which the JDK's HTTP server could not hand the
 * connection to.
 *
 * Start: java -cp "target/test-classes:target/classes:$(cat target/noteserver/classpath.txt)"
 * noteserver.NoteServer [port] (port 0 takes a free one), or NoteServer.start(port) in a test.
 */
public final class NoteServer {
    public static final String PASSWORD = "noteserver";

    public final Store store = new Store();
    public final Rest rest = new Rest();
    /** Thrift services by path. */
    public final Map<String, Thrift> services = new HashMap<>();
    /** Handlers that take the whole connection after the request head, by path. */
    public final Map<String, Upgrade> upgrades = new ConcurrentHashMap<>();
    private final ServerSocket front;
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "noteserver");
        t.setDaemon(true);
        return t;
    });
    /** "127.0.0.1:port", the serviceHost that the bootstrap profile names. */
    public final String host;
    /** "https://127.0.0.1:port" */
    public final String base;

    public interface Upgrade {
        /** Serves a connection whose request head (request line and headers) was read. */
        void serve(String head, InputStream in, OutputStream out) throws IOException;
    }

    private NoteServer(int port) throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        front = sslContext().getServerSocketFactory().createServerSocket(port, 50, loopback);
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/", this::exchange);
        http.setExecutor(executor);
        host = "127.0.0.1:" + front.getLocalPort();
        base = "https://" + host;
    }

    public static NoteServer start(int port) throws Exception {
        NoteServer server = new NoteServer(port);
        UserStoreService.register(server);
        NoteStoreService.register(server);
        UtilityService.register(server);
        WebApi.register(server);
        Signup.register(server);
        AccountRest.register(server);
        ProfileRest.register(server);
        ShareRest.register(server);
        NoteVersionRest.register(server);
        NoteExtrasRest.register(server);
        WalletRest.register(server);
        PaymentRest.register(server);
        VoiceRest.register(server);
        OcrRest.register(server);
        MarketingRest.register(server);
        CoSpaceRest.register(server);
        DiscoveryRest.register(server);
        MessageStoreService messages = MessageStoreService.register(server);
        SharingService.register(server, messages);
        RealTimeSocket.register(server, messages);
        // Features add their paths here: Feature.register(server);
        server.http.start();
        server.executor.execute(server::accept);
        return server;
    }

    public int port() {
        return front.getLocalPort();
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        http.stop(0);
        executor.shutdownNow();
    }

    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                executor.execute(() -> connection(client));
            } catch (IOException e) {
                // closed by stop(), or one connection that failed
            }
        }
    }

    /** Reads the request head, then serves the connection by its path's upgrade or through the HTTP server. */
    private void connection(Socket client) {
        try (Socket c = client) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            for (int last = 0; last != 0x0d0a0d0a; ) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.write(b);
                last = last << 8 | b;
            }
            String text = head.toString(StandardCharsets.ISO_8859_1);
            String[] line = text.split(" ", 3);
            Upgrade upgrade = line.length > 1 ? upgrades.get(line[1].split("\\?")[0]) : null;
            if (upgrade != null) {
                upgrade.serve(text, in, c.getOutputStream());
                return;
            }
            try (Socket back = new Socket(http.getAddress().getAddress(), http.getAddress().getPort())) {
                back.getOutputStream().write(head.toByteArray());
                executor.execute(() -> {
                    try {
                        in.transferTo(back.getOutputStream());
                        back.shutdownOutput();
                    } catch (IOException ignored) {
                        // the other side closed
                    }
                });
                back.getInputStream().transferTo(c.getOutputStream());
            }
        } catch (IOException ignored) {
            // the client went away
        }
    }

    public static void main(String[] args) throws Exception {
        NoteServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("Note server listening on " + server.base);
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("noteserver.keystore", "target/noteserver/server.p12"))) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void exchange(HttpExchange exchange) {
        StringBuilder log = new StringBuilder(exchange.getRequestMethod()).append(' ').append(exchange.getRequestURI().getPath()).append(' ');
        Store.CURRENT.remove();
        try {
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            String path = exchange.getRequestURI().getPath();
            Thrift service = services.get(path);
            Rest.Response response;
            if (service != null && exchange.getRequestMethod().equals("POST")) {
                response = new Rest.Response(200, "application/x-thrift", service.handle(body, log));
            } else {
                Map<String, String> headers = new HashMap<>();
                for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
                    headers.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue().get(0));
                }
                Store.Account account = store.byToken(Rest.Request.token(headers));
                Store.CURRENT.set(account);
                Rest.Request request = new Rest.Request(exchange.getRequestMethod(), path,
                        Rest.parseQuery(exchange.getRequestURI().getRawQuery()), headers, body, account);
                Rest.Handler handler = rest.find(request.method, path);
                response = handler == null ? Rest.Response.status(404) : handler.handle(request);
                log.append("-> ").append(response.status);
            }
            Store.Account account = Store.CURRENT.get();
            if (account != null) {
                log.append(" [").append(account).append(']');
            }
            exchange.getResponseHeaders().set("Content-Type", response.contentType);
            exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(response.body);
            }
        } catch (Exception e) {
            log.append("-> 500 ").append(e);
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
                // the answer was already under way
            }
        } finally {
            exchange.close();
            System.out.println("[noteserver] " + log);
        }
    }
}
