// The start (mvn -q test -Dtest=Example): HostTest starts the host activity under Robolectric; this
// does the engine's part, through Lua and native calls, and prints what came back.
package com.fenlaro.extend;

import static com.fenlaro.extend.RCNativeFactory.*;

import android.view.ViewGroup;

import org.junit.Test;

public class Example extends HostTest {

	@Test
	public void run() {
		lua("local bridge = RCRobotiumBridge\n"
				+ "bridge.init(function() bridge.sendEvent('init', 'run by the button') end)\n"
				+ "bridge.addEventListener('ping', function(event)\n"
				+ "  bridge.sendEvent{name = 'pong', data = 'listener got ' .. event.data}\n"
				+ "end)\n"
				+ "bridge.dispatchEvent{name = 'ping', data = 'hello'}\n"
				+ "bridge.showButton(true)");
		ViewGroup overlay = (ViewGroup) RCViewManager.instance().getContentView().getChildAt(0);
		overlay.getChildAt(0).performClick();

		newEditText(1, 20, 40, 400, 80, true);
		setTextViewText(1, "set by the engine");
		setKeyboardFocus(1);
		NotifyAdmobOnListener(3);

		System.out.println("getTextViewText(1) = " + getTextViewText(1)
				+ "\ngetViewTagFocus() = " + getViewTagFocus()
				+ "\ngetNetworkConnectionType() = " + getNetworkConnectionType()
				+ "\nWhat the host and the engine's native side received:\n" + log());
	}
}
