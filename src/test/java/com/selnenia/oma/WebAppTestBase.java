/*
 * Shared harness for the web tests. The web app is started once per JVM in Jetty on a port the
 * system picks. Each test instance gets its own HttpClient with a cookie manager, so the session
 * cookie from signIn carries across that test's get and post calls. Forms are flat name, value
 * arrays that post() URL-encodes into a form body. salt() and element() pull single values out of
 * the XML pages with a regex.
 */
package com.selnenia.oma;

import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.BeforeClass;

/* Runs the web application from src/main/webapp at /oma in Jetty, once for all tests. */
public abstract class WebAppTestBase {

    /**
     * This is appended to base and followed by a class's simple name; tests use substring(1) when
     * matching it against a Location header.
     */
    protected static final String PLUGINS = "/DataArea?plugin=com.selnenia.oma.webplugins.";

    /**
     * Static and never stopped, so every test class in the JVM shares one server; the null check
     * in startWebApp keeps it from starting twice.
     */
    private static Server server;
    /**
     * This is set only after start, since it holds the port Jetty picked.
     */
    protected static String base;

    /**
     * JUnit makes a new instance for each test method, so each test starts with an empty cookie
     * jar and no session.
     */
    protected final HttpClient client = HttpClient.newBuilder()
        .version(HttpClient.Version.HTTP_1_1).cookieHandler(new CookieManager()).build();

    @BeforeClass
    public static void startWebApp() throws Exception {
        if (server != null)
            return;
        // Port 0 lets the system pick any free port.
        server = new Server(0);
        WebAppContext context = new WebAppContext("src/main/webapp", "/oma");
        // Classes are looked up in the test class path first, so the web app and the tests share
        // the same OMACSUtil and OMADiscovery classes and settings.
        context.setParentLoaderPriority(true);
        server.setHandler(context);
        server.start();
        base = "http://localhost:" + ((ServerConnector)server.getConnectors()[0]).getLocalPort() + "/oma";
    }

    /* the preferences form with every field, as name, value pairs; a null salt is left out */
    protected static String[] preferencesForm(String salt, String timer, int port) {
        // A new array is built on each call, so callers may null out entries by looking up a field
        // name's index plus one.
        return new String[] {"CSRFPreventionSalt", salt, "sessionvalue", "enable", "timer", timer,
            "httpsport", String.valueOf(port), "ipaddr", "specific", "IPAddress", "127.0.0.1",
            "mailto", "ops@example.com", "smtp", "mail.example.com", "oldcustomdelimiter", ",",
            "newcustomdelimiter", ";", "dns", "example.com", "supportLink", "https://support.example.com/?a=1&b=2",
            "isCiphersChanged", "true", "ciphers", "TLS_AES_128_GCM_SHA256",
            "isProtocolChanged", "true", "sslEnabledProtocols", "TLSv1.2,TLSv1.3",
            "isEnableDWSChanged", "true", "enableDWS", "true", "setSignAlgo", "SHA512withRSA",
            "isJREChanged", "false", "restart", "false", "clbrowser", "false"};
    }

    /**
     * The socket is closed before returning, so the port is only known to have been free;
     * something else may take it before use.
     */
    protected static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    protected HttpResponse<String> get(String path, String... headers) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path));
        // Headers come as name, value pairs, as in "Range", "bytes=0-1,3-4".
        if (headers.length > 0)
            request.headers(headers);
        return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    /* POSTs the form given as name, value, name, value...; fields whose value is null are left out */
    protected HttpResponse<String> post(String path, String... form) throws Exception {
        return post(path, new String[0], form);
    }

    protected HttpResponse<String> post(String path, String[] headers, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        // The loop steps two at a time, so an odd-length form throws on form[i + 1]. Only values
        // are encoded: {"user", "a b", "x", null} gives user=a+b.
        for (int i = 0; i < form.length; i += 2)
            if (form[i + 1] != null)
                body.append(body.length() == 0 ? "" : "&").append(form[i]).append('=')
                .append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path))
            .header("Content-Type", "application/x-www-form-urlencoded");
        if (headers.length > 0)
            request.headers(headers);
        return client.send(request.POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(), HttpResponse.BodyHandlers.ofString());
    }

    protected HttpResponse<String> signIn(String user, String password, String... more) throws Exception {
        // The extra pairs follow user and password, as with "manageDWS", "true".
        String[] form = new String[4 + more.length];
        form[0] = "user"; form[1] = user; form[2] = "password"; form[3] = password;
        System.arraycopy(more, 0, form, 4, more.length);
        return post("/Login", form);
    }

    /* The salt that a GET of the preferences page issues. */
    protected String salt() throws Exception {
        // Each call GETs the page again, which issues a new salt every time.
        return element(get(PLUGINS + "SvrPrefWebPlugin").body(), "CSRFPreventionSalt");
    }

    protected static String element(String xml, String name) {
        // The match is non-greedy and only the first element is taken. Without DOTALL, content
        // spanning a line break is not found and null is returned.
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1) : null;
    }
}
