/*
 * Public entry point of the platform SDK. A single eagerly created instance implements the app
 * status interfaces, and most methods pass their arguments straight to the YH_Common singleton.
 * Three calls add work on the way back. buy reports failed payments to YH_Common when
 * ChannelManager requests it. login fills the uid and extra fields of the login result. exit
 * either reports statistics and finishes at once, or first asks the user through a dialog posted
 * to the main thread.
 */
package prj.iyinghun.platform.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.iapi.IAppStatus;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.YH_Common;
import prj.iyinghun.platform.sdk.statistics.StatisticsReporter;

@SuppressLint({"InlinedApi"})
public class YH_Platform implements IAppStatus, IAppStatus.GameInfo, IAppStatus.Update {
   // These values equal Android's ActivityInfo constants for sensor landscape (6), sensor portrait
   // (7) and sensor (4).
   public static final int LANDSCAPE = 6;
   public static final int PORTRAIT = 7;
   public static final int SENSOR = 4;
   // Built during class initialisation, so getInstance never returns null.
   private static final YH_Platform instance = new YH_Platform();

   public static YH_Platform getInstance() {
      return instance;
   }

   @Override
   public void buy(final Activity activity, HashMap<String, Object> map, final ICallback callback) {
      YH_Common.getInstance().buy(activity, map, new ICallback() {
         @Override
         public final void onFinished(int status, JSONObject result) {
            // The caller gets the unmodified result first; any failure report to YH_Common follows
            // afterwards.
            callback.onFinished(status, result);
            if(ChannelManager.getInstance().isRequestYh()) {
               String msg = "支付失败";
               String yhOrderId = "";
               String code = "";
               String codeClass = "";
               // For status 34, and for statuses 33 and 37, each field missing from result, or
               // every field when result is null, keeps its default. Example: status 34 with
               // {"yh_order_id":"A1"} sends the default message, order id "A1", and empty code and
               // class. Any other status sends no report.
               if(status == 34) {
                  if(result != null) {
                     if(result.has("msg")) {
                        msg = result.optString("msg", "支付取消");
                     }

                     if(result.has("yh_order_id")) {
                        yhOrderId = result.optString("yh_order_id", "");
                     }

                     if(result.has("code")) {
                        code = result.optString("code", "");
                     }

                     if(result.has("class")) {
                        codeClass = result.optString("class", "");
                     }
                  }

                  YH_Common.getInstance().onPayFail(activity, getOrderInfo(msg, yhOrderId, code, codeClass));
               } else if(status == 33 || status == 37) {
                  if(result != null) {
                     if(result.has("msg")) {
                        msg = result.optString("msg", "支付失败");
                     }

                     if(result.has("yh_order_id")) {
                        yhOrderId = result.optString("yh_order_id", "");
                     }

                     if(result.has("code")) {
                        code = result.optString("code", "");
                     }

                     if(result.has("class")) {
                        codeClass = result.optString("class", "");
                     }
                  }

                  YH_Common.getInstance().onPayFail(activity, getOrderInfo(msg, yhOrderId, code, codeClass));
               }
            }

         }
      });
   }

   // Renames the message key to "error"; the other three keys keep the names they had in the
   // payment result.
   private HashMap<String, Object> getOrderInfo(String msg, String orderId, String code, String codeClass) {
      HashMap<String, Object> info = new HashMap<>();
      info.put("yh_order_id", orderId);
      info.put("error", msg);
      info.put("code", code);
      info.put("class", codeClass);
      return info;
   }

   @Override
   public void exit(final Activity activity, final ICallback callback) {
      YH_Common.getInstance().exit(activity, new ICallback() {
         @Override
         public final void onFinished(int status, JSONObject result) {
            // Status 27 finishes immediately with a null result, discarding YH_Common's result.
            // Status 28 defers to the quit dialog. Other statuses never call the caller back.
            if(status == 27) {
               if(ChannelManager.getInstance().isRequestYh()) {
                  StatisticsReporter.getInstance().report();
               }

               callback.onFinished(27, null);
            } else if(status == 28) {
               YH_Platform.this.onQuitGameView(activity, new ICallback() {
                  @Override
                  public final void onFinished(int quitStatus, JSONObject quitResult) {
                     // The caller is called back only on confirmation; cancelling the dialog just
                     // dismisses it, so no callback follows.
                     if(quitStatus == 27) {
                        if(ChannelManager.getInstance().isRequestYh()) {
                           StatisticsReporter.getInstance().report();
                        }

                        callback.onFinished(27, null);
                     }

                  }
               });
            }

         }
      });
   }

   @Override
   public String getAppID() {
      return ChannelManager.getInstance().getAppID();
   }

   @Override
   public String getChannelID() {
      return ChannelManager.getInstance().getChannelID();
   }

   @Override
   public String getGameID() {
      return ChannelManager.getInstance().getGameID();
   }

   @Override
   public void init(Activity activity, int orientation, boolean debug, String config, ICallback callback) {
      // The orientation is forwarded unchanged to YH_Common's init, along with the debug flag, the
      // config text and the callback.
      YH_Common.getInstance().init(activity, orientation, debug, config, callback);
   }

   @Override
   public void login(Activity activity, final ICallback callback) {
      YH_Common.getInstance().login(activity, new ICallback() {
         @Override
         public final void onFinished(int status, JSONObject result) {
            try {
               // A present but empty uid turns both uid and extra into "bn". A non-empty uid is
               // copied into extra. An absent uid leaves the result unchanged. A null result
               // throws inside the try and is caught.
               if(result.has("uid")) {
                  if(TextUtils.isEmpty(result.optString("uid"))) {
                     result.put("uid", "bn");
                     result.put("extra", "bn");
                  } else {
                     result.put("extra", result.optString("uid"));
                  }
               }
            } catch (Exception e) {
               e.printStackTrace();
            }

            // Runs even when the field edits above threw, so the caller always gets a callback
            // from this path.
            callback.onFinished(status, result);
         }
      });
   }

   @Override
   public void logout(Activity activity, ICallback callback) {
      YH_Common.getInstance().logout(activity, callback);
   }

   @Override
   public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
      YH_Common.getInstance().onActivityResult(activity, requestCode, resultCode, data);
   }

   @Override
   public void onBuyItem(Activity activity, HashMap<String, Object> map, HashMap<String, Object> extra) {
      YH_Common.getInstance().onBuyItem(activity, map, extra);
   }

   @Override
   public void onCreate(Activity activity) {
      YH_Common.getInstance().onCreate(activity);
   }

   @Override
   public void onDestroy(Activity activity) {
      YH_Common.getInstance().onDestroy(activity);
   }

   @Override
   public void onLoginRoleInfo(Activity activity, HashMap<String, Object> map) {
      YH_Common.getInstance().onLoginRoleInfo(activity, map);
   }

   @Override
   public void onLoginRsp(String response, ICallback callback) {
      // The response text and the callback go straight to YH_Common; nothing here parses or
      // changes them.
      YH_Common.getInstance().onLoginRsp(response, callback);
   }

   @Override
   public void onNewIntent(Activity activity, Intent intent) {
      YH_Common.getInstance().onNewIntent(activity, intent);
   }

   // Posting to the main looper builds and shows the dialog on the UI thread whatever thread exit
   // was called from.
   final void onQuitGameView(final Activity activity, final ICallback callback) {
      try {
         (new Handler(Looper.getMainLooper())).post(new Runnable() {
            @Override
            public final void run() {
               AlertDialog.Builder builder = new AlertDialog.Builder(activity);
               // The message is looked up by name at runtime; when the host package has no
               // yh_quit_hint string, the id is 0 and the dialog shows only its two buttons.
               int hintId = activity.getResources().getIdentifier("yh_quit_hint", "string", activity.getPackageName());
               if(hintId != 0) {
                  builder.setMessage(hintId);
               }

               builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                  @Override
                  public final void onClick(DialogInterface dialog, int which) {
                     dialog.dismiss();
                  }
               });
               builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                  @Override
                  public final void onClick(DialogInterface dialog, int which) {
                     dialog.dismiss();
                     // Confirming reports 27, the same status exit passes on for an immediate
                     // finish.
                     callback.onFinished(27, null);
                  }
               });
               builder.show();
            }
         });
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   @Override
   public void onReportTaskEvent(Activity activity, String event, HashMap<String, Object> map) {
      YH_Common.getInstance().onReportTaskEvent(activity, event, map);
   }

   @Override
   public void onResume(Activity activity) {
      // Lifecycle hooks such as this one pass the activity through unchanged, in the order the
      // host activity calls them.
      YH_Common.getInstance().onResume(activity);
   }

   @Override
   public void onRestart(Activity activity) {
      YH_Common.getInstance().onRestart(activity);
   }

   @Override
   public void onStart(Activity activity) {
      YH_Common.getInstance().onStart(activity);
   }

   @Override
   public void onStop(Activity activity) {
      YH_Common.getInstance().onStop(activity);
   }

   @Override
   public void onUpdateRoleInfo(Activity activity, HashMap<String, Object> map) {
      YH_Common.getInstance().onUpdateRoleInfo(activity, map);
   }

   @Override
   public void onUploadCreateRole(Activity activity, HashMap<String, Object> map) {
      YH_Common.getInstance().onUploadCreateRole(activity, map);
   }

   @Override
   public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
      YH_Common.getInstance().onWindowFocusChanged(activity, hasFocus);
   }

   @Override
   public void showGameSpirit(Activity activity) {
      YH_Common.getInstance().showGameSpirit(activity);
   }
}
