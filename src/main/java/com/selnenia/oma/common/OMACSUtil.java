/*
 * Gathers the server's shared services behind a lazily built singleton. Building the instance sets
 * the static omprv path under the settings folder, so omprv is null until getInstance or the
 * constructor has run once. The signing algorithm is stored as keysignalgorithm in omprv's
 * [webserver] section: the setter checks it against the installed providers before writing, and
 * the getter returns it wrapped in an element that getAstrFromXML can take apart. Product names
 * come from oem.properties only after setOEMInfo has loaded it, and the command log is rewritten
 * whole on every append.
 */
package com.selnenia.oma.common;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.util.Date;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * <code>OMACSUtil</code> holds the common services of the web server: its
 * settings folder (the system property oma.home), the ini file omprv whose
 * [webserver] section configures the web server, the key signing algorithm,
 * the product names and the command log.
 */
public class OMACSUtil {

    /** The ini file that holds the [webserver] section. */
    public static String omprv;

    private static OMACSUtil instance;

    /**
     * Empty until setOEMInfo loads it, so getProductName returns null before that.
     */
    private final Properties oemInfo = new Properties();

    public OMACSUtil() {
        omprv = new File(getWebServerDirPath(), "omprv.ini").getPath();
    }

    public static synchronized OMACSUtil getInstance() {
        if (instance == null)
            instance = new OMACSUtil();
        return instance;
    }

    /* The settings folder, created when missing. */
    public String getWebServerDirPath() {
        // Without oma.home, the relative "oma-home" is resolved against the working directory;
        // mkdirs runs on every call and its result is not checked.
        File dir = new File(System.getProperty("oma.home", "oma-home"));
        dir.mkdirs();
        return dir.getPath();
    }

    public String getSigningAlgorithm(boolean unused) {
        String algorithm = new Inimodifier(omprv).getcontent("webserver", "keysignalgorithm");
        if (algorithm == null)
            algorithm = "SHA256withRSA";
        // A stored "SHA384withRSA" comes back as
        // "<keysignalgorithm>SHA384withRSA</keysignalgorithm>"; SHA256withRSA is used when the key
        // is absent.
        return "<keysignalgorithm>" + algorithm + "</keysignalgorithm>";
    }

    /* Stores the algorithm when java.security.Signature knows it. */
    public boolean setSigningAlgorithm(String algorithm) {
        try {
            // Signature.getInstance throws NoSuchAlgorithmException when no provider supports the
            // name, and then nothing is written.
            Signature.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            OMALogging.getInstance().write(1, "OMACSUtil: unknown signing algorithm " + algorithm);
            return false;
        }
        // A fresh Inimodifier rereads the file, so other keys written since are kept.
        Inimodifier ini = new Inimodifier(omprv);
        ini.modifycontent("webserver", "keysignalgorithm", algorithm);
        ini.flush();
        return true;
    }

    /* The text of the first element named tag, or "". */
    public String getAstrFromXML(String xml, String tag) {
        int start = xml.indexOf("<" + tag + ">");
        // The closing tag is searched for from the opening one on, so a closing tag that comes
        // earlier is not used.
        int end = xml.indexOf("</" + tag + ">", start);
        if (start < 0 || end < 0)
            return "";
        // For "<a>x</a>" and tag "a", start is 0, end is 4 and the text begins at 0 + 1 + 2 = 3,
        // giving "x".
        return xml.substring(start + tag.length() + 2, end);
    }

    public void setOEMInfo() {
        try (InputStream in = OMACSUtil.class.getResourceAsStream("/oem.properties")) {
            oemInfo.load(in);
        } catch (IOException e) {
            OMALogging.getInstance().write(1, "OMACSUtil: could not load oem.properties: " + e);
        }
    }

    /* The product name of the program, or the default one. */
    public String getProductName(String program) {
        // Program "x" looks up "product.x" and falls back to the plain "product." key.
        return oemInfo.getProperty("product." + program, oemInfo.getProperty("product."));
    }

    /* Appends one entry to the command log, cmdlog.xml in the settings folder. */
    public synchronized void appendToCmdLog(int id, String user, String source, String params, int restart) {
        File file = new File(getWebServerDirPath(), "cmdlog.xml");
        try {
            // A missing log starts from an empty CmdLog element.
            String log = file.exists()
                    ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                    : "<CmdLog>\n</CmdLog>\n";
            // The entry goes just before the last closing tag and the whole file is rewritten. The
            // method is synchronized, so two appends in one JVM cannot lose each other's entry.
            int end = log.lastIndexOf("</CmdLog>");
            String entry = "<Command time=\"" + new Date() + "\" id=\"" + id + "\" user=\"" + user
                    + "\" source=\"" + source + "\" restart=\"" + restart + "\">" + params + "</Command>\n";
            Files.write(file.toPath(), (log.substring(0, end) + entry + log.substring(end)).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            OMALogging.getInstance().write(1, "OMACSUtil: could not write the command log: " + e);
        }
    }

    public void logSecurityViolation(HttpServletRequest request) {
        // getSession(false) does not create a session, so a request without one is logged with
        // user null.
        HttpSession session = request.getSession(false);
        Object user = session == null ? null : session.getAttribute("UserInfo");
        OMALogging.getInstance().write(1, "Security violation: user " + user + " from "
                + request.getRemoteAddr() + " requested " + request.getRequestURI());
    }
}
