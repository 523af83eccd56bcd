/*
 * Stand-in for the engine's native side of VelverelActivity under Robolectric: the game script's
 * sendEvent and alertCallback are answered by recording and logging each call. Listed in
 * robolectric.properties.
 */
package org.cocos2dx.lib;

import android.util.Log;

import com.velverel.lib.VelverelActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(VelverelActivity.class)
public class ShadowVelverelActivity extends ShadowActivity {
    public static final List<Integer> alerts = Collections.synchronizedList(new ArrayList<Integer>());
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Implementation
    protected static void alertCallback(int itemIndex) {
        Log.i("GameScript", "alertCallback " + itemIndex);
        alerts.add(itemIndex);
    }

    @Implementation
    protected static void sendEvent(int what, int type, String data) {
        Log.i("GameScript", "sendEvent " + what + " " + type + " " + data);
        events.add(what + " " + type + " " + data);
    }
}
