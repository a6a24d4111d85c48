/*
 * One step that is run by doing() and keeps an integer state.
 */
package com.raldenor.txsdk.controller;

public interface IStepHandler {
    void doing();

    int getState();

    void setState(int value);
}
