package com.fenmedor.wallpapers.hd.function;

import android.content.Context;
import android.graphics.Bitmap;

import com.fenmedor.wallpapers.hd.classes.str_http_response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP client under ApiServer. A failure (no connection, timeout, HTTP status 400 or above)
 * throws, so the callers' catch blocks report it. Parameters whose value is null are left out.
 */
public class HttpRequest {

    /**
     * Connect and read timeout in milliseconds.
     */
    private static final int TIMEOUT = 15000;
    private static final String CHARSET = "UTF-8";
    private static final int CHUNK = 8192;

    public interface Progress {
        /**
         * Percent runs from 0 to 100; count and total are bytes of the request body.
         */
        void onProgress(float percent, long count, long total);
    }

    /**
     * Params go URL-encoded into the query string. Throws an unchecked exception on failure.
     */
    public static str_http_response GET(String url, HashMap<String, String> params) {
        try {
            String query = encode(params);
            HttpURLConnection connection = open(query.length() > 0 ? url + "?" + query : url);
            try {
                connection.setRequestMethod("GET");
                return new str_http_response(readResponse(connection));
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            throw new RuntimeException("GET " + url + " failed", e);
        }
    }

    /**
     * Params go form-encoded into the body. Throws an unchecked exception on failure.
     */
    public static str_http_response POST(String url, HashMap<String, String> params) {
        try {
            byte[] body = encode(params).getBytes(CHARSET);
            HttpURLConnection connection = open(url);
            try {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
                return new str_http_response(readResponse(connection));
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            throw new RuntimeException("POST " + url + " failed", e);
        }
    }

    /**
     * Multipart/form-data: the params, then the bitmap as a JPEG part named fileField
     * ("image.jpg"). Progress is reported after each chunk of the body is written. Returns the
     * response body.
     */
    public static String POST(String url, HashMap<String, String> params, String fileField, Bitmap bitmap, Context context, Progress progress) throws IOException {
        String boundary = "----WallpapersBoundary" + System.currentTimeMillis();
        String lineEnd = "\r\n";

        StringBuilder head = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() == null) continue;
            head.append("--").append(boundary).append(lineEnd);
            head.append("Content-Disposition: form-data; name=\"").append(param.getKey()).append("\"").append(lineEnd);
            head.append("Content-Type: text/plain; charset=").append(CHARSET).append(lineEnd);
            head.append(lineEnd);
            head.append(param.getValue()).append(lineEnd);
        }
        head.append("--").append(boundary).append(lineEnd);
        head.append("Content-Disposition: form-data; name=\"").append(fileField).append("\"; filename=\"image.jpg\"").append(lineEnd);
        head.append("Content-Type: image/jpeg").append(lineEnd);
        head.append(lineEnd);

        ByteArrayOutputStream image = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, image);

        // The whole body is built up front so its length is known and the stream can be fixed.
        ByteArrayOutputStream bodyStream = new ByteArrayOutputStream();
        bodyStream.write(head.toString().getBytes(CHARSET));
        image.writeTo(bodyStream);
        bodyStream.write((lineEnd + "--" + boundary + "--" + lineEnd).getBytes(CHARSET));
        byte[] body = bodyStream.toByteArray();
        long total = body.length;

        HttpURLConnection connection = open(url);
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            connection.setFixedLengthStreamingMode(body.length);

            OutputStream out = connection.getOutputStream();
            try {
                int sent = 0;
                while (sent < body.length) {
                    int count = Math.min(CHUNK, body.length - sent);
                    out.write(body, sent, count);
                    out.flush();
                    sent += count;
                    progress.onProgress(sent * 100f / total, sent, total);
                }
            } finally {
                out.close();
            }
            return readResponse(connection);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * A connection with the client's timeouts; Download opens its stream through it too.
     */
    static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setUseCaches(false);
        return connection;
    }

    /**
     * Joins the non-null params as name=value pairs, both URL-encoded.
     */
    private static String encode(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() == null) continue;
            if (result.length() > 0) result.append('&');
            result.append(URLEncoder.encode(param.getKey(), CHARSET));
            result.append('=');
            result.append(URLEncoder.encode(param.getValue(), CHARSET));
        }
        return result.toString();
    }

    /**
     * Reads the body as UTF-8 text; a status of 400 or above throws.
     */
    private static String readResponse(HttpURLConnection connection) throws IOException {
        int code = connection.getResponseCode();
        if (code >= 400) {
            throw new IOException("HTTP " + code + " from " + connection.getURL());
        }
        InputStream in = connection.getInputStream();
        try {
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[CHUNK];
            int count;
            while ((count = in.read(buffer)) != -1) {
                result.write(buffer, 0, count);
            }
            return result.toString(CHARSET);
        } finally {
            in.close();
        }
    }
}
