/*
 * Sends HTTP GET and multipart POST requests and returns the status code and body as a
 * RequestResult. Every request goes through open, which turns host and path into a URL with
 * buildUrl and sets timeouts. read then collects the body from the normal or the error stream and
 * decodes it as UTF-8 text or byte-preserving ISO-8859-1. getMD5URL is separate: it only builds a
 * signed URL string for later use.
 */
package com.dradenix.mjweather.olympic.util.http;

import com.dradenix.mjweather.olympic.common.MojiLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;

/**
 * HTTP GET and multipart POST to the app's servers. Hosts come as the callers give them, with or
 * without "http://" and sometimes with a path ("t.api.example/weibo"). When the system property
 * SERVER_PROPERTY is set (e.g. "http://127.0.0.1:8080"), every request goes to that server
 * instead, keeping the host's path and the request path.
 */
public class HttpUtil
{
    private static final String TAG = "HttpUtil";

    /** The one setting that points all requests at the server stand-in. */
    public static final String SERVER_PROPERTY = "mjweather.server";

    /**
     * Used for both connect and read timeouts, in milliseconds, whenever the caller passes 0 or
     * less.
     */
    private static final int DEFAULT_TIMEOUT = 20000;
    /**
     * Separates the parts of every multipart body written by doPost, and is repeated in the
     * Content-Type header.
     */
    private static final String BOUNDARY = "----MjFormBoundary7a3c";

    public static class RequestResult
    {
        public int respCode;
        public String mEntity;
    }

    public static RequestResult doGet(String host, String path) throws Exception
    {
        return doGet(host, path, 0L);
    }

    /** timeout in milliseconds; 0 takes the default. */
    public static RequestResult doGet(String host, String path, long timeout) throws Exception
    {
        return doGet(host, path, timeout, false, true);
    }

    /**
     * binary: the body is kept byte for byte in mEntity (ISO-8859-1), for downloads; a body whose
     * type isn't text is kept so by every doGet.
     * followRedirects: whether a 3xx answer is followed.
     */
    public static RequestResult doGet(String host, String path, long timeout, boolean binary,
            boolean followRedirects) throws Exception
    {
        HttpURLConnection conn = open(host, path, timeout);
        // Set per connection, so one download can stop at a 3xx answer while the other calls
        // follow it.
        conn.setInstanceFollowRedirects(followRedirects);
        return read(conn, binary);
    }

    /** Posts params as form fields and data as the file fieldName named fileName; no file when data is null. */
    public static RequestResult doPost(String hostPath, Map<String, String> params, String fileName,
            String fieldName, byte[] data) throws Exception
    {
        // An empty path leaves hostPath as the whole URL apart from the scheme and server
        // redirection.
        HttpURLConnection conn = open(hostPath, "", 0L);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        StringBuilder head = new StringBuilder();
        // Each form field becomes its own part: a boundary line, a Content-Disposition header, a
        // blank line, then the value.
        for (Map.Entry<String, String> e : params.entrySet())
        {
            head.append("--").append(BOUNDARY).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(e.getKey()).append("\"\r\n\r\n")
                    .append(e.getValue()).append("\r\n");
        }
        if (data != null)
        {
            head.append("--").append(BOUNDARY).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(fieldName)
                    .append("\"; filename=\"").append(fileName).append("\"\r\n")
                    .append("Content-Type: application/octet-stream\r\n\r\n");
        }
        OutputStream out = conn.getOutputStream();
        // The field parts and the file part's header go out as one UTF-8 block before the raw file
        // bytes.
        out.write(head.toString().getBytes("UTF-8"));
        if (data != null)
        {
            out.write(data);
            out.write("\r\n".getBytes("UTF-8"));
        }
        // The closing boundary with its trailing "--" ends the body even when there are no fields
        // and no file.
        out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        out.close();
        return read(conn, false);
    }

    /** Appends param and its MD5 signature to url. */
    public static String getMD5URL(String url, String param) throws Exception
    {
        MessageDigest md = MessageDigest.getInstance("MD5");
        StringBuilder sign = new StringBuilder();
        for (byte b : md.digest(param.getBytes("UTF-8")))
        {
            // Masking with 0xff turns a negative byte into 0 to 255, so byte -1 becomes "ff" and
            // each byte gives exactly two hex digits.
            sign.append(String.format("%02x", b & 0xff));
        }
        return url + (url.contains("?") ? "&" : "?") + param + "&Sign=" + sign;
    }

    /** The full URL for host and path, sent to the stand-in when SERVER_PROPERTY is set. */
    public static String buildUrl(String host, String path)
    {
        String h = host.startsWith("http://") ? host.substring(7) : host;
        if (path.length() > 0 && !path.startsWith("/"))
        {
            path = "/" + path;
        }
        String server = System.getProperty(SERVER_PROPERTY);
        if (server != null && server.length() > 0)
        {
            int slash = h.indexOf('/');
            h = (slash < 0 ? "" : h.substring(slash));
            return (server.startsWith("http://") ? server : "http://" + server) + h + path;
        }
        return "http://" + h + path;
    }

    private static HttpURLConnection open(String host, String path, long timeout) throws Exception
    {
        String url = buildUrl(host, path);
        MojiLog.d(TAG, "request " + url);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // A positive timeout is narrowed to int; zero or a negative value takes the 20-second
        // default.
        int t = timeout > 0 ? (int) timeout : DEFAULT_TIMEOUT;
        conn.setConnectTimeout(t);
        conn.setReadTimeout(t);
        return conn;
    }

    private static RequestResult read(HttpURLConnection conn, boolean binary) throws Exception
    {
        RequestResult result = new RequestResult();
        try
        {
            result.respCode = conn.getResponseCode();
            // For 400 and above the error stream holds the body; it can be null, and then the body
            // stays empty.
            InputStream in = result.respCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null)
            {
                byte[] buf = new byte[8192];
                int n;
                // read returns -1 at end of stream, which ends the loop.
                while ((n = in.read(buf)) > 0)
                {
                    body.write(buf, 0, n);
                }
                in.close();
            }
            // A body that isn't text (a zip, a picture) is kept byte for byte as well.
            String type = conn.getContentType();
            boolean text = type == null || type.startsWith("text/") || type.contains("xml") || type.contains("json");
            // ISO-8859-1 maps each byte to one char from 0 to 255, so the bytes can be recovered
            // exactly from mEntity.
            result.mEntity = body.toString(binary || !text ? "ISO-8859-1" : "UTF-8");
        }
        finally
        {
            // Disconnects even when reading throws, and the exception still reaches the caller.
            conn.disconnect();
        }
        return result;
    }
}
