/*
 * Exercises URLInvoker against two local servers: plain HTTP, and HTTPS with a key pair made by
 * keytool. It covers credentialed GETs, a proxy with its own credentials, and the codes carried by
 * URLInvokerException. One handler serves both servers, and the HTTP server also acts as the
 * proxy; its answer echoes any Proxy-Authorization header so the proxy path can be seen. The
 * servers are started once for the class and stopped after it.
 */
package security.invocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class URLInvokerTest {

    private static HttpServer http;
    private static HttpsServer https;

    /* Both servers answer "hello alice" to alice:secret and "hello anyone" to no Authorization, naming the proxy credentials when they came through one, and 401 to anyone else. */
    @BeforeClass
    public static void startServers() throws Exception {
        File keystore = new File("target/urlinvoker-test.p12");
        // keytool -genkeypair fails when the alias already exists in the keystore, so any earlier
        // run's file goes first.
        keystore.delete();
        // The keytool of the running JDK is used. CN=localhost is the subject the certificate
        // validators in the tests look for.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
            "-keystore", keystore.getPath(), "-storetype", "PKCS12", "-storepass", "changeit", "-alias", "server",
            "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "1").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Only key managers are needed on the server side; the null trust managers and random
        // source fall back to the defaults.
        ssl.init(keyManagers.getKeyManagers(), null, null);

        // Port 0 picks a free port and backlog 0 takes the system default.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", exchange -> {
                String expected = "Basic " + Base64.getEncoder().encodeToString("alice:secret".getBytes());
                String proxy = exchange.getRequestHeaders().getFirst("Proxy-Authorization");
                String authorization = exchange.getRequestHeaders().getFirst("Authorization");
                // Any Authorization header makes the body name alice, but the body is only sent
                // when the header matches expected.
                byte[] body = ("hello " + (authorization == null ? "anyone" : "alice") + (proxy == null ? "" : " via " + proxy)).getBytes(StandardCharsets.UTF_8);
                boolean allowed = authorization == null || expected.equals(authorization);
                // A length of -1 tells the exchange that no body follows.
                exchange.sendResponseHeaders(allowed ? 200 : 401, allowed ? body.length : -1);
                if (allowed)
                    exchange.getResponseBody().write(body);
                exchange.close();
            });
            server.start();
        }
    }

    @AfterClass
    public static void stopServers() {
        http.stop(0);
        https.stop(0);
    }

    private static String url(HttpServer server) {
        return (server instanceof HttpsServer ? "https" : "http") + "://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * fail throws AssertionError, which the catch does not take, so the final return is only there
     * for the compiler.
     */
    private static int errorCode(URLInvoker invoker) {
        try {
            invoker.getResponse();
            fail("no URLInvokerException");
        } catch (URLInvokerException e) {
            return e.getErrorCode();
        }
        return 0;
    }

    @Test
    public void getsOverHttpAndHttps() throws Exception {
        for (HttpServer server : new HttpServer[] {http, https}) {
            URLInvoker invoker = new URLInvoker(new URLCredentials("alice", "secret"), url(server));
            // This accepts the chain when its first certificate's subject is CN=localhost, which
            // is the key made in startServers.
            invoker.setCertificateValidator(chain -> chain[0].getSubjectX500Principal().getName().equals("CN=localhost"));
            assertEquals("hello alice", invoker.getResponse());
            assertEquals(200, invoker.getResponseCode());
        }
        // With no credentials no Authorization is sent, so the handler answers "hello anyone".
        assertEquals("hello anyone", new URLInvoker(url(http)).getResponse());
    }

    /* the given credentials, going through the HTTP server as proxy user bob */
    private static URLCredentials proxied(String user, String password) {
        URLCredentials credentials = new URLCredentials(user, password);
        credentials.setProxyEnabled(true);
        credentials.setProxyHost("127.0.0.1");
        credentials.setProxyPort(http.getAddress().getPort());
        credentials.setProxyUserName("bob");
        credentials.setProxyPassword("pw");
        return credentials;
    }

    @Test
    public void getsThroughAProxy() throws Exception {
        try {
            // Names under .invalid never resolve, so any answer can only have come through the
            // proxy, with bob:pw in Proxy-Authorization.
            assertEquals("hello alice via Basic " + Base64.getEncoder().encodeToString("bob:pw".getBytes()),
                new URLInvoker(proxied("alice", "secret"), "http://proxied.invalid/").getResponse());
            // Null user and password send no Authorization, but the proxy credentials still go
            // along.
            assertEquals("hello anyone via Basic " + Base64.getEncoder().encodeToString("bob:pw".getBytes()),
                new URLInvoker(proxied(null, null), "http://proxied.invalid/").getResponse());
        } finally {
            // These JVM-wide properties would otherwise send later connections in the same JVM
            // through the proxy.
            System.clearProperty("proxySet");
            System.clearProperty("proxyHost");
            System.clearProperty("proxyPort");
        }
    }

    @Test
    public void errorsEndInTheirCodes() {
        assertEquals(401, errorCode(new URLInvoker(new URLCredentials("alice", "wrong"), url(http))));
        // A host that cannot be resolved ends in code 0.
        assertEquals(0, errorCode(new URLInvoker(new URLCredentials("alice", "secret"), "http://no-such-host.invalid/")));
        URLInvoker refused = new URLInvoker(new URLCredentials("alice", "secret"), url(https));
        refused.setCertificateValidator(chain -> false);
        // A refused certificate ends in -1. Without any validator, the certificate, which is not
        // in the default trust store, ends in -1 as well.
        assertEquals(-1, errorCode(refused));
        assertEquals(-1, errorCode(new URLInvoker(new URLCredentials("alice", "secret"), url(https))));
    }
}
