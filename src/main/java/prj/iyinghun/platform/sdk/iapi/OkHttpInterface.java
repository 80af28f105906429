/*
 * Adapts OkHttp's Callback into two abstract callbacks that carry a status code. Transport errors
 * arrive as -1 with a network-error text, and non-2xx responses arrive with the server's code and
 * message.
 */
package prj.iyinghun.platform.sdk.iapi;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * OkHttp 回调封装
 */
public abstract class OkHttpInterface implements Callback {

	@Override
	public void onFailure(Call call, IOException e) {
		String error_msg = "网络异常";
		if (!TextUtils.isEmpty(e.getMessage())) {
			// An IOException message of exactly "timeout" is replaced by a connection-timeout
			// text. Other messages are appended as they are.
			error_msg += " , " + (e.getMessage().equals("timeout") ? "连接超时" : e.getMessage());
		}
		onFailure(-1, call, error_msg);
	}

	@Override
	public void onResponse(Call call, Response response) throws IOException {
		if (response.isSuccessful()) {
			// string() reads the whole body into memory and closes it. The failure branch closes
			// the response explicitly instead.
			onSuccess(response.code(), call, response, response.body().string());
		} else {
			String error_msg = "服务器异常" + " , " + response.message();
			response.close();
			onFailure(response.code(), call, error_msg);
		}
	}

	public abstract void onSuccess(int statusCode, Call call, Response response, String data);

	public abstract void onFailure(int statusCode, Call call, String error_msg);

	public interface CallBack {
		void onSuccess(int statusCode, Call call, Response response, String data);

		void onFailure(int statusCode, Call call, String error_msg);
	}
}
