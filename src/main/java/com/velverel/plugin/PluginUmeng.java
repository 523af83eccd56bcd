/*
 * Forwards game analytics commands to the Umeng analytics and game SDKs. onLifeCycle starts the
 * SDK on Create and reports Resume and Pause. sendCommand takes an "eventName" and a "params"
 * object and sends them to one of nine private handlers. Each handler reads only what it needs
 * from params and picks an SDK overload by which keys are present. A JSON error prints a stack
 * trace and drops that event.
 */
package com.velverel.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginUmeng implements InterfacePlugin {
	/**
	 * Captured when the object is built, so the plugin must be loaded after PluginUtils.onCreate
	 * has set the activity.
	 */
	private Activity mContext = PluginUtils.getInstance().getMainActivity();
	
	@Override
	public int getPluginFunc() {
		return 8;
	}

	@Override
	public String getPluginInfo() {
		return "PluginUmeng";
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onLifeCycle(ActivityLifeCycle lifeCycle, Bundle otherParam) {
		switch (lifeCycle) {
		case Create:
			pluginUmengInit();
			break;
		case Resume:
			UMGameAgent.onResume(mContext);
			break;
		case Pause:
			UMGameAgent.onPause(mContext);
			break;
		default:
			break;
		}		
		
	}

	@Override
	public void changeConfigs(JSONObject infoObj) {
	}

	@Override
	public void setDebugMode(boolean flag) {
	}

	@Override
	public void sendCommand(int requestCode, int func, JSONObject jsonObj) {
		// Commands with another func, or without "eventName", are ignored. An unknown event name
		// is also ignored.
		if (func == 3 && jsonObj.has("eventName")) {
			try {
				String name = jsonObj.getString("eventName");
				// An absent params is empty, so a handler that needs a value drops the event.
				JSONObject params = jsonObj.optJSONObject("params");
				if (params == null) params = new JSONObject();
				switch (name) {
				case "userId":
					statUserId(params);
					break;
				case "logout":
					statLogout();
					break;
				case "number":
					statNumber(params);
					break;
				case "level":
					statLevel(params);
					break;
				case "coinBuy":
					statCoinBuy(params);
					break;
				case "pay":
					statPay(params);
					break;
				case "use":
					statUse(params);
					break;
				case "extraBonus":
					statExtraBonus(params);
					break;
				case "userLevel":
					statUserLevel(params);
					break;

				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void pluginUmengInit() {
		UMGameAgent.init(mContext);
	}
	
	private void statUserId(JSONObject params) {
		try {
			String uuid = params.getString("userId");
			// optString never returns null, so the two-argument sign-in is chosen whenever the
			// "provider" key is present.
			if (params.has("provider") && params.getString("provider")!=null) {
				String prov = params.getString("provider");
				MobclickAgent.onProfileSignIn(prov, uuid);
			} else {
				MobclickAgent.onProfileSignIn(uuid);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void statLogout() {
		MobclickAgent.onProfileSignOff();
	}
	
	// JSONObject is not a Map, so its entries are copied as strings
	private Map<String, String> toStringMap(JSONObject attributes) {
		Map<String, String> kv = new HashMap<String, String>();
		Iterator<String> keys = attributes.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// Converts each value to text with optString, so {"a":1} becomes {"a":"1"}.
			kv.put(key, attributes.optString(key));
		}
		return kv;
	}
	
	private void statNumber(JSONObject params) {
		try {
			String event = params.getString("eventId");
			// The branches are checked in order: counter, then eventValue, then label. With
			// "counter" present, "eventValue" is also required; without it nothing is sent. For
			// example, {"eventId":"e","counter":5,"eventValue":{"k":2}} calls onEventValue with
			// {"k":"2"} and 5.
			if (params.has("counter")) {
				int value = params.getInt("counter");
				
				JSONObject attributes = params.getJSONObject("eventValue");
				Map<String, String> kv = toStringMap(attributes);

				MobclickAgent.onEventValue(mContext, event, kv, value);
			} else if (params.has("eventValue") && (params.optJSONObject("eventValue") != null)) {
				JSONObject attributes = params.getJSONObject("eventValue");
				Map<String, String> kv = toStringMap(attributes);
				MobclickAgent.onEvent(mContext, event, kv);
			} else if (params.has("label") && params.optString("label")!=null) {
				String label = params.getString("label");
				MobclickAgent.onEvent(mContext, event, label);
			} else {
				MobclickAgent.onEvent(mContext, event);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void statLevel(JSONObject params) {
		try {
			int status = params.getInt("levelType");
			String level = params.getString("level");
			// levelType 0 starts, 1 finishes and 2 fails the named level; any other value is
			// ignored.
			switch (status) {
			case 0:
				UMGameAgent.startLevel(level);
				break;
			case 1:
				UMGameAgent.finishLevel(level);
				break;
			case 2:
				UMGameAgent.failLevel(level);
				break;

			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void statCoinBuy(JSONObject params) {
		 try {
			 String item = params.getString("item");
			 int amount = params.getInt("amount");
			 double price = params.getDouble("price");
			 UMGameAgent.buy(item, amount, price);
		 } catch (JSONException e) {
			 e.printStackTrace();
		 }
	}
	
	private void statPay(JSONObject params) {
		try {
			// "money" and "source" are always required. "item" takes priority over "orderId". For
			// example, {"money":6,"source":1,"orderId":"o","price":60,"currencyType":"c"} goes to
			// exchange, while adding "item","amount" sends an item payment instead.
			double cash = params.getDouble("money");
			int source = params.getInt("source");

			if (params.has("item")) {
			double price = params.getDouble("price");
			String item = params.getString("item");
			int amount = params.getInt("amount");
			UMGameAgent.pay(cash, item, amount, price, source);
			} else if(params.has("orderId")){
			double price = params.getDouble("price");
			String currencyType = params.getString("currencyType");
			String oid = params.getString("orderId");
			UMGameAgent.exchange(cash, currencyType, price, source, oid);
			} else {
			// With neither "item" nor "orderId", the payment counts as buying coin and needs
			// "coin".
			double coin = params.getDouble("coin");
			UMGameAgent.pay(cash, coin, source);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void statUse(JSONObject params) {
		try {
			String item = params.getString("item");
			int amount = params.getInt("amount");
			double price = params.getDouble("price");
			UMGameAgent.use(item, amount, price);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void statExtraBonus(JSONObject params) {
		try {
			// "trigger" is required on both paths. If "item" is present, the bonus is an item
			// bonus and needs "amount" and "price"; otherwise it needs "coin".
			int triggerType = params.getInt("trigger");
			if (params.has("item")) {
				String item = params.getString("item");
				int amount = params.getInt("amount");
				double price = params.getDouble("price");
				UMGameAgent.bonus(item, amount, price, triggerType);
			} else {
				double coin = params.getDouble("coin");
				UMGameAgent.bonus(coin, triggerType);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void statUserLevel(JSONObject params) {
		try {
			// Must be an integer; a missing or non-numeric value leaves the player level
			// unchanged.
			int level = params.getInt("userLevel");
			UMGameAgent.setPlayerLevel(level);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
