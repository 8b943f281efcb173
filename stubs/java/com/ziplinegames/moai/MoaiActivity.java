// Stand-in for the Moai engine's host activity: it opens a Lua state, calls each extension's static
// lifecycle methods as the engine's host does, and keeps the events handed to addEvent.
package com.ziplinegames.moai;

import android.app.Activity;
import android.os.Bundle;

import com.fenlaro.extend.RCMoaiRuntime;
import com.fenlaro.extend.RCNativeFactory;
import com.fenlaro.extend.RCRobotiumBridge;
import com.naef.jnlua.LuaState;

import java.util.ArrayList;

public class MoaiActivity extends Activity {

	// The events handed to addEvent, each as { name, data }.
	public final ArrayList<String[]> mEvents = new ArrayList<String[]>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RCNativeFactory.onCreate(this);
		RCMoaiRuntime.onCreate(this);
		RCRobotiumBridge.onCreate(this);

		LuaState luaState = new LuaState();
		RCMoaiRuntime.onLuaBinding(luaState);
		RCRobotiumBridge.onLuaBinding(luaState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		RCRobotiumBridge.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		RCRobotiumBridge.onResume();
	}

	@Override
	protected void onPause() {
		RCRobotiumBridge.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		RCRobotiumBridge.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		RCRobotiumBridge.onDestroy();
		super.onDestroy();
	}

	public void addEvent(String name, String data) {
		mEvents.add(new String[] { name, data });
		MoaiLog.i("addEvent " + name + " " + data);
	}
}
