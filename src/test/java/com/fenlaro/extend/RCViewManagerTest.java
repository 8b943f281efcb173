/*
 * Drives RCViewManager through RCNativeFactory's calls on a Robolectric host. It checks each field
 * setter, the edit, focus and submit notices in the log, keyboard focus, the dialogs, exit timing,
 * multi-touch and destroy.
 */
package com.fenlaro.extend;

import static com.fenlaro.extend.RCNativeFactory.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RCViewManagerTest extends HostTest {

	private EditText newField() {
		newEditText(7, 10, 20, 300, 60, true);
		// The test runs on the main thread, so the queued creation has already run, and the field
		// can be found at once.
		return RCViewManager.instance().getContentView().findViewWithTag(7);
	}

	@Test
	public void textFieldIsMadeChangedAndRemovedAndUnknownTagsAndWordsLeftAlone() {
		EditText field = newField();
		// These params are read once, and the later margin checks rely on the position call
		// changing this same object.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) field.getLayoutParams();
		setTextViewText(7, "hello");
		setViewVisible(7, false);
		setTextViewAlign(7, "right");
		// "middle" is not an alignment word, so the field stays aligned right.
		setTextViewAlign(7, "middle");
		setViewPosition(7, 5, 6);
		setTextViewTextSizeByTag(7, 30f);
		setTextViewColorByTag(7, 255, 0, 0, 255);
		setViewBackgroundColorByTag(7, 0, 0, 255, 128);
		setSecureTextViewByTag(7, true);
		setTextViewReturnKeyByTag(7, "search");
		setInputTypeEditTextByTag(7, "number");
		// Tag 8 doesn't exist, so this does nothing.
		removeView(8);
		assertEquals("hello", getTextViewText(7));
		assertEquals(View.INVISIBLE, field.getVisibility());
		assertEquals(Gravity.RIGHT, field.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		assertEquals("5 6", params.leftMargin + " " + params.topMargin);
		assertEquals(30f, field.getTextSize(), 0f);
		assertEquals(Color.RED, field.getCurrentTextColor());
		// Alpha 128 and blue 255 pack to 0x800000ff.
		assertEquals(0x800000ff, ((ColorDrawable) field.getBackground()).getColor());
		assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod);
		assertEquals(EditorInfo.IME_ACTION_SEARCH, field.getImeOptions());
		assertEquals(InputType.TYPE_CLASS_NUMBER, field.getInputType());
		assertEquals("", getTextViewText(8));
		assertNotNull(field.getParent());
		removeView(7);
		assertNull(field.getParent());
	}

	@Test
	public void fieldEventsReachTheEngine() {
		EditText field = newField();
		field.setText("abc");
		field.getText().insert(3, "de");
		// Inserting "de" at 3 in "abc" gives start 3, inserted "de" and none removed.
		assertTrue(log().endsWith("RCNotifyTextChangeComplete[7, abc, abcde, 3, de, 0]"));
		field.getText().delete(1, 3);
		// Deleting positions 1 to 3 of "abcde" gives start 1, nothing inserted and two removed.
		assertTrue(log().endsWith("RCNotifyTextChangeComplete[7, abcde, ade, 1, , 2]"));
		field.requestFocus();
		assertTrue(log().endsWith("RCNotifyTextOnFocus[7, true]"));
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(log().endsWith("RCNotifyTextOnSubmit[7]"));
	}

	@Test
	public void keyboardFocusGoesToATagAndAwayWithZero() {
		EditText field = newField();
		InputMethodManager imm = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		setKeyboardFocus(7);
		assertEquals("7", getViewTagFocus());
		assertTrue(shadowOf(imm).isSoftInputVisible());
		setKeyboardFocus(0);
		// Runs any work the call posted before the focus and keyboard checks.
		idle(0);
		assertEquals("0", getViewTagFocus());
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}

	@Test
	public void indicatorAndAlertShowAndHide() {
		setActivityIndicator(true, "Loading", false);
		ProgressDialog indicator = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Loading", shadowOf(indicator).getMessage());
		setActivityIndicator(false, null, false);
		assertFalse(indicator.isShowing());

		showAlert("Title", "Message", new String[] { "Yes", "No" });
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		// The negative button is the second one given, so the engine gets index 1.
		alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertTrue(log().endsWith("RCNativeAlertResult[1]"));
		showAlert("Title", "Message", new String[] { "OK" });
		alert = (AlertDialog) ShadowDialog.getLatestDialog();
		cancelAlert();
		assertFalse(alert.isShowing());
	}

	@Test
	public void exitPausesMoaiAtOnceOrFinishesLater() {
		requestExit(500);
		// With a 500 ms delay the activity is not yet finishing at 400 ms but is at 600 ms, and
		// the delayed path logs no pause.
		idle(400);
		assertFalse(mActivity.isFinishing());
		idle(200);
		assertTrue(mActivity.isFinishing());
		assertFalse(log().contains("Moai pause"));
		// A fresh activity is started so that the immediate exit is checked apart from the
		// finished one.
		startHost();
		requestExit(0);
		assertTrue(mActivity.isFinishing());
		assertTrue(log().endsWith("Moai pause true"));
	}

	@Test
	public void multiTouchSwitchesAndDestroyEndsTheManager() {
		ViewGroup content = RCViewManager.instance().getContentView();
		setEnableMultiTouch(false);
		assertFalse(content.isMotionEventSplittingEnabled());
		// After destroy the content view is detached and the manager's instance is gone.
		destroy();
		assertNull(content.getParent());
		assertNull(RCViewManager.instance());
	}
}
