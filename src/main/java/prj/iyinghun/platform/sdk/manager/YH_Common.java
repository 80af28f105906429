/*
 * Carries out the SDK's account, payment, reporting and page calls, answering the game through
 * ICallback status codes. init must run first: it stores the Activity that setScreenOrientation
 * and getActivity use, loads ChannelManager, checks the app id and config JSON, and copies config
 * keys into ChannelManager. Only then does it start the H5 cache and the channel SDK. Login,
 * payment and lifecycle calls are relayed to ChannelSdk, and role reports go to ChannelManager,
 * BnBindManager and ChannelSdk in turn.
 */
package prj.iyinghun.platform.sdk.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;

import com.jaltano.h5sdk.cache.CacheWebViewBaseClient;
import com.jaltano.h5sdk.cache.CacheWebViewManager;
import com.jaltano.h5sdk.iapi.H5IPageLoader;
import com.jaltano.h5sdk.webview.MyWebView;

import java.util.HashMap;

import org.json.JSONObject;

import channel.ChannelSdk;
import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.data.StartGameTimeStore;
import prj.iyinghun.platform.sdk.iapi.ICallback;

/**
 * The SDK's work behind YH_Platform: it joins the platform's parts and the channel's SDK.
 * Status codes: 1/2 init ok/failed, 3/4 login ok/failed, 5 logout, 16/17 register ok/failed,
 * 27/28 exit confirmed / game must confirm, 32 pay ok, 33/34/37 pay failed/cancelled/refused.
 */
@SuppressLint("StaticFieldLeak")
public class YH_Common {

	private static final YH_Common instance = new YH_Common();

	/**
	 * Static so getActivity works without the instance; it holds the Activity from the last init
	 * call.
	 */
	private static Activity activity;

	public static YH_Common getInstance() {
		return instance;
	}

	public static Activity getActivity() {
		return activity;
	}

	public void init(Activity act, int orientation, boolean debug, String config, ICallback callback) {
		activity = act;
		Log.setDebug(debug);
		ChannelManager channelManager = ChannelManager.getInstance();
		channelManager.init(act);
		// Depends on the field set at the top of init, and runs before the app id check, so the
		// orientation is applied even when init then fails.
		setScreenOrientation(orientation);
		// app_id comes from ChannelManager's init above; an empty value stops init with status 2
		// before the config is parsed.
		if (TextUtils.isEmpty(channelManager.getAppID())) {
			callback.onFinished(2, MyCommon.jsonMsg("初始化失败, 缺少 app_id"));  // 2: init failed
			return;
		}
		StartGameTimeStore.getInstance().getStartGameTime();  // the game starts here; the exit report sends this time
		JSONObject initData;
		try {
			// A null or empty config parses as {}, so the opt reads below give empty values
			// instead of failing; malformed text gives status 2.
			initData = new JSONObject(TextUtils.isEmpty(config) ? "{}" : config);
		} catch (Exception e) {
			callback.onFinished(2, MyCommon.jsonMsg("初始化失败, 配置错误"));  // 2: init failed
			return;
		}
		channelManager.setInitData(initData);
		channelManager.setGameSpiritUrl(initData.optString("game_spirit_url"));
		channelManager.setToBnAppKey(initData.optString("to_bn_app_key"));
		// optJSONArray gives null when replace_h5_url is absent or not an array, and that null is
		// what ChannelManager then holds.
		channelManager.setReplaceH5Url(initData.optJSONArray("replace_h5_url"));
		channelManager.setSwitchChannel(initData.optBoolean("switch_channel"));
		CacheWebViewManager.getInstance().init(act);
		CacheWebViewBaseClient.init();
		ChannelSdk.getInstance().init(act);
		// The parsed config itself is the success payload.
		callback.onFinished(1, initData);  // 1: init ok
	}

	public void setScreenOrientation(int orientation) {
		activity.setRequestedOrientation(orientation);
	}

	public void login(Activity act, final ICallback callback) {
		ChannelSdk.getInstance().login(act, new ChannelSdk.Callback() {
			@Override
			public void onResult(int code, String msg, JSONObject data) {
				// Any non-zero channel code is a failure, and the channel's message becomes the
				// status 4 payload.
				if (code != 0) {
					callback.onFinished(4, MyCommon.jsonMsg(msg));  // 4: login failed
					return;
				}
				UserInfo.getInstance().setUid(data.optString("uid"));
				callback.onFinished(3, data);  // 3: login ok
				// Runs after the uid is stored and the game has had status 3, so the sync sees the
				// new uid.
				BnBindManager.getInstance().syncBindInfo();
			}
		});
	}

	/**
	 * The game server's answer to a login: {"ret":1,"msg":"","content":{"uid":"..."}}.
	 */
	public void onLoginRsp(String response, ICallback callback) {
		try {
			JSONObject json = new JSONObject(response);
			// Only ret 1 is success; a missing content object or uid throws into the catch and
			// gives status 4. Example: {"ret":0,"msg":"x"} gives status 4 with message x, and
			// without msg the default text is used.
			if (json.optInt("ret") == 1) {
				String uid = json.getJSONObject("content").getString("uid");
				UserInfo.getInstance().setUid(uid);
				callback.onFinished(3, new JSONObject().put("uid", uid));  // 3: login ok
			} else {
				callback.onFinished(4, MyCommon.jsonMsg(json.optString("msg", "登录失败")));  // 4: login failed
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.onFinished(4, MyCommon.jsonMsg("登录失败"));  // 4: login failed
		}
	}

	public void logout(Activity act, ICallback callback) {
		ChannelSdk.getInstance().logout();
		// getUid returns an empty string from here until the next login.
		UserInfo.getInstance().setUid("");
		callback.onFinished(5, null);  // 5: logout
	}

	public void buy(Activity act, HashMap<String, Object> map, final ICallback callback) {
		// A null map, or one without price, is refused with status 37 before any order id is made.
		if (map == null || !map.containsKey("price")) {
			callback.onFinished(37, MyCommon.jsonMsg("支付参数错误, 缺少 price"));  // 37: pay refused
			return;
		}
		// The order id is the app id followed by the current millis, e.g. app id 1001 at
		// 1234567890123 gives 10011234567890123.
		final String yhOrderId = ChannelManager.getInstance().getAppID() + System.currentTimeMillis();
		// price is passed as text, so 6 becomes "6" and a null value becomes "null".
		ChannelSdk.getInstance().pay(act, yhOrderId, String.valueOf(map.get("price")), new ChannelSdk.Callback() {
			@Override
			public void onResult(int code, String msg, JSONObject data) {
				if (code == 0) {
					// Both results carry the order id, the channel code and ChannelSdk's class
					// name; on success the channel's message is replaced by a fixed one.
					callback.onFinished(32, MyCommon.jsonData("支付成功", yhOrderId, code, ChannelSdk.class.getName()));  // 32: pay ok
				} else {
					callback.onFinished(33, MyCommon.jsonData(msg, yhOrderId, code, ChannelSdk.class.getName()));  // 33: pay failed
				}
			}
		});
	}

	/**
	 * Reads the keys error, yh_order_id, code and class; missing ones print as null.
	 */
	public void onPayFail(Activity act, HashMap<String, Object> info) {
		MyCommon.showText(act, String.valueOf(info.get("error")));
		Log.e("Pay Fail , yh_order_id : " + info.get("yh_order_id") + " , code : " + info.get("code") + " , class : " + info.get("class"));
	}

	public void exit(Activity act, ICallback callback) {
		// The channel has no exit dialog, so the game must confirm.
		callback.onFinished(28, null);  // 28: game must confirm
	}

	/**
	 * Each lifecycle hook passes only its own name to ChannelSdk; the Activity, intent and result
	 * arguments are not forwarded.
	 */
	public void onCreate(Activity act) {
		ChannelSdk.getInstance().onLifecycle("onCreate");
	}

	public void onStart(Activity act) {
		ChannelSdk.getInstance().onLifecycle("onStart");
	}

	public void onResume(Activity act) {
		ChannelSdk.getInstance().onLifecycle("onResume");
	}

	public void onRestart(Activity act) {
		ChannelSdk.getInstance().onLifecycle("onRestart");
	}

	public void onStop(Activity act) {
		ChannelSdk.getInstance().onLifecycle("onStop");
	}

	public void onDestroy(Activity act) {
		ChannelSdk.getInstance().onLifecycle("onDestroy");
	}

	public void onNewIntent(Activity act, Intent intent) {
		ChannelSdk.getInstance().onLifecycle("onNewIntent");
	}

	public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
		ChannelSdk.getInstance().onLifecycle("onActivityResult");
	}

	public void onWindowFocusChanged(Activity act, boolean hasFocus) {
		ChannelSdk.getInstance().onLifecycle("onWindowFocusChanged");
	}

	public void onLoginRoleInfo(Activity act, HashMap<String, Object> map) {
		updateRole(act, "loginRole", map);
	}

	public void onUploadCreateRole(Activity act, HashMap<String, Object> map) {
		updateRole(act, "createRole", map);
	}

	public void onUpdateRoleInfo(Activity act, HashMap<String, Object> map) {
		updateRole(act, "updateRole", map);
	}

	/**
	 * The same map goes to all three: ChannelManager keeps it as the role info, BnBindManager
	 * updates bind info from it, and ChannelSdk reports it under type (loginRole, createRole or
	 * updateRole).
	 */
	private void updateRole(Activity act, String type, HashMap<String, Object> map) {
		ChannelManager.getInstance().setRole_info(map);
		BnBindManager.getInstance().updateBindInfo(act, map);
		ChannelSdk.getInstance().report(type, map);
	}

	/**
	 * extra is not used; only map is reported, as buyItem.
	 */
	public void onBuyItem(Activity act, HashMap<String, Object> map, HashMap<String, Object> extra) {
		ChannelSdk.getInstance().report("buyItem", map);
	}

	/**
	 * The event name is passed straight through as the channel report type.
	 */
	public void onReportTaskEvent(Activity act, String event, HashMap<String, Object> map) {
		ChannelSdk.getInstance().report(event, map);
	}

	/**
	 * The game spirit page, in a dialog, from the init data's game_spirit_url.
	 */
	public void showGameSpirit(final Activity act) {
		String url = ChannelManager.getInstance().getGameSpiritUrl();
		// Without a game_spirit_url from init, only a toast is shown and no dialog is made.
		if (TextUtils.isEmpty(url)) {
			MyCommon.showText(act, "暂无灵珠地址");
			return;
		}
		final Dialog dialog = new Dialog(act);
		MyWebView webView = new MyWebView(act);
		CacheWebViewBaseClient client = new CacheWebViewBaseClient();
		// On a load error the dialog is closed and the error text shown, so a failed page does not
		// stay on screen.
		client.setPageLoader(new H5IPageLoader() {
			@Override
			public void onPageFinished(String pageUrl) {
				Log.d("Game Spirit Page Finished : " + pageUrl);
			}

			@Override
			public void onReceivedError(MyWebView view, int errorCode, String description, String failingUrl) {
				MyCommon.showText(act, description);
				dialog.dismiss();
			}
		});
		// The client is attached before the load starts, so the page loader hears this load's
		// finish or error.
		webView.setWebViewClient(client);
		dialog.setContentView(webView);
		dialog.show();
		// The load goes through CacheWebViewManager, which init set up, rather than
		// webView.loadUrl directly.
		CacheWebViewManager.getInstance().loadUrl(webView, url);
	}
}
