/*
 * Runs one Alipay payment per request. sendCommand with function 0 reads the order fields from the
 * JSON and posts them as a UTF-8 form to the configured generateUrl. The server's response body is
 * the order string, which the Alipay SDK's PayTask processes on a new thread. The outcome is
 * reported through PluginUtils.onPluginResultAsync under the stored request code. curRequestCode
 * is the shared busy marker: a request that arrives while one is pending is answered at once with
 * status 2. changeConfigs must run first so that generateUrl and clientId are set.
 */
package com.velverel.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.velverel.lib.AlphaProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginAlipay implements InterfacePlugin	{
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    private static final String PayFunc = "alipay";
    private int clientId;
	private AlphaProgressDialog mSpinner = null;

	public PluginAlipay() {
	}
	
	@Override
	public int getPluginFunc()	{
		// Plugin function id 1; sendCommand acts only on sub-function 0.
		return 1;
	}

	/**
	 * Creates the spinner only when none is showing, so repeated calls keep a single dialog. It is
	 * made non-cancellable so the user cannot dismiss it mid-request. It must run on the UI
	 * thread, which is why callers post it through runOnUiThread.
	 */
	private void showLoading() {
		if (mSpinner == null) {
			mSpinner = new AlphaProgressDialog(PluginUtils.getInstance().getMainActivity());
			mSpinner.show();
			mSpinner.setCancelable(false);
			mSpinner.setCanceledOnTouchOutside(false);
		}
	}

	/**
	 * Dismisses the spinner and drops it so the next showLoading builds a new one; does nothing
	 * when no spinner is showing.
	 */
	private void closeLoading() {
		if (mSpinner != null) {
			mSpinner.dismiss();
			mSpinner = null;
		}
	}

	@Override
	public String getPluginInfo()	{
		return String.format("SDK Version:%s; Platform:Android; Programmer:rowan", 1);
	}

	@Override
	public void setDebugMode(boolean debug) {
	}
	private String generateUrl = null;
	@Override
	public void changeConfigs(JSONObject configs) {
		if (configs.has("generateUrl")) {
			generateUrl = configs.optString("generateUrl");
		}
        if (configs.has("clientId")) {
            clientId = configs.optInt("clientId");
        }
	}



	/**
	 * -1 means no payment is in progress; any value of 0 or above marks the plugin busy.
	 */
	private int curRequestCode = -1;
	/**
	 * Reports status 4 with msg, frees the busy slot, then closes the spinner on the UI thread. On
	 * the request error paths msg is a small JSON text; on payment failure it is the SDK's result
	 * string.
	 */
	private void onError(String msg) {
		PluginUtils.onPluginResultAsync(curRequestCode, 4, msg);
		curRequestCode = -1;
		PluginUtils.getInstance().getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				closeLoading();
			}
		});
	}

	@Override
	public void sendCommand(int requestCode,int function, JSONObject data) {
		if (function == 0) {
			// Busy: the new request is rejected with status 2 and the running one is left
			// untouched.
			if (curRequestCode >= 0) {
				PluginUtils.onPluginResultAsync(requestCode, 2, null);
			} else {
				curRequestCode = requestCode;
				try
				{
					// getString throws JSONException for any missing field, and the outer catch
					// reports that as a JSON format error.
					final String productId = data.getString("product");
					final String uid = data.getString("uid");
					final String sid = data.getString("sid");
					final String platform = data.getString("plat");
					final String ext = data.getString("ext");
					final String lan = data.getString("lan");
					PluginUtils.getInstance().getMainActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showLoading();
						}
					});

					HttpPost httppost = new HttpPost(generateUrl);
					try {
						// The order server receives clientId and the fixed func first, then the
						// caller's fields. For example, clientId 7 and product "p1" encode as
						// clientId=7&func=alipay&product=p1&...
						List<BasicNameValuePair> content = new ArrayList<BasicNameValuePair>(8);
                        content.add(new BasicNameValuePair("clientId", String.valueOf(clientId)));
						content.add(new BasicNameValuePair("func", PayFunc));
						content.add(new BasicNameValuePair("product", productId));
						content.add(new BasicNameValuePair("uid", uid));
						content.add(new BasicNameValuePair("sid", sid));
						content.add(new BasicNameValuePair("plat", platform));
						content.add(new BasicNameValuePair("lan", lan));
						content.add(new BasicNameValuePair("ext", ext));
						UrlEncodedFormEntity entity = new UrlEncodedFormEntity(content, "UTF-8");
						httppost.setEntity(entity);
					}
					catch (UnsupportedEncodingException e)
					{
						onError("{\"reason\":\"Http Param error\"}");
						return;
					}

					DefaultHttpClient httpclient = new DefaultHttpClient();
					try
					{
						ResponseHandler<String> responseHandler = new BasicResponseHandler();
						// BasicResponseHandler returns the body as a string and throws for status
						// codes of 300 or above. That exception lands in the catch below as an
						// Http Request error.
						final String orderInfo = httpclient.execute(httppost, responseHandler);
						Runnable payRunnable = new Runnable() {
							@Override
							public void run() {
								PayTask alipay = new PayTask(PluginUtils.getInstance().getMainActivity());
								// payV2 blocks until the payment completes, which is why it runs
								// on its own thread rather than the caller's.
								Map<String, String> result = alipay.payV2(orderInfo, true);
								String out = result.get("result");
								String resultStatus = result.get("resultStatus");
								// A resultStatus of "9000" is reported with status 0 and "6001"
								// with status 2; any other value goes through onError with status
								// 4.
								if (TextUtils.equals(resultStatus, "9000")) {
									PluginUtils.onPluginResultAsync(curRequestCode, 0, out);
									curRequestCode = -1;
								} else if (TextUtils.equals(resultStatus, "6001")) {
									PluginUtils.onPluginResultAsync(curRequestCode, 2, out);
									curRequestCode = -1;
								} else {
									PluginAlipay.this.onError(out);
								}
							}
						};
						// The spinner is closed before the payment thread starts.
						PluginUtils.getInstance().getMainActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								closeLoading();
							}
						});
						// 必须异步调用
						Thread payThread = new Thread(payRunnable);
						payThread.start();
					}
					catch (Exception e)
					{
						onError("{\"reason\":\"Http Request error\"}");
					}
					finally
					{
						// Runs on both success and failure, so the client's connections are
						// released after its single request.
						httpclient.getConnectionManager().shutdown();
					}
				}
				catch (JSONException e)
				{
					onError("{\"reason\":\"JSON format error\"}");
				}
				// HttpPost rejects a generateUrl that is unset or malformed.
				catch (IllegalArgumentException | NullPointerException e)
				{
					onError("{\"reason\":\"Http Request error\"}");
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

    @Override
    public void onLifeCycle(ActivityLifeCycle lifeCycle, Bundle bundle) {

    }

}
