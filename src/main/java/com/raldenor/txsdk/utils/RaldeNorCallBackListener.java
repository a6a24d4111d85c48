/*
 * Receives one value of type T; callers with Void pass null.
 */
package com.raldenor.txsdk.utils;

public interface RaldeNorCallBackListener<T> {
    void onCallback(T value);
}
