/*
 * Hosts the game's web view and connects it to native SDK actions in both directions. When
 * `doing()` runs, it sets the state to 1 and calls `addWebViewToStage`, which polls every 1500 ms
 * until the SDK reports the engine ready, creates the single web view with the `txApp` bridge, and
 * loads the enter link. Numeric commands from the page go to `handlerJSEvent`, which runs a
 * built-in action and then forwards to any third-party method registered for that code.
 * Native-to-page calls are built as "JavaScript:" URLs and posted through `executeJavaScript`. The
 * lifecycle callbacks react only to the SDK's main activity, pausing, resuming or destroying the
 * shared `mWebView`.
 */
package com.raldenor.txsdk.controller;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.gson.JsonObject;
import com.raldenor.txsdk.R;
import com.raldenor.txsdk.RaldenorConfig;
import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.TxJSInterface;
import com.raldenor.txsdk.utils.FileUtils;
import com.raldenor.txsdk.utils.MyLogger;
import com.raldenor.txsdk.utils.RaldeNorCallBackListener;
import com.raldenor.txsdk.webView.RaldenorWebView;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class WebGameController implements IStepHandler, Application.ActivityLifecycleCallbacks{
    /**
     * Maps a command code to a third-party method name. A code can have both a built-in case and
     * an entry here, and then both run. Registering the same tag again replaces the earlier name.
     */
    public HashMap<Integer,String> methodMap = new HashMap<Integer,String>();
    /**
     * Starts at 0, becomes 1 when `doing()` starts loading, and 2 in `stepOver` after game login.
     */
    private int _state = 0;

    /**
     * Counts polling rounds while the engine is not ready, so rounds 1 and 2 show three dots and
     * round 3 shows six. It is reset to 0 once the engine is ready.
     */
    private int waitTime = 0;
    private boolean isEnableLocalCacheChecked = false;

    private Boolean isFirstLogin = true;

    /**
     * Last URL passed to `showWebView`, which `refreshWebview` reloads.
     */
    private String webUrl = "";

    private RaldenorWebView mWebView;

    public void destroy(){

    }

    public void registJSEvent(int tag, String methodName){
        methodMap.put(tag,methodName);
    }

    public void handlerJSEvent(int cmd,String value){

        // Built-in handling runs before the registered third-party call, so for code 1000 the
        // account data is stored before any mapped method sees it.
        apkMethodCall(cmd, value);
        MyLogger.i("收到JS事件，类型："+cmd);

        if(methodMap!=null){
            String methodName = methodMap.get(cmd);
            // A code with no mapping, or an empty name, ends here without a third-party call.
            if(methodName==null||methodName.isEmpty())return;
            RaldenorSDK.ins().third.thirdMethodCall(methodName,value);
        }
    }

    // Built-in commands sent from the game page
    private void apkMethodCall(int cmd, String value){
        BaseController base = RaldenorSDK.ins().base;
        // 1000 stores account JSON and pushes device info. 1/2 show/hide the wait dialog. 3 shows
        // a tip. 4 exits. 5 opens a browser. 6 saves a file. 7/9 return to login. 8 logs out. 10
        // pays. 11 clears caches. Other codes do nothing here.
        switch (cmd){
            case 1000:
                initGameAccount(value);
                setGameDevice();
                break;
            case 1:
                // Only the exact value "login" picks the login text; any other value shows the
                // payment wait text.
                base.showWaitDialog("login".equals(value) ? R.string.apk_login_tips_2 : R.string.apk_pay_wait);
                break;
            case 2:
                base.hideWaitDialog();
                break;
            case 3:
                RaldenorSDK.ins().showTipsLong(value);
                break;
            case 4:
                // Only "true" exits at once; any other value, null included, asks for exit
                // confirmation through `reqExit`.
                if("true".equals(value)){
                    RaldenorSDK.ins().exit();
                }else{
                    RaldenorSDK.ins().reqExit();
                }
                break;
            case 5:
                txLinkToBrowserURL(value);
                break;
            case 6:
                txSaveFile(value);
                break;
            case 7:
                MyLogger.i(" -  - --- -- - backtologin called");
                backToLogin("true".equals(value));
                break;
            case 8:
                loginout();
                break;
            case 9:
                backToLogin(false);
                break;
            case 10:
                startPay(value);
                break;
            case 11:
                // Caught so a cache-clearing failure does not propagate back to the page bridge.
                try{
                    clearCacheHandler();
                }catch (Exception e){
                    MyLogger.e("清除缓存报错了。"+e.getMessage());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads all four keys before writing any, so a missing key throws before the `Bundle` or
     * `cdnUrl` changes. Note that `channel_id` is stored under "channel".
     */
    private void initGameAccount(String value){
        MyLogger.i("玩家登录了游戏------");
        try{
            JSONObject obj = new JSONObject(value);
            String accountName = obj.getString("account");
            int agent = obj.getInt("agent");
            String cdn = obj.getString("cdn");
            int channelId = obj.getInt("channel_id");
            Bundle account = TxGameData.getIns().account;
            account.putString("account",accountName);
            account.putInt("agent",agent);
            account.putString("cdn",cdn);
            account.putInt("channel",channelId);
            RaldenorConfig.cdnUrl = cdn;
        }catch (JSONException e){
            MyLogger.e("帐号数据解析失败");
        }
    }

    /**
     * Marks login complete with state 2 and sends message 1 to the SDK.
     */
    private void stepOver(){
        setState(2);
        MyLogger.i("-----------------完成游戏登录----------------");
        MyLogger.i("                               ");
        RaldenorSDK.ins().sendEmptyMessage2SDK(1);
    }

    /**
     * Clears only the web view's own cache and form data; files on disk are left alone.
     */
    public void clearWebViewCache(){
        if (this.mWebView == null) {
            return;
        }
        this.mWebView.clearCache(true);
        this.mWebView.clearFormData();
    }

    public void clearCacheFolders(){
        Context context = RaldenorSDK.ins().base.context;
        try {
            File httpCacheDir = new File(context.getCacheDir(), "http");
            File contentCacheDir = new File(context.getCacheDir(), "content");
            File appCacheDir = new File(context.getCacheDir(), "app");
            File webviewCacheDir = new File(context.getCacheDir(), "webviewCache");
            // Sizes are summed before clearing so the log reports how many bytes were removed. An
            // exception skips the rest of the folders.
            long cacheSize = FileUtils.getDirSize(httpCacheDir)+FileUtils.getDirSize(contentCacheDir)+FileUtils.getDirSize(appCacheDir)+FileUtils.getDirSize(webviewCacheDir);
            FileUtils.clearFolder(httpCacheDir);
            FileUtils.clearFolder(contentCacheDir);
            FileUtils.clearFolder(appCacheDir);
            FileUtils.clearFolder(webviewCacheDir);
            MyLogger.i("缓存已清除："+cacheSize+" bytes");
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Wipes the whole app cache directory, deletes the two web view databases, then clears the
     * view's cache. Nothing happens at all when no web view exists.
     */
    public void clearCacheHandler(){
        if (this.mWebView == null) {
            return;
        }

        Context context = RaldenorSDK.ins().base.context;
        MyLogger.w("cache path:"+context.getCacheDir().getPath());
        try {
            FileUtils.clearFolder(context.getCacheDir());

            // Clear the Resource Cache
            context.deleteDatabase("WebView.db");
            context.deleteDatabase("WebviewCache.db");
            this.mWebView.clearCache(true);

            this.mWebView.clearFormData();

        } catch (Exception e) {
            MyLogger.e("清除缓存错误"+e.getMessage());
        }
    }

    private void addWebViewToStage(){
        BaseController base = RaldenorSDK.ins().base;

        // Not ready yet: update the progress text and retry in 1500 ms. There is no round limit,
        // so retries continue until the flag is set.
        if(!RaldenorSDK.ins().isWebViewInit){

            waitTime++;
            if(waitTime%3==0)base.setTxUpdateText("Waiting engine init......");
            else base.setTxUpdateText("Waiting engine init...");

            RaldenorSDK.ins().delayCall(new RaldeNorCallBackListener() {
                @Override
                public void onCallback(Object value) {
                    addWebViewToStage();
                }
            },1500);
            return;
        }

        waitTime = 0;
        base.setTxUpdateText(base.context.getString(R.string.enter_game_step_7));

        // Created only once; later calls reuse the same view and go straight to `enterGame`.
        if (this.mWebView == null) {
            this.mWebView = new RaldenorWebView(RaldenorSDK.ins().getActivity(),null);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            // Index 0 puts the web view beneath the layout's other children, such as the
            // background image.
            base.relativeLayout.addView(this.mWebView,0,rlp);

            RaldenorWebView.setWebContentsDebuggingEnabled(RaldenorSDK.ins().isDebug);

            this.mWebView.setVerticalScrollBarEnabled(false);
            this.mWebView.setHorizontalScrollBarEnabled(false);
            TxJSInterface tjsi = new TxJSInterface();
            // Exposes `TxJSInterface` to page scripts as `window.txApp`.
            this.mWebView.addJavascriptInterface(tjsi, "txApp");

            MyLogger.i("addXWalkView2Stage finished");
        }

        enterGame();
    }

    public void enterGame(){
        String link = RaldenorSDK.ins().third.getEnterLink();
        // An empty link means login is not done yet; another `enterGame` call is needed later to
        // load the page.
        if(link.isEmpty()){
            MyLogger.i("------> webview初始化成功,等待完成登录.");
            return;
        }

        if(mWebView==null)return;
        showWebView(link);
    }

    public void refreshWebview(){
        // Posted to the UI thread because the web view must be driven from it.
        RaldenorSDK.ins().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String curUrl = getWebUrl();
                showWebView(curUrl);
            }
        });
    }

    @Override
    public void doing() {
        setState(1);
        addWebViewToStage();
    }

    public void executeJavaScript(final String jsCode){
        // Calls made before the view exists, or after it is destroyed, are dropped silently. The
        // "JavaScript:" prefix makes `loadUrl` run the code in the current page.
        if(this.mWebView==null)return;
        this.mWebView.post(new Runnable(){
            @Override
            public void run() {
                mWebView.loadUrl(jsCode);
            }
        });
    }

    public void showWebView(String url){
        // Stored even when the view is null, so a later refresh still has a URL.
        webUrl = url;
        RaldenorSDK.ins().base.hideBgImage();

        if (null != this.mWebView){
            MyLogger.i("showWebView:"+url);
            this.mWebView.loadUrl(url);
            this.mWebView.resumeTimers();
        }

        if(isFirstLogin){
            isFirstLogin = false;
        }
    }

    public void setGameDevice(){
        JsonObject obj = new JsonObject();
        obj.addProperty("brand", Build.BRAND);
        obj.addProperty("model", Build.MODEL);
        obj.addProperty("device", Build.DEVICE);
        obj.addProperty("language", RaldenorSDK.ins().curLangTag);
        obj.addProperty("location", Locale.getDefault().getDisplayCountry());

        String json = obj.toString();

        // Defines a fallback `SDK_SetDeviceInfo` only when the page lacks one; the fallback sets
        // only brand and model on `TxGame.tparams`. The suffix then calls whichever version exists
        // with the full JSON.
        String method = "if(!TxGame." + "SDK_SetDeviceInfo)" +    "TxGame." +"SDK_SetDeviceInfo=function(){TxGame.tparams.brand='"+ Build.BRAND +"',TxGame.tparams.model='"+ Build.MODEL +"'};";
        String suffix = "TxGame.SDK_SetDeviceInfo("+json+")" ;

        final String jsCode = "JavaScript:" + method +suffix;
        MyLogger.i(jsCode);
        try {
            // Because `executeJavaScript` only posts the work, script errors in the page do not
            // reach this catch.
            executeJavaScript(jsCode);
        }catch (Exception e){
            MyLogger.e("设备信息赋值失败");
        }
    }

    @Override
    public int getState(){
        return _state;
    }

    @Override
    public void setState(int value){
        _state = value;
    }

    public void audioRecord(int type){

    }

    /**
     * Pauses page timers and shows the background image while keeping the page loaded. Passing
     * true also starts the third-party pre-login.
     */
    public void backToLogin(Boolean isPreLoginSDK){
        if(mWebView==null)return;
        mWebView.pauseTimers();

        RaldenorSDK.ins().base.showBgImage();
        if(isPreLoginSDK){
            RaldenorSDK.ins().third.proxy.preSDKLogin();
        }
    }

    public void txLinkToBrowserURL(String url) {
        Uri uri = Uri.parse(url);
        // Opens the URL with whatever app handles ACTION_VIEW; when no app matches, the failure is
        // only logged.
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        try {
            RaldenorSDK.ins().getActivity().startActivity(it);
        } catch (ActivityNotFoundException e) {
            MyLogger.e("没有应用能打开：" + url);
        }
    }

    public void loginout(){
        MyLogger.i("========= start login out ===========");
        // Logs out of the SDK first, then returns to the login view on the UI thread.
        RaldenorSDK.ins().loginOut();

        RaldenorSDK.ins().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyLogger.i("========= start back to login ===========");
                backToLogin(false);
            }
        });
    }

    public void startPay(String orderInfo){
        MyLogger.i("调用第三方支付");
        RaldenorSDK.ins().third.thirdStartPay(orderInfo);
    }

    public String getPayFlag(){
        return RaldenorSDK.ins().third.proxy.getPayFlag();
    }

    public String getWebUrl(){
        return webUrl;
    }

    public void txPlayerShare(String value){
        RaldenorSDK.ins().third.thirdMethodCall("playerShare",value);
    }

    public void playerShareCallBack(int shareResult){
        // Sends the result as a numeric argument, so 1 becomes `TxGame.SDK_shareCallBack(1)`.
        String argsStr = "("+shareResult+")" ;
        final String jsCode = "JavaScript:" + "TxGame.SDK_shareCallBack"+argsStr;
        MyLogger.e(jsCode);
        executeJavaScript(jsCode);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only the SDK's main activity affects the view, so other activities coming and going
        // leave the game running.
        if(activity!=RaldenorSDK.ins().base.main)return;
        if(mWebView==null)return;
        this.mWebView.resumeTimers();
        this.mWebView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if(activity!=RaldenorSDK.ins().base.main)return;
        if(mWebView==null)return;
        // `pauseTimers` stops timers for every web view in the process, not just this one, and
        // hiding the view keeps it from drawing while paused.
        this.mWebView.pauseTimers();
        this.mWebView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears caches before destroying the view, because `clearCacheHandler` returns early once
        // `mWebView` is null. Nulling the field makes later calls no-ops and lets
        // `addWebViewToStage` build a fresh view.
        if(activity!=RaldenorSDK.ins().base.main)return;
        clearCacheHandler();
        if (null != mWebView){
            this.mWebView.destroy();
            this.mWebView = null;
        }
    }

    public RaldenorWebView getWebView(){
        return this.mWebView;
    }

    /**
     * Expects JSON with "path" and "data" keys and writes under the app's files directory. Bad
     * JSON is only logged.
     */
    public void txSaveFile(String value){
        try{
            JSONObject obj = new JSONObject(value);
            FileUtils.writeFileByString(RaldenorSDK.ins().base.context.getFilesDir(),obj.getString("path"),obj.getString("data"));
        }catch (JSONException e){
            MyLogger.e("写入BASE64文件报错");
        }
    }

    public String mediaUrl;

    public void showGameLock(){
        String source = "JavaScript:TxGame." + "SDK_showLockView" + "()" ;
        MyLogger.e(source);
        try{
            executeJavaScript(source);
        }catch (Exception e){
            MyLogger.e("游戏内未定义SDK_showLockView方法");
        }
    }

    public void hideGameLock(){
        String source = "JavaScript:TxGame." + "SDK_hideLockView" + "()" ;
        MyLogger.e(source);
        try{
            executeJavaScript(source);
        }catch (Exception e){
            MyLogger.e("游戏内未定义SDK_hideLockView方法");
        }
    }

    /**
     * With no web view, back asks to exit; otherwise the page decides through `SDK_doWindowBack`.
     */
    public void onBackPressed(){
        if(getWebView()==null){
            RaldenorSDK.ins().reqExit();
            return;
        }

        String source = "JavaScript:TxGame." + "SDK_doWindowBack" + "()" ;
        MyLogger.e(source);
        executeJavaScript(source);
    }
}
