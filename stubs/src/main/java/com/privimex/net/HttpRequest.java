/*
 * Stand-in for com.privimex.net.HttpRequest, from the maker's networking
 * library (not available): HTTP GET, and POST of a url-encoded form, over
 * java.net.HttpURLConnection, with only the members HushURL and Messenger use.
 */
package com.privimex.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * One HTTP request. Call open(), then connect(); calling them again does
 * nothing. For a POST, setForm() gives the body before connect().
 */
public class HttpRequest {

    private String url;
    private boolean post;
    private String contentType;
    private byte[] body;
    private HttpURLConnection connection;
    private boolean connected = false;

    /**
     * A GET request for this url.
     */
    public HttpRequest(String url) {
        this(url, false, null);
    }

    /**
     * A GET request, or a POST request whose body has this content type.
     */
    public HttpRequest(String url, boolean post, String contentType) {
        this.url = url;
        this.post = post;
        this.contentType = contentType;
    }

    /**
     * Sets the POST body to the form's pairs, URL-encoded as UTF-8:
     * key=value&key=value.
     */
    public void setForm(Hashtable form) throws IOException {
        StringBuffer sb = new StringBuffer();
        Enumeration keys = form.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            if (sb.length() > 0)
                sb.append('&');
            sb.append(URLEncoder.encode(String.valueOf(key), "UTF-8"));
            sb.append('=');
            sb.append(URLEncoder.encode(String.valueOf(form.get(key)), "UTF-8"));
        }
        body = sb.toString().getBytes("UTF-8");
    }

    /**
     * Opens the connection (nothing is sent yet). A second call does nothing.
     */
    public void open() throws IOException {
        if (connection != null)
            return;
        connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed: the caller sees their status code.
        connection.setInstanceFollowRedirects(false);
        if (post) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            if (contentType != null)
                connection.setRequestProperty("Content-Type", contentType);
        }
    }

    /**
     * Sends the request, with the form body for a POST, and reads the status
     * line. A second call does nothing.
     */
    public void connect() throws IOException {
        open();
        if (connected)
            return;
        connected = true;
        if (post) {
            byte[] data = body == null ? new byte[0] : body;
            connection.setFixedLengthStreamingMode(data.length);
            OutputStream out = connection.getOutputStream();
            out.write(data);
            out.close();
        }
        connection.getResponseCode();
    }

    /**
     * The response status code, e.g. 200.
     */
    public int getStatusCode() throws IOException {
        connect();
        return connection.getResponseCode();
    }

    /**
     * The response's reason text, e.g. "Not Found".
     */
    public String getStatusReason() throws IOException {
        connect();
        return connection.getResponseMessage();
    }

    /**
     * The response body's length, or -1 when the server does not say.
     */
    public int contentLength() throws IOException {
        connect();
        return connection.getContentLength();
    }

    /**
     * The response body. For an error status (4xx, 5xx) this throws an
     * IOException, as HttpURLConnection does.
     */
    public InputStream getInputStream() throws IOException {
        connect();
        return connection.getInputStream();
    }
}
