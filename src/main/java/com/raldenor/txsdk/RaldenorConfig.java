package com.raldenor.txsdk;

public class RaldenorConfig {
    /** true connects to the test servers (GAME_DOOR_URL_TEST). */
    public static boolean isDebugSvrLink = false;
    /** The game's CDN address, sent by the game page (command 1000). */
    public static String cdnUrl = "";
}
