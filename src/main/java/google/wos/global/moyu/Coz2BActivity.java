/*
 * Registers six plugin class paths with the shared PluginUtils instance, then runs the
 * VelverelActivity creation steps.
 */
package google.wos.global.moyu;

import android.os.Bundle;

import com.velverel.lib.VelverelActivity;
import com.velverel.plugin.PluginUtils;

public class Coz2BActivity extends VelverelActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Plugins must be registered before the base activity is created
        PluginUtils.getInstance().registerLifeCycle("com/velverel/plugin/PluginFacebook");
        // Each call passes one slash-separated class path string, so plugins are registered in the
        // order these lines appear.
        PluginUtils.getInstance().registerLifeCycle("com/velverel/plugin/PluginTalkingData");
        PluginUtils.getInstance().registerLifeCycle("com/velverel/plugin/PluginAppsflyer");
        PluginUtils.getInstance().registerLifeCycle("com/velverel/plugin/PluginInfoc");
        PluginUtils.getInstance().registerLifeCycle("com/velverel/plugin/PluginUmeng");
        PluginUtils.getInstance().registerLifeCycle("com/velverel/plugin/PluginApkObb");
        // The base onCreate runs only after all six registration calls have returned.
        super.onCreate(savedInstanceState);
    }
}
