/*
 * Shows the ticket for one event sign-up. It first binds the Movement passed in the launch intent
 * without a fee, then fetches the ticket in a background task and rebinds with the returned
 * object. That object is kept in stateMovement and saved across recreation. The number code is
 * shown in groups and as a QR bitmap, which the activity owns and recycles. A fetch failing with
 * error -410 is retried through a countdown timer a limited number of times, and other failures
 * show an error. Cancelling asks for confirmation, calls the cancel API and, on success, may show
 * a refund notice before finishing with RESULT_OK.
 */
package com.zebra.android.movement;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zebra.android.R;
import com.zebra.android.bo.Movement;
import com.zebra.android.ui.base.ActivityBase;
import com.zebra.android.util.CountdownTimer;
import com.zebra.android.util.DateTextFormatter;
import com.zebra.android.view.TopTitleView;

import app.account.AppEvent;
import app.account.EventListener;
import app.account.EventPoster;
import app.account.Language;
import app.account.SessionManager;
import app.account.SessionManager2;
import app.api.ActivityApi;
import app.api.RequestHelper;
import session.Session;
import app.dialog.DialogBuilder;
import executor.BackgroundExecutor;
import app.http.ResultCallback2;
import app.http.RequestResult;
import qrcode.QrCodeEncoder;
import alert.ConfirmDialog;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.math.BigDecimal;

/**
 * 活动门票的界面
 */
public class MovementTicketActivity extends ActivityBase implements EventListener {

    /**
     * Read in onCreate to allow the cancel bar; when the extra is absent it defaults to true.
     */
    public static final String SHOW_CANCEL_BUTTON_EXTRA = "ISSHOWCANCLEBUTTON";

    @BindView(R.id.title_bar)
    TopTitleView mTopTitleView;

    @BindView(R.id.tv_theme)
    TextView tv_theme;
    @BindView(R.id.tv_publisher_name)
    TextView tv_publisher_name;
    @BindView(R.id.tv_date)
    TextView tv_date;
    @BindView(R.id.tv_position)
    TextView tv_position;
    @BindView(R.id.tv_fee)
    TextView tv_fee;
    @BindView(R.id.tv_num_code)
    TextView tv_num_code;
    @BindView(R.id.tv_ticket_network_failed)
    TextView tv_ticket_network_failed;
    @BindView(R.id.tv_cancel)
    TextView tv_cancel;

    @BindView(R.id.iv_qr_code)
    ImageView mBarCodeImageView;

    @BindView(R.id.iv_code_status)
    ImageView iv_code_status;

    @BindView(R.id.ll_movement_detail)
    LinearLayout ll_movement_detail;

    @BindView(R.id.ll_code)
    LinearLayout ll_code;

    //二维码图片
    private Bitmap qrBitmap;

    private Session session;

    private static final int DEFAULT_FLAG = 1;

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever no instance
     * is alive.
     */
    private static MovementTicketActivity instance;

    private Movement movement;
    // 用刷新后的数据来更新movement(这个是刷新后的对象)
    private Movement stateMovement;
    // 控制cancel栏的显示
    private boolean showCancel;
    // 用于保存报名的id
    private int movementKey;

    /**
     * A new timer is created by startRetry for each retry, and pauseRetry only starts it, so
     * pauseRetry must run after startRetry.
     */
    private CountdownTimer retryTimer;

    /**
     * Passed with the cancel request together with its callback.
     */
    private final Handler callbackHandler = new Handler();

    /**
     * Shared by every fetch of this instance; success and onNewIntent do not reset it.
     */
    private int retriesLeft = 5;
    private final Handler retryHandler = new Handler();

    /**
     * The key is stored under "constant_key" and becomes movementKey only on a first creation; the
     * caller receives RESULT_OK when this screen finishes after a cancel or after a child returns
     * OK.
     */
    public static void launchForResult(Activity from, Movement movement, int movementKey, int requestCode) {
        Intent intent = new Intent(from, MovementTicketActivity.class);
        intent.putExtra("constant_data", movement);
        intent.putExtra("contant_flag", true);
        intent.putExtra("constant_key", movementKey);
        from.startActivityForResult(intent, requestCode);
    }

    /**
     * No key is passed here, so movementKey stays 0 unless it is restored from saved state.
     */
    public static void launch(Activity from, Movement movement, boolean flag) {
        Intent intent = new Intent(from, MovementTicketActivity.class);
        intent.putExtra("constant_data", movement);
        if (flag) {
            intent.putExtra("contant_from", true);
        }
        from.startActivity(intent);
    }

    public static MovementTicketActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movement_ticket);
        ButterKnife.bind(this);
        instance = this;
        session = SessionManager.getSession(this);
        Intent intent = getIntent();
        movement = intent.getParcelableExtra("constant_data");
        showCancel = intent.getBooleanExtra(SHOW_CANCEL_BUTTON_EXTRA, true);
        // The key is saved only when it is positive, so after recreation getInt returns 0 when
        // nothing was stored.
        if (savedInstanceState != null) {
            stateMovement = savedInstanceState.getParcelable("state_data");
            movementKey = savedInstanceState.getInt("state_id");
        } else {
            // 第一次进入的时候, 获取报名的id
            movementKey = intent.getIntExtra("constant_key", 0);
        }
        // A restored refreshed object is bound with the full fee text, and no new fetch runs;
        // otherwise the intent's object is shown with only the fee label until the fetch publishes
        // its result.
        if (stateMovement != null) {
            bindMovement(stateMovement, true);
        } else {
            bindMovement(movement, false);
            refreshTicket(movement);
        }
        EventPoster.getInstance().register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The previous refreshed object is dropped, so the cancel dialog and saved state use the
        // new intent's movement until the new fetch succeeds; movementKey keeps its earlier value.
        setIntent(intent);
        movement = intent.getParcelableExtra("constant_data");
        stateMovement = null;
        bindMovement(movement, false);
        refreshTicket(movement);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (stateMovement != null) {
            outState.putParcelable("state_data", stateMovement);
        }
        // A key of 0 is left out; it reads back as 0 anyway.
        if (movementKey > 0) {
            outState.putInt("state_id", movementKey);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
        // The view is cleared before the bitmap is recycled so it never draws a recycled bitmap;
        // unregistering and releasing retries keep events and pending timers from reaching the
        // destroyed activity.
        mBarCodeImageView.setImageBitmap(null);
        if (qrBitmap != null && !qrBitmap.isRecycled()) { // 回收bitmap
            qrBitmap.recycle();
        }
        EventPoster.getInstance().unregister(this);
        releaseRetry();
    }

    /**
     * 绑定view的数据
     *
     * @param m       数据的来源体
     * @param hasData 是否已经加载了数据
     */
    private void bindMovement(Movement m, boolean hasData) {
        tv_theme.setText(m.getTheme());

        // Falls back to getName when there is no publisher name.
        if (m.getPublisherName() != null) {
          tv_publisher_name.setText(getString(R.string.movement_publisher) + " " + m.getPublisherName());
        } else {
          tv_publisher_name.setText(getString(R.string.movement_publisher) + " " + m.getName());
        }

        String date = DateTextFormatter.formatActivityPeriod(this, m);
        tv_date.setText(getString(R.string.movement_date) + " " + date);

        tv_position.setText(getString(R.string.movement_position) + " " + m.getArea());

        // Fee equals budget times sign-ups, minus one seat when a voucher was used. For example,
        // budget 50 with 3 sign-ups and a voucher gives 50 × 2 = 100, shown as the ¥ sign, 100,
        // the payment mode and the coupon note; one sign-up with a voucher gives zero and shows
        // free of charge.
        if (hasData) {
            StringBuilder sb = new StringBuilder();
            sb.append(getString(R.string.movement_fee)).append(" ");

            int signCount = m.getSignUpNumber();
            if (m.isUseVoucher()) { // 如果使用了抵用券, 那么需要减去一张
              signCount --;
            }
            BigDecimal bigDecimal = (new BigDecimal(m.getBudgetText())).multiply(new BigDecimal(signCount));
            if (bigDecimal.compareTo(BigDecimal.ZERO) != 0) {
                // Currency type 3 gets HK$ and any other type gets ¥; payment mode 0 reads as
                // online and any other value as offline.
                if (m.getCurrencyType() == 3) {
                    sb.append("HK$");
                } else {
                    sb.append("￥");
                }
                sb.append(bigDecimal.toString()).append(" ");
                if (m.getOnlineOrTheLine() == 0) {
                    sb.append(getString(R.string.movement_online_payment));
                } else {
                    sb.append(getString(R.string.movement_offline_payment));
                }
            } else {
                sb.append(getString(R.string.free_of_charge));
            }

            if (m.isUseVoucher()) {
                sb.append(" ").append(getString(R.string.movement_coupon));
            }

            tv_fee.setText(sb.toString());
        } else {
            tv_fee.setText(R.string.movement_fee);
        }

        // bind code
        if (!TextUtils.isEmpty(m.getNumberCode())) {
            // 显示数字码
            ll_code.setVisibility(View.VISIBLE);
            // Split as 4, 4, then the rest, e.g. "123456789012" becomes "1234 5678 9012"; a
            // non-empty code shorter than 8 characters makes substring throw.
            String num = m.getNumberCode().substring(0, 4) + " "
                    + m.getNumberCode().substring(4, 8) + " "
                    + m.getNumberCode().substring(8);
            // The status image is made visible only here, but its drawable is set below in either
            // case.
            iv_code_status.setVisibility(View.VISIBLE);
            showBarCode(m.getNumberCode());
            tv_num_code.setText(num);
        } else {
            // 不显示数字码
            ll_code.setVisibility(View.GONE);
        }

        // Status 0 maps to unchecked, 1 to checked and 2 to invalid in each language set; any
        // other status leaves the previous image in place.
        if (Language.fromContext(this) == Language.TW) {
            if (m.getCodeStatus() == 0) {
                iv_code_status.setImageResource(R.drawable.ticket_unchecked_tr);
            } else if (m.getCodeStatus() == 1) {
                iv_code_status.setImageResource(R.drawable.ticket_checked_tr);
            } else if (m.getCodeStatus() == 2) {
                iv_code_status.setImageResource(R.drawable.ticket_invalid);
            }
        } else if (Language.fromContext(this) == Language.EN) {
            if (m.getCodeStatus() == 0) {
                iv_code_status.setImageResource(R.drawable.ticket_unchecked_en);
            } else if (m.getCodeStatus() == 1) {
                iv_code_status.setImageResource(R.drawable.ticket_checked_en);
            } else if (m.getCodeStatus() == 2) {
                iv_code_status.setImageResource(R.drawable.ticket_invalid_en);
            }
        } else {
            if (m.getCodeStatus() == 0) {
                iv_code_status.setImageResource(R.drawable.ticket_unchecked);
            } else if (m.getCodeStatus() == 1) {
                iv_code_status.setImageResource(R.drawable.ticket_checked);
            } else if (m.getCodeStatus() == 2) {
                iv_code_status.setImageResource(R.drawable.ticket_invalid);
            }
        }

        // The bar appears only for status 0 when showCancel holds; if cancelling is not allowed it
        // stays visible but is disabled, grey and shows the not-allowed text.
        if (m.getCodeStatus() == 0 && showCancel) {
            tv_cancel.setVisibility(View.VISIBLE);
            if (m.isAllowCancel()) {
                tv_cancel.setEnabled(true);
                // 设置按钮文本
                if (m.getProductType() == 1) {
                    tv_cancel.setText(getString(R.string.cancel_buy));
                } else {
                    tv_cancel.setText(getString(R.string.cancel_join));
                }
            } else {
                tv_cancel.setEnabled(false);
                // 设置按钮文本
                tv_cancel.setText(getString(R.string.sign_not_allow_quit));
            }
            // 设置按钮颜色
            tv_cancel.setTextColor(getResources().getColor(m.isAllowCancel() ?
                    R.color.color_black_light : R.color.line_grey_title));

        } else {
            tv_cancel.setVisibility(View.GONE);
        }
    }

    private void showBarCode(String code) {
        // Encoded at size 500; if encoding returns null the old bitmap and image stay. The old
        // bitmap is detached from the view before it is recycled.
        Bitmap bitmap = QrCodeEncoder.encode(code, 500);
        if (bitmap != null) {
            mBarCodeImageView.setImageBitmap(null);
            if (qrBitmap != null && !qrBitmap.isRecycled()) { // 回收bitmap
              qrBitmap.recycle();
            }
            qrBitmap = bitmap;
            mBarCodeImageView.setImageBitmap(bitmap);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any OK result from a child is passed up and this
        // screen closes.
        if (resultCode == Activity.RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void refreshTicket(final Movement movement) {
        // From API 11 the task runs on the shared background executor; earlier versions use the
        // default execute.
        if (Build.VERSION.SDK_INT >= 11) {
            new TicketLoadTask(this, movement).executeOnExecutor(BackgroundExecutor.getExecutor());
        } else {
            new TicketLoadTask(this, movement).execute();
        }
    }

    @OnClick({R.id.tv_cancel, R.id.ll_movement_detail})
    public void OnClick(View v) {
        switch (v.getId()) {
            // Opens the detail screen with the intent's movement, not the refreshed one.
            case R.id.ll_movement_detail:
                MovementActivity.launchFromTicket(this, movement, true);
                break;

            case R.id.tv_cancel:
                showCancelDialog();
                break;

            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEvent(AppEvent event) {
        // Only refresh events trigger a new fetch, which always uses the intent's movement.
        if (event instanceof AppEvent.RefreshEvent) {
            refreshTicket(movement);
        }
    }

    /**
     * Starts the timer created by startRetry; its finish triggers the next fetch.
     */
    public void pauseRetry() {
        retryTimer.start();
    }

    private void startRetry() {
        // When the timer finishes it fetches the ticket again with the intent's movement.
        retryTimer = new CountdownTimer(retryHandler) {
            @Override
            public void onTick(int seconds) {
            }

            @Override
            public void onFinish() {
                refreshTicket(movement);
            }
        };
        retryTimer.setDuration(1);
    }

    /**
     * Cancels the timer and removes every pending message on retryHandler.
     */
    private void releaseRetry() {
        if (retryTimer != null) {
            retryTimer.cancel();
        }
        if (retryHandler != null) {
            retryHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 获取到当前显示的movement
     */
    private Movement getDisplayedMovement() {
        // Prefers the refreshed object and falls back to the intent's movement.
        return stateMovement != null ? stateMovement : movement;
    }

    /**
     * 退费的处理
     */
    private void handleRefund(Movement movement) {
        // An online order with a paid price shows a notice that cannot be dismissed, and finishing
        // waits for its confirm; otherwise the activity finishes at once. Both paths return
        // RESULT_OK.
        if (movement.getOnlineOrTheLine() == 0 && movement.hasPaymentPrice()) {
            DialogBuilder dialog = new DialogBuilder(activity);
            int resId;
            if (movement.getProductType() == 1) {
                resId = R.string.movement_goods_refund_dialog_text;
            } else {
                resId = R.string.movement_refund_dialog_text;
            }
            dialog.setText(getString(resId));
            dialog.makeNotCancelable();
            dialog.setConfirmText(getString(R.string.i_knew));
            dialog.getDialog().setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm(ConfirmDialog d) {
                    setResult(RESULT_OK);
                    finish();
                }
            });
            dialog.show();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * 显示取消的对话框
     */
    private void showCancelDialog() {
        DialogBuilder dialog = new DialogBuilder(this);
        // Captured when the dialog opens, so the refund check uses the object shown then, while
        // the API call uses the intent's activity id and movementKey.
        final Movement displayed = getDisplayedMovement();
        int textId;
        if (displayed.getProductType() == 1) {
            textId = R.string.movement_cancelbuy_confirm;
        } else {
            textId = R.string.movement_cancelsignup_confirm;
        }
        dialog.setText(getString(textId));
        dialog.show();
        dialog.setTitle("");
        dialog.getDialog().setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(ConfirmDialog d) {
                d.dismiss();
                ActivityApi.cancelActivitySignUp(activity,
                        SessionManager2.getUserId(session), movement.getActivityId(),
                        movementKey, callbackHandler, new ResultCallback2() {
                            @Override
                            public void onResult(RequestResult result) {
                                // A null result also counts as a failure and goes to
                                // showResultError.
                                if (result != null && result.isSuccess()) {
                                    handleRefund(displayed);
                                } else {
                                    RequestHelper.showResultError(activity, result);
                                }
                            }
                        });
            }
        });
    }

    /**
     * 加载二维码的task
     */
    private class TicketLoadTask extends AsyncTask<Void, Movement, RequestResult> {
        /**
         * As an inner class the task also reads the outer session, movementKey and stateMovement
         * directly.
         */
        private final MovementTicketActivity activity;
        private final Movement movement;

        public TicketLoadTask(MovementTicketActivity activity, Movement movement) {
            this.activity = activity;
            this.movement = movement;
        }

        @Override
        protected void onPostExecute(RequestResult result) {
            // Runs on the main thread once the background fetch returns.
            handleResult(result);
        }

        protected void handleResult(RequestResult result) {
            super.onPostExecute(result);
            if (result != null && result.isSuccess()) {
                // On success any pending retry timer is cancelled.
                releaseRetry();
            } else {
                // Only error -410 is retried. The timer is created and then started, and each
                // attempt uses up one of retriesLeft.
                if (result != null && result.getErrorNo() == -410) {
                    // With 5 retries, the sixth -410 failure shows the network-failure text and
                    // hides the code area.
                    if (retriesLeft > 0) {
                        startRetry();
                        pauseRetry();
                        retriesLeft--;
                    } else {
                        tv_ticket_network_failed.setVisibility(View.VISIBLE); // 加载失败, 显示提示
                        ll_code.setVisibility(View.GONE);
                    }
                } else {
                    // Every other error, including a null result, is shown through RequestHelper.
                    RequestHelper.showResultError(activity, result);
                }
            }
        }

        @Override
        protected void onProgressUpdate(Movement... values) {
            progressUpdate(values);
        }

        /**
         * Runs on the main thread; storing the object in stateMovement means it is saved across
         * recreation and used by the cancel dialog.
         */
        protected void progressUpdate(Movement... movements) {
            super.onProgressUpdate(movements);
            Movement movement = movements[0];
            stateMovement = movement;
            activity.bindMovement(movement, true);
        }

        @Override
        protected RequestResult doInBackground(Void... params) {
            return fetchTicket(params);
        }

        /**
         * Runs off the main thread. Only a successful result is published, with its data cast to a
         * Movement parsed by JSON_CREATOR; failures go only to onPostExecute.
         */
        protected RequestResult fetchTicket(Void... params) {
            String accountId = SessionManager2.getUserId(session);
            RequestResult result = ActivityApi.getActivityNumberCode(activity,
                    accountId, movement.getActivityId(), movementKey, Movement.JSON_CREATOR);
            if (result != null && result.isSuccess()) {
                publishProgress((Movement) result.getData());
            }
            return result;
        }
    }
}
