package com.velverel.lib;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloaderService;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

/**
 * Shows the state of the expansion file download from Google Play, with a quit button. Completion
 * runs onDone, a failure shows why and runs onFailed, and quit runs onQuit and closes.
 */
public class GpObbDialog extends Dialog implements IDownloaderClient {
	private final Runnable mOnDone;
	private final Runnable mOnFailed;
	private final TextView mState;
	private final ProgressBar mProgress;

	public GpObbDialog(Activity activity, Runnable onDone, Runnable onFailed, final Runnable onQuit) {
		super(activity);
		mOnDone = onDone;
		mOnFailed = onFailed;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);

		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		mState = new TextView(activity);
		mState.setText("Checking game data...");
		root.addView(mState);
		mProgress = new ProgressBar(activity);
		root.addView(mProgress);
		Button quit = new Button(activity);
		quit.setText("Quit");
		quit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				onQuit.run();
			}
		});
		root.addView(quit);
		setContentView(root);
	}

	/**
	 * Starts fetching the expansion files; the answers come back through onDownloadStateChanged.
	 */
	public void realStartDownload() {
		mState.setText("Starting download...");
		DownloaderService.startDownload(getContext(), this);
	}

	@Override
	public void onDownloadStateChanged(int newState) {
		// Once quit or done the dialog is closed and has no download to show.
		if (!isShowing()) return;
		switch (newState) {
		case STATE_COMPLETED:
			dismiss();
			mOnDone.run();
			break;
		case STATE_FAILED_UNLICENSED:
			mProgress.setVisibility(View.GONE);
			mState.setText("Download failed: Google Play did not confirm the licence of this copy.");
			mOnFailed.run();
			break;
		default:
			mState.setText("Connecting to Google Play...");
			break;
		}
	}
}
