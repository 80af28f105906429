/*
 * Declares the game-facing SDK surface: account and payment calls that answer through ICallback,
 * the game spirit page, and Activity lifecycle hooks for the game to forward. The nested GameInfo
 * gives the app, channel and game ids. Update takes role, purchase and event reports, with their
 * data carried as string-keyed maps.
 */
package prj.iyinghun.platform.sdk.iapi;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

/**
 * The calls a game makes into the SDK.
 */
public interface IAppStatus {

	/**
	 * orientation is a requested screen-orientation value for the Activity; config is the init
	 * JSON as text.
	 */
	void init(Activity activity, int orientation, boolean debug, String config, ICallback callback);

	void login(Activity activity, ICallback callback);

	/**
	 * response is the game server's login reply as text, parsed and answered through callback.
	 */
	void onLoginRsp(String response, ICallback callback);

	void logout(Activity activity, ICallback callback);

	void buy(Activity activity, HashMap<String, Object> map, ICallback callback);

	void exit(Activity activity, ICallback callback);

	void showGameSpirit(Activity activity);

	void onCreate(Activity activity);

	void onStart(Activity activity);

	void onResume(Activity activity);

	void onRestart(Activity activity);

	void onStop(Activity activity);

	void onDestroy(Activity activity);

	void onNewIntent(Activity activity, Intent intent);

	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

	void onWindowFocusChanged(Activity activity, boolean hasFocus);

	interface GameInfo {
		String getAppID();

		String getChannelID();

		String getGameID();
	}

	/**
	 * Reports about the player's roles and actions; none of these methods return a result.
	 */
	interface Update {
		void onLoginRoleInfo(Activity activity, HashMap<String, Object> map);

		void onUpdateRoleInfo(Activity activity, HashMap<String, Object> map);

		void onUploadCreateRole(Activity activity, HashMap<String, Object> map);

		void onBuyItem(Activity activity, HashMap<String, Object> map, HashMap<String, Object> extra);

		void onReportTaskEvent(Activity activity, String event, HashMap<String, Object> map);
	}
}
