/*
 * Bridges the Moai native engine and the Android activity through static methods. onCreate must
 * run first: it stores the activity and the input method manager that later calls share, and it
 * initializes the view and typeface managers. View calls address views by integer tag and pass
 * through to the RCViewManager singleton, and media calls pass through to RCMediaManager. The
 * Notify* and nativeAlertResult methods send Java-side events back to native callbacks while
 * holding Moai.sAkuLock. destroy clears the activity, so the methods that null-check it do nothing
 * afterwards.
 */
package com.fenlaro.extend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Vibrator;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ziplinegames.moai.Moai;
import com.ziplinegames.moai.MoaiActivity;
import com.ziplinegames.moai.MoaiLog;

import java.util.HashMap;
import java.util.List;

public class RCNativeFactory {

	/**
	 * Set by onCreate and cleared by destroy; methods that test it for null or isFinishing skip
	 * their work once it is gone.
	 */
	private static Activity sActivity;
	/**
	 * Assigned only in onCreate; hideKeyboard and inputMethodActive dereference it, so they depend
	 * on onCreate having run.
	 */
	private static InputMethodManager sInputMethodManager;

	public static void onCreate(Activity activity) {
		MoaiLog.i("RCNativeFactory onCreate: Initializing RCNativeFactory");
		sActivity = activity;

		// Both managers get the same activity here, before any tag-based call reaches
		// RCViewManager.instance().
		RCViewManager.onCreate(activity);
		RCTypefacesMgr.onCreate(activity);

		sInputMethodManager = (InputMethodManager) sActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	// ---------------------------------------------------------------- //
	// Native Method
	// ---------------------------------------------------------------- //

	public static int newEditText(int tag, int left, int top, int width, int height, boolean singleLine) {
		return RCViewManager.instance().newEditText(tag, left, top, width,
				height, singleLine);
	}

	public static void removeView(int tag) {
		RCViewManager.instance().removeViewByTag(tag);
	}

	public static String getTextViewText(int tag) {
		return RCViewManager.instance().getTextViewTextByTag(tag);
	}

	public static void setTextViewText(int tag, String newText) {
		RCViewManager.instance().setTextViewTextByTag(tag, newText);
	}

	public static void setViewVisible(int tag, boolean visible) {
		RCViewManager.instance().setViewVisibleByTag(tag, visible);
	}
	
	public static void setTextViewAlign(int tag, String align) {
		RCViewManager.instance().setTextViewAlign(tag, align);
	}

	public static void setViewPosition(int tag, int left, int top) {
		RCViewManager.instance().setViewPositionByTag(tag, left, top);
	}

	public static String getViewTagFocus() {
		return RCViewManager.instance().getViewTagFocus();
	}

	/**
	 * Private; reached only through setKeyboardFocus with a non-zero tag.
	 */
	private static void setTextViewFocusByTag(int tag, boolean bFocus) {
		RCViewManager.instance().setTextViewFocusByTag(tag, bFocus);
	}

	public static void setTextViewTextSizeByTag(int tag, float textSize) {
		RCViewManager.instance().setTextViewTextSizeByTag(tag, textSize);

	}

	public static void setTextViewColorByTag(int tag, int r, int g, int b, int a) {
		RCViewManager.instance().setTextViewColorByTag(tag, r, g, b, a);
	}

	public static void setViewBackgroundColorByTag(int tag, int r, int g, int b,
			int a) {
		RCViewManager.instance().setViewBackgroundColorByTag(tag, r, g, b, a);
	}

	public static void setSecureTextViewByTag(int tag, boolean bSecure) {
		RCViewManager.instance().setSecureTextViewByTag(tag, bSecure);
	}

	public static void setTextViewReturnKeyByTag(int tag, String imeOptions) {
		RCViewManager.instance().setTextViewReturnKey(tag, imeOptions);
	}

	public static void setInputTypeEditTextByTag(int tag, String inputType) {
		RCViewManager.instance().setInputTypeEditTextByTag(tag, inputType);
	}

	// Moai Native callback
	public static void NotifyTextChangeComplete(int tag, String oldString,
			String newString, int typingOffset, String typing, int deletedCount) {
		// Each Notify* wrapper runs its native callback inside Moai.sAkuLock, so the callback
		// never overlaps other code synchronized on that lock.
		synchronized (Moai.sAkuLock) {
			RCNativeFactory.RCNotifyTextChangeComplete(tag, oldString, newString,
					typingOffset, typing, deletedCount);
		}
	}

	public static void NotifyTextOnFocus(int tag, boolean hasFocus) {
		synchronized (Moai.sAkuLock) {
			RCNativeFactory.RCNotifyTextOnFocus(tag, hasFocus);
		}
	}

	public static void NotifyTextOnSubmit(int tag) {
		synchronized (Moai.sAkuLock) {
			RCNativeFactory.RCNotifyTextOnSubmit(tag);
		}
	}

	public static void NotifyAdmobViewLoadResult(boolean result) {
		synchronized (Moai.sAkuLock) {
			RCNativeFactory.RCNotifyAdmobViewLoadResult(result);
		}
	}

	public static void NotifyAdmobInterstitialLoadResult(boolean result) {
		synchronized (Moai.sAkuLock) {
			RCNativeFactory.RCNotifyAdmobInterstitialLoadResult(result);
		}
	}

	public static void NotifyAdmobOnListener(int code) {
		synchronized (Moai.sAkuLock) {
			RCNativeFactory.RCNotifyAdmobOnListener(code);
		}
	}

	public static String getSDCardDirectory() {
		// Returns the path whether or not storage is mounted; checkSDCard is the separate
		// availability test.
		return  Environment.getExternalStorageDirectory().getAbsolutePath();
	}

    public static boolean checkSDCard() {

       boolean mExternalStorageAvailable = false;
       boolean mExternalStorageWriteable = false;
       String state = Environment.getExternalStorageState();

       // Only MEDIA_MOUNTED sets both flags. A read-only mount marks storage available but not
       // writeable, so the method still returns false.
       if (Environment.MEDIA_MOUNTED.equals(state)) {
          mExternalStorageAvailable = mExternalStorageWriteable = true;
       } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
          mExternalStorageAvailable = true;
          mExternalStorageWriteable = false;
       } else {
          mExternalStorageAvailable = mExternalStorageWriteable = false;
       }

       // The non-short-circuit & on booleans is true only when both flags are true, which happens
       // only in the mounted branch.
       return (mExternalStorageAvailable & mExternalStorageWriteable);
    }

    /**
     * The hide is posted to the UI thread, and the captured view supplies the window token when
     * the Runnable runs.
     */
    public static void hideKeyboard(final View view) {
		RCViewManager.instance().postOnUIThread(new Runnable() {
			@Override
			public void run() {
				sInputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
			}
		});

	}

	/**
	 * No-argument variant used by setKeyboardFocus(0); it takes the token from the content view
	 * rather than from a given view.
	 */
	private static void hideKeyboard() {
		RCViewManager.instance().postOnUIThread(new Runnable() {
			@Override
			public void run() {
				// Move focus to the content view before hiding the keyboard
				RCViewManager.instance().getContentView().requestFocus();
				sInputMethodManager.hideSoftInputFromWindow(RCViewManager.instance().getContentView().getApplicationWindowToken(), 0);
			}
		});
	}

	public static void setKeyboardFocus(int tag) {
		if (sActivity != null && !(sActivity.isFinishing())) {
			// A tag of 0 means hide the keyboard; any other value focuses the view registered
			// under that tag.
			if (tag == 0){
				hideKeyboard();
			}
			else {
				setTextViewFocusByTag(tag, true);
			}
		}
	}

	public static boolean inputMethodActive()
	{
		if(sInputMethodManager.isActive())
		{
			return true;
		}
		else {
			return false;
		}
	}

	public static void setActivityIndicator(boolean visible, String message, boolean cancelable) {
		RCViewManager.instance().setActivityIndicator(visible, message, cancelable);
	}

	// Native Alert
	public static void nativeAlertResult(int index) {
		synchronized (Moai.sAkuLock) {
			RCNativeFactory.RCNativeAlertResult(index);
		}
	}

	public static void showAlert(String title, String message, String[] button) {
		RCViewManager.instance().showAlert(title, message, button);
	}

	public static void cancelAlert() {
		RCViewManager.instance().cancelAlert();

	}

	/**
	 * time is in milliseconds. A non-zero value finishes the activity after that delay without
	 * pausing Moai: 3000 ends it about three seconds later, and the one-second ticks are ignored.
	 * Zero pauses Moai and finishes immediately. The timer is created inside the UI-thread
	 * Runnable because CountDownTimer posts to the Looper of the thread that creates it.
	 */
	public static void requestExit(final int time) {
		if (time != 0) {
			RCViewManager.instance().runOnUIThread(new Runnable() {
				@Override
				public void run() {
					new CountDownTimer(time, 1000) {
						@Override
						public void onTick(long millisUntilFinished) {
						}

						@Override
						public void onFinish() {
							sActivity.finish();
						}
					}.start();
				}
			});
		}
		else {
			RCViewManager.instance().runOnUIThread(new Runnable() {
				@Override
				public void run() {
					Moai.pause(true);
					sActivity.finish();
				}
			});
		}
	}

	public static boolean canShowActivityFor(Intent intent) {
		boolean canShow = false;
		if (sActivity != null) {
			// MATCH_DEFAULT_ONLY limits matches to activities that accept CATEGORY_DEFAULT. One
			// match is enough for true.
			List<ResolveInfo> activities = sActivity.getPackageManager()
					.queryIntentActivities(intent,
							PackageManager.MATCH_DEFAULT_ONLY);
			if (activities.size() > 0) {
				canShow = true;
			}
		}
		return canShow;
	}

	public static boolean canShowPopup(String type) {
		boolean canShow = false;
		if (sActivity != null) {
			Intent intent = null;
			// Only "sms", in any letter case, yields an intent; every other type, including
			// "mail", reports false.
			if ("sms".equalsIgnoreCase(type)) {
				intent = new SmsSetting().toIntent();
			}
			canShow = intent != null && canShowActivityFor(intent);
		}
		return canShow;
	}

	/**
	 * Dispatch is case-insensitive, and unknown types are ignored silently.
	 */
	public static void showPopup(String type, @SuppressWarnings("rawtypes") HashMap map) {
		if ("sms".equalsIgnoreCase(type)) {
			showSendSmsPopup(map);
		} else if("mail".equalsIgnoreCase(type)){
			showSendMailPopup(map);
		}
	}

	public static void showSendSmsPopup(@SuppressWarnings("rawtypes") HashMap map) {
		if (sActivity != null) {
			// The map is read on the calling thread, while the intent is built and launched later
			// on the UI thread.
			final SmsSetting smsSetting = SmsSetting.from(map);
			sActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Both the SMS and mail popups use request code 2, so a result handler cannot
					// tell them apart by code.
					sActivity.startActivityForResult(smsSetting.toIntent(), 2);
				}
			});
		}
	}

	public static void showSendMailPopup(@SuppressWarnings("rawtypes") HashMap map) {
		if (sActivity != null) {
			final MailSetting mailSetting = MailSetting.from(sActivity, map);
			sActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					sActivity.startActivityForResult(mailSetting.toIntent(), 2);
				}
			});
		}
	}
	// ---------------------------------------------------------------- //
	// Media
	// ---------------------------------------------------------------- //
	public static void initMediaManager() {
		if (sActivity != null) {
			// The activity is cast to MoaiActivity, so onCreate must have received one or this
			// call throws ClassCastException.
			RCMediaManager.getInstance().initSounds((MoaiActivity) sActivity);
		}
	}

	public static void loadSoundFromDir(final String soundDir) {
		if (sActivity != null) {
			sActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The directory is resolved under the asset folder "lua/"; for example,
					// soundDir "sfx" loads from asset path "lua/sfx".
					RCMediaManager.getInstance().loadSoundFromAsset("lua/" + soundDir);
				}
			});
		}
	}

	public static void addSound(final String soundName, final int soundID) {
		if (sActivity != null) {
			// Loading is posted to the UI thread, so the sound may not be registered yet when this
			// method returns.
			sActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					RCMediaManager.getInstance().addSound(soundName, soundID);
				}
			});
		}
	}

	/**
	 * Unlike loadSoundFromDir and addSound, playback runs directly on the calling thread.
	 */
	public static int playSound(int instrument, int noteNumber, float volume) {
		return RCMediaManager.getInstance().playSound(instrument, noteNumber, volume);
	}

	public static void stopSound(int streamID, float volume) {
		RCMediaManager.getInstance().stopSound(streamID, volume);
	}

	public static void cleanupSound() {
		RCMediaManager.getInstance().cleanup();
	}

    public static void loadEventSound(int streamID, String fileName) {
        RCMediaManager.getInstance().loadEventSound(streamID, fileName);
    }

    public static void loadSoundMedia(int streamID, String fileName) {
        RCMediaManager.getInstance().loadSound(streamID, fileName);
    }

    public static int playMedia(int streamID, boolean isLoop) {
        // Uses a default rate of 1.0f.
        return playMedia(streamID, isLoop, 1.0f);
    }

    public static int playMedia(int streamID, boolean isLoop, float rate) {
        return RCMediaManager.getInstance().playMedia(streamID, isLoop, rate);
    }

    public static void pauseMedia(int streamID) {
        RCMediaManager.getInstance().pauseMedia(streamID);
    }

    public static void stopMedia(int streamID) {
        RCMediaManager.getInstance().stopMedia(streamID);
    }

    public static void stopSound(int streamID) {
        RCMediaManager.getInstance().stopSound(streamID);
    }

    public static void setMediaVolume(int streamID, float volume) {
		RCMediaManager.getInstance().setVolume(streamID, volume);
    }

    public static void releaseMedia(int streamID) {
		RCMediaManager.getInstance().release(streamID);
    }

	@SuppressLint("NewApi")
	public static void callVibrate(int millisecond) {
		if (sActivity != null && !(sActivity.isFinishing())) {
			Vibrator vibrator = (Vibrator) sActivity.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				// hasVibrator exists only from Honeycomb on; older devices vibrate without the
				// check, and the lint suppression covers that newer call.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// After Honeycomb 3.0
					if (vibrator.hasVibrator()) {
						vibrator.vibrate(millisecond);
					}
				}
				else {
					// before Honeycomb 3.0
					vibrator.vibrate(millisecond);
				}
			}
		}
	}

    public static void destroy() {
        // The activity is cleared before the view manager is torn down; afterwards every
        // null-checking method here becomes a no-op.
        sActivity = null;
        RCViewManager.instance().destroy();
    }

    public static int getNetworkConnectionType() {
        // The result is an ordinal of Moai.ConnectionType, so reordering that enum changes the
        // numbers callers receive. The result stays NONE with no activity, with no active network,
        // or for network types other than Wi-Fi and mobile.
        Moai.ConnectionType type = Moai.ConnectionType.CONNECTION_NONE;
        
        if (sActivity != null) {
			ConnectivityManager connectivity = (ConnectivityManager) sActivity
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
			if (activeNetwork != null) {
				switch (activeNetwork.getType()) {
				case ConnectivityManager.TYPE_WIFI:
					type = Moai.ConnectionType.CONNECTION_WIFI;
					break;
				case ConnectivityManager.TYPE_MOBILE:
					type = Moai.ConnectionType.CONNECTION_WWAN;
					break;
				}
			}
		}

        return type.ordinal();
    }

    public static String[] getFontNames() {
    	return RCTypefacesMgr.getFontNames();
    }

    public static void setEnableMultiTouch(boolean enable) {
        RCViewManager.instance().setEnableMultiTouch(enable);
    }
	
    public static String getTargetAppStore() {
    	// "google" is the default. It is kept when the targetedAppStore key is absent, because
    	// getString returns null, and when the app has no meta-data bundle, where the
    	// NullPointerException is caught.
    	String targetStore = "google";
    	if (sActivity != null) {
	    	try {
				ApplicationInfo applicationInfo = 
						sActivity.getPackageManager().getApplicationInfo(
								sActivity.getPackageName(), PackageManager.GET_META_DATA);
				String appStore = applicationInfo.metaData.getString("targetedAppStore");
				if(appStore != null) {
					targetStore = appStore;
				}
	    	} catch (PackageManager.NameNotFoundException e) {
	    		MoaiLog.i("Failed to load meta-data, NameNotFound: " + e.getMessage());
	    	} catch (NullPointerException e) {
	    		MoaiLog.i("Failed to load meta-data, NullPointer: " + e.getMessage());
	    	}
    	}
    	return targetStore;
    }

	public static int getStreamVolume(final int streamType) {
		return RCMediaManager.getInstance().getStreamVolume(streamType);
    }

	public static int getStreamMaxVolume(final int streamType)
	{
		return RCMediaManager.getInstance().getStreamMaxVolume(streamType);
	}

	public static boolean isPackageInstalled(String packagename) {
		try {
			// Only whether the lookup succeeds matters; the returned info and its signatures are
			// discarded, and NameNotFoundException means false.
			sActivity.getPackageManager().getPackageInfo(packagename, PackageManager.GET_SIGNATURES);
			return true;
		}
		catch (PackageManager.NameNotFoundException e){
			return false;
		}
	}

	/**
	 * These are implemented in native code through JNI, and the Notify* wrappers above call them
	 * inside Moai.sAkuLock.
	 */
	protected static native void RCNotifyTextChangeComplete(int tag,
			String oldString, String newString, int typingOffset,
			String typing, int deletedCount);

	protected static native void RCNotifyTextOnFocus(int tag, boolean hasFocus);

	protected static native void RCNotifyTextOnSubmit(int tag);

    protected static native void RCNotifyAdmobViewLoadResult(boolean result);
    protected static native void RCNotifyAdmobInterstitialLoadResult(boolean result);
    protected static native void RCNotifyAdmobOnListener(int code);

	protected static native void RCNativeAlertResult(int index);

    /**
     * Public, and no wrapper in this class takes the lock for it.
     */
    public static native void RCNotifyMediaSoundEndListener(int streamID);

}
