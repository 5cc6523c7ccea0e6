/*
 * An implementation receives the whole presented chain as X509Certificate objects and answers with
 * a single boolean.
 */
package security.invocation;

import java.security.cert.X509Certificate;

/**
 * Decides whether the certificate chain that a server presents is trusted.
 * The caller of <code>URLInvoker</code> hands one in through
 * <code>setCertificateValidator</code>.
 */
public interface OMSACertificateValidator {

    boolean accept(X509Certificate[] chain);
}
