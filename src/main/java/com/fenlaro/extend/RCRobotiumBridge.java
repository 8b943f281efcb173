package com.fenlaro.extend;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.naef.jnlua.LuaState;
import com.ziplinegames.moai.Moai;

public class RCRobotiumBridge {
	public static final String RC_ROBOTIUM_BRIDGE_LIB_NAME = "RCRobotiumBridge";
	private static FrameLayout sFrameLayout = null;
	private static Button sButton = null;
	private static RCRobotiumBridgeLuaLoader sLuaLoader = null;

	/**
	 * Builds the overlay: one button, hidden until showButton(true), whose click runs the Lua init
	 * callback.
	 */
	public static void onCreate(Activity activity) {
		sFrameLayout = new FrameLayout(activity);
		sButton = new Button(activity);
		sButton.setText("Test");
		sButton.setVisibility(View.GONE);
		sButton.setOnClickListener(view -> {
			synchronized (Moai.sAkuLock) {
				if (sLuaLoader != null) {
					sLuaLoader.callListener();
				}
			}
		});
		sFrameLayout.addView(sButton, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Calls the loader with the library name as its one argument and keeps no results. The loader
	 * registers the bridge functions under that name.
	 */
	public static void onLuaBinding(LuaState luaState) {
		sLuaLoader = new RCRobotiumBridgeLuaLoader();
		luaState.pushJavaFunction(sLuaLoader);
		luaState.pushString(RC_ROBOTIUM_BRIDGE_LIB_NAME);
		luaState.call(1, 0);
	}

	public static void onStart() {
	}

	public static void onStop() {
	}

	public static void onPause() {
	}

	/**
	 * The overlay is attached to the content view on resume and detached on destroy. Each step is
	 * skipped while there is no overlay or view manager, and resume while it is still attached.
	 */
	public static void onResume() {
		if (sFrameLayout != null && sFrameLayout.getParent() == null) {
			RCViewManager viewMgr = RCViewManager.instance();
			if (viewMgr != null) {
				viewMgr.getContentView().addView(sFrameLayout);
			}
		}
	}

	public static void onDestroy() {
		if (sFrameLayout != null) {
			RCViewManager viewMgr = RCViewManager.instance();
			if (viewMgr != null) {
				viewMgr.getContentView().removeView(sFrameLayout);
			}
		}
	}

	public static void showButton(final boolean visible) {
		if (sButton != null) {
			RCViewManager viewMgr = RCViewManager.instance();
			if (viewMgr != null) {
				viewMgr.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						// GONE, not INVISIBLE, so a hidden button takes no layout space. The
						// change is made on the UI thread.
						sButton.setVisibility((visible) ? View.VISIBLE : View.GONE);
					}
				});
			}
		}
	}
}
