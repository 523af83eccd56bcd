/*
 * At process start, the multidex application sets up Umeng analytics in game mode, then
 * initialises the IxvoTec SDK.
 */
package google.wos.global.moyu;

import android.support.multidex.MultiDexApplication;

import com.ixvotec.internalpush.IxvoTecSDK;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class Coz2BApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        UMConfigure.setLogEnabled(true);
        UMConfigure.setEncryptEnabled(true);
        // The logging and encryption flags are set before this call, so both are already in place
        // when init runs.
        UMConfigure.init(this, 1, null);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_GAME);
        IxvoTecSDK.init(this);
    }
}
