/*
 * verify returns true for every host name and session, so a connection using it never fails a host
 * name check.
 */
package security.invocation;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Accepts any host name: nodes are reached by address or short name, which
 * their certificates rarely carry, so the trust decision is left to the
 * trust manager.
 */
public class OMSAHostnameVerifier implements HostnameVerifier {

    public boolean verify(String hostname, SSLSession session) {
        return true;
    }
}
