/*
 * Connects the host game framework (RaldenorSDK and its ThirdSDKController) to the YDAccount SDK.
 * initSDK sets the keys, initializes YDAccount and forwards the main activity's lifecycle. Login
 * opens the YDAccount screen, and checkLoginState then polls once a second until onLoginResult has
 * filled loginUser and checkPlatUrl has looked up a per-account entry address. The fields
 * loginUser, loginState, checkPlatUrlState and realDoorUrl carry state between the SDK callbacks,
 * the polling loop and getEnterLink, which builds the game URL only once a login Bundle exists.
 * Payment, chat checks and data reports arrive as JSON or text and become YDAccount or YDTool
 * calls.
 */
package com.raldenor.smfr.ydbt;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.raldenor.txsdk.InitConfig;
import com.raldenor.txsdk.RaldenorConfig;
import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.controller.IThirdProxy;
import com.raldenor.txsdk.controller.ThirdSDKController;
import com.raldenor.txsdk.frags.FragmentManager;
import com.raldenor.txsdk.net.NetRequestListener;
import com.raldenor.txsdk.utils.MyLogger;
import com.raldenor.txsdk.utils.RaldeNorCallBackListener;
import com.raldenor.txsdk.utils.RaldenorHelper;
import com.bravitor.account.OnResultListener;
import com.bravitor.account.YDAccount;
import com.bravitor.account.YDCallBack;
import com.bravitor.account.YDTool;

import java.util.Objects;

import org.json.JSONObject;

public class BravitorProxy implements IThirdProxy {

    /**
     * Login data built by onLoginResult (account, key, birthday, authState, token, openId,
     * channelId); null means no user, and preSDKLogin, checkPlatUrl and getEnterLink all depend on
     * it.
     */
    private Bundle loginUser;
    /**
     * Entry address returned by checkPlatUrl for an existing account; while empty, getEnterLink
     * uses doorUrl or doorUrlTest instead, and onSwitchAccount empties it again.
     */
    private String realDoorUrl = "";
    /**
     * Becomes true only inside the init callback; once true, a later initSDK call skips
     * YDAccount.init and reports success at once.
     */
    private Boolean isInit = false;
    private String appId = "";
    private String openKey = "";
    private String appSecret = "";
    private String productNo ="";
    private String doorUrl = "";
    private String doorUrlTest = "";

    /**
     * Copied into appId, appSecret, openKey and productNo by initSDK before YDAccount.init uses
     * appId and openKey.
     */
    private String appId_bravitor = "YOUR_APP_ID";
    private String appSecret_bravitor = "YOUR_APP_SECRET";
    private String openKey_bravitor= "YOUR_OPEN_KEY";
    private String productNo_bravitor = "YOUR_PRODUCT_NO";

    /**
     * 0 while waiting, 1 after a parsed login, -1 after a parse failure; written by onLoginResult
     * and reset by callSDKLogin, loginOut and onSwitchAccount.
     */
    private int loginState = 0;
    /**
     * Set to 1 when the checkPlatUrl request answers, whether or not the lookup worked, so the
     * polling loop can always finish.
     */
    private int checkPlatUrlState = 0;

    private ThirdSDKController controller = RaldenorSDK.ins().third;

    /**
     * Re-arms itself through delayCall every 1000 ms until a final branch is reached; the login
     * result is reported to the controller only when both the login and the address lookup are
     * done.
     */
    private void checkLoginState(){
        RaldenorSDK.ins().delayCall(new RaldeNorCallBackListener() {
            @Override
            public void onCallback(Object param) {
                MyLogger.i("等待登录结果......"+loginTimeout);
                if(loginState == 1 && checkPlatUrlState == 1){
                    controller.thirdSDKLoginResult(loginUser);
                    RaldenorSDK.ins().base.hideWaitDialog();
                    BravitorProxy.this.methodInvoke("LOG_SDKLOGIN","");
                }else if(loginState == 1){
                    FragmentManager.getIns().clearFragment();
                    checkPlatUrl();
                    checkLoginState();
                } else if(loginState == -1){
                    MyLogger.i("登录失败......");
                    String loginFailedTip = RaldenorSDK.ins().getActivity().getString(R.string.apk_login_failed);
                    RaldenorSDK.ins().showTipsLong(loginFailedTip);
                    controller.thirdSDKLoginResult(null);
                    RaldenorSDK.ins().base.hideWaitDialog();
                    RaldenorSDK.ins().base.showLoginBtn();
                }else{
                    // Only the plain waiting state counts down, so the timeout measures time
                    // without any login result.
                    loginTimeout--;
                    if (loginTimeout <= 0) {
                        MyLogger.i("登录超时......");
                        controller.thirdSDKLoginResult(null);
                        RaldenorSDK.ins().base.hideWaitDialog();
                        RaldenorSDK.ins().base.showLoginBtn();
                    }else{
                        checkLoginState();
                    }

                }
            }
        }, 1000);
    }

    /**
     * 60 * 20 = 1200 ticks of 1000 ms, about twenty minutes of waiting before checkLoginState
     * gives up; callSDKLogin sets it back for each new login.
     */
    private int loginTimeout = 60 *20;
    /**
     * Asks the server whether the logged-in account already has its own game address; it must run
     * after loginUser is set because it reads account and channelId from it.
     */
    private void checkPlatUrl(){
        String platPath ="";
        String url = "";
        // Both branches read the same GAME_GET_PLAT path; only the base address differs between
        // the test and release servers.
        if(RaldenorConfig.isDebugSvrLink){
            platPath = InitConfig.getSetting("GAME_GET_PLAT");
            url = InitConfig.getSetting("GAME_DOOR_URL_TEST");
        }else{
            platPath = InitConfig.getSetting("GAME_GET_PLAT");
            url = InitConfig.getSetting("GAME_DOOR_URL");
        }
        String account = loginUser.getString("account");
        String channel = loginUser.getString("channelId");
        // Only the three %s are filled by format; the debug flag is appended as text, giving for
        // example appid=A&uid=u1&channel=c2&isDebugSvrLink=false.
        String param = String.format("appid=%s&uid=%s&channel=%s&isDebugSvrLink="+RaldenorConfig.isDebugSvrLink,appId,account,channel);
        url = url+platPath+"?"+param;
        MyLogger.i("查询是否新帐号,请求地址--："+url);
        RaldenorHelper.sendPhpGet(url, new NetRequestListener() {
            @Override
            public void OnCallBack(int code, String result) {
                int clen = result.length();
                MyLogger.i(code+"--"+clen+" -- 查询是否新帐号,返回："+ result);
                // An answer counts only with code 0 and a body under 70 characters; an empty body
                // means a new account and keeps realDoorUrl as it is, and a short non-empty body
                // becomes the entry address.
                if(code==0 && clen < 70){//无异常
                    if(Objects.equals(result, "")){
                        //新账号
                        MyLogger.i("查询是否新帐号，新帐号"+realDoorUrl);
                    }else{
                        //老帐号
                        realDoorUrl = result;
                        MyLogger.i("查询是否新帐号，老帐号"+realDoorUrl);
                    }
                }else{
                    MyLogger.i("查询是否新帐号,请求报错："+result);
                    //连不上就使用正常地址
                }
                // Set outside the branches so that checkLoginState moves on after any answer,
                // including an error.
                checkPlatUrlState = 1;
            }
        });
    }

    /**
     * 注册Activity生命周期回调函数
     * @param main 主Activity
     */
    private void registActivityCallBack(final  Activity main){
        // Each callback compares by identity with main, so only the host's main activity drives
        // the YDAccount lifecycle calls.
        main.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                if (activity == main) {
                    MyLogger.i("MainActivity onActivitySaveInstanceState -------");
                }
            }
            //Application.ActivityLifecycleCallbacks 接口需要实现的方法
            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity == main) {
                    MyLogger.i("MainActivity Stopped");
                    YDAccount.getInstance().onDestroy();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (activity == main) {
                    MyLogger.i("MainActivity Paused ");
                    YDAccount.getInstance().onPause(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (activity == main) {
                    MyLogger.i("MainActivity start");
                    YDAccount.getInstance().onStart();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (activity == main) {
                    MyLogger.i("MainActivity Stopped");
                    YDAccount.getInstance().onStop();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (activity == main) {
                    MyLogger.i("MainActivity resumed");
                    // Resuming the main activity, for example after the SDK's own screens, also
                    // closes the host's wait dialog.
                    RaldenorSDK.ins().base.hideWaitDialog();
                    YDAccount.getInstance().onResume(activity);
                }
            }
        });
    }

    @Override
    public void onMainActivityCreate(Bundle savedInstanceState) {
    }

    @Override
    public void preSDKLogin(){
        // An existing login Bundle is reported again without reopening the SDK screen; otherwise a
        // new login starts.
        if(loginUser !=null ){
            MyLogger.i("游戏已经登录帐号..."+ loginUser.getString("account"));
            controller.thirdSDKLoginResult(loginUser);
        }else{
            callSDKLogin("");
        }
    }

    public void callSDKLogin(String param){
        MyLogger.i("拉起登录界面...");
        //显示游点的登录界面
        Activity activity = RaldenorSDK.ins().getActivity();
        loginState = 0;
        loginTimeout = 60 *20;
        YDAccount.getInstance().login(activity);
        // The login result arrives later through onLoginResult, so polling starts right after the
        // screen is opened.
        checkLoginState();
    }

    @Override
    public void loginOut(String param){
        MyLogger.i("YDSDK退出登录--loginOut");
        // Putting loginState back to 0 makes a later checkLoginState wait for a fresh login
        // result.
        loginState = 0;
        Activity activity = RaldenorSDK.ins().getActivity();
        YDAccount.getInstance().logout(activity);
        YDAccount.getInstance().exit();
    }

    @Override
    public void startPay(String data){
        MyLogger.i("raldenor--支付参数"+data);
        Activity activity = RaldenorSDK.ins().getActivity();
        String orderNo = "";
        String cooOrderSerial = "";
        String uid = "";
        String productId ="";
        int productPrice = 0;
        String productOrderDesc = "";
        String roleId = "";
        String notifyUri = "";

        // Missing keys keep their empty or zero defaults; invalid JSON, or a value of the wrong
        // type such as a non-integer price, shows the pay error tip and stops before any SDK call.
        JSONObject jd = null;
        try {
            jd = new JSONObject(data);
            if(jd.has("orderId")) orderNo = jd.getString("orderId"); //订单id
            if(jd.has("orderName")) cooOrderSerial = jd.getString("orderName");
            if(jd.has("userId")) uid = jd.getString("userId");
            if(jd.has("productNo")) productId = jd.getString("productNo");
            if(jd.has("price")) productPrice = jd.getInt("price");
            if(jd.has("userpara")) productOrderDesc = jd.getString("userpara");
            if(jd.has("payPointId")) roleId = jd.getString("payPointId");
            if(jd.has("callbackUrl")) notifyUri = jd.getString("callbackUrl");

        } catch (Exception e) {
            String payErrorTip = activity.getString(R.string.apk_pay_err_0);
            RaldenorSDK.ins().showTipsLong(payErrorTip);
            return ;
        }

        // Without an orderId nothing is sent to YDAccount and no tip is shown.
        if (!orderNo.isEmpty()) {
            MyLogger.i("raldenor--拉起支付"+orderNo+" - "+cooOrderSerial+" - "+uid+" - "+productId+" - "+
                    productPrice+" - "+productOrderDesc+" - "+roleId +" - "+notifyUri);
            YDAccount.getInstance().pay(activity, orderNo,cooOrderSerial,uid,productId,productPrice,productOrderDesc,roleId);
        }
    }

    @Override
    public void methodInvoke(String method, String param){
        MyLogger.i("接收到事件--:"+ method );

        //透传回调参数
        if(method.equals("reportData")){
            MyLogger.i("登录上报:"+ param );
            YDAccount.getInstance().submitExtraData(param);
        }

        // Starts its own if chain; the else-if branches below belong to this check, not to the
        // reportData one.
        if(method.equals("REPORT_DATA")){
            String rt = formatYDData(param);
            MyLogger.i("登录上报:"+ rt );
            YDAccount.getInstance().submitExtraData(rt);
        }
        //敏感词检测
        else if (method.equals("CHECK_CHAT")) {
            // The check answers asynchronously; the original chat text is passed on as msg,
            // together with the SDK's status and message.
            YDTool.getInstance().isSensitiveWords(appId, openKey, param, new OnResultListener() {
                @Override
                public void onResult(int status, String message) {
                    BravitorProxy.this.onMsgCheckCallBack(status, param, message);
                }
            });
        } else if(method.equals("callSDKLogin")){
            callSDKLogin(param);
        } else if(method.equals("SDK_EXIT")){
            MyLogger.i("YDSDK退出登录--SDK_EXIT");
            thirdExit();
        } else if(method.equals("exitApp")){
            MyLogger.i("YDSDK退出登录--exitApp");
            thirdExit();
        }
    }

    /** 格式化数据 */
    public String formatYDData(String data){
        // Renames the host's keys to the SDK's fields, for example {"role_id":7,"server_id":3}
        // gives "roleid":"7" and "zoneid":3; if any key is missing or has the wrong type, the
        // catch leaves rt empty and the caller still submits that empty string.
        JSONObject jd = null;

        String rt = "";
        try {
                jd = new JSONObject(data);
                JSONObject gv = new JSONObject();
                gv.put("type",jd.getString("type"));
                gv.put("zoneid",jd.getInt("server_id"));
                gv.put("zonename",jd.getString("server_name"));
                gv.put("roleid",jd.getInt("role_id")+"");
                gv.put("rolename",jd.getString("role_name"));
                gv.put("professionid",jd.getInt("professionid")+"");
                gv.put("profession",jd.getString("profession"));
                gv.put("gender",jd.getString("gender"));
                // These two fields are written as constants rather than taken from the input.
                gv.put("professionroleid","0");
                gv.put("professionrolename","无");
                gv.put("rolelevel",jd.getInt("role_level"));
                // power is read with getInt, so it must fit an int; multiplying by 1L stores it as
                // a long.
                gv.put("power",jd.getInt("power")*1L);
                gv.put("rolecreatetime",jd.getLong("rolecreatetime"));
                gv.put("vip",jd.getInt("vip"));
                gv.put("balanceid",jd.getInt("balanceid"));
                gv.put("balancename",jd.getString("balancename"));
                gv.put("balancenum",jd.getInt("balancenum"));
                gv.put("partyid",jd.getInt("partyid"));
                gv.put("partyname",jd.getString("partyname"));
                gv.put("partyroleid",jd.getInt("partyroleid"));
                gv.put("partyrolename",jd.getString("partyrolename"));
                rt = gv.toString();
            } catch (Exception e) {
                MyLogger.e("上报的参数不是JSON类型！！！");
            }
        MyLogger.i("reportdata:"+rt);
        return rt;
    }

    @Override
    public String getEnterLink(){
        // Returns an empty link until onLoginResult has built loginUser.
        if(loginUser ==null ){
            MyLogger.e("还没有登录成功,不能生成链接 ........");
            return "";
        }

        String account = loginUser.getString("account");
        String token = loginUser.getString("token");
        String channel = loginUser.getString("channelId");
        String plant = "ydfr01harmonyos";

        // The account goes into both userName and uid, and the query also carries the token,
        // openKey, appSecret, productNo and channel.
        String param = String.format("appid=%s&userName=%s&uid=%s&token=%s&openKey=%s&appSecret=%s&productNo=%s&channel=%s&plant=%s",
                appId,account,account,token,openKey,appSecret,productNo,channel,plant);

        Boolean isDebugSvrLink = RaldenorConfig.isDebugSvrLink;
        MyLogger.i(isDebugSvrLink?"连测试服":"连正式服");

        // A realDoorUrl found by checkPlatUrl replaces whichever door address the debug flag would
        // choose.
        String url  = isDebugSvrLink?doorUrlTest:doorUrl;
        if(realDoorUrl!=""){
            MyLogger.i("真实游戏地址:"+realDoorUrl);
            url = realDoorUrl;
        }

        // the query carries the token and app secret, so only the door address is logged
        String door = url;
        url = url+"?"+param;
        MyLogger.i("raldenor--登陆链接--door"+realDoorUrl);
        MyLogger.i("raldenor--登陆链接"+door);
        return url;
    }


    //初始化函数 init
    @Override
    public void initSDK(RaldeNorCallBackListener<Void> callBackListener){
        // The exit flag and JS event 1001 are set on every call, before the isInit check.
        RaldenorSDK.ins().useThirdExit = true;
        RaldenorSDK.ins().gameController.registJSEvent(1001,"reportData");
        Boolean useBravitor = true;
        if (useBravitor) {
            // The keys and both door addresses are always taken from the fixed fields and settings
            // before initialization.
            appId = appId_bravitor;
            openKey = openKey_bravitor;
            appSecret = appSecret_bravitor;
            productNo = productNo_bravitor;
            doorUrl = InitConfig.getSetting("GAME_DOOR_URL");
            doorUrlTest = InitConfig.getSetting("GAME_DOOR_URL_TEST");
        }

        if(isInit ==false){
            MyLogger.i("初始化第三方SDK..."+appId);
            Activity activity = RaldenorSDK.ins().getActivity();
            YDAccount.getInstance().init(activity, appId, openKey, new YDCallBack() {

                @Override
                public void onInitResult(String result) {//初始化回调
                    MyLogger.i("YDSDK初始化结果："+result);
                    // The caller is notified whatever the result string contains, so
                    // initialization always counts as done once this callback runs.
                    isInit = true;
                    callBackListener.onCallback(null);
                }

                @Override
                public void onSwitchAccount() {//切换账号的回调
                    MyLogger.i("YDSDK切换帐号");
                    //切换完帐号重新登录
                    RaldenorSDK.ins().getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loginUser = null;
                            loginState = 0;
                            checkPlatUrlState = 0;
                            realDoorUrl = "";
                            RaldenorSDK.ins().gameController.backToLogin(false);
                            BravitorProxy.this.checkLoginState();
                        }
                    });
                }


                @Override
                public void onLogout() {
                    MyLogger.i("YDSDK退出登录");
                    YDAccount.getInstance().exit();
                }

                @Override
                public void onLoginResult(String result) {//登录回调
                    // the result carries the token and key, so it is not logged
                    MyLogger.i("YDSDK登录结果");
                    String account = "";
                    String key = "";
                    String birthday = "";
                    int authState = 0;
                    String token = "";
                    String openId = "";
                    String channelId = "";
                    try {
                        // All seven keys are required; if any is missing, loginState becomes -1
                        // and the polling loop reports a failed login.
                        JSONObject jd = new JSONObject(result);
                        account = jd.getString("uid");
                        key =jd.getString("key") ;
                        birthday =jd.getString("birthday") ;
                        authState =jd.getInt("authState") ;
                        token =jd.getString("token") ;
                        openId =jd.getString("openId") ;
                        channelId =jd.getString("channelId") ;

                        // loginState becomes 1 only after every key has been read, so
                        // checkLoginState never sees a partial login.
                        loginState = 1;
                        loginUser = new Bundle();
                        loginUser.putString("account",account);
                        loginUser.putString("key",key);
                        loginUser.putString("birthday",birthday);
                        loginUser.putInt("authState",authState);
                        loginUser.putString("token",token);
                        loginUser.putString("openId",openId);
                        loginUser.putString("channelId",channelId);

                    } catch (Exception e) {
                        MyLogger.e("登录结果解析报错"+e.getMessage());
                        loginState = -1;
                        loginUser = null;
                    }
                }

                @Override
                public void onAuthenticationInfo(String result) {
                    MyLogger.i("YDSDK身份验证结果："+result);
                }

                @Override
                public void onPayResult(String result) {//支付回调
                    MyLogger.i("YDSDK支付结果："+result);
                    RaldenorSDK.ins().base.hideWaitDialog();
                }
            });

            // The lifecycle forwarding is registered only on the path that calls YDAccount.init,
            // so repeated initSDK calls do not add it again.
            registActivityCallBack(activity);

        }else{
            isInit = true;
            callBackListener.onCallback(null);
        }
    }

    //用户点击退出游戏
    public void thirdExit(){
        MyLogger.i("YDSDK退出登录--thirdExit--");
        YDAccount.getInstance().exit();
    }

    public void exitApp(){
        MyLogger.i("退出游戏");
    }

    /**
     * 原生，回调函数调用javascript的方法
     * @param statusCode
     * @param msg
     * @param result
     */
    public void onMsgCheckCallBack(int statusCode, String msg, String result) {
        // Builds a call such as TxGame.msgCheckCallBack(0,'it\'s','ok'); both strings are escaped
        // because they are placed inside single quotes.
        String param = "(" + statusCode + ",'" + escapeJs(msg) + "','" + escapeJs(result) +"')";
        final String js = "JavaScript:TxGame.msgCheckCallBack" + param;
        MyLogger.e(js);
        // The script is run on the UI thread because the check result can arrive on a different
        // thread.
        RaldenorSDK.ins().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RaldenorSDK.ins().gameController.executeJavaScript(js);
            }
        });
    }

    /** 转义后放入 javascript 单引号字符串 */
    private static String escapeJs(String value) {
        // A null value stays null, and concatenation then writes the text null into the call.
        if (value == null) {
            return null;
        }
        // Backslashes are escaped first so that the backslashes added for quotes and line breaks
        // are not doubled, for example a'b becomes a\'b.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    //--------------基础事件处理-------------------------------------
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go straight to YDAccount.
        YDAccount.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        YDAccount.getInstance().onActivityResult(requestCode,resultCode,data);
    }

     @Override
     public void onActivityNewIntent(Intent intent){
         // New intents are passed to YDAccount unchanged.
         YDAccount.getInstance().onNewIntent(intent);
     }

    @Override
    public void onActivityBackPress(){
        MyLogger.i("on backpress ===== ");
    }

    @Override
    public void onActivityRestart(){
        // Restart is forwarded to YDAccount on its own, separate from the lifecycle callbacks
        // registered in registActivityCallBack.
        YDAccount.getInstance().onRestart();
    }
    public void reportCrash(Throwable e) {
    }
    @Override
    public String getPayFlag() {
        // The channel reported by YDAccount is used as the pay flag, with "android" when it is
        // empty.
        String flag = YDAccount.getInstance().getChannelInfo();
        if(flag.equals("")){
            flag = "android";
        }
        return flag;
    }
    public String getFlavorName() {
        return "bravitor";
    }
}
