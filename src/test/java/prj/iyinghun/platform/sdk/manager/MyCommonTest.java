/*
 * Covers MyCommon's static helpers: request signing, text encoding, JSON access, version
 * comparison, the YSDK sandbox default and toasts. setUp initialises ChannelManager first, so the
 * shipped settings are loaded before any helper runs.
 */
package prj.iyinghun.platform.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import prj.iyinghun.platform.sdk.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class MyCommonTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = TestSupport.newActivity();
        ChannelManager.getInstance().init(activity);
    }

    @Test
    public void signHashesSortedPairsWithThePaySign() {
        Map<String, Object> params = new HashMap<>();
        // The keys are inserted out of order to show that the signature does not depend on map
        // iteration order.
        params.put("b", 2);
        params.put("a", 1);
        // md5("a=1b=2" + pay_sign of the settings file)
        assertEquals("60cf82d5104e60625f7f8c42671a47d3", MyCommon.getSign(params));
        params.put("n", null);
        // getMapString keeps the null-valued key; the TreeMap only fixes the order in which the
        // map is printed.
        assertEquals("{a=1, b=2, n=null}", new java.util.TreeMap<>(MyCommon.getMapString(params)).toString());
    }

    @Test
    public void textHelpers() throws Exception {
        // A space becomes %20 rather than +, * becomes %2A, and ~ stays as it is; null gives an
        // empty string.
        assertEquals("a%20b%2A~", MyCommon.percentEncode("a b*~"));
        assertEquals("", MyCommon.percentEncode(null));
        assertEquals("v", MyCommon.getJsonDataValue("{\"k\":\"v\"}", "k"));
        assertEquals("", MyCommon.getJsonDataValue("{\"k\":\"v\"}", "x"));
        // A missing key and text that is not JSON both give "" instead of throwing.
        assertEquals("", MyCommon.getJsonDataValue("not json", "k"));
        assertEquals("m", MyCommon.jsonMsg("m").getString("msg"));
        JSONObject data = MyCommon.jsonData("m", "o1", 7, "C");
        assertEquals("m o1 7 C", data.getString("msg") + " " + data.getString("yh_order_id") + " " + data.getInt("code") + " " + data.getString("class"));
    }

    @Test
    public void versionsCompareBySegment() {
        // Segments compare as numbers, so 10 beats 9 where a string compare would not. Missing
        // segments act as 0, so 1.0.0 equals 1, while 2.1.7 is above 2.1 because its third
        // segment, 7, beats 0.
        assertEquals(1, MyCommon.compareVersion("1.10", "1.9"));
        assertEquals(0, MyCommon.compareVersion("1.0.0", "1"));
        assertEquals(-1, MyCommon.compareVersion("2.1", "2.1.7"));
        assertEquals(1, MyCommon.compareVersion("2.1.7", "2.1"));
    }

    @Test
    public void sandboxLevelWithoutYsdkConfIsTwo() {
        assertEquals(2, MyCommon.getYsdkSandBox(activity));
    }

    @Test
    public void showTextToastsOnlyNonEmptyText() {
        MyCommon.showText(activity, "");
        // The main looper is idled first, so any work that showText posted there has run before
        // the toast is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
        MyCommon.showText(activity, "hello");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }
}
