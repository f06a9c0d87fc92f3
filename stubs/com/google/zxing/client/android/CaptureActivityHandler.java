// Stand-in for the zxing app's CaptureActivityHandler (its capture code is not a served library):
// runs the preview of the camera stand-in and decodes its frames with zxing core on a background
// thread, one after another. A code that the screen accepts (isCheckEnabled) goes to handleDecode
// and scanning pauses until the screen sends restart_preview. The screen may also send
// decode_succeeded with a Result of its own.
package com.google.zxing.client.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;
import com.zebra.android.R;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import qrcode.QrCodeEncoder;

public final class CaptureActivityHandler extends Handler {

    /** The pause between two frames that held no wanted code. */
    private static final long FRAME_INTERVAL_MS = 300;

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final IQRCodeCapturer capturer;
    private final CameraManager cameraManager;
    private final ExecutorService decodeThread = Executors.newSingleThreadExecutor();
    private State state;

    /**
     * The formats, hints and character set are those of the zxing app; this stand-in looks for
     * every format zxing core reads.
     */
    public CaptureActivityHandler(Activity activity, IQRCodeCapturer capturer,
            Collection<BarcodeFormat> decodeFormats, Map<DecodeHintType, ?> baseHints,
            String characterSet, CameraManager cameraManager) {
        super(Looper.getMainLooper());
        this.capturer = capturer;
        this.cameraManager = cameraManager;
        state = State.SUCCESS;
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == R.id.decode_succeeded) {
            if (state == State.DONE) {
                return;
            }
            state = State.SUCCESS;
            capturer.handleDecode((Result) message.obj, null, 1.0f);
        }
    }

    public void quitSynchronously() {
        state = State.DONE;
        cameraManager.stopPreview();
        decodeThread.shutdownNow();
        removeCallbacksAndMessages(null);
    }

    private void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            requestFrame();
            capturer.drawViewfinder();
        }
    }

    private void requestFrame() {
        if (state != State.PREVIEW || decodeThread.isShutdown()) {
            return;
        }
        decodeThread.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap frame = cameraManager.takeFrame();
                final Result result = frame == null ? null : QrCodeEncoder.decode(frame);
                post(new Runnable() {
                    @Override
                    public void run() {
                        onFrameDecoded(frame, result);
                    }
                });
            }
        });
    }

    private void onFrameDecoded(Bitmap frame, Result result) {
        if (state != State.PREVIEW) {
            return;
        }
        if (result != null && capturer.isCheckEnabled(result)) {
            state = State.SUCCESS;
            capturer.handleDecode(result, frame, 1.0f);
        } else {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestFrame();
                }
            }, FRAME_INTERVAL_MS);
        }
    }
}
