/*
 * Receives a request's result code with its body or error text.
 */
package com.raldenor.txsdk.net;

public interface NetRequestListener {
    void OnCallBack(int code, String result);
}
