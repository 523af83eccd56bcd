/*
 * Tests the Alipay, MOL and PayPal payment plug-ins loaded through PluginUtils by sending numbered
 * commands and checking each string nextResult yields, read as request code, result code and
 * payload. Alipay is pointed at a local GameServer, and PayTask's static switch picks a paid or
 * unpaid answer. MOL and PayPal share webPayment, which drives the WebView in the plug-in's dialog
 * through its WebViewClient and presses the dialog's button.
 */
package google.wos.global.moyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.alipay.sdk.app.PayTask;
import com.velverel.lib.WebViewDialog;
import com.velverel.plugin.InterfacePlugin;
import com.velverel.plugin.PluginUtils;

import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PaymentTest extends GameTestBase {
	/**
	 * Full order; when a command is sent with only product, it is answered with code 4 and JSON
	 * format error.
	 */
	private static final String ORDER = "{\"product\":\"gem1\",\"uid\":\"u1\",\"sid\":\"s1\",\"plat\":\"android\",\"ext\":\"x\",\"lan\":\"en\"}";

	@Test
	public void alipayFetchesTheOrderAndReportsTheUnpaidAnswer() throws Exception {
		GameServer server = new GameServer();
		try {
			InterfacePlugin alipay = PluginUtils.loadPlugin("com/velverel/plugin/PluginAlipay");
			alipay.changeConfigs(new JSONObject().put("generateUrl", server.generateUrl()).put("clientId", 12));
			alipay.sendCommand(1, 0, new JSONObject(ORDER));
			alipay.sendCommand(2, 0, new JSONObject(ORDER));
			// Command 2 comes while command 1 is still paying, so it is answered first with code 2
			// and a null payload; command 1 then reports the unpaid text.
			assertEquals("2 2 null", nextResult());
			assertEquals("1 2 user cancelled", nextResult());
		} finally {
			server.stop();
		}
	}

	@Test
	public void alipayReportsPaidMissingFieldsAndAnUnreachableServer() throws Exception {
		GameServer server = new GameServer();
		InterfacePlugin alipay = PluginUtils.loadPlugin("com/velverel/plugin/PluginAlipay");
		alipay.changeConfigs(new JSONObject().put("generateUrl", server.generateUrl()).put("clientId", 12));
		// The switch is static, so the finally block turns it off again for later tests.
		PayTask.setPaidForTest(true);
		try {
			alipay.sendCommand(3, 0, new JSONObject(ORDER));
			String paid = nextResult();
			// Only the start is checked: the server's order string, echoed back inside the paid
			// result.
			assertTrue(paid, paid.startsWith("3 0 {\"order\":\"out_trade_no=1&clientId=12&func=alipay&product=gem1&uid=u1"));
		} finally {
			PayTask.setPaidForTest(false);
			server.stop();
		}
		alipay.sendCommand(4, 0, new JSONObject("{\"product\":\"gem1\"}"));
		assertEquals("4 4 {\"reason\":\"JSON format error\"}", nextResult());
		// The server is stopped by now, so the request cannot complete.
		alipay.sendCommand(5, 0, new JSONObject(ORDER));
		assertEquals("5 4 {\"reason\":\"Http Request error\"}", nextResult());
		// A URL with a space in the host gives the same error.
		alipay.changeConfigs(new JSONObject().put("generateUrl", "http://pay host/"));
		alipay.sendCommand(6, 0, new JSONObject(ORDER));
		assertEquals("6 4 {\"reason\":\"Http Request error\"}", nextResult());
	}

	@Test
	public void molLoadsItsPaymentPageAndReportsHowItEnds() throws Exception {
		webPayment("com/velverel/plugin/PluginMol", "mol");
	}

	@Test
	public void paypalLoadsItsPaymentPageAndReportsHowItEnds() throws Exception {
		webPayment("com/velverel/plugin/PluginPaypal", "paypal");
	}

	private void webPayment(String pluginName, String func) throws Exception {
		InterfacePlugin plugin = PluginUtils.loadPlugin(pluginName);
		plugin.changeConfigs(new JSONObject().put("purchaseUrl", "https://pay.example.com/buy").put("clientId", 12));

		plugin.sendCommand(1, 0, new JSONObject(ORDER));
		WebView page = payPage();
		assertEquals("https://pay.example.com/buy?clientId=12&func=" + func
				+ "&uid=u1&product=gem1&plat=android&sid=s1&ext=x&lan=en", shadowOf(page).getLastLoadedUrl());
		// A second command while the payment page is open is answered at once with code 2.
		plugin.sendCommand(2, 0, new JSONObject(ORDER));
		assertEquals("2 2 null", nextResult());
		WebViewClient client = shadowOf(page).getWebViewClient();
		// Any page other than success.html keeps the dialog up; success.html closes it and reports
		// command 1 with code 0.
		client.onPageStarted(page, "https://pay.example.com/step2.html", null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		client.onPageStarted(page, "https://pay.example.com/success.html?order=1", null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("1 0 null", nextResult());

		plugin.sendCommand(3, 0, new JSONObject(ORDER));
		page = payPage();
		shadowOf(page).getWebViewClient().onPageStarted(page, "https://pay.example.com/cancel.html", null);
		assertEquals("3 4 {\"reason\":\"request format error\"}", nextResult());

		plugin.sendCommand(4, 0, new JSONObject(ORDER));
		// Pressing the dialog's button cancels, which is reported as code 2 with usercancel.
		findView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("4 2 usercancel", nextResult());

		plugin.sendCommand(5, 0, new JSONObject("{\"product\":\"gem1\"}"));
		assertEquals("5 4 {\"reason\":\"JSON format error\"}", nextResult());
	}

	/**
	 * Returns the WebView in the newest dialog, failing if that dialog is not a WebViewDialog.
	 */
	private static WebView payPage() {
		assertTrue(ShadowDialog.getLatestDialog() instanceof WebViewDialog);
		return findView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
	}
}
