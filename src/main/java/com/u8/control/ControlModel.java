/*
 * One shared instance. getRequest and toLogin both send their text as the form body through send
 * and differ only in name. Each call starts its own thread, so the answers to several calls can
 * arrive in any order.
 */
package com.u8.control;

import android.os.Handler;
import android.os.Looper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Sends the SDK's "k=v&..." requests to the account server on a worker thread and answers on the
 * main thread: statusCode 0 gives onSuccess(content), another gives onFail(the whole answer), no
 * answer gives onFail(the error text).
 */
public class ControlModel {
    private static ControlModel instance;
    /**
     * Callbacks are posted here so that callers can touch views directly.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public static ControlModel getInstance() {
        if (instance == null) {
            instance = new ControlModel();
        }
        return instance;
    }

    public void getRequest(String url, String params, RequestCallback callback) {
        send(url, params, callback);
    }

    public void toLogin(String url, String content, RequestCallback callback) {
        send(url, content, callback);
    }

    private void send(String url, String body, RequestCallback callback) {
        new Thread(() -> {
            String answer;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                // With output enabled and a body written, HttpURLConnection sends a POST.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                // An HTTP error status throws here, so its body never reaches the JSON check and
                // onFail gets the exception text.
                try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
                    answer = in.useDelimiter("\\A").hasNext() ? in.next() : "";
                }
            } catch (Exception e) {
                // String.valueOf(e) gives the exception class and message, text that is not JSON;
                // YDTool relies on that to fall back to -1.
                String error = String.valueOf(e);
                main.post(() -> callback.onFail(error));
                return;
            }
            try {
                JSONObject json = new JSONObject(answer);
                // A missing statusCode counts as -1, so only an explicit 0 succeeds:
                // {"statusCode":0,"content":"ok"} gives onSuccess("ok"), while
                // {"statusCode":2001,...} goes to onFail with the whole text.
                if (json.optInt("statusCode", -1) == 0) {
                    // An absent content field gives an empty string.
                    String content = json.optString("content");
                    main.post(() -> callback.onSuccess(content));
                    return;
                }
            } catch (Exception e) {
                // not JSON: handed on whole below
            }
            // Reached for answers that are not JSON and for any statusCode other than 0.
            main.post(() -> callback.onFail(answer));
        }).start();
    }
}
