// Stand-in for JNLua's NamedJavaFunction (JNLua is not served by Maven Central); see LuaState.
package com.naef.jnlua;

public interface NamedJavaFunction extends JavaFunction {

	String getName();
}
