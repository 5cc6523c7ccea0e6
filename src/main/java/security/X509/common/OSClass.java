/*
 * Reads the os.name system property and tests whether its lower-cased text starts with "linux".
 */
package security.X509.common;

/**
 * <code>OSClass</code> tells which operating system the server runs on.
 */
public class OSClass {

    /* 4 on Linux, else 0 */
    public int getSystemType() {
        return System.getProperty("os.name").toLowerCase().startsWith("linux") ? 4 : 0;
    }
}
