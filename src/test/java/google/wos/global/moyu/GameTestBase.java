package google.wos.global.moyu;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ixvotec.internalpush.IxvoTecSDK;
import com.tendcloud.tenddata.TalkingDataGA;
import com.umeng.analytics.game.UMGameAgent;

import org.cocos2dx.lib.ShadowPluginUtils;
import org.cocos2dx.lib.ShadowVelverelActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the game activity before each test and stops it after, and waits for what the game
 * script receives.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	protected ActivityController<Coz2BActivity> controller;
	protected Coz2BActivity activity;

	@Before
	public void startGame() {
		controller = Robolectric.buildActivity(Coz2BActivity.class).setup();
		activity = controller.get();
		shadowOf(activity).clearNextStartedActivities();
	}

	/** The recorders are cleared after each test, so the next one sees its own application start too. */
	@After
	public void stopGame() {
		if (!activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
		ShadowPluginUtils.results.clear();
		ShadowVelverelActivity.alerts.clear();
		TalkingDataGA.calls.clear();
		UMGameAgent.calls.clear();
		IxvoTecSDK.calls.clear();
		SdkSpies.calls.clear();
	}

	/** Runs the main thread until the game script has received a plug-in result, and takes it. */
	protected static String nextResult() throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!ShadowPluginUtils.results.isEmpty()) {
				return ShadowPluginUtils.results.remove(0);
			}
			Thread.sleep(10);
		}
		fail("no plug-in result");
		return null;
	}

	protected static <T extends View> T findView(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = findView(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
