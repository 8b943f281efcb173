// Stand-in for the Moai engine's Moai class (the engine is a host, not served and not rebuilt):
// only the members that com.fenlaro.extend calls.
package com.ziplinegames.moai;

public class Moai {

	public enum ConnectionType {
		CONNECTION_NONE,
		CONNECTION_WIFI,
		CONNECTION_WWAN,
	}

	public static final Object sAkuLock = new Object();

	public static void pause(boolean paused) {
		MoaiLog.i("Moai pause " + paused);
	}
}
