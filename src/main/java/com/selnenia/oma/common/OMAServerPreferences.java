/*
 * Reads every value once in the constructor, from a new OMADiscovery and from the user's
 * OMAUserPreferences, and afterwards only returns them. A later change to the files does not show
 * until a new object is built. SvrPrefWebPlugin builds one per page and keeps it in the session.
 */
package com.selnenia.oma.common;

/**
 * <code>OMAServerPreferences</code> is a snapshot of the current server
 * preferences, taken from the discovery file and the user's preferences.
 */
public class OMAServerPreferences {

    private final int sessionTimeOut;
    private final int httpsPort;
    private final String ipAddressToBindTo;
    private final String smtpServerName;
    private final String delimiter;
    private final String dnsSuffix;
    private final String supportLink;

    public OMAServerPreferences(String userName) {
        OMADiscovery discovery = new OMADiscovery();
        OMAUserPreferences prefs = new OMAUserPreferences(userName);
        // The defaults "30" and "8443" parse cleanly; a stored value that is not a number makes
        // Integer.parseInt throw NumberFormatException out of the constructor.
        sessionTimeOut = Integer.parseInt(discovery.getSessionTimeout());
        httpsPort = Integer.parseInt(discovery.getServerPort());
        String ipAddress = discovery.getServerIPAddr();
        // An empty address means no bind address is set, and it is shown as "All".
        ipAddressToBindTo = ipAddress.isEmpty() ? "All" : ipAddress;
        smtpServerName = prefs.getSMTPHost();
        delimiter = prefs.getDelimiter();
        dnsSuffix = prefs.getDNSSuffix();
        // Uses the support link of the default program "".
        supportLink = discovery.getSupportLink("");
    }

    public int getSessionTimeOut() {
        return sessionTimeOut;
    }

    public int getHttpsPort() {
        return httpsPort;
    }

    /* "All" when bound to all addresses */
    public String getIpAddressToBindTo() {
        return ipAddressToBindTo;
    }

    public String getSmtpServerName() {
        return smtpServerName;
    }

    public String getDelimiter() {
        return delimiter;
    }

    public String getDnsSuffix() {
        return dnsSuffix;
    }

    public String getSupportLink() {
        return supportLink;
    }
}
