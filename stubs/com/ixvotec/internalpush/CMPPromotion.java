/*
 * Stand-in for the ixvotec promotion reports: each call is recorded in IxvoTecSDK.calls.
 */
package com.ixvotec.internalpush;

public class CMPPromotion {
    public static void reportData(String key, String value) {
        IxvoTecSDK.record("reportData " + key + " " + value);
    }
}
