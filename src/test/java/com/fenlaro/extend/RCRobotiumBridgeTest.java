/*
 * Runs Lua scripts against RCRobotiumBridge and checks the events that reach the host activity.
 * The tests cover listeners, sendEvent's two call forms, clearing listeners, and the overlay
 * button that runs the init callback.
 */
package com.fenlaro.extend;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

public class RCRobotiumBridgeTest extends HostTest {
	/**
	 * Defines a global B and two listeners: a, registered for 'x' and 'y', and b, registered for
	 * 'x' only.
	 */
	private static final String LISTENERS = "B = RCRobotiumBridge "
			+ "function a(e) B.sendEvent('a', e.data) end function b(e) B.sendEvent('b', e.data) end "
			+ "B.addEventListener('x', a) B.addEventListener('x', b) B.addEventListener('y', a) ";

	@Test
	public void dispatchedEventsReachOnlyMatchingListeners() {
		lua(LISTENERS + "B.dispatchEvent{name = 'x', data = '1'} B.dispatchEvent{name = 'z'}");
		// 'x' reaches both listeners in the order they were added. 'z' has none and sends nothing.
		assertEquals("a:1 b:1", events());
	}

	@Test
	public void sendEventTakesATableOrArgumentsAndDropsANamelessEvent() {
		lua("B = RCRobotiumBridge B.sendEvent{name = 't', data = 'd'} B.sendEvent('p', 'q') "
				+ "B.sendEvent{data = 'lost'} B.sendEvent('n', {})");
		// A table without a name is dropped. A table given as data arrives as null.
		assertEquals("t:d p:q n:null", events());
	}

	@Test
	public void clearEventListenerRemovesOneListenerAnEventsOrAll() {
		lua(LISTENERS + "B.clearEventListener('x', a) "
				+ "B.dispatchEvent{name = 'x', data = '1'} B.dispatchEvent{name = 'y', data = '2'} "
				+ "B.clearEventListener('x') "
				+ "B.dispatchEvent{name = 'x', data = '3'} B.dispatchEvent{name = 'y', data = '4'} "
				+ "B.clearEventListener() B.dispatchEvent{name = 'y', data = '5'}");
		// After a is removed from 'x', dispatching 'x' gives b:1 and 'y' gives a:2. Clearing 'x'
		// leaves only a:4 from 'y'. Clearing everything makes '5' send nothing.
		assertEquals("b:1 a:2 a:4", events());
	}

	@Test
	public void overlayButtonShowsHidesAndRunsTheInitCallback() {
		ViewGroup overlay = (ViewGroup) RCViewManager.instance().getContentView().getChildAt(0);
		View button = overlay.getChildAt(0);
		lua("RCRobotiumBridge.init(function() RCRobotiumBridge.sendEvent('init', 'clicked') end)");
		// The button starts hidden, and init alone does not show it.
		assertEquals(View.GONE, button.getVisibility());
		lua("RCRobotiumBridge.showButton(true)");
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		assertEquals("init:clicked", events());
		lua("RCRobotiumBridge.showButton(false)");
		assertEquals(View.GONE, button.getVisibility());
		// Taking the activity through pause, resume and destroy must detach the overlay.
		mController.pause().resume().destroy();
		assertNull(overlay.getParent());
	}
}
