/*
 * Registers a Lua library when invoked with its name and keeps Lua callbacks for the test overlay.
 * A single init callback is stored as a registry reference and runs from callListener, which
 * RCRobotiumBridge calls on a button click. A list of name/listener pairs backs the
 * addEventListener, dispatchEvent and clearEventListener functions. References are created with
 * RCLuaStateUtils.newRef and released with deleteRef when replaced or cleared. sendEvent passes a
 * name and optional data to MoaiActivity.addEvent under Moai.sAkuLock.
 */
package com.fenlaro.extend;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.ziplinegames.moai.Moai;

import java.util.ArrayList;

public class RCRobotiumBridgeLuaLoader implements JavaFunction {

	/**
	 * -1 means no init callback is stored, and callListener then does nothing.
	 */
	private int mListener = -1;

	@SuppressWarnings("unused")
	private class Events {
		public String mName;
		public int mListener;

		public Events() {
			mName = null;
			mListener = -1;
		}
	}

	/**
	 * Duplicate names are allowed; one name can hold several listeners, which dispatchEvent calls
	 * in insertion order.
	 */
	private ArrayList<Events> mListeners = new ArrayList<Events>();

	public RCRobotiumBridgeLuaLoader() {
	}

	@Override
	public int invoke(LuaState luaState) {
		NamedJavaFunction[] luaMethods = new NamedJavaFunction[] {
				new InitWrapper(),
				new ShowButtonWrapper(),
				new SendEventWrapper(),
				new AddEventListenerWrapper(),
				new DispatchEventWrapper(),
				new ClearEventListenerWrapper(),
		};
		// Argument 1 is the library name, which RCRobotiumBridge.onLuaBinding pushes before
		// calling this function.
		String libName = luaState.toString(1);
		luaState.register(libName, luaMethods);
		return 1;
	}

	public void callListener() {
		if (mListener != -1 && RCMoaiRuntime.getInstance() != null) {
			LuaState L = RCMoaiRuntime.getInstance().getLuaState();
			// Pushes the stored function and calls it with no arguments and no results.
			RCLuaStateUtils.pushRef(L, mListener);
			L.call(0, 0);
		}
	}

	private class InitWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "init";
		}

		@Override
		public int invoke(LuaState luaState) {
			if (luaState.isFunction(1)) {
				// The old reference is released before the new one is stored, so calling init
				// again replaces the callback; a non-function argument keeps the current one.
				RCLuaStateUtils.deleteRef(luaState, mListener);
				mListener = RCLuaStateUtils.newRef(luaState, 1);
			}
			return 0;
		}
	}

	private class ShowButtonWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "showButton";
		}

		@Override
		public int invoke(LuaState luaState) {
			boolean visible = false;
			// A missing or non-boolean argument hides the button.
			if (luaState.isBoolean(1)) {
				visible = luaState.toBoolean(1);
			}
			RCRobotiumBridge.showButton(visible);
			return 0;
		}
	}

	private class SendEventWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "sendEvent";
		}
		
		@Override
		public int invoke(LuaState luaState) {
			String name = null;
			String data = null;

			// Accepts either a table {name=..., data=...} or two string arguments. Each getField
			// is popped to keep the stack balanced, and nothing is sent unless name is a string,
			// while data may stay null.
			if (luaState.isTable(1)) {
				luaState.getField(1, "name");
				if (luaState.isString(-1)) {
					name = luaState.toString(-1);
				}
				luaState.pop(1);
				luaState.getField(1, "data");
				if (luaState.isString(-1)) {
					data = luaState.toString(-1);
				}
				luaState.pop(1);
			}
			else {
				if (luaState.isString(1)) {
					name = luaState.toString(1);
				}
				if (luaState.isString(2)) {
					data = luaState.toString(2);
				}
			}

			if (name != null) {
				synchronized (Moai.sAkuLock) {
					if (RCMoaiRuntime.getMoaiActivity() != null) {
						RCMoaiRuntime.getMoaiActivity().addEvent(name, data);
					}
				}
			}

			return 0;
		}
	}

	private class AddEventListenerWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "addEventListener";
		}

		@Override
		public int invoke(LuaState luaState) {
			// The name is stored unchecked; a null name never matches in dispatchEvent or
			// clearEventListener, since their equals test is false for null.
			String name = luaState.toString(1);
			if (luaState.isFunction(2)) {
				Events event = new Events();
				event.mName = name;
				event.mListener = RCLuaStateUtils.newRef(luaState, 2);
				mListeners.add(event);
			}
			return 0;
		}
	}

	private class DispatchEventWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "dispatchEvent";
		}

		@Override
		public int invoke(LuaState luaState) {
			if (luaState.isTable(1)) {
				String name = null;
				
				luaState.getField(1, "name");
				if (luaState.isString(-1)) {
					name = luaState.toString(-1);
				}
				luaState.pop(1);

				if (name != null) {
					// Each matching listener receives the event table, and its single result is
					// popped and discarded.
					for (int i = 0; i < mListeners.size(); i++) {
						Events event = mListeners.get(i);
						if (name.equals(event.mName)) {
							RCLuaStateUtils.pushRef(luaState, event.mListener);
							luaState.pushValue(1);
							luaState.call(1, 1);
							luaState.pop(1);
						}
					}
				}
			}
			return 1;
		}
	}

	private class ClearEventListenerWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "clearEventListener";
		}

		@Override
		public int invoke(LuaState luaState) {
			if (luaState.isString(1)) // name
			{
				String name = luaState.toString(1);
				if (luaState.isFunction(2)) // a listener
				{
					// Remove listener
					for (int i = mListeners.size() - 1; i >= 0; i--) {
						Events event = mListeners.get(i);
						if (name.equals(event.mName)) {
							RCLuaStateUtils.pushRef(luaState, event.mListener);
							if (luaState.rawEqual(-1, -2)) {
								RCLuaStateUtils.deleteRef(luaState, event.mListener);
								mListeners.remove(i);
							}
							luaState.pop(1);
						}
					}
				}
				else {
					// Remove all listeners associated to an event name
					for (int i = mListeners.size() - 1; i >= 0; i--) {
						Events event = mListeners.get(i);
						if (name.equals(event.mName)) {
							RCLuaStateUtils.deleteRef(luaState, event.mListener);
							mListeners.remove(i);
						}
					}
				}
			}
			else {
				// Remove all listeners
				for (Events event : mListeners) {
					RCLuaStateUtils.deleteRef(luaState, event.mListener);
				}
				mListeners.clear();
			}
			return 0;
		}
	}
}
