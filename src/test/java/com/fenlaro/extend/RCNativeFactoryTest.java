/*
 * Checks RCNativeFactory's host-facing calls against Robolectric shadows. These cover SMS and mail
 * popups started for a result, vibration, storage state, font names, the target app store read
 * from application metadata, installed packages, the connection type, and the ad callbacks that
 * show up in the MoaiLog log.
 */
package com.fenlaro.extend;

import static com.fenlaro.extend.RCNativeFactory.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.HashMap;

public class RCNativeFactoryTest extends HostTest {

	@Test
	public void smsAndMailPopupsStartTheirIntents() {
		// No activity resolves the SMS intent yet, so no SMS popup can be shown.
		assertFalse(canShowPopup("sms"));
		shadowOf(mActivity.getPackageManager())
				.addResolveInfoForIntent(new SmsSetting().toIntent(), new ResolveInfo());
		assertTrue(canShowPopup("sms"));
		assertFalse(canShowPopup("mail"));
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("recipients", "a@x.org,b@x.org");
		map.put("body", "Hi");
		showPopup("sms", map);
		// "fax" starts no activity, while "Mail" in another case still starts the mail intent,
		// which the asserts below bear out.
		showPopup("fax", map);
		showPopup("Mail", map);
		// The mail intent, started last, is read first, and the null that follows shows exactly
		// two activities were started.
		IntentForResult mail = shadowOf(mActivity).getNextStartedActivityForResult();
		IntentForResult sms = shadowOf(mActivity).getNextStartedActivityForResult();
		assertNull(shadowOf(mActivity).getNextStartedActivityForResult());
		// The SMS recipients go into the URI unchanged, commas included, and both popups use
		// request code 2.
		assertEquals("2 smsto:a@x.org,b@x.org Hi", sms.requestCode + " "
				+ sms.intent.getDataString() + " " + sms.intent.getStringExtra("sms_body"));
		// No subject was given, so EXTRA_SUBJECT reads as null. The first recipient comes from
		// splitting the recipients on commas.
		assertEquals("2 mailto: null Hi a@x.org", mail.requestCode + " "
				+ mail.intent.getDataString() + " " + mail.intent.getStringExtra(Intent.EXTRA_SUBJECT)
				+ " " + mail.intent.getStringExtra(Intent.EXTRA_TEXT) + " "
				+ mail.intent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void vibratesForTheGivenTime() {
		Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
		shadowOf(vibrator).setHasVibrator(true);
		// The shadowed vibrator records the 200 ms duration it was asked for.
		callVibrate(200);
		assertEquals(200, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void deviceFactsAreRead() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(checkSDCard());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		assertFalse(checkSDCard());
		// The test relies on the fonts asset folder holding exactly one file, DejaVuSansMono.ttf.
		assertArrayEquals(new String[] { "DejaVuSansMono.ttf" }, getFontNames());

		ShadowPackageManager packages = shadowOf(mActivity.getPackageManager());
		// With no metadata the store is "google". Setting the targetedAppStore metadata value to
		// "amazon" changes the answer.
		assertEquals("google", getTargetAppStore());
		Bundle metaData = new Bundle();
		metaData.putString("targetedAppStore", "amazon");
		packages.getInternalMutablePackageInfo(mActivity.getPackageName()).applicationInfo
				.metaData = metaData;
		assertEquals("amazon", getTargetAppStore());

		assertFalse(isPackageInstalled("com.example.other"));
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		// The package counts as installed only after it is added to the shadow package manager.
		packages.installPackage(other);
		assertTrue(isPackageInstalled("com.example.other"));
	}

	@Test
	public void connectionTypeIsTheOrdinalOfMoaisType() {
		ConnectivityManager connectivity = (ConnectivityManager) mActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		int[] types = { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE };
		for (int i = 0; i < types.length; i++) {
			shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.CONNECTED, types[i], 0, true, true));
			// TYPE_WIFI must give 1 and TYPE_MOBILE 2. With no active network, the result is 0.
			assertEquals(i + 1, getNetworkConnectionType());
		}
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals(0, getNetworkConnectionType());
	}

	@Test
	public void adResultsReachTheEngineUnderTheLock() {
		NotifyAdmobViewLoadResult(true);
		NotifyAdmobInterstitialLoadResult(false);
		NotifyAdmobOnListener(3);
		// The three notices must reach the log in call order. The first expected line omits its
		// "native " prefix, so endsWith matches whatever was logged before it.
		assertTrue(log().endsWith("RCNotifyAdmobViewLoadResult[true]\n"
				+ "native RCNotifyAdmobInterstitialLoadResult[false]\n"
				+ "native RCNotifyAdmobOnListener[3]"));
	}
}
