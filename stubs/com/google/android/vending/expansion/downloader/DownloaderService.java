/*
 * Stand-in for Google Play's expansion file download service. Play hands out the files only after
 * a licence check against its licence server; this stand-in's licence server always refuses, so
 * no file is ever fetched and the client is told the download failed unlicensed.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class DownloaderService {
    private static final String TAG = "DownloaderService";

    /**
     * Answers on the main thread: first connecting, then the licence server's refusal.
     */
    public static void startDownload(final Context context, final IDownloaderClient client) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                client.onDownloadStateChanged(IDownloaderClient.STATE_CONNECTING);
                if (!checkLicence(context)) {
                    Log.i(TAG, "licence refused for " + context.getPackageName());
                    client.onDownloadStateChanged(IDownloaderClient.STATE_FAILED_UNLICENSED);
                }
            }
        });
    }

    /** The licence server stand-in: it never grants a licence. */
    private static boolean checkLicence(Context context) {
        return false;
    }
}
