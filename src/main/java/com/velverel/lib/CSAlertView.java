package com.velverel.lib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * An alert with one button, or two when the second has a text. A click sends that button's number
 * to the game through alertCallback on the GL thread.
 */
public class CSAlertView {
	public CSAlertView(final VelverelActivity activity, final String title, final String content,
			final int button1, final String button1Text, final int button2, final String button2Text) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(title);
				builder.setMessage(content);
				builder.setCancelable(false);
				builder.setPositiveButton(button1Text, new Answer(activity, button1));
				if (!TextUtils.isEmpty(button2Text)) {
					builder.setNegativeButton(button2Text, new Answer(activity, button2));
				}
				builder.create().show();
			}
		});
	}

	private static class Answer implements DialogInterface.OnClickListener {
		private final VelverelActivity mActivity;
		private final int mButton;

		Answer(VelverelActivity activity, int button) {
			mActivity = activity;
			mButton = button;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			mActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					VelverelActivity.alertCallback(mButton);
				}
			});
		}
	}
}
