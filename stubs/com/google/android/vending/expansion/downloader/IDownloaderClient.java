/*
 * Stand-in for the client side of Google Play's expansion file downloader: the states a download
 * reports to the screen that shows it.
 */
package com.google.android.vending.expansion.downloader;

public interface IDownloaderClient {
    int STATE_CONNECTING = 3;
    int STATE_COMPLETED = 5;
    int STATE_FAILED_UNLICENSED = 15;

    void onDownloadStateChanged(int newState);
}
