/*
 * Test helpers that reset the SDK's singletons and statics by reflection, build a started
 * Robolectric activity, and drive the main looper until a condition holds. The resets run before
 * each new activity is built, so no singleton carries a context, device data or flags from an
 * earlier test into the next one.
 */
package prj.iyinghun.platform.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import channel.ChannelSdk;
import prj.iyinghun.platform.sdk.common.DeviceInfo;
import prj.iyinghun.platform.sdk.common.SdkInfo;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.YH_Common;

/**
 * Robolectric keeps a class's statics from test to test; the SDK's process-wide state starts afresh here.
 */
public final class TestSupport {

    /** A started activity on a device with mounted storage and an Android id, the SDK's state cleared. */
    public static Activity newActivity() {
        // These statics are nulled directly because clear skips static fields.
        setStatic(ChannelManager.class, "context", null);
        setStatic(ChannelManager.class, "deviceInfo", null);
        setStatic(DeviceInfo.class, "instance", null);
        setStatic(YH_Common.class, "activity", null);
        clear(ChannelManager.getInstance());
        clear(SdkInfo.getInstance());
        clear(ChannelSdk.getInstance());
        // UserInfo is reset through its setter to an empty uid rather than cleared by reflection.
        UserInfo.getInstance().setUid("");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A fixed non-empty Android id gives the SDK a device id to read.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        return activity;
    }

    /** Runs the main looper, with its clock, until the condition holds; fails after 20 s. */
    public static void waitFor(BooleanSupplier condition) {
        // A wall-clock deadline is checked between rounds, so a condition that never holds fails
        // after about 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            // Advancing the looper clock by 100 ms lets delayed posts run; the short sleep then
            // gives background threads time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void set(Object target, String name, Object value) {
        try {
            // The lookup uses the target's own class, so an inherited field is not found and
            // raises an AssertionError.
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void clear(Object target) {
        for (Field field : target.getClass().getDeclaredFields()) {
            // Static and final fields are left alone; booleans become false, ints zero, and every
            // other field is set to null.
            if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
                continue;
            }
            Class<?> type = field.getType();
            set(target, field.getName(), type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null);
        }
    }
}
