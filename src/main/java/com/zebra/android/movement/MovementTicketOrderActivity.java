/*
 * Shows one movement order, either a bought ticket or a sign-up, and lets the user view it, cancel
 * it, contact support, open the sign-up answers or share it. onCreate takes the movement from the
 * intent, and takes type and order id from saved state or the intent, then calls loadOrder.
 * LoadOrderTask fetches the order in the background and binds it on the UI thread through
 * onProgressUpdate. On error number -410 it re-runs loadOrder after a short CountdownTimer, at
 * most retryCount times. A successful cancel finishes with RESULT_OK, sometimes after a refund
 * notice, so the caller's onActivityResult can react.
 */
package com.zebra.android.movement;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.account.SessionManager;
import app.account.SessionManager2;
import app.api.ActivityApi;
import app.api.DiscountApi;
import app.api.RequestHelper;
import app.dialog.DialogBuilder;
import common.ScreenUtils;
import executor.BackgroundExecutor;
import app.http.ResultCallback2;
import app.http.RequestResult;
import session.Session;
import alert.ConfirmDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zebra.android.R;
import com.zebra.android.bo.Movement;
import com.zebra.android.bo.MovementOrder;
import com.zebra.android.bo.ShareData;
import com.zebra.android.gift.GiftShareDialogActivity;
import com.zebra.android.gift.GiftTask;
import com.zebra.android.share.SharePlatformActivity;
import com.zebra.android.ui.StatusBarHelper;
import com.zebra.android.ui.base.ActivityBase;
import com.zebra.android.util.CountdownTimer;
import com.zebra.android.util.DateTextFormatter;
import com.zebra.android.util.MovementViewHelper;
import com.zebra.android.view.ImageTextItemView;
import com.zebra.android.view.TopTitleView;

import java.math.BigDecimal;

public class MovementTicketOrderActivity extends ActivityBase {

    /**
     * Type picks the API that loads the order, whether the cancel button can appear and which
     * MovementActivity launcher the detail row uses.
     */
    public static final int TYPE_BUY = 1;

    public static final int TYPE_SIGN_UP = 2;

    public static final String EXTRA_TYPE = "TYPE";

    /**
     * Read with a default of true, so the cancel button is only suppressed when a caller
     * explicitly passes false.
     */
    public static final String EXTRA_SHOW_CANCEL_BUTTON = "ISSHOWCANCLEBUTTON";

    /**
     * Equals TYPE_BUY, so an intent or saved state without a type is handled as a purchase.
     */
    private static final int DEFAULT_TYPE = 1;

    /**
     * Passed to GiftShareDialogActivity.launch when the share icon is tapped.
     */
    private static final int DEFAULT_FLAG = 1;

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null outside that window;
     * if two instances overlap, destroying either one clears it.
     */
    private static MovementTicketOrderActivity sInstance;

    @BindView(R.id.title_bar) TopTitleView mTopTitleView;
    @BindView(R.id.tv_theme) TextView tv_theme;
    @BindView(R.id.tv_date) TextView tv_date;
    @BindView(R.id.tv_fee) TextView tv_fee;
    @BindView(R.id.tv_ticket_name) TextView tv_ticket_name;
    @BindView(R.id.tv_ticket_network_failed) TextView tv_ticket_network_failed;
    @BindView(R.id.tv_cancel) TextView tv_cancel;
    @BindView(R.id.tv_sign_number) TextView tv_sign_number;
    @BindView(R.id.iv_cover) ImageView iv_cover;
    @BindView(R.id.ll_movement_detail) View ll_movement_detail;
    @BindView(R.id.tv_sign_tips) TextView tv_sign_tips;
    @BindView(R.id.ll_use_intro) View ll_use_intro;
    @BindView(R.id.tv_use_intro) TextView tv_use_intro;
    @BindView(R.id.it_iv_info) ImageTextItemView it_iv_info;
    @BindView(R.id.ll_main_content) View ll_main_content;

    private Movement movement;
    private Session session;
    private ShareData shareData;
    /**
     * Stays 0 when neither the intent nor saved state supplies an id.
     */
    private int orderId;
    private int type;
    /**
     * Null until the first successful load or a restore; click handlers that need it check for
     * null.
     */
    private MovementOrder order;

    private boolean showCancelButton;

    /**
     * The order id travels under "constant_key" and the movement under "constant_data"; the caller
     * receives RESULT_OK after a completed cancellation.
     */
    public static void startBuyForResult(Activity activity, Movement movement, int orderId, int requestCode) {
        Intent intent = new Intent(activity, MovementTicketOrderActivity.class);
        intent.putExtra("constant_data", movement);
        intent.putExtra("contant_flag", true);
        intent.putExtra(MovementTicketOrderActivity.EXTRA_TYPE, MovementTicketOrderActivity.TYPE_BUY);
        intent.putExtra("constant_key", orderId);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startSignUpForResult(Activity activity, Movement movement, int orderId, int requestCode) {
        Intent intent = new Intent(activity, MovementTicketOrderActivity.class);
        intent.putExtra("constant_data", movement);
        intent.putExtra("contant_flag", true);
        intent.putExtra(MovementTicketOrderActivity.EXTRA_TYPE, MovementTicketOrderActivity.TYPE_SIGN_UP);
        intent.putExtra("constant_key", orderId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Puts no type or order id, so onCreate falls back to TYPE_BUY and order id 0.
     */
    public static void start(Activity activity, Movement movement, boolean isFromDetail) {
        Intent intent = new Intent(activity, MovementTicketOrderActivity.class);
        intent.putExtra("constant_data", movement);
        if (isFromDetail)
            intent.putExtra("contant_from", true);
        activity.startActivity(intent);
    }

    public static MovementTicketOrderActivity getInstance() {
        return sInstance;
    }

    /**
     * Restored state wins over the intent for type and order id, but the movement is always
     * re-read from the intent, and a fresh load runs even when an order was restored.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movement_order);
        ButterKnife.bind(this);

        sInstance = this;

        session = SessionManager.getSession(this);

        movement = getIntent().getParcelableExtra("constant_data");
        // Defaults to true when the extra is absent.
        showCancelButton = getIntent().getBooleanExtra(EXTRA_SHOW_CANCEL_BUTTON, true);

        if (savedInstanceState != null) {
            order = savedInstanceState.getParcelable("state_data");
            orderId = savedInstanceState.getInt("state_id");
            shareData = savedInstanceState.getParcelable("state_uri");
            type = savedInstanceState.getInt("state_type", DEFAULT_TYPE);
        } else {
            type = getIntent().getIntExtra(EXTRA_TYPE, DEFAULT_TYPE);
            // Missing key gives 0, the same value a restore yields when no id was saved.
            orderId = getIntent().getIntExtra("constant_key", 0);
        }

        // Runs after every creation, including after rotation, so the screen is rebound from the
        // server rather than from the restored order.
        loadOrder(movement);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (order != null)
            outState.putParcelable("state_data", order);
        // An id of 0 or less is not saved; getInt then returns 0 on restore, matching the intent
        // default.
        if (orderId > 0)
            outState.putInt("state_id", orderId);
        if (shareData != null)
            outState.putParcelable("state_uri", shareData);
        outState.putInt("state_type", type);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sInstance = null;
        // Cancels any pending retry timer so no queued callback calls loadOrder on the destroyed
        // activity.
        releasePolling();
    }

    /**
     * Called only from onProgressUpdate on the UI thread, once per successful load.
     */
    private void bindOrder(MovementOrder order) {
        tv_theme.setText(order.getTheme());
        MovementViewHelper.loadImageFromPath(this, iv_cover, order.getCoverUrl(), 0, true);
        String date = DateTextFormatter.formatPeriodAuto(this, order.getStartingTime(), order.getEndTime());
        tv_date.setText(date);
        tv_ticket_name.setText(order.getTicketName());
        tv_sign_number.setText(getString(R.string.count) + "：" + order.getSignupNumber());

        // An empty proof leaves whatever tip text the layout already shows.
        if (!TextUtils.isEmpty(order.getProof()))
            tv_sign_tips.setText(order.getProof());

        ll_use_intro.setVisibility(TextUtils.isEmpty(order.getPurchaseGuidance()) ? View.GONE : View.VISIBLE);
        tv_use_intro.setText(order.getPurchaseGuidance());

        // Going through String.valueOf and compareTo ignores scale, so a price of 0.0 counts as
        // free, while 12.5 is shown as "12.5" inside the currency string.
        BigDecimal money = new BigDecimal(String.valueOf(order.getPaymentPrice()));
        if (money.compareTo(BigDecimal.ZERO) != 0) {
            // Currency type 3 selects the money_hkdollar_string resource; every other value uses
            // the RMB string.
            int res = order.getCurrencyType() == 3 ? R.string.money_hkdollar_string : R.string.money_rmb_string;
            tv_fee.setText(getString(res, money.toString()));
        } else {
            tv_fee.setText(getString(R.string.free_of_charge));
        }

        // Cancel appears only for a purchase whose number-code status is 0 and when the caller
        // allowed it; isAllowCancel then decides between an enabled button and a disabled "not
        // allowed" label.
        if (type == TYPE_BUY && order.getNumberCodeStatus() == 0 && showCancelButton) {
            tv_cancel.setVisibility(View.VISIBLE);
            if (order.isAllowCancel()) {
                tv_cancel.setEnabled(true);
                tv_cancel.setText(getString(R.string.cancel_join));
            } else {
                tv_cancel.setEnabled(false);
                tv_cancel.setText(getString(R.string.sign_not_allow_quit));
            }
        } else {
            tv_cancel.setVisibility(View.GONE);
        }
        // Minimum height is the screen height minus 155dp, and below API 23 also minus the status
        // bar; for example, a 1920-pixel screen where 155dp is 465 pixels gives 1455 before that
        // subtraction.
        int height = ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(this, 155);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            height -= StatusBarHelper.getStatusBarHeight(this);
        }
        ll_main_content.setMinimumHeight(height);

        // The answers entry is hidden when the order has no questions, whether the list is null or
        // empty.
        it_iv_info.setVisibility(order.getQuestions() == null || order.getQuestions().isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Request code 1 with RESULT_OK shares the order. The cached shareData is reused; otherwise
     * GiftTask fetches it for orderId, stores it for later shares and then shares. Any other
     * request code finishes this screen with RESULT_OK when the child returned RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                if (shareData != null) {//分享返回
                    SharePlatformActivity.share(mActivity, shareData.getTitle(), shareData.getContent(),
                            shareData.getImageUrl(), shareData.getTargetUrl());
                } else {
                    String userId = SessionManager2.getUserId(session);
                    GiftTask.startPage(mActivity, userId, orderId, new GiftTask.Callback() {
                        @Override
                        public void onResult(boolean ok, Object data) {
                            if (ok && data instanceof ShareData) {
                                shareData = (ShareData) data;
                                SharePlatformActivity.share(mActivity, shareData.getTitle(), shareData.getContent(),
                                        shareData.getImageUrl(), shareData.getTargetUrl());
                            }
                        }
                    });
                }
            }
        } else {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    private void loadOrder(Movement movement) {
        // A new task is built on each call, because an AsyncTask instance can run only once; API
        // 11 and above use the shared background executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            new LoadOrderTask(this, movement).executeOnExecutor(BackgroundExecutor.getExecutor());
        else
            new LoadOrderTask(this, movement).execute();
    }

    /**
     * Wired by the view binding for all five ids listed here.
     */
    @OnClick({R.id.ll_movement_detail, R.id.tv_cancel, R.id.it_iv_info, R.id.ll_contact, R.id.iv_share})
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.ll_movement_detail:
                // Sign-up orders open the movement through launchWithType; purchases use
                // launchFromTicket.
                if (type == TYPE_SIGN_UP)//报名页面
                    MovementActivity.launchWithType(this, movement);
                else
                    MovementActivity.launchFromTicket(this, movement, true);
                break;
            case R.id.tv_cancel:
                showCancelDialog();
                break;
            case R.id.it_iv_info:
                // A tap before the first successful load is ignored.
                if (order != null)
                    ViewSignUpInfoActivity.start(this, order.getSignUpInfos(), order.getQuestions());
                break;
            case R.id.ll_contact:
                DialogBuilder dialog = new DialogBuilder(this);
                dialog.setText(getString(R.string.contact_server));
                dialog.setTitle("");
                dialog.setMessage(getString(R.string.apply_refund_dialog_bt));
                dialog.getDialog().setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(ConfirmDialog dialogBuilder) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.DIAL");
                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still places the call.
                        intent.setData(Uri.parse("tel:10000000000"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        dialogBuilder.dismiss();
                    }
                });
                dialog.show();
                break;
            case R.id.iv_share:
                GiftShareDialogActivity.launch(mActivity, DEFAULT_FLAG);
                break;
        }
    }


    /**
     * As an inner class it also reads type, orderId and session from the outer instance, and
     * does so on the background thread.
     */
    private class LoadOrderTask extends AsyncTask<Void, MovementOrder, RequestResult> {

        /**
         * The same outer instance in every shown caller, used for API calls, binding and error
         * display.
         */
        private final MovementTicketOrderActivity activity;

        private final Movement movement;

        public LoadOrderTask(MovementTicketOrderActivity activity, Movement movement) {
            this.activity = activity;
            this.movement = movement;
        }

        /**
         * Success cancels any pending retry. Error -410 starts another one-second reload while
         * retries remain; retryCount starts at 5, so at most five retries run before the
         * network-failed text is shown. Any other failure, including a null result, goes to
         * showResultError.
         */
        @Override
        protected void onPostExecute(RequestResult result) {
            super.onPostExecute(result);
            if (result != null && result.isSuccess()) {
                releasePolling();
            } else if (result != null && result.getErrorNo() == -410) {
                if (retryCount > 0) {//延迟获取
                    startPolling();
                    stopPolling();
                    retryCount--;
                } else {//失败的情况
                    tv_ticket_network_failed.setVisibility(View.VISIBLE);
                }
            } else
                RequestHelper.showResultError(activity, result);
        }

        /**
         * Stores the order for clicks and onSaveInstanceState before binding it on the UI thread.
         */
        @Override
        protected void onProgressUpdate(MovementOrder... values) {
            super.onProgressUpdate(values);
            MovementOrder order = values[0];
            MovementTicketOrderActivity.this.order = order;
            activity.bindOrder(order);
        }

        /**
         * Reads type, orderId and session from the outer instance off the UI thread. A purchase
         * loads the number code by movement id and order id; a sign-up loads its detail by order
         * id. The result data is cast to MovementOrder and published only on success.
         */
        @Override
        protected RequestResult doInBackground(Void... voids) {
            String userId = SessionManager2.getUserId(session);
            RequestResult result;
            if (type == TYPE_BUY)
                result = ActivityApi.getActivityNumberCode(activity, userId, movement.getId(), orderId);
            else
                result = DiscountApi.getSignUpDetail(activity, userId, orderId);
            if (result != null && result.isSuccess())
                publishProgress((MovementOrder) result.getData());
            return result;
        }
    }

//    倒计时操作

    private final Handler uiHandler = new Handler();
    /**
     * Null until the first -410 retry and replaced on each retry; retryCount is never reset, so
     * its five retries are shared across every load in this activity's life.
     */
    private CountdownTimer poller;
    //5次失败循环
    private int retryCount = 5;
    /**
     * Used only by the retry timer, so releasePolling can clear all of its pending messages.
     */
    private final Handler pollHandler = new Handler();

    /**
     * Starts the timer built by startPolling; if it were called first, poller would still be null.
     */
    public void stopPolling() {
        poller.start();
    }

    /**
     * Only builds and configures the timer, with duration 1; onFinish reloads the order and onTick
     * does nothing.
     */
    private void startPolling() {
        poller = new CountdownTimer(pollHandler) {
            @Override
            public void onTick(int leftSeconds) {

            }

            @Override
            public void onFinish() {
                loadOrder(movement);
            }
        };
        poller.setDuration(1);
    }

    private void releasePolling() {
        // The poller exists only after a -410 retry, hence the null check.
        if (null != poller) {
            poller.cancel();
        }
        if (null != pollHandler) {
            pollHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     *
     * 取消报名
     */
    private void handleRefundThenFinish(Movement movement) {
        // A paid order whose getOnlineOrTheLine is 0 shows a refund notice that cannot be
        // dismissed, using the goods text for product type 1. It finishes with RESULT_OK only when
        // the user confirms; every other order finishes at once.
        if(movement.getOnlineOrTheLine() == 0 && movement.hasPaymentPrice()) {
            final DialogBuilder dialog = new DialogBuilder(mActivity);
            int refundStrId = movement.getProductType() == 1 ?
                    R.string.movement_goods_refund_dialog_text : R.string.movement_refund_dialog_text;

            dialog.setText(getString(refundStrId));
            dialog.makeNotCancelable();
            dialog.setMessage(getString(R.string.i_knew));
            dialog.getDialog().setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm(ConfirmDialog dialogBuilder) {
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
     * The dialog is shown before the title is cleared. On confirm it dismisses itself and requests
     * the cancellation, with the callback delivered through uiHandler. Success hands off to
     * handleRefundThenFinish; failure shows the error and leaves the screen open.
     */
    private void showCancelDialog() {
        final DialogBuilder dialog = new DialogBuilder(this);

        int resId = movement.getProductType() == 1 ?
                R.string.movement_cancelbuy_confirm : R.string.movement_cancelsignup_confirm;
        dialog.setText(getString(resId));
        dialog.show();
        dialog.setTitle("");
        dialog.getDialog().setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(ConfirmDialog dialogBuilder) {
                dialogBuilder.dismiss();
                ActivityApi.cancelActivitySignUp(mActivity, SessionManager2.getUserId(session), movement.getId(), orderId,
                        uiHandler, new ResultCallback2() {
                            @Override
                            public void onResult(RequestResult result) {
                                if (result != null && result.isSuccess())
                                    handleRefundThenFinish(movement);
                                else
                                    RequestHelper.showResultError(mActivity, result);
                            }
                        });
            }
        });
    }
}
