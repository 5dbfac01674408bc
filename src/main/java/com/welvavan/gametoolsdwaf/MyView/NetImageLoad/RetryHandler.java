/*
 * Retry policy for HttpDownloader's shared HttpClient, which builds it with a limit of 5.
 * retryRequest refuses once executionCount exceeds the limit, or when the exception is an instance
 * of a class in fatalExceptions. Everything else is retried, whether or not it is in
 * retryExceptions. Each retry blocks the calling pool thread for 1.5 seconds before the client
 * tries again.
 */
package com.welvavan.gametoolsdwaf.MyView.NetImageLoad;

import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashSet;

import javax.net.ssl.SSLException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.protocol.HttpContext;

public class RetryHandler implements HttpRequestRetryHandler {
    private static HashSet retryExceptions = new HashSet();
    private final int maxRetries;
    private static HashSet fatalExceptions = new HashSet();

    static {
        RetryHandler.retryExceptions.add(NoHttpResponseException.class);
        RetryHandler.retryExceptions.add(UnknownHostException.class);
        RetryHandler.retryExceptions.add(SocketException.class);
        RetryHandler.retryExceptions.add(ConnectTimeoutException.class);
        RetryHandler.fatalExceptions.add(InterruptedIOException.class);
        RetryHandler.fatalExceptions.add(SSLException.class);
    }

    public RetryHandler(final int maxRetries) {
        this.maxRetries = maxRetries;
    }

    /**
     * isInstance makes subclasses of a listed class match as well.
     */
    protected boolean isExceptionIn(final HashSet set, final Throwable t) {
        for (final Class<?> clazz : (HashSet<Class<?>>) set) {
            if (clazz.isInstance(t)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean retryRequest(final IOException ex, final int executionCount, final HttpContext httpContext) {
        boolean retry;
        // With a limit of 5, counts 1 to 5 allow another try and count 6 stops.
        if (executionCount > this.maxRetries) {
            retry = false;
        } else if (this.isExceptionIn(RetryHandler.fatalExceptions, ex)) {
            retry = false;
        } else if (this.isExceptionIn(RetryHandler.retryExceptions, ex)) {
            retry = true;
        } else {
            retry = true;
        }
        if (retry) {
            Log.i("executionCount retry", Integer.toString(executionCount));
            SystemClock.sleep(1500L);
        } else {
            ex.printStackTrace();
        }
        return retry;
    }
}
