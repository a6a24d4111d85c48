/*
 * Receives one outcome as an integer status and a message text.
 */
package com.bravitor.account;

public interface OnResultListener {
    void onResult(int status, String message);
}
