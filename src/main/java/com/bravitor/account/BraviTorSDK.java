/*
 * Bridges a game to the MiCommplatform SDK and a backend reached through ControlModel. On first
 * launch a privacy dialog gates startup, and later launches skip it through the saved "is_agree"
 * flag. After consent it registers push, reports a one-time device activation, logs in through
 * MiCommplatform and reports that login to the backend. A pay call creates a backend order and
 * then starts MiCommplatform payment. All of this shares one singleton's fields and a main-looper
 * handler that dispatches message codes 1–3, so initSDK must run before any other call.
 */
package com.bravitor.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.u8.control.ControlModel;
import com.u8.control.MutilChannelPackageUtils;
import com.u8.control.PackageUtils;
import com.u8.control.PreferenceUtils;
import com.u8.control.PrivacyDialog;
import com.u8.control.RequestCallback;
import com.u8.control.SignUtils;
import com.u8.control.WebviewActivity;
import com.u8.sdk.SdkConfig;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mi login fills the mi* fields and the backend login reply fills the yd* fields. Later order and
 * role requests read these fields, so calls made before login send empty strings.
 */
public class BraviTorSDK {

	private String notifyUrl = "";

	private static BraviTorSDK instance;

	private Activity activity;

	/**
	 * Dereferenced by initXiaomi, logout and a successful reportLogin, so it must be set by
	 * initSDK before any of them run.
	 */
	public YDCallBack mYDCallBack;

	private String ydUid = "";
	private String ydUserName = "";
	private String ydOpenId = "";
	private String miUserId = "";
	private String miNickName = "";
	private String miSessionId = "";

	/**
	 * Stays null until deviceActiveAndInitXiaomi or handler message 2 builds it; getExtInfo layers
	 * per-request fields on top of it.
	 */
	public String ext;
	private String xmOrderId = "";

	private BraviTorSDK() {
		// do nothing
	}

	/**
	 * Created lazily on the first call; every later call returns the same object.
	 */
	public static BraviTorSDK getInstance() {
		if (null == instance) {
			instance = new BraviTorSDK();
		}
		return instance;
	}

	/**
	 * 初始化SDK
	 */
	public void initSDK(Activity mactivity, YDCallBack ydCallBack) {
		this.activity = mactivity;
		this.mYDCallBack = ydCallBack;

		// The native library and config are loaded before anything reads SdkConfig or preferences
		// below.
		PackageUtils.loadLibrary(activity);

		SdkConfig.initConfig(activity);
		PreferenceUtils.initPreferenceUtils(activity);

		// Created before the consent check because deviceActiveAndInitXiaomi, the login listener
		// and the dialog's agree button all post to it. Code 1 reports a finished Mi login, code 2
		// rebuilds ext and sends activation, code 3 follows consent.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						reportLogin();
						break;
					case 2:
						ext = PackageUtils.buildExt(activity);
						deviceActive();
						break;
					case 3:
						deviceActiveAndInitXiaomi();
						break;

					default:
						break;
				}
			}
		};

		// Only the first run, or any run before consent, shows the dialog; after that startup
		// continues directly.
		if (!PreferenceUtils.getPrefBoolean("is_agree", false)) {
			showPrivacyDialog(activity);
		} else {
			deviceActiveAndInitXiaomi();
		}

	}

	public void deviceActiveAndInitXiaomi() {
		initXiaomi();
		PackageUtils.initMiitHelper(activity);
		// Activation is sent once per install: the flag is set only in the request's onSuccess, so
		// a failed request is retried on the next launch. The 1500 ms delay postpones the ext
		// build and request.
		if (!PreferenceUtils.getPrefBoolean("is_device_active", false)) {
			handler.sendEmptyMessageDelayed(2, 1500);
		} else {
			// Already activated, so ext is built at once without a request.
			ext = PackageUtils.buildExt(activity);
		}
	}

	public void initXiaomi() {
		// Uses the application-level context held in YDApplication.ydApplication, which must
		// already be set.
		MiPushClient.registerPush(YDApplication.ydApplication, SdkConfig.XIAOMI_APPID, SdkConfig.XIAOMI_APPKEY);
		MiPushClient.setUserAccount(YDApplication.ydApplication, "demo_account", null);
		MiCommplatform.getInstance().onUserAgreed(activity);
		// Reported unconditionally once the calls above return.
		mYDCallBack.onInitResult("init success");
	}

	/**
	 * 在游戏的Activity 的 onDestroy 中调用
	 */
	public void onDestroy() {
	}

	private void deviceActive() {
		// The activation body is an empty JSON object. The sign is computed over the raw content
		// and ext, and the encoded values are what get sent.
		String content = "{}";
		Map<String, String> params = new HashMap<String, String>();
		try {
			params.put("appID", YDAccount.ydAppId);
			params.put("json", URLEncoder.encode(content, "UTF-8"));
			params.put("ext", URLEncoder.encode(getExtInfo(ext), "UTF-8"));
			params.put("sign", URLEncoder.encode(SignUtils.getSign(YDAccount.ydAppId, content, getExtInfo(ext), YDAccount.ydOpenKey), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.e("hz", "ext:" + getExtInfo(ext));
		ControlModel.getInstance().getRequest(SdkConfig.ACTIONG_DEVICE_ACTIVE, PackageUtils.mapToString(params), new RequestCallback() {
			@Override
			public void onSuccess(String content) {
				PreferenceUtils.setPrefBoolean("is_device_active", true);
				Log.e("hz", "content:" + content);
			}

			@Override
			public void onFail(String error) {
			}
		});
	}



	/**
	 * 支付
	 * 获取订单号
	 */

	public void pay(String orderId, String orderName, String userId, String productNo, int price, String reParams) {
		// Stores the price keyed by the game's order id so the order callback can read it back
		// through cpOrderNo. For example, pay("A1", …, 600, …) stores A1→600.
		PreferenceUtils.setPrefInt(orderId, price);
		// Held in a field for payXm, so a second pay call before the order reply replaces the
		// name.
		cpProductName = orderName;
		getPayOrderId(orderId, productNo, price, reParams);
	}

	private void getPayOrderId(String orderId, String productNo, int price, String reParams) {
		JSONObject jsonContent = new JSONObject();
		try {
			jsonContent.put("orderNo", orderId);
			jsonContent.put("openUserId", miUserId);
			jsonContent.put("nickName", miNickName);
			jsonContent.put("productNo", productNo);
			jsonContent.put("appCode", "0");
			jsonContent.put("amount", price + "");
			jsonContent.put("simpleCode", SdkConfig.CHANNEL);
			jsonContent.put("uid", ydUid);
			jsonContent.put("reservedParams", reParams);
			// role_info is saved by onEventCreateRole; zoneId and roleId are added only when those
			// keys exist there.
			String userInfo = PreferenceUtils.getPrefString("role_info", "");
			if (!TextUtils.isEmpty(userInfo)) {
				JSONObject contentObj = new JSONObject(userInfo);
				if (contentObj.has("zoneid")) {
					jsonContent.put("zoneId", contentObj.getInt("zoneid"));
					Log.e("hz", "submitOrder zoneId:" + contentObj.getInt("zoneid"));
				}
				if (contentObj.has("roleid")) {
					jsonContent.put("roleId", contentObj.getString("roleid"));
					Log.e("hz", "submitOrder roleId:" + contentObj.getString("roleid"));
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		String content = jsonContent.toString();
		Map<String, String> params = new HashMap<String, String>();
		try {
			params.put("appID", YDAccount.ydAppId);
			params.put("json", URLEncoder.encode(content, "UTF-8"));
			params.put("ext", URLEncoder.encode(getExtInfo(ext), "UTF-8"));
			params.put("sign", URLEncoder.encode(SignUtils.getSign(YDAccount.ydAppId, content, getExtInfo(ext), YDAccount.ydOpenKey), "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		ControlModel.getInstance().getRequest(SdkConfig.ACTIONG_GETORDER, PackageUtils.mapToString(params), new RequestCallback() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject contentObj = new JSONObject(content);
					String orderId = contentObj.getString("orderNo");
					// Falls back to 0 when no price was stored for that cpOrderNo, which yields an
					// amount of 0.
					int price = PreferenceUtils.getPrefInt(contentObj.getString("cpOrderNo"), 0);
					// The backend's order number, not the game's, becomes the CP order id passed
					// to MiCommplatform.
					payXm(orderId, price);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(String error) {
			}
		});
	}

	private void payXm(String orderId, int cpPrice) {
		double price = cpPrice;
		Log.e("hz","price = "+price);
		Log.e("hz","price/100 = "+price/100);
		MiBuyInfo miBuyInfo = new MiBuyInfo();
		miBuyInfo.setCpOrderId(orderId);
		miBuyInfo.setCpUserInfo(miUserId);
		miBuyInfo.setPurchaseName(cpProductName);
		// The stored value is divided by 100 and cast to int, so 600 gives 6 and 650 gives 6.
		miBuyInfo.setAmount((int) (price / 100));
		Bundle mBundle = new Bundle();
		// These extra fields are fixed literals here, not values read from role_info.
		mBundle.putString("balance", "1000");// 用户游戏内余额（必传）
		mBundle.putString("vip", "vip0");// 用户VIP等级（必传）
		mBundle.putString("lv", "20");// 用户游戏内等级（必传）
		mBundle.putString("partyName", "猎人");// 用户所属帮派名称（必传）
		mBundle.putString("roleName", "meteor");// 用户游戏内角色名称（必传）
		mBundle.putString("roleId", "123456");// 用户游戏内ID（必传）
		mBundle.putString("serverName", "峡谷");//用户选择的服务器（必传）
		miBuyInfo.setExtraInfo(mBundle);
		MiCommplatform.getInstance().miUniPay(activity, miBuyInfo, new OnPayProcessListener() {
			@Override
			public void finishPayProcess(int code) {
				Log.e("hz", "payResult:" + code);
				// The result code is only logged; nothing is passed to mYDCallBack.
				switch (code) {
					default:
						break;
				}

			}
		});

	}


	/**
	 * 回调 onSwitchAccount 方法
	 */
	public void logout() {
		// Only notifies the game; no MiCommplatform call is made here.
		mYDCallBack.onSwitchAccount();
	}

	public void submitUserInfor(String userExtraData) {
	}

	/**
	 * 小米登录
	 */

	public void login() {
		// Before consent, login returns silently without notifying the callback.
		if (!PreferenceUtils.getPrefBoolean("is_agree", false)) {
			Log.e("hz", "login return");
			return;
		}
		Log.e("hz", "loginXm");
		MiCommplatform.getInstance().miLogin(activity, new OnLoginProcessListener() {
			@Override
			public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
				// 0 表示登录成功
				if (code == 0) {
					miUserId = accountInfo.getUid();
					miNickName = accountInfo.getNikename();
					miSessionId = accountInfo.getSessionId();
					Log.e("hz", "reportLogin: miUserId = " + miUserId + "  miNickName = " + miNickName);
					handler.sendEmptyMessage(1);
				} else if (-18006 == code) {
					Log.e("hz", "MiErrorCode ：" + code);
				} else {
					Log.e("hz", "MiErrorCode ：" + code + "cancel");
				}
			}
		});
	}

	private void reportLogin() {

		// An empty nickname is replaced by the session id before sending.
		if (TextUtils.isEmpty(miNickName)) {
			miNickName = miSessionId;
		}
		String content = "";
		Map<String, String> params = new HashMap<String, String>();
		try {
			params.put("appID", YDAccount.ydAppId);
			// Unlike the other requests, ext is placed here without URL encoding.
			params.put("ext", getExtInfo(ext));
			params.put("nickName", URLEncoder.encode(miNickName, "UTF-8"));
			params.put("simpleCode", SdkConfig.CHANNEL);
			params.put("openUserId", miUserId);
			params.put("channelId", MutilChannelPackageUtils.getChannelFromMeta());
			// getSign16 signs the map string while nickName is encoded once; nickName is then
			// encoded a second time before the body is built, and the sign is appended last.
			String sign = URLEncoder.encode(SignUtils.getSign16(PackageUtils.mapToString(params), YDAccount.ydOpenKey));
			String encodedNickName = URLEncoder.encode(params.get("nickName").toString(), "UTF-8");
			params.put("nickName", encodedNickName);
			content = PackageUtils.mapToString(params) + "&sign=" + sign;
		} catch (Exception e) {
			e.printStackTrace();
		}
		ControlModel.getInstance().toLogin(SdkConfig.ACTIONG_REPORTLOGIN, content, new RequestCallback() {
			@Override
			public void onSuccess(String content) {
				Log.e("hz", "reportLogin success");
				try {
					JSONObject contentObj = new JSONObject(content);
					// getString throws if any of these keys is missing, so a partial reply skips
					// onLoginResult entirely.
					ydUid = contentObj.getString("uid");
					ydUserName = contentObj.getString("userName");
					ydOpenId = contentObj.getString("openId");
					String authState = contentObj.getString("authState");
					String birthday = contentObj.getString("birthday");
					String age = contentObj.getString("age");
					String token = contentObj.getString("token");
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("uid", ydUid);
					jsonObject.put("key", ydUserName);
					jsonObject.put("openId", ydOpenId);
					jsonObject.put("authState", authState);
					jsonObject.put("age", age);
					jsonObject.put("token", token);
					jsonObject.put("birthday", birthday);
					// channelId in the result is SdkConfig.CHANNEL, not the meta channel sent in
					// the request.
					jsonObject.put("channelId", SdkConfig.CHANNEL);
					mYDCallBack.onLoginResult(jsonObject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(String error) {
				try {
					// Expects a JSON error with statusCode and message; any other error text only
					// prints a stack trace and shows no toast.
					JSONObject contentObj = new JSONObject(error);
					int errorCode = contentObj.getInt("statusCode");
					String message = contentObj.getString("message");
					Toast.makeText(activity, "登录异常 错误码:" + errorCode + "  错误信息:" + message + "", Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Parses the given JSON, adds or replaces YDAccountUserId and oaid, and returns the new
	 * string. If parsing fails, the input is returned unchanged.
	 */
	public String getExtInfo(String extInfo) {
		try {
			JSONObject extInfoObject = new JSONObject(extInfo);
			extInfoObject.put("YDAccountUserId", ydUid);
			extInfoObject.put("oaid", PackageUtils.oaid);
			extInfo = extInfoObject.toString();
		} catch (JSONException e) {
			Log.e("hz", "getExtInfo parse ext info error!");
		}
		return extInfo;

	}

	public void onEventCreateRole(String userInfo) {
		// Saved before the type check, so even unknown types update the zone and role ids that
		// later orders read.
		PreferenceUtils.setPrefString("role_info", userInfo);
		try {
			JSONObject contentObj = new JSONObject(userInfo);
			String type = contentObj.getString("type");
			int actionType;
			// createRole or "2" → 1, enterServer or "1" → 0, levelUp or "3" → 2; any other type
			// returns without a request.
			if (type.equals("createRole")) {
				actionType = 1;
			} else if (type.equals("enterServer")) {
				actionType = 0;
			} else if (type.equals("levelUp")) {
				actionType = 2;
			} else if (type.equals("1")) {
				actionType = 0;
			} else if (type.equals("2")) {
				actionType = 1;
			} else if (type.equals("3")) {
				actionType = 2;
			} else {
				return;
			}
			String gendertype = contentObj.getString("gender");
			int gender = 0;
			// "男" → 1, "女" → 2, anything else → 0.
			if (gendertype.equals("男")) {
				gender = 1;
			} else if (gendertype.equals("女")) {
				gender = 2;
			}
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("actionType", actionType);
			params.put("appID", YDAccount.ydAppId);
			params.put("openId", ydOpenId);
			params.put("uid", ydUid);
			// Missing or non-numeric required keys throw, are caught below and logged, and no
			// request is sent.
			params.put("zoneId", contentObj.getInt("zoneid"));
			params.put("zoneName", contentObj.getString("zonename"));
			params.put("roleId", contentObj.getString("roleid"));
			params.put("roleName", contentObj.getString("rolename"));
			params.put("roleLevel", contentObj.getInt("rolelevel"));
			params.put("vipLevel", contentObj.getInt("vip"));
			params.put("gender", gender);
			params.put("powerValue", contentObj.getLong("power"));
			// rolecreatetime wins when present; otherwise only createRole (actionType 1) gets the
			// current time.
			if (contentObj.has("rolecreatetime")) {
				params.put("createRoleTimestamp", contentObj.getLong("rolecreatetime"));
			} else if (actionType == 1) {
				params.put("createRoleTimestamp", System.currentTimeMillis());
			}
			params.put("channelId", MutilChannelPackageUtils.getChannelFromMeta() + MutilChannelPackageUtils.getChannelFromMeta(activity));
			params.put("ext", getExtInfo(ext));
			// The sign covers zoneName and roleName before they are URL-encoded on the next two
			// lines.
			String sign = URLEncoder.encode(SignUtils.getSign16(PackageUtils.mapToString(params), YDAccount.ydOpenKey));
			params.put("zoneName", URLEncoder.encode(params.get("zoneName").toString(), "UTF-8"));
			params.put("roleName", URLEncoder.encode(params.get("roleName").toString(), "UTF-8"));
			Log.e("hz", "CREATE_ROLE:" + PackageUtils.mapToString(params));
			ControlModel.getInstance().getRequest(SdkConfig.ACTIONG_CREATE_ROLE, PackageUtils.mapToString(params) + "&sign=" + sign, new RequestCallback() {
				@Override
				public void onSuccess(String content) {
					Log.e("hz", "content:" + content);
				}

				@Override
				public void onFail(String error) {
				}
			});
		} catch (Exception e1) {
			Log.e("hz", "createRole error!");
		}
	}

	/**
	 * Null until initSDK assigns it.
	 */
	static public Handler handler;
	private String cpProductName = "";

	/**
	 * context is cast to Activity below, so an Activity must be passed.
	 */
	private void showPrivacyDialog(Context context) {
		PrivacyDialog privacyDialog = new PrivacyDialog(context);
		privacyDialog.setOnClickListener(new PrivacyDialog.OnClickListener() {
			@Override
			public void onProtocol() {
				Intent i = new Intent(activity, WebviewActivity.class);
				// Opens WebviewActivity with the configured agreement URL, or with a fixed
				// fallback URL when the config is empty.
				if (TextUtils.isEmpty(SdkConfig.ACTION_AGREEMENT_URL)) {
					i.putExtra("url", "https://user.sdkvendor.example/help/payment-agreement.html");
				} else {
					i.putExtra("url", SdkConfig.ACTION_AGREEMENT_URL);
				}
				activity.startActivityForResult(i, 2);
			}

			@Override
			public void onPrivacy() {
				Intent i = new Intent(activity, WebviewActivity.class);
				if (TextUtils.isEmpty(SdkConfig.ACTION_YINSI_URL)) {
					i.putExtra("url", "https://user.sdkvendor.example/help/private-policy.html");
				} else {
					i.putExtra("url", SdkConfig.ACTION_YINSI_URL);
				}
				activity.startActivityForResult(i, 2);
			}

			@Override
			public void onRefuse() {
				// Refusing closes the activity and kills the process, so the game cannot run
				// without consent.
				activity.finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}

			@Override
			public void onAgree(boolean check) {
				// Agreeing counts only with the box checked. Code 3 is posted before the flag is
				// saved, but the handler runs it later on the main looper.
				if (!check) {
					Toast.makeText(activity, "请勾选用户协议和隐私协议", Toast.LENGTH_LONG).show();
				} else {
					privacyDialog.dismiss();
					handler.sendEmptyMessage(3);
					PreferenceUtils.setPrefBoolean("is_agree", true);
				}
			}

			@Override
			public void onBackPressed() {
				Log.e("hz", "onBackPressed");

			}
		});
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
		WindowManager.LayoutParams p = privacyDialog.getWindow().getAttributes(); //获取对话框当前的参数值
		// The dialog gets 90% of the display width, for example 1080 px → 972 px.
		p.width = (int) (display.getWidth() * 0.9);//宽度设置为屏幕的0.9
		privacyDialog.getWindow().setAttributes(p);//设置生效
		privacyDialog.show();
	}
}
