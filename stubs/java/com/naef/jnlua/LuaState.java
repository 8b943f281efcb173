// Stand-in for JNLua's LuaState (not served by Maven Central): the members that this project calls,
// with JNLua's stack semantics, handing the Lua work on to LuaJ. A new state has Lua's standard
// libraries open.
package com.naef.jnlua;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.util.ArrayList;
import java.util.List;

public class LuaState {
	public static final int REGISTRYINDEX = -1001000;

	private final Globals mGlobals = JsePlatform.standardGlobals();
	private final LuaTable mRegistry = new LuaTable();
	private final ArrayList<LuaValue> mStack = new ArrayList<LuaValue>();
	private int mBase = 0; // where the current Java function's stack starts
	private int mNextRef = 1;

	private LuaValue value(int index) {
		if (index == REGISTRYINDEX) {
			return mRegistry;
		}
		int i = (index > 0) ? mBase + index - 1 : mStack.size() + index;
		return (i >= mBase && i < mStack.size()) ? mStack.get(i) : LuaValue.NIL;
	}

	private LuaValue pop() {
		return mStack.remove(mStack.size() - 1);
	}

	private LuaValue wrap(final JavaFunction function) {
		return new VarArgFunction() {
			@Override
			public Varargs invoke(Varargs args) {
				int callerBase = mBase;
				mBase = mStack.size();
				try {
					for (int i = 1; i <= args.narg(); i++) {
						mStack.add(args.arg(i));
					}
					int count = function.invoke(LuaState.this);
					List<LuaValue> results = mStack.subList(mStack.size() - count, mStack.size());
					return LuaValue.varargsOf(results.toArray(new LuaValue[count]));
				} finally {
					mStack.subList(mBase, mStack.size()).clear();
					mBase = callerBase;
				}
			}
		};
	}

	/**
	 * A chunk that fails to compile throws LuaJ's LuaError here, where JNLua throws its
	 * LuaSyntaxException; errors raised during call likewise surface as LuaError instead of
	 * JNLua's exceptions.
	 */
	public void load(String chunk, String chunkName) {
		mStack.add(mGlobals.load(chunk, chunkName));
	}

	// A negative returnCount keeps all results.
	public void call(int argCount, int returnCount) {
		LuaValue[] args = new LuaValue[argCount];
		for (int i = argCount - 1; i >= 0; i--) {
			args[i] = pop();
		}
		Varargs results = pop().invoke(args);
		int count = (returnCount < 0) ? results.narg() : returnCount;
		for (int i = 1; i <= count; i++) {
			mStack.add(results.arg(i));
		}
	}

	public void pushJavaFunction(JavaFunction function) {
		mStack.add(wrap(function));
	}

	public void pushString(String s) {
		mStack.add(LuaValue.valueOf(s));
	}

	public void pushValue(int index) {
		mStack.add(value(index));
	}

	public void pop(int count) {
		for (int i = 0; i < count; i++) {
			pop();
		}
	}

	public boolean isBoolean(int index) {
		return value(index).isboolean();
	}

	public boolean isFunction(int index) {
		return value(index).isfunction();
	}

	public boolean isString(int index) {
		return value(index).isstring();
	}

	public boolean isTable(int index) {
		return value(index).istable();
	}

	public boolean toBoolean(int index) {
		return value(index).toboolean();
	}

	public String toString(int index) {
		LuaValue value = value(index);
		return value.isstring() ? value.tojstring() : null;
	}

	public void getField(int index, String key) {
		mStack.add(value(index).get(key));
	}

	public boolean rawEqual(int index1, int index2) {
		return value(index1).raweq(value(index2));
	}

	public void rawGet(int index, int key) {
		mStack.add(value(index).rawget(key));
	}

	/**
	 * Unlike JNLua, whose ref follows Lua's luaL_ref, one counter serves every table and numbers
	 * freed by unref are never reused; a popped nil gets a fresh number whose slot stays empty
	 * rather than the nil reference.
	 */
	public int ref(int index) {
		LuaValue table = value(index);
		table.rawset(mNextRef, pop());
		return mNextRef++;
	}

	public void unref(int index, int reference) {
		value(index).rawset(reference, LuaValue.NIL);
	}

	public void register(String moduleName, NamedJavaFunction[] functions) {
		LuaValue module = mGlobals.get(moduleName);
		if (!module.istable()) {
			module = new LuaTable();
			mGlobals.set(moduleName, module);
		}
		for (NamedJavaFunction function : functions) {
			module.set(function.getName(), wrap(function));
		}
		mStack.add(module);
	}
}
