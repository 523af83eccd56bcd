package google.wos.global.moyu;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.velverel.lib.VelverelActivity;
import com.velverel.plugin.PluginUtils;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the game as Android would under Robolectric: the application, then Coz2BActivity through
 * create, start and resume; grants the phone-state prompt and prints what the game script sees.
 * Run: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Coz2BActivity activity = Robolectric.buildActivity(Coz2BActivity.class).setup().get();
		ShadowActivity.PermissionsRequest prompt = shadowOf(activity).getLastRequestedPermission();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		activity.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions,
				new int[] {PackageManager.PERMISSION_GRANTED});

		Field loaded = PluginUtils.class.getDeclaredField("loadedPlugins");
		loaded.setAccessible(true);
		System.out.println("device info: " + VelverelActivity.getDeviceInfo());
		System.out.println("plug-ins loaded: " + ((java.util.Map<?, ?>) loaded.get(PluginUtils.getInstance())).keySet());
	}
}
