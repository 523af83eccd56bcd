/*
 * Stand-in for the ixvotec Infoc play-time reports: each call is recorded in IxvoTecSDK.calls.
 */
package com.ixvotec.kinfoc.report;

import com.ixvotec.internalpush.IxvoTecSDK;

public class UnityInfocUtil {
    public static void onResume() {
        IxvoTecSDK.record("onResume");
    }

    public static void onPause() {
        IxvoTecSDK.record("onPause");
    }

    public static void onGameExit() {
        IxvoTecSDK.record("onGameExit");
    }
}
