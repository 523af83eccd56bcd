/*
 * Stand-in for the engine's native side of PluginUtils under Robolectric: the game script's
 * onPluginResult is answered by recording and logging each call, so a run and a test see what the
 * script would receive. Listed in robolectric.properties.
 */
package org.cocos2dx.lib;

import android.util.Log;

import com.velverel.plugin.PluginUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PluginUtils.class)
public class ShadowPluginUtils {
    /** Each call as "requestCode status data". */
    public static final List<String> results = Collections.synchronizedList(new ArrayList<String>());

    @Implementation
    protected static void onPluginResult(int requestCode, int resultCode, String resultData) {
        String result = requestCode + " " + resultCode + " " + resultData;
        Log.i("GameScript", "onPluginResult " + result);
        results.add(result);
    }
}
