/*
 * Decides whether a TLS peer's certificate chain is trusted. Client chains are always accepted.
 * Server chains go to the validator's accept method or, when the validator is null, to a trust
 * manager built fresh on every call. The public validator field is the only state and is read at
 * each check, so reassigning it affects the next check.
 */
package unnamed;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import security.invocation.OMSACertificateValidator;

/**
 * An implementation of javax.net.ssl.X509TrustManager that passes server
 * certificates to an OMSACertificateValidator if one is given. Otherwise
 * the platform's default trust store verifies them.
 */
public class CertificateTrustManager implements X509TrustManager {

    /**
     * A null value selects the platform trust store in checkServerTrusted but makes
     * isServerTrusted answer true.
     */
    public OMSACertificateValidator validator = null;

    public CertificateTrustManager(OMSACertificateValidator validator) {
        this.validator = validator;
    }

    public boolean checkClientTrusted(X509Certificate[] chain) 
    {
        return true;
    }

    public void checkClientTrusted(X509Certificate[] chain, String authType)
    {
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType) 
        throws CertificateException
    {
        if (this.validator == null) {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory load the JVM's default trust store, and the
                // first manager returned is cast to X509TrustManager.
                factory.init((KeyStore) null);
                ((X509TrustManager) factory.getTrustManagers()[0]).checkServerTrusted(chain, authType);
            } catch (NoSuchAlgorithmException | KeyStoreException e) {
                // Setup failures are rethrown as CertificateException, so callers handle one
                // exception type for any refusal.
                throw new CertificateException(e);
            }
        } else if (!isServerTrusted(chain)) {
            throw new CertificateException("server certificate refused by the validator");
        }
    }

    public X509Certificate[] getAcceptedIssuers() 
    {
        return null;
    }

    public boolean isClientTrusted(X509Certificate[] cert) 
    {
        return true;
    }

    public boolean isServerTrusted(X509Certificate[] chain) 
    {
        // This path skips the default trust store entirely, unlike checkServerTrusted.
        if (this.validator == null) {
            return true;
        }
        
        return this.validator.accept(chain);
    }
}
