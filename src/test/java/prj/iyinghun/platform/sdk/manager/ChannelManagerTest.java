/*
 * Checks the ids and config values that ChannelManager reads from the settings shipped with the
 * test app, and how its boolean flags follow the SDK config. The second test replaces the
 * sdkConfig field through TestSupport.set, which lets it try other flag values without other
 * settings files.
 */
package prj.iyinghun.platform.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import prj.iyinghun.platform.sdk.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ChannelManagerTest {

    private final ChannelManager manager = ChannelManager.getInstance();
    private Activity activity;

    @Before
    public void setUp() {
        activity = TestSupport.newActivity();
        manager.init(activity);
    }

    @Test
    public void idsAndConfigComeFromTheShippedSettings() {
        assertEquals("1001", manager.getAppID());
        assertEquals("2001", manager.getGameID());
        assertEquals("1", manager.getChannelID());
        assertEquals("demo", manager.getChannelConfig(activity, "channel_name"));
        // Unknown keys give "" rather than null, for the channel config and the channel XML alike.
        assertEquals("", manager.getChannelConfig(activity, "missing"));
        assertEquals("true", manager.getSDKConfig(activity, "IS_FX_GAME"));
        assertEquals("3001", manager.getChannelXml(activity, "bn_app_id"));
        assertEquals("", manager.getChannelXml(activity, "missing"));
        // Switching the channel changes the reported channel id from 1 to 2.
        manager.setSwitchChannel(true);
        assertEquals("2", manager.getChannelID());
    }

    @Test
    public void flagsFollowTheSdkConfig() {
        assertFalse(manager.isPurePlatform());
        assertTrue(manager.isFxGame());
        assertFalse(manager.isChannelB());
        assertTrue(manager.isRequestYh());

        // "TRUE" still counts as true, so the comparison ignores case, while "no" counts as false.
        // Once pure BN is set, requests no longer go out.
        TestSupport.set(manager, "sdkConfig", "{\"IS_PURE_BN\":\"true\",\"IS_FX_GAME\":\"no\",\"IS_CHANNEL_B\":\"TRUE\"}");
        assertTrue(manager.isPurePlatform());
        assertFalse(manager.isFxGame());
        assertTrue(manager.isChannelB());
        assertFalse(manager.isRequestYh());

        // Without the share-app flag, requests go out unless the app is pure platform or switched.
        TestSupport.set(manager, "sdkConfig", "{\"IS_FX_GAME\":\"false\"}");
        assertTrue(manager.isRequestYh());
        manager.setSwitchChannel(true);
        assertFalse(manager.isRequestYh());
    }
}
