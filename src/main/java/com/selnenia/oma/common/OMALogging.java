/*
 * Appends one line per message to trace.log through an eagerly built singleton. The file is opened
 * in append mode and closed for each message, and write is synchronized so that lines from
 * different threads do not interleave. With oma.loglevel=1, level 1 messages are written and level
 * 2 ones are dropped; a missing or non-numeric property gives 9. A failed write goes to standard
 * error instead.
 */
package com.selnenia.oma.common;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;

/**
 * <code>OMALogging</code> writes the trace log, trace.log in the settings
 * folder: one line per message with its time and level. Messages above the
 * level set by the system property oma.loglevel (default 9: all) are dropped.
 */
public class OMALogging {

    private static final OMALogging instance = new OMALogging();

    private final int logLevel = Integer.getInteger("oma.loglevel", 9);

    private final File log = new File(OMACSUtil.getInstance().getWebServerDirPath(), "trace.log");

    public static OMALogging getInstance() {
        return instance;
    }

    public synchronized void write(int level, String message) {
        if (level > logLevel)
            return;
        try (Writer out = new FileWriter(log, true)) {
            out.write(new Date() + " [" + level + "] " + message + System.lineSeparator());
        } catch (IOException e) {
            System.err.println("OMALogging: " + e + ": " + message);
        }
    }
}
