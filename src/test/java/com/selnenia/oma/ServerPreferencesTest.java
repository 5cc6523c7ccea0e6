/*
 * Tests the server-preferences form end to end through the running web app. Each test signs in,
 * fetches a fresh CSRF salt from the preferences page, posts the full form to SetSvrPrefWebPlugin,
 * and then checks what was stored. The stored results are the preferences page XML, the omprv ini
 * file, cmdlog.xml and trace.log in the web server directory. All test classes share one server
 * and that directory, so files written by one test remain for the next. Only
 * administratorSetsThePreferences clears them first. Inimodifier is also checked on its own.
 */
package com.selnenia.oma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnenia.oma.common.Inimodifier;
import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMADiscovery;

import java.io.File;
import java.net.ServerSocket;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ServerPreferencesTest extends WebAppTestBase {

    /* the file of the settings folder, "" when it does not exist */
    private static String read(String name) throws Exception {
        // The bytes are turned into text with the platform default charset; the empty result for a
        // missing file keeps the contains and split checks below working.
        File file = new File(OMACSUtil.getInstance().getWebServerDirPath(), name);
        return file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
    }

    @Test
    public void administratorSetsThePreferences() throws Exception {
        // Deleting these first leaves the command log holding only this test's entry, so the
        // single-Command check below holds whatever order the tests run in.
        for (String name : new String[] {"omadiscovery.properties", "serverprefs.properties", "user-admin.properties", "omprv.ini", "cmdlog.xml"})
            new File(OMACSUtil.getInstance().getWebServerDirPath(), name).delete();
        signIn("admin", "admin123");
        // salt() GETs the preferences page, which answers 403 without a session, so it must come
        // after signIn.
        String salt = salt();
        // The port was free a moment ago, so the plug-in's port check accepts it.
        int port = freePort();

        HttpResponse<String> set = post(PLUGINS + "SetSvrPrefWebPlugin", preferencesForm(salt, "20", port));
        // On success the plug-in redirects back to the preferences page; substring(1) drops the
        // leading slash so the path can be matched against the end of the absolute Location.
        assertEquals(302, set.statusCode());
        assertTrue(set.headers().firstValue("Location").get().endsWith(PLUGINS.substring(1) + "SvrPrefWebPlugin"));

        String after = get(PLUGINS + "SvrPrefWebPlugin").body();
        assertEquals("20", element(after, "SessionTimeout"));
        assertEquals(String.valueOf(port), element(after, "HttpsPort"));
        assertEquals("127.0.0.1", element(after, "IpAddrBind"));
        assertEquals("mail.example.com", element(after, "SMTPServerName"));
        assertEquals(";", element(after, "CustomDelimiter"));
        assertEquals("example.com", element(after, "DNSSuffix"));
        // element() returns raw XML text, so the ampersand posted in supportLink comes back as an
        // entity.
        assertEquals("https://support.example.com/?a=1&amp;b=2", element(after, "SupportLink"));
        assertEquals("false", element(after, "CloseBrowserFlag"));

        Inimodifier ini = new Inimodifier(OMACSUtil.omprv);
        assertEquals(String.valueOf(port), ini.getcontent("webserver", "port"));
        assertEquals("127.0.0.1", ini.getcontent("webserver", "bindaddress"));
        assertEquals("20", ini.getcontent("webserver", "sessiontimeout"));
        assertEquals("TLS_AES_128_GCM_SHA256", ini.getcontent("webserver", "ciphers"));
        assertEquals("TLSv1.2,TLSv1.3", ini.getcontent("webserver", "sslenabledprotocols"));
        assertEquals("true", ini.getcontent("webserver", "enableDWS"));
        assertEquals("SHA512withRSA", ini.getcontent("webserver", "keysignalgorithm"));

        String entry = read("cmdlog.xml");
        // The whole log is the failure message; indexOf equal to lastIndexOf proves there is
        // exactly one Command element.
        assertTrue(entry, entry.startsWith("<CmdLog>\n<Command ") && entry.contains("id=\"5910\" user=\"admin\"")
            && entry.indexOf("<Command ") == entry.lastIndexOf("<Command "));
        // The logged parameter names do not all match the form field names, such as toaddress and
        // SigningAlgorithm.
        for (String name : Arrays.asList("SessionTimeout", "HttpsPort", "IpAddrBind", "SMTPServerName",
                "CustomDelimiter", "DNSSuffix", "SupportLink", "SigningAlgorithm", "toaddress"))
            assertTrue(name, entry.contains("<Parameter name=\"" + name + "\""));
        // DataAgent.sendCmd writes every command it is sent to the trace log, so this line shows
        // the hipda command went out.
        assertTrue(read("trace.log").contains("DataAgent hipda: omacmd=featuretrackinstance"));
    }

    @Test
    public void timerOutOfRangeIsStoredAsTheDefault() throws Exception {
        signIn("admin", "admin123");
        assertEquals(302, post(PLUGINS + "SetSvrPrefWebPlugin", preferencesForm(salt(), "99", freePort())).statusCode());
        // 99 is refused as out of range and the stored timeout falls back to 30.
        assertEquals("30", new OMADiscovery().getSessionTimeout());
    }

    @Test
    public void changeFlagsMayBeLeftOut() throws Exception {
        signIn("admin", "admin123");
        String[] form = preferencesForm(salt(), "30", freePort());
        List<String> fields = Arrays.asList(form);
        // A null value makes post() leave the field out entirely, so the request carries neither
        // change flag.
        form[fields.indexOf("isCiphersChanged") + 1] = null;
        form[fields.indexOf("isEnableDWSChanged") + 1] = null;
        // split gives one more piece than there are Command elements: an empty log gives 1 and one
        // entry gives 2. Comparing before and after therefore shows exactly one new entry.
        int logged = read("cmdlog.xml").split("<Command ").length;
        assertEquals(302, post(PLUGINS + "SetSvrPrefWebPlugin", form).statusCode());
        assertEquals(logged + 1, read("cmdlog.xml").split("<Command ").length);
    }

    @Test
    public void unusablePortChangesNothing() throws Exception {
        signIn("admin", "admin123");
        String salt = salt();
        // This is the snapshot that both refused posts below must leave byte for byte unchanged.
        String settings = read("omadiscovery.properties");
        // The socket holds the port for the whole block, so the plug-in sees it in use.
        try (ServerSocket taken = new ServerSocket(0)) {
            HttpResponse<String> set = post(PLUGINS + "SetSvrPrefWebPlugin", preferencesForm(salt, "25", taken.getLocalPort()));
            String failure = set.headers().firstValue("Location").get();
            assertTrue(failure, failure.endsWith(PLUGINS.substring(1) + "FailureWebPlugin&mode=port&msg=" + taken.getLocalPort()));
            assertEquals(settings, read("omadiscovery.properties"));
            // The Location is an absolute URL and get() would prepend base, so the shared client
            // is used directly; its cookies keep the session.
            String page = client.send(java.net.http.HttpRequest.newBuilder(java.net.URI.create(failure)).build(),
                HttpResponse.BodyHandlers.ofString()).body();
            assertTrue(page, page.contains("<Mode>port</Mode><Message>Port " + taken.getLocalPort() + " is already in use.</Message>"));
        }
        // A fresh salt is needed because the first one was spent by the post above. 70000 lies
        // above 65535, the highest TCP port, and is refused with the same failure redirect.
        HttpResponse<String> set = post(PLUGINS + "SetSvrPrefWebPlugin", preferencesForm(salt(), "25", 70000));
        assertTrue(set.headers().firstValue("Location").get().endsWith("FailureWebPlugin&mode=port&msg=70000"));
        assertEquals(settings, read("omadiscovery.properties"));
    }

    @Test
    public void iniEditKeepsOtherSections() throws Exception {
        File file = new File(OMACSUtil.getInstance().getWebServerDirPath(), "edit.ini");
        Files.write(file.toPath(), Arrays.asList("[a]", "x=1", "", "[webserver]", "port=1", "", "[b]", "y=2"));
        Inimodifier ini = new Inimodifier(file.getPath());
        ini.modifycontent("webserver", "port", "2");
        ini.modifycontent("webserver", "enableDWS", "true");
        ini.modifycontent("c", "z", "3");
        ini.flush();
        List<String> lines = Files.readAllLines(file.toPath());
        // The existing key is replaced in place and the new key is appended at the end of its
        // section, before the blank line. The unknown section is added at the end of the file with
        // no blank line before it; the other sections keep their order.
        assertEquals(Arrays.asList("[a]", "x=1", "", "[webserver]", "port=2", "enableDWS=true", "", "[b]", "y=2", "[c]", "z=3"), lines);
    }
}
