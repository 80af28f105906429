/*
 * Handles the reply to the quick registration request, which supplies a generated name and
 * password, and passes them to BnBindManager.userRegister with the same callback. Failures report
 * flag 17 with a message built by MyCommon.jsonMsg.
 */
package prj.iyinghun.platform.sdk.manager;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.iapi.ICallback;

final class BnSignUpInfoHandler extends TextHttpResponseHandler {
    private BnBindManager manager;
    private ICallback callback;

    BnSignUpInfoHandler(BnBindManager manager, ICallback callback) {
        this.manager = manager;
        this.callback = callback;
    }
    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        try {
            Log.d("Request GetBnSignUpInfo Response : " + responseString);
            JSONObject resJson = new JSONObject(responseString);
            // Only ret 1 succeeds; a reply without ret defaults to 0.
            int ret = resJson.optInt("ret",0);
            if(ret == 1) {
                String content = resJson.getString("content");
                // content is split on a literal pipe, so "abc|xyz" gives name abc and password
                // xyz. Fewer than two parts throw and end in the catch with flag 17, and extra
                // parts are ignored.
                String[] contentList = content.split("\\|");
                String bnUserName = contentList[0];
                String bnPwd = contentList[1];
                // Call The Account Registration Interface
                manager.userRegister(bnUserName, bnPwd, callback);
            }else{
                String msg = resJson.optString("msg");
                callback.onFinished(17, MyCommon.jsonMsg(msg));
            }
        } catch(Exception e) {
            e.printStackTrace();
            callback.onFinished(17, MyCommon.jsonMsg("获取注册信息异常~"));
        }
    }
    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        callback.onFinished(17, MyCommon.jsonMsg("获取注册信息失败~"));
    }
}
