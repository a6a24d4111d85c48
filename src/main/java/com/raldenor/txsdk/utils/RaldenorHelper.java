/*
 * Runs plain HTTP GETs off the main thread and hands the answer back through the main looper.
 */
package com.raldenor.txsdk.utils;

import android.os.Handler;
import android.os.Looper;

import com.raldenor.txsdk.net.NetRequestListener;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class RaldenorHelper {

    /**
     * GET on a worker thread; the listener gets, on the main thread, code 0 and the body, or -1 and
     * the error text.
     */
    public static void sendPhpGet(final String url, final NetRequestListener listener) {
        // Made on the calling thread but bound to the main looper, so the answer lands on the UI
        // thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                String result;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // getInputStream throws for HTTP error statuses, so a 404 or 500 comes back as
                    // -1 with the exception text, not the body.
                    try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
                        // The \A delimiter makes next() return the whole stream as one token; an
                        // empty body has no token and gives "".
                        result = in.useDelimiter("\\A").hasNext() ? in.next() : "";
                    }
                } catch (Exception e) {
                    code = -1;
                    result = String.valueOf(e);
                }
                // The posted Runnable can only capture final locals, hence the copies.
                final int answerCode = code;
                final String answer = result;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.OnCallBack(answerCode, answer);
                    }
                });
            }
        }).start();
    }
}
