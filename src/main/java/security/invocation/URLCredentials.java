/*
 * Holds host and proxy credentials with no checks: the constructor fixes the host user and
 * password, and the proxy values are set one by one afterwards. Proxy use is off and the port is 0
 * until they are set.
 */
package security.invocation;

/**
 * <code>URLCredentials</code> holds the host credentials used by
 * <code>URLInvoker</code> for Basic Authentication, and the proxy
 * settings, with or without proxy authentication.
 */
public class URLCredentials {

    private String userName;
    private String password;
    private boolean proxyEnabled = false;
    private String proxyHost;
    private int proxyPort;
    private String proxyUserName;
    private String proxyPassword;

    public URLCredentials(String _userName, String _password) {
        userName = _userName;
        password = _password;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public boolean isBasicAuthEnabled() {
        // Basic Authentication is on only for a non-empty user name; the password is not looked
        // at, so an empty one still enables it.
        return userName != null && userName.length() > 0;
    }

    public boolean isProxyEnabled() {
        return proxyEnabled;
    }

    public void setProxyEnabled(boolean value) {
        proxyEnabled = value;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(String value) {
        proxyHost = value;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(int value) {
        proxyPort = value;
    }

    public String getProxyUserName() {
        return proxyUserName;
    }

    public void setProxyUserName(String value) {
        proxyUserName = value;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public void setProxyPassword(String value) {
        proxyPassword = value;
    }
}
