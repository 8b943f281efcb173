// Stand-in for the Moai engine's MoaiLog: writes to android.util.Log under the tag "MoaiLog".
package com.ziplinegames.moai;

import android.util.Log;

public class MoaiLog {

	public static void i(String message) {
		Log.i("MoaiLog", message);
	}
}
