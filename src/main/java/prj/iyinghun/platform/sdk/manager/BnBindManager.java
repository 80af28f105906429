/*
 * Creates a secondary account for the current user, links it to that user on a game server, and
 * keeps a record of the link in two stores. syncBindInfo drives the flow. With no stored record,
 * it asks one endpoint for a generated name and password. BnSignUpInfoHandler passes them to
 * userRegister, BnSignUpHandler reports the result with flag 16, and bindBnUser links the account
 * and saves it. Records live in SharedPreferences named by the app id, one JSON string per user
 * id, and saveBindInfo mirrors each one without its password into a single JSON file on external
 * storage keyed by user id. updateBindInfo later adds role and server fields to a bound record,
 * and the remove methods delete a user's entry from both stores.
 */
package prj.iyinghun.platform.sdk.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.Cryptography;
import prj.iyinghun.platform.sdk.common.HttpParam;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.RC4;
import prj.iyinghun.platform.sdk.common.TimeUtil;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.network.RetryHttpClient;

@SuppressLint({"WrongConstant", "WorldReadableFiles"})
public final class BnBindManager {

    private BnBindManager() {}

    // Created eagerly when the class loads, so getInstance never returns null and needs no
    // locking.
    private static BnBindManager instance = new BnBindManager();

    /** Single Instance */
    public static BnBindManager getInstance() {
        return instance;
    }

    /**
     * Binding An Existing Account
     *
     * @param activity An Instance Of Current Activity
     * @param account Account Information
     */
    public final void bindStoredAccount(final Activity activity, String account) {
        // The account string is expected as "bnUid,userName,encodedPassword". String.split drops
        // trailing empty parts, so "7,abc," yields only two parts and takes the early return
        // below; parts after the third are ignored.
        String[] splitStrings = account.split(",");
        if (splitStrings.length < 3) {
            Log.e("Bind Account : " + "BnUser Info Incomplete");
            return;
        }
        String bnUid = splitStrings[0];
        String bnUserName = splitStrings[1];
        String bnPwdEncode = splitStrings[2];
        // Empty middle parts such as "7,,x" pass the length check but are rejected here.
        if (!TextUtils.isEmpty(bnUid) &&
                !TextUtils.isEmpty(bnUserName) &&
                !TextUtils.isEmpty(bnPwdEncode)) {
            try {
                // The uid goes into UserInfo before decoding, so it stays set even if the password
                // decode below throws.
                UserInfo.getInstance().setBnUid(bnUid);  // Set BnUid To UserInfo
                // The stored password is Base64 text; its bytes are RC4-decrypted with the
                // channel's pay sign as key, and the plain password is what gets saved.
                String bnPwdDecode = RC4.decry_RC4(Base64.decode(bnPwdEncode, Base64.DEFAULT), ChannelManager.getInstance().getPaySign());
                // Saved as already bound (isBind true), so a later syncBindInfo finds a complete
                // record and only mirrors it to external storage instead of registering or binding
                // again.
                saveBindInfo(activity, true, UserInfo.getInstance().getUid(), bnUid, bnUserName, bnPwdDecode, null);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Bind Info Data Exception");
            }
        } else {
            Log.e("No Bind Information Exists");
        }
    }

    /** Binding Accounts */
    void syncBindInfo() {
        // Runs only while a target app key is configured; with an empty key nothing happens. Every
        // branch below returns except the cleanup of an incomplete record, which loops once more
        // so that the now-missing record leads to registration.
        while (!TextUtils.isEmpty(ChannelManager.getInstance().getToBnAppKey())) {
            Log.i("Current ToBnAppKey : " + ChannelManager.getInstance().getToBnAppKey());

            // loadBindInfo returns null both when no record exists and when the stored text is not
            // valid JSON, and both cases start a fresh registration.
            JSONObject bnBindJsonObj = loadBindInfo(YH_Common.getActivity(), UserInfo.getInstance().getUid());
            if (bnBindJsonObj == null) {    // Account Registration
                // Receives the final outcome of the two-step registration. Flag 16 carries
                // user_id, user_name and password from BnSignUpHandler; any other flag carries a
                // msg that is only logged.
                ICallback registerCallback = new ICallback() {
                    @Override
                    public void onFinished(int flag, JSONObject jsonLog) {
                        if (flag == 16) {
                            String bnUid = jsonLog.optString("user_id");
                            String bn_user_name = jsonLog.optString("user_name");
                            String bn_password = jsonLog.optString("password");

                            // The new account is linked right away. bindBnUser saves the
                            // credentials whatever the server answers, so a failed link is retried
                            // from the stored record on the next sync.
                            bindBnUser(bnUid, bn_user_name, bn_password);
                        } else {
                            String msg = jsonLog.optString("msg");
                            Log.d("BnSignUp Fail , Msg : " + msg);
                        }
                    }
                };

                String toBnAppKey = ChannelManager.getInstance().getToBnAppKey();
                String jhChannel = ChannelManager.getInstance().getJHChannel();
                // A missing channel falls back to "bind_" plus the app id, e.g. app id 1001 gives
                // "bind_1001". The same value is posted, signed and put into extra_data.
                if(TextUtils.isEmpty(jhChannel)) {
                    jhChannel = "bind_" + ChannelManager.getInstance().getAppID();
                }
                // The timestamp is taken once so the signed string and the posted time field
                // match.
                String time = TimeUtil.unixTimeString();
                // Device and SDK details are packed into one JSON string that is posted as
                // extra_data and also signed.
                Map<String, Object> extraDataMap = new HashMap<String, Object>();
                extraDataMap.put("android_sdk_level", ChannelManager.getInstance().getAndroidSDKLevel());
                extraDataMap.put("android_version", ChannelManager.getInstance().getAndroidVersion());
                extraDataMap.put("device_id", ChannelManager.getInstance().getDeviceId());
                extraDataMap.put("device_name", ChannelManager.getInstance().getDeviceName());
                extraDataMap.put("imei", ChannelManager.getInstance().getIMEI());
                extraDataMap.put("ad_id", ChannelManager.getInstance().getADID());
                extraDataMap.put("and_id", ChannelManager.getInstance().getAndroidID());
                extraDataMap.put("os", "Android");
                extraDataMap.put("jh_channel", jhChannel);
                extraDataMap.put("sdk_version", ChannelManager.getInstance().getMySDKVersion());
                String extraData = HttpParam.map2JsonString(extraDataMap);
                String forSignature = null;
                try {
                    // The signed string lists the fields in alphabetical key order with
                    // URL-encoded values and includes a fixed jh_sign segment that is never posted
                    // itself. Its MD5 is sent as sign, so any change to a posted value or to the
                    // key order must be made here too.
                    forSignature = "extra_data=" + URLEncoder.encode(extraData, "UTF-8") + "&jh_app_id=" + URLEncoder.encode(toBnAppKey, "UTF-8") + "&jh_channel=" + URLEncoder.encode(jhChannel, "UTF-8") +
                            "&jh_sign=JH_SIGN_PLACEHOLDER&time=" + URLEncoder.encode(time, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String sign = Cryptography.md5(forSignature);
                RequestParams params = new RequestParams();
                params.put("jh_app_id", toBnAppKey);
                params.put("jh_channel", jhChannel);
                params.put("extra_data", extraData);
                params.put("time", time);
                params.put("sign", sign);
                // Posted with a retry count of 1. BnSignUpInfoHandler reads the generated name and
                // password and chains into userRegister, which reports to registerCallback.
                RetryHttpClient.postWithRetry("https://oauth.bindsdk.example/user/quickRegV3", params, 1, new BnSignUpInfoHandler(this, registerCallback));
                // Returns at once; registration and binding finish asynchronously in the handlers,
                // so nothing here waits for them.
                return;
            }
            // A record without an isBind key counts as not bound.
            boolean isBindBnUser = bnBindJsonObj.optBoolean("isBind", false);
            String bnUid = bnBindJsonObj.optString("user_id");
            String bn_user_name = bnBindJsonObj.optString("user_name");
            String bn_password = bnBindJsonObj.optString("pass");
            // All three credential fields must be present for the record to be usable; otherwise
            // it is removed below.
            if (!TextUtils.isEmpty(bnUid) && !TextUtils.isEmpty(bn_user_name) && !TextUtils.isEmpty(bn_password)) {
                // A record saved after a failed link has isBind false and is retried here with the
                // stored credentials, skipping registration.
                if (!isBindBnUser) {
                    bindBnUser(bnUid, bn_user_name, bn_password);  // Local Account Binding
                } else {
                    // An already bound record is only mirrored to external storage again, which
                    // restores that copy if it was lost.
                    writeSdCardBindInfo(bnBindJsonObj);  // Write To SD Card
                    Log.d("BnBindInfo Status : Uid = " + UserInfo.getInstance().getUid() + ",isBind = " + isBindBnUser);
                }
                return;
            }
            // Incomplete binding information: remove it, then check again
            Activity activity = YH_Common.getActivity();
            String uid = UserInfo.getInstance().getUid();
            try {
                // Same steps as removeBindInfo: the private entry goes first and the external copy
                // second, and a failure on external storage cannot undo the private removal.
                SharedPreferences sharedPreferencesGet = activity.getSharedPreferences(ChannelManager.getInstance().getAppID(), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferencesGet.edit();
                String bnBindStr = sharedPreferencesGet.getString(uid, "");
                if (!TextUtils.isEmpty(bnBindStr)) {
                    editor.remove(uid);
                    editor.apply();
                    Log.d("Remove BnBindInfo Success , UID : " + uid);
                } else {
                    Log.d("Remove BnBindInfo Fail UID Does Not Exist, uid : " + uid);
                }
                // Drops the external entry for the uid held by UserInfo, which here is the same
                // uid read above.
                removeSdCardBindInfo(uid);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("Remove BnBindInfo Fail , Data Exception");
            }
        }
    }

    /**
     * Visitor Register
     *
     * @param callback Callback For The Registration Result
     */
    private void quickRegister(ICallback callback) {
        // Builds and signs the same quick registration request that syncBindInfo sends inline, but
        // reports to the given callback. The channel fallback and the signing order are the same
        // as there.
        String toBnAppKey = ChannelManager.getInstance().getToBnAppKey();
        String jhChannel = ChannelManager.getInstance().getJHChannel();
        if(TextUtils.isEmpty(jhChannel)) {
            jhChannel = "bind_" + ChannelManager.getInstance().getAppID();
        }
        String time = TimeUtil.unixTimeString();
        Map<String, Object> extraDataMap = new HashMap<String, Object>();
        extraDataMap.put("android_sdk_level", ChannelManager.getInstance().getAndroidSDKLevel());
        extraDataMap.put("android_version", ChannelManager.getInstance().getAndroidVersion());
        extraDataMap.put("device_id", ChannelManager.getInstance().getDeviceId());
        extraDataMap.put("device_name", ChannelManager.getInstance().getDeviceName());
        extraDataMap.put("imei", ChannelManager.getInstance().getIMEI());
        extraDataMap.put("ad_id", ChannelManager.getInstance().getADID());
        extraDataMap.put("and_id", ChannelManager.getInstance().getAndroidID());
        extraDataMap.put("os", "Android");
        extraDataMap.put("jh_channel", jhChannel);
        extraDataMap.put("sdk_version", ChannelManager.getInstance().getMySDKVersion());
        String extraData = HttpParam.map2JsonString(extraDataMap);
        String forSignature = null;
        try {
            forSignature = "extra_data=" + URLEncoder.encode(extraData, "UTF-8") + "&jh_app_id=" + URLEncoder.encode(toBnAppKey, "UTF-8") + "&jh_channel=" + URLEncoder.encode(jhChannel, "UTF-8") +
                    "&jh_sign=JH_SIGN_PLACEHOLDER&time=" + URLEncoder.encode(time, "UTF-8");
        }catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String sign = Cryptography.md5(forSignature);

        RequestParams params = new RequestParams();
        params.put("jh_app_id", toBnAppKey);
        params.put("jh_channel", jhChannel);
        params.put("extra_data", extraData);
        params.put("time", time);
        params.put("sign", sign);

        // The handler chains into userRegister with the generated credentials, so callback hears
        // only the final outcome of both requests.
        RetryHttpClient.postWithRetry("https://oauth.bindsdk.example/user/quickRegV3", params, 1, new BnSignUpInfoHandler(this, callback));
    }

    // User Registration
    void userRegister(final String userName, final String pwd, ICallback callbackRs) {
        // Registers the given name and password on the same server, with the same channel fallback
        // and extra_data as the quick registration request.
        String toBnAppKey = ChannelManager.getInstance().getToBnAppKey();
        String jhChannel = ChannelManager.getInstance().getJHChannel();
        if(TextUtils.isEmpty(jhChannel)) {
            jhChannel = "bind_" + ChannelManager.getInstance().getAppID();
        }
        String time = TimeUtil.unixTimeString();
        Map<String, Object> extraDataMap = new HashMap<String, Object>();
        extraDataMap.put("android_sdk_level", ChannelManager.getInstance().getAndroidSDKLevel());
        extraDataMap.put("android_version", ChannelManager.getInstance().getAndroidVersion());
        extraDataMap.put("device_id", ChannelManager.getInstance().getDeviceId());
        extraDataMap.put("device_name", ChannelManager.getInstance().getDeviceName());
        extraDataMap.put("imei", ChannelManager.getInstance().getIMEI());
        extraDataMap.put("ad_id", ChannelManager.getInstance().getADID());
        extraDataMap.put("and_id", ChannelManager.getInstance().getAndroidID());
        extraDataMap.put("os", "Android");
        extraDataMap.put("jh_channel", jhChannel);
        extraDataMap.put("sdk_version", ChannelManager.getInstance().getMySDKVersion());
        String extraData = HttpParam.map2JsonString(extraDataMap);

        // The password is never sent as typed: pwd "abc" is sent as md5("abc" + md5("abc")).
        String pwdMD5 = Cryptography.md5(pwd + Cryptography.md5(pwd));

        String forSignature = null;
        try {
            // Keeps the alphabetical layout of the quick request, with need_uid, password and
            // user_name added. The hashed password and the user name enter the signed string
            // without URL encoding.
            forSignature = "extra_data=" + URLEncoder.encode(extraData, "UTF-8") + "&jh_app_id=" + URLEncoder.encode(toBnAppKey, "UTF-8") + "&jh_channel=" + URLEncoder.encode(jhChannel, "UTF-8") +
                    "&jh_sign=JH_SIGN_PLACEHOLDER&need_uid=1&password=" + pwdMD5 + "&time=" + URLEncoder.encode(time, "UTF-8") + "&user_name=" + userName;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String sign = Cryptography.md5(forSignature);
        RequestParams params = new RequestParams();
        params.put("jh_app_id", toBnAppKey);
        params.put("jh_channel", jhChannel);
        params.put("extra_data", extraData);
        params.put("user_name", userName);
        params.put("password", pwdMD5);
        params.put("time", time);
        // need_uid is posted and signed, and BnSignUpHandler reads user_id from the reply's
        // content when it is present.
        params.put("need_uid", 1);
        params.put("sign", sign);

        // BnSignUpHandler receives the plain pwd so it can hand it back to the callback, which
        // stores it for binding.
        RetryHttpClient.postWithRetry("https://oauth.bindsdk.example/user/userRegV3", params,1, new BnSignUpHandler(this, callbackRs, userName, pwd));
    }

    /** Method For Binding Accounts */
    private void bindBnUser(final String bnUid, final String bnUserName, final String bnPwd) {
        // Links the secondary account to the current user on the game server and stores the
        // outcome either way.
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("gameId", ChannelManager.getInstance().getGameID());
        paramMap.put("channelId", ChannelManager.getInstance().getChannelID());
        paramMap.put("appId", ChannelManager.getInstance().getAppID());
        paramMap.put("userId", UserInfo.getInstance().getUid());
        paramMap.put("bnUid", bnUid);
        
        // The sign is computed from the map before it is added to it; the map, sign included, is
        // then converted to strings for the request.
        paramMap.put("sign", MyCommon.getSign(paramMap));
        Map<String, String> mapString = MyCommon.getMapString(paramMap);
        RequestParams params = new RequestParams(mapString);
        
        // The activity is captured now and reused in the response callbacks.
        final Activity activity = YH_Common.getActivity();
        
        RetryHttpClient.postWithRetry("https://oauth.gamesdk.example/bnuser/bind", params, 1, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    Log.d("Request bnUserBind Response : " + responseString);
                    JSONObject json = new JSONObject(responseString);
                    // A reply without ret defaults to 1, so only an explicit ret of 0 counts as
                    // success.
                    int ret = json.optInt("ret", 1);
                    if (ret != 0) {
                        // Even on rejection, the credentials are saved with isBind false so that
                        // syncBindInfo can retry the link without registering another account.
                        saveBindInfo(activity, false, UserInfo.getInstance().getUid(), bnUid, bnUserName, bnPwd, null);
                        return;
                    }
                    
                    saveBindInfo(activity, true, UserInfo.getInstance().getUid(), bnUid, bnUserName, bnPwd, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("BnUserBind Fail...");
                    // Unparseable replies and errors while saving are treated like a rejected
                    // bind.
                    saveBindInfo(activity, false, UserInfo.getInstance().getUid(), bnUid, bnUserName, bnPwd, null);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("Request BnUserBind Fail...");
                // A network failure also keeps the credentials, marked unbound.
                saveBindInfo(activity, false, UserInfo.getInstance().getUid(), bnUid, bnUserName, bnPwd, null);
            }
        });
    }

    
    // Reads one user's record from the preferences named by the app id. It returns null when the
    // key is absent, empty or not valid JSON, and callers treat all three the same.
    private static JSONObject loadBindInfo(Activity activity, String uid) {
        SharedPreferences sharedPreferencesGet = activity.getSharedPreferences(ChannelManager.getInstance().getAppID(), Context.MODE_PRIVATE);
        String bnBindStr = sharedPreferencesGet.getString(uid, "");
        JSONObject bnBindJsonObj = null;
        if (!TextUtils.isEmpty(bnBindStr)) {
            try {
                bnBindJsonObj = new JSONObject(bnBindStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return bnBindJsonObj;
    }

    /**
     * Save The Bind Bag Information - Bind - Role Login - Create Role - Level Up
     * @param activity An Instance Of The Current Activity
     * @param isBind if The Account Is Successfully Bound
     * @param uid User Id
     * @param bnUid Binding Bag Users Id
     * @param bnUserName Bind User Name
     * @param bnPwd Binding Users Password
     * @param otherParam Extra Data When Creating Characters
     */
    private void saveBindInfo(Activity activity, boolean isBind, String uid, String bnUid, String bnUserName, String bnPwd, Map<String, Object> otherParam) {
        try {
            // Each call replaces the whole record, so role fields are dropped whenever otherParam
            // is null.
            JSONObject bnBindJsonObj = new JSONObject();
            bnBindJsonObj.put("isBind", isBind);
            bnBindJsonObj.put("user_id", bnUid);
            bnBindJsonObj.put("user_name", bnUserName);
            bnBindJsonObj.put("pass", bnPwd);
            bnBindJsonObj.put("app_id", ChannelManager.getInstance().getAppID());
            // The app label is read through the package manager; if this lookup throws, the catch
            // is reached and neither store is written.
            String appname = activity.getPackageManager().getPackageInfo(activity.getApplication().getPackageName(), 0).applicationInfo.loadLabel(activity.getPackageManager()).toString();
            bnBindJsonObj.put("game_name", appname);

            // Role fields come from the keys rn, sid and sn, each defaulting to an empty string;
            // e.g. a map holding only "rn" gives empty server_id and server_name.
            if (otherParam != null) {
                bnBindJsonObj.put("role_name", otherParam.containsKey("rn") ? otherParam.get("rn") : "");
                bnBindJsonObj.put("server_id", otherParam.containsKey("sid") ? otherParam.get("sid") : "");
                bnBindJsonObj.put("server_name", otherParam.containsKey("sn") ? otherParam.get("sn") : "");
            }

            // The private copy is written before the external mirror, so a failed mirror still
            // leaves the private record in place.
            SharedPreferences.Editor editor = activity.getSharedPreferences(ChannelManager.getInstance().getAppID(), Context.MODE_PRIVATE).edit();
            // Keyed by uid, so each user of this app id has one entry in the same preferences
            // file.
            editor.putString(uid, bnBindJsonObj.toString());
            editor.apply();
            Log.d("BnBindInfo Sava Success , Uid : " + uid);
            // Sava To SD Card
            writeSdCardBindInfo(bnBindJsonObj);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Sava BnBindInfo Fail , Data Exception");
        }
    }

    /**
     * Save The Bound Pack Information - Update Data When Role Changes
     * (Log In - Create Role - Level Up)
     * @param activity An Instance Of Current Activity
     * @param otherParam Extra Data When Updating Character Data
     */
    public final void updateBindInfo(Activity activity, Map<String, Object> otherParam) {
        // Uid
        String uid = UserInfo.getInstance().getUid();
        
        // Only an existing record can be updated; role data alone never creates one.
        JSONObject bnBindJsonObj = loadBindInfo(activity, uid);
        if (bnBindJsonObj != null) {
            boolean isBind = bnBindJsonObj.optBoolean("isBind");
            String userId = bnBindJsonObj.optString("user_id");
            String userName = bnBindJsonObj.optString("user_name");
            String pass = bnBindJsonObj.optString("pass");
            String appId = bnBindJsonObj.optString("app_id");
            String gameName = bnBindJsonObj.optString("game_name");

            // Requires a bound record with every field plus non-null role data, so a record still
            // waiting for its link (isBind false) is left untouched.
            if (!isBind || TextUtils.isEmpty(userId) || TextUtils.isEmpty(userName) || TextUtils.isEmpty(pass) || TextUtils.isEmpty(appId) || TextUtils.isEmpty(gameName) || otherParam == null) {
                Log.d("Update BnBindInfo Fail , Missing Parameters");
                return;
            }

            // Save Binding Information, Also To SD Card
            saveBindInfo(activity, isBind, uid, userId, userName, pass, otherParam);
        } else {
            Log.d("Current Account Does Not Exist BnBindInfo");
        }
    }

    /**
     * Remove Bound Bags Information - Remove When User Unbinds
     *
     * @param activity An Instance Of Current Activity
     * @param uid User Id
     */
    private void removeBindInfo(Activity activity, String uid) {
        // Removes a user's record from the private preferences and then from the external file;
        // the two steps have separate catches.
        try {
            SharedPreferences sharedPreferencesGet = activity.getSharedPreferences(ChannelManager.getInstance().getAppID(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferencesGet.edit();
            String bnBindStr = sharedPreferencesGet.getString(uid, "");
            if (!TextUtils.isEmpty(bnBindStr)) {    // Binding Information Exists
                editor.remove(uid);
                editor.apply();
                Log.d("Remove BnBindInfo Success , UID : " + uid);
            } else {    // Binding Information Does Not Exist
                Log.d("Remove BnBindInfo Fail UID Does Not Exist, uid : " + uid);
            }

            try {
                // Remove SD Card Information
                JSONObject bnBindJsonObj = readSdCardBindInfo();
                // readSdCardBindInfo returns null when the file is missing or unreadable. The call
                // on null then throws into this inner catch, so the private removal above still
                // stands.
                if (!TextUtils.isEmpty(bnBindJsonObj.optString(uid))) {    // Binding Information Exists
                    // Passing null makes writeSdCardBindInfo drop the entry for the uid held by
                    // UserInfo and rewrite the file.
                    writeSdCardBindInfo(null);    // Sava Again Without This Uid
                    Log.d("Remove SD Card BnBindInfo Success");
                }
            } catch (Exception e) {
                // Read Permission Not Authorized Or SDcard Not Set
                Log.d("Remove SD Card BnBindInfo Fail , Data Exception");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Remove BnBindInfo Fail , Data Exception");
        }
    }

    /**
     * Read Information From SD Card
     *
     * @return JSONObject Binding Information
     */
    private static JSONObject readSdCardBindInfo() {
        // Reads the external mirror: one JSON object keyed by uid, whose values are record JSON
        // strings. Any failure, including a missing file or bad JSON, returns null.
        try {
            StringBuilder sb = new StringBuilder();
            // The folder is a fixed MD5 hash under "bindsdk" and the file is named by the app id,
            // so each app id has its own file.
            String dir = Environment.getExternalStorageDirectory() + "/bindsdk/" + Cryptography.md5("bnBindInfo");
            File file = new File(dir + "/" + ChannelManager.getInstance().getAppID());
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            // Lines are joined without separators; the writer stores the JSON on a single line, so
            // nothing is lost.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
            return new JSONObject(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Get SD Card BnBindInfo Fail , Data Exception");
            return null;
        }
    }

    /**
     * Write Bind Information To SD Card (Log In - Create Role - Level Up), Without The Password
     * @param bnBindJsonObj Binding Information Object, Or null To Remove The Current Uid's Entry
     */
    private void writeSdCardBindInfo(JSONObject bnBindJsonObj) {
        // A read-modify-write of the whole file: the contents are loaded, one uid entry is added,
        // replaced or removed, and the file is rewritten.
        try {
            // Nothing is written unless external storage is mounted.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // The entry key is always the uid from UserInfo, never one taken from the record.
                String uid = UserInfo.getInstance().getUid();
                // A missing or unreadable file starts a fresh object, so a bad file is replaced by
                // one holding only this entry.
                JSONObject sdCardBindInfo = readSdCardBindInfo();
                if (sdCardBindInfo == null) {
                    sdCardBindInfo = new JSONObject();
                }
                if (bnBindJsonObj == null) {    // Remove The Current Uid's Entry
                    sdCardBindInfo.remove(uid);
                } else {
                    // The record is copied through its text form, so removing pass below leaves
                    // the caller's object unchanged.
                    JSONObject sdBindJsonObj = new JSONObject(bnBindJsonObj.toString());
                    sdBindJsonObj.remove("pass");    // The Password Stays In Private Storage Only
                    // Stored as a JSON string rather than a nested object, which is why readers
                    // parse each value again.
                    sdCardBindInfo.put(uid, sdBindJsonObj.toString());
                }
                String dir = Environment.getExternalStorageDirectory() + "/bindsdk/" + Cryptography.md5("bnBindInfo");
                File filePath = new File(dir);
                // mkdirs creates the hashed folder and its parents on the first write.
                if (!filePath.exists()) {
                    filePath.mkdirs();
                }
                // FileWriter truncates the file, so the whole object is written fresh each time.
                FileWriter fileWriter = new FileWriter(filePath + "/" + ChannelManager.getInstance().getAppID());
                fileWriter.flush();
                fileWriter.write(sdCardBindInfo.toString());
                fileWriter.close();
                Log.d("BnBindInfo SD Card Sava Success");
            } else {
                Log.d("No Permission Read SD Card , Sava Fail");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Sava SD Card Fail , Data Exception");
        }
    }

    /**
     * Update Bind Information In SD Card To Log In - Create Role - Upgrade Role
     * @param otherParam Extra Data When Updating Character Data
     */
    private void updateSdCardBindInfo(Map<String, Object> otherParam) {
        // Re-saves the current uid's external entry after checking it; private storage is not
        // touched.
        try {
            String uid = UserInfo.getInstance().getUid();
            
            JSONObject bnBindJsonObj = readSdCardBindInfo();
            if (bnBindJsonObj != null) {
                if (bnBindJsonObj.has(uid)) {
                    String bnBindInfo = bnBindJsonObj.optString(uid);
                    // Each value is a JSON string, so it is parsed into an object before its
                    // fields are read.
                    bnBindJsonObj = new JSONObject(bnBindInfo);
                    
                    // A missing isBind counts as false, and the entry then fails the check below.
                    boolean isBind = bnBindJsonObj.optBoolean("isBind");
                    String userId = bnBindJsonObj.optString("user_id");
                    String userName = bnBindJsonObj.optString("user_name");
                    String appId = bnBindJsonObj.optString("app_id");
                    String gameName = bnBindJsonObj.optString("game_name");

                    // The SD Card Copy Holds No Password
                    if (!isBind || TextUtils.isEmpty(userId) || TextUtils.isEmpty(userName) || TextUtils.isEmpty(appId) || TextUtils.isEmpty(gameName) || otherParam == null) {
                        Log.d("Update BnBindInfo Fail , Missing Parameters");
                        return;
                    }

                    // Written back under the current uid; writeSdCardBindInfo copies the entry and
                    // strips pass, which is already absent.
                    writeSdCardBindInfo(bnBindJsonObj);
                }
            } else {
                Log.d("Current Game Does Not Exist BnBindInfo");
            }
        } catch (Exception e) {
            Log.d("UpDate SD Card BnBindInfo Fail , Data Exception");
        }
    }

    /**
     * Remove Binding Information From SD Card To Unbind
     *
     * @param uid User Id
     */
    private void removeSdCardBindInfo(String uid) {
        try {
            // Remove Binding Information From SD Card
            JSONObject bnBindJsonObj = readSdCardBindInfo();
            // A null read lands in the catch below, so a missing file is treated as nothing to
            // remove. Otherwise the entry for the uid held by UserInfo is dropped.
            if (!TextUtils.isEmpty(bnBindJsonObj.optString(uid))) {    // Binding Information Exists
                writeSdCardBindInfo(null);    // Sava Again Without This Uid
                Log.d("Remove SD Card BnBindInfo Success");
            }
        } catch (Exception e) {
            // Read Permission Not Authorized Or SD Card Not Set
            Log.d("Remove SD Card BnBindInfo Fail , Data Exception");
        }
    }
    
}
