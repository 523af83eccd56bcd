/*
 * startSetup binds Play's billing service, and mService becomes usable only once the connection
 * callback runs, so every other call needs setup to have finished first. Inventory queries and
 * consumes each run on a fresh thread and post their listener call through mMainHandler. A
 * purchase is split across two calls. launchPurchaseFlow records the request code and listener,
 * and handleActivityResult matches the returned result against them and clears them. dispose
 * unbinds the service and drops the pending purchase listener.
 */
package com.velverel.plugin.CafeUtil;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Google Play in-app billing, version 3: binds Play's billing service, queries purchases and
 * product details, runs the purchase flow and consumes purchases. Every purchase is checked
 * against the signature Play gives with it, using the app's public key. Listeners are always
 * called on the main thread.
 */
public class IabHelper {
	private static final String TAG = "IabHelper";
	/**
	 * The managed-product item type is sent with every service call.
	 */
	private static final String ITEM_TYPE_INAPP = "inapp";
	/**
	 * Billing API version sent with every service call and checked at setup.
	 */
	private static final int API_VERSION = 3;

	/**
	 * Codes 0 and 3 come from Play itself. The negative codes below are produced by this helper
	 * and are kept outside Play's range.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Context mContext;
	private final String mSignatureBase64;
	/**
	 * Worker threads hand results to this main-looper handler so listeners run on the UI thread.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * -1 means no purchase flow is waiting for a result.
	 */
	private int mRequestCode = -1;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		// The application context keeps the helper and its service binding from holding on to an
		// Activity.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	private void logDebug(String msg) {
		if (mDebugLog) Log.d(TAG, msg);
	}

	private void post(Runnable r) {
		mMainHandler.post(r);
	}

	/**
	 * Binds the billing service and checks that it supports in-app billing version 3. Without a
	 * billing service on the device the answer is BILLING_UNAVAILABLE.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Naming the Play package makes the intent explicit, because newer Android versions refuse
		// to bind a service from an implicit intent.
		serviceIntent.setPackage("com.android.vending");
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// Every later service call depends on this assignment.
				mService = IInAppBillingService.Stub.asInterface(service);
				int response;
				try {
					response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				logDebug("Billing setup response " + response);
				// ServiceConnection callbacks arrive on the main thread, so the listener is called
				// directly here without posting.
				listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
						? "Setup successful." : "Error checking for billing v3 support."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Only the interface is cleared; mServiceConn stays, so dispose can still unbind.
				mService = null;
			}
		};
		// An empty result means no installed app answers the billing intent, so binding is not
		// attempted.
		List<?> services = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
		if (services.isEmpty() || !mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			// Cleared so dispose does not unbind a connection that never bound.
			mServiceConn = null;
			// Posted rather than called directly, so the failure reaches the listener after
			// startSetup returns and on the main thread, the same way success does.
			post(new Runnable() {
				@Override
				public void run() {
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
							"Billing service unavailable on device."));
				}
			});
		}
	}

	/**
	 * Can be called again. A second call finds mServiceConn null and only clears fields.
	 */
	public void dispose() {
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		// With the listener gone, a late handleActivityResult returns false.
		mPurchaseListener = null;
	}

	/**
	 * Reads the owned purchases and, when asked, the details of the given products, on a worker
	 * thread.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		// Service calls are blocking IPC, so they are kept off the calling thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Inventory inv = new Inventory();
				IabResult result;
				try {
					int response = queryPurchases(inv);
					// Product details are fetched only if the purchase query succeeded and a list
					// was given.
					if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails && moreSkus != null) {
						response = querySkuDetails(inv, moreSkus);
					}
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
							? "Inventory refresh successful." : "Error refreshing inventory.");
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				final IabResult answer = result;
				post(new Runnable() {
					@Override
					public void run() {
						// The listener gets the inventory even on failure, holding whatever was
						// added before the error.
						listener.onQueryInventoryFinished(answer, inv);
					}
				});
			}
		}).start();
	}

	private int queryPurchases(Inventory inv) throws RemoteException, JSONException {
		// The last argument is the continuation token. Null asks for the first page, and no
		// further token is read here.
		Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
		int response = owned.getInt("RESPONSE_CODE");
		if (response != BILLING_RESPONSE_RESULT_OK) return response;
		ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
		if (data == null || signatures == null) return IABHELPER_BAD_RESPONSE;
		boolean verificationFailed = false;
		// Data and signatures are parallel lists, matched by index. A purchase that fails
		// verification is left out, but the rest are still added. Example: with three purchases
		// where the second fails, two are added and the result is VERIFICATION_FAILED.
		for (int i = 0; i < data.size(); i++) {
			if (verifyPurchase(data.get(i), signatures.get(i))) {
				inv.addPurchase(new Purchase(data.get(i), signatures.get(i)));
			} else {
				Log.w(TAG, "Purchase signature verification failed: " + data.get(i));
				verificationFailed = true;
			}
		}
		return verificationFailed ? IABHELPER_VERIFICATION_FAILED : BILLING_RESPONSE_RESULT_OK;
	}

	private int querySkuDetails(Inventory inv, List<String> skus) throws RemoteException, JSONException {
		Bundle query = new Bundle();
		// Copied because the Bundle needs an ArrayList, whatever List the caller passed.
		query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
		Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
		int response = details.getInt("RESPONSE_CODE");
		ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
		if (response != BILLING_RESPONSE_RESULT_OK) return response;
		if (list == null) return IABHELPER_BAD_RESPONSE;
		// A malformed entry throws JSONException, which queryInventoryAsync reports as
		// BAD_RESPONSE.
		for (String json : list) {
			inv.addSkuDetails(new SkuDetails(json));
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	/**
	 * Asks Play for the purchase screen and starts it; its answer comes back through
	 * handleActivityResult with the same request code.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		try {
			// extraData travels with the purchase as its developer payload.
			Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = buy.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
			// Stored before the purchase screen starts so handleActivityResult can recognise its
			// result.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
		}
	}

	/**
	 * Hands the purchase screen's answer to the purchase listener; false for another request code.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the listener runs, so each result is delivered once, and a listener that
		// starts a new purchase keeps its fresh state.
		mPurchaseListener = null;
		mRequestCode = -1;
		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		// A result without RESPONSE_CODE counts as OK.
		int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		// Checks run in order: user cancel, Play's code, signature, then parsing. Only the last
		// case hands over a Purchase.
		if (resultCode != Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else if (response != BILLING_RESPONSE_RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchashing item."), null);
		} else if (!verifyPurchase(purchaseData, signature)) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
		} else {
			try {
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData, signature));
			} catch (JSONException e) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
			}
		}
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int response;
				try {
					// Consumption is addressed by the purchase token, not the product id.
					response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				logDebug("Consume " + purchase.getSku() + " response " + response);
				final IabResult result = new IabResult(response, "Consume " + purchase.getSku());
				// A null listener is allowed; the consume still runs.
				if (listener != null) {
					post(new Runnable() {
						@Override
						public void run() {
							listener.onConsumeFinished(purchase, result);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * True only when the signature over the data verifies with the app's public key (SHA1 with
	 * RSA, the key in base64 X.509 form).
	 */
	private boolean verifyPurchase(String signedData, String signature) {
		// Missing data, signature or key all count as unverified without touching the crypto APIs.
		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature) || TextUtils.isEmpty(mSignatureBase64)) {
			return false;
		}
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.w(TAG, "Signature check failed", e);
			return false;
		}
	}
}
