/*
 * Builds a fresh OMAServerPreferences for the session's user, stores it in the session as
 * OMAServPrefs, and returns its values as one SvrPref element together with the two session flags.
 */
package com.selnenia.oma.webplugins;

import com.selnenia.oma.common.OMAServerPreferences;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * <code>SvrPrefWebPlugin</code> shows the server preferences. It keeps the
 * values shown in the session as OMAServPrefs, the old values that
 * SetSvrPrefWebPlugin compares and logs against.
 */
public class SvrPrefWebPlugin extends OMAWebPlugin {

    @Override
    public String getXMLStringFromWebPlugin(HttpServletRequest request) {
        // getSession(false) is enough here: with no session, DataArea counts the rights as 0 and
        // refuses this plug-in, which requires bit 1.
        HttpSession session = request.getSession(false);
        OMAServerPreferences prefs = new OMAServerPreferences((String)session.getAttribute("UserInfo"));
        session.setAttribute("OMAServPrefs", prefs);
        // Numbers are written as they are and every text value is escaped; a flag that was never
        // set becomes an empty element because escapeXML turns null into "".
        return "<SvrPref>"
            + "<SessionTimeout>" + prefs.getSessionTimeOut() + "</SessionTimeout>"
            + "<HttpsPort>" + prefs.getHttpsPort() + "</HttpsPort>"
            + "<IpAddrBind>" + escapeXML(prefs.getIpAddressToBindTo()) + "</IpAddrBind>"
            + "<SMTPServerName>" + escapeXML(prefs.getSmtpServerName()) + "</SMTPServerName>"
            + "<CustomDelimiter>" + escapeXML(prefs.getDelimiter()) + "</CustomDelimiter>"
            + "<DNSSuffix>" + escapeXML(prefs.getDnsSuffix()) + "</DNSSuffix>"
            + "<SupportLink>" + escapeXML(prefs.getSupportLink()) + "</SupportLink>"
            + "<ServiceRstFlag>" + escapeXML(session.getAttribute("ServiceRstFlag")) + "</ServiceRstFlag>"
            + "<CloseBrowserFlag>" + escapeXML(session.getAttribute("CloseBrowserFlag")) + "</CloseBrowserFlag>"
            + "</SvrPref>";
    }

    @Override
    public int getRequiredUserRights() {
        return 1;
    }
}
