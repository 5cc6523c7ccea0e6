/*
 * Carries one integer code, fixed at construction. The message repeats the code, so code 404 reads
 * "URL invocation failed with error code 404".
 */
package security.invocation;

/**
 * <code>URLInvokerException</code> encapsulates the error code of a
 * failed <code>URLInvoker</code> request: the HTTP status, 0 for an
 * unknown host, or -1 for any other failure.
 */
public class URLInvokerException extends Exception {

    private final int errorCode;

    public URLInvokerException(int _errorCode) {
        super("URL invocation failed with error code " + _errorCode);
        errorCode = _errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
