/*
 * Stand-in for the host operating system's sign-in service. It checks the
 * user and password against users.properties beside this file, where each
 * entry is user=password,rights (rights bits: 1 user, 2 power user,
 * 4 administrator).
 */
package com.selnenia.oma.host;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class HostAuthenticator {

    /* The user's rights, or 0 when the sign-in is refused. */
    public static int authenticate(String user, String password) {
        Properties users = new Properties();
        try (InputStream in = HostAuthenticator.class.getResourceAsStream("users.properties")) {
            users.load(in);
        } catch (IOException e) {
            return 0;
        }
        String entry = user == null ? null : users.getProperty(user);
        if (entry == null || password == null || !entry.substring(0, entry.lastIndexOf(',')).equals(password))
            return 0;
        return Integer.parseInt(entry.substring(entry.lastIndexOf(',') + 1));
    }
}
