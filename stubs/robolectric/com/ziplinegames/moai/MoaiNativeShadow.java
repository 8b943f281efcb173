// Stand-in for the Moai engine's native side under Robolectric: a shadow of RCNativeFactory's
// native methods (robolectric.properties lists it) that logs each call with its arguments, and
// notes a call made without holding Moai.sAkuLock.
package com.ziplinegames.moai;

import com.fenlaro.extend.RCNativeFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;

@Implements(RCNativeFactory.class)
public class MoaiNativeShadow {

	private static void received(String method, Object... args) {
		MoaiLog.i("native " + method + Arrays.toString(args)
				+ (Thread.holdsLock(Moai.sAkuLock) ? "" : " without sAkuLock"));
	}

	@Implementation
	protected static void RCNotifyTextChangeComplete(int tag, String oldString, String newString,
			int typingOffset, String typing, int deletedCount) {
		received("RCNotifyTextChangeComplete", tag, oldString, newString, typingOffset, typing,
				deletedCount);
	}

	@Implementation
	protected static void RCNotifyTextOnFocus(int tag, boolean hasFocus) {
		received("RCNotifyTextOnFocus", tag, hasFocus);
	}

	@Implementation
	protected static void RCNotifyTextOnSubmit(int tag) {
		received("RCNotifyTextOnSubmit", tag);
	}

	@Implementation
	protected static void RCNotifyAdmobViewLoadResult(boolean result) {
		received("RCNotifyAdmobViewLoadResult", result);
	}

	@Implementation
	protected static void RCNotifyAdmobInterstitialLoadResult(boolean result) {
		received("RCNotifyAdmobInterstitialLoadResult", result);
	}

	@Implementation
	protected static void RCNotifyAdmobOnListener(int code) {
		received("RCNotifyAdmobOnListener", code);
	}

	@Implementation
	protected static void RCNativeAlertResult(int index) {
		received("RCNativeAlertResult", index);
	}

	@Implementation
	public static void RCNotifyMediaSoundEndListener(int streamID) {
		received("RCNotifyMediaSoundEndListener", streamID);
	}
}
