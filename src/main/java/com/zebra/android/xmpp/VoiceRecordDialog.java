/*
 * Shows the floating panel for a voice recording in progress, with a microphone icon and a tip,
 * and switches it between the recording, cancel and too-short states. The Dialog is built on the
 * first showDialog call and reused after that, so the other methods that touch the views assume
 * showDialog has run at least once. It also remembers when the last recording stopped, so the
 * caller can refuse a new one for two seconds.
 */
package com.zebra.android.xmpp;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zebra.android.R;

class VoiceRecordDialog {
    private float touchX;
    private float touchY;
    private static final int MSG_DISMISS_DIALOG = 0x22;
    // 上次去掉录音框的时间
    private long lastTouchTime = 0l;
    // 是否在取消发送区域
    private boolean cancelled;

    /**
     * Closes the dialog one second after the too-short warning; any error while dismissing is
     * printed and ignored.
     */
    private Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DISMISS_DIALOG:
                {
                    try {
                        if (dialog != null)
                            dialog.dismiss();
                    } catch (Throwable t) {
                        ThrowableExtension.printStackTrace(t);
                    }
                }
                default:
                    break;
            }
        }
    };

    private TextView tipText;
    private ImageView micIcon;
    private final Context context;
    private Dialog dialog;

    public VoiceRecordDialog(Context context) {
        this.context = context;
    }

    /**
     * Each call resets the icon to the animated microphone, the tip to the cancel hint and the
     * cancelled flag to false, and stores the touch point.
     */
    public Dialog showDialog(float touchX, float touchY) {
        if (dialog == null) {
            dialog = new Dialog(context, R.style.im_voice_dialog_style);
            final View view = View.inflate(context, R.layout.im_voice_dialog, null);
            tipText = (TextView) view.findViewById(R.id.tv_text);
            dialog.setContentView(view,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

            micIcon = (ImageView) view.findViewById(R.id.iv_mic);
        }

        micIcon.setImageResource(R.drawable.voice_anima);
        tipText.setText(R.string.im_voice_cancle_tip);
        this.touchX = touchX;
        this.touchY = touchY;
        this.cancelled = false;
        dialog.show();
        return dialog;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    private float getTouchY() {
        return touchY;
    }


    /**
     * For example, after a stop at 10000 ms, a press at 11500 ms is refused and a press at 12001
     * ms is allowed.
     */
    public boolean canStartRecording(long nowTime) {
        return lastTouchTime == 0 || nowTime - lastTouchTime > 2000;
    }

    /**
     * @return the cancelled
     */
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * @param cancelled
     *            the cancelled to set
     */
    public void setCancelled(boolean cancelled) {
        // Entering the cancel state stops the animation and shows the error icon. Leaving it
        // restores the animated drawable and restarts it, which relies on voice_anima being an
        // AnimationDrawable.
        if (cancelled) {
            this.cancelled = true;
            if (micIcon.getDrawable() instanceof AnimationDrawable) {
                AnimationDrawable anim = (AnimationDrawable) micIcon.getDrawable();
                anim.stop();
            }
            micIcon.setImageResource(R.drawable.voice_error);
            tipText.setText(R.string.im_voice_cancle);
        } else {
            this.cancelled = false;
            micIcon.setImageResource(R.drawable.voice_anima);
            tipText.setText(R.string.im_voice_cancle_tip);
            AnimationDrawable anim = (AnimationDrawable) micIcon.getDrawable();
            anim.start();
        }
    }

    /**
     * 关闭或提示用户太短
     *
     * @param tooshort
     */
    public void dismissOrShowTooShort(long stoppedTime, boolean tooshort) {
        // A stoppedTime of 0 clears the two-second pause. A too-short recording shows the warning
        // for one second before the handler closes the dialog; otherwise the dialog closes at
        // once. If the dialog is not showing, only the time is recorded.
        this.lastTouchTime = stoppedTime;
        if (isShowing()) {
            if (micIcon.getDrawable() instanceof AnimationDrawable) {
                AnimationDrawable anim = (AnimationDrawable) micIcon.getDrawable();
                anim.stop();
            }

            if (tooshort) {
                micIcon.setImageResource(R.drawable.voice_error);
                tipText.setText(R.string.im_voice_tooshort);

                dismissHandler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, 1000);
            } else {
                dialog.dismiss();
            }
        }

    }
}
