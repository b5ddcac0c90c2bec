package com.worklight.wlclient.api;

import org.apache.http.Header;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the MobileFirst client's WLResourceRequest: one HTTP request to the server set in
 * WLClient. send() runs on a background thread, POSTs the query parameters form-encoded and
 * reports HTTP 200 to onSuccess and anything else to onFailure.
 */
public class WLResourceRequest {

    public static final String POST = "POST";

    private final URI uri;
    private final String method;
    private final int timeout;
    private final List<Header> headers = new ArrayList<Header>();
    private final Map<String, String> queryParameters = new LinkedHashMap<String, String>();

    public WLResourceRequest(URI uri, String method, int timeout) {
        this.uri = uri;
        this.method = method;
        this.timeout = timeout;
    }

    public void setHeader(Header header) {
        headers.add(header);
    }

    public void setQueryParameter(String name, String value) {
        // Collected for the body, not the URL: execute() sends them form-encoded, where
        // MobileFirst appends query parameters to the URL's query string.
        queryParameters.put(name, value);
    }

    public void send(final WLResponseListener listener) {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                WLResponse response;
                try {
                    response = execute();
                } catch (Exception e) {
                    response = new WLFailResponse(-1, String.valueOf(e));
                }
                if (response instanceof WLFailResponse) {
                    listener.onFailure((WLFailResponse) response);
                } else {
                    listener.onSuccess(response);
                }
            }
        }, "WLResourceRequest");
        worker.setDaemon(true);
        worker.start();
    }

    private WLResponse execute() throws Exception {
        WLClient client = WLClient.getInstance();
        if (client == null) {
            return new WLFailResponse(-1, "WLClient.createInstance was not called");
        }
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : queryParameters.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        URL url = uri.isAbsolute() ? uri.toURL() : new URL(client.getServerUrl() + uri);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod(method);
            for (Header header : headers) {
                connection.setRequestProperty(header.getName(), header.getValue());
            }
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            String text = readAll(status < 400 ? connection.getInputStream() : connection.getErrorStream());
            return status == 200 ? new WLResponse(status, text) : new WLFailResponse(status, text);
        } finally {
            connection.disconnect();
        }
    }

    private static String readAll(InputStream in) throws Exception {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
