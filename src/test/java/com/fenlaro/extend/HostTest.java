/*
 * This is the base class for the Robolectric tests. Before each test it builds the host activity
 * and takes it through its full setup, which lua relies on to have handed RCMoaiRuntime its Lua
 * state. It also offers helpers that run Lua, advance the main looper, and read back the events
 * the activity got and the MoaiLog log.
 */
package com.fenlaro.extend;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.naef.jnlua.LuaState;
import com.ziplinegames.moai.MoaiActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.stream.Collectors;

/**
 * Starts the engine's host activity, which joins the extensions as the engine does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
	protected ActivityController<MoaiActivity> mController;
	protected MoaiActivity mActivity;

	@Before
	public void startHost() {
		mController = Robolectric.buildActivity(MoaiActivity.class).setup();
		mActivity = mController.get();
	}

	protected static void lua(String script) {
		LuaState luaState = RCMoaiRuntime.getInstance().getLuaState();
		luaState.load(script, "test");
		// The chunk is called with no arguments, and any results are dropped.
		luaState.call(0, 0);
	}

	protected static void idle(long ms) {
		// Advances the main looper's clock by ms and runs the queued and delayed tasks that fall
		// due. idle(0) runs only the tasks already queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	// The events handed to the activity, as "name:data" separated by spaces.
	protected String events() {
		return mActivity.mEvents.stream().map(e -> e[0] + ":" + e[1])
				.collect(Collectors.joining(" "));
	}

	protected static String log() {
		// Returns only messages logged under the tag MoaiLog, one per line, in the order they were
		// logged.
		return ShadowLog.getLogsForTag("MoaiLog").stream().map(item -> item.msg)
				.collect(Collectors.joining("\n"));
	}
}
