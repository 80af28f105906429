/*
 * Robolectric tests of YH_Platform's public calls: init, login and logout, game-server login
 * replies, purchase, exit with its confirm dialog and statistics report, lifecycle forwarding and
 * role reports. Each callback is stored as "status result" in results, and last() runs the main
 * looper before reading the newest entry, so callbacks posted to the main thread are counted.
 * ChannelSdk exposes the paid flag, the last lifecycle event and the last report, which lets the
 * tests check what reached the channel, and PlatformServer lists the requests it received.
 */
package prj.iyinghun.platform.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import channel.ChannelSdk;
import platform.PlatformServer;
import prj.iyinghun.platform.sdk.common.SdkInfo;
import prj.iyinghun.platform.sdk.data.StartGameTimeStore;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.ChannelManager;

@RunWith(RobolectricTestRunner.class)
public class YH_PlatformTest {

    private final YH_Platform platform = YH_Platform.getInstance();
    private final List<String> results = new ArrayList<>();
    /**
     * Joins status and result with a space, for example "5 null" for logout, whose result is null.
     */
    private final ICallback callback = (status, result) -> results.add(status + " " + result);
    private Activity activity;

    @Before
    public void setUp() {
        activity = TestSupport.newActivity();
    }

    private String last() {
        // Posted callbacks must run first, or the newest entry could come from an earlier call.
        shadowOf(Looper.getMainLooper()).idle();
        return results.get(results.size() - 1);
    }

    private void init(String config) {
        platform.init(activity, YH_Platform.LANDSCAPE, true, config, callback);
    }

    @Test
    public void initAppliesOrientationAndInitData() {
        // The config sets the spirit URL, app key, channel switch and one replacement rule, and
        // each is read back from ChannelManager below.
        init("{\"game_spirit_url\":\"https://h5.example/spirit.html\",\"to_bn_app_key\":\"k1\",\"switch_channel\":true,"
                + "\"replace_h5_url\":[{\"intercept\":\"a.png\",\"replace\":\"https://h5.example/b.png\"}]}");
        // Status 1 with a JSON object is the expected success answer.
        assertTrue(last().startsWith("1 {"));
        assertEquals(YH_Platform.LANDSCAPE, activity.getRequestedOrientation());
        // The start-time file gains an entry under app id 1001, which comes from the settings
        // rather than from this config.
        assertTrue(StartGameTimeStore.readStartGameTimeFile().has("1001"));
        ChannelManager manager = ChannelManager.getInstance();
        assertEquals("https://h5.example/spirit.html k1 true a.png", manager.getGameSpiritUrl() + " " + manager.getToBnAppKey() + " "
                + manager.getSwitchChannel() + " " + manager.getReplaceH5Url().optJSONObject(0).optString("intercept"));
        assertEquals("2", platform.getChannelID());
    }

    @Test
    public void initFailsOnBadConfigOrMissingAppId() {
        // Malformed JSON fails with status 2.
        init("{bad");
        assertTrue(last().startsWith("2 "));
        // Empty Properties remove app_id, so even an empty config fails with the message naming
        // app_id.
        TestSupport.set(SdkInfo.getInstance(), "settings", new Properties());
        init("");
        assertEquals("2 {\"msg\":\"初始化失败, 缺少 app_id\"}", last());
    }

    @Test
    public void loginSetsTheUidAndLogoutClearsIt() throws Exception {
        platform.login(activity, callback);
        // Before init the call answers with status 4 and "channel not initialized".
        assertEquals("4 {\"msg\":\"channel not initialized\"}", last());
        init("");
        platform.login(activity, callback);
        // Drops the single-digit status and its space so the JSON result can be parsed.
        JSONObject result = new JSONObject(last().substring(2));
        // With the Android id set by TestSupport, the uid is a guest id and extra repeats it.
        assertTrue(result.getString("uid").startsWith("guest_"));
        assertEquals(result.getString("uid"), result.getString("extra"));
        assertEquals(result.getString("uid"), UserInfo.getInstance().getUid());

        // With an empty Android id, both uid and extra are expected to be "bn".
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        platform.login(activity, callback);
        result = new JSONObject(last().substring(2));
        assertEquals("bn bn", result.getString("uid") + " " + result.getString("extra"));

        platform.logout(activity, callback);
        assertEquals("5 null", last());
        assertEquals("", UserInfo.getInstance().getUid());
    }

    @Test
    public void gameServerLoginAnswers() {
        // ret 1 counts as success: the content object is passed on with status 3 and its uid is
        // stored.
        platform.onLoginRsp("{\"ret\":1,\"content\":{\"uid\":\"u7\"}}", callback);
        assertEquals("3 {\"uid\":\"u7\"}", last());
        assertEquals("u7", UserInfo.getInstance().getUid());
        // Any other ret passes msg on with status 4, and text that is not JSON also ends in status
        // 4.
        platform.onLoginRsp("{\"ret\":0,\"msg\":\"bad token\"}", callback);
        assertEquals("4 {\"msg\":\"bad token\"}", last());
        platform.onLoginRsp("oops", callback);
        assertTrue(last().startsWith("4 "));
    }

    @Test
    public void buyIsUnpaidUnlessTheTestPays() {
        init("");
        HashMap<String, Object> order = new HashMap<>();
        order.put("price", 6);
        platform.buy(activity, order, callback);
        // Without payment the answer is status 33 with msg unpaid and an order id of 1001 followed
        // by digits, and a toast repeats the msg.
        assertTrue(last().matches("33 \\{\"msg\":\"unpaid\",\"yh_order_id\":\"1001\\d+\".*"));
        assertEquals("unpaid", ShadowToast.getTextOfLatestToast());

        // An order without price fails with status 37, and a toast names the missing field.
        platform.buy(activity, new HashMap<>(), callback);
        assertEquals("37 {\"msg\":\"支付参数错误, 缺少 price\"}", last());
        assertEquals("支付参数错误, 缺少 price", ShadowToast.getTextOfLatestToast());

        // Counting toasts before and after proves the paid path shows none.
        int toasts = ShadowToast.shownToastCount();
        ChannelSdk.getInstance().setPaid(true);
        platform.buy(activity, order, callback);
        assertTrue(last().startsWith("32 "));
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void exitAsksTheGameAndReportsStatistics() throws Exception {
        PlatformServer.start();
        init("");
        UserInfo.getInstance().setUid("u5");
        platform.exit(activity, callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("确定要退出游戏吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        platform.exit(activity, callback);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Status 27 with a null result follows the positive button.
        assertEquals("27 null", last());
        assertEquals(2, results.size());
        // The statistics GET is sent asynchronously, so the looper and background threads run
        // until a /fxapp request with uid u5 arrives.
        TestSupport.waitFor(() -> PlatformServer.received().stream().anyMatch(r -> r.contains("/fxapp?") && r.contains("uid=u5")));
        String report = PlatformServer.received().stream().filter(r -> r.contains("uid=u5")).findFirst().get();
        // The recorded request starts with host and path, and it carries app id 1001 and a numeric
        // start_time.
        assertTrue(report, report.startsWith("tj.demo-platform.example /fxapp?") && report.contains("app_id=1001") && report.matches(".*start_time=\\d+.*"));
    }

    @Test
    public void lifecycleAndReportsReachTheChannel() throws Exception {
        init("");
        ChannelSdk channel = ChannelSdk.getInstance();
        // Each lifecycle call is forwarded, so the channel's last event matches the method name.
        platform.onCreate(activity);
        assertEquals("onCreate", channel.getLastLifecycleEvent());
        platform.onStart(activity);
        assertEquals("onStart", channel.getLastLifecycleEvent());
        platform.onResume(activity);
        assertEquals("onResume", channel.getLastLifecycleEvent());
        platform.onRestart(activity);
        assertEquals("onRestart", channel.getLastLifecycleEvent());
        platform.onStop(activity);
        assertEquals("onStop", channel.getLastLifecycleEvent());
        platform.onNewIntent(activity, new Intent());
        assertEquals("onNewIntent", channel.getLastLifecycleEvent());
        platform.onActivityResult(activity, 1, 2, null);
        assertEquals("onActivityResult", channel.getLastLifecycleEvent());
        platform.onWindowFocusChanged(activity, true);
        assertEquals("onWindowFocusChanged", channel.getLastLifecycleEvent());
        platform.onDestroy(activity);
        assertEquals("onDestroy", channel.getLastLifecycleEvent());

        UserInfo.getInstance().setUid("u1");
        // A stored account under uid u1 in the app-id preferences lets onLoginRoleInfo write the
        // role name into it.
        activity.getSharedPreferences("1001", Context.MODE_PRIVATE).edit().putString("u1",
                "{\"isBind\":true,\"user_id\":\"b1\",\"user_name\":\"n1\",\"pass\":\"p1\",\"app_id\":\"1001\",\"game_name\":\"g\"}").commit();
        HashMap<String, Object> role = new HashMap<>();
        role.put("rn", "Hero");
        platform.onLoginRoleInfo(activity, role);
        assertEquals("loginRole {\"rn\":\"Hero\"}", channel.getLastReport());
        assertEquals(role, ChannelManager.getInstance().getRole_info());
        // The role map's "rn" value is expected to be saved as "role_name" in the account JSON.
        assertTrue(activity.getSharedPreferences("1001", Context.MODE_PRIVATE).getString("u1", "").contains("\"role_name\":\"Hero\""));
        platform.onUploadCreateRole(activity, role);
        assertEquals("createRole {\"rn\":\"Hero\"}", channel.getLastReport());
        platform.onUpdateRoleInfo(activity, role);
        assertEquals("updateRole {\"rn\":\"Hero\"}", channel.getLastReport());
        // Reports reach the channel as the report name followed by the role map as JSON.
        platform.onBuyItem(activity, role, null);
        assertEquals("buyItem {\"rn\":\"Hero\"}", channel.getLastReport());
        platform.onReportTaskEvent(activity, "task1", role);
        assertEquals("task1 {\"rn\":\"Hero\"}", channel.getLastReport());
    }
}
