/*
 * Keeps an ini file as a list of its lines, read once when the object is built; a missing file
 * gives an empty list, and a read error is logged at level 1 and leaves the list empty. getcontent
 * and modifycontent both locate a key through find. modifycontent only changes the list, so
 * nothing reaches disk until flush rewrites the whole file from it. Each instance works on its own
 * copy, so when two instances edit one file the last flush wins.
 */
package com.selnenia.oma.common;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * <code>Inimodifier</code> edits an ini file: it reads the file if it
 * exists, sets keys in its sections and writes it back on flush.
 */
public class Inimodifier {

    private final File file;
    private final List<String> lines = new ArrayList<String>();

    public Inimodifier(String path) {
        file = new File(path);
        try {
            if (file.exists())
                lines.addAll(Files.readAllLines(file.toPath()));
        } catch (IOException e) {
            OMALogging.getInstance().write(1, "Inimodifier: could not read " + path + ": " + e);
        }
    }

    /* Returns the value of key in section, or null when it is not set. */
    public String getcontent(String section, String key) {
        int at = find(section, key);
        if (at < 0)
            return null;
        String line = lines.get(at);
        // The value is everything after the first '=', trimmed: the line "port = 8443" gives
        // "8443".
        return line.substring(line.indexOf('=') + 1).trim();
    }

    /* Sets key in section, adding the key and the section where they are missing. */
    public void modifycontent(String section, String key, String value) {
        int at = find(section, key);
        if (at >= 0) {
            // An existing entry is rewritten as plain key=value, dropping any spacing it had
            // around the '='.
            lines.set(at, key + "=" + value);
            return;
        }
        // Searching backwards finds the last header of the section, and the new key is added
        // there.
        int start = lines.size() - 1;
        while (start >= 0 && !lines.get(start).trim().equals("[" + section + "]"))
            start--;
        // Without a header, the section and the key are appended at the end of the file.
        if (start < 0) {
            lines.add("[" + section + "]");
            lines.add(key + "=" + value);
            return;
        }
        int end = start + 1;
        while (end < lines.size() && !lines.get(end).trim().startsWith("["))
            end++;
        // Stepping back over trailing blank lines keeps the new key next to the section's entries:
        // for "[a]", "x=1", "", "[b]", end stops at 3, backs up to 2, and "y=2" lands before the
        // blank line.
        while (end > start + 1 && lines.get(end - 1).trim().isEmpty())
            end--;
        lines.add(end, key + "=" + value);
    }

    public void flush() {
        try {
            Files.write(file.toPath(), lines);
        } catch (IOException e) {
            OMALogging.getInstance().write(1, "Inimodifier: could not write " + file + ": " + e);
        }
    }

    /* Index of the line holding key in section, or -1. */
    private int find(String section, String key) {
        boolean inSection = false;
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            // Every header line resets inSection, so a key only matches under the wanted section.
            // The first match wins, and a line starting with '=' never matches because indexOf
            // must be above 0.
            if (line.startsWith("["))
                inSection = line.equals("[" + section + "]");
            else if (inSection && line.indexOf('=') > 0
                    && line.substring(0, line.indexOf('=')).trim().equals(key))
                return i;
        }
        return -1;
    }
}
