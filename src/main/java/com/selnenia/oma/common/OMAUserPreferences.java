/*
 * Loads two properties files when it is built, the shared serverprefs.properties and a per-user
 * file, and serves their values with "" as the default. Setters only change the in-memory copies;
 * storeServerPreferences and storePreferences each write one file back. The static load and store
 * are shared with OMADiscovery, and Login puts an instance in the session as Preferences.
 */
package com.selnenia.oma.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * <code>OMAUserPreferences</code> holds the server-wide mail and naming
 * settings (serverprefs.properties) and the user's own delimiter
 * (user-NAME.properties), both in the settings folder. Setters change the
 * object; the store methods write the files.
 */
public class OMAUserPreferences {

    private final File serverFile;
    private final File userFile;
    private final Properties server;
    private final Properties user;

    public OMAUserPreferences(String userName) {
        String dir = OMACSUtil.getInstance().getWebServerDirPath();
        serverFile = new File(dir, "serverprefs.properties");
        // User "admin" gets user-admin.properties.
        userFile = new File(dir, "user-" + userName + ".properties");
        server = load(serverFile);
        user = load(userFile);
    }

    public String getSMTPHost() {
        return server.getProperty("smtphost", "");
    }

    public void setSMTPHost(String value) {
        server.setProperty("smtphost", value);
    }

    public String getDNSSuffix() {
        return server.getProperty("dnssuffix", "");
    }

    public void setDNSSuffix(String value) {
        server.setProperty("dnssuffix", value);
    }

    public String getToAddress() {
        return server.getProperty("toaddress", "");
    }

    public void setToAddress(String value) {
        server.setProperty("toaddress", value);
    }

    public String getDelimiter() {
        return user.getProperty("delimiter", "");
    }

    public void setDelimiter(String value) {
        user.setProperty("delimiter", value);
    }

    public void storeServerPreferences() {
        // The server file is shared by all users; storing writes this object's copy over whatever
        // the file holds.
        store(server, serverFile);
    }

    public void storePreferences() {
        store(user, userFile);
    }

    /* Reads a settings file; empty when it does not exist. */
    static Properties load(File file) {
        Properties prefs = new Properties();
        // A missing file gives an empty object and a read error is logged; either way the caller
        // gets a Properties object, never null.
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                prefs.load(in);
            } catch (IOException e) {
                OMALogging.getInstance().write(1, "OMA settings: could not read " + file + ": " + e);
            }
        }
        return prefs;
    }

    static void store(Properties prefs, File file) {
        // FileOutputStream truncates the file before Properties.store writes the comment line and
        // every entry, so the file ends up holding exactly the object's contents. A write error is
        // logged and is not reported to the caller.
        try (OutputStream out = new FileOutputStream(file)) {
            prefs.store(out, "OMA preferences");
        } catch (IOException e) {
            OMALogging.getInstance().write(1, "OMA settings: could not write " + file + ": " + e);
        }
    }
}
