/*
 * Builds a signed statistics report from the channel, user, device and start-time stores and sends
 * it as a GET through RetryHttpClient. The single shared instance keeps no state of its own, so
 * each report call reads the current values afresh.
 */
package prj.iyinghun.platform.sdk.statistics;

import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.TimeUtil;
import prj.iyinghun.platform.sdk.data.StartGameTimeStore;
import prj.iyinghun.platform.sdk.manager.ApiUrls;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.network.RetryHttpClient;

/**
 * The share-app statistics report, sent when the game exits.
 */
public final class StatisticsReporter {

	private static final StatisticsReporter instance = new StatisticsReporter();

	public static StatisticsReporter getInstance() {
		return instance;
	}

	public void report() {
		ChannelManager channelManager = ChannelManager.getInstance();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app_id", channelManager.getAppID());
		map.put("game_id", channelManager.getGameID());
		map.put("channel_id", channelManager.getChannelID());
		map.put("uid", UserInfo.getInstance().getUid());
		map.put("device_id", channelManager.getDeviceId());
		map.put("start_time", StartGameTimeStore.getInstance().getStartGameTime());
		map.put("time", TimeUtil.unixTimeString());
		// The sign is computed before its own key is added, so it covers exactly the seven fields
		// put above.
		map.put("sign", MyCommon.getSign(map));
		// MyCommon.getMapString turns the map into a parameter string, which is wrapped in
		// RequestParams for the request.
		RetryHttpClient.getWithRetry(ApiUrls.Endpoints.fxAppStatUrl, new RequestParams(MyCommon.getMapString(map)), 0);
	}
}
