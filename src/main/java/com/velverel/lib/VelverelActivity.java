/*
 * Hosts a Cocos2d-x game activity and offers static helpers that reach the live activity through
 * the static field me, which onCreate sets and onDestroy clears. onCreate fills a shared JSON
 * object with device and app facts. Each onResume runs a phone-state permission check, and every
 * branch of it ends in getDeviceInfoMethod, which adds the device id and the values read from the
 * channel.txt asset. getDeviceInfo therefore returns the full object only after a resume has gone
 * through that path. Lifecycle events and activity results go to the plugin layer first, and
 * dialog clicks are sent back to native code on the GL thread.
 */
package com.velverel.lib;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import com.velverel.plugin.InterfacePlugin.ActivityLifeCycle;
import com.velverel.plugin.PluginUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("UnusedDeclaration")
public class VelverelActivity extends Cocos2dxActivity implements DialogInterface.OnClickListener
{
	/**
	 * Request code for the overlay-permission settings screen started by
	 * requestAlertWindowPermission; onActivityResult checks for it.
	 */
	private static final int REQUEST_CODE = 1;

	/**
	 * Both are implemented in native code. alertCallback gets the which value from onClick: a list
	 * item index of 0 or more, or the platform's negative BUTTON_POSITIVE, BUTTON_NEGATIVE or
	 * BUTTON_NEUTRAL constants for buttons.
	 */
	public static native void sendEvent(int what, int type, String data);
	public static native void alertCallback(int itemIndex);
	
	/**
	 * Holds the first instance created. postNotification, clearLocalNotification, showWebView and
	 * showAlertJson do nothing while it is null.
	 */
	private static VelverelActivity me = null;
	/**
	 * mLoginCode and mScriptVersion come from channel.txt and stay 0 when the file has no matching
	 * line.
	 */
	private static int mLoginCode;
	private static int mScriptVersion;
	private static int notifyNum = 0;
	private static int deleteNum = 0;
	private static String mDeviceId = null;
	/**
	 * Stays null unless channel.txt has an obbCheck line; only then is the obbCheck key added to
	 * mDeviceInfo.
	 */
	private static String mObbCheck = null;
	/**
	 * Static, so its keys outlive any one activity instance, and later puts overwrite earlier
	 * values under the same key.
	 */
	private static JSONObject mDeviceInfo = new JSONObject();
	// Set once the phone state prompt is denied, so a resume does not show it again.
	private boolean mPhoneStateDenied = false;
		
	public VelverelActivity()
	{
		super();
	}  
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    Log.e("VelverelActivity", "onCreate");
    	super.onCreate(savedInstanceState); 
		// Only the first instance is stored; another instance created while me is set is not
		// reachable from the static helpers.
		if (me == null) me = this;
		getWindow().setFlags(
	            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
	            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		String country = Locale.getDefault().getCountry();
		PackageManager packageManager = getApplicationContext().getPackageManager();
		ApplicationInfo applicationInfo = getApplicationInfo();
		try
		{
			mDeviceInfo.put("platform", "android");
			mDeviceInfo.put("country", country);
			// Joins the two locale parts, for example language "en" and country "US" give "en_US";
			// an empty country leaves a trailing underscore.
			mDeviceInfo.put("language", Locale.getDefault().getLanguage() + "_" + country);
			mDeviceInfo.put("model", android.os.Build.MODEL);
			mDeviceInfo.put("version", android.os.Build.VERSION.SDK_INT);
			mDeviceInfo.put("name", packageManager.getApplicationLabel(applicationInfo).toString());
			mDeviceInfo.put("channel", getPackageName());
		}
		catch (JSONException e1)
		{
			e1.printStackTrace();
		}



		Log.e("mDeviceInfo", mDeviceInfo.toString());
		
		// The plugin layer is set up only after super.onCreate, because it needs the GL view that
		// Cocos2dxActivity creates.
		PluginUtils.getInstance().onCreate(this, Cocos2dxGLSurfaceView.getInstance(), savedInstanceState);
    }
	

	/**
	 * Three branches each end in getDeviceInfoMethod: the permission is granted or the API is
	 * below 23; the prompt was denied before, so StaticUtil's id is used without asking; or a
	 * request with code 10 is made and its callback supplies the id.
	 */
	private void checkPermission(String[] permissionList, int[] permissionCodeList){
		Log.e("checkPermission", "permission check");

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED) {
			if (mPhoneStateDenied) {
				getDeviceInfoMethod(StaticUtil.getDeviceId(this));
				return;
			}
			StaticUtil.requestPermission(this, permissionList, 10, new StaticUtil.ZbPermissionCallback() {
				@Override
				public void permissionSuccess(int requestCode) {
					// 10 is the request code passed at the request above, so other codes are
					// ignored.
					if(requestCode==10)
					{
						TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						// This can return null, so the StaticUtil id is used as a fallback.
						String DEVICE_ID = tm.getDeviceId();
						if(DEVICE_ID == null){
							DEVICE_ID = StaticUtil.getDeviceId(VelverelActivity.this);
						}

						getDeviceInfoMethod(DEVICE_ID);
						Log.e("BdCoz2Activity", "permission Success");
					}
				}

				@Override
				public void permissionFail(int requestCode) {
					if(requestCode==10)
					{
						// Recorded before the id is read, so the next onResume takes the no-prompt
						// branch.
						mPhoneStateDenied = true;
						String DEVICE_ID = StaticUtil.getDeviceId(VelverelActivity.this);

						getDeviceInfoMethod(DEVICE_ID);
						Log.e("BdCoz2Activity", "permission Fail");
					}
				}
			});
		}
		else
		{
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String DEVICE_ID = tm.getDeviceId();
			if(DEVICE_ID == null){
				DEVICE_ID = StaticUtil.getDeviceId(this);
			}

			getDeviceInfoMethod(DEVICE_ID);
		}
	}

	/**
	 * Called on every resume, so the device id and the channel values are read and written again
	 * each time.
	 */
	private void getDeviceInfoMethod(String deviceId){
		mDeviceId = deviceId;
		// If both the telephony id and StaticUtil's id are null, a UUID from StaticUtil is used,
		// so deviceId is filled from one of these sources.
		if (mDeviceId == null) mDeviceId = StaticUtil.getUUID(this);

		readChannelInfo();

		Log.e("VelverelActivity", "onCreate");

		try {
			mDeviceInfo.put("deviceId", mDeviceId);
			mDeviceInfo.put("loginType", mLoginCode);
			mDeviceInfo.put("scriptVersion", mScriptVersion);
			if (mObbCheck != null) {
				mDeviceInfo.put("obbCheck", mObbCheck);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		Log.e("mDeviceInfo", mDeviceInfo.toString());
	}
	
	public static String getDeviceId_2() {
		return mDeviceId;
	}
	
	public static String getDeviceInfo() {
		Log.e("VelverelActivity", "getDeviceInfo");
		return mDeviceInfo.toString();	
	}	
	
	/**
	 * Each line is parsed as key:value. For example "loginType:3" sets mLoginCode to 3, and
	 * "obbCheck:a:b" stores only "a", because split breaks on every colon.
	 */
	public void readChannelInfo() {
		try(InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open("channel.txt"));
			BufferedReader bufReader = new BufferedReader(inputReader)) {
			String line="";
			String codeKey = "loginType";
			String versionKey = "scriptVersion";
			String obbKey = "obbCheck";
			// A matching key without a colon or with a non-numeric value throws, and the catch
			// below ends the loop. Values set from earlier lines are kept. A missing asset leaves
			// all three fields unchanged.
			while((line = bufReader.readLine()) != null) {
				Log.e("channel", line);
				String[] temp = line.split(":");
				if(codeKey.equals(temp[0])) {
					mLoginCode = Integer.parseInt(temp[1]);
					Log.e("channel", temp[0] + " " + Integer.parseInt(temp[1]));
				}
				if(versionKey.equals(temp[0])) {
					mScriptVersion = Integer.parseInt(temp[1]);
					Log.e("channel", temp[0] + " " + Integer.parseInt(temp[1]));
				}
				if (obbKey.equals(temp[0])) {
					mObbCheck = temp[1];
					Log.e("channel", temp[0] + " " + temp[1]);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
    @Override
    protected void onDestroy() {
		// Cleared before the superclass and plugin teardown, so helpers that check me stop acting
		// from this point.
		me = null;
        super.onDestroy();
        
        PluginUtils.getInstance().onLifeCycle(ActivityLifeCycle.Destroy, null);
    }
    
    @Override
    protected void onResume() {
		Log.e("VelverelActivity", "onResume");
    	super.onResume();
        PluginUtils.getInstance().onLifeCycle(ActivityLifeCycle.Resume, null);
		String[] permissionList = new String[]{
				Manifest.permission.READ_PHONE_STATE
		};
        int[] permissionCodeList = new int[]{10, 30, 40, 50, 60, 20 };



		// Runs on every resume, so the device id is read again after returning from the permission
		// prompt or settings; a denied prompt is not shown again.
		checkPermission(permissionList, permissionCodeList);

    }
    
	@Override
    protected void onPause() {
	    Log.e("VelverelActivity", "onPause");
    	super.onPause();
    	PluginUtils.getInstance().onLifeCycle(ActivityLifeCycle.Pause, null);
    }
	
	@Override
    protected void onStop() {
	    Log.e("VelverelActivity", "onStop");
    	super.onStop();
    	PluginUtils.getInstance().onLifeCycle(ActivityLifeCycle.Stop, null);
    }
	
	@Override
    protected void onStart() {
	    Log.e("VelverelActivity", "onStart");
    	super.onStart();
    	PluginUtils.getInstance().onLifeCycle(ActivityLifeCycle.Start, null);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	PluginUtils.getInstance().onLifeCycle(ActivityLifeCycle.Save, outState);
    }
    
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
    	// Gives the engine a LuaGLSurfaceView as its rendering view in place of the default one.
    	return new LuaGLSurfaceView(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The plugin layer gets the result first; if it returns true, super and the overlay check
        // are skipped.
        if (PluginUtils.getInstance().onActivityResult(requestCode, resultCode, data)) return;

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    Log.i("onActivityResult", "onActivityResult granted");
                }
            }
        }
    }

    //	체크기능.
    private boolean commonROMPermissionCheck(Context context) {
        // Stays true below API 23, and also when the reflective lookup or call throws, because the
        // catch only logs.
        Boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Class clazz = Settings.class;
                // The method is found at runtime by name, so this compiles against SDKs that lack
                // canDrawOverlays.
                Method canDrawOverlays = clazz.getDeclaredMethod("canDrawOverlays", Context.class);
                result = (Boolean) canDrawOverlays.invoke(null, context);
            } catch (Exception e) {
                Log.e("checkPermission", Log.getStackTraceString(e));
            }
        }
        return result;
    }

    //	권한신청 방법.
    private void requestAlertWindowPermission() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        // The package: URI makes the settings screen open on this app's own overlay entry.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, REQUEST_CODE);
    }
    
    public static void openURL(String url) {
    	// The string "notification" is accepted and ignored.
    	if(url.equals("notification")) {
    	} else {
			PackageManager packageManager = me.getPackageManager();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			
			if(url.contains("https://www.facebook.com/profile.php?id=")) {
				String urlFb = "fb://page/" + url.split("=")[1];
				intent.setData(Uri.parse(urlFb));
				List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
				if(list.size() == 0) {
					intent.setData(Uri.parse(url));
				}
			} else {
				intent.setData(Uri.parse(url));
			}
			
			// The intent is launched only if some activity resolves it. A failure while starting
			// it is caught and dropped, so callers get no error.
			List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
			
			if(list.size() != 0) {
				try {
					me.startActivity(intent);
				} catch (Exception ex) {
				}
			}
    	}
    }
    
    public static void pasteBoardString(final String content) {
    	// The clipboard work is posted to the UI thread because callers may be on another thread.
    	me.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// ClipData and the content ClipboardManager need API 11; older devices use the
				// text-only clipboard.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					android.content.ClipData cd = android.content.ClipData.newPlainText("label", content);
					android.content.ClipboardManager clipboard = (android.content.ClipboardManager)me.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setPrimaryClip(cd);
				} else {
					android.text.ClipboardManager clipboard = (android.text.ClipboardManager)me.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(content);
				}
			}
		});
    }
    
    public static void sendEmail(String receiver, String title, String content) {
    	// SENDTO with a mailto URI limits the choice to apps that handle mail; the subject and
    	// body go in as extras.
    	final Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
    	mailIntent.setData(Uri.parse("mailto:" + receiver));
    	mailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
    	mailIntent.putExtra(Intent.EXTRA_TEXT, content);
    	me.startActivity(mailIntent);
    }
    
    /**
     * duration is in seconds from now. Prefs hold a count under "n" and entries "n0" up to
     * "n(count-1)", each "when\tcontent", sorted latest first.
     */
    public static void postNotification(int duration, String content) {
		if (me == null) return;
		
		SharedPreferences pref = me.getSharedPreferences("local_notification.xml", Context.MODE_PRIVATE);
		int notifyNum = pref.getInt("n", 0);
		// The cast makes the multiply happen in long, so durations above about 2,147,483 seconds
		// do not overflow int.
		long when = System.currentTimeMillis() + duration * (long)1000;
		int i;
		
		// Stops at the first stored time earlier than the new one. With stored times 300, 200, 100
		// and a new 150, i stops at 2. A missing entry, or one shorter than 10 characters, makes
		// the method return without saving anything.
		for (i=0; i<notifyNum; i++) {
			String notify = pref.getString("n" + i, null);
			if (notify == null || notify.length() < 10) return;
			String[] items = notify.split("\t");
			long ntime = Long.parseLong(items[0]);
			if (ntime < when) break;		
		}
		
		Editor editor = pref.edit();
		// Copies from the end downward so each entry is moved before its slot is overwritten. In
		// the example the list becomes 300, 200, 150, 100.
		for (int j=notifyNum; j>i; j--) {
			editor.putString("n" + j, pref.getString("n" + (j-1), null));
		}
		editor.putString("n" + i, when + "\t" + content);
		editor.putInt("n", notifyNum+1);
		editor.putString("localClass", me.getClass().getName());
		editor.commit();
		
		// An alarm is set only when the new entry lands last, meaning it is the earliest time. A
		// new time of 50 in the example gives i equal to 3 and sets the alarm.
		if (i == notifyNum) {
			AlarmManager am = (AlarmManager)me.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(me, LocalNotificationReceiver.class);
			intent.setAction("lib.action.notify");
			intent.putExtra("content", content);
			intent.putExtra("when", when);
			intent.putExtra("class", me.getClass().getName());
			intent.putExtra("num", 0);
			try {
				PackageManager packageManager = me.getApplicationContext().getPackageManager();
				ApplicationInfo applicationInfo = packageManager.getApplicationInfo(me.getPackageName(), 0);
				intent.putExtra("title", (String)packageManager.getApplicationLabel(applicationInfo));
				intent.putExtra("icon", applicationInfo.icon);
			} catch (NameNotFoundException e) {
			}

			// The same action, target and request code 0 give the same PendingIntent each time.
			// FLAG_UPDATE_CURRENT swaps in the new extras, and cancel then set replaces any
			// earlier alarm.
			PendingIntent p  = PendingIntent.getBroadcast(me, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			am.cancel(p);
			am.set(AlarmManager.RTC_WAKEUP, when, p);
		}
    }
    
    public static void clearLocalNotification() {
    	if (me != null) {
    		AlarmManager am = (AlarmManager)me.getSystemService(Context.ALARM_SERVICE);
			// The extras are left out because they do not affect PendingIntent matching; the same
			// action and target still find the alarm set by postNotification.
			Intent intent = new Intent(me, LocalNotificationReceiver.class);
			intent.setAction("lib.action.notify");
			PendingIntent p  = PendingIntent.getBroadcast(me, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			am.cancel(p);

			NotificationManager mNotificationManager = (NotificationManager) me.getSystemService(Context.NOTIFICATION_SERVICE);
			// Removes every notification this app has posted, not only the ones from this
			// scheduler.
			mNotificationManager.cancelAll();

    		SharedPreferences pref = me.getSharedPreferences("local_notification.xml", Context.MODE_PRIVATE);
    		int notifyNum = pref.getInt("n", 0);
    		Editor editor = pref.edit();
    		for (int i=0; i<notifyNum; i++) {
    			editor.remove("n" + i);
    		}
    		editor.remove("n");
    		editor.commit();
    	}
    }
    
    /**
     * Returns 0 when there is no active network, 1 for mobile, 2 for Wi-Fi and 3 for any other
     * type.
     */
    public static int checkNetworkState() {
    	int networkState = 0;
    	ConnectivityManager conn = (ConnectivityManager) me.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo wifi = conn.getActiveNetworkInfo();
    	if (wifi != null)
    	{
    		int ntype = wifi.getType();
    		if (ntype == ConnectivityManager.TYPE_MOBILE)
    		{
    			networkState = 1;
    		}
    		else if (ntype == ConnectivityManager.TYPE_WIFI)
    		{
    			networkState = 2;
    		}
    		else
    		{
    			networkState = 3;
    		}		
    	}		
    	return networkState;	
    }

    public static void showAlert(String title, String content, int button1, String button1Text, int button2, String button2Text) {
    	new CSAlertView(me, title, content, button1, button1Text, button2, button2Text);
    }
    
    public static void showWebView(final String title, final String url, final String closeUrl) {
		if (me != null) {	
			// The dialog is built on the UI thread because native callers may be on the GL thread.
			me.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new CSWebView(me, title, url, closeUrl).show();		
				}
			});
		}
	}
    
    /**
     * Expects an object such as {"title":"T","buttons":["OK","Cancel"],"msg":"Hi"}, or a "list"
     * array in place of "msg". An empty buttons array or a missing key throws JSONException, which
     * is logged, and no dialog is shown.
     */
    public static void showAlertJson(String jsonString) {
    	if (me != null) {
    		try {
    			JSONObject jsonObj = new JSONObject(jsonString);
    			final String title = jsonObj.getString("title");
    			JSONArray buttons = jsonObj.getJSONArray("buttons");
    			final Builder alertBuilder = new Builder(me);
    			alertBuilder.setTitle(title);
    			if (jsonObj.has("list")) {
    				JSONArray selects = jsonObj.getJSONArray("list");
    				int size = selects.length();
    				String[] items = new String[size];
    				for (int i=0; i<size; i++) {
    					items[i] = selects.getString(i);
    				}
    				// List items and buttons all use this activity as listener, so every choice
    				// goes through onClick.
    				alertBuilder.setItems(items, me);
    			} else {
    				alertBuilder.setMessage(jsonObj.getString("msg"));
    			}
    			
    			alertBuilder.setPositiveButton(buttons.getString(0), me);
    			if (buttons.length() > 1) {
    				alertBuilder.setNegativeButton(buttons.getString(1), me);
    			}
    			if (buttons.length() > 2) {
    				alertBuilder.setNeutralButton(buttons.getString(2), me);
    			}
    			me.runOnUiThread(new Runnable() {
					@Override
					public void run() {
		    			AlertDialog alert = alertBuilder.create();
		    			// The dialog cannot be cancelled or dismissed by an outside touch, so it
		    			// closes only through a button or item that reports a choice.
		    			alert.setCancelable(false);
		    			alert.setCanceledOnTouchOutside(false);
						alert.show();	    				
					}
				});
    		} catch(JSONException e) {
    			e.printStackTrace();
    		}
    	}
    }

	@Override
	public void onClick(DialogInterface dialog, final int which) {
        // The native callback runs on the GL thread, where engine state is used, not on the UI
        // thread that delivered the click.
        runOnGLThread(new Runnable() {
			@Override
			public void run() {
				alertCallback(which);
			}
		});		
	}
	
	@Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passed on to StaticUtil, which got the callback with the request in checkPermission.
        StaticUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
