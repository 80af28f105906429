/*
 * Drives the SDK end to end under Robolectric the way a game would. It starts a local platform
 * server and builds an Activity with mounted storage and an Android id. It then calls init, login,
 * onLoginRoleInfo, buy, showGameSpirit, exit and logout on YH_Platform in that order, printing
 * each callback's status and result through print. Where work finishes later, TestSupport.waitFor
 * blocks until PlatformServer has recorded a request containing the expected path. At the end
 * every request the server received is printed.
 */
package game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import channel.ChannelSdk;
import platform.PlatformServer;
import prj.iyinghun.platform.sdk.TestSupport;
import prj.iyinghun.platform.sdk.YH_Platform;
import prj.iyinghun.platform.sdk.iapi.ICallback;

/**
 * An example game: from a plain Activity it makes the SDK calls a game makes and prints every status
 * and result, then what the stand-ins received. Run under Robolectric:  mvn -q test -Dtest=ExampleGame
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    /**
     * Builds a callback that prefixes each answer with the call's name, so interleaved output
     * shows which SDK call produced which status.
     */
    private static ICallback print(final String call) {
        return (status, result) -> System.out.println(call + " -> status " + status + " : " + result);
    }

    @Test
    public void play() throws Exception {
        // Started before any SDK call; the waits below and the final listing both read its
        // received() requests.
        PlatformServer.start();
        // The device: mounted storage and an Android id, as on a phone.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // setup() takes the Activity through create, start and resume, so the SDK gets a live,
        // visible Activity to work with.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device-01");

        YH_Platform sdk = YH_Platform.getInstance();
        // The config JSON carries keys YH_Common.init copies into ChannelManager: to_bn_app_key,
        // game_spirit_url (opened by showGameSpirit below) and replace_h5_url, an array of
        // intercept/replace pairs.
        sdk.init(game, YH_Platform.LANDSCAPE, false, "{\"to_bn_app_key\":\"example_bn_key\","
                + "\"game_spirit_url\":\"https://h5.example/spirit/index.html\","
                + "\"replace_h5_url\":[{\"intercept\":\"spirit/logo.png\",\"replace\":\"https://h5.example/logo-v2.png\"}]}", print("init"));
        sdk.login(game, print("login"));
        // Blocks until the server has seen a request whose text contains /bnuser/bind, so the role
        // report runs only after that request.
        TestSupport.waitFor(() -> PlatformServer.received().stream().anyMatch(r -> r.contains("/bnuser/bind")));

        HashMap<String, Object> role = new HashMap<>();
        role.put("rn", "Knight");
        role.put("sid", "s1");
        role.put("sn", "Server One");
        // Through YH_Common.updateRole this stores the role, updates bind info and reports it to
        // the channel as loginRole, which getLastReport then shows.
        sdk.onLoginRoleInfo(game, role);
        System.out.println("onLoginRoleInfo -> channel report: " + ChannelSdk.getInstance().getLastReport());

        HashMap<String, Object> order = new HashMap<>();
        order.put("price", 6);
        order.put("product", "60 gems");
        // price is the only key buy checks; without it the callback gets status 37 and no channel
        // payment starts.
        sdk.buy(game, order, print("buy"));

        sdk.showGameSpirit(game);
        // The dialog showGameSpirit opened is the latest one, and its content view's first child
        // is the MyWebView it loaded the page into.
        Dialog spirit = ShadowDialog.getLatestDialog();
        WebView page = (WebView) ((ViewGroup) spirit.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("showGameSpirit -> dialog showing " + spirit.isShowing() + ", page " + shadowOf(page).getLastLoadedUrl());
        spirit.dismiss();

        sdk.exit(game, print("exit"));
        // exit answers 28, leaving confirmation to the game; idling the main looper runs posted
        // work so the latest AlertDialog exists before its positive button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for a request containing /fxapp, which comes only after the confirm click.
        TestSupport.waitFor(() -> PlatformServer.received().stream().anyMatch(r -> r.contains("/fxapp")));

        sdk.logout(game, print("logout"));
        System.out.println("platform stand-in received:");
        for (String request : PlatformServer.received()) {
            System.out.println("  " + request);
        }
    }
}
