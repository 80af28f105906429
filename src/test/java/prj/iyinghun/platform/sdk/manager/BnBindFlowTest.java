/*
 * Drives the BN account sync through real logins against the local HTTPS server. Each test seeds
 * or clears the bind info kept in the "1001" preferences under the current uid. It then logs in
 * again and waits until the sync rewrites that info or logs its failure. setUp logs in once to get
 * a uid, and only after that sets the BN app key.
 */
package prj.iyinghun.platform.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import platform.PlatformServer;
import prj.iyinghun.platform.sdk.TestSupport;
import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.YH_Platform;

/** The BN account sync that login starts, against the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BnBindFlowTest {

    private Activity activity;
    private String uid;

    @Before
    public void setUp() throws Exception {
        PlatformServer.start();
        activity = TestSupport.newActivity();
        YH_Platform.getInstance().init(activity, YH_Platform.PORTRAIT, true, "", (status, result) -> { });
        YH_Platform.getInstance().login(activity, (status, result) -> { });
        uid = UserInfo.getInstance().getUid();
        ChannelManager.getInstance().setToBnAppKey("bn_key");
    }

    private JSONObject loginAndWaitForBindInfo(String expected) throws Exception {
        YH_Platform.getInstance().login(activity, (status, result) -> { });
        TestSupport.waitFor(() -> BnBindManagerTest.saved(activity, uid).contains(expected));
        return new JSONObject(BnBindManagerTest.saved(activity, uid));
    }

    private void save(String info) {
        // commit() writes synchronously, so the login that follows already sees this value; "" is
        // also what saved() returns when nothing is stored.
        activity.getSharedPreferences("1001", Context.MODE_PRIVATE).edit().putString(uid, info).commit();
    }

    @Test
    public void loginRegistersAndBindsANewAccount() throws Exception {
        // Only requests made after this point are compared, which leaves out what setUp's login
        // sent.
        int before = PlatformServer.received().size();
        JSONObject info = loginAndWaitForBindInfo("\"isBind\":true");
        assertTrue(info.getString("user_name").startsWith("bn"));
        assertEquals(info.getString("user_id"), new JSONObject(BnBindManagerTest.sdCard().getString(uid)).getString("user_id"));
        // Each record is "host path?query body", and cutting at the second space keeps "host
        // path". For example, "oauth.gamesdk.example /bnuser/bind bnUid=100001" becomes
        // "oauth.gamesdk.example /bnuser/bind".
        List<String> paths = PlatformServer.received().subList(before, PlatformServer.received().size()).stream()
                .map(r -> r.substring(0, r.indexOf(' ', r.indexOf(' ') + 1))).collect(Collectors.toList());
        assertEquals("[oauth.bindsdk.example /user/quickRegV3, oauth.bindsdk.example /user/userRegV3, oauth.gamesdk.example /bnuser/bind]", paths.toString());
    }

    @Test
    public void aTakenNameGivesStatus17AndSavesNothing() throws Exception {
        loginAndWaitForBindInfo("\"isBind\":true");
        save("");
        // The server derives the guest name from the device id, so the same device gets the name
        // it registered above again. userRegV3 then reports that name as taken, and nothing is
        // saved.
        YH_Platform.getInstance().login(activity, (status, result) -> { });
        TestSupport.waitFor(() -> ShadowLog.getLogsForTag("YH_SDK").stream().anyMatch(l -> l.msg.equals("BnSignUp Fail , Msg : 用户名已存在")));
        assertEquals("", BnBindManagerTest.saved(activity, uid));

        // Incomplete info is removed from the SD card copy too before the sync registers again
        save("{\"isBind\":true,\"user_id\":\"\",\"user_name\":\"x\"}");
        YH_Platform.getInstance().login(activity, (status, result) -> { });
        // ShadowLog keeps every entry of the test, so the wait needs a second matching line rather
        // than any match.
        TestSupport.waitFor(() -> ShadowLog.getLogsForTag("YH_SDK").stream().filter(l -> l.msg.equals("BnSignUp Fail , Msg : 用户名已存在")).count() == 2);
        assertEquals("", BnBindManagerTest.saved(activity, uid));
        assertFalse(BnBindManagerTest.sdCard().has(uid));
    }

    @Test
    public void aRefusedBindIsSavedUnbound() throws Exception {
        save("{\"isBind\":false,\"user_id\":\"999\",\"user_name\":\"x\",\"pass\":\"y\"}");
        // The seed has no app_id, so seeing app_id appear shows that the sync has written the info
        // back, still unbound and with the seeded user_id.
        JSONObject info = loginAndWaitForBindInfo("\"app_id\":\"1001\"");
        assertEquals("false 999", info.getBoolean("isBind") + " " + info.getString("user_id"));
    }

    @Test
    public void incompleteInfoIsRemovedAndTheSyncRegistersAgain() throws Exception {
        save("{\"isBind\":true,\"user_id\":\"\",\"user_name\":\"x\"}");
        // The server issues user ids from 100001 upward, so an id that starts with 1 marks a fresh
        // registration rather than the empty seeded id.
        JSONObject info = loginAndWaitForBindInfo("\"isBind\":true,\"user_id\":\"1");
        assertTrue(info.getString("pass").length() > 0);
    }
}
