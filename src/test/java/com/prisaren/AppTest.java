/*
 * Base class for Robolectric tests that talk to a local HTTPS backend. Before each test,
 * startServer loads the PKCS12 key, starts an HttpsServer on a free loopback port, and opens a
 * second loopback socket acting as an HTTPS proxy. The https.proxy properties send the app's HTTPS
 * traffic there, where tunnel answers the CONNECT and pipe copies bytes both ways to the server.
 * handle then records the form fields into posted and replies from answers. Subclasses call answer
 * before triggering a request and read posted afterwards, using waitFor and nextStarted to run the
 * main looper while network threads work.
 */
package com.prisaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.prisaren.Utils.Preference;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Shared set-up: Picasso's provider (no manifest merger starts it), and an in-process hp_services
 * server that the JVM's HTTPS proxy settings point at. Each CONNECT leads to it, and it speaks TLS
 * as the host with the replacement's certificate (stubs/hp_services/tls.p12), so plain HTTP reaches
 * nothing. It answers each endpoint with the JSON a test gives (unset: HTTP 500) and records the
 * fields posted to it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Context context;
    /**
     * Keyed by endpoint name; concurrent because the server's threads read it while the test
     * thread writes.
     */
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    /**
     * Holds only the latest fields per endpoint: a second request to the same endpoint replaces
     * the earlier map.
     */
    protected final Map<String, Map<String, String>> posted = new ConcurrentHashMap<>();
    private HttpsServer server;
    private ServerSocket proxy;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class, "com.prisaren.com.squareup.picasso");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/hp_services/tls.p12")) {
            // The same password opens the store and its key entry (used again in factory.init).
            keys.load(in, "hp_services".toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, "hp_services".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Only key managers are needed on the server side; null trust managers and randomness fall
        // back to the defaults.
        tls.init(factory.getKeyManagers(), null, null);
        // Port 0 picks a free port; backlog 0 leaves the queue length to the system.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        // One context on "/" catches every path; handle chooses the answer by the last path
        // segment.
        server.createContext("/", this::handle);
        server.start();
        proxy = new ServerSocket(0, 50, java.net.InetAddress.getLoopbackAddress());
        // The loop runs until stopServer closes the proxy, which makes accept throw and ends the
        // thread; tunnel returns after starting its pipes, so the next connection is accepted at
        // once.
        Thread accept = new Thread(() -> {
            try {
                while (true)
                    tunnel(proxy.accept());
            } catch (java.io.IOException closed) {
                // stopped
            }
        });
        // Daemon, so a blocked accept never keeps the JVM alive.
        accept.setDaemon(true);
        accept.start();
        // Set only after both sockets listen; each test's startServer overwrites the port with its
        // own proxy.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
    }

    @After
    public void stopServer() throws java.io.IOException {
        // Closing the proxy first stops new tunnels; stop(0) does not wait for exchanges in
        // progress.
        proxy.close();
        server.stop(0);
    }

    //answers a CONNECT and joins the connection to the server
    private void tunnel(Socket client) throws java.io.IOException {
        // The host named in the CONNECT line is ignored, so every tunnel reaches this server
        // whatever host the app asked for; TLS then passes through untouched.
        Socket target = new Socket("127.0.0.1", server.getAddress().getPort());
        InputStream in = client.getInputStream();
        // Reads the CONNECT header a byte at a time until an empty line, skipping '\r' so both
        // "\r\n\r\n" and "\n\n" end it; single-byte reads leave the client's first TLS bytes
        // unread for the pipe.
        for (int b, last = 0; (b = in.read()) >= 0 && !(b == '\n' && last == '\n'); )
            if (b != '\r')
                last = b;
        client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        // One thread per direction. Closing a socket's stream closes the socket, so when either
        // direction ends, the other pipe's read fails and it stops too.
        pipe(client, target);
        pipe(target, client);
    }

    private static void pipe(Socket from, Socket to) {
        Thread thread = new Thread(() -> {
            try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
                byte[] buffer = new byte[4096];
                // Flushes after every chunk so handshake records are not held back; the loop ends
                // at end of stream (-1).
                for (int n; (n = in.read(buffer)) > 0; out.flush())
                    out.write(buffer, 0, n);
            } catch (java.io.IOException closed) {
                // either side closed
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        // Keeps only the last path segment without ".php": "/hp_services/attendance.php" becomes
        // "attendance".
        String name = exchange.getRequestURI().getPath().replaceAll(".*/", "").replace(".php", "");
        Map<String, String> fields = new HashMap<>();
        // Parses a URL-encoded body; pairs without '=' are dropped, limit 2 keeps '=' inside
        // values, and a repeated key keeps its last value. An empty body yields an empty map.
        for (String pair : read(exchange.getRequestBody()).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2)
                fields.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        // Recorded before replying, so tests see the fields even when the answer is a 500.
        posted.put(name, fields);
        String answer = answers.get(name);
        byte[] body = (answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8);
        // Length -1 tells HttpServer that no body follows.
        exchange.sendResponseHeaders(answer == null ? 500 : 200, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    /** The JSON that the endpoint (its file name without .php) answers with. */
    protected void answer(String endpoint, String json) {
        // Read on every request, so replacing an answer mid-test only changes later responses.
        answers.put(endpoint, json);
    }

    /** Stores what a sign-in stores. */
    protected void signIn() {
        // These values are what the tests expect back in posted fields, e.g. school_code SCH001
        // and divisionid 51 sent as division_id.
        String[][] values = {{"LoginStatus", "1"}, {"school_code", "SCH001"}, {"student_id", "101"},
                {"divisionid", "51"}, {"student_name", "Aarav Shah"}, {"student_mobile", "9876543210"},
                {"student_password", "pass101"}, {"Standard", "5"}, {"Division", "A"},
                {"student_address", "12 Lake Road"}, {"student_image", "https://backend.example/hp_services/images/student.png"}};
        for (String[] value : values)
            stored(value[0], value[1]);
    }

    protected void stored(String key, String value) {
        // Both stored methods use the same "SettingPreference" file, which the app reads too.
        Preference.setString(context, "SettingPreference", key, value);
    }

    protected String stored(String key) {
        // Gives null when the key was never stored.
        return Preference.getString(context, "SettingPreference", key, null);
    }

    /** Runs the main looper (and lets Volley's threads work) until the condition holds, 10 s at most. */
    protected static void waitFor(BooleanSupplier condition) {
        // The condition is checked before each round, so one that already holds returns at once;
        // 400 rounds of 25 ms real sleep give the 10 s limit, while looper time advances 20 s.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 400)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until the activity starts another one, and gives that one's class name. */
    protected static String nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // An array slot carries the intent out of the lambda, since captured locals must be
        // effectively final; each call consumes the intent it returns.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // Implicit intents have no component, so their action (e.g. ACTION_VIEW) is returned
        // instead.
        return next[0].getComponent() == null ? next[0].getAction() : next[0].getComponent().getClassName();
    }
}
