// Stand-in for the Xiaomi game-center SDK (not to be had here): only what the app calls.
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
    void finishPayProcess(int code);
}
