/*
 * Fetches over HTTPS only, through open, which refuses any other scheme, any status but 200 and a
 * declared Content-Length above the caller's limit. Redirects are not followed, so a 3xx reply
 * fails too. fetch hands the open body to an UpdateDownloader, which enforces its own expected
 * size. fetchText buffers the body and counts its bytes itself. Each caller disconnects in finally
 * once reading ends or fails.
 */
package app.update;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * HTTPS GETs for the update manifest and the APK. A body longer than the caller's limit is
 * refused, by its Content-Length before reading and while reading.
 */
public final class UrlFetcher {
    /**
     * Streams the body of url into sink.
     */
    public static void fetch(String url, long maxBytes, UpdateDownloader sink) throws IOException {
        HttpURLConnection connection = open(url, maxBytes);
        try (InputStream body = connection.getInputStream()) {
            // fetch counts no bytes itself; the sink's expected-size check is the only limit on a
            // body with no declared length.
            sink.write(body);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The body of url as UTF-8 text.
     */
    public static String fetchText(String url, int maxBytes) throws IOException {
        HttpURLConnection connection = open(url, maxBytes);
        try (InputStream body = connection.getInputStream()) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read = body.read(buffer); read >= 0; read = body.read(buffer)) {
                text.write(buffer, 0, read);
                // Checked after each chunk is buffered, so up to maxBytes + 8191 bytes may be held
                // before the throw; a body of exactly maxBytes passes.
                if (text.size() > maxBytes) {
                    throw new IOException("Response larger than " + maxBytes + " bytes");
                }
            }
            return new String(text.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    private static HttpURLConnection open(String url, long maxBytes) throws IOException {
        URL target = new URL(url);
        if (!"https".equalsIgnoreCase(target.getProtocol())) {
            throw new IOException("Only https is fetched: " + url);
        }
        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.setInstanceFollowRedirects(false);
        // This call sends the request; with redirects off, a 301 or 302 arrives here and is
        // refused like any other non-200.
        int status = connection.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("HTTP " + status + " for " + url);
        }
        // An unknown length reads as -1 and passes, leaving only the limit applied while reading.
        if (connection.getContentLengthLong() > maxBytes) {
            connection.disconnect();
            throw new IOException("Response larger than " + maxBytes + " bytes");
        }
        return connection;
    }
}
