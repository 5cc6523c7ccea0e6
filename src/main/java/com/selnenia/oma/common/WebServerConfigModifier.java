/*
 * Copies the port, bind address, session timeout, ciphers and protocols from the discovery file
 * into [webserver] of omprv, using one Inimodifier and one flush; saveParameters is synchronized
 * on the eagerly built singleton.
 */
package com.selnenia.oma.common;

/**
 * <code>WebServerConfigModifier</code> copies the web server's settings from
 * the discovery file into the [webserver] section of OMACSUtil.omprv, the
 * configuration that the web server applies when the service restarts.
 */
public class WebServerConfigModifier {

    private static final WebServerConfigModifier instance = new WebServerConfigModifier();

    public static WebServerConfigModifier getInstance() {
        return instance;
    }

    public synchronized void saveParameters() {
        OMADiscovery discovery = new OMADiscovery();
        // Building the OMACSUtil instance sets omprv; without this, the static could still be
        // null, and new File(null) throws NullPointerException.
        OMACSUtil.getInstance();
        Inimodifier ini = new Inimodifier(OMACSUtil.omprv);
        // modifycontent adds any key or section that is missing; an empty address is written as
        // "bindaddress=".
        ini.modifycontent("webserver", "port", discovery.getServerPort());
        ini.modifycontent("webserver", "bindaddress", discovery.getServerIPAddr());
        ini.modifycontent("webserver", "sessiontimeout", discovery.getSessionTimeout());
        ini.modifycontent("webserver", "ciphers", discovery.getCiphers());
        ini.modifycontent("webserver", "sslenabledprotocols", discovery.getSSLEnabledProtocols());
        ini.flush();
    }
}
