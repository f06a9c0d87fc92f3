package alert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zebra.android.R;

/**
 * The app's question dialog: an optional title, the text, and two buttons, cancel on the left and
 * confirm on the right. Every setter may be called before or after show; values set before the
 * dialog is first shown are applied when its views are made.
 * <p>
 * The confirm button is labelled by {@link #setMessage} (default "OK") and the cancel button by
 * {@link #setConfirmText} (default "Cancel"). With a confirm listener the confirm button only calls
 * it, and the listener dismisses the dialog itself; without one it dismisses the dialog. The cancel
 * button dismisses the dialog, then calls the negative listener if there is one.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

    public interface ConfirmListener {
        void onConfirm(ConfirmDialog dialog);
    }

    private TextView titleView;
    private TextView textView;
    private TextView confirmButton;
    private TextView cancelButton;
    private View cancelSplit;

    private String title;
    private String text;
    private Spannable spannableText;
    private Integer textColor;
    private String confirmLabel;
    private String cancelLabel;
    private int buttonColorRes;
    private Drawable buttonBackground;
    private boolean cancelVisible = true;
    private Object tag;

    private ConfirmListener confirmListener;
    private ConfirmListener negativeListener;

    /**
     * @param type the kind of dialog; the app only makes type 0, the plain question dialog
     */
    public ConfirmDialog(Context context, int type) {
        super(context, R.style.ConfirmDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        titleView = (TextView) findViewById(R.id.tv_title);
        textView = (TextView) findViewById(R.id.tv_content);
        confirmButton = (TextView) findViewById(R.id.btn_ok);
        cancelButton = (TextView) findViewById(R.id.btn_cancel);
        cancelSplit = findViewById(R.id.split_cancel);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        applyTitle();
        applyText();
        applyButtons();
    }

    /**
     * An empty title hides the title line.
     */
    public ConfirmDialog setTitleText(String title) {
        this.title = title;
        applyTitle();
        return this;
    }

    /**
     * The dialog's text. When it is empty, the text given to setSpannableText shows instead.
     */
    public void setText(String text) {
        this.text = text;
        applyText();
    }

    public void setSpannableText(Spannable text) {
        this.spannableText = text;
        applyText();
    }

    /**
     * @param color the text colour as a colour value
     */
    public void setTextColor(int color) {
        this.textColor = color;
        applyText();
    }

    /**
     * The confirm button's label.
     */
    public void setMessage(String message) {
        this.confirmLabel = message;
        applyButtons();
    }

    /**
     * The cancel button's label.
     */
    public void setConfirmText(String text) {
        this.cancelLabel = text;
        applyButtons();
    }

    /**
     * @param colorRes a colour resource (a plain colour or a state list) for the confirm label
     */
    public void setButtonColor(int colorRes) {
        this.buttonColorRes = colorRes;
        applyButtons();
    }

    public void setButtonBackground(Drawable background) {
        this.buttonBackground = background;
        applyButtons();
    }

    /**
     * Shows or hides the cancel button; the dialog can still be cancelled with the back key.
     */
    public void setCancelVisible(boolean visible) {
        this.cancelVisible = visible;
        applyButtons();
    }

    /**
     * False leaves only the confirm button and stops the back key and outside touches from
     * closing the dialog; true brings both back.
     */
    public void setCancelEnabled(boolean enabled) {
        setCancelable(enabled);
        setCancelVisible(enabled);
    }

    public void setConfirmListener(ConfirmListener listener) {
        this.confirmListener = listener;
    }

    /**
     * Called after the cancel button has dismissed the dialog.
     */
    public void setNegativeListener(ConfirmListener listener) {
        this.negativeListener = listener;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            if (confirmListener != null) {
                confirmListener.onConfirm(this);
            } else {
                dismiss();
            }
        } else if (v == cancelButton) {
            cancel();
            if (negativeListener != null) {
                negativeListener.onConfirm(this);
            }
        }
    }

    private void applyTitle() {
        if (titleView != null) {
            titleView.setText(title);
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
    }

    private void applyText() {
        if (textView != null) {
            if (TextUtils.isEmpty(text) && spannableText != null) {
                textView.setText(spannableText);
            } else {
                textView.setText(text);
            }
            if (textColor != null) {
                textView.setTextColor(textColor);
            }
        }
    }

    private void applyButtons() {
        if (confirmButton != null) {
            if (!TextUtils.isEmpty(confirmLabel)) {
                confirmButton.setText(confirmLabel);
            }
            if (!TextUtils.isEmpty(cancelLabel)) {
                cancelButton.setText(cancelLabel);
            }
            if (buttonColorRes != 0) {
                confirmButton.setTextColor(getContext().getResources().getColorStateList(buttonColorRes));
            }
            if (buttonBackground != null) {
                confirmButton.setBackground(buttonBackground);
            }
            cancelButton.setVisibility(cancelVisible ? View.VISIBLE : View.GONE);
            cancelSplit.setVisibility(cancelVisible ? View.VISIBLE : View.GONE);
        }
    }
}
