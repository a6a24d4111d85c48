/*
 * Receives an answer's content on success, or an error text.
 */
package com.u8.control;

public interface RequestCallback {
    void onSuccess(String content);

    void onFail(String error);
}
