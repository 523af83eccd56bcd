package com.velverel.lib;

import android.app.Activity;
import android.text.TextUtils;

/**
 * A web page with a title and a close control; it closes itself once a page load reaches
 * closeUrl.
 */
public class CSWebView extends WebViewDialog {
	public CSWebView(Activity activity, String title, String url, final String closeUrl) {
		super(activity, url, new WebViewDialogDelegate() {
			@Override
			public boolean checkRedirectUrl(String pageUrl) {
				return !TextUtils.isEmpty(closeUrl) && pageUrl.startsWith(closeUrl);
			}

			@Override
			public void closeWebView() {
			}
		}, true);
		mTitle.setText(title);
	}
}
