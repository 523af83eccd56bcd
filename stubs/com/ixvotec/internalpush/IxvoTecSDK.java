/*
 * Stand-in for the ixvotec promotion SDK: each call is logged and recorded in calls, which the
 * other ixvotec stand-ins share.
 */
package com.ixvotec.internalpush;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IxvoTecSDK {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public static void record(String call) {
        Log.i("IxvoTecSDK", call);
        calls.add(call);
    }

    public static void init(Context context) {
        record("init " + context.getPackageName());
    }

    public static void unInit() {
        record("unInit");
    }
}
