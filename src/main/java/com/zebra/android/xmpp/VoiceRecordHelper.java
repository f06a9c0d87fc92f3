/*
 * Records voice messages while the user holds a button. onTouch starts recording on press, sends
 * or drops the recording on release, and switches the dialog into a cancel state while the finger
 * is above the button. One MediaRecorder is created lazily and reset between uses. Each recording
 * writes AMR-NB audio to a new file from AudioFileHelper, and a kept recording hands its path and
 * length in whole seconds to the RecordListener. A Handler stops recordings at the 60-second limit
 * and also drives a one-off, one-second recording on some older devices, while VoiceRecordDialog
 * shows the state and enforces a two-second pause after each sent recording.
 */
package com.zebra.android.xmpp;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.MotionEvent;
import android.view.View;

import alert.ConfirmDialog;
import app.dialog.DialogBuilder;
import session.Session;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zebra.android.R;
import hk.taldazo.common.log.LogUtil;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * <p>
 *     录制语音
 * </p>
 *
 */
@SuppressWarnings("deprecation")
class VoiceRecordHelper implements View.OnTouchListener {
    private static final String TAG = "ChatAudioHelper";
    private final Activity activity;
    private final RecordHandler handler;
    private final Session dataStore;

    private VoiceRecordDialog voiceDialog = null;
    private MediaRecorder recorder = null;

    /**
     * Path of the current recording; it is null after a failed start, which keeps finishRecording
     * from reporting a file.
     */
    private String audioFilePath;

    private final static int MSG_RECORD_TIMEOUT = 100;
    private final static int MSG_SHORT_RECORD_STOP = 101;
    private final static int MSG_SHORT_RECORD_START = 102;

    private final static int MAX_RECORD_MS = 60 * 1000;

    private final RecordListener listener;

    private final MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {
        @Override
        public void onError(MediaRecorder mr, int what, int extra) {
            LogUtil.verbose(TAG, "MediaRecorder.OnErrorListener#onError#what=" + what + ";extra=" + extra);
        }
    };

    /**
     * 录制事件监听器
     *
     */
    interface RecordListener {
        void onRecordStart();
        void onRecordEnd();
        void onRecordFinished(String audioPath, int elapsedTime);
    }

    VoiceRecordHelper(Activity activity, Session dataStore, RecordListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.dataStore = dataStore;
        // The handler must exist before the workaround below, which posts to it.
        handler = new RecordHandler(activity, this);

        voiceDialog = new VoiceRecordDialog(activity);

        applyManufacturerWorkaround();
    }

    /**
     * 特殊机型处理
     *
     */
    private void applyManufacturerWorkaround() {
        // On API level 22 and below, for three listed manufacturers, a one-second recording is
        // made one second after construction. The Session stores the manufacturer name as a marker
        // so that later instances skip it.
        if (Build.VERSION.SDK_INT <= 22) {
            String manufact = Build.MANUFACTURER;
            if ("Xiaomi".equalsIgnoreCase(manufact) || "Meizu".equalsIgnoreCase(manufact)
                    || "Huawei".equalsIgnoreCase(manufact)) {
                if (dataStore.getString(manufact) == null) {
                    dataStore.putString(manufact, manufact);
                    handler.sendEmptyMessageDelayed(MSG_SHORT_RECORD_START, 1000);
                }
            }
        }
    }

    /**
     * 录制语音消息按钮触摸事件
     *
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A press starts recording only when no dialog is showing, the two-second pause has
            // passed and a single pointer is down; any pending timeout message is removed first.
            if (!voiceDialog.isShowing() && voiceDialog.canStartRecording(event.getEventTime())) {
                handler.removeMessages(MSG_RECORD_TIMEOUT);
                if (event.getPointerCount() == 1) {
                    startRecording(event.getX(), event.getY());
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            handler.removeMessages(MSG_RECORD_TIMEOUT);
            if (voiceDialog.isShowing()) {
                if (voiceDialog.isCancelled()) {
                    voiceDialog.dismissOrShowTooShort(0, false);
                    stopRecording();
                } else {
                    // Presses of at least one second are sent; for example, 2500 ms is reported as
                    // 2 seconds. Shorter presses show the too-short warning and are dropped.
                    // Cancelled and too-short stops pass 0, so the next press is not delayed.
                    long versus = event.getEventTime() - event.getDownTime();
                    if (versus >= 1000) {
                        finishRecording(event.getEventTime(), versus);
                    } else {
                        voiceDialog.dismissOrShowTooShort(0, true);
                        stopRecording();
                    }
                }

                if (listener != null) {
                    listener.onRecordEnd();
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // The y value is relative to the touched view, so a negative y means the finger is
            // above the button's top edge, which marks the recording for cancelling.
            if (event.getY() < 0) {
                if (voiceDialog.isShowing()) {
                    voiceDialog.setCancelled(true);
                }
            } else {
                if (voiceDialog.isShowing()) {
                    voiceDialog.setCancelled(false);
                }
            }
        }
        // Returning false leaves the event to the view's own handling as well.
        return false;
    }

    /**
     * 取消录制，不发送
     *
     */
    public void cancelRecording() {
        // Ends a recording without sending it: shows the cancel state, drops the pending timeout,
        // then closes the dialog and stops the recorder.
        if (voiceDialog.isShowing()) {
            voiceDialog.setCancelled(true);
        }
        handler.removeMessages(MSG_RECORD_TIMEOUT);
        if (voiceDialog.isShowing()) {
            voiceDialog.dismissOrShowTooShort(0, false);
            stopRecording();
        }
    }

    public void release() {
        if (recorder != null) {
            try {
                recorder.release();
            } catch (Throwable t) {
                ThrowableExtension.printStackTrace(t);
            }
        }
    }

    private void stopRecording() {
        if (recorder != null) {
            try {
                // stop() throws if the recorder was not started or captured nothing; the error is
                // printed and ignored, and reset() is then skipped.
                recorder.stop();
                recorder.reset(); // You can reuse the object by going back to setAudioSource() step
            } catch (Throwable t) {
                ThrowableExtension.printStackTrace(t);
            }
        }
    }

    /**
     * Closes the dialog, stops the recorder and reports the file with its length in whole seconds,
     * rounded down. The report is skipped when there is no recorder or no path, for example after
     * a failed start.
     */
    private void finishRecording(long stoppedTime, long usedTimeMs) {
        voiceDialog.dismissOrShowTooShort(stoppedTime, false);
        if (recorder != null && audioFilePath != null) {
            try {
                // Removing the error listener first keeps errors raised while stopping from being
                // logged.
                recorder.setOnErrorListener(null);
                recorder.stop();
                recorder.reset(); // You can reuse the object by going back to setAudioSource() step
            } catch (Throwable t) {
                ThrowableExtension.printStackTrace(t);
            }

            int usedTime = (int) (usedTimeMs / 1000);
            listener.onRecordFinished(audioFilePath, usedTime);
        }
    }

    /**
     * 开始录制语音
     *
     */
    private void startRecording(float touchX, float touchY) {
        // 判断权限
        int permissionCheck = ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.RECORD_AUDIO);
        // Without the permission nothing is recorded. The system request (request code 1) or an
        // explanatory dialog is shown and the method returns, so the user has to press again.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(
                    activity, Manifest.permission.RECORD_AUDIO)) {
                ActivityCompat.requestPermissions(
                        activity,
                        new String[] { Manifest.permission.RECORD_AUDIO }, 1);
            } else {
                final DialogBuilder builder = new DialogBuilder(activity);
                builder.setText(activity.getString(R.string.allow_to_recordaudio));
                ConfirmDialog dialog = builder.getDialog();
                dialog.setCanceledOnTouchOutside(false);
                builder.setTitle("");
                builder.makeNotCancelable();
                builder.getDialog().setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(ConfirmDialog dialog) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
            return;
        }

        // showing dialog
        voiceDialog.showDialog(touchX, touchY);

        // 通知录制开始
        listener.onRecordStart();
        try {
            String path = AudioFileHelper.createAudioPath(activity);
            // The file is created before the recorder is configured, and a null path skips the
            // recorder setup.
            if (path != null) {
                File audioPath = new File(path);
                audioPath.createNewFile();

                if (recorder == null) {
                    recorder = new MediaRecorder();
                } else {
                    recorder.reset();
                }

                this.audioFilePath = path;
                // MediaRecorder needs this order: source, output format, output file and encoder,
                // then prepare before start. The recorder is also capped at MAX_RECORD_MS, and the
                // handler message below ends the recording through finishRecording at the same
                // limit.
                recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                recorder.setOutputFile(audioFilePath);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.setMaxDuration(MAX_RECORD_MS);
                recorder.prepare();
                recorder.start();

                handler.sendEmptyMessageDelayed(MSG_RECORD_TIMEOUT, MAX_RECORD_MS);
            }
        } catch (Throwable e) {
            // Any failure clears the path so nothing is reported, closes the dialog without a
            // pause and tells the listener that recording ended.
            ThrowableExtension.printStackTrace(e);
            this.audioFilePath = null;
            voiceDialog.dismissOrShowTooShort(0, false);
            listener.onRecordEnd();
        }
    }

    /**
     * Records up to one second to a fresh file and schedules its stop. The file is never reported,
     * and errors are only printed.
     */
    private void startShortRecording() {
        try {
            String path = AudioFileHelper.createAudioPath(activity);
            if (path != null) {
                File audioPath = new File(path);
                audioPath.createNewFile();

                if (recorder == null) {
                    recorder = new MediaRecorder();
                } else {
                    recorder.reset();
                }

                recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                recorder.setOutputFile(path);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.setMaxDuration(1000);
                recorder.prepare();
                recorder.start();

                handler.sendEmptyMessageDelayed(MSG_SHORT_RECORD_STOP, 1000L);
            }
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void stopShortRecording() {
        if (recorder != null) {
            try {
                recorder.setOnErrorListener(null);
                recorder.stop();
                recorder.reset(); // You can reuse the object by going back to setAudioSource() step
            } catch (Throwable t) {
                ThrowableExtension.printStackTrace(t);
            }
        }
    }

    /**
     * Holds the activity weakly and ignores messages once it has been collected; each message
     * calls back into the helper.
     */
    private static class RecordHandler extends Handler {
        private final WeakReference<Activity> activityRef;
        private final VoiceRecordHelper helper;

        public RecordHandler(Activity activity, VoiceRecordHelper voiceHelper) {
            this.activityRef = new WeakReference<Activity>(activity);
            this.helper = voiceHelper;
        }

        @Override
        public void handleMessage(Message msg) {
            final Activity activity = activityRef.get();
            if (activity != null) {
                // The timeout passes 0 as the stop time, so no pause follows, and reports 60
                // seconds.
                if (msg.what == MSG_RECORD_TIMEOUT) {
                    // 达到超时时间（1分钟），自动停止录制
                    helper.finishRecording(0, MAX_RECORD_MS);
                } else if (msg.what == MSG_SHORT_RECORD_STOP) {
                    helper.stopShortRecording();
                } else if (msg.what == MSG_SHORT_RECORD_START) {
                    helper.startShortRecording();
                }
            }
        }
    }
}
