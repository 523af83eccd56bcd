/*
 * The dialog stacks a title bar above a WebView that fills the rest of the screen. The bar holds a
 * title text and a close button that can be hidden. One delegate is shared by two paths. Page
 * loads ask it whether to close, without calling closeWebView. The close button and the back key
 * both go through onBackPressed, which calls closeWebView before dismissing.
 */
package com.velverel.lib;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A full-screen web page. Each URL the page goes to is offered to the delegate, and the dialog
 * closes when the delegate takes it. The close control and the back key tell the delegate and
 * close the dialog.
 */
public class WebViewDialog extends Dialog {
	public interface WebViewDialogDelegate {
		boolean checkRedirectUrl(String url);

		void closeWebView();
	}

	private final WebViewDialogDelegate mDelegate;
	protected final TextView mTitle;

	public WebViewDialog(Activity activity, String url, WebViewDialogDelegate delegate, boolean showClose) {
		// The full-screen no-title theme makes the page cover the whole display.
		super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		mDelegate = delegate;
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout bar = new LinearLayout(activity);
		mTitle = new TextView(activity);
		// Zero width with weight 1 lets the title take all width left over by the button, pushing
		// the button to the right edge.
		bar.addView(mTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		Button close = new Button(activity);
		close.setText("Close");
		// GONE rather than INVISIBLE, so a hidden close button takes no space and the title spans
		// the bar.
		close.setVisibility(showClose ? View.VISIBLE : View.GONE);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Routing through onBackPressed makes the button behave exactly like the back key,
				// including the delegate call.
				onBackPressed();
			}
		});
		bar.addView(close);

		WebView webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
				// The isShowing check keeps page starts that arrive after the dialog has closed
				// from asking the delegate or dismissing again.
				if (isShowing() && mDelegate.checkRedirectUrl(pageUrl)) {
					dismiss();
				}
			}
		});

		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(bar);
		// Zero height with weight 1 makes the page fill all the height below the bar.
		root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		webView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		// The delegate hears about the close before the dialog goes away.
		mDelegate.closeWebView();
		dismiss();
	}
}
