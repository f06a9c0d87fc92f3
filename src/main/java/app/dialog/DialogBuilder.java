/*
 * Collects the title, message, body text and confirm label for the single ConfirmDialog made in
 * the constructor, and applies them when show or showDanger runs. The setters that return the
 * builder only store values, while setText, setSpannableMessage, setTag and the cancel and color
 * setters act on the dialog at once. The same ConfirmDialog is reused across shows, so values stay
 * until changed.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zebra.android.R;
import alert.ConfirmDialog;

/**
 * Builder for a {@link ConfirmDialog}.
 *
 * @see ConfirmDialog
 */
public class DialogBuilder {

	private ConfirmDialog dialog;
	private Activity activity;
	private String message;
	private String text;
	private String title;
	private String confirmText;

	public DialogBuilder(Activity host) {
		activity = host;
		// Created with type 0 and an empty title; the title is replaced only when a non-empty one
		// is set before show.
		dialog = new ConfirmDialog(host, 0).setTitleText("");
	}

	/**
	 * @param msg Dialog message
	 * @return {@link DialogBuilder}
	 */
	public DialogBuilder setMessage(String msg) {
		this.message = msg;
		return this;
	}

	public DialogBuilder setConfirmText(String text) {
		this.confirmText = text;
		return this;
	}

	/**
	 * Dialog header
	 */
	public DialogBuilder setTitle(String msg) {
		this.title = msg;
		return this;
	}

	/**
	 * Drops the title: the dialog hides an empty title line.
	 */
	public void hideTitle() {
		// Clearing the field stops show from writing the old title back.
		this.title = null;
		dialog.setTitleText("");
	}

	/**
	 * Overwrites all three stored values even with null or empty ones, which then leave the
	 * dialog's current title, message or confirm text in place.
	 */
	public Dialog showWithListener(String title, String msg,
			String confirmText, ConfirmDialog.ConfirmListener listener) {
		this.title = title;
		this.message = msg;
		this.confirmText = confirmText;
		this.dialog.setConfirmListener(listener);
		return show();
	}

	/**
	 * The dialog is shown before the texts are written, and shown again at the end only if it is
	 * not showing. A null or empty title, message or confirm text is skipped, while text is
	 * written even when null. Any throwable is printed, and the dialog is still returned.
	 */
	public Dialog show() {
		try {
			dialog.show();
			if (!TextUtils.isEmpty(title)) {
				dialog.setTitleText(title);
			}
			dialog.setButtonColor(R.color.button_text_color);
			dialog.setText(text);
			if (!TextUtils.isEmpty(message)) {
				dialog.setMessage(message);
			}
			if (!TextUtils.isEmpty(confirmText)) {
				dialog.setConfirmText(confirmText);
			}
			if (!dialog.isShowing()) {
				dialog.show();
			}
		} catch (Throwable e) {
			ThrowableExtension.printStackTrace(e);
		}
		return dialog;
	}

	/**
	 * Same sequence as show, but with the red button color and the btn_dialog_cancel background.
	 */
	public Dialog showDanger() {
		try {
			dialog.show();
			if (!TextUtils.isEmpty(title)) {
				dialog.setTitleText(title);
			}
			dialog.setButtonColor(R.color.red);
			dialog.setButtonBackground(ContextCompat.getDrawable(activity,R.drawable.btn_dialog_cancel));
			dialog.setText(text);
			if (!TextUtils.isEmpty(message)) {
				dialog.setMessage(message);
			}
			if (!TextUtils.isEmpty(confirmText)) {
				dialog.setConfirmText(confirmText);
			}
			if (!dialog.isShowing()) {
				dialog.show();
			}
		} catch (Throwable e) {
			ThrowableExtension.printStackTrace(e);
		}
		return dialog;
	}

	/**
	 * Set dialog is cancelable or not.
	 * @param isCancel
	 *            whether the dialog can be cancelled
	 */
	public void setCancelable(boolean isCancel) {
		dialog.setCancelEnabled(isCancel);
	}

	/**
	 * Same as {@code setCancelable(false)}
	 */
	public void makeNotCancelable() {
		dialog.setCancelEnabled(false);
	}

	public void setTextColor(int color) {
		dialog.setTextColor(color);
	}

	public void setText(String text) {
		this.text = text;
		if (dialog != null) {
			dialog.setText(this.text);
		}
	}

	public void setSpannableMessage(Spannable text) {
		if (dialog != null) {
			dialog.setSpannableText(text);
		}
	}

	public void setTag(Object obj) {
		if (dialog != null) {
			dialog.setTag(obj);
		}
	}

	/**
	 * 调用该方法只会隐藏对话框,并不会销毁(重新设定监听器和文字,重新显示),所以Title/Message等未更改
	 */
	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * 是否仍在显示
	 */
	public boolean isShowing() {
		return dialog == null ? false : dialog.isShowing();
	}

	public ConfirmDialog getDialog() {
		return dialog;
	}

}
