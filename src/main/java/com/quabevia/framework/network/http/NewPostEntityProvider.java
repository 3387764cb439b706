/*
 * Runs one form POST per send() on a new thread and reports the outcome to the callback on the
 * main looper. Subclasses supply the URL, parameters and optional headers, parse the body in
 * onResponse and store the parsed value with setResult, which request() reads right after
 * onResponse returns. An IOException, including any status other than 200, either loops to retry
 * when supportReconnect() is true or becomes onFailed(-6, message).
 */
package com.quabevia.framework.network.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * One HTTP request: getParams() posted form-urlencoded in UTF-8 to getURL() with getHeaders(), on
 * a worker thread. onResponse(body, 0) runs on that thread; the callback then gets, on the main
 * looper, what setResult gave (or null). On an I/O failure supportReconnect() decides whether to
 * try again; otherwise the callback gets onFailed(-6, ...).
 */
public abstract class NewPostEntityProvider<T> {

    public static final int ERROR_NETWORK = -6;
    private static final int TIMEOUT = 20 * 1000;
    /**
     * Built on the main looper, so every callback runs on the main thread whichever thread sends.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private final IProviderCallback<T> mCallback;
    /**
     * Written and read on the worker thread; only the copy captured in request() crosses to the
     * main thread.
     */
    private T mResult;

    public NewPostEntityProvider(IProviderCallback<T> callback) {
        mCallback = callback;
    }

    public abstract String getURL();

    public abstract Map<String, String> getParams();

    public Map<String, String> getHeaders() {
        return null;
    }

    public void onResponse(String resp, int errorCode) {
    }

    public boolean supportReconnect() {
        return false;
    }

    protected void setResult(T result) {
        mResult = result;
    }

    /**
     * Each call starts a fresh thread named "http-" plus the subclass's simple name.
     */
    public void send() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                request();
            }
        }, "http-" + getClass().getSimpleName()).start();
    }

    private void request() {
        // The loop repeats only through the continue on a retried IOException; every other path
        // posts one callback and returns.
        while (true) {
            String body;
            try {
                body = post(getURL(), getParams(), getHeaders());
            } catch (IOException e) {
                // Retries have no count or pause here; the request repeats at once until one
                // succeeds.
                if (supportReconnect()) {
                    continue;
                }
                postFailed(ERROR_NETWORK, e.getMessage());
                return;
            }
            try {
                onResponse(body, 0);
            } catch (RuntimeException e) {
                e.printStackTrace();
                mResult = null;
            }
            // Copied into a final local so the main-thread runnable gets the value this request
            // produced.
            final T result = mResult;
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null) {
                        mCallback.onSuccess(result);
                    }
                }
            });
            return;
        }
    }

    private void postFailed(final int code, final String msg) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onFailed(code, msg, null);
                }
            }
        });
    }

    private static String post(String url, Map<String, String> params, Map<String, String> headers) throws IOException {
        // Keys and values are URL-encoded in UTF-8 and joined by '&', e.g. {a="1 2", b="x"} gives
        // "a=1+2&b=x"; a null value is sent as the text "null".
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        }
        // With no or empty params the body is 0 bytes but is still posted.
        byte[] data = form.toString().getBytes("UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Both timeouts are 20 000 ms; an expired one throws an IOException subtype, so it
            // counts as a network error.
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // Set before the custom headers, so a Content-Type in the header map replaces it.
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.close();
            // Only 200 counts as success; other codes, including 201 and 204, become an
            // IOException and follow the retry or -6 path.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            // Reads the whole body into memory in chunks of up to 4096 bytes, then decodes it as
            // UTF-8 whatever charset the response declares.
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            in.close();
            return buf.toString("UTF-8");
        } finally {
            // Runs on success and on every exception.
            conn.disconnect();
        }
    }
}
