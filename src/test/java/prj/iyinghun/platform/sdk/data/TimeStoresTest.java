/*
 * Tests StartGameTimeStore and PeriodTimeStore, which keep JSON files in external storage with one
 * entry per app id, so entries for other app ids survive. Files are named by the MD5 of their key,
 * and write() puts a foreign "other" entry in place before the store reads the file.
 */
package prj.iyinghun.platform.sdk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import prj.iyinghun.platform.sdk.TestSupport;
import prj.iyinghun.platform.sdk.common.Cryptography;
import prj.iyinghun.platform.sdk.manager.ChannelManager;

@RunWith(RobolectricTestRunner.class)
public class TimeStoresTest {

    @Before
    public void setUp() {
        // ChannelManager has to be initialized so the stores see app id 1001.
        ChannelManager.getInstance().init(TestSupport.newActivity());
    }

    private static File file(String key) {
        return new File(Environment.getExternalStorageDirectory() + "/samplevendor/data", Cryptography.md5(key));
    }

    private static void write(String key, String text) throws Exception {
        file(key).getParentFile().mkdirs();
        Files.write(file(key).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void startTimeIsStoredOncePerAppId() throws Exception {
        // Preloads an entry for another app id; its value is a JSON string, not a nested object.
        write("startGameTime", "{\"other\":\"{\\\"startGameTime\\\":\\\"5\\\"}\"}");
        long now = System.currentTimeMillis() / 1000;
        String first = StartGameTimeStore.getInstance().getStartGameTime();
        // No start time exists yet for 1001, so one is created from the current Unix time in
        // seconds; one second of slack covers a clock tick.
        assertTrue(Math.abs(Long.parseLong(first) - now) <= 1);
        JSONObject stored = new JSONObject(new String(Files.readAllBytes(file("startGameTime").toPath()), StandardCharsets.UTF_8));
        assertEquals("5", new JSONObject(stored.getString("other")).getString("startGameTime"));
        // The foreign entry survives, and the new one is stored as a string under 1001.
        assertEquals(first, new JSONObject(stored.getString("1001")).getString("startGameTime"));

        // Saving replaces the value that is then read back.
        StartGameTimeStore.getInstance().saveStartGameTime(new JSONObject().put("startGameTime", "123"));
        assertEquals("123", StartGameTimeStore.getInstance().getStartGameTime());
    }

    @Test
    public void periodValuesAreSavedPerAppId() throws Exception {
        // Before any file exists a missing key reads "0", yet after saving, the unknown key "c"
        // reads as empty below.
        assertEquals("0", PeriodTimeStore.getInstance().getPeriodValue("a"));
        write("periodTime", "{\"other\":\"{\\\"a\\\":9}\"}");
        PeriodTimeStore.getInstance().savePeriodTime("a", 5);
        PeriodTimeStore.getInstance().savePeriodTime("b", 6);
        assertEquals("5", PeriodTimeStore.getInstance().getPeriodValue("a"));
        assertEquals("6", PeriodTimeStore.getInstance().getPeriodValue("b"));
        assertEquals("", PeriodTimeStore.getInstance().getPeriodValue("c"));
        // The foreign entry's value is left untouched by both saves.
        assertEquals("{\"a\":9}", PeriodTimeStore.readPeriodTimeFile().getString("other"));
    }
}
