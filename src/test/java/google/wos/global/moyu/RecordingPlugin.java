/*
 * Test plug-in that ignores configuration and commands. For each lifecycle event it appends the
 * event's name to events, and for each activity result it appends "result " plus the request code.
 * Tests can then check what the host forwarded and in what order.
 */
package google.wos.global.moyu;

import android.content.Intent;
import android.os.Bundle;

import com.velverel.plugin.InterfacePlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** A plug-in that records the lifecycle events and activity results it is given. */
public class RecordingPlugin implements InterfacePlugin {
	public final List<String> events = new ArrayList<String>();

	public int getPluginFunc() { return 0; }

	public String getPluginInfo() { return "RecordingPlugin"; }

	public void setDebugMode(boolean debugMode) {}

	public void changeConfigs(JSONObject configs) {}

	public void sendCommand(int requestCode, int funcCode, JSONObject params) {}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		events.add("result " + requestCode);
	}

	public void onLifeCycle(ActivityLifeCycle lifeCycle, Bundle otherParams) {
		events.add(lifeCycle.name());
	}
}
