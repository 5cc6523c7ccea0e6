/*
 * Builds and runs an authenticated HTTP or HTTPS GET. connect parses the URL and opens a
 * connection. For https it installs a TLS socket factory and hostname verifier, and it adds proxy
 * and Basic authorization headers taken from the credentials. getResponse then reads the status
 * and the body. The instance holds the credentials, the target URL, an optional certificate
 * validator and the last status code. The URL can only be set through a constructor, so it must be
 * given before connect or getResponse. Every failure is reported as a URLInvokerException carrying
 * a numeric code instead of the original exception.
 */
package security.invocation;

import com.selnenia.oma.common.OMALogging;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Base64;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import unnamed.CertificateTrustManager;

/**
 * <code>URLInvoker</code> provides the ability to
 * invoke a URL using Basic Authentication. The URL
 * can be HTTP or HTTPS. This class supports an intranet or 
 * Internet proxy or localhost. This class supports an 
 * Internet proxy with or without proxy authentication.
 * This class supports GET requests only.  In the case of an
 * HTTP error received as a response to a request, an 
 * <code>URLInvokerException</code> encapsulating the error
 * code is thrown.
 *<p>    
 * The following is a sample pseudo-code for how this class is
 * used.
<code><blockquote><pre>
URLCredentials _credentials = new URLCredentials(local user name, local password);

URLInvoker invoker = new URLInvoker(_credentials, _url);
try {
    System.out.println(&quot;URLInvoker.main: &quot; + invoker.getResponse());
    System.out.println(&quot;URLInvoker.main: &quot; + invoker.getResponseCode());
} catch (URLInvokerException e) {
    System.out.println(&quot;URLInvoker.main: HTTP error &quot; + e.getErrorCode());
}
</pre></blockquote></code>
 */
public class URLInvoker  {

    /**
     * May stay null, in which case connect adds neither proxy settings nor authorization headers.
     */
    private URLCredentials credentials = null;
    private String url;
    /**
     * Holds -1 until getResponse gets a status from the server, then keeps the value from the last
     * call; connect alone never changes it.
     */
    private int responseCode = -1;
    /**
     * Passed to the trust manager built for each https connection, so setCertificateValidator must
     * be called before connect for a validator to take part; otherwise the trust manager receives
     * null.
     */
    private OMSACertificateValidator certificateValidator = null;
    
    //Public Interface
    
    /**
     * Constructs a <code>URLInvoker</code> object.
    */

    public URLInvoker(){
    }


    /**
     * Constructs a <code>URLInvoker</code> object with
     * the specified host credentials. 
     * @param _credentials The credentials object that holds host credentials
    */

    public URLInvoker(URLCredentials _credentials) {
        credentials = _credentials;
    }
    
    /**
     * Constructs a <code>URLInvoker</code> object with
     * the specified URL.
     * @param _url The URL to be invoked
    */
    
    public URLInvoker(String _url) {
        // Leaves credentials null, so connections built by this instance carry no authentication
        // headers.
        url = _url;
    }
  
    /**
     * Constructs a <code>URLInvoker</code> object with
     * the specified host credentials and URL.
     * @param _credentials The credentials object that holds host credentials
     * @param _url The URL to be invoked
    */
    
    public URLInvoker(URLCredentials _credentials, String _url) {
        credentials = _credentials;
        url = _url;
    }
    /**
     * Get response from URL. The method takes care of setting up
     * host and proxy credentials (which includes authentication details). 
     * @return The response from URL as a string.
     * @exception URLInvokerException Thrown when errors occur
      */
    
    public String getResponse() throws URLInvokerException {
        
        // Returned only when nothing is thrown, so an empty string here means the server sent an
        // empty body.
        String result = "";
        
        // connect is called outside the try block, so its own URLInvokerException propagates
        // directly and the finally block below does not run for it.
        URLConnection connection = connect();
        InputStream inputStream = null;
        try {

            // getResponseCode is what actually sends the request, so the headers and TLS settings
            // applied in connect must already be in place at this point.
            responseCode = ((HttpURLConnection)connection).getResponseCode();

            // Any 4xx or 5xx status, for example 401 for rejected credentials or 503, is reported
            // through the exception code and no error body is read; lower codes fall through to
            // the body read.
            if (responseCode > 399) {                
                throw new URLInvokerException(responseCode);
            }

            inputStream = connection.getInputStream();
            int readCount = 0;
            byte buffer[] = new byte[1024];
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // read returns -1 at end of stream, which ends the loop; the count check keeps that -1
            // from being passed to write.
            while (readCount != -1) {
                readCount = inputStream.read(buffer);
                if (readCount > 0) {
                    bytes.write(buffer, 0, readCount);
                }
            }   
            // Decodes the collected bytes with the platform default charset.
            result = bytes.toString();
        } catch (UnknownHostException e) {
            // Code 0 marks a host that could not be resolved, kept apart from HTTP codes and from
            // the -1 used for other I/O failures.
            throw new URLInvokerException(0);
        } catch (FileNotFoundException e) {
            // HttpURLConnection raises FileNotFoundException for a missing resource, so it is
            // mapped back to 404.
            throw new URLInvokerException(HttpURLConnection.HTTP_NOT_FOUND);
        } catch (IOException e) {            
            throw new URLInvokerException(-1);
        } finally {
            // A failure while closing is only logged, so it never replaces the result or an
            // exception that is already on its way out.
            try {
                if(inputStream != null)
                    inputStream.close();
            } catch (Exception exp) {
                OMALogging.getInstance().write(1,  "Exception :"+exp.getMessage());
            }
        }
        
        return result;
    }

    /**
     * Get response code for the request submitted using the 
     * <code>getResponse</code> method.
     * @return The response code.
      */
    
    public int getResponseCode() {
        return responseCode;
    }
    
    /**
     * Connect to URL. The method takes care of setting up
     * host and proxy credentials (which includes authentication details).
     * @exception URLInvokerException Thrown when errors occur
      */

    public URLConnection connect() throws URLInvokerException {
        URLConnection connection = null;

        try {
            
            // Runs on every call. Any exception from loading or instantiating the provider class
            // is caught by the final catch and becomes code -1.
            registerSslProvider();
            
            // This local shadows the url field. A value that cannot be parsed raises
            // MalformedURLException, which is reported as 400.
            URL url = new URL(this.url);
            // The scheme comparison ignores case, so HTTPS and Https also take this branch.
            if(url.getProtocol().equalsIgnoreCase("https")){
                //This is HTTPS Connection:            
                SSLSocketFactory sslFactory = null;
                SSLContext sslContext = null;
                // A fresh SSLContext is built for each connection from the current
                // certificateValidator. Passing null key managers leaves the choice of client keys
                // to the installed provider's defaults.
                TrustManager[] tma = { new CertificateTrustManager(this.certificateValidator) };
                sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, tma, new SecureRandom());
                
                sslFactory = sslContext.getSocketFactory();
                // openConnection only creates the connection object and sends nothing yet, so the
                // socket factory and verifier set next still apply to the real handshake.
                connection = url.openConnection();
                ((HttpsURLConnection)connection).setSSLSocketFactory(sslFactory);
                ((HttpsURLConnection)connection).setHostnameVerifier(new OMSAHostnameVerifier());
            }else{
                connection = url.openConnection();
            }
            // Proxy settings and headers are added only when credentials exist and enable the
            // proxy; Basic auth is checked separately, so the two can be used on their own or
            // together.
            if (credentials != null && credentials.isProxyEnabled()) {
                configureProxy();                
                setProxyAuthHeaders(connection);
            }
            if (credentials != null && credentials.isBasicAuthEnabled()) {
                setBasicAuthHeader(connection);
            }
            
            connection.setUseCaches(false);

        } catch (UnknownHostException e) {
            throw new URLInvokerException(0);
        } catch (FileNotFoundException e) {
            throw new URLInvokerException(HttpURLConnection.HTTP_NOT_FOUND);
        }catch(MalformedURLException e){
            throw new URLInvokerException(HttpURLConnection.HTTP_BAD_REQUEST);
        } catch (IOException e) {            
            throw new URLInvokerException(-1);
        } catch (NoSuchAlgorithmException e) {
            throw new URLInvokerException(-1);
        } catch (KeyManagementException e) {            
            throw new URLInvokerException(-1);
        } catch (Exception e) {           
            // Any other exception, including unchecked ones from the SSL setup, also ends as code
            // -1.
            throw new URLInvokerException(-1);
        }

        // The returned connection is configured but not yet connected; the request goes out when
        // the caller or getResponse asks for the response.
        return connection;
    }
    
    public void setCertificateValidator(OMSACertificateValidator value){
        this.certificateValidator = value;
    }
    //Private Interface

    private void setProxyAuthHeaders(URLConnection c) throws IOException {
        // Joins the proxy user and password as user:password and Base64-encodes the bytes in the
        // default charset, the format the Basic scheme expects. A null user or password is joined
        // as the text null.
        String temp = credentials.getProxyUserName() + ":" + credentials.getProxyPassword();
        String auth = "Basic "+Base64.getEncoder().encodeToString(temp.getBytes());
        c.setRequestProperty("Proxy-Authorization",auth);
    }

    private void setBasicAuthHeader(URLConnection c) throws IOException {
        String temp = credentials.getUserName() + ":" + credentials.getPassword();
        // Uses the same user:password encoding as the proxy header, but with the host credentials
        // and the Authorization header sent to the target server.
        c.setRequestProperty("Authorization","Basic "+Base64.getEncoder().encodeToString(temp.getBytes()));
    }

    private void configureProxy() throws IOException {
        // System properties are JVM-wide, so these proxy values remain set after this call and are
        // visible to other code in the same process.
        System.setProperty("proxySet", "true");
        System.setProperty("proxyHost", credentials.getProxyHost());
        System.setProperty("proxyPort", String.valueOf(credentials.getProxyPort()));
    }

    private void registerSslProvider() throws Exception{
        // Also a JVM-wide property, written again on every connect.
        System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
        Class providerClass = Class.forName("com.sun.net.ssl.internal.ssl.Provider");
        Security.addProvider((Provider)providerClass.newInstance());
        
    }

    /**
     * Expects the URL, user name and password in that order. The proxy host and port are filled
     * in, but the proxy stays disabled, so connect never applies them.
     */
    public static void unitTest(String[] args) {
        
        if (args.length < 3) {
             System.out.println("URLInvoker.unitTest: Usage " 
                                + "com.selnenia.oma.common.invocation.URLInvoker url user-name password");
            return;
        }

        URLCredentials _credentials = new URLCredentials(args[1], args[2]);
        _credentials.setProxyEnabled(false);
        _credentials.setProxyHost("proxy.corp.example");
        _credentials.setProxyPort(80);

        URLInvoker invoker = new URLInvoker(_credentials, args[0]);
        try {
            System.out.println("URLInvoker.main: " + invoker.getResponse());
            System.out.println("URLInvoker.main: " + invoker.getResponseCode());
        } catch (URLInvokerException e) {
            System.out.println("URLInvoker.main: HTTP error " + e.getErrorCode());
        }
    }
}
