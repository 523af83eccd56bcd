/*
 * Stand-in for Alipay's payment SDK (a billing service). Its cashier step runs on the UI thread,
 * as the real one shows its payment screen there, and payV2 waits for it. It answers unpaid (user
 * cancelled, resultStatus 6001); only a test's own call to setPaidForTest makes it answer paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class PayTask {
    private static final String TAG = "PayTask";
    private static volatile boolean sPaid = false;
    private final Activity mActivity;

    public PayTask(Activity activity) {
        mActivity = activity;
    }

    public static void setPaidForTest(boolean paid) {
        sPaid = paid;
    }

    /** Must not run on the UI thread, which the cashier step needs. */
    public Map<String, String> payV2(final String orderInfo, boolean showLoading) {
        final CountDownLatch cashier = new CountDownLatch(1);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "cashier for order " + orderInfo + (sPaid ? ": paid" : ": cancelled"));
                cashier.countDown();
            }
        });
        try {
            cashier.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Map<String, String> result = new HashMap<String, String>();
        if (sPaid) {
            result.put("resultStatus", "9000");
            result.put("result", "{\"order\":\"" + orderInfo + "\",\"paid\":true}");
        } else {
            result.put("resultStatus", "6001");
            result.put("result", "user cancelled");
        }
        return result;
    }
}
