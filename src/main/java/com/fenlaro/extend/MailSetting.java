/*
 * Turns the engine's mail map into an ACTION_SENDTO intent with a bare mailto: URI, and carries
 * the addresses, subject and body as extras.
 */
package com.fenlaro.extend;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;

/**
 * A mail to compose. The engine's map keys are "recipients" (addresses separated by ','),
 * "subject" and "body".
 */
public class MailSetting {

	private String mRecipients = null;
	private String mSubject = null;
	private String mBody = null;

	public static MailSetting from(Activity activity, @SuppressWarnings("rawtypes") HashMap map) {
		MailSetting setting = new MailSetting();
		setting.mRecipients = (String) map.get("recipients");
		setting.mSubject = (String) map.get("subject");
		setting.mBody = (String) map.get("body");
		return setting;
	}

	public Intent toIntent() {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		if (mRecipients != null) {
			intent.putExtra(Intent.EXTRA_EMAIL, mRecipients.split(","));
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, mSubject);
		intent.putExtra(Intent.EXTRA_TEXT, mBody);
		return intent;
	}
}
