/*
 * Forwards game commands and activity life-cycle events to the bundled reporting SDKs. funcCode 5
 * shuts down the internal push SDK, and funcCode 3 reports a recharge task. Create passes the
 * AppsFlyer device id to the report manager, and Resume, Pause and Destroy drive session timing.
 */
package com.velverel.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.ixvotec.internalpush.CMPPromotion;
import com.ixvotec.internalpush.IxvoTecSDK;
import com.ixvotec.kinfoc.report.KInfocReportManager;
import com.ixvotec.kinfoc.report.UnityInfocUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginInfoc implements InterfacePlugin {

    @Override
    public void changeConfigs(JSONObject configs) {

    }

    @Override
    public int getPluginFunc() {
        return 40;
    }

    @Override
    public String getPluginInfo() {
        return "PluginInfoc";
    }

    @Override
    public void sendCommand(int requestCode, int funcCode, JSONObject params) {
        if(funcCode == 5) {
            IxvoTecSDK.unInit();
        }
        //微赞上报
        else if(funcCode == 3){
            reportData(params);
        }
    }

    /**
     * Reads the "data" string as the task id and reports it under a fixed event name. A missing
     * key is logged, and nothing is sent.
     */
    private void reportData(JSONObject params){
        try {
            String taskId = params.getString("data");
            CMPPromotion.reportData("warofsummoners_recharge", taskId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void setDebugMode(boolean debugMode) {
    }

    @Override
    public void onLifeCycle(ActivityLifeCycle lifeCycle, Bundle params) {
        switch (lifeCycle){
            case Create:
                // The AppsFlyer id is passed to the report manager only when it is not null; it is
                // logged either way.
                String id = AppsFlyerLib.getInstance()
                        .getAppsFlyerUID(PluginUtils.getInstance().getMainActivity());
                if(id != null)
                KInfocReportManager.setAppsflyerDeviceId(id);
               Log.e("PluginInfoc","appsFlyerId:"+id);
                break;
            case Resume:
                //infoc统计时长，达到多久就上报 应该在onResume方法中调用
                UnityInfocUtil.onResume();
                break;
            case Pause:
                UnityInfocUtil.onPause();
                break;
            case Destroy:
                //游戏退出时调用此方法
                UnityInfocUtil.onGameExit();
                break;
            default:
                break;
        }
    }
}
