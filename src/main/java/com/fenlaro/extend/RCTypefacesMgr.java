package com.fenlaro.extend;

import android.app.Activity;
import android.content.res.AssetManager;

import java.io.IOException;

/**
 * The fonts that the app ships in its assets' fonts folder.
 */
public class RCTypefacesMgr {

	private static final String FONT_DIR = "fonts";

	private static AssetManager sAssets = null;

	public static void onCreate(Activity activity) {
		sAssets = activity.getAssets();
	}

	// None when the folder can't be read.
	public static String[] getFontNames() {
		try {
			return sAssets.list(FONT_DIR);
		} catch (IOException e) {
			return new String[0];
		}
	}
}
