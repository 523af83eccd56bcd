/*
 * Tests the PluginCafe purchase plug-in against a BillingService test double that the Robolectric
 * shadows bind for the Play billing intent. Tests that need billing call installBilling before
 * loading and configuring the plug-in; without it, every command checked answers status 1. Answers
 * are read with nextResult as "request status payload" strings. The IabHelper test signs purchase
 * data itself and expects the inventory query to succeed with a matching signature and fail with a
 * forged one.
 */
package google.wos.global.moyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.BillingService;
import com.velverel.plugin.CafeUtil.IabHelper;
import com.velverel.plugin.CafeUtil.IabResult;
import com.velverel.plugin.CafeUtil.Inventory;
import com.velverel.plugin.InterfacePlugin;
import com.velverel.plugin.PluginUtils;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class CafeTest extends GameTestBase {
	private static final String ORDER = "{\"product\":\"gem1\",\"uid\":\"u1\",\"sid\":\"s1\",\"plat\":\"android\"}";
	private static final String PURCHASE = "{\"productId\":\"gem1\",\"purchaseToken\":\"t1\"}";

	/** Plays Google Play's part: its billing service answers the bind intent. */
	private BillingService installBilling() {
		// The bind intent has to resolve through the package manager, and binding has to hand back
		// the service's binder, so both are registered here for the com.android.vending package.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = "com.android.vending";
		info.serviceInfo.name = "BillingService";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(bind, info);
		BillingService billing = new BillingService();
		// Only gem1 gets a price, so gem2 from the configured product list stays outside the
		// catalogue.
		billing.addProduct("gem1", "$0.99");
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "BillingService"), billing.onBind(bind));
		return billing;
	}

	private InterfacePlugin configuredCafe(String key) throws Exception {
		InterfacePlugin cafe = PluginUtils.loadPlugin("com/velverel/plugin/PluginCafe");
		// The given key goes in as secret, and gem1 and gem2 are the products the plug-in asks
		// prices for.
		cafe.changeConfigs(new JSONObject().put("secret", key).put("verifyUrl", "http://127.0.0.1:9/verify")
				.put("products", new JSONArray().put("gem1").put("gem2")));
		return cafe;
	}

	@Test
	public void pricesComeFromGooglePlaysCatalogue() throws Exception {
		installBilling();
		InterfacePlugin cafe = configuredCafe("key");
		String prices = "0 0 {}";
		// Until the inventory has arrived the answer is an empty list.
		for (int i = 1; i < 500 && prices.endsWith(" 0 {}"); i++) {
			Thread.sleep(20);
			cafe.sendCommand(i, 3, null);
			prices = nextResult();
		}
		assertEquals(new JSONObject("{\"gem1\":\"$0.99\",\"gem2\":\"\"}").toString(),
				new JSONObject(prices.substring(prices.indexOf('{'))).toString());
	}

	@Test
	public void purchaseRunsTheFlowAndReportsTheUnpaidAnswer() throws Exception {
		installBilling();
		InterfacePlugin cafe = configuredCafe("key");
		// Two orders are sent back to back. The second is answered first with status 2, and the
		// first afterwards with status 4.
		cafe.sendCommand(1, 0, new JSONObject(ORDER));
		cafe.sendCommand(2, 0, new JSONObject(ORDER));
		assertEquals("2 2 null", nextResult());
		assertEquals("1 4 null", nextResult());
	}

	@Test
	public void withoutBillingEveryCommandIsNotSupported() throws Exception {
		InterfacePlugin cafe = configuredCafe("key");
		cafe.sendCommand(1, 0, new JSONObject(ORDER));
		// Without installBilling both a purchase and a price query get status 1.
		assertEquals("1 1 null", nextResult());
		cafe.sendCommand(2, 3, null);
		assertEquals("2 1 null", nextResult());
	}

	@Test
	public void iabHelperKeepsOnlyPurchasesSignedWithTheAppsKey() throws Exception {
		// A fresh 1024-bit RSA pair signs the purchase JSON with SHA1withRSA. The public key, in
		// its X.509 encoding, and the signature are passed as Base64 without line breaks.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair keys = generator.generateKeyPair();
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.getPrivate());
		signer.update(PURCHASE.getBytes("UTF-8"));
		String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
		String key = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);

		BillingService billing = installBilling();
		billing.addOwnedPurchaseForTest(PURCHASE, signature);
		Inventory owned = query(key);
		assertNotNull(owned.getPurchase("gem1"));

		// The same purchase with a forged signature makes the inventory query report failure, so
		// query returns null.
		billing.addOwnedPurchaseForTest(PURCHASE, Base64.encodeToString("forged".getBytes("UTF-8"), Base64.NO_WRAP));
		assertNull(query(key));
	}

	/** The inventory, or null when the query fails. */
	private Inventory query(String key) throws InterruptedException {
		final AtomicReference<IabResult> result = new AtomicReference<IabResult>();
		final AtomicReference<Inventory> inventory = new AtomicReference<Inventory>();
		final IabHelper helper = new IabHelper(activity, key);
		// The inventory is queried only after setup has finished, from inside the setup callback.
		helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult setup) {
				helper.queryInventoryAsync(false, null, new IabHelper.QueryInventoryFinishedListener() {
					@Override
					public void onQueryInventoryFinished(IabResult answer, Inventory inv) {
						inventory.set(inv);
						result.set(answer);
					}
				});
			}
		});
		// The helper's callbacks arrive through the main looper, so the loop idles it until a
		// query result is set, for up to about five seconds.
		for (int i = 0; i < 500 && result.get() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return result.get().isSuccess() ? inventory.get() : null;
	}
}
