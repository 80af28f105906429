/*
 * Exercises BnBindManager directly, with no server: an account string is bound for uid u1. The
 * tests then read back the JSON saved in the "1001" preferences and the copy in the
 * external-storage file. saved and sdCard are package-private so that the flow test can read the
 * same two places.
 */
package prj.iyinghun.platform.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import prj.iyinghun.platform.sdk.TestSupport;
import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.Cryptography;

@RunWith(RobolectricTestRunner.class)
public class BnBindManagerTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = TestSupport.newActivity();
        ChannelManager.getInstance().init(activity);
        UserInfo.getInstance().setUid("u1");
    }

    /**
     * Returns "" when nothing is saved for the uid, and the tests compare against "" to mean no
     * info.
     */
    static String saved(Activity activity, String uid) {
        return activity.getSharedPreferences("1001", Context.MODE_PRIVATE).getString(uid, "");
    }

    static JSONObject sdCard() throws Exception {
        // The folder name is the MD5 of a fixed string and the file is named after the app id. The
        // file holds one JSON object keyed by uid.
        File file = new File(Environment.getExternalStorageDirectory() + "/bindsdk/" + Cryptography.md5("bnBindInfo"), "1001");
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    private void bindStored() throws Exception {
        // RC4 is a symmetric stream cipher, so the stored pass must decrypt back to "secret" with
        // this same key. NO_WRAP keeps the Base64 free of line breaks inside the comma-separated
        // account string.
        Cipher rc4 = Cipher.getInstance("RC4");
        rc4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("demo_pay_sign".getBytes(StandardCharsets.UTF_8), "RC4"));
        String password = Base64.encodeToString(rc4.doFinal("secret".getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        // The fields are user id, user name and encrypted password, in that order, separated by
        // commas.
        BnBindManager.getInstance().bindStoredAccount(activity, "bn9,player9," + password);
    }

    @Test
    public void storedAccountIsSavedWithItsPassword() throws Exception {
        bindStored();
        JSONObject info = new JSONObject(saved(activity, "u1"));
        assertEquals("true bn9 player9 secret 1001", info.getBoolean("isBind") + " " + info.getString("user_id") + " "
                + info.getString("user_name") + " " + info.getString("pass") + " " + info.getString("app_id"));
        JSONObject shared = new JSONObject(sdCard().getString("u1"));
        // The shared file copy carries the user id but not the password.
        assertEquals("bn9 false", shared.getString("user_id") + " " + shared.has("pass"));
    }

    @Test
    public void incompleteAccountIsRefused() {
        // Only two of the three fields are given, so nothing may be saved.
        BnBindManager.getInstance().bindStoredAccount(activity, "bn9,player9");
        assertEquals("", saved(activity, "u1"));
    }

    @Test
    public void roleUpdatesReachTheBoundInfoOnly() throws Exception {
        bindStored();
        HashMap<String, Object> role = new HashMap<>();
        role.put("rn", "Hero");
        role.put("sid", "s1");
        role.put("sn", "Server One");
        BnBindManager.getInstance().updateBindInfo(activity, role);
        JSONObject info = new JSONObject(saved(activity, "u1"));
        assertEquals("Hero s1 Server One", info.getString("role_name") + " " + info.getString("server_id") + " " + info.getString("server_name"));
        assertTrue(sdCard().getString("u1").contains("Hero"));

        // u2 has no bound info, so the same role update must create nothing for it.
        UserInfo.getInstance().setUid("u2");
        BnBindManager.getInstance().updateBindInfo(activity, role);
        assertEquals("", saved(activity, "u2"));
    }
}
