/*
 * Fetches the whole body at a url into a byte array, or null on failure. downloadBytes opens a
 * fresh HttpURLConnection per call. downloadBytesWithProgress uses one shared Apache HttpClient,
 * built lazily by getHttpClient with a RetryHandler, and posts a percentage to a Handler after
 * each chunk. Both first check network availability with the application context and return null
 * when offline. Neither returns a partly read body.
 */
package com.welvavan.gametoolsdwaf.MyView.NetImageLoad;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.welvavan.gametoolsdwaf.files.NetworkUtils;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class HttpDownloader {
    private static DefaultHttpClient client = null;

    /**
     * Synchronized so that pool threads calling at the same moment build only one client.
     */
    public static synchronized HttpClient getHttpClient() {
        if (client == null) {
            final BasicHttpParams httpParams = new BasicHttpParams();
            // Waits at most 20 seconds for a pooled connection. The pool holds at most 10
            // connections in total and 10 per route.
            ConnManagerParams.setTimeout(httpParams, 20000L);
            ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(10));
            ConnManagerParams.setMaxTotalConnections(httpParams, 10);
            // Stale-connection checks are off, which saves a check per request. Socket reads and
            // connection attempts each time out after 20 seconds.
            HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
            HttpConnectionParams.setSoTimeout(httpParams, 20000);
            HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
            HttpConnectionParams.setTcpNoDelay(httpParams, true);
            HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
            final SchemeRegistry supportedSchemes = new SchemeRegistry();
            supportedSchemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            supportedSchemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            // ThreadSafeClientConnManager lets the single client serve requests from several pool
            // threads at once.
            HttpDownloader.client = new DefaultHttpClient(new ThreadSafeClientConnManager(httpParams, supportedSchemes), httpParams);
            // Allows up to 5 retries, decided by RetryHandler.
            HttpDownloader.client.setHttpRequestRetryHandler(new RetryHandler(5));
        }
        return HttpDownloader.client;
    }

    /**
     * Returns null when offline, when the response has no body, or on an IOException: bytes read
     * before it are dropped, so a cut-off image is never returned.
     */
    public static byte[] downloadBytes(final String url) {
        if (!NetworkUtils.isNetworkAvailable(HTApplication.getContext())) {
            return null;
        }
        InputStream content = null;
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] byteArray = null;
        try {
            final HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url)
                    .openConnection();
            // Connecting may take up to 5 seconds, and each read may block for up to 20.
            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.setReadTimeout(20000);
            httpURLConnection.setRequestProperty("Accept", "*/*");
            httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
            httpURLConnection.connect();
            // a content length of 96 is treated as a failed download
            if (httpURLConnection.getContentLength() == 96) {
                throw new IOException();
            }
            content = httpURLConnection.getInputStream();
            final byte[] buffer = new byte[2048];
            while (true) {
                final int read = content.read(buffer, 0, 2048);
                if (read == -1) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, read);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            // Drops the bytes already read so the finally block sees size 0 and returns null.
            byteArrayOutputStream.reset();
        } finally {
            if (content != null) {
                try {
                    content.close();
                } catch (IOException ignored) {
                }
            }
            // An empty body also yields null, since only a non-empty stream becomes an array.
            if (byteArrayOutputStream.size() > 0) {
                byteArray = byteArrayOutputStream.toByteArray();
            } else {
                byteArray = null;
            }
            try {
                byteArrayOutputStream.close();
            } catch (IOException ignored) {
            }
        }
        return byteArray;
    }

    public static byte[] downloadBytesWithProgress(final String url, final Handler handler) {
        byte[] byteArray = null;
        if (NetworkUtils.isNetworkAvailable(HTApplication.getContext())) {
            HttpGet httpGet = null;
            try {
                httpGet = new HttpGet(url);
                // Any exception here or in the read loop is caught below and leaves byteArray
                // null. byteArray is set only after the stream has been read to its end.
                final HttpEntity entity = getHttpClient().execute(httpGet).getEntity();
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                final long contentLength = entity.getContentLength();
                final InputStream content = entity.getContent();
                final byte[] buffer = new byte[1024];
                int total = 0;
                while (true) {
                    final int read = content.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    byteArrayOutputStream.write(buffer, 0, read);
                    // progress in percent
                    handler.obtainMessage((int) ((total += read) * 1.0 / contentLength * 100.0)).sendToTarget();
                }
                content.close();
                if (byteArrayOutputStream.size() > 0) {
                    byteArray = byteArrayOutputStream.toByteArray();
                }
                byteArrayOutputStream.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (httpGet != null) {
                    // Aborting the request, whether it succeeded or failed, keeps its connection
                    // from staying held.
                    httpGet.abort();
                }
            }
        }
        return byteArray;
    }
}
