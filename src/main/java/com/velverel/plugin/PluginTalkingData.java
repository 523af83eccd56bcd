/*
 * Bridges a game's analytics commands to the TalkingData game SDK. The host drives it through
 * onLifeCycle, where Create runs the one-time init and Resume and Pause forward session events.
 * Data reaches it through sendCommand, where a JSON object's "callKey" picks one of six handlers
 * for login, currency reward, item purchase, item use, missions and custom events. Every handler
 * reads its fields from the same JSON object, and a JSON error only prints a stack trace, so that
 * command is dropped without reaching the caller.
 */
package com.velverel.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAItem;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginTalkingData implements InterfacePlugin{
	//默认初始化TalkingData为未初始化
	private boolean inited = false;
	
	//注册TalkingData账号标志
	private TDGAAccount mAccount = null;

	/**
	 * 获取插件的功能
	 */
	public int getPluginFunc() {
		return 8;
	}
	
	/**
	 * 获取插件的信息
	 */
	public String getPluginInfo() {
		return "PluginTalkingData";
	}
	private int				curRequestCode = -1;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}

	/**
	 * Read once, when the object is built, so the plugin must be constructed after
	 * PluginUtils.onCreate has stored the activity; otherwise this stays null for the object's
	 * whole life.
	 */
	private Activity mContext = PluginUtils.getInstance().getMainActivity();

	@Override
	public void onLifeCycle(ActivityLifeCycle lifeCycle, Bundle otherParam)
	{
		switch (lifeCycle) {
		case Create:
			//进行初始化
			Log.e("Create", "PluginTalkingDataInit");
			PluginTalkingDataInit();
			break;
		case Resume:
			Log.e("Resume", "TalkingDataGA.onResume(mContext);");
			TalkingDataGA.onResume(mContext);
			break;
			
		case Pause:
			Log.e("Pause", "TalkingDataGA.onPause(mContext);");
			TalkingDataGA.onPause(mContext);
			break;
			
		default:
			break;
		}
	}

	public void setDebugMode(boolean flag)
	{
	}

	public void changeConfigs(JSONObject info)
	{
	}

	//TalkingData模块的初始化
	public void PluginTalkingDataInit(){
		// The flag is set before init is called, so even if init throws, later Create events do
		// not retry it.
		if (!inited) {
			inited = true;
			TalkingDataGA.init(mContext, "YOUR_TALKINGDATA_APP_ID", "google_wos");
		}
	}
	
	/*CallKey:
	 * 0为用户登录接口， 1为虚拟币获得接口，
	 * 2为虚拟物品购买接口， 3为虚拟物品使用接口，
	 * 4为任务接口， 5为事件接口
	 */
	public void sendCommand(int requestCode, int func, JSONObject jsonObj) {
		// Only func 3 is handled; any other func value, and any unknown callKey, is ignored
		// without logging.
		if (func == 3) {
			try {
				// A missing or non-integer "callKey" throws here and the whole command is dropped.
				int jsType = jsonObj.getInt("callKey");  
				switch (jsType){
				case 0:
					//用户登录
					setUserInfos(jsonObj);
					break;
				case 1:
					//虚拟币获得
					onReward(jsonObj);
					break;
				case 2:
					//虚拟物品购买
					onPurchase(jsonObj);
					break;
				case 3:
					//虚拟物品使用
					onUse(jsonObj);
					break;
				case 4:
					//任务
					onGameTask(jsonObj);
					break;
				case 5:
					//事件
					onEvent(jsonObj);
					break;
				default:
					break;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	//0为用户登录接口
	public void setUserInfos(JSONObject jsonObj) {
		
		String accountIDStr = null;
		String serverID = null;
		String accountType = null;
		int lev = 0;
		// "uid", "sid" and "aType" use optString, so a missing value becomes an empty string.
		// "level" is required; if it fails, the exception is only printed and lev keeps 0.
		try {
			//用户获取成功游戏中的帐号信息
			accountIDStr = jsonObj.optString("uid");
	  		serverID = jsonObj.optString("sid");
	  		accountType = jsonObj.optString("aType");
	  		lev = jsonObj.getInt("level");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//登录处理
		if (mAccount == null) {
			TDGAAccount account = TDGAAccount.setAccount(accountIDStr);
				mAccount = account;
				//设置服务器ID
				mAccount.setGameServer(serverID);
				//设置账号类型描述
				switch (accountType) {
				case "facebook":
					account.setAccountType(TDGAAccount.AccountType.TYPE1);
					break;
				case "gamecenter":
					account.setAccountType(TDGAAccount.AccountType.TYPE2);
					break;
				case "Anonymous":
					account.setAccountType(TDGAAccount.AccountType.TYPE3);
					break;
				case "type3":
					account.setAccountType(TDGAAccount.AccountType.TYPE4);
					break;
				default:
					break;
				}
		}
		//设置等级信息
		mAccount.setLevel(lev);			
	}
	
	//1为虚拟币获得接口
	public void onReward(JSONObject jsonObj) {
		try {
			// Both "number" and "reason" are required; if either is missing, no reward is
			// recorded.
			double value = jsonObj.getDouble("number");
			String reason = jsonObj.getString("reason");
			TDGAVirtualCurrency.onReward(value, reason);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//2为虚拟物品购买接口
	public void onPurchase(JSONObject jsonObj) {
		try {
			// All three fields are required, and "itemPrice" is a price in virtual currency, not
			// real money.
			String item = jsonObj.getString("item");
			int itemNumber = jsonObj.getInt("itemNumber");
			double priceInVirtualCurrency = jsonObj.getDouble("itemPrice");
			TDGAItem.onPurchase(item, itemNumber, priceInVirtualCurrency);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//3为虚拟物品使用接口
	public void onUse(JSONObject jsonObj) {
		try {
			String item = jsonObj.getString("item");
			int itemNumber = jsonObj.getInt("itemNumber");
			TDGAItem.onUse(item, itemNumber);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//4为任务接口
	public void onGameTask(JSONObject jsonObj) {
		try {
			// A missing "missionId" is sent as an empty string. A "Failed" task also needs
			// "cause", and without it nothing is recorded. Any other taskType value is ignored.
			String taskType = jsonObj.getString("taskType");
			switch (taskType) {
				case "Begin":
					//开始任务API
					TDGAMission.onBegin(jsonObj.optString("missionId"));
					break;
				case "Completed":
					//完成任务API
					TDGAMission.onCompleted(jsonObj.optString("missionId"));
					break;
				case "Failed":
					//失败任务API
					TDGAMission.onFailed(jsonObj.optString("missionId"), jsonObj.getString("cause"));
					break;
				default:
					break;
				}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//5为事件，存在对应不同维度的统计
	public void onEvent(JSONObject jsonObj) {
		// Without "eventId", eventID stays null and nothing is sent, although the params below are
		// still parsed.
		Map<String, Object> kv = null;
		String eventID = null;
		try {
			eventID = jsonObj.getString("eventId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
			
		try {
			// The map is created before "params" is read, so if "params" is missing the event is
			// still sent with an empty map. For example, {"callKey":5,"eventId":"x"} sends event
			// "x" with {}.
			kv = new HashMap<String, Object>();
			JSONObject valueMap = jsonObj.getJSONObject("params");
			Iterator<String> keys = valueMap.keys();
			
			while (keys.hasNext()) {
			    String key = keys.next();
			    // Values are copied as the raw JSON types (numbers, strings, nested objects) and
			    // not turned into strings.
			    Object o = valueMap.get(key);
			    	kv.put(key, o);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//若具有事件ID数据
		if (eventID != null){
			//事件API
			TalkingDataGA.onEvent(eventID, kv);
		}
	}
	
	
}
