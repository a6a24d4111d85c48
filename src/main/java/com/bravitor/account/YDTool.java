/*
 * Asks the account server whether a chat text holds banned words. isSensitiveWords builds a form
 * of appID, the URL-encoded JSON {"text": ...} and a URL-encoded sign, joins it with
 * PackageUtils.mapToString and hands it to ControlModel for the SdkConfig.ACTION_CHECK_WORDS
 * address. The listener is then answered from ControlModel's success or failure callback.
 */
package com.bravitor.account;

import com.u8.control.ControlModel;
import com.u8.control.PackageUtils;
import com.u8.control.RequestCallback;
import com.u8.control.SignUtils;
import com.u8.sdk.SdkConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YDTool {
    private static YDTool instance;

    private YDTool() {
    }

    public static YDTool getInstance() {
        if (instance == null) {
            instance = new YDTool();
        }
        return instance;
    }

    /**
     * 敏感词检测: status 0 when the account server finds the text clean, else its statusCode and
     * message; without an answer a non-zero status and the error text. Answers on the main thread.
     */
    public void isSensitiveWords(String appId, String openKey, String text, OnResultListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        try {
            // The sign is computed over this JSON before URL encoding, while the form carries the
            // encoded copy.
            String content = new JSONObject().put("text", text).toString();
            params.put("appID", appId);
            params.put("json", URLEncoder.encode(content, "UTF-8"));
            // With ext empty, the sign is the MD5 hex of appId, the JSON and openKey joined.
            params.put("sign", URLEncoder.encode(SignUtils.getSign(appId, content, "", openKey), "UTF-8"));
        } catch (JSONException | UnsupportedEncodingException e) {
            // A JSON or encoding failure answers -1 with the exception text, and no request is
            // sent.
            listener.onResult(-1, e.getMessage());
            return;
        }
        ControlModel.getInstance().getRequest(SdkConfig.ACTION_CHECK_WORDS, PackageUtils.mapToString(params), new RequestCallback() {
            @Override
            public void onSuccess(String content) {
                listener.onResult(0, content);
            }

            @Override
            public void onFail(String error) {
                try {
                    JSONObject answer = new JSONObject(error);
                    // A failure answer that is JSON carries the server's own code, e.g. 2001 and
                    // its message. A network error text, or JSON without these keys, throws and
                    // falls back to -1 with the raw text.
                    listener.onResult(answer.getInt("statusCode"), answer.getString("message"));
                } catch (JSONException e) {
                    listener.onResult(-1, error);
                }
            }
        });
    }
}
