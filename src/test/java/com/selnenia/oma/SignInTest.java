/*
 * Checks the sign-in servlet and the plug-in dispatcher. A good administrator password redirects
 * to the preferences page, which answers XML holding a fresh salt. Then comes one refusal code for
 * each way in: wrong password, no session, too few rights, classes outside the plug-in package,
 * unknown plug-ins, and a form posted to a page that takes none.
 */
package com.selnenia.oma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;

import org.junit.Test;

public class SignInTest extends WebAppTestBase {

    @Test
    public void administratorSignsInAndReachesThePreferences() throws Exception {
        HttpResponse<String> login = signIn("admin", "admin123");
        assertEquals(302, login.statusCode());
        assertTrue(login.headers().firstValue("Location").get().endsWith(PLUGINS.substring(1) + "SvrPrefWebPlugin"));

        HttpResponse<String> page = get(PLUGINS + "SvrPrefWebPlugin");
        assertEquals(200, page.statusCode());
        assertTrue(page.headers().firstValue("Content-Type").get().startsWith("text/xml"));
        // Thirty-six hex digits and dashes is the length of a UUID in its text form.
        assertTrue(page.body(), page.body().matches("<DataArea><CSRFPreventionSalt>[-0-9a-f]{36}</CSRFPreventionSalt><SvrPref>.*</SvrPref></DataArea>"));
    }

    @Test
    public void refusals() throws Exception {
        assertEquals(401, signIn("admin", "wrong").statusCode());

        // no session: no rights
        assertEquals(403, get(PLUGINS + "FailureWebPlugin").statusCode());

        // Even with a salt fetched in its own session, a plain user is refused the set plug-in.
        signIn("user", "user123");
        String salt = salt();
        assertEquals(403, post(PLUGINS + "SetSvrPrefWebPlugin", "CSRFPreventionSalt", salt).statusCode());

        // only plug-ins of com.selnenia.oma.webplugins are run
        assertEquals(404, get("/DataArea?plugin=com.selnenia.oma.servlet.Login").statusCode());
        // Being inside the package is not enough; this class is refused as well.
        assertEquals(404, get(PLUGINS + "OMAWebPlugin").statusCode());
        assertEquals(404, get(PLUGINS + "NoSuchWebPlugin").statusCode());
        // a page that takes no form
        assertEquals(405, post(PLUGINS + "FailureWebPlugin").statusCode());
    }
}
