/*
 * Bound to the main looper, so messages sent from any thread are handled on the UI thread. Toast
 * messages use the application context, progress and dialog messages go to an ActivityBase context
 * unless the owner Activity is finishing, and any other what goes to the optional callback.
 * onDestroy drops pending messages once the owner goes away.
 */
package com.torbedor.iReader.app;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * 处理APP.showToast/showDialog/showProgressDialog发来的消息，其余消息交给callback
 */
public class HandlerMessageHelper<T> implements Handler.Callback {

	public static final int MSG_TOAST = 2;
	public static final int MSG_SHOW_PROGRESS = 3;
	public static final int MSG_HIDE_PROGRESS = 4;
	public static final int MSG_TOAST_SPANNED = 20;
	public static final int MSG_DIALOG = 3100;
	public static final int MSG_DIALOG_OK = 3101;
	public static final int MSG_DIALOG_CANCEL = 3102;
	public static final int MSG_DIALOG_CUSTOM = 3103;

	private final T mOwner;
	private final Context mContext;
	private final Handler.Callback mCallback;
	private final Handler mHandler;

	public HandlerMessageHelper(T owner, Context context, Handler.Callback callback) {
		mOwner = owner;
		mContext = context;
		mCallback = callback;
		// The Handler delivers every message to handleMessage below before its own.
		mHandler = new Handler(Looper.getMainLooper(), this);
	}

	public Handler getHandler() {
		return mHandler;
	}

	public void onDestroy() {
		// Passing null removes every pending message and callback of this handler.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_TOAST:
		case MSG_TOAST_SPANNED:
			// An obj that is not text is ignored but still counts as handled.
			if (msg.obj instanceof CharSequence) {
				Toast.makeText(mContext.getApplicationContext(), (CharSequence) msg.obj, Toast.LENGTH_SHORT).show();
			}
			return true;
		case MSG_SHOW_PROGRESS:
		case MSG_HIDE_PROGRESS:
		case MSG_DIALOG:
		case MSG_DIALOG_OK:
		case MSG_DIALOG_CANCEL:
		case MSG_DIALOG_CUSTOM:
			// If the context is not an ActivityBase, or the owner Activity is finishing, the
			// message is dropped but still reported as handled, so the callback never sees it.
			if (mContext instanceof ActivityBase && !isFinishing()) {
				showOnActivity((ActivityBase) mContext, msg);
			}
			return true;
		default:
			// Without a callback, unknown messages return false and the Handler falls back to its
			// own handleMessage.
			return mCallback != null && mCallback.handleMessage(msg);
		}
	}

	private boolean isFinishing() {
		// An owner that is not an Activity never counts as finishing.
		return mOwner instanceof Activity && ((Activity) mOwner).isFinishing();
	}

	private void showOnActivity(ActivityBase activity, Message msg) {
		if (msg.what == MSG_SHOW_PROGRESS) {
			// A null obj shows the progress dialog with empty text.
			activity.showProgressDialog(msg.obj == null ? "" : msg.obj.toString());
			return;
		}
		if (msg.what == MSG_HIDE_PROGRESS) {
			activity.hideProgressDialog();
			return;
		}
		// Dialog messages must carry a String[] of at least two entries, texts[1] being passed
		// before texts[0]; any other obj type throws ClassCastException.
		String[] texts = (String[]) msg.obj;
		String ok = activity.getString(R.string.btn_ok);
		String cancel = activity.getString(R.string.btn_cancel);
		// MSG_DIALOG shows both buttons; MSG_DIALOG_OK passes an empty cancel label and
		// MSG_DIALOG_CANCEL an empty OK label, each with its own boolean flags.
		switch (msg.what) {
		case MSG_DIALOG:
			activity.getAlertDialogController().showDialog(activity, texts[1], texts[0], cancel, ok, true, true);
			break;
		case MSG_DIALOG_OK:
			activity.getAlertDialogController().showDialog(activity, texts[1], texts[0], "", ok, false, true);
			break;
		case MSG_DIALOG_CANCEL:
			activity.getAlertDialogController().showDialog(activity, texts[1], texts[0], cancel, "", true, true);
			break;
		default:
			// arg1是按钮文字的数组资源，arg2为0时点外部可关闭
			activity.getAlertDialogController().showDialog(activity, texts[1], texts[0], msg.arg1, msg.arg2 == 0);
			break;
		}
	}
}
