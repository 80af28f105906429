/*
 * Handles the reply to the account registration request sent by userRegister and turns it into one
 * callback call. A ret of 1 yields flag 16 with the user name, the plain password and the user id
 * from content. Any other reply, a parse error or a network failure yields flag 17 with a message
 * built by MyCommon.jsonMsg.
 */
package prj.iyinghun.platform.sdk.manager;

import android.text.TextUtils;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.iapi.ICallback;

final class BnSignUpHandler extends TextHttpResponseHandler {
    private BnBindManager manager;
    private ICallback callback;
    private String userName;
    private String password;

    BnSignUpHandler(BnBindManager manager, ICallback callbackRs, final String userName, final String pwd) {
        this.callback = callbackRs;
        this.userName = userName;
        this.password = pwd;
    }
    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        Log.d("Request BnSignUp Response : " + responseString);
        try {
            JSONObject resJson = new JSONObject(responseString);
            // A reply without ret defaults to 0 and counts as failure.
            int ret = resJson.optInt("ret",0);
            if(ret == 1) {

                JSONObject contentJson = resJson.optJSONObject("content");
                String u_id = "";
                // user_id is optional and stays empty when absent; a missing content object throws
                // and ends in the catch with flag 17.
                if(contentJson.has("user_id")){
                    u_id = contentJson.optString("user_id");
                }
                JSONObject json = new JSONObject();
                json.put("user_name", userName);
                json.put("password", password);
                json.put("user_id", u_id);
                callback.onFinished(16, json);

            }else{
                // A non-empty server msg is passed on; otherwise a fixed message is used.
                if(resJson.has("msg") && !TextUtils.isEmpty(resJson.optString("msg"))){
                    callback.onFinished(17, MyCommon.jsonMsg(resJson.optString("msg")));
                    return;
                }
                callback.onFinished(17, MyCommon.jsonMsg("注册失败"));
            }
        }catch(Exception e){
            e.printStackTrace();
            callback.onFinished(17, MyCommon.jsonMsg("注册异常~"));
        }
    }
    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        callback.onFinished(17, MyCommon.jsonMsg("网络出错啦~"));
    }
}
