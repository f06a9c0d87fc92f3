package com.zebra.android.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * An edit box that tells its listener when text was pasted into it, so the pasted text can be
 * rendered (expression codes into pictures).
 */
public class ClipboardEditText extends AppCompatEditText {

	public interface OnPasteListener {
		void onPaste();
	}

	private OnPasteListener onPasteListener;

	public ClipboardEditText(Context context) {
		super(context);
	}

	public ClipboardEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClipboardEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setOnPasteListener(OnPasteListener listener) {
		this.onPasteListener = listener;
	}

	/**
	 * The listener hears of a paste before the text lands, so it can mark the change that follows.
	 */
	@Override
	public boolean onTextContextMenuItem(int id) {
		if (id == android.R.id.paste && onPasteListener != null) {
			onPasteListener.onPaste();
		}
		return super.onTextContextMenuItem(id);
	}
}
