/*
 * Connects an in-app billing helper to the plugin host. changeConfigs supplies the key,
 * verification URL and product list, which lets the helper set up and load the inventory.
 * sendCommand then either answers a price list or starts a purchase. Each completed purchase is
 * posted to the verification URL, and the outcome is reported to the single pending request code.
 * The callbacks share isWorking, inPurchase, productName and productInv, so only one helper
 * operation runs at a time, and a purchase asked for while busy is resumed through
 * checkPurchaseResult.
 */
package com.velverel.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velverel.plugin.CafeUtil.IabHelper;
import com.velverel.plugin.CafeUtil.IabResult;
import com.velverel.plugin.CafeUtil.Inventory;
import com.velverel.plugin.CafeUtil.Purchase;
import com.velverel.plugin.CafeUtil.SkuDetails;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginCafe implements InterfacePlugin, 
							IabHelper.OnIabSetupFinishedListener,
							IabHelper.QueryInventoryFinishedListener,
							IabHelper.OnIabPurchaseFinishedListener {
	/**
	 * -1 means no host request is pending; each reply sets it back to -1.
	 */
	private int curRequestCode = -1;
	private String key = null;
	private String verifyUrl = null;
	/**
	 * Set when setup fails with billing unavailable or response 4; after that every command is
	 * answered at once with code 1.
	 */
	private boolean notSupport = false;

	/**
	 * True while setup, an inventory query, a purchase flow or a server check is running;
	 * doPurchase does nothing while it is set.
	 */
	private boolean isWorking = false;
	private IabHelper iab = null;
	private List<String> products;
	private Inventory productInv = null;
	private String productName;
	private String extraString;
	/**
	 * True when a check comes from a purchase the user asked for, false during the sweep over
	 * purchases already in the inventory.
	 */
	private boolean inPurchase = false;
	
	private void initIabHelper() {
		// Setup needs both config values and runs only while no helper exists; a failed setup
		// resets iab to null, which allows a retry.
		if(key == null || verifyUrl == null || iab != null || isWorking)
			return;

		Context mContext = PluginUtils.getInstance().getMainActivity();
		iab = new IabHelper(mContext, key);
		iab.enableDebugLogging(false);
		iab.startSetup(this);
		isWorking = true;
	}
	
	private void doPurchase() {
		// While busy, the request waits in productName until checkPurchaseResult calls this again.
		if(!isWorking){
			if(iab == null){
				initIabHelper();
				// Still null means key or verifyUrl is missing, so the pending request fails with
				// code 4 instead of waiting.
				if(iab == null && curRequestCode >= 0){
					PluginUtils.onPluginResultAsync(curRequestCode, 4, null);
					curRequestCode = -1;
				}					
			}else if(productName != null){
				isWorking = true;
				inPurchase = true;
				// An owned purchase of this product that is still in the inventory is verified
				// instead of launching a new flow.
				if(productInv != null){
					Purchase pur = productInv.getPurchase(productName);
					if(pur != null){
						verifyOnServer(pur);
						return;
					}
				}

				// extraString (plat, sid and roleId from sendCommand) is passed with the purchase
				// flow.
				int requestCode = PluginUtils.getInstance().registerRequestCode(this, 1010);
				iab.launchPurchaseFlow(PluginUtils.getInstance().getMainActivity(), 
						productName, requestCode, this, extraString);
			}
		}
	}
	
	private void answerSkuList(){
		// Only a price query qualifies, because a pending purchase has productName set. With no
		// inventory the reply is "{}", and a product without details maps to "", e.g.
		// {"gem10":"$0.99","gem50":""}.
		if(curRequestCode >= 0 && productName == null){
			try {
				JSONObject priceDict = new JSONObject();
				if(productInv != null){
					for(String pname : products){
						SkuDetails product = productInv.getSkuDetails(pname);
						if(product != null)
							priceDict.put(pname, product.getPrice());
						else
							priceDict.put(pname, "");
					}
				}
				PluginUtils.onPluginResultAsync(curRequestCode, 0, priceDict.toString());
			} catch (JSONException e) {
				e.printStackTrace();
				PluginUtils.onPluginResultAsync(curRequestCode, 4, null);
			}
			
			curRequestCode = -1;
		}
	}
	
	private void verifyOnServer(final Purchase purchase) {
		final HttpPost post = new HttpPost(verifyUrl);
		try {
			List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
			postData.add(new BasicNameValuePair("signature", purchase.getSignature()));
			postData.add(new BasicNameValuePair("response", purchase.getOriginalJson()));
			postData.add(new BasicNameValuePair("func", "google"));
			postData.add(new BasicNameValuePair("package", PluginUtils.getInstance().getMainActivity().getPackageName()));
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postData, "UTF-8");
			post.setEntity(entity);
		}catch (UnsupportedEncodingException e) {
			checkPurchaseResult(false, purchase);
			return;
		}

		// The HTTP call runs through runOnGLThread rather than on the UI thread that the helper
		// callbacks post to.
		PluginUtils.getInstance().runOnGLThread(new Runnable(){
			@Override
			public void run() {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				try {
					ResponseHandler<String> responseHandler = new BasicResponseHandler();
					// BasicResponseHandler throws on a status of 300 or above, which counts as
					// failed; otherwise only a body of exactly "success" counts as verified.
					String response = httpClient.execute(post, responseHandler);
					checkPurchaseResult("success".equals(response), purchase);
					// Consumption follows any response; after an exception the purchase is left
					// unconsumed.
					PluginUtils.getInstance().getMainActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							iab.consumeAsync(purchase, null);
						}	
					});
				}catch(Exception e) {
					checkPurchaseResult(false, purchase);
					return;
				}
				curRequestCode = -1;
			}
		});
	}

	// Outside a purchase flow, any purchase still left in the inventory is verified before continuing.
	private void checkPurchaseResult(boolean verifySuccess, final Purchase purchase){
		// Every check ends here, so the busy flag is cleared first and is set again only if
		// another check starts.
		isWorking = false;
		
		if(!inPurchase && productInv != null){
			if(purchase != null)
				productInv.erasePurchase(purchase.getSku());
			for(String pname : products){
				Purchase pur = productInv.getPurchase(pname);
				if(pur != null){
					isWorking = true;
					verifyOnServer(pur);
					return;
				}
			}
		}
		
		// A purchase requested during setup or the sweep is resumed now.
		if(productName != null){
			PluginUtils.getInstance().getMainActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					doPurchase();
				}	
			});

		}else if(purchase!=null && inPurchase){
			if(curRequestCode >= 0){
				if(verifySuccess){
					PluginUtils.onPluginResultAsync(curRequestCode, 0, null);
				}else{
					PluginUtils.onPluginResultAsync(curRequestCode, 4, null);				
				}
				curRequestCode = -1;				
			}
			inPurchase = false;
		}
	}
	
	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase info) {
		// Cleared first so the check that follows verification does not start another purchase.
		productName = null;
		if(result.isFailure()){
			if(curRequestCode >= 0){
				PluginUtils.onPluginResultAsync(curRequestCode, 4, null);
				curRequestCode = -1;
			}
			isWorking = false;
			inPurchase = false;
		}else{
			verifyOnServer(info);
		}
	}

	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inv) {
		if(result.isFailure()){
			if(curRequestCode >= 0){
				PluginUtils.onPluginResultAsync(curRequestCode, 4, null);
				curRequestCode = -1;
			}
			productInv = null;
			isWorking = false;
		}else{
			productInv = inv;
			// During a purchase the inventory is only stored; otherwise pending price queries are
			// answered and the leftover sweep starts.
			if(!inPurchase){
				answerSkuList();
				checkPurchaseResult(true, null);
			}
		}
	}

	@Override
	public void onIabSetupFinished(IabResult result) {
		if(!result.isSuccess()){
			if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE || result.getResponse() == 4) {
				notSupport = true;
				if(curRequestCode >= 0){
					PluginUtils.onPluginResultAsync(curRequestCode, 1, null);
					curRequestCode = -1;
				}
			}else if(curRequestCode >= 0){
				PluginUtils.onPluginResultAsync(curRequestCode, 4, null);
				curRequestCode = -1;
			}

			// The helper is disposed only for failures other than the unsupported case, then
			// dropped so initIabHelper can build a new one.
			if(iab != null){
				if(!notSupport){
					try{
						iab.dispose();
					}catch(Exception e){}
				}
				iab = null;
			}
			isWorking = false;
		}else{
			// The result arrives in onQueryInventoryFinished.
			iab.queryInventoryAsync(true, products, this);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
			iab.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void setDebugMode(boolean debug) {
	}

	@Override
	public int getPluginFunc() {
		return 9;
	}

	@Override
	public String getPluginInfo() {
		return "Bried: Android Google Wallet Plugin; PluginVersion:1.0; SDK Version:3.0; Platform:Android; Programmer:jdoe";
	}

	@Override
	public void changeConfigs(JSONObject params) {
		// Each key is optional. A new product list also retries a waiting purchase, and
		// initIabHelper is queued in every case.
		if(params != null){
			try {
				if(params.has("secret"))
					key = params.getString("secret");
				if(params.has("verifyUrl"))
					verifyUrl = params.getString("verifyUrl");
				if(params.has("products")){
					JSONArray jlist = params.getJSONArray("products");
					products = new ArrayList<String>();
					for(int i=0; i<jlist.length(); i++){
						products.add(jlist.getString(i));
					}
					doPurchase();
				}
				PluginUtils.getInstance().getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						initIabHelper();
					}	
				});
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public void sendCommand(int requestCode, int func, JSONObject params) {
		// Only one request is handled at a time: a second one gets code 2 and the first keeps its
		// slot.
		if(curRequestCode >= 0){
			PluginUtils.onPluginResultAsync(requestCode, 2, null);
			return;
		}
		curRequestCode = requestCode;
		if(notSupport){
			PluginUtils.onPluginResultAsync(curRequestCode, 1, null);
			curRequestCode = -1;
			return;
		}
		if(func == 0){
			try {
				String productId = params.getString("product");
				JSONObject extra = new JSONObject();
				try {
					extra.put("plat", params.getString("plat"));
					extra.put("sid", params.getString("sid"));
					// The host's "uid" is stored under "roleId".
					extra.put("roleId", params.getString("uid"));
				}catch(JSONException e){
					throw new RuntimeException(e);
				}
				productName = productId;
				extraString = extra.toString();
				PluginUtils.getInstance().getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						doPurchase();
					}	
				});
			}catch(JSONException e){
				e.printStackTrace();
				PluginUtils.onPluginResultAsync(requestCode, 4, 
						"{\"reason\":\"JSON format error\"}");
				curRequestCode = -1;
			}
		}else if(func == 3){
			// Prices come from the inventory already loaded, with no new query.
			productName = null;
			answerSkuList();
		}
	}

	@Override
	public void onLifeCycle(
			ActivityLifeCycle lifeCycle,
			Bundle otherParams) {
	}

}
