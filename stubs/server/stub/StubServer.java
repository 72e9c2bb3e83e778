// Stand-in for the app's two unavailable servers (feedback and version), on the JDK alone.
// Run: java stubs/server/stub/StubServer.java [feedbackPort versionPort]  (defaults 2000 80)
// The feedback server speaks HTTPS, with a key made by the JDK's keytool on the first start
// (target/stub-tls.p12, password changeit); the tests' JVM trusts it (javax.net.ssl.trustStore).
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    /** Each feedback form received, in order. */
    public final List<Map<String, String>> feedbacks = new CopyOnWriteArrayList<>();
    /** Each feedback is also appended here as a line. */
    public volatile Path feedbackFile = Paths.get("target/feedback.log");
    /** The version JSON is read from this file on each request... */
    public volatile Path versionFile = Paths.get("stubs/server/mobicleaner.json");
    /** ...unless this is set, then it is served as is. */
    public volatile String versionBody;

    /** The feedback server's key and certificate (for feedback.service.example). */
    public static final Path KEY_STORE = Paths.get("target/stub-tls.p12");

    private HttpServer feedbackServer, versionServer;

    public static StubServer start(int feedbackPort, int versionPort) throws IOException {
        StubServer s = new StubServer();
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", feedbackPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        s.feedbackServer = https;
        s.feedbackServer.createContext("/fwar/api/feedbacks/send", s::feedback);
        s.feedbackServer.start();
        s.versionServer = HttpServer.create(new InetSocketAddress("127.0.0.1", versionPort), 0);
        s.versionServer.createContext("/apps/mobicleaner.json", s::version);
        s.versionServer.start();
        System.out.println("StubServer: feedback (https) on " + feedbackPort + ", version on " + versionPort);
        return s;
    }

    /** A TLS context with the key in KEY_STORE, which keytool makes when it is missing. */
    private static SSLContext tls() throws IOException {
        char[] password = "changeit".toCharArray();
        if (!Files.exists(KEY_STORE)) {
            Files.createDirectories(KEY_STORE.toAbsolutePath().getParent());
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "feedback", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=feedback.service.example", "-ext", "SAN=dns:feedback.service.example",
                    "-storetype", "PKCS12", "-keystore", KEY_STORE.toString(), "-storepass", "changeit")
                    .inheritIO().start();
            try {
                if (keytool.waitFor() != 0) throw new IOException("keytool failed");
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        try (InputStream in = Files.newInputStream(KEY_STORE)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public void stop() {
        feedbackServer.stop(0);
        versionServer.stop(0);
    }

    private void feedback(HttpExchange ex) throws IOException {
        // The app labels the entity application/json but sends a url-encoded form.
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            form.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        feedbacks.add(form);
        System.out.println("StubServer: feedback " + form);
        Path file = feedbackFile.toAbsolutePath();
        Files.createDirectories(file.getParent());
        Files.writeString(file, form + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        reply(ex, "{\"status\":\"ok\"}");
    }

    private void version(HttpExchange ex) throws IOException {
        String body = versionBody != null ? versionBody : Files.readString(versionFile);
        System.out.println("StubServer: version " + body.trim());
        reply(ex, body);
    }

    private static void reply(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 2000, args.length > 1 ? Integer.parseInt(args[1]) : 80);
    }
}
