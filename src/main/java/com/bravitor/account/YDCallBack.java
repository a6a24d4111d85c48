/*
 * Receives SDK events: init, login, authentication and pay results as text, plus account switch
 * and logout.
 */
package com.bravitor.account;

public interface YDCallBack {
    void onInitResult(String result);

    void onSwitchAccount();

    void onLogout();

    void onLoginResult(String result);

    void onAuthenticationInfo(String result);

    void onPayResult(String result);
}
