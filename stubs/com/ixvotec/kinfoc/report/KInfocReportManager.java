/*
 * Stand-in for the ixvotec Infoc report manager: each call is recorded in IxvoTecSDK.calls.
 */
package com.ixvotec.kinfoc.report;

import com.ixvotec.internalpush.IxvoTecSDK;

public class KInfocReportManager {
    public static void setAppsflyerDeviceId(String id) {
        IxvoTecSDK.record("setAppsflyerDeviceId " + id);
    }
}
