package unnamed;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import security.invocation.OMSACertificateValidator;

/**
 * An implementation of javax.net.ssl.X509TrustManager that passes server
 * certificates to an OMSACertificateValidator if one is given. Otherwise
 * no verification is performed.
 */
public class CertificateTrustManager implements X509TrustManager {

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
        if (!isServerTrusted(chain)) {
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
        if (this.validator == null) {
            return true;
        }
        
        return this.validator.accept(chain);
    }
}
