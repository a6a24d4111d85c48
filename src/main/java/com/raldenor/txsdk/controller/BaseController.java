/*
 * Builds the tx_main layout on the main activity and keeps its background, update text and login
 * button, plus at most one wait dialog. The constructor calls setContentView and looks up the
 * views, so it must be built before any of its methods run; RaldenorSDK.init creates it.
 */
package com.raldenor.txsdk.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldenor.txsdk.R;
import com.raldenor.txsdk.RaldenorSDK;

/** The main activity's screen: background, status text, login button and the wait dialog. */
public class BaseController {
    public final Activity main;
    /**
     * The Application context, not the activity; InitConfig opens assets through it.
     */
    public final Context context;
    public final RelativeLayout relativeLayout;
    private final View bgImage;
    private final TextView updateText;
    private final View loginBtn;
    private ProgressDialog waitDialog;

    public BaseController(Activity main) {
        this.main = main;
        this.context = main.getApplication();
        main.setContentView(R.layout.tx_main);
        relativeLayout = main.findViewById(R.id.tx_root);
        bgImage = main.findViewById(R.id.tx_bg);
        updateText = main.findViewById(R.id.tx_update_text);
        loginBtn = main.findViewById(R.id.tx_login_btn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the button first means a second tap cannot start another login while one
                // is under way.
                loginBtn.setVisibility(View.GONE);
                RaldenorSDK.ins().third.proxy.preSDKLogin();
            }
        });
    }

    public void showWaitDialog(int resId) {
        // Closing any open dialog first keeps only one, so hideWaitDialog always closes the
        // current one.
        hideWaitDialog();
        waitDialog = ProgressDialog.show(main, null, main.getString(resId));
    }

    public void hideWaitDialog() {
        if (waitDialog != null) {
            waitDialog.dismiss();
            // Clearing the field makes a repeated hide do nothing.
            waitDialog = null;
        }
    }

    public void setTxUpdateText(String text) {
        updateText.setText(text);
    }

    public void showBgImage() {
        bgImage.setVisibility(View.VISIBLE);
    }

    public void hideBgImage() {
        bgImage.setVisibility(View.GONE);
    }

    public void showLoginBtn() {
        loginBtn.setVisibility(View.VISIBLE);
    }
}
