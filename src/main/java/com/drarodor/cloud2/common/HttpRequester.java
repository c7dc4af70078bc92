/*
 * Sends a JSON body by POST on a new thread to the configured server address followed by a request
 * code. The parsed JSON reply is handed back through a Handler on the main looper. request starts
 * the work, post does the HTTP exchange, and deliver chooses onSuccess or onError. One cancelled
 * flag is shared by every request made through an instance: cancel silences all replies not yet
 * delivered, and the next request call clears it again.
 */
package com.drarodor.cloud2.common;

import android.os.Handler;
import android.os.Looper;

import com.drarodor.cloud2.data.PreferenceUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 向医院平台服务器 POST 请求（&lt;serverUrl&gt;&lt;requestCode&gt;，serverUrl 以 / 结尾；JSON 报文），
 * 在主线程回调；cancel() 之后不再回调。
 */
public class HttpRequester {
    /**
     * Used when the serverUrl preference is not set; addresses are concatenated with the request
     * code, so they must end with a slash.
     */
    private static final String DEFAULT_SERVER = "http://localhost:8080/";
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * volatile because it is written on the caller's thread and read inside the main-looper
     * Runnable.
     */
    private volatile boolean cancelled;

    public void request(final String requestCode, final String data, final String token,
                        final RequestCallbacks.HttpCallback callback, final int type) {
        // Resetting here lets an instance be reused after cancel; it also lets earlier requests
        // still in flight be delivered again.
        cancelled = false;
        final String url = PreferenceUtils.getString("serverUrl", DEFAULT_SERVER) + requestCode;
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject reply = null;
                String failure = null;
                try {
                    reply = post(url, data, token);
                } catch (Exception e) {
                    failure = e.getMessage();
                }
                deliver(requestCode, type, reply, failure, callback);
            }
        }).start();
    }

    public void cancel() {
        cancelled = true;
    }

    private void deliver(final String requestCode, final int type, final JSONObject reply,
                         final String failure, final RequestCallbacks.HttpCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the Runnable runs rather than when it is posted, so a cancel that
                // falls between the two still drops the reply.
                if (cancelled) {
                    return;
                }
                if (reply == null) {
                    // Transport failures report errCode -1 with the exception message, which may
                    // be null, and no extra object.
                    callback.onError(requestCode, type, -1, failure, null);
                } else if (reply.optInt("errCode", 0) == 0) {
                    callback.onSuccess(requestCode, type, reply);
                } else {
                    callback.onError(requestCode, type, reply.optInt("errCode"),
                            reply.optString("errMsg"), reply);
                }
            }
        });
    }

    private static JSONObject post(String url, String data, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // The token header is sent only when a token is given.
            if (token != null) {
                connection.setRequestProperty("token", token);
            }
            OutputStream out = connection.getOutputStream();
            out.write(data.getBytes("UTF-8"));
            out.close();
            // HttpURLConnection throws here for 4xx and 5xx statuses, so those surface as errCode
            // -1 rather than as a parsed body.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            // Decodes the whole body as UTF-8; an empty body or a top-level JSON array throws.
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            // Runs after success and after every exception, releasing the connection.
            connection.disconnect();
        }
    }
}
