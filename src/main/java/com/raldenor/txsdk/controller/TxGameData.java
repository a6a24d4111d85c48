package com.raldenor.txsdk.controller;

import android.os.Bundle;

/** What the game page told the host about the player (command 1000). */
public class TxGameData {
    private static TxGameData instance;

    public Bundle account = new Bundle();

    public static TxGameData getIns() {
        if (instance == null) {
            instance = new TxGameData();
        }
        return instance;
    }
}
