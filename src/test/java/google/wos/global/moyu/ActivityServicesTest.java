/*
 * These Robolectric tests call VelverelActivity's static services against the activity field of
 * the base class and check their effects through shadows: started intents, clipboard, alarms,
 * notifications, connectivity and dialogs. Alert answers are read from
 * ShadowVelverelActivity.alerts, which gathers every callback within a test. Callbacks sent to the
 * GL thread arrive only after the main looper is idled.
 */
package google.wos.global.moyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.velverel.lib.CSWebView;
import com.velverel.lib.VelverelActivity;

import java.util.Arrays;

import org.cocos2dx.lib.ShadowVelverelActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class ActivityServicesTest extends GameTestBase {
	/**
	 * Registers a fake viewer for ACTION_VIEW on this URL. Without it, nothing resolves the URL
	 * and openURL starts no activity.
	 */
	private void resolvable(String url) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example.viewer";
		info.activityInfo.name = "Viewer";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
	}

	@Test
	public void openUrlStartsAViewerOnlyWhenOneResolvesIt() {
		// Neither a bare word nor an unresolved link starts anything.
		VelverelActivity.openURL("notification");
		VelverelActivity.openURL("https://example.com/unhandled");
		assertNull(shadowOf(activity).getNextStartedActivity());

		resolvable("https://example.com/news");
		VelverelActivity.openURL("https://example.com/news");
		assertEquals("https://example.com/news", shadowOf(activity).getNextStartedActivity().getDataString());

		// A facebook profile opens in the app when it is there, else in a viewer of the page.
		String profile = "https://www.facebook.com/profile.php?id=123";
		// With only the web page resolvable, the profile opens as the web URL.
		resolvable(profile);
		VelverelActivity.openURL(profile);
		assertEquals(profile, shadowOf(activity).getNextStartedActivity().getDataString());
		resolvable("fb://page/123");
		// Once the fb link resolves, the same call opens the app link built from the profile's id
		// 123.
		VelverelActivity.openURL(profile);
		assertEquals("fb://page/123", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void pasteBoardStringFillsTheClipboard() {
		VelverelActivity.pasteBoardString("invite code 42");
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("invite code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void sendEmailStartsAMailToIntent() {
		VelverelActivity.sendEmail("help@example.com", "Bug", "It crashed");
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:help@example.com", mail.getDataString());
		assertEquals("Bug", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("It crashed", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void localNotificationsAlarmTheEarliestShowItWhenDueAndClear() throws Exception {
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		SharedPreferences pref = activity.getSharedPreferences("local_notification.xml", 0);
		// The second notification is due first. Both are stored latest first, with "later" at n0
		// and "sooner" at n1, and only one alarm is armed, for the earliest.
		VelverelActivity.postNotification(600, "later");
		VelverelActivity.postNotification(60, "sooner");
		assertEquals(2, pref.getInt("n", 0));
		assertTrue(pref.getString("n0", "").endsWith("\tlater"));
		assertTrue(pref.getString("n1", "").endsWith("\tsooner"));
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		assertEquals("sooner", shadowOf(alarm.operation).getSavedIntent().getStringExtra("content"));

		// Firing the PendingIntent delivers the broadcast, and idling the main looper runs the
		// receiver.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Notification shown = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("sooner", shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("Moyu", shown.extras.getString(Notification.EXTRA_TITLE));
		// The receiver dropped "sooner", and the replaced PendingIntent leaves exactly one alarm,
		// now for "later".
		assertEquals(1, pref.getInt("n", 0));
		PendingIntent next = shadowOf(alarms).peekNextScheduledAlarm().operation;
		assertEquals("later", shadowOf(next).getSavedIntent().getStringExtra("content"));
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

		// Clearing must remove the alarm, the shown notifications and every preference key.
		VelverelActivity.clearLocalNotification();
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		assertFalse(pref.contains("n"));
		assertFalse(pref.contains("n0"));
	}

	@Test
	public void checkNetworkStateTellsNoneMobileWifiAndOther() {
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The expected codes are mobile 1, wifi 2, ethernet 3 and no network 0, matching i + 1 in
		// the loop.
		int[] types = {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_ETHERNET};
		for (int i = 0; i < types.length; i++) {
			shadowOf(connectivity).setActiveNetworkInfo(
					ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, types[i], 0, true, NetworkInfo.State.CONNECTED));
			assertEquals(i + 1, VelverelActivity.checkNetworkState());
		}
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals(0, VelverelActivity.checkNetworkState());
	}

	@Test
	public void showAlertSendsTheClickedButtonsNumber() {
		// The buttons carry 7 and 8. Clicking "No" must send 8, not the dialog's button constant.
		VelverelActivity.showAlert("Quit?", "Leave the game", 7, "Yes", 8, "No");
		AlertDialog two = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Leave the game", shadowOf(two).getMessage().toString());
		two.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(8), ShadowVelverelActivity.alerts);

		// A null second text leaves one button, so the negative button is GONE. The list holds 8
		// then 3 because it keeps growing across calls.
		VelverelActivity.showAlert("Note", "Saved", 3, "OK", 4, null);
		AlertDialog one = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.GONE, one.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		one.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(8, 3), ShadowVelverelActivity.alerts);
	}

	@Test
	public void showWebViewLoadsThePageAndClosesAtCloseUrl() {
		VelverelActivity.showWebView("Notice", "https://example.com/notice", "https://example.com/close");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CSWebView);
		assertTrue(dialog.isShowing());
		View root = dialog.getWindow().getDecorView();
		// The first TextView in the tree is the title bar.
		assertEquals("Notice", findView(root, TextView.class).getText().toString());
		WebView page = findView(root, WebView.class);
		assertEquals("https://example.com/notice", shadowOf(page).getLastLoadedUrl());

		// A non-matching URL keeps the dialog open. The close URL with a query string still closes
		// it, since the check is a prefix match.
		shadowOf(page).getWebViewClient().onPageStarted(page, "https://example.com/other", null);
		assertTrue(dialog.isShowing());
		shadowOf(page).getWebViewClient().onPageStarted(page, "https://example.com/close?done=1", null);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void showAlertJsonSendsTheClickedItemOrButton() {
		// A list dialog records the tapped item's index, 1 for "Europe". Its callback runs only
		// when the looper is idled below.
		VelverelActivity.showAlertJson("{\"title\":\"Server\",\"buttons\":[\"Cancel\"],\"list\":[\"Asia\",\"Europe\"]}");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

		VelverelActivity.showAlertJson("{\"title\":\"Update\",\"msg\":\"A new version\",\"buttons\":[\"Now\",\"Later\",\"Never\"]}");
		AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(shadowOf(message).isCancelable());
		// A three-button message dialog records the clicked button's DialogInterface constant
		// instead of an index.
		message.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(1, DialogInterface.BUTTON_NEUTRAL), ShadowVelverelActivity.alerts);
	}
}
