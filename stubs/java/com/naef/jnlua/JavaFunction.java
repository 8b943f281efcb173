// Stand-in for JNLua's JavaFunction (JNLua is not served by Maven Central); see LuaState.
package com.naef.jnlua;

public interface JavaFunction {

	// Reads its arguments at stack indices 1..n and returns how many results it left on top.
	int invoke(LuaState luaState);
}
