package com.fenlaro.extend;

import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;

/**
 * An SMS to compose. The engine's map keys are "recipients" (numbers separated by ';') and
 * "body"; without them the intent is a bare SMS intent.
 */
public class SmsSetting {

	private String mRecipients = "";
	private String mBody = null;

	public static SmsSetting from(@SuppressWarnings("rawtypes") HashMap map) {
		SmsSetting setting = new SmsSetting();
		if (map.get("recipients") != null) {
			setting.mRecipients = (String) map.get("recipients");
		}
		setting.mBody = (String) map.get("body");
		return setting;
	}

	public Intent toIntent() {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mRecipients));
		intent.putExtra("sms_body", mBody);
		return intent;
	}
}
