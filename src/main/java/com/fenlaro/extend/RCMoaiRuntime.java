package com.fenlaro.extend;

import android.app.Activity;

import com.naef.jnlua.LuaState;
import com.ziplinegames.moai.MoaiActivity;

/**
 * Keeps the host activity and its Lua state for the other extensions. The host calls onCreate
 * and onLuaBinding as it does on every extension.
 */
public class RCMoaiRuntime {

	private static RCMoaiRuntime sInstance = null;
	private final MoaiActivity mActivity;
	private LuaState mLuaState = null;

	private RCMoaiRuntime(MoaiActivity activity) {
		mActivity = activity;
	}

	public static void onCreate(Activity activity) {
		sInstance = new RCMoaiRuntime((MoaiActivity) activity);
	}

	public static void onLuaBinding(LuaState luaState) {
		sInstance.mLuaState = luaState;
	}

	public static RCMoaiRuntime getInstance() {
		return sInstance;
	}

	public static MoaiActivity getMoaiActivity() {
		return (sInstance != null) ? sInstance.mActivity : null;
	}

	public LuaState getLuaState() {
		return mLuaState;
	}
}
