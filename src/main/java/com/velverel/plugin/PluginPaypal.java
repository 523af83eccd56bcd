/*
 * Opens the checkout web page in a WebViewDialog and ends the purchase from where that page goes.
 * Configuration gives the base purchase URL and client id, and each purchase command adds its own
 * query. checkRedirectUrl and closeWebView then answer the single pending request, whose code
 * curRequestCode holds (-1 when idle).
 */
package com.velverel.plugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.velverel.lib.WebViewDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginPaypal implements InterfacePlugin,WebViewDialog.WebViewDialogDelegate {

	private String webUrl;
	private int clientId;
	private static final String PayFunc = "paypal";
    /**
     * Only one purchase may be pending; a second one is answered with 2 until this is reset.
     */
    private int curRequestCode = -1;

	/**
	 * constructor
	 */
	public PluginPaypal(){

	}

	@Override
	public int getPluginFunc() {
		return 1;
	}

	@Override
	public String getPluginInfo() {
		return "SDK Version:Web Version; " +
				"Platform:Android; " +
				"Programmer:jdoe";
	}

	@Override
	public void changeConfigs(JSONObject configs) {
		if (configs != null) {
			if (configs.has("purchaseUrl")) {
				try {
					webUrl = configs.getString("purchaseUrl");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (configs.has("clientId")) {
				// A clientId that is not numeric becomes 0 through optInt.
				clientId = configs.optInt("clientId");
 			}
		}
	}

	/**
	 * Debug mode is not used by this plugin.
	 * @param debugMode : true or false
	 */
	@Override
	public void setDebugMode(boolean debugMode){
	}

	@Override
	public void sendCommand(int requestCode, int funcCode, JSONObject params) {
		// Only funcCode 0 starts a purchase. product, uid, sid, plat, ext and lan must all be
		// present; otherwise the request fails with result 4, and the slot is freed.
		if (funcCode == 0) {
			if (curRequestCode >= 0) {
				PluginUtils.onPluginResultAsync(requestCode, 2, null);
			} else {
	            curRequestCode = requestCode;
	            try {
	            	String product = params.getString("product");
	            	String uid = params.getString("uid");
	            	String sid = params.getString("sid");
	            	String plat = params.getString("plat");
	            	String ext = params.getString("ext");
	            	String lan = params.getString("lan");
	            	// Parameters are URL-encoded as UTF-8 (a space becomes +), while webUrl and
	            	// clientId are inserted as they stand.
	            	final String requestUrl = String.format("%s?clientId=%d&func=%s&uid=%s&product=%s&plat=%s&sid=%s&ext=%s&lan=%s", webUrl,
	            			clientId, PayFunc, URLEncoder.encode(uid, "UTF-8"), URLEncoder.encode(product, "UTF-8"),
	            			URLEncoder.encode(plat, "UTF-8"), URLEncoder.encode(sid, "UTF-8"), URLEncoder.encode(ext, "UTF-8"),
	            			URLEncoder.encode(lan, "UTF-8"));
	            	final Activity act = PluginUtils.getInstance().getMainActivity();
	            	// The dialog is created on the UI thread, so sendCommand returns before the
	            	// page loads.
	            	act.runOnUiThread(new Runnable() {
	            		@Override
	            		public void run() {
	            			WebViewDialog webView = new WebViewDialog(act, requestUrl, PluginPaypal.this, true);
	    					webView.show();
	            		}
	            	});
	            } catch (JSONException | UnsupportedEncodingException e) {
	            	e.printStackTrace();
	            	PluginUtils.onPluginResultAsync(requestCode, 4, "{\"reason\":\"JSON format error\"}");
	            	curRequestCode = -1;
	            }
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public void onLifeCycle(ActivityLifeCycle lifeCycle, Bundle params) {
		
	}

	@Override
	public boolean checkRedirectUrl(String redirectUrl) {
		boolean target = true;
		String redirectPath = pathOf(redirectUrl);
		if (redirectPath.contains("fail.html") || redirectPath.contains("cancel.html")) {
			PluginUtils.onPluginResultAsync(curRequestCode, 4, "{\"reason\":\"request format error\"}");
            curRequestCode = -1;
		} else {
			if (redirectPath.contains("success.html")) {
	            PluginUtils.onPluginResultAsync(curRequestCode, 0, null);
	            curRequestCode = -1;
			} else {
				target = false;
			}
		}
		return target;
	}

	private static String pathOf(String url) {
		// getPath returns null for opaque URIs, and mapping that to an empty string keeps the
		// contains checks false.
		String path = Uri.parse(url).getPath();
		return path != null ? path : "";
	}

	@Override
	public void closeWebView() {
		// A dialog closed by the user answers the pending request with 2 and body usercancel.
		PluginUtils.onPluginResultAsync(curRequestCode, 2, "usercancel");
        curRequestCode = -1;
	}
}
