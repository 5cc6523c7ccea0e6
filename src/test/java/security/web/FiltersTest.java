/*
 * Checks the web app's request filters over HTTP. It covers ending sessions that never signed in,
 * refusing markup in parameters, refusing path traversal in file parameters, access rights and
 * Range headers, and issuing and checking the CSRF salt. A refused request with 400 also ends the
 * session, so the tests sign in again after each refusal.
 */
package security.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.selnenia.oma.WebAppTestBase;
import com.selnenia.oma.common.OMADiscovery;

import java.net.http.HttpResponse;

import org.junit.Test;

public class FiltersTest extends WebAppTestBase {

    /* the session is gone when the preferences page no longer lets the user in */
    private void assertSessionGone() throws Exception {
        // A client without a session gets 403 here, as SignInTest shows.
        assertEquals(403, get(PLUGINS + "FailureWebPlugin").statusCode());
    }

    @Test
    public void secureSessionFilterEndsSessionsWithoutSignIn() throws Exception {
        // a page visited before signing in opens a session that holds no OMSA_USER_SESSION_ID
        assertEquals(403, get(PLUGINS + "SvrPrefWebPlugin").statusCode());
        // The second request carries the cookie of the session the first one opened.
        assertEquals(400, get(PLUGINS + "SvrPrefWebPlugin").statusCode());
        // Static pages are still served.
        assertEquals(200, get("/reloadpref.html").statusCode());
    }

    @Test
    public void xssFilterRefusesMarkup() throws Exception {
        signIn("admin", "admin123");
        assertEquals(200, get(PLUGINS + "SvrPrefWebPlugin&x=a%3Bb%7Cc%40d.e%3Fq%3D1%26r").statusCode());
        assertEquals(400, get(PLUGINS + "SvrPrefWebPlugin&x=%3Cscript%3E").statusCode());
        assertSessionGone();
        signIn("admin", "admin123");
        // Mixed case is refused too, so the check ignores case.
        assertEquals(400, get(PLUGINS + "SvrPrefWebPlugin&x=JavaScript:alert(1)").statusCode());
    }

    @Test
    public void pathManipulationFilterRefusesTraversal() throws Exception {
        signIn("admin", "admin123");
        assertEquals(400, get("/FileHandler?file=../x").statusCode());
        assertSessionGone();
        signIn("admin", "admin123");
        // %252e decodes once to %2e and again to a dot, so this is ../x encoded twice; it is still
        // refused.
        assertEquals(400, get("/FileHandler?file=%252e%252e%252fx").statusCode());
        signIn("admin", "admin123");
        assertEquals(400, get(PLUGINS + "ShowSendEmailWebPlugin&ufile=../x").statusCode());
        signIn("admin", "admin123");
        // A slash is refused in ufile even without dots.
        assertEquals(400, get(PLUGINS + "ShowSendEmailWebPlugin&ufile=dir/x").statusCode());
        // a plain file name passes both checks (there is no FileHandler servlet here)
        signIn("admin", "admin123");
        // Dots with no separator pass; the 404 only means nothing answers at these paths.
        assertEquals(404, get("/FileHandler?file=a..b.txt").statusCode());
        assertEquals(404, get(PLUGINS + "ShowSendEmailWebPlugin&ufile=report.txt").statusCode());
    }

    @Test
    public void accessControlFilterChecksRightsAndRanges() throws Exception {
        signIn("user", "user123");
        assertEquals(403, get("/FileHandler").statusCode());
        // A path parameter after a semicolon does not get past the rights check.
        assertEquals(403, get("/FileHandler;x=1").statusCode());
        // The extra manageDWS field at sign-in is what opens FileHandler to a power user and
        // UploadCertServlet to an administrator.
        signIn("power", "power123", "manageDWS", "true");
        assertEquals(404, get("/FileHandler").statusCode());
        signIn("admin", "admin123");
        assertEquals(403, get("/UploadCertServlet").statusCode());
        signIn("admin", "admin123", "manageDWS", "true");
        assertEquals(404, get("/UploadCertServlet").statusCode());

        HttpResponse<String> range = get(PLUGINS + "SvrPrefWebPlugin", "Range", "bytes=0-1,3-4");
        // A multi-range request is refused before the page is built, so no DataArea body is
        // returned.
        assertEquals(416, range.statusCode());
        assertFalse(range.body().contains("<DataArea>"));
        int port = freePort();
        // salt() runs first as a plain GET without the Range header. The refused POST must not
        // reach the plug-in, which the unchanged port shows.
        assertEquals(416, post(PLUGINS + "SetSvrPrefWebPlugin", new String[] {"Range", "bytes=0-1,3-4"},
            preferencesForm(salt(), "30", port)).statusCode());
        assertFalse(String.valueOf(port).equals(new OMADiscovery().getServerPort()));
    }

    @Test
    public void csrfSaltIsIssuedAndChecked() throws Exception {
        signIn("admin", "admin123");
        assertEquals(400, post(PLUGINS + "SetSvrPrefWebPlugin", preferencesForm(null, "30", freePort())).statusCode());
        assertSessionGone();

        signIn("admin", "admin123");
        String salt = salt();
        // Each GET issues a new salt, yet the older one is still accepted below; what matters is
        // that a salt is only taken once.
        assertFalse(salt.equals(salt()));
        String[] form = preferencesForm(salt, "30", freePort());
        assertEquals(302, post(PLUGINS + "SetSvrPrefWebPlugin", form).statusCode());
        // Posting the same salt a second time is refused, so each salt works only once.
        assertEquals(400, post(PLUGINS + "SetSvrPrefWebPlugin", form).statusCode());
        assertSessionGone();
    }
}
