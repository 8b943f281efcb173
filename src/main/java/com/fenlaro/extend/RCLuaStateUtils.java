package com.fenlaro.extend;

import com.naef.jnlua.LuaState;

/**
 * Keeps Lua values alive from Java as references in the Lua registry.
 */
public class RCLuaStateUtils {

	// Returns a reference to the value at index, leaving the stack as it was.
	public static int newRef(LuaState luaState, int index) {
		luaState.pushValue(index);
		return luaState.ref(LuaState.REGISTRYINDEX);
	}

	public static void pushRef(LuaState luaState, int ref) {
		luaState.rawGet(LuaState.REGISTRYINDEX, ref);
	}

	public static void deleteRef(LuaState luaState, int ref) {
		luaState.unref(LuaState.REGISTRYINDEX, ref);
	}
}
