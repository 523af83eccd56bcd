/*
 * Tests PluginGooglePlus, where command 4 carries sign-in, click, logout and signout requests and
 * command 3 carries push-token requests. Play services count as present once a package named
 * com.google.android.gms is installed in the shadow package manager. Accounts are added through
 * the AccountManager shadow. Some requests wait for a dialog or an activity result before
 * answering, and when two answers are pending their order is either asserted or sorted away.
 */
package google.wos.global.moyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.velverel.plugin.InterfacePlugin;
import com.velverel.plugin.PluginUtils;

import org.cocos2dx.lib.ShadowPluginUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class GooglePlusTest extends GameTestBase {
	private static final String GOOGLE_PLUS = "com/velverel/plugin/PluginGooglePlus";

	private void installPlayServices() {
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(activity.getPackageManager()).installPackage(gms);
	}

	private void addAccount() {
		shadowOf(AccountManager.get(activity)).addAccount(new Account("player@example.com", "com.google"));
	}

	@Test
	public void withoutPlayServicesSignInFailsAndAClickOffersThem() throws Exception {
		InterfacePlugin plus = PluginUtils.loadPlugin(GOOGLE_PLUS);
		// Without Play services sign-in answers status 4 with code 1.
		plus.sendCommand(1, 4, new JSONObject());
		assertEquals("1 4 {\"code\":1}", nextResult());

		plus.sendCommand(2, 4, new JSONObject("{\"click\":true}"));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// While the offer dialog is open, an init request is still answered straight away.
		plus.sendCommand(3, 3, new JSONObject("{\"init\":true}"));
		assertEquals("3 4 {\"code\":1}", nextResult());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult market = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("market://details?id=com.google.android.gms", market.intent.getDataString());
		// Starting the market intent doesn't answer request 2. The answer comes only with the
		// activity result, status 2 when cancelled.
		assertTrue(ShadowPluginUtils.results.isEmpty());
		activity.onActivityResult(market.requestCode, Activity.RESULT_CANCELED, null);
		assertEquals("2 2 null", nextResult());

		plus.sendCommand(4, 4, new JSONObject("{\"click\":true}"));
		// Cancelling the dialog instead also answers the click request with status 2.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		assertEquals("4 2 null", nextResult());
	}

	@Test
	public void signInReturnsTheAccountsIdAndLogoutAndSignoutSucceed() throws Exception {
		installPlayServices();
		addAccount();
		InterfacePlugin plus = PluginUtils.loadPlugin(GOOGLE_PLUS);
		plus.changeConfigs(new JSONObject("{\"SenderId\":\"1234\"}"));
		plus.sendCommand(1, 4, new JSONObject());
		plus.sendCommand(9, 3, new JSONObject("{\"init\":true}"));
		// The sign-in and token answers may arrive in either order, so they are sorted, which puts
		// request 1 before request 9.
		List<String> answers = Arrays.asList(nextResult(), nextResult());
		Collections.sort(answers);
		assertTrue(answers.get(0), answers.get(0).matches("1 0 \\{\"id\":\"\\d+\"\\}"));
		assertTrue(answers.get(1), answers.get(1).startsWith("9 0 1234:"));

		plus.sendCommand(2, 4, new JSONObject("{\"logout\":true}"));
		assertEquals("2 0 null", nextResult());
		plus.sendCommand(3, 4, new JSONObject("{\"signout\":true}"));
		plus.sendCommand(4, 4, new JSONObject());
		// Request 4's answer, status 2, arrives before the signout's success.
		assertEquals("4 2 null", nextResult());
		assertEquals("3 0 null", nextResult());
	}

	@Test
	public void withoutAnAccountSignInAddsOneThroughTheResolution() throws Exception {
		installPlayServices();
		InterfacePlugin plus = PluginUtils.loadPlugin(GOOGLE_PLUS);
		plus.sendCommand(1, 4, new JSONObject());
		shadowOf(Looper.getMainLooper()).idle();
		// With no account, sign-in starts a resolution through an intent sender and answers
		// nothing until that returns.
		ShadowActivity.IntentSenderRequest resolution = shadowOf(activity).getLastIntentSenderRequest();
		assertTrue(ShadowPluginUtils.results.isEmpty());

		addAccount();
		// The account is added before RESULT_OK is delivered, so sign-in then answers with an id.
		activity.onActivityResult(resolution.requestCode, Activity.RESULT_OK, null);
		assertTrue(nextResult().startsWith("1 0 {\"id\":"));
	}

	@Test
	public void pushTokenIsMadeAndDeletedForTheSender() throws Exception {
		installPlayServices();
		InterfacePlugin plus = PluginUtils.loadPlugin(GOOGLE_PLUS);
		plus.changeConfigs(new JSONObject("{\"SenderId\":\"1234\"}"));
		plus.sendCommand(1, 3, new JSONObject("{\"init\":true}"));
		// Dropping the four-character "1 0 " prefix leaves the token, which starts with the
		// configured SenderId and a colon.
		String token = nextResult().substring(4);
		assertTrue(token, token.startsWith("1234:"));
		plus.sendCommand(2, 3, new JSONObject("{\"delete\":true}"));
		// Delete answers with the token it deleted, and a later init yields a different one.
		assertEquals("2 0 " + token, nextResult());
		plus.sendCommand(3, 3, new JSONObject("{\"init\":true}"));
		assertNotEquals("3 0 " + token, nextResult());
		plus.sendCommand(4, 3, new JSONObject());
		// An empty payload on command 3 gets status 1 with code 2.
		assertEquals("4 1 {\"code\":2}", nextResult());

		// The dotted class name gives an instance that never received changeConfigs, and its init
		// answers status 4.
		InterfacePlugin unconfigured = PluginUtils.loadPlugin(GOOGLE_PLUS.replace('/', '.'));
		unconfigured.sendCommand(5, 3, new JSONObject("{\"init\":true}"));
		assertEquals("5 4 null", nextResult());
	}
}
