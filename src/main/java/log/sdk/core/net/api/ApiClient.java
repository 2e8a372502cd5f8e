/*
 * Sends each library request as a JSON POST to a path resolved against the base url and parses the
 * JSON answer with its own Gson. That Gson uses the same date format as the pipe encoders, so
 * dates keep their milliseconds on the wire too. Every call opens a fresh HttpURLConnection and
 * stamps the app key and SDK version headers.
 */
package log.sdk.core.net.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import log.sdk.core.error.LogException;
import log.sdk.core.transport.error.TransientException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP + JSON client of the logging service at url.
 */
public class ApiClient {
    public final URL url;
    public final String sdkVersion;
    public final String appKey;
    public final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();

    public ApiClient(URL url, String sdkVersion, String appKey) {
        this.url = url;
        this.sdkVersion = sdkVersion;
        this.appKey = appKey;
    }

    /**
     * POSTs body as JSON to path (relative to url) and reads the answer as answerType. A failed
     * connection or a 5xx answer throws TransientException; any other answer outside 2xx throws
     * LogException.
     */
    public <T> T post(String path, Object body, Class<T> answerType) throws LogException {
        try {
            // Standard URL resolution: a base ending in "/v1/" with path "api/logs" gives
            // ".../v1/api/logs", while a base without the trailing slash loses its last segment.
            HttpURLConnection connection = (HttpURLConnection) new URL(url, path).openConnection();
            // Timeouts in milliseconds, 15 s to connect and 30 s to read; hitting either raises an
            // IOException, which becomes TransientException below.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("X-App-Key", appKey);
            connection.setRequestProperty("X-Sdk-Version", sdkVersion);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(gson.toJson(body).getBytes("UTF-8"));
            }
            // getResponseCode waits for the status line once the body is written.
            int code = connection.getResponseCode();
            if (code >= 500) {
                throw new TransientException("HTTP " + code + " from " + path);
            }
            // Any 3xx or 4xx becomes a plain LogException, e.g. a 404 gives "HTTP 404 from
            // api/logs".
            if (code >= 300) {
                throw new LogException("HTTP " + code + " from " + path);
            }
            try (Reader in = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
                // Malformed JSON in a 2xx answer throws Gson's unchecked JsonSyntaxException,
                // which passes through uncaught.
                return gson.fromJson(in, answerType);
            }
        } catch (IOException e) {
            // Covers failures to connect, write or read alike, so all of them are reported as
            // transient.
            throw new TransientException(e);
        }
    }
}
