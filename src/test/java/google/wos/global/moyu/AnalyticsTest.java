/*
 * Drives the analytics plug-ins with JSON commands and compares what the SDK recorders captured
 * with the calls each command should turn into. The recorders are static lists shared across the
 * run. The activity started by GameTestBase has already written its own start-up calls into them,
 * so each test clears the lists it checks before sending. Commands that lack a field an SDK call
 * needs produce no call, and the commands after them still go through.
 */
package google.wos.global.moyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvotec.internalpush.IxvoTecSDK;
import com.tendcloud.tenddata.TalkingDataGA;
import com.umeng.analytics.game.UMGameAgent;
import com.velverel.plugin.InterfacePlugin;
import com.velverel.plugin.PluginUtils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class AnalyticsTest extends GameTestBase {
	/**
	 * Loads the plug-in under com/velverel/plugin and sends each string, parsed as JSON, in
	 * argument order with request code 0 and command 3, so the recorded calls follow that order.
	 */
	private static void send(String plugin, String... commands) throws Exception {
		InterfacePlugin loaded = PluginUtils.loadPlugin("com/velverel/plugin/" + plugin);
		for (String command : commands) {
			loaded.sendCommand(0, 3, new JSONObject(command));
		}
	}

	@Test
	public void talkingDataGetsEachCallKeysValues() throws Exception {
		// The Create lifecycle event goes to TalkingData first and its recorder is cleared
		// afterwards, so only calls caused by the commands below remain.
		PluginUtils.loadPlugin("com/velverel/plugin/PluginTalkingData").onLifeCycle(InterfacePlugin.ActivityLifeCycle.Create, null);
		TalkingDataGA.calls.clear();
		// The second account command repeats uid u1 and adds only setLevel. The aType facebook is
		// recorded as TYPE1, and numbers come out as doubles, so 50 becomes 50.0. The last two
		// commands, an event without eventId and callKey 9, add nothing.
		send("PluginTalkingData",
				"{\"callKey\":0,\"uid\":\"u1\",\"sid\":\"s1\",\"aType\":\"facebook\",\"level\":7}",
				"{\"callKey\":0,\"uid\":\"u1\",\"sid\":\"s1\",\"aType\":\"facebook\",\"level\":8}",
				"{\"callKey\":1,\"number\":50,\"reason\":\"daily\"}",
				"{\"callKey\":2,\"item\":\"sword\",\"itemNumber\":2,\"itemPrice\":30}",
				"{\"callKey\":3,\"item\":\"potion\",\"itemNumber\":1}",
				"{\"callKey\":4,\"taskType\":\"Begin\",\"missionId\":\"m1\"}",
				"{\"callKey\":4,\"taskType\":\"Completed\",\"missionId\":\"m1\"}",
				"{\"callKey\":4,\"taskType\":\"Failed\",\"missionId\":\"m2\",\"cause\":\"timeout\"}",
				"{\"callKey\":5,\"eventId\":\"login\",\"params\":{\"way\":\"guest\"}}",
				"{\"callKey\":5,\"params\":{\"way\":\"guest\"}}",
				"{\"callKey\":9}");
		assertEquals(Arrays.asList("setAccount u1", "setGameServer u1 s1", "setAccountType u1 TYPE1", "setLevel u1 7",
				"setLevel u1 8", "TDGAVirtualCurrency.onReward 50.0 daily", "TDGAItem.onPurchase sword 2 30.0",
				"TDGAItem.onUse potion 1", "TDGAMission.onBegin m1", "TDGAMission.onCompleted m1",
				"TDGAMission.onFailed m2 timeout", "onEvent login {way=guest}"), TalkingDataGA.calls);
	}

	@Test
	public void umengGetsEachEventsValues() throws Exception {
		UMGameAgent.calls.clear();
		SdkSpies.calls.clear();
		// The number events show the branches. Counter with eventValue gives onEventValue.
		// eventValue alone gives onEvent with the map and drops the label. Label alone gives
		// onEvent with the label, and eventId alone gives a bare onEvent. Pay goes to pay with the
		// item, to exchange when orderId and currencyType are given, or to pay with the coin
		// amount.
		send("PluginUmeng",
				"{\"eventName\":\"userId\",\"params\":{\"userId\":\"u1\",\"provider\":\"google\"}}",
				"{\"eventName\":\"userId\",\"params\":{\"userId\":\"u2\"}}",
				"{\"eventName\":\"logout\"}",
				"{\"eventName\":\"number\",\"params\":{\"eventId\":\"e1\",\"counter\":5,\"eventValue\":{\"a\":1}}}",
				"{\"eventName\":\"number\",\"params\":{\"eventId\":\"e2\",\"eventValue\":{\"a\":1},\"label\":\"l\"}}",
				"{\"eventName\":\"number\",\"params\":{\"eventId\":\"e3\",\"label\":\"l\"}}",
				"{\"eventName\":\"number\",\"params\":{\"eventId\":\"e4\"}}",
				"{\"eventName\":\"level\",\"params\":{\"levelType\":0,\"level\":\"1-1\"}}",
				"{\"eventName\":\"level\",\"params\":{\"levelType\":1,\"level\":\"1-1\"}}",
				"{\"eventName\":\"level\",\"params\":{\"levelType\":2,\"level\":\"1-2\"}}",
				"{\"eventName\":\"coinBuy\",\"params\":{\"item\":\"sword\",\"amount\":1,\"price\":30}}",
				"{\"eventName\":\"pay\",\"params\":{\"money\":6,\"source\":2,\"item\":\"pack\",\"amount\":1,\"price\":60}}",
				"{\"eventName\":\"pay\",\"params\":{\"money\":6,\"source\":2,\"orderId\":\"o1\",\"price\":60,\"currencyType\":\"USD\"}}",
				"{\"eventName\":\"pay\",\"params\":{\"money\":6,\"source\":2,\"coin\":60}}",
				"{\"eventName\":\"use\",\"params\":{\"item\":\"potion\",\"amount\":2,\"price\":5}}",
				"{\"eventName\":\"extraBonus\",\"params\":{\"trigger\":1,\"item\":\"gem\",\"amount\":3,\"price\":10}}",
				"{\"eventName\":\"extraBonus\",\"params\":{\"trigger\":1,\"coin\":100}}",
				"{\"eventName\":\"userLevel\",\"params\":{\"userLevel\":12}}");
		// Umeng hands a sign-in without provider on under its own provider name.
		assertEquals(Arrays.asList("onProfileSignIn google u1", "onProfileSignIn u2", "onProfileSignIn _adhoc u2",
				"onProfileSignOff", "onEventValue e1 {a=1} 5", "onEvent e2 {a=1}", "onEvent e3 l", "onEvent e4"), SdkSpies.calls);
		// Sign-ins and plain events land in SdkSpies, while level, buy, pay, use, bonus and
		// player-level calls land in UMGameAgent. levelType 0, 1 and 2 map to startLevel,
		// finishLevel and failLevel.
		assertEquals(Arrays.asList("startLevel 1-1", "finishLevel 1-1", "failLevel 1-2", "buy sword 1 30.0",
				"pay 6.0 pack 1 60.0 2", "exchange 6.0 USD 60.0 2 o1", "pay 6.0 60.0 2", "use potion 2 5.0",
				"bonus gem 3 10.0 1", "bonus 100.0 1", "setPlayerLevel 12"), UMGameAgent.calls);
	}

	@Test
	public void commandsWithoutAnOptionalFieldDropOnlyWhatNeedsIt() throws Exception {
		TalkingDataGA.calls.clear();
		UMGameAgent.calls.clear();
		SdkSpies.calls.clear();
		// Without aType only setAccountType is skipped; the account, server and level are still
		// set.
		send("PluginTalkingData", "{\"callKey\":0,\"uid\":\"u1\",\"sid\":\"s1\",\"level\":7}");
		// A level event without params records nothing, yet the logout sent after it still signs
		// off.
		send("PluginUmeng", "{\"eventName\":\"level\"}", "{\"eventName\":\"logout\"}");
		assertEquals(Arrays.asList("setAccount u1", "setGameServer u1 s1", "setLevel u1 7"), TalkingDataGA.calls);
		assertTrue(UMGameAgent.calls.isEmpty());
		assertEquals(Arrays.asList("onProfileSignOff"), SdkSpies.calls);
	}

	@Test
	public void appsflyerGetsTheCustomerIdAndTrackedEvents() throws Exception {
		SdkSpies.calls.clear();
		// PreTutorial, and share without params, produce no call, which is why six commands leave
		// four entries.
		send("PluginAppsflyer",
				"{\"callKey\":0,\"uid\":\"u1\"}",
				"{\"callKey\":5,\"eventId\":\"level_up\",\"params\":{\"lv\":3}}",
				"{\"event\":\"PrePurchase\",\"params\":{\"price\":0.99,\"itemId\":\"gem1\",\"currency\":\"USD\"}}",
				"{\"event\":\"PreTutorial\",\"params\":{\"step\":1}}",
				"{\"event\":\"share\",\"params\":{\"via\":\"line\"}}",
				"{\"event\":\"share\"}");
		List<String> calls = SdkSpies.calls;
		assertEquals(4, calls.size());
		assertEquals("setCustomerUserId u1", calls.get(0));
		assertEquals("trackEvent level_up {lv=3}", calls.get(1));
		// The purchase map is checked key by key, so the test doesn't depend on the order the map
		// prints in. PrePurchase's price, itemId and currency become af_revenue, af_content_id and
		// af_currency.
		assertTrue(calls.get(2), calls.get(2).startsWith("trackEvent af_purchase {"));
		assertTrue(calls.get(2).contains("af_revenue=0.99") && calls.get(2).contains("af_content_id=gem1")
				&& calls.get(2).contains("af_currency=USD"));
		assertEquals("trackEvent share {via=line}", calls.get(3));
	}

	@Test
	public void infocReportsPlayTimeDataAndUninit() throws Exception {
		// Entries 0 and 1 are recorded before the commands below, so the sublist taken afterwards
		// starts at index 2.
		assertTrue(IxvoTecSDK.calls.get(1).startsWith("setAppsflyerDeviceId "));
		InterfacePlugin infoc = PluginUtils.loadPlugin("com/velverel/plugin/PluginInfoc");
		// Command 3 reports the data and command 5 with no payload gives unInit. The pause, stop
		// and destroy that follow add onPause and onGameExit.
		infoc.sendCommand(0, 3, new JSONObject("{\"data\":\"task9\"}"));
		infoc.sendCommand(0, 5, null);
		controller.pause().stop().destroy();
		List<String> calls = IxvoTecSDK.calls.subList(2, IxvoTecSDK.calls.size());
		// onResume was recorded when GameTestBase's setup resumed the activity, ahead of the
		// commands.
		assertEquals("onResume", calls.get(0));
		// Only the end of the reported line is fixed by this test.
		assertTrue(calls.get(1), calls.get(1).startsWith("reportData ") && calls.get(1).endsWith("_recharge task9"));
		assertEquals(Arrays.asList("unInit", "onPause", "onGameExit"), calls.subList(2, 5));
	}
}
