package com.velverel.plugin;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * What every plugin offers to the game script and to PluginUtils, which creates plugins by class
 * name and forwards the activity's lifecycle and results to them.
 */
public interface InterfacePlugin {
	enum ActivityLifeCycle {
		Create, Start, Resume, Pause, Stop, Save, Destroy
	}

	int getPluginFunc();

	String getPluginInfo();

	void setDebugMode(boolean debugMode);

	void changeConfigs(JSONObject configs);

	void sendCommand(int requestCode, int funcCode, JSONObject params);

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onLifeCycle(ActivityLifeCycle lifeCycle, Bundle otherParams);
}
