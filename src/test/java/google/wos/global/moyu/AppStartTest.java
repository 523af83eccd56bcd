/*
 * Checks what starting the app and its activity sets up: SDK initialisation, the plug-ins loaded
 * at start, the phone-state permission prompt behind the device info, lifecycle forwarding, and
 * how the plug-in registry routes activity results. RecordingPlugin is loaded by path like the
 * shipped plug-ins and records each event it gets. That shows what the registry delivers. Each
 * test starts from the activity GameTestBase has already created and resumed.
 */
package google.wos.global.moyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.ixvotec.internalpush.IxvoTecSDK;
import com.tendcloud.tenddata.TalkingDataGA;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;
import com.velverel.lib.LuaGLSurfaceView;
import com.velverel.lib.VelverelActivity;
import com.velverel.plugin.InterfacePlugin;
import com.velverel.plugin.PluginApkObb;
import com.velverel.plugin.PluginUtils;

import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class AppStartTest extends GameTestBase {
	/**
	 * Slash path of the test plug-in that records every event it receives, in the same form as the
	 * com/velverel/plugin paths.
	 */
	private static final String RECORDING = "google/wos/global/moyu/RecordingPlugin";

	@Test
	public void appStartConfiguresUmengAndIxvotec() {
		assertTrue(UMConfigure.getInitStatus());
		assertEquals("YOUR_UMENG_APP_KEY", UMConfigure.sAppkey);
		assertTrue(IxvoTecSDK.calls.contains("init google.wos.global.moyu"));
	}

	@Test
	public void activityStartLoadsFivePluginsAndSendsCreate() {
		assertTrue(Cocos2dxGLSurfaceView.getInstance() instanceof LuaGLSurfaceView);
		assertTrue(TalkingDataGA.calls.contains("init YOUR_TALKINGDATA_APP_ID google_wos"));
		assertTrue(UMGameAgent.calls.contains("init"));
		assertTrue(SdkSpies.calls.containsAll(Arrays.asList("enableUninstallTracking YOUR_APPSFLYER_SENDER_ID",
				"init YOUR_APPSFLYER_APP_ID", "startTracking")));
		assertTrue(IxvoTecSDK.calls.get(1).startsWith("setAppsflyerDeviceId "));
		// Loading an already loaded plug-in gives back the same instance, while the PluginFacebook
		// path comes back null.
		assertSame(PluginApkObb.getInstance(), PluginUtils.loadPlugin("com/velverel/plugin/PluginApkObb"));
		assertNull(PluginUtils.loadPlugin("com/velverel/plugin/PluginFacebook"));
	}

	@Test
	public void deviceInfoHasAnIdWhetherThePromptIsDeniedOrGranted() throws Exception {
		// ANDROID_ID is set before the prompt is answered, because the device id is read from it.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-1");
		ShadowActivity.PermissionsRequest prompt = shadowOf(activity).getLastRequestedPermission();
		assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE), Arrays.asList(prompt.requestedPermissions));

		// Even a denied prompt leaves a device id, taken from ANDROID_ID.
		activity.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals("android-id-1", VelverelActivity.getDeviceId_2());

		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-2");
		// A pause and resume doesn't prompt again, and the device id is read afresh, so the
		// changed ANDROID_ID shows up.
		controller.pause().resume();
		assertSame(prompt, shadowOf(activity).getLastRequestedPermission());
		assertEquals("android-id-2", VelverelActivity.getDeviceId_2());

		// A recreated activity prompts again. This time the permission is granted before the
		// answer is delivered, and the device info JSON carries ANDROID_ID as deviceId.
		activity = controller.recreate().get();
		prompt = shadowOf(activity).getLastRequestedPermission();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		activity.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		JSONObject info = new JSONObject(VelverelActivity.getDeviceInfo());
		assertEquals("android-id-2", info.getString("deviceId"));
		assertEquals(1, info.getInt("loginType"));
		assertEquals(3, info.getInt("scriptVersion"));
		assertEquals("1", info.getString("obbCheck"));
		assertEquals("android", info.getString("platform"));
		assertEquals("Moyu", info.getString("name"));
	}

	@Test
	public void lifecycleEventsReachEachLoadedPluginAndDestroyUnloadsAll() {
		RecordingPlugin plugin = (RecordingPlugin) PluginUtils.loadPlugin(RECORDING);
		InterfacePlugin talkingData = PluginUtils.loadPlugin("com/velverel/plugin/PluginTalkingData");
		// The recording plug-in is loaded after start, so it sees no Create, Start or Resume.
		// Restart delivers Start, and saveInstanceState delivers Save.
		controller.pause().stop().restart().resume().pause().stop().saveInstanceState(new android.os.Bundle()).destroy();

		assertEquals(Arrays.asList("Pause", "Stop", "Start", "Resume", "Pause", "Stop", "Save", "Destroy"), plugin.events);
		// UMGameAgent entries 0 and 1 come from start, so the pause, resume and pause land at
		// indices 2 to 4.
		assertEquals(Arrays.asList("onPause", "onResume", "onPause"), UMGameAgent.calls.subList(2, 5));
		assertTrue(IxvoTecSDK.calls.contains("onGameExit"));
		// Destroy unloads the loaded plug-ins, so loading the same path again makes a new
		// instance.
		assertNotSame(talkingData, PluginUtils.loadPlugin("com/velverel/plugin/PluginTalkingData"));
	}

	@Test
	public void activityResultsGoToTheirOwnerOrElseToEveryLifecyclePlugin() {
		// Registering RECORDING for lifecycle events makes it a receiver of activity results whose
		// code has no owner.
		PluginUtils.getInstance().registerLifeCycle(RECORDING);
		RecordingPlugin lifecycle = (RecordingPlugin) PluginUtils.loadPlugin(RECORDING);
		RecordingPlugin owner = new RecordingPlugin();
		// The owner is a separate instance not loaded through the registry, so only its
		// request-code registration can reach it.
		int code = PluginUtils.getInstance().registerRequestCode(owner, 700);

		activity.onActivityResult(code, Activity.RESULT_OK, null);
		// The first result goes only to the owner.
		assertEquals(Arrays.asList("result " + code), owner.events);
		assertTrue(lifecycle.events.isEmpty());

		// The registration is used up by one delivery.
		activity.onActivityResult(code, Activity.RESULT_OK, null);
		assertEquals(Arrays.asList("result " + code), lifecycle.events);
		assertEquals(1, owner.events.size());
	}

	@Test
	public void registryProbesRequestCodesDropsUnknownClassesAndForgetsAllOnDestroy() {
		RecordingPlugin plugin = new RecordingPlugin();
		int first = PluginUtils.getInstance().registerRequestCode(plugin, 9100);
		// Asking for a code that is already taken gives the next one up, first + 1.
		assertEquals(first + 1, PluginUtils.getInstance().registerRequestCode(plugin, first));
		assertNull(PluginUtils.loadPlugin("com/velverel/plugin/NoSuchPlugin"));

		PluginUtils.getInstance().registerLifeCycle(RECORDING);
		RecordingPlugin lifecycle = (RecordingPlugin) PluginUtils.loadPlugin(RECORDING);
		// Destroy clears lifecycle registrations too. Afterwards the path loads a new instance,
		// and a result with an unregistered code doesn't reach the old one, whose events stop at
		// Destroy.
		controller.pause().stop().destroy();
		assertNotSame(lifecycle, PluginUtils.loadPlugin(RECORDING));
		PluginUtils.getInstance().onActivityResult(4242, Activity.RESULT_OK, null);
		assertEquals(Arrays.asList("Pause", "Stop", "Destroy"), lifecycle.events);
	}
}
