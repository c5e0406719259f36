/*
 * Counts the retries of one request and decides on each failure whether another attempt is
 * allowed. onError returns normally to allow a retry and rethrows the error otherwise. isRetryable
 * rejects the four certificate exceptions and accepts errors that have an IOException in their
 * cause chain.
 */
package netcore;

import com.nearme.network.exception.BaseDALException;
import com.nearme.network.exception.CertificateValidityException;
import com.nearme.network.exception.ProxyCertificateException;
import com.nearme.network.exception.RootCertificateNotExistException;
import com.nearme.network.exception.SelfSignedCertificateException;
import com.nearme.network.internal.Request;

import java.io.IOException;

import app.network2.ErrorHandler;

/**
 * Default retry policy of a request: a failure of the connection (an I/O error) is retried once;
 * anything else, a certificate failure or a second failure is passed on. State is per request.
 */
public class RetryHandler implements ErrorHandler {
    private final int maxRetries;
    /**
     * The count is never reset, so an instance must not be shared between requests.
     */
    private int retries;

    public RetryHandler() {
        this(1);
    }

    public RetryHandler(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public void onError(Request request, BaseDALException error) throws BaseDALException {
        // With the default maxRetries of 1, the first I/O failure returns normally and the second
        // is thrown; with maxRetries 0, every error is thrown.
        if (retries >= maxRetries || !isRetryable(error)) {
            throw error;
        }
        retries++;
    }

    private static boolean isRetryable(BaseDALException error) {
        if (error instanceof CertificateValidityException || error instanceof RootCertificateNotExistException
                || error instanceof ProxyCertificateException || error instanceof SelfSignedCertificateException) {
            return false;
        }
        Throwable cause = error.getCause();
        // Walks the causes until it finds an IOException or the chain ends, and the self-cause
        // check stops an endless loop; only the causes are tested, not the error itself.
        while (cause != null && !(cause instanceof IOException) && cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        return cause instanceof IOException;
    }
}
