/*
 * Stores six server settings as text in one properties file, with no cache. Every getter reloads
 * the file through OMAUserPreferences.load, so a value set through any instance is seen at once,
 * and a missing file or key gives the getter's default. Each set reads the file, changes one key
 * and rewrites the whole file.
 */
package com.selnenia.oma.common;

import java.io.File;
import java.util.Properties;

/**
 * <code>OMADiscovery</code> keeps the server's settings in omadiscovery.properties
 * in the settings folder. Each setter writes the file at once; each getter
 * reads it.
 */
public class OMADiscovery {

    /**
     * Resolved when the object is built; getWebServerDirPath also creates the folder.
     */
    private final File file = new File(OMACSUtil.getInstance().getWebServerDirPath(), "omadiscovery.properties");

    public String getSessionTimeout() {
        // Defaults are text ("30", "8443"); OMAServerPreferences parses them as numbers.
        return get("sessiontimeout", "30");
    }

    public void setSessionTimeout(String value) {
        set("sessiontimeout", value);
    }

    public String getServerIPAddr() {
        // "" means no address is set; OMAServerPreferences shows it as "All".
        return get("ipaddress", "");
    }

    public void setServerIPAddr(String value) {
        set("ipaddress", value);
    }

    public String getServerPort() {
        return get("httpsport", "8443");
    }

    public void setServerPort(String value) {
        set("httpsport", value);
    }

    /* program "" is the default program */
    public String getSupportLink(String program) {
        // The key is "supportlink." plus the program, so program "" reads "supportlink.".
        return get("supportlink." + program, "");
    }

    public void setSupportLink(String program, String value) {
        set("supportlink." + program, value);
    }

    public String getCiphers() {
        return get("ciphers", "");
    }

    public void setCiphers(String value) {
        set("ciphers", value);
    }

    public String getSSLEnabledProtocols() {
        return get("sslenabledprotocols", "");
    }

    public void setSSLEnabledProtocols(String value) {
        set("sslenabledprotocols", value);
    }

    private String get(String key, String defaultValue) {
        return load().getProperty(key, defaultValue);
    }

    /**
     * Synchronized on this object. Each call loads the current file first, so a set keeps the keys
     * written by earlier sets.
     */
    private synchronized void set(String key, String value) {
        Properties settings = load();
        settings.setProperty(key, value);
        OMAUserPreferences.store(settings, file);
    }

    private Properties load() {
        return OMAUserPreferences.load(file);
    }
}
