/*
 * Tests the expansion-file check of PluginApkObb and the MD5 helper. Command 5 shows a GpObbDialog
 * when the main expansion file is missing or its content doesn't match, and the dialog then shows
 * a state message mentioning the licence.
 */
package google.wos.global.moyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.Helpers;
import com.velverel.lib.GpObbDialog;
import com.velverel.plugin.PluginUtils;
import com.velverel.support.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

import org.cocos2dx.lib.ShadowPluginUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ObbTest extends GameTestBase {
	/**
	 * The answer, status 4 with an empty payload, arrives while the dialog stays open. The first
	 * TextView in its view tree holds the state message.
	 */
	private void expectDownloadRefused(int requestCode) throws Exception {
		PluginUtils.loadPlugin("com/velverel/plugin/PluginApkObb").sendCommand(requestCode, 5, null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof GpObbDialog);
		assertEquals(requestCode + " 4 ", nextResult());
		assertTrue(dialog.isShowing());
		TextView state = findView(dialog.getWindow().getDecorView(), TextView.class);
		assertTrue(state.getText().toString(), state.getText().toString().contains("licence"));
	}

	@Test
	public void missingOrWrongExpansionFilesStartTheDownloadWhichPlayRefuses() throws Exception {
		expectDownloadRefused(1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog's first button closes it without sending any result.
		findView(dialog.getWindow().getDecorView(), Button.class).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertTrue(ShadowPluginUtils.results.isEmpty());

		// Right name and size, wrong content.
		File main = new File(Helpers.generateSaveFileName(activity, "main.5.google.wos.global.moyu.obb"));
		main.getParentFile().mkdirs();
		// An empty file of the expected length passes Helpers.doesFileExist, which checks name and
		// size, yet the command still refuses, so the content is checked as well.
		try (RandomAccessFile file = new RandomAccessFile(main, "rw")) {
			file.setLength(46542848L);
		}
		assertTrue(Helpers.doesFileExist(activity, Helpers.getExpansionAPKFileName(activity, true, 5), 46542848L, false));
		expectDownloadRefused(2);
	}

	@Test
	public void md5IsTheFilesLowerCaseHexDigestOrNullWhenUnreadable() throws Exception {
		File file = File.createTempFile("obb", ".bin");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write("abc".getBytes("UTF-8"));
		}
		// The digest of "abc" is the standard MD5 test vector, returned in lower-case hex, and
		// checkMD5Sum accepts an upper-case expected value.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.md5sum(file.getPath()));
		assertTrue(MD5.checkMD5Sum(file.getPath(), "900150983CD24FB0D6963F7D28E17F72"));
		assertFalse(MD5.checkMD5Sum(file.getPath(), "7f03ce7c010462eeaedf1afc1fc02c13"));
		// An unreadable path gives null, and checkMD5Sum on it is false even when the expected
		// value is null.
		assertNull(MD5.md5sum(file.getPath() + ".missing"));
		assertFalse(MD5.checkMD5Sum(file.getPath() + ".missing", null));
	}
}
