/*
 * Stand-in for the distribution channel's own SDK (sign-in, billing, lifecycle hooks, data reports),
 * a host that is not rebuilt here. Once initialised, it signs in a guest whose uid is computed from
 * the device's Android id ("" without one), answers every payment unpaid unless a test sets it paid,
 * has no exit dialog, and keeps the last lifecycle event and data report it was given.
 */
package channel;

import android.app.Activity;
import android.provider.Settings;
import android.text.TextUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public final class ChannelSdk {

    /** The channel's answer: code 0 is success, anything else a failure with its msg. */
    public interface Callback {
        void onResult(int code, String msg, JSONObject data);
    }

    private static final ChannelSdk instance = new ChannelSdk();

    private boolean initialized = false;
    private boolean paid = false;
    private String lastLifecycleEvent;
    private String lastReport;

    public static ChannelSdk getInstance() {
        return instance;
    }

    public void init(Activity activity) {
        initialized = true;
    }

    public void login(Activity activity, Callback callback) {
        if (!initialized) {
            callback.onResult(1, "channel not initialized", null);
            return;
        }
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            String uid = "";
            if (!TextUtils.isEmpty(androidId)) {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(androidId.getBytes("UTF-8"));
                uid = "guest_" + new BigInteger(1, digest).toString(16).substring(0, 12);
            }
            callback.onResult(0, "", new JSONObject().put("uid", uid).put("token", UUID.randomUUID().toString()));
        } catch (Exception e) {
            callback.onResult(1, String.valueOf(e), null);
        }
    }

    public void logout() {
        // A guest has no channel session to end.
    }

    /** Unpaid unless setPaid(true): no billing service is reached here. */
    public void pay(Activity activity, String orderId, String price, Callback callback) {
        if (!paid) {
            callback.onResult(2, "unpaid", null);
            return;
        }
        try {
            callback.onResult(0, "", new JSONObject().put("order_id", orderId).put("price", price));
        } catch (Exception e) {
            callback.onResult(1, String.valueOf(e), null);
        }
    }

    /** Only a test's own call sets payments paid. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void onLifecycle(String event) {
        lastLifecycleEvent = event;
    }

    public void report(String type, Map<String, Object> data) {
        lastReport = type + " " + (data == null ? "{}" : new JSONObject(data).toString());
    }

    public String getLastLifecycleEvent() {
        return lastLifecycleEvent;
    }

    public String getLastReport() {
        return lastReport;
    }
}
