/*
 * Keeps the engine's text fields in one full-screen FrameLayout laid over the activity's content,
 * finds each field by its integer tag, and shows a progress indicator and an alert. A static
 * instance made by onCreate serves every call until destroy clears it. Most changes go through
 * withView, which looks the field up on the UI thread and skips a missing tag. The engine's words
 * for alignment, return key and input type pass through parallel lookup arrays. Field edits, focus
 * changes, submits and alert choices are passed on through RCNativeFactory calls.
 */
package com.fenlaro.extend;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.util.Arrays;
import java.util.function.Consumer;

/**
 * The engine's text fields, each an EditText in the manager's content view under the engine's tag,
 * and dialogs. View changes run on the UI thread; an unknown tag or word is left alone.
 */
public class RCViewManager {

	// The engine's words and the Android values they stand for.
	private static final String[] ALIGNS = { "left", "center", "right" };
	/**
	 * Each value array pairs index by index with the word array above it, so the two must keep the
	 * same length and order. For example, "right" is index 2 in ALIGNS and maps to Gravity.RIGHT.
	 */
	private static final int[] GRAVITIES = { Gravity.LEFT, Gravity.CENTER_HORIZONTAL, Gravity.RIGHT };
	private static final String[] RETURN_KEYS = { "done", "go", "next", "search", "send" };
	private static final int[] IME_ACTIONS = { EditorInfo.IME_ACTION_DONE, EditorInfo.IME_ACTION_GO,
			EditorInfo.IME_ACTION_NEXT, EditorInfo.IME_ACTION_SEARCH, EditorInfo.IME_ACTION_SEND };
	private static final String[] INPUT_TYPES = { "text", "number", "email", "phone", "password" };
	private static final int[] INPUT_TYPE_VALUES = { InputType.TYPE_CLASS_TEXT,
			InputType.TYPE_CLASS_NUMBER,
			InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
			InputType.TYPE_CLASS_PHONE,
			InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD };

	private static RCViewManager sInstance = null;

	private final Activity mActivity;
	private final FrameLayout mContentView;
	/**
	 * These are the dialogs now shown, or null. They are read and replaced only inside UI-thread
	 * tasks.
	 */
	private ProgressDialog mIndicator = null;
	private AlertDialog mAlert = null;

	private RCViewManager(Activity activity) {
		mActivity = activity;
		mContentView = new FrameLayout(activity);
		// Focusable, so that hiding the keyboard can take the focus from a field.
		mContentView.setFocusableInTouchMode(true);
		// The frame is added on top of whatever the activity already shows and covers the whole
		// window, so fields are placed by margins from its top-left corner.
		activity.addContentView(mContentView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public static void onCreate(Activity activity) {
		sInstance = new RCViewManager(activity);
	}

	public static RCViewManager instance() {
		return sInstance;
	}

	// The value of one of the engine's words, or -1 for a word it doesn't know.
	private static int valueOf(String word, String[] words, int[] values) {
		// Matching is exact and case-sensitive, so "Right" misses. A null word also misses and
		// gives -1.
		int i = Arrays.asList(words).indexOf(word);
		return (i != -1) ? values[i] : -1;
	}

	private EditText findView(int tag) {
		// The search compares tags with equals, so the Integer tag set by newEditText matches the
		// autoboxed int.
		return mContentView.findViewWithTag(tag);
	}

	private void withView(int tag, Consumer<EditText> task) {
		// The lookup runs inside the UI task rather than before it, so a field whose creation
		// newEditText queued earlier already exists when the task runs.
		runOnUIThread(() -> {
			EditText view = findView(tag);
			if (view != null) {
				task.accept(view);
			}
		});
	}

	// Adds a field at left, top, width and height pixels, telling the engine of its edits, focus
	// and return key, and returns its tag.
	public int newEditText(int tag, int left, int top, int width, int height, boolean singleLine) {
		// Called from another thread, this only queues the field's creation, so the tag can be
		// returned before the view exists.
		runOnUIThread(() -> {
			EditText view = new EditText(mActivity);
			view.setTag(tag);
			view.setSingleLine(singleLine);
			view.addTextChangedListener(new TextWatcher() {
				private String mOldText;

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					// The text before the edit is kept so that onTextChanged can send it along
					// with the new text.
					mOldText = s.toString();
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// start is where the edit began, before is the count of characters removed,
					// and the subSequence is the text inserted. Typing "de" after "abc" sends
					// (tag, abc, abcde, 3, de, 0). Deleting two characters at 1 from "abcde" sends
					// (tag, abcde, ade, 1, empty text, 2).
					RCNativeFactory.NotifyTextChangeComplete(tag, mOldText, s.toString(), start,
							s.subSequence(start, start + count).toString(), before);
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			view.setOnFocusChangeListener(
					(v, hasFocus) -> RCNativeFactory.NotifyTextOnFocus(tag, hasFocus));
			view.setOnEditorActionListener((v, actionId, event) -> {
				// A hardware return key comes down and up: only the down press submits.
				if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
					RCNativeFactory.NotifyTextOnSubmit(tag);
				}
				// Returning false leaves the action unconsumed, so the EditText's default handling
				// of it still happens.
				return false;
			});
			// The margins place the field left and top pixels from the content view's corner, at
			// the given width and height.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
			params.leftMargin = left;
			params.topMargin = top;
			mContentView.addView(view, params);
		});
		return tag;
	}

	public void removeViewByTag(int tag) {
		withView(tag, view -> mContentView.removeView(view));
	}

	public String getTextViewTextByTag(int tag) {
		EditText view = findView(tag);
		// The text is read at once on the calling thread, not through the UI queue. An unknown tag
		// gives the empty string.
		return (view != null) ? view.getText().toString() : "";
	}

	public void setTextViewTextByTag(int tag, String text) {
		withView(tag, view -> view.setText(text));
	}

	public void setViewVisibleByTag(int tag, boolean visible) {
		// INVISIBLE keeps the field's space in the layout, unlike GONE.
		withView(tag, view -> view.setVisibility((visible) ? View.VISIBLE : View.INVISIBLE));
	}

	public void setTextViewAlign(int tag, String align) {
		int gravity = valueOf(align, ALIGNS, GRAVITIES);
		if (gravity != -1) {
			// Only the horizontal part is swapped and the vertical gravity bits are kept, so a
			// field aligned to the top stays at the top when aligned right.
			withView(tag, view -> view.setGravity(
					(view.getGravity() & Gravity.VERTICAL_GRAVITY_MASK) | gravity));
		}
	}

	public void setViewPositionByTag(int tag, int left, int top) {
		withView(tag, view -> {
			// The existing params are changed and set back so that the new margins take effect.
			// Fields made by newEditText always carry FrameLayout params.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
			params.leftMargin = left;
			params.topMargin = top;
			view.setLayoutParams(params);
		});
	}

	// The tag of the field that has focus, or "0" when none has.
	public String getViewTagFocus() {
		View focus = mContentView.findFocus();
		// A focused view with no tag, such as the content view itself, also gives "0".
		return (focus != null && focus.getTag() != null) ? focus.getTag().toString() : "0";
	}

	public void setTextViewFocusByTag(int tag, boolean focus) {
		withView(tag, view -> {
			InputMethodManager imm = (InputMethodManager) mActivity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (focus) {
				// Focus is requested first so that the keyboard opens for this field.
				view.requestFocus();
				imm.showSoftInput(view, 0);
			}
			else {
				view.clearFocus();
				// The field's window token closes the keyboard for the whole window.
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		});
	}

	public void setTextViewTextSizeByTag(int tag, float textSize) {
		// The size is in raw pixels, not scaled sp, so 30 gives 30-pixel text.
		withView(tag, view -> view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize));
	}

	public void setTextViewColorByTag(int tag, int r, int g, int b, int a) {
		// Each channel runs from 0 to 255, so (255, 0, 0, 255) gives opaque red.
		withView(tag, view -> view.setTextColor(Color.argb(a, r, g, b)));
	}

	public void setViewBackgroundColorByTag(int tag, int r, int g, int b, int a) {
		withView(tag, view -> view.setBackgroundColor(Color.argb(a, r, g, b)));
	}

	public void setSecureTextViewByTag(int tag, boolean secure) {
		// Null removes the masking, and the plain text shows again.
		withView(tag, view -> view.setTransformationMethod(
				(secure) ? PasswordTransformationMethod.getInstance() : null));
	}

	public void setTextViewReturnKey(int tag, String imeOptions) {
		int action = valueOf(imeOptions, RETURN_KEYS, IME_ACTIONS);
		if (action != -1) {
			// This replaces the whole IME options value with the one action.
			withView(tag, view -> view.setImeOptions(action));
		}
	}

	public void setInputTypeEditTextByTag(int tag, String inputType) {
		int type = valueOf(inputType, INPUT_TYPES, INPUT_TYPE_VALUES);
		if (type != -1) {
			// This replaces the whole input type, so "password" sets the text class with the
			// password variation and drops any earlier flags.
			withView(tag, view -> view.setInputType(type));
		}
	}

	public void postOnUIThread(Runnable runnable) {
		// The runnable is always queued behind pending UI work, even when called on the UI thread.
		mContentView.post(runnable);
	}

	// Runs at once when already on the UI thread.
	public void runOnUIThread(Runnable runnable) {
		mActivity.runOnUiThread(runnable);
	}

	public ViewGroup getContentView() {
		return mContentView;
	}

	public void setActivityIndicator(boolean visible, String message, boolean cancelable) {
		runOnUIThread(() -> {
			// The last indicator is dismissed first, so at most one is shown at a time.
			if (mIndicator != null) {
				mIndicator.dismiss();
			}
			// The indicator is indeterminate and has no title. cancelable decides whether the back
			// key can dismiss it.
			mIndicator = (visible)
					? ProgressDialog.show(mActivity, null, message, true, cancelable) : null;
		});
	}

	// Shows up to three buttons, and the chosen button's index goes to the engine.
	public void showAlert(String title, String message, String[] buttons) {
		runOnUIThread(() -> {
			// Because the dialog is not cancelable, the back key can't close it. Only a button or
			// cancelAlert does.
			mAlert = new AlertDialog.Builder(mActivity).setTitle(title).setMessage(message)
					.setCancelable(false).create();
			// Buttons 0, 1 and 2 are BUTTON_POSITIVE, BUTTON_NEGATIVE and BUTTON_NEUTRAL.
			DialogInterface.OnClickListener listener = (dialog, which) ->
					RCNativeFactory.nativeAlertResult(DialogInterface.BUTTON_POSITIVE - which);
			// Buttons after the third are ignored, and fewer entries give fewer buttons.
			for (int i = 0; i < buttons.length && i < 3; i++) {
				mAlert.setButton(DialogInterface.BUTTON_POSITIVE - i, buttons[i], listener);
			}
			mAlert.show();
		});
	}

	public void cancelAlert() {
		runOnUIThread(() -> {
			if (mAlert != null) {
				mAlert.dismiss();
				mAlert = null;
			}
		});
	}

	public void setEnableMultiTouch(boolean enable) {
		// When splitting is off, later pointers of a gesture go to the child that the first
		// pointer touched instead of to the fields they land on.
		runOnUIThread(() -> mContentView.setMotionEventSplittingEnabled(enable));
	}

	// Removes the dialogs and the content view and ends the manager.
	public void destroy() {
		// The instance is cleared at once, so instance() returns null before the queued removals
		// run.
		sInstance = null;
		cancelAlert();
		setActivityIndicator(false, null, false);
		// This task is queued after the dialog tasks, so the dialogs are closed before the content
		// view is detached from its parent.
		runOnUIThread(() -> ((ViewGroup) mContentView.getParent()).removeView(mContentView));
	}
}
