/*
 * One shared host object for the other classes. init builds the BaseController screen on the main
 * activity, gives the proxy to ThirdSDKController, creates the WebGameController and registers it
 * for lifecycle callbacks, then starts the proxy's SDK init. Other classes reach the activity, the
 * controllers and the main-thread Handler through ins(), so init must run before getActivity,
 * showTipsLong, exit, reqExit or loginOut.
 */
package com.raldenor.txsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.widget.Toast;

import com.raldenor.txsdk.controller.BaseController;
import com.raldenor.txsdk.controller.IThirdProxy;
import com.raldenor.txsdk.controller.ThirdSDKController;
import com.raldenor.txsdk.controller.WebGameController;
import com.raldenor.txsdk.utils.RaldeNorCallBackListener;

import java.util.Locale;

/** The web-game host: the main activity's controllers and the third-party SDK behind them. */
public class RaldenorSDK {
    private static RaldenorSDK instance;

    public BaseController base;
    public final ThirdSDKController third = new ThirdSDKController();
    public WebGameController gameController;
    public boolean isWebViewInit = false;
    public boolean isDebug = false;
    /**
     * The BCP 47 tag of the default locale at the time the instance is made, e.g. zh-CN; it is not
     * refreshed here.
     */
    public String curLangTag = Locale.getDefault().toLanguageTag();
    /**
     * While false, reqExit ends the app directly instead of going through the proxy.
     */
    public boolean useThirdExit = false;

    /**
     * Bound to the main looper, so delayCall runs its listener on the UI thread whatever thread
     * calls it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static RaldenorSDK ins() {
        if (instance == null) {
            instance = new RaldenorSDK();
        }
        return instance;
    }

    /** Builds the host on the main activity and starts the third-party SDK, then its login. */
    public void init(Activity main, IThirdProxy proxy) {
        base = new BaseController(main);
        third.proxy = proxy;
        gameController = new WebGameController();
        // Registered on the Application, so the controller gets the lifecycle events of every
        // activity, including the main one's pause and resume.
        main.getApplication().registerActivityLifecycleCallbacks(gameController);
        isWebViewInit = true;
        proxy.initSDK(new RaldeNorCallBackListener<Void>() {
            @Override
            public void onCallback(Void value) {
                // Login starts only after the proxy reports its init done.
                proxy.preSDKLogin();
            }
        });
    }

    public Activity getActivity() {
        return base.main;
    }

    public void delayCall(final RaldeNorCallBackListener listener, long ms) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The listener always receives null.
                listener.onCallback(null);
            }
        }, ms);
    }

    public void showTipsLong(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
    }

    public void exit() {
        getActivity().finish();
        // finish alone would leave the process running; killing it ends the app, as the logout
        // test checks.
        Process.killProcess(Process.myPid());
    }

    public void reqExit() {
        if (useThirdExit) {
            // The proxy's SDK_EXIT handling decides whether and how the app ends.
            third.thirdMethodCall("SDK_EXIT", "");
        } else {
            exit();
        }
    }

    public void loginOut() {
        third.proxy.loginOut("");
    }

    public void sendEmptyMessage2SDK(int what) {
        handler.sendEmptyMessage(what);
    }
}
