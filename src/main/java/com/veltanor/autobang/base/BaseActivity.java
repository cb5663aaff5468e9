/*
 * Base activity that gives every screen shared helpers: forward and back navigation with matching
 * slide animations, dialing the support number, a single tracked wait dialog, untitled dialogs and
 * popup windows, and text views that hide themselves when empty. showWaitDialog and
 * closeWaitDialog share the waitDialog field, so at most one wait dialog opened through them is
 * showing at a time.
 */
package com.veltanor.autobang.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import com.veltanor.autobang.R;

/**
 * 所有界面的基类：界面切换、客服电话、等待框和弹出面板
 */
public class BaseActivity extends Activity {

	private Dialog waitDialog;

	/** 进入下一个界面 */
	public void next(Intent intent) {
		startActivity(intent);
		// Must follow startActivity directly so the system applies these animations to this
		// transition.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/** 返回上一个界面 */
	public void back() {
		finish();
		// Must follow finish directly so the reverse slide applies to this exit.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/** 拨打客服电话 */
	public void call() {
		// ACTION_DIAL only opens the dialer with the number filled in; the user still places the
		// call.
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
				+ getString(R.string.kefu_tel))));
	}

	public void showWaitDialog(String msg, boolean cancelable) {
		// Dismisses any earlier wait dialog first, so it is not left open with nothing referring
		// to it.
		closeWaitDialog();
		View view = getLayoutInflater().inflate(R.layout.popwin_panel, null);
		((TextView) view.findViewById(R.id.popwin_msg)).setText(msg);
		waitDialog = showDialogView(view, cancelable);
	}

	public void closeWaitDialog() {
		if (waitDialog != null) {
			waitDialog.dismiss();
			waitDialog = null;
		}
	}

	/** 占满整个界面的弹出面板 */
	public static PopupWindow createPopupWindow4panel(View view,
			boolean focusable) {
		return createPopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, focusable);
	}

	public static PopupWindow createPopupWindow(View view, int width,
			int height, boolean focusable) {
		PopupWindow popwin = new PopupWindow(view, width, height, focusable);
		// Colour 0 is fully transparent, so only the view's own background shows.
		popwin.setBackgroundDrawable(new ColorDrawable(0));
		return popwin;
	}

	/** 以无标题对话框显示 view */
	public Dialog showDialogView(View view, boolean cancelable) {
		Dialog dialog = new Dialog(this);
		// Must come before setContentView, because Android does not allow window features to be
		// requested once content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}

	/** 同 showDialogView，并弹出软键盘 */
	public Dialog showDialogViewVsoftInput(View view, boolean cancelable) {
		Dialog dialog = showDialogView(view, cancelable);
		// Asks for the soft keyboard to appear when the dialog window gets input focus.
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		return dialog;
	}

	/** 为一组 TextView 绑定监听: 内容为空时隐藏, 有内容时显示 */
	public void bindTextViewWatcher(List<TextView> list) {
		for (final TextView tv : list) {
			tv.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Runs only on later edits, so a view that is already empty when bound stays
					// visible until its text changes.
					tv.setVisibility(TextUtils.isEmpty(s) ? View.GONE
							: View.VISIBLE);
				}
			});
		}
	}
}
