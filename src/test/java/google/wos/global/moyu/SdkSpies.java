/*
 * Robolectric shadows over the AppsFlyer and Umeng analytics classes: each shadowed method appends
 * a text line to the shared calls list, then runs the real method through a reflector interface
 * whose @Direct methods bypass the shadow. AppsFlyerSpy works on the shadowed instance through
 * @RealObject; MobclickSpy covers MobclickAgent's static methods, which is why Mobclick's methods
 * are marked @Static. Tests read calls to see which SDK calls the plug-ins made.
 */
package google.wos.global.moyu;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * Spies on the real analytics SDKs: each call the plug-ins make is recorded, then handed on to the
 * SDK. Listed in robolectric.properties.
 */
public class SdkSpies {
	/**
	 * A synchronized list, so appends from different threads do not corrupt it; being static, it
	 * collects calls from every instance.
	 */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	@Implements(AppsFlyerLib.class)
	public static class AppsFlyerSpy {
		@RealObject
		private AppsFlyerLib real;

		@Implementation
		protected AppsFlyerLib init(String key, AppsFlyerConversionListener listener) {
			calls.add("init " + key);
			// The line is recorded before the real call, so it stays even if the SDK throws;
			// calling real.init directly would reach this shadow again and recurse, so the @Direct
			// reflector is used.
			return reflector(AppsFlyer.class, real).init(key, listener);
		}

		@Implementation
		protected void enableUninstallTracking(String senderId) {
			calls.add("enableUninstallTracking " + senderId);
			reflector(AppsFlyer.class, real).enableUninstallTracking(senderId);
		}

		@Implementation
		protected void startTracking(Application application) {
			calls.add("startTracking");
			reflector(AppsFlyer.class, real).startTracking(application);
		}

		@Implementation
		protected void setCustomerUserId(String id) {
			calls.add("setCustomerUserId " + id);
			reflector(AppsFlyer.class, real).setCustomerUserId(id);
		}

		@Implementation
		protected void trackEvent(Context context, String name, Map<String, Object> values) {
			// The map is written with its toString, so the text follows the map's own iteration
			// order.
			calls.add("trackEvent " + name + " " + values);
			reflector(AppsFlyer.class, real).trackEvent(context, name, values);
		}
	}

	/**
	 * Each method must match a shadowed method's name and parameters, or the reflector cannot find
	 * the real code.
	 */
	@ForType(AppsFlyerLib.class)
	interface AppsFlyer {
		@Direct
		AppsFlyerLib init(String key, AppsFlyerConversionListener listener);

		@Direct
		void enableUninstallTracking(String senderId);

		@Direct
		void startTracking(Application application);

		@Direct
		void setCustomerUserId(String id);

		@Direct
		void trackEvent(Context context, String name, Map<String, Object> values);
	}

	@Implements(MobclickAgent.class)
	public static class MobclickSpy {
		@Implementation
		protected static void onProfileSignIn(String id) {
			calls.add("onProfileSignIn " + id);
			// Static methods have no instance, so the reflector is made from the class alone.
			reflector(Mobclick.class).onProfileSignIn(id);
		}

		@Implementation
		protected static void onProfileSignIn(String provider, String id) {
			calls.add("onProfileSignIn " + provider + " " + id);
			reflector(Mobclick.class).onProfileSignIn(provider, id);
		}

		@Implementation
		protected static void onProfileSignOff() {
			calls.add("onProfileSignOff");
			reflector(Mobclick.class).onProfileSignOff();
		}

		@Implementation
		protected static void onEvent(Context context, String event) {
			calls.add("onEvent " + event);
			reflector(Mobclick.class).onEvent(context, event);
		}

		@Implementation
		protected static void onEvent(Context context, String event, String label) {
			calls.add("onEvent " + event + " " + label);
			reflector(Mobclick.class).onEvent(context, event, label);
		}

		@Implementation
		protected static void onEvent(Context context, String event, Map<String, String> values) {
			calls.add("onEvent " + event + " " + values);
			reflector(Mobclick.class).onEvent(context, event, values);
		}

		@Implementation
		protected static void onEventValue(Context context, String event, Map<String, String> values, int counter) {
			// For event pay with values {amount=5} and counter 3, this records onEventValue pay
			// {amount=5} 3.
			calls.add("onEventValue " + event + " " + values + " " + counter);
			reflector(Mobclick.class).onEventValue(context, event, values, counter);
		}
	}

	@ForType(MobclickAgent.class)
	interface Mobclick {
		@Static @Direct
		void onProfileSignIn(String id);

		@Static @Direct
		void onProfileSignIn(String provider, String id);

		@Static @Direct
		void onProfileSignOff();

		@Static @Direct
		void onEvent(Context context, String event);

		@Static @Direct
		void onEvent(Context context, String event, String label);

		@Static @Direct
		void onEvent(Context context, String event, Map<String, String> values);

		@Static @Direct
		void onEventValue(Context context, String event, Map<String, String> values, int counter);
	}
}
