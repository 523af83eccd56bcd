/*
 * Forwards game analytics calls to the AppsFlyer SDK. The constructor reads the app id from
 * resources, and changeConfigs may replace it. On the Create lifecycle event the SDK is given
 * uninstall tracking, initialised with that id, and started. After that, sendCommand with func 3
 * either dispatches by callKey or maps an event name to an AppsFlyer event, copying its parameters
 * into a map. Errors are printed and otherwise ignored, and no result is sent back to the caller.
 */
package com.velverel.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.velverel.plugin.helper.MoYuLog;

import google.wos.global.moyu.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginAppsflyer implements InterfacePlugin {
    private static final String TAG_APPSFLYER = "PluginAppsflyer";
    private boolean inited = false;
    private int curRequestCode = -1;
    private Activity mContext;
    private String appId = "";

    @Override
    public int getPluginFunc() {
        // Plugin function id 8; sendCommand acts only on func 3.
        return 8;
    }

    @Override
    public void setDebugMode(boolean debug) {

    }

    @Override
    public void changeConfigs(JSONObject params) {
        if (params.has("appId")) {
            appId = params.optString("appId");
        }
    }

    @Override
    public void onLifeCycle(ActivityLifeCycle lifeCycle, Bundle bundle) {
        // Only Create is handled, and the SDK setup below runs again on each Create event.
        switch (lifeCycle) {
            case Create:
                MoYuLog.i("PluginTalkingDataInit");
                // All four callbacks are empty, so conversion and attribution data reaches this
                // listener but is not used.
                AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
                    @Override
                    public void onInstallConversionDataLoaded(Map<String, String> map) {
                    }

                    @Override
                    public void onInstallConversionFailure(String s) {
                    }

                    @Override
                    public void onAppOpenAttribution(Map<String, String> map) {

                    }

                    @Override
                    public void onAttributionFailure(String s) {

                    }
                };

                // Uninstall tracking is configured before init, and startTracking comes last with
                // the application. Any exception skips the remaining steps and is only printed.
                try {
                    AppsFlyerLib.getInstance().enableUninstallTracking(mContext.getResources().getString(R.string.af_sender_id));
                    AppsFlyerLib.getInstance().init(appId, conversionDataListener);
                    AppsFlyerLib.getInstance().startTracking(mContext.getApplication());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

    }

    @Override
    public String getPluginInfo() {
        return TAG_APPSFLYER;
    }

    @Override
    public void sendCommand(int requestCode,int func, JSONObject params) {
        if (func == 3) {
            try {
                // callKey takes priority: when it is present, event is not examined. callKey 0
                // sets the user id, 5 sends a named event, and any other value does nothing.
                if (params.has("callKey")) {
                    switch (params.getInt("callKey")) {
                        case 0:
                            setUserInfos(params);
                            break;
                        case 5:
                            onEvent(params);
                            break;
                        default:
                            break;
                    }
                } else if (params.has("event")) {
                    String event = params.getString("event");
                    Map<String, Object> bparams = new HashMap<>();
                    switch (event) {
                        // PrePurchase is renamed to af_purchase and reduced to three keys. For
                        // example, {"price":6,"itemId":"gem","currency":"USD"} becomes af_revenue
                        // 6.0, af_content_id "gem" and af_currency "USD". Missing keys give NaN
                        // from optDouble and an empty string from optString.
                        case "PrePurchase":
                            JSONObject params_InApp = params.getJSONObject("params");
                            bparams.put("af_revenue", params_InApp.optDouble("price"));
                            bparams.put("af_content_id", params_InApp.optString("itemId"));
                            bparams.put("af_currency", params_InApp.optString("currency"));
                            AppsFlyerLib.getInstance().trackEvent(mContext, "af_purchase", bparams);
                            break;
                        // These events are not reported
                        case "PreUserLevel":
                        case "PreTutorial":
                        case "PreAchievement":
                        case "PrePaymentInfo":
                        case "PreRegister":
                            break;
                        default:
                            // Any other event name is sent unchanged with all of its params
                            // copied. A missing params object throws JSONException, and the event
                            // is dropped.
                            JSONObject params_custom = params.getJSONObject("params");
                            Iterator<String> iterator = params_custom.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                Object value = params_custom.get(key);
                                bparams.put(key, value);
                            }
                            AppsFlyerLib.getInstance().trackEvent(mContext, event, bparams);
                            break;
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setUserInfos(JSONObject params) {
        // optString yields an empty string when uid is missing.
        AppsFlyerLib.getInstance().setCustomerUserId(params.optString("uid"));
    }

    /**
     * A missing eventId skips tracking entirely. A missing or malformed params object still sends
     * the event, carrying whatever keys were copied before the failure, or an empty map if params
     * is absent.
     */
    public void onEvent(JSONObject json) {
        String eventId = null;
        Map<String, Object> event_Params = null;
        try{
            eventId = json.getString("eventId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try{
            event_Params = new HashMap<String, Object>();
            JSONObject params = json.getJSONObject("params");
            Iterator<String> iterator = params.keys();
            while(iterator.hasNext()){
                String key = iterator.next();
                Object value = params.get(key);
                event_Params.put(key, value);
            }
        } catch(JSONException e){
            e.printStackTrace();
        }
        if (eventId != null) {
            AppsFlyerLib.getInstance().trackEvent(mContext, eventId, event_Params);
        }
    }

    /**
     * The main activity must exist at construction; appId starts as the resource value.
     */
    public PluginAppsflyer() {
        mContext = PluginUtils.getInstance().getMainActivity();
        appId = mContext.getResources().getString(R.string.af_app_id);
    }
}
