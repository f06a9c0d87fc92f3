/*
 * Runs a camera screen that scans codes live and hands each accepted result to one of two flows.
 * In ticket-check mode, a 12-character code is sent to TicketCheckTask and checkCallback shows the
 * outcome. In general scan mode, share and invite links, from the camera or an album photo, are
 * resolved by ScanResultTask, which opens the matching screen and finishes. isCheckEnabled filters
 * each decode and sets decodeMode, which handleDecode then reads. recentChecks suppresses repeats
 * of the same text for a few seconds and survives recreation. After each outcome, RestartHandler
 * or the OK button restarts the preview.
 */
package com.zebra.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.AmbientLightManager;
import com.google.zxing.client.android.CaptureActivityHandler;
import com.google.zxing.client.android.FinishListener;
import com.google.zxing.client.android.IQRCodeCapturer;
import com.google.zxing.client.android.InactivityTimer;
import com.google.zxing.client.android.ViewfinderView;
import com.google.zxing.client.android.camera.CameraManager;
import com.zebra.android.R;
import com.zebra.android.bo.CircleInfo;
import com.zebra.android.bo.Movement;
import com.zebra.android.bo.MovementInfo;
import com.zebra.android.bo.UserInfo;
import com.zebra.android.circle.CircleActivity;
import com.zebra.android.movement.BeepPlayer;
import com.zebra.android.movement.MovementActivity;
import com.zebra.android.movement.TicketNumberCheckActivity;
import com.zebra.android.profit.BindInviterActivity;
import com.zebra.android.ui.base.ActivityBase;
import com.zebra.android.ui.photo.PhotoAlbumActivity;
import com.zebra.android.util.ApiConfig;
import com.zebra.android.util.AppConfig;
import com.zebra.android.view.TopTitleView;

import app.account.AuthActions;
import app.account.SessionManager;
import app.account.SessionManager2;

import app.api.ActivityApi;
import app.api.AuthApi;
import app.api.CircleApi;
import app.api.ConsignationApi;
import app.api.RequestHelper;

import app.dialog.DialogBuilder;

import app.http.RequestResult;

import session.Session;

import alert.ConfirmDialog;

import qrcode.QrCodeEncoder;

import task.BaseAsyncTask;

import common.ScreenUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * This activity opens the camera and does the actual scanning on a background
 * thread. It draws a viewfinder over the video stream for the purpose of marking
 * areas the bar code.
 */
public class BarCodeCheckActivity extends ActivityBase implements SurfaceHolder.Callback,
        View.OnClickListener,IQRCodeCapturer, TopTitleView.TopTitleClickListener {

    private final static String TAG = BarCodeCheckActivity.class.getSimpleName();

    /**
     * Marker paths that classify a scanned link. ScanResultTask keeps its own copies, so a change
     * here must be made there too.
     */
    private static final String SHARE_USER_PATH = "/Application/ShareUserManager/shareUser.do?userId=";
    private static final String SHARE_CIRCLE_PATH = "/Application/shareCircleManager/shareCircle.do?circleId=";
    private static final String SHARE_ACTIVITY_PATH = "/Application/ShareActivityManager/getShareActivity?activityId=";
    private static final String DETAIL_PATH = "/detail?id=";

    /**
     * A result containing this prefix is treated as an invite link. In the live scan it is
     * accepted before the server-URL check, so it needs no server prefix.
     */
    private static final String INVITE_URL_PREFIX = "http://www.app.example/?inviteNumber=";
    private Session account;
    private CameraManager cameraManager;
    private CaptureActivityHandler captureHandler;

    /**
     * Holds a decode that arrived while no capture handler existed. sendDecodeResult forwards it
     * once initCamera has built the handler.
     */
    private Result lastResult;
    /**
     * True between surfaceCreated and surfaceDestroyed. It decides whether startScanning can open
     * the camera at once or must wait for the surface callback.
     */
    private boolean hasSurface;
    private InactivityTimer inactivityTimer;
    private BeepPlayer feedback;
    private AmbientLightManager ambientLightManager;

    private static final int REQUEST_PICK_PHOTO = 1;

    private static final int TYPE_TICKET = 1;
    private static final int TYPE_SCAN = 2;
    /**
     * Fixed at creation from the launch intent: TYPE_TICKET from the two movement launchers,
     * TYPE_SCAN otherwise.
     */
    private int checkType;
    /**
     * Set by isCheckEnabled for each accepted result and read by handleDecode. Its start value of
     * -1 matches neither branch, so nothing is handled until a result has been accepted.
     */
    private int decodeMode = -1;

    private RestartHandler restartHandler;
    private TopTitleView titleBar;
    private TextView tipsView;
    private ViewfinderView viewfinderView;
    private View successView;
    private ViewStub resultStub;
    private ViewStub barcodeResultStub;
    /**
     * Inflated lazily from whichever stub the first handled result uses, then reused. Its
     * visibility also decides what the back key does.
     */
    private View resultView;
    private SurfaceView previewView;

    /**
     * The extra keys written here must match the ones read in onCreate exactly, including their
     * spelling.
     */
    public static void launch(Activity activity, Movement movement) {
        Intent intent = new Intent(activity, BarCodeCheckActivity.class);
        intent.putExtra("constant_data", movement);
        intent.putExtra("contant_type", TYPE_TICKET);
        activity.startActivity(intent);
    }

    public static void launchFromFragment(Fragment fragment, Movement movement) {
        Intent intent = new Intent(fragment.getActivity(), BarCodeCheckActivity.class);
        intent.putExtra("constant_data", movement);
        intent.putExtra("contant_type", TYPE_TICKET);
        fragment.startActivity(intent);
    }

    /**
     * No movement is attached, so a ticket number reached from this mode is checked with a null
     * activity id.
     */
    public static void launchScanner(Activity activity) {
        Intent intent = new Intent(activity, BarCodeCheckActivity.class);
        intent.putExtra("contant_type", TYPE_SCAN);
        activity.startActivity(intent);
    }

    private Movement movement;

    @Override
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    @Override
    public Handler getHandler() {
        return captureHandler;
    }

    @Override
    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    public void onCreate(Bundle state) {
        // Screen-on is kept so the display does not sleep during a scanning session. A missing
        // type extra falls back to TYPE_SCAN.
        super.onCreate(state);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_barcode);
        account = SessionManager.getSession(this);
        movement = getIntent().getParcelableExtra("constant_data");
        checkType = getIntent().getIntExtra("contant_type", TYPE_SCAN);
        initViews();
        restartHandler = new RestartHandler(this);
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        ambientLightManager = new AmbientLightManager(this);
        // Restores the recent-check list after recreation, so codes just handled are still blocked
        // for the rest of their window.
        if (state != null) {
            List<BarCodeCheck> list = state.getParcelableArrayList("state_listdata");
            if (list != null && !list.isEmpty())
                recentChecks.addAll(list);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!recentChecks.isEmpty()) {
            // The cast holds because recentChecks is created as an ArrayList. Nothing is saved
            // when the list is empty.
            outState.putParcelableArrayList("state_listdata", (ArrayList<BarCodeCheck>) recentChecks);
        }
    }

    private void initViews() {
        titleBar = (TopTitleView) findView(R.id.title_bar);
        titleBar.setTopTitleViewClickListener(this);

        // In scan mode there are two right buttons, album and manual ticket number. Ticket mode
        // shows only the manual number button, which arrives here as index 1.
        if (TYPE_SCAN == checkType) {
            titleBar.setTitle(R.string.scan_and_scan);
            titleBar.setRightButtonText(R.string.album);
            titleBar.setRightButton2Text(getString(R.string.ticket_checknumber));
        } else {
            titleBar.setRightButtonText(R.string.ticket_checknumber);
        }

        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

        resultStub = (ViewStub) findViewById(R.id.vs_result);
        barcodeResultStub = (ViewStub)findViewById(R.id.vs_barcoderesult);
        successView = findViewById(R.id.success_view);
        tipsView = (TextView) findViewById(R.id.tv_tips);

        previewView = (SurfaceView) findViewById(R.id.preview_view);
    }

    @Override
    public void onTitleBarClick(TopTitleView titleView, View clickView, int index) {
        // Index 0 closes the screen. Index 1 depends on the mode. Index 2 exists only in scan
        // mode, and without a signed-in user the click is ignored.
        if (index == 0) {
            finish();
        } else if (index == 1) {
            if (TYPE_SCAN == checkType) {
                PhotoAlbumActivity.start(this, REQUEST_PICK_PHOTO);
            } else {
                // Ticket mode switches to manual number entry for the same movement and closes
                // this scanner.
                TicketNumberCheckActivity.start(this, movement, false);
                finish();
            }
        } else if (index == 2) {
            if (!SessionManager2.hasUser(account))
                return;
            TicketNumberCheckActivity.start(this, movement, true);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startScanning();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopScanning();

    }

    /**
     * A new CameraManager is built on every resume and the capture handler is cleared. This way
     * initCamera always opens the camera and creates a fresh handler for the new manager. If the
     * surface is not ready yet, opening waits for surfaceCreated.
     */
    private void startScanning() {
        cameraManager = new CameraManager(getApplication(), isPortraitScreen());

        viewfinderView.setCameraManager(cameraManager);

        captureHandler = null;

        resetViews(true);

        SurfaceHolder surfaceHolder = previewView.getHolder();
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
        }
        ambientLightManager.start(cameraManager);
        inactivityTimer.onResume();
    }

    /**
     * The capture handler is stopped before the camera driver closes, so decoding is not left
     * running against a closed camera. The surface callback is removed only while no surface
     * exists. When a surface exists, surfaceDestroyed will clear the flag later.
     */
    private void stopScanning() {
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        inactivityTimer.onPause();
        ambientLightManager.stop();
        cameraManager.closeDriver();
        if (!hasSurface) {
            SurfaceHolder surfaceHolder = previewView.getHolder();
            surfaceHolder.removeCallback(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Dropping pending restart messages keeps them from running on a destroyed screen.
        inactivityTimer.shutdown();
        restartHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        if (feedback != null)
            feedback.release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Volume down and up switch the torch off and on. Focus and camera keys are consumed so
        // they do nothing. Back first returns from a visible result panel to scanning, and only
        // then leaves the screen.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                cameraManager.setTorch(false);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                cameraManager.setTorch(true);
                return true;
            case KeyEvent.KEYCODE_FOCUS:
            case KeyEvent.KEYCODE_CAMERA:
                return true;
            case KeyEvent.KEYCODE_BACK:
                if (resultView != null && resultView.getVisibility() == View.VISIBLE) {
                    restartPreviewAfter(0, true);
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles a photo picked from the album. The path comes from a single-string extra, or
        // else from the first entry of a list stored under the same key. Only png/jpg/jpeg names
        // in lower or upper case are accepted.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_PICK_PHOTO) {
            if (data == null) {
                ScreenUtils.showToast(activity, R.string.select_pic_error);
                return;
            }
            String photoPath = data.getStringExtra("constant_picture");
            if (TextUtils.isEmpty(photoPath)) {
                ArrayList<String> pics = data.getStringArrayListExtra("constant_picture");
                if (pics == null || pics.size() == 0) {
                    ScreenUtils.showToast(activity, R.string.select_pic_error);// 读取图片失败
                    return;
                }
                photoPath = pics.get(0);
            }
            if (TextUtils.isEmpty(photoPath)) {
                ScreenUtils.showToast(activity, R.string.select_pic_error);// 读取图片失败
                return;
            }
            if (photoPath != null && (!photoPath.endsWith(".png") && !photoPath.endsWith(".PNG") && !photoPath.endsWith(".jpg")
                    && !photoPath.endsWith(".jpeg") && !photoPath.endsWith(".JPEG") && !photoPath.endsWith(".JPG"))) {
                ScreenUtils.showToast(activity, R.string.select_pic_incorrect);
                return;
            }
            // The picture is decoded from the file, bypassing the camera flow and isCheckEnabled.
            // The checks below therefore repeat the share-link rule here. Invite links and detail
            // links are not accepted from a photo.
            Result result = QrCodeEncoder.decodeFile(photoPath);
            if (result == null) {
                ScreenUtils.showToast(activity, R.string.scan_image_failed);
                return;
            }
            String resultString = result.getText();
            String serverUrl = AppConfig.getServerUrl(this);
            String shareUrl = ApiConfig.getSecureBaseUrl(this);
            boolean isCodeEnable = (resultString.startsWith(serverUrl)) || (resultString.startsWith(shareUrl));
            if (!isCodeEnable || (!resultString.contains(SHARE_USER_PATH) && !resultString.contains(SHARE_CIRCLE_PATH)
                    && !resultString.contains(SHARE_ACTIVITY_PATH))) {
                ScreenUtils.showToast(activity, R.string.scan_invalid);
                return;
            }
            // fromAlbum is true, so a failed lookup shows its error without scheduling a preview
            // restart.
            new ScanResultTask(this, resultString, true, true).executeTask();
        }

    }

    private void sendDecodeResult(Bitmap barcode, Result result) {
        // Without a handler the result is held in lastResult, replacing any earlier one, until
        // initCamera flushes it.
        if (captureHandler == null) {
            lastResult = result;
        } else {
            if (result != null) {
                lastResult = result;
            }
            if (lastResult != null) {
                Message message = Message.obtain(captureHandler, R.id.decode_succeeded, lastResult);
                captureHandler.sendMessage(message);
            }
            lastResult = null;
        }
    }
    /**
     * A later duplicate callback is ignored by the hasSurface flag. initCamera also guards against
     * a camera that is already open.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (holder == null) {
            Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // do nothing
    }

    @Override
    public void handleDecode(Result result, Bitmap barcode, float scaleFactor) {
        // A null bitmap means no captured frame came with the result, so no points are drawn.
        // Dispatch depends on the decodeMode that isCheckEnabled set for this result.
        inactivityTimer.onActivity();
        boolean fromLiveScan = (barcode != null);
        if (fromLiveScan) {
            drawResultPoints(barcode, scaleFactor, result);
        }
        if (decodeMode == TYPE_TICKET) {
            handleTicketResult(result, barcode);
        } else if (decodeMode == TYPE_SCAN) {
            handleBarcodeResult(result, barcode);
        }
    }

    /**
     * Superimpose a line for 1D or dots for 2D to highlight the key features of
     * the bar code.
     *
     * @param barcode
     *            A bitmap of the captured image.
     * @param scaleFactor
     *            amount by which thumbnail was scaled
     * @param result
     *            A {@link Result} instance representing a decoded bar code.
     */
    private void drawResultPoints(Bitmap barcode, float scaleFactor, Result result) {
        ResultPoint[] points = result.getResultPoints();
        if (points != null && points.length > 0) {
            // Point coordinates refer to the unscaled frame and are multiplied by scaleFactor to
            // land on the thumbnail. For example, x=100 with a factor of 0.5 is drawn at 50.
            Canvas canvas = new Canvas(barcode);
            Paint paint = new Paint();
            paint.setColor(getResources().getColor(R.color.result_points));
            // Two points are joined by one thick line. Four points from UPC-A or EAN-13 become two
            // lines with the paint's default stroke. Any other count is drawn as separate 10-pixel
            // dots, and null points are skipped.
            if (points.length == 2) {
                paint.setStrokeWidth(4.0f);
                drawResultLine(canvas, paint, points[0], points[1], scaleFactor);
            } else if (points.length == 4
                    && (result.getBarcodeFormat() == BarcodeFormat.UPC_A || result.getBarcodeFormat() == BarcodeFormat.EAN_13)) {
                // Hacky special case -- draw two lines, for the barcode and
                // metadata
                drawResultLine(canvas, paint, points[0], points[1], scaleFactor);
                drawResultLine(canvas, paint, points[2], points[3], scaleFactor);
            } else {
                paint.setStrokeWidth(10.0f);
                for (ResultPoint point : points) {
                    if (point != null) {
                        canvas.drawPoint(scaleFactor * point.getX(), scaleFactor * point.getY(), paint);
                    }
                }
            }
        }
    }

    private static void drawResultLine(Canvas canvas, Paint paint, ResultPoint a, ResultPoint b, float scaleFactor) {
        if (a != null && b != null) {
            canvas.drawLine(scaleFactor * a.getX(), scaleFactor * a.getY(), scaleFactor * b.getX(), scaleFactor * b.getY(),
                    paint);
        }
    }

    private void handleTicketResult(Result rawResult, Bitmap barcode) {
        final String content = rawResult.getText();
        // Without a signed-in user, only the login prompt is shown, and the preview is not
        // restarted here.
        if (!SessionManager2.hasUser(account)) {
            AuthActions.promptLogin(this);
            return;
        }

        tipsView.setVisibility(View.GONE);
        viewfinderView.setVisibility(View.GONE);
        successView.setVisibility(View.GONE);

        // The panel's close and OK buttons are wired only on first inflation, because resultView
        // is kept for later results.
        if (resultView == null) {
            resultView = resultStub.inflate();
            View closeBtn = resultView.findViewById(R.id.close);
            closeBtn.setOnClickListener(this);

            View okBtn = resultView.findViewById(R.id.ok);
            okBtn.setOnClickListener(this);

        }
        resultView.setVisibility(View.VISIBLE);
        titleBar.hideRightButtons();

        // Live-scan ticket codes are already limited to 12 digits by isCheckEnabled. This guard
        // also rejects web links. A rejected code shows a dialog, plays the fail sound and
        // restarts after RestartHandler's 1.5-second delay. The dialog's own dismissal schedules a
        // second restart.
        if (TextUtils.isEmpty(content) || content.length() != 12 || content.startsWith("http://") || content.startsWith("https://")) {
            // 票验证码无效
            showMessageDialog(getString(R.string.ticket_number_invalid));
            restartHandler.scheduleDelayedRestart();
            if (feedback == null) {
                feedback = new BeepPlayer(this);
            }
            feedback.playFailed();
            return;
        }
        showCheckingState();
        // 验票
        String conId = movement == null ? null : movement.getId();
        new TicketNumberCheckActivity.TicketCheckTask(this, conId, content, checkCallback, false).executeTask(new Void[0]);

    }

    /**
     * Shows the result panel with its spinner hidden, then resolves the link in the background.
     * ScanResultTask then either opens another screen and finishes, or reports the error and
     * restarts.
     */
    private void handleBarcodeResult(Result rawResult, Bitmap barcode) {
        tipsView.setVisibility(View.GONE);
        viewfinderView.setVisibility(View.GONE);
        successView.setVisibility(View.GONE);

        if (resultView == null) {
            resultView = barcodeResultStub.inflate();
        }
        resultView.setVisibility(View.VISIBLE);
        titleBar.hideRightButtons();

        ProgressBar progressBar = (ProgressBar) resultView.findViewById(R.id.pb_checking);
        progressBar.setVisibility(View.GONE);

        String resultString = rawResult.getText();
        new ScanResultTask(this, resultString, true).executeTask();
    }

    /**
     * Switches the result panel to its waiting look: the spinner shows, the error and info areas
     * and the button row are hidden, and the result background colour is applied.
     */
    private void showCheckingState() {
        if (resultView != null) {
            ProgressBar progressBar = (ProgressBar) resultView.findViewById(R.id.pb_checking);
            progressBar.setVisibility(View.VISIBLE);
            // 状态区
            resultView.findViewById(R.id.ll_error).setVisibility(View.GONE);
            resultView.findViewById(R.id.tv_info).setVisibility(View.GONE);

            // 操作区
            findViewById(R.id.ll_button).setVisibility(View.GONE);
            resultView.setBackgroundColor(getResources().getColor(R.color.result_view));
        }
    }

    /**
     * Receives the outcome of the ticket check. Every branch hides the spinner and plays a sound.
     * A result code of 1, 2 or 3 shows the timed banner and restarts at once. Other codes show a
     * dialog that restarts when dismissed.
     */
    private final TicketNumberCheckActivity.ResultCallback checkCallback = new TicketNumberCheckActivity.ResultCallback() {

        @Override
        public void onResult(String code, ConsignationApi.NumberCheckResult result) {

            ProgressBar progressBar = (ProgressBar) resultView.findViewById(R.id.pb_checking);
            progressBar.setVisibility(View.GONE);
            // Success is recorded with status 0. isRecentlyChecked then ignores this same code for
            // 20 seconds instead of 5.
            if (result.getCodeStatus() == 1) {
                recordCheck(code, 0);
                String success = getString(R.string.ticket_check_success_number, result.getSignUpNumber());
                showSuccessView(success, R.drawable.icon_number_success);
                restartHandler.scheduleQuickRestart();
                if (feedback == null) {
                    feedback = new BeepPlayer(BarCodeCheckActivity.this);
                }
                feedback.playSuccess();
            } else {
                String message = "";
                if (result.getCodeStatus() == 6) {
                    // 您的票不安活动要求，不能进入此活动
                    message = getString(R.string.ticket_check_notallow_info2);
                } else if (result.getCodeStatus() == 2) {
                    // Codes 2 and 3 are recorded with status 1, which blocks a rescan for 5
                    // seconds. They show a red banner, because 0 is passed as the icon id.
                    recordCheck(code, 1);
                    String myred = getString(R.string.ticket_check_already_invalid);
                    showSuccessView(myred, 0);
                    restartHandler.scheduleQuickRestart();
                    if (feedback == null) {
                        feedback = new BeepPlayer(BarCodeCheckActivity.this);
                    }
                    feedback.playFailed();
                    return;
                } else if (result.getCodeStatus() == 3) {
                    recordCheck(code, 1);
                    String myred = getString(R.string.ticket_check_duplicate);
                    showSuccessView(myred, 0);
                    restartHandler.scheduleQuickRestart();
                    if (feedback == null) {
                        feedback = new BeepPlayer(BarCodeCheckActivity.this);
                    }
                    feedback.playFailed();
                    return;
                } else if (result.getCodeStatus() == 4) {
                    message = getString(R.string.ticket_check_forother_info);
                } else if (result.getCodeStatus() == 5) {
                    message = getString(R.string.ticket_check_forother_info);
                } else {
                    message = getString(R.string.ticket_check_forother_info);
                }
                if (feedback == null) {
                    feedback = new BeepPlayer(BarCodeCheckActivity.this);
                }
                showMessageDialog(message);
                feedback.playFailed();
            }

        }

        @Override
        public void onError(final String errorStr) {
            // A null error text falls back to the generic ticket-check failure string. As with the
            // other dialogs, dismissing it restarts scanning.
            showMessageDialog(errorStr == null ? getString(R.string.ticket_check_failed) : errorStr);
            if (feedback == null) {
                feedback = new BeepPlayer(BarCodeCheckActivity.this);
            }
            feedback.playFailed();

        }

    };

    /**
     * The dialog cannot be cancelled, so OK is the only way out. Dismissal schedules an immediate
     * restart without showing the tips.
     */
    private void showMessageDialog(String message) {
        final DialogBuilder builder = new DialogBuilder(BarCodeCheckActivity.this);
        builder.setText(message);
        builder.setMessage(getString(R.string.text_continue));
        builder.getDialog().setCancelEnabled(false);
        builder.getDialog().setConfirmListener(new ConfirmDialog.ConfirmListener() {

            @Override
            public void onConfirm(ConfirmDialog dialog) {
                builder.dismiss();
            }
        });
        builder.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                restartHandler.scheduleQuickRestart();
            }
        });

        builder.show();
    }

    private void showErrorResource(int redInfo, int resId, int infoResId) {
        showErrorView(redInfo, resId, getString(infoResId));
    }

    /**
     * Fills the result panel's error area with a text resource, an icon and an info line, shows
     * the button row and turns the panel background white. Nothing happens if the panel has not
     * been inflated yet.
     */
    private void showErrorView(int redInfo, int resId, String info) {
        if (resultView != null) {
            ProgressBar progressBar = (ProgressBar) resultView.findViewById(R.id.pb_checking);
            progressBar.setVisibility(View.GONE);
            // 状态显示区
            resultView.findViewById(R.id.ll_error).setVisibility(View.VISIBLE);

            TextView error = (TextView) resultView.findViewById(R.id.tv_error);
            error.setText(redInfo);
            ImageView errorIcon = (ImageView) resultView.findViewById(R.id.iv_error);
            errorIcon.setImageResource(resId);
            TextView text = (TextView) resultView.findViewById(R.id.tv_info);
            text.setVisibility(View.VISIBLE);
            text.setText(info);

            // 操作区
            findViewById(R.id.ll_button).setVisibility(View.VISIBLE);
            resultView.setBackgroundColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * A positive icon id selects green styling and 0 selects red. The icon itself is hidden in
     * both cases.
     */
    private void showSuccessView(String text, int idSucc) {
        TextView textView = (TextView) successView.findViewById(R.id.tv_success);
        textView.setText(text);
        ImageView successIcon = (ImageView) successView.findViewById(R.id.iv_success);
        if (idSucc > 0) {
            successIcon.setVisibility(View.GONE);
            successView.setBackgroundResource(R.drawable.shape_border_green_black);
            textView.setTextColor(getResources().getColor(R.color.text_color_green));
        } else {
            successIcon.setVisibility(View.GONE);
            successView.setBackgroundResource(R.drawable.shape_border_red_black);
            textView.setTextColor(getResources().getColor(R.color.text_color_red));
        }
        successView.setVisibility(View.VISIBLE);
        if (resultView != null) {
            resultView.setVisibility(View.GONE);
        }

        // The banner clears itself after 2000 ms and brings the tips back. This runs independently
        // of the preview restart.
        successView.postDelayed(new Runnable() {

            @Override
            public void run() {
                successView.setVisibility(View.GONE);
                tipsView.setVisibility(View.VISIBLE);
            }
        }, 2000);
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // Guards against a second open when a surface callback arrives after the camera was
        // already opened in startScanning.
        if (cameraManager.isOpen()) {
            Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            // Creating the handler starts the preview, which can also throw a
            // RuntimeException.
            if (captureHandler == null) {
                captureHandler = new CaptureActivityHandler(this, this, null, null, null, cameraManager);
            }

            // Both arguments are null, so this only flushes a lastResult that was held back while
            // no handler existed.
            sendDecodeResult((Bitmap)null,(Result) null);
        } catch (IOException ioe) {
            Log.w(TAG, ioe);
            // Either failure shows a dialog whose OK and cancel both go to FinishListener.
            showCameraError();
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error initializing camera", e);
            showCameraError();
        }
    }

    private void showCameraError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.msg_camera_framework_bug));
        builder.setPositiveButton(R.string.button_ok, new FinishListener(this));
        builder.setOnCancelListener(new FinishListener(this));
        builder.show();
    }

    /**
     * The restart request goes to the capture handler after the delay, while the views are reset
     * immediately. With no handler, only the views are reset.
     */
    public void restartPreviewAfter(long delayedMs, boolean showTips) {
        if (captureHandler != null) {
            captureHandler.sendEmptyMessageDelayed(R.id.restart_preview, delayedMs);
        }
        resetViews(showTips);
    }

    private void resetViews(boolean showTips) {
        if (resultView != null) {
            resultView.setVisibility(View.GONE);
        }
        if (showTips) { // 需要显示注意
            tipsView.setVisibility(View.VISIBLE);
        }
        viewfinderView.setVisibility(View.VISIBLE);

        // Restores the right-hand title buttons that the result handlers hid with
        // hideRightButtons.
        if (TYPE_SCAN == checkType) {
            titleBar.setRightButtonText(R.string.album);
            titleBar.setRightButton2Text(getString(R.string.ticket_checknumber));
        } else {
            titleBar.setRightButtonText(R.string.ticket_checknumber);
        }
    }

    @Override
    public boolean isCheckEnabled(Result job) {

        final String result = job.getText();
        boolean enable = false;

        if (TYPE_TICKET == checkType) {
            // Ticket mode accepts only 12-digit numbers. For example, "123456789012" passes, while
            // "12345" or a 12-character string containing a letter is refused.
            if (!TextUtils.isEmpty(result) && TextUtils.isDigitsOnly(result) && result.length() == 12 && !isRecentlyChecked(result)) {
                decodeMode = TYPE_TICKET;
                enable = true;
            }
        } else {
            if (TextUtils.isEmpty(result) || isRecentlyChecked(result)) {
            } else if (result.contains(INVITE_URL_PREFIX)) {
                decodeMode = TYPE_SCAN;
                enable = true;
            } else {
                String serverUrl = AppConfig.getServerUrl(this);
                String shareUrl = ApiConfig.getSecureBaseUrl(this);
                boolean isCodeEnable = (result.startsWith(serverUrl)) || (result.startsWith(shareUrl));
                // In scan mode a share link must start with the server or secure base URL and
                // contain a share path, unless it contains DETAIL_PATH, which is accepted on its
                // own. Anything else is accepted only as a 12-digit ticket number. Otherwise it is
                // refused with an invalid-code toast.
                if ((!isCodeEnable
                        || (!result.contains(SHARE_USER_PATH) && !result.contains(SHARE_CIRCLE_PATH) && !result.contains(SHARE_ACTIVITY_PATH)))
                        && !result.contains(DETAIL_PATH)) {// 非分享二维码
                    if (TextUtils.isDigitsOnly(result) && result.length() == 12) {
                        decodeMode = TYPE_TICKET;
                        enable = true;
                    } else {
                        ScreenUtils.showToast(activity, R.string.scan_invalid);
                    }
                } else {
                    decodeMode = TYPE_SCAN;
                    enable = true;
                }
            }
        }
        return enable;
    }

    @Override
    public boolean isPortraitScreen() {
        // Always portrait; this value is passed to each new CameraManager.
        return true;
    }

    @Override
    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Close leaves the scanner. OK returns from the result panel to scanning with the tips
        // shown.
        if (id == R.id.close) {
            finish();
        } else if (id == R.id.ok) {
            restartPreviewAfter(0, true);
        }
    }

    /**
     * Delays and runs preview restarts on the screen's behalf. The weak reference means queued
     * messages do not keep a finished screen alive, and they are skipped once it has been
     * collected.
     */
    private static class RestartHandler extends Handler {

        private final WeakReference<BarCodeCheckActivity> activityRef;

        RestartHandler(BarCodeCheckActivity activity) {
            this.activityRef = new WeakReference<BarCodeCheckActivity>(activity);
        }

        public void scheduleDelayedRestart() {
            // Message 1 runs after 1500 ms and shows the tips again. Message 2 is queued with no
            // delay and leaves the tips hidden.
            sendEmptyMessageDelayed(1, 1500);
        }

        public void scheduleQuickRestart() {
            sendEmptyMessageDelayed(2, 0);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            BarCodeCheckActivity activity = activityRef.get();
            if (activity != null) {
                if (message.what == 1) {
                    activity.restartPreviewAfter(0, true);
                } else if (message.what == 2) {
                    activity.restartPreviewAfter(0, false);
                }
            }
        }
    }

    /**
     * Resolves a scanned link in the background and opens the matching profile, circle, activity
     * or invite-binding screen.
     */
    public static class ScanResultTask extends BaseAsyncTask<Void, Void, RequestResult> {

        private static final String SHARE_USER_PATH = "/Application/ShareUserManager/shareUser.do?userId=";
        private static final String SHARE_CIRCLE_PATH = "/Application/shareCircleManager/shareCircle.do?circleId=";
        private static final String SHARE_ACTIVITY_PATH = "/Application/ShareActivityManager/getShareActivity?activityId=";
        private static final String INVITE_URL_PREFIX = "http://www.app.example/?inviteNumber=";
        private final String content;
        private final boolean fromAlbum;
        private final BarCodeCheckActivity owner;
        private String inviteCode;

        public ScanResultTask(BarCodeCheckActivity activity, String result, boolean showProgress) {
            this(activity, result, false, showProgress);
        }

        public ScanResultTask(BarCodeCheckActivity activity, String result, boolean fromAlbum, boolean showProgress) {
            super(activity, null, showProgress);
            this.owner = activity;
            this.content = result;
            this.fromAlbum = fromAlbum;
        }

        @Override
        protected RequestResult runInBackground(Void... params) {
            String userId = SessionManager2.getUserId(owner.account);
            RequestResult result = null;
            // The id is the text after the first '=' up to the first '&', or up to the end if
            // there is none. For example, "...shareUser.do?userId=42&x=1" yields "42". With no '='
            // (index -1), or '=' at position 0, the result stays null.
            int startIndex = content.indexOf("=");
            int endIndex = content.length();
            endIndex = content.contains("&") ? content.indexOf("&") : endIndex;

            if (startIndex <= 0)
                return result;

            String postId = content.substring(startIndex + 1, endIndex);
            if (TextUtils.isEmpty(postId))
                return result;
            inviteCode = postId;
            // The first matching marker wins, in this order: user, circle, activity or detail,
            // invite. An unmatched link returns null and is reported as a failure.
            if (content.contains(SHARE_USER_PATH)) {
                result = AuthApi.getUserInfo(owner, userId, postId);
            } else if (content.contains(SHARE_CIRCLE_PATH)) {
                result = CircleApi.getCircleInfo(owner, userId, postId, owner.account.getLocation());
            } else if (content.contains(SHARE_ACTIVITY_PATH) || content.contains(DETAIL_PATH)) {
                result = ActivityApi.getActivityDetail(owner, userId, postId);
            } else if (content.contains(INVITE_URL_PREFIX)) {
                result = AuthApi.searchUserByInviteNumber(owner, postId);
            }
            return result;
        }

        @Override
        protected void onPostExecute(RequestResult result) {
            super.onPostExecute(result);

            if (owner.feedback == null) {
                owner.feedback = new BeepPlayer(owner);
            }
            // The content is recorded as status 0 whether the lookup worked or not. This blocks
            // the same scan in isRecentlyChecked for 5 seconds in scan mode.
            owner.recordCheck(content, 0);
            if (result == null || !result.isSuccess()) {
                // A circle lookup that fails with error number -410 still plays the success sound.
                // The error is shown in every failure case.
                if (content.contains(SHARE_CIRCLE_PATH) && result != null && result.getErrorNo() == -410) {
                    owner.feedback.playSuccess();
                }else{
                    owner.feedback.playFailed();
                }
                RequestHelper.showResultError(owner, result);
                // Camera scans restart the preview. Album lookups do not, because the preview was
                // never interrupted for them.
                if(!fromAlbum)
                    owner.restartHandler.scheduleQuickRestart();
                return;
            } else {
                owner.feedback.playSuccess();
            }

            if (content.contains(SHARE_USER_PATH)) {
                UserInfo userInfo = (UserInfo) result.getData();
                SessionManager.openUserProfile(owner, owner.account, userInfo.getUserId(), userInfo.getUserName());
            } else if (content.contains(SHARE_CIRCLE_PATH)) {
                CircleInfo circleInfo = (CircleInfo) result.getData();
                CircleActivity.launch(owner, circleInfo);
            } else if (content.contains(SHARE_ACTIVITY_PATH) || content.contains(DETAIL_PATH)) {
                MovementInfo info = (MovementInfo) result.getData();
                Movement movement = info.getMovement();
                // Activity status 0 or 2, or an expired activity, stops here with a toast. The
                // scanner stays open in this case instead of finishing.
                if ((movement.getActivityStatus() == 0) || (movement.getActivityStatus() == 2)
                        || (movement.isExpired())) {
                    ScreenUtils.showToast(owner, R.string.i_is_expired);
                    if(!fromAlbum)
                    owner.restartHandler.scheduleQuickRestart();
                    return;
                }
                MovementActivity.launch(owner, movement);
            } else if (content.contains(INVITE_URL_PREFIX)) {
                UserInfo userInfo = (UserInfo) result.getData();
                if (userInfo != null && !TextUtils.isEmpty(inviteCode)) {
                    BindInviterActivity.start(owner, inviteCode, userInfo);
                }
            }
            // Every successful lookup that is not stopped above closes the scanner after opening
            // the target screen.
            owner.finish();
        }
    }

    /**
     * Looks up an earlier entry with the same text under the list lock. A stale entry is removed
     * so the code can be handled again.
     */
    private boolean isRecentlyChecked(final String content) {

        BarCodeCheck scanned = null;
        synchronized (recentChecks) {
            for (BarCodeCheck check : recentChecks) {
                if (check.text.equals(content)) {
                    scanned = check;
                    break;
                }
            }
            if (scanned != null) {
                long now = System.currentTimeMillis();
                boolean recentlyChecked;
                if (checkType == TYPE_TICKET) {
                    // In ticket mode, status 0 blocks for 20 s and status 1 for 5 s. For example,
                    // a success recorded at t=0 is still blocked at t=15 s, but at t=25 s it is
                    // removed and allowed.
                    recentlyChecked = (scanned.status != 0 || (scanned.timestamp + 20000) >= now)
                            && (scanned.status != 1 || (scanned.timestamp + 5000) >= now);
                } else {
                    recentlyChecked = (scanned.timestamp + 5000) >= now;
                }
                if (recentlyChecked) {
                    return true;
                } else {
                    recentChecks.remove(scanned);
                }
            }
        }
        return false;
    }

    /**
     * Because equality compares text only, an existing entry for the same content is replaced. The
     * new entry gets a fresh timestamp and status, and goes to the end of the list.
     */
    private void recordCheck(String content, int status) {
        synchronized (recentChecks) {
            BarCodeCheck scanned = new BarCodeCheck(content, status);
            if (recentChecks.contains(scanned)) {
                recentChecks.remove(scanned);
            }
            recentChecks.add(scanned);
        }
    }

    /**
     * Shared between the decode filter and the result handlers, and guarded by synchronizing on
     * the list itself. It holds at most one entry per text.
     */
    private final List<BarCodeCheck> recentChecks = new ArrayList<BarCodeCheck>();

    /**
     * Equality, hashing and ordering all use the text alone, so status and timestamp never affect
     * lookup or removal.
     */
    private static class BarCodeCheck implements Parcelable, Comparable {

        private String text;
        private long timestamp;
        private int status;

        BarCodeCheck(String t, int status) {
            this.text = t;
            this.status = status;
            this.timestamp = System.currentTimeMillis();
        }

        /**
         * Fields are read back in the same order writeToParcel writes them: text, status, then
         * timestamp. Changing one order without the other corrupts restored entries.
         */
        protected BarCodeCheck(android.os.Parcel in) {
            text = in.readString();
            status = in.readInt();
            timestamp = in.readLong();
        }

        public static final Creator<BarCodeCheck> CREATOR = new Creator<BarCodeCheck>() {

            @Override
            public BarCodeCheck createFromParcel(android.os.Parcel in) {
                return new BarCodeCheck(in);
            }

            @Override
            public BarCodeCheck[] newArray(int size) {
                return new BarCodeCheck[size];
            }
        };

        public int compareText(BarCodeCheck info) {
            return text.compareTo(info.text);
        }

        @Override
        public int compareTo(Object another) {
            return compareText((BarCodeCheck) another);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof BarCodeCheck) {
                BarCodeCheck another = (BarCodeCheck) obj;
                return text.equals(another.text);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return text.hashCode();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(android.os.Parcel dest, int flags) {
            dest.writeString(text);
            dest.writeInt(status);
            dest.writeLong(timestamp);
        }
    }

}
