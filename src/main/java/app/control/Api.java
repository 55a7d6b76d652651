package app.control;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * HTTP JSON client of the control server at the configured base URL. A non-2xx answer throws a
 * ControlException carrying its status; any other I/O failure comes out as an unchecked
 * exception.
 */
public final class Api {
    /**
     * Answers are small JSON documents; a longer body is refused.
     */
    public static final int MAX_RESPONSE_BYTES = 1024 * 1024;
    public final String baseUrl;

    public Api(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Sends body (if any) as JSON, with the token as a bearer credential (if any), and returns the
     * answer's body as text.
     */
    public final String sendRequest(String method, String path, String body, String token) {
        HttpURLConnection connection = null;
        try {
            String base = this.baseUrl.endsWith("/") ? this.baseUrl.substring(0, this.baseUrl.length() - 1) : this.baseUrl;
            connection = (HttpURLConnection) new URL(base + path).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(false);
            connection.setRequestProperty("Accept", "application/json");
            if (token != null) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (body != null) {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
            }
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                throw new ControlException("HTTP " + code, code);
            }
            try (InputStream in = connection.getInputStream()) {
                byte[] answer = in.readNBytes(MAX_RESPONSE_BYTES + 1);
                if (answer.length > MAX_RESPONSE_BYTES) {
                    throw new IOException("control answer too large");
                }
                return new String(answer, StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
