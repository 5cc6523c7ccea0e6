/*
 * Base of every plug-in that DataArea loads by name and builds through a no-argument constructor.
 * Subclasses supply their XML and their rights mask, and they share the XML escaping and the
 * data-agent call.
 */
package com.selnenia.oma.webplugins;

import com.selnenia.oma.host.DataAgent;

import javax.servlet.http.HttpServletRequest;

/**
 * <code>OMAWebPlugin</code> is the base of the plug-ins that the DataArea
 * servlet runs: each gives its XML and the user rights it requires.
 */
public abstract class OMAWebPlugin {

    public abstract String getXMLStringFromWebPlugin(HttpServletRequest request);

    /* the rights bits (1 user, 2 power user, 4 administrator) that the user must hold */
    public abstract int getRequiredUserRights();

    /* Hands the command to the data agent da and returns its answer. */
    protected String sendCmdToDA(String da, String[] args) {
        return DataAgent.sendCmd(da, args);
    }

    /* Escapes text for XML. */
    protected static String escapeXML(Object value) {
        // "&" is replaced first so that the entities added afterwards are not escaped again: "a<b"
        // becomes "a&lt;b", and null becomes "".
        return (value == null ? "" : value.toString()).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
