/* Stand-in for ExoPlayer 2 (not served by any registry here): only the members this SDK calls. */
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Opens file and http(s) URIs with the user agent and timeout it is given. */
public class DefaultDataSourceFactory {
    private final String userAgent;
    private final int timeoutMs;

    public DefaultDataSourceFactory(Context context, String userAgent, int timeoutMs) {
        this.userAgent = userAgent;
        this.timeoutMs = timeoutMs;
    }

    /** Opens the URI and returns its stream, or throws the data source's own exception. */
    public InputStream open(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            File file = new File(uri.getPath());
            try {
                return new java.io.FileInputStream(file);
            } catch (IOException e) {
                throw new FileDataSource.FileDataSourceException(e);
            }
        }
        HttpURLConnection connection;
        try {
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setRequestProperty("User-Agent", userAgent);
            connection.connect();
        } catch (IOException e) {
            throw new HttpDataSource.HttpDataSourceException(e, HttpDataSource.HttpDataSourceException.TYPE_OPEN);
        }
        int code = connection.getResponseCode();
        if (code < 200 || code > 299) {
            connection.disconnect();
            throw new HttpDataSource.InvalidResponseCodeException(code);
        }
        return connection.getInputStream();
    }
}
