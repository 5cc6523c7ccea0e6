/*
 * Builds a Failure element from two request parameters, escaping both; any user with rights bit 1
 * may open it.
 */
package com.selnenia.oma.webplugins;

import javax.servlet.http.HttpServletRequest;

/**
 * <code>FailureWebPlugin</code> shows why a request failed: the mode
 * parameter names the failure, msg its detail.
 */
public class FailureWebPlugin extends OMAWebPlugin {

    @Override
    public String getXMLStringFromWebPlugin(HttpServletRequest request) {
        String mode = request.getParameter("mode");
        String msg = request.getParameter("msg");
        // Mode "port" with msg "8443" gives "Port 8443 is already in use."; other modes pass msg
        // through as it is.
        if ("port".equals(mode))
            msg = "Port " + msg + " is already in use.";
        return "<Failure><Mode>" + escapeXML(mode) + "</Mode><Message>" + escapeXML(msg) + "</Message></Failure>";
    }

    @Override
    public int getRequiredUserRights() {
        return 1;
    }
}
