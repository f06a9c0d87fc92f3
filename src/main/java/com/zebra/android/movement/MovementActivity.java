/*
 * Shows one movement (an activity or product listing) in a three-page swipeable pager, with a
 * bottom action button whose label and behaviour follow the movement's state, and a ticket panel
 * inflated on demand. The launch helpers put the movement and mode flags into the intent. onCreate
 * reads those flags, builds the three fragments and shows the freshest copy of the movement:
 * loaded info first, then a loaded movement, then the intent copy. Background tasks publish loaded
 * data to applyMovementInfo and applySavedMovement, which redraw the header, the action button and
 * every attached fragment. For seckill discount movements, a handler holding the activity weakly
 * ticks once a second to advance the server time and redraw the countdown. Signing up fetches the
 * ticket list, opens the panel, and then hands off to SignUpWithTicketActivity.
 */
package com.zebra.android.movement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cc.velroro.im.xmpp.IXMPPMessage;
import cc.velroro.im.xmpp.SendResult;

import com.zebra.android.R;
import com.zebra.android.bo.CircleInfo;
import com.zebra.android.bo.CollectionStatus;
import com.zebra.android.bo.DiscountMovement;
import com.zebra.android.bo.Movement;
import com.zebra.android.bo.MovementInfo;
import com.zebra.android.bo.MovementTicket;
import com.zebra.android.bo.MovementTicketData;
import com.zebra.android.bo.User;
import com.zebra.android.data.ContactDataHelper;
import com.zebra.android.data.DataMigration;
import com.zebra.android.data.MessageStore;
import com.zebra.android.data.user.UnreadCountStore;
import com.zebra.android.share.SharePlatformActivity;
import com.zebra.android.share.ShareTextProvider;
import com.zebra.android.ui.base.ActivityBase;
import com.zebra.android.ui.base.BaseFragment2;
import com.zebra.android.view.NoScrollViewPager;
import com.zebra.android.xmpp.AudioFileHelper;
import com.zebra.android.xmpp.ContactSync;
import com.zebra.android.xmpp.ForwardActivity;
import com.zebra.android.xmpp.XMPPMessageWapper;

import app.account.AuthActions;
import app.account.CircleApi;
import app.account.EventPoster;
import app.account.Language;
import app.account.SessionManager;
import app.account.SessionManager2;
import app.api.ActivityApi;
import app.api.DiscountApi;
import app.api.LevelRankApi;
import app.api.RequestHelper;
import app.dialog.DialogBuilder;
import app.http.RequestResult;
import app.http.ResultCallback2;

import alert.ConfirmDialog;

import task.BaseAsyncTask;

import session.AccountStore;
import session.Session;

import executor.BackgroundExecutor;

import common.ScreenUtils;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.zebra.android.util.MovementViewHelper;

/**
 * Implements CollectHelper.CollectCallback so that toggling the collect icon reports back through
 * onCollectChanged. That callback then writes the new collection state into every cached copy of
 * the movement.
 */
public class MovementActivity extends ActivityBase implements CollectHelper.CollectCallback {
    /**
     * Page count reported by TabPagerAdapter. It has to agree with getItem, which maps position 0
     * to details, 1 to the description and every higher position to the comment fragment.
     */
    private static final int TAB_COUNT = 3;

    //TAB 的TAG
    protected static final String TAB_FIRST_TAG = "TAB_FIRST";
    /**
     * These tags identify a page for selectTab and are kept in currentTab. onSaveInstanceState
     * writes currentTab under "state_statePAGETAB".
     */
    protected static final String TAB_SECOND_TAG = "TAB_SECOND";
    protected static final String TAB_COMMENT_TAG = "TAB_COMMENT";
    //TAB第一页的INDEX
    protected static final int TAB_FIRST_INDEX = 0;
    //TAB第二页的INDEX
    protected static final int TAB_SECOND_INDEX = 1;

    /**
     * REQUEST_SHARE leads to REQUEST_FORWARD. A successful share result opens ForwardActivity, and
     * a successful forward result sends the movement as a chat message. A REQUEST_REFRESH result
     * with RESULT_OK reloads the movement from the server.
     */
    private static final int REQUEST_SHARE = 100;
    private static final int REQUEST_FORWARD = 101;
    private static final int REQUEST_REFRESH = 102;

    /**
     * Created once in setupTabs and handed out by TabPagerAdapter. The apply methods push new data
     * into a fragment only when isAdded() is true, so a page that is not attached yet gets its
     * data from the arguments bundle instead.
     */
    MovementDetailMainTabFragment detailTabFragment;
    MovementDetailDescTabFragment tabSecondFragment;
    MovementCommentFragment commentTabFragment;

    /**
     * All ticket panel views stay null until showTicketPanel inflates the ViewStub. tickCountdown
     * treats ticketView == null as a panel that was never opened.
     */
    private View ticketView;
    private ListView ticketListView;
    private MovementTicketAdapter ticketAdapter;
    private TextView ticketOfflineTab; //线下票Tab
    private TextView ticketOnlineTab; //线上票Tab
    private TextView closeTicketTab; //关闭按钮
    private TextView ticketCountText; //报名数量
    private View ticketTypeLayout; //票类型控件
    private TextView ticketLeaveText; //剩余票数

    static final String FROM_TICKET_EXTRA_KEY = "EXTRA_IS_FROMTICK";

    /**
     * When quickSign is set, refreshAfterLoad calls signUp after every completed load. The flag is
     * never cleared, so each reload repeats the sign-up attempt.
     */
    private boolean fromTicket;
    private boolean quickSign;
    private ShareTextProvider shareHelper;
    /**
     * The last ticket data applied by TicketDataTask. In STATE_SELECT_TICKET the user may go on
     * without choosing a ticket only when this data holds a null or empty ticket list.
     */
    private MovementTicketData ticketData;

    /**
     * signedUp is set only after a successful cancel in confirmCancelBuy. Combined with
     * fromTicket, it makes back navigation also finish MovementTicketActivity. ticketCount is the
     * chosen quantity: it is reset to 1 when the panel opens or a ticket is selected, and the
     * minus button keeps it at 1 or more.
     */
    private boolean signedUp;
    private int ticketCount = 1;

    /**
     * Bound by ButterKnife.bind in onCreate. No method that reads these views may run before that
     * call.
     */
    @BindView(R.id.iv_tab_line) ImageView iv_tab_line;
    @BindView(R.id.viewpager) NoScrollViewPager mViewPager;

    @BindView(R.id.ll_countdown) View ll_countdown;
    @BindView(R.id.tv_countdown_day) TextView tv_countdown_day;
    @BindView(R.id.tv_countdown_hour) TextView tv_countdown_hour;
    @BindView(R.id.tv_countdown_min) TextView tv_countdown_min;
    @BindView(R.id.tv_countdown_sec) TextView tv_countdown_sec;
    @BindView(R.id.tv_countdown_status) TextView tv_countdown_status;
    @BindView(R.id.ll_title) View ll_title;
    @BindView(R.id.iv_collect) ImageView iv_collect;
    @BindView(R.id.iv_share) ImageView iv_share;

    @BindView(R.id.tv_first) TextView tv_first; //详情
    @BindView(R.id.tv_second) TextView tv_second; //介绍
    @BindView(R.id.tv_comment) TextView tv_comment; //互动
    @BindView(R.id.tv_title) TextView tv_title;
    @BindView(R.id.tv_seckill_origin) TextView tv_seckill_origin;
    @BindView(R.id.tv_fee) TextView tv_fee;
    @BindView(R.id.tv_origin_fee) TextView tv_origin_fee;
    @BindView(R.id.foot_layout) View mSignUpView;

    @BindView(R.id.bt_action) View bt_action;
    @BindView(R.id.tv_action) TextView tv_action;
    @BindView(R.id.tv_cancel) TextView tv_cancel;
    @BindView(R.id.line_sign) View line_sign;

    //用来保存要显示的Movement对象
    private Movement movement;
    /**
     * Copies produced by loading, and restored from saved instance state. currentMovement prefers
     * savedMovementInfo, then savedMovement, then the intent movement.
     */
    private Movement savedMovement;
    private MovementInfo savedMovementInfo;

    /**
     * The action the bottom button performs. updateActionButton stores it in actionState and in
     * the button's tag, and onClick switches on actionState. The value -1 (expired or status 2)
     * matches no case, so a click does nothing.
     */
    private static class ButtonStateCodes {
        static final int STATE_CANCEL = 1;
        static final int STATE_SIGN_UP = 2;
        static final int STATE_REFUND = 3;
        static final int STATE_TOGGLE_SHOW = 4;
        static final int STATE_SELECT_TICKET = 5;
        static final int STATE_REMIND = 6;
        static final int STATE_CHECK_TICKET = 7;
    }

    /**
     * stateChanged becomes true after a successful cancel of the movement or of a sign-up, and
     * survives recreation through instance state. If the screen was opened with "contant_flag",
     * leaving then returns RESULT_OK so the caller can refresh.
     */
    private boolean stateChanged = false;
    private boolean openedForResult = false;

    private final Handler mainHandler = new Handler();

    /**
     * Every launcher puts the movement under "constant_data". "contant_flag" marks a launch for a
     * result. "contant_type" = 1 switches loading to DiscountApi and pricing to the coupon
     * strings.
     */
    public static void launchForResult(Activity activity, Movement movement, int requestCode) {
        Intent intent = new Intent(activity, MovementActivity.class);
        intent.putExtra("constant_data", movement);
        intent.putExtra("contant_flag", true);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void launchFromFragmentForResult(Fragment fragment, Movement movement, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), MovementActivity.class);
        intent.putExtra("constant_data", movement);
        intent.putExtra("contant_flag", true);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void launch(Activity activity, Movement movement) {
        Intent intent = new Intent(activity, MovementActivity.class);
        intent.putExtra("constant_data", movement);
        activity.startActivity(intent);
    }

    public static void launchFromFragment(Fragment fragment, Movement movement) {
        Intent intent = new Intent(fragment.getActivity(), MovementActivity.class);
        intent.putExtra("constant_data", movement);
        fragment.startActivity(intent);
    }

    /**
     * The flag is added only when fromTicket is true; otherwise onCreate reads the default false.
     */
    public static void launchFromTicket(Activity activity, Movement movement, boolean fromTicket) {
        Intent intent = new Intent(activity, MovementActivity.class);
        intent.putExtra("constant_data", movement);
        if (fromTicket) {
            intent.putExtra(FROM_TICKET_EXTRA_KEY, true);
        }
        activity.startActivity(intent);
    }

    /**
     * Type 1 is the discount flow: it shows the lowest price with the original price beside it,
     * and loads details through DiscountApi.
     */
    public static void launchWithType(Activity activity, Movement movement){
        Intent intent = new Intent(activity, MovementActivity.class);
        intent.putExtra("constant_data", movement);
        intent.putExtra("contant_type", 1);
        activity.startActivity(intent);
    }

    /**
     * Starts with request code 0 and without "contant_flag", so openedForResult stays false. The
     * RESULT_OK here comes from the check-ticket action, which finishes with a result when
     * fromTicket is set.
     */
    public static void launchFromTicketForResult(Activity activity, Movement movement){
        Intent intent = new Intent(activity, MovementActivity.class);
        intent.putExtra("constant_data", movement);
        intent.putExtra("contant_type", 1);
        intent.putExtra(FROM_TICKET_EXTRA_KEY, true);
        activity.startActivityForResult(intent, 0);
    }

    protected static final String QUICK_SIGN_EXTRA_KEY = "EXTRA_QUICK_SIGN";
    /**
     * Quick sign opens the discount flow and starts the sign-up by itself after each load, through
     * refreshAfterLoad.
     */
    public static void launchQuickSign(Activity activity, Movement movement) {
        Intent intent = new Intent(activity, MovementActivity.class);
        intent.putExtra("constant_data", movement);
        intent.putExtra("contant_type", 1);
        intent.putExtra(QUICK_SIGN_EXTRA_KEY, true);
        activity.startActivity(intent);
    }

    static final String PREVIEW_EXTRA_KEY = "EXTRA_IS_PREVIEW";

    /**
     * 预览模式
     */
    public static void launchPreview(Context context, Movement movement, CircleInfo circleInfo) {
        // In preview the collect and share icons are hidden. The action button shows the sign-up
        // label, but clicking it only shows a toast. The price range comes from the intent
        // movement's own tickets.
        Intent intent = new Intent(context, MovementActivity.class);
        intent.putExtra("constant_data", movement);
        if (circleInfo != null) {
            intent.putExtra("cloudconstant_circleInfo", circleInfo);
        }
        intent.putExtra(PREVIEW_EXTRA_KEY, true);
        context.startActivity(intent);
    }

    /**
     * 预览模式
     */
    public static void launchPreviewFromFragment(Fragment fragment, Movement movement, CircleInfo circleInfo) {
        Intent intent = new Intent(fragment.getActivity(), MovementActivity.class);
        intent.putExtra("constant_data", movement);
        if (circleInfo != null) {
            intent.putExtra("cloudconstant_circleInfo", circleInfo);
        }
        intent.putExtra(PREVIEW_EXTRA_KEY, true);
        fragment.startActivity(intent);
    }

    private static final String FOR_COMMENT_EXTRA_KEY = "FOR_COMMENT";

    /**
     * 评论界面
     */
    public static void launchForComment(Activity activity, Movement movement) {
        // Opens the screen on the interaction page: onCreate sets currentTab to the comment tag
        // before setupTabs selects it.
        Intent intent = new Intent(activity, MovementActivity.class);
        intent.putExtra("constant_data", movement);
        intent.putExtra(FOR_COMMENT_EXTRA_KEY, true);
        activity.startActivity(intent);
    }

    private boolean preview = false;
    private boolean forComment = false;

    /**
     * The order matters. Intent flags and saved state are read before setupTabs, because
     * createTabFragment and currentMovement depend on them. countdownHandler exists before
     * setupTabs, because showMovement may start ticking. Views are bound before setupTabs and
     * setupTabLine touch them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movement);

        account = SessionManager.getSession(this);
        // Upper limit for the ticket list height in fitListHeight. Longer lists scroll within
        // 360dp.
        maxListHeight = ScreenUtils.dpToPx(this, 360);
        // Static handle to the live instance, cleared again in onDestroy.
        current = this;

        movement = getIntent().getParcelableExtra("constant_data");
        preview = getIntent().getBooleanExtra(PREVIEW_EXTRA_KEY, false);
        fromTicket = getIntent().getBooleanExtra(FROM_TICKET_EXTRA_KEY, false);
        quickSign = getIntent().getBooleanExtra(QUICK_SIGN_EXTRA_KEY, false);
        openedForResult = getIntent().getBooleanExtra("contant_flag", false);
        forComment = getIntent().getBooleanExtra(FOR_COMMENT_EXTRA_KEY, false);
        type = getIntent().getIntExtra("contant_type",0);
        if(forComment) {
            currentTab = TAB_COMMENT_TAG;
        }

        // The adapter is given selectedTickets itself. The panel refills that list and then calls
        // notifyDataSetChanged, so the adapter always shows the current online or offline set.
        ticketAdapter = new MovementTicketAdapter(this, selectedTickets,account);
        ticketAdapter.setSelectListener(new MovementTicketAdapter.OnTicketSelectListener() {
            @Override
            public void onTicketSelected(MovementTicket mTicket) {
                // A new selection starts again at a quantity of 1, shows the price for that ticket
                // and re-measures the list, since rows may change height when selected.
                ticketCount = 1;
                ticketCountText.setText(String.valueOf(ticketCount));
                updateTicketPrice(mTicket);
                fitListHeight(ticketListView);
            }
        });

        // Restores the loaded copies so the first draw after recreation shows them instead of the
        // stale intent movement.
        if (savedInstanceState != null) {
            savedMovement = savedInstanceState.getParcelable("state_data");
            savedMovementInfo = savedInstanceState.getParcelable("state_data2");
            stateChanged = savedInstanceState.getBoolean("state_state");
        }
        countdownHandler = new CountdownHandler(this);
        ButterKnife.bind(this);
        setupTabs();
        setupTabLine();
        shareHelper = ShareTextProvider.create(mActivity);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only non-null copies are written, so a restore leaves the missing ones null and
        // currentMovement falls back as usual.
        super.onSaveInstanceState(outState);
        outState.putString("state_statePAGETAB", currentTab);
        if (savedMovement != null) {
            outState.putParcelable("state_data", savedMovement);
        }
        if (savedMovementInfo != null) {
            outState.putParcelable("state_data2", savedMovementInfo);
        }
        outState.putBoolean(
                "state_state", stateChanged);
    }

    /**
     * fetchMovement always passes false as the task's cache flag, so every reload goes to the
     * server. fresh = true skips loadActivityDetail and requests only the detail endpoint chosen
     * by type. fresh = false also calls loadActivityDetail first.
     */
    void reload(boolean fresh) {
        fetchMovement(movement, false, !fresh);
    }

    @Override
    protected void onDestroy() {
        // Removes any pending tick so the countdown chain stops with the activity.
        super.onDestroy();
        current = null;
        countdownHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Read from "contant_type". A value of 1 selects the discount path in pricing, in
     * updateTicketPrice and in MovementLoadTask.
     */
    protected int type;

    /**
     * Builds the three fragments and the pager, selects the starting tab, and then draws the
     * header and action button from currentMovement before any load has finished.
     */
    private void setupTabs() {
        if (preview) {
            iv_collect.setVisibility(View.GONE);
            iv_share.setVisibility(View.GONE);
        } else {
            iv_share.setVisibility(View.VISIBLE);
        }
        detailTabFragment = (MovementDetailMainTabFragment) createTabFragment(TAB_FIRST_TAG);
        tabSecondFragment = (MovementDetailDescTabFragment) createTabFragment(TAB_SECOND_TAG);
        commentTabFragment = (MovementCommentFragment) createTabFragment(TAB_COMMENT_TAG);
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(pagerAdapter);
        // A limit of 2 keeps all three pages alive from any position, so fragments stay added and
        // keep receiving updates from the apply methods.
        mViewPager.setOffscreenPageLimit(2);
        selectTab(currentTab);
        Movement currentMovement = currentMovement();
        showMovement(currentMovement);
        updateActionButton(currentMovement);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Keeps the title tabs and currentTab in step when the user swipes instead of
                // tapping.
                if (position == TAB_FIRST_INDEX) {
                    selectTab(TAB_FIRST_TAG);
                    currentTab = TAB_FIRST_TAG;
                } else if (position == TAB_SECOND_INDEX) {
                    selectTab(TAB_SECOND_TAG);
                    currentTab = TAB_SECOND_TAG;
                } else {
                    selectTab(TAB_COMMENT_TAG);
                    currentTab = TAB_COMMENT_TAG;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {// arg0为当前页，arg1为移动的百分比，arg2为移动的像素
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv_tab_line.getLayoutParams();
                // The indicator moves by one tab width per page, plus the dragged share of the
                // screen. For example, tabLineWidth 150, screenWidth 1080, page 0 dragged 540px
                // gives 0 + 150*540/1080 = 75px. Multiplying before dividing keeps the integer
                // result exact enough.
                lp.leftMargin = tabLineWidth * arg0 + (tabLineWidth * arg2 / screenWidth);
                iv_tab_line.setLayoutParams(lp);
            }
        });
    }

    /**
     * Colours the chosen title green and the others black, then moves the pager. The sign-up
     * footer is hidden only on the comment page. setCurrentItem fires onPageSelected, which calls
     * this method again with the same tag, and that second call changes nothing.
     */
    private void selectTab(String tag) {
        if (TAB_FIRST_TAG.equals(tag)) {
            tv_first.setSelected(true);
            tv_first.setTextColor(getResources().getColor(R.color.text_color_green));
            tv_second.setSelected(false);
            tv_second.setTextColor(getResources().getColor(R.color.text_color_black));
            tv_comment.setSelected(false);
            tv_comment.setTextColor(getResources().getColor(R.color.text_color_black));
            mViewPager.setCurrentItem(0);
            mSignUpView.setVisibility(View.VISIBLE);
        } else if (TAB_SECOND_TAG.equals(tag)) {
            tv_second.setSelected(true);
            tv_second.setTextColor(getResources().getColor(R.color.text_color_green));
            tv_first.setSelected(false);
            tv_first.setTextColor(getResources().getColor(R.color.text_color_black));
            tv_comment.setSelected(false);
            tv_comment.setTextColor(getResources().getColor(R.color.text_color_black));
            mViewPager.setCurrentItem(1);
            mSignUpView.setVisibility(View.VISIBLE);
        } else if (TAB_COMMENT_TAG.equals(tag)) {
            tv_comment.setSelected(true);
            tv_comment.setTextColor(getResources().getColor(R.color.text_color_green));
            tv_first.setSelected(false);
            tv_first.setTextColor(getResources().getColor(R.color.text_color_black));
            tv_second.setSelected(false);
            tv_second.setTextColor(getResources().getColor(R.color.text_color_black));
            mViewPager.setCurrentItem(2);
            mSignUpView.setVisibility(View.GONE);
        }
        // Hides the keyboard, which the comment page may have left open, on every tab change.
        ScreenUtils.hideKeyboard(MovementActivity.this);
    }

    /**
     * Uses the most complete data available: detail info from a load, then a plain loaded
     * movement, then the copy passed in the intent.
     */
    private Movement currentMovement() {
        if (savedMovementInfo != null) {
            return savedMovementInfo.getMovement();
        }
        return savedMovement != null ? savedMovement : movement;
    }

    private void showMovement(Movement movement) {
        updateMovementView(movement, true);
    }

    /**
     * Draws the collect icon and the price area. Passing false skips the collect icon, as
     * refreshMovement does. Seckill discounts replace the price with the live countdown;
     * everything else shows a price, a price range or a free label.
     */
    private void updateMovementView(Movement movement, boolean iconAndBottomBtnVisible) {
        String userId = SessionManager2.getUserId(account);
        if (iconAndBottomBtnVisible) {
            // Collecting needs a logged-in user and a movement id, and is not offered in preview.
            if (userId == null || movement.getMovementId() == null || preview) {
                iv_collect.setVisibility(View.GONE);
            } else {
                iv_collect.setVisibility(View.VISIBLE);
                if (movement.isCollected()) {
                    iv_collect.setImageResource(R.drawable.icon_detail_collect_down);
                } else {
                    iv_collect.setImageResource(R.drawable.icon_detail_collect_up);
                }
            }
        }
        if (movement instanceof DiscountMovement && ((DiscountMovement) movement).getSecKill()) {
            ll_countdown.setVisibility(View.VISIBLE);
            tv_origin_fee.setVisibility(View.GONE);
            tv_fee.setVisibility(View.GONE);
            // If the server time is within 30 seconds of the device clock, it is snapped to the
            // device clock; a larger gap keeps the server's value. For example, a server time 12
            // seconds ahead is replaced by now, while one 2 minutes ahead is kept.
            long l = ((DiscountMovement) movement).getServerTime() - System.currentTimeMillis();
            if (l < 30000 && l > -30000) {
                ((DiscountMovement) movement).setServerTime(System.currentTimeMillis());
            }
            updateCountdown((DiscountMovement) movement);
            // Restarting the chain here leaves only one pending tick, even when this method runs
            // repeatedly.
            countdownHandler.startTicking();
        } else {
            double min = 0, max = 0;
            // Preview builds the range from the intent movement's tickets. A zero value is
            // replaced by the next budget: budgets 0, 20 and 50 give min 20 and max 50.
            if (preview) {
                if (this.movement.getTickets() != null && !this.movement.getTickets().isEmpty()) {
                    for (MovementTicket ticket : this.movement.getTickets()) {
                        if (min == 0 || ticket.getBudget() < min) {
                            min = ticket.getBudget();
                        }
                        if (max == 0 || ticket.getBudget() > max) {
                            max = ticket.getBudget();
                        }
                    }
                }
            } else {
                min = movement.getBudget();
                max = movement.getMaxBudget();
            }

            // For example, min 10 and max 25 outside type 1 show "￥ 10.00 - 25.00". Type 1 shows
            // the "least" text for the minimum, with the original price text in tv_origin_fee.
            // Currency type 3 is shown as "HK$ ".
            if (min > 0 || max > 0) {
                StringBuffer sb = new StringBuffer();
                sb.append(movement.getCurrencyType() == 3 ? "HK$ " : "￥ ");
                if (type == 1){
                    StringBuffer sbuffer = new StringBuffer();
                    sbuffer.append(sb);
                    sb.append(getString(R.string.price_string_least, String.format("%.2f", min)));
                    tv_origin_fee.setVisibility(View.VISIBLE);
                    if (movement instanceof DiscountMovement){
                        String round = ((DiscountMovement) movement).getOriginalPriceText();
                        sbuffer.append(round);
                    }
                    tv_origin_fee.setText(sbuffer);
                }else {
                    sb.append(String.format("%.2f", min));
                    if (max > min) {
                        sb.append(" - ");
                        sb.append(String.format("%.2f", max));
                    }
                }
                tv_fee.setText(sb);
            } else if (type == 1){
                tv_fee.setText(getString(R.string.coupon_free));
                tv_origin_fee.setVisibility(View.VISIBLE);
                StringBuffer sb = new StringBuffer();
                sb.append( movement.getCurrencyType() == 3 ? "HK$ " : "￥ ");
                if (movement instanceof DiscountMovement){
                    String round = ((DiscountMovement) movement).getOriginalPriceText();
                    sb.append(round);
                }
                tv_origin_fee.setText(sb);
            }else {
                tv_fee.setText(getString(R.string.free_of_charge));
            }
        }
    }

    /**
     * Back navigation reads the result flags. Every other click works on currentMovement, so
     * actions use the freshest loaded data.
     */
    @OnClick({R.id.bt_left, R.id.bt_action, R.id.iv_collect, R.id.iv_share,
            R.id.tv_first, R.id.tv_second, R.id.tv_comment, R.id.tv_cancel, })
    public void onClick(View v) {
        int vid = v.getId();

        if (vid == R.id.bt_left) {
            // After a sign-up started from the ticket screen, that screen is closed too and a
            // dismiss event is posted. Its static lookup is wrapped so that a failure there cannot
            // block leaving.
            if (fromTicket && signedUp) {
                try {
                    Activity activity = MovementTicketActivity.getInstance();
                    if (activity != null) {
                        activity.finish();
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                EventPoster.getInstance().postDismiss();
                finish();
            } else if (openedForResult && stateChanged) {
                setResult(RESULT_OK);
            }
            finish();
        } else {
            final Movement movement = currentMovement();
            if (vid == R.id.bt_action) {
                // Every action needs a logged-in user. Preview only explains that it is a preview.
                if (!SessionManager2.hasUser(account)) {
                    AuthActions.promptLogin(mActivity);
                } else if (preview) {
                    ScreenUtils.showToast(mActivity, R.string.is_preview_mode);
                } else {
                    switch (actionState) {
                        // The publisher toggles whether the movement is shown. The label follows
                        // the updated status, where status 3 offers "show".
                        case ButtonStateCodes.STATE_TOGGLE_SHOW:
                            MovementCollectTask.start(this, movement, new MovementCollectTask.ToggleListener() {
                                @Override
                                public void onMovementUpdated(Movement m) {
                                    tv_action.setText(getString(m.getActivityStatus() == 3 ? R.string.i_bt_show : R.string.i_bt_hide));
                                }
                            });
                            break;

                        case ButtonStateCodes.STATE_SIGN_UP:
                            signUp();
                            break;

                        case ButtonStateCodes.STATE_CANCEL:
                            confirmCancelBuy();
                            break;

                        case ButtonStateCodes.STATE_REFUND:
                            DialogBuilder builder = new DialogBuilder(mActivity);
                            // Appends the publisher's phone number to the refund text and colours
                            // just that number, from the end of the fixed text to the end of the
                            // string.
                            Spannable spannable = new SpannableString(getString(R.string.apply_refund_dialog_content) + movement.getPublisherUserNumber());
                            spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.button_text_color_blue)), getString(R.string.apply_refund_dialog_content).length(), spannable.length(), 0);
                            builder.setSpannableMessage(spannable);
                            builder.setTitle("");
                            builder.setMessage(getString(R.string.apply_refund_dialog_bt));
                            builder.getDialog().setConfirmListener(new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onConfirm(ConfirmDialog dialog) {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_CALL);
                                    // Dials the publisher's number with a "+" in front.
                                    // currentMovement() is read again at confirm time.
                                    intent.setData(Uri.parse("tel:" + "+" + currentMovement().getPublisherUserNumber()));
                                    startActivity(intent);
                                    dialog.dismiss();

                                }
                            });
                            builder.show();
                            break;

                        case ButtonStateCodes.STATE_SELECT_TICKET:
                            // Goes on when a ticket is selected, or when the loaded list has no
                            // tickets at all. The panel is hidden at once, the footer is restored
                            // to the sign-up state, and the selected ticket and quantity go to
                            // SignUpWithTicketActivity.
                            if (ticketAdapter.getSelectedTicket() != null || (ticketData != null && (ticketData.getTicketList() == null || ticketData.getTicketList().isEmpty()))) {
                                ticketView.setVisibility(View.GONE);
                                actionState = ButtonStateCodes.STATE_SIGN_UP;
                                Movement m = currentMovement();
                                refreshMovement(m);
                                SignUpWithTicketActivity.start(mActivity, m, ticketAdapter.getSelectedTicket(), ticketCount);
                            }
                            break;

                        case ButtonStateCodes.STATE_REMIND:
                            if (currentMovement() instanceof DiscountMovement) {
                                DiscountMovement discountMovement = (DiscountMovement) currentMovement();
                                // A reminder only applies to discount movements. On success the
                                // task marks it subscribed and redraws the button.
                                new RemindSubscribeTask(this, discountMovement).execute(new Void[0]);
                            }
                            break;
                        case ButtonStateCodes.STATE_CHECK_TICKET:
                            if (fromTicket) {
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                MyJoinMovementActivity.startWithFlag(this, "TAB_DISCOUNT");
                            }
                    }
                    // Checked after the switch, so the select-ticket case, which has just set
                    // STATE_SIGN_UP, also marks the account's cached data for refresh.
                    if (actionState == ButtonStateCodes.STATE_REFUND || actionState == ButtonStateCodes.STATE_CANCEL || actionState == ButtonStateCodes.STATE_SIGN_UP) {
                        final String userId = SessionManager2.getUserId(account);
                        AccountStore.setNeedRefresh(mActivity, userId, true);
                    }
                }
            } else if (vid == R.id.iv_collect) {
                // The result comes back through onCollectChanged.
                CollectHelper.toggleCollect(this, movement, this);
            } else if (vid == R.id.iv_share) {
                if (!SessionManager2.hasUser(account)) {
                    AuthActions.promptLogin(this);
                } else {
                    SharePlatformActivity.shareMovement(mActivity, account, shareHelper.randomText(), movement, REQUEST_SHARE);
                }
            } else if (vid == R.id.tv_first) {
                selectTab(TAB_FIRST_TAG);
                currentTab = TAB_FIRST_TAG;
            } else if (vid == R.id.tv_second) {
                selectTab(TAB_SECOND_TAG);
                currentTab = TAB_SECOND_TAG;
            } else if (vid == R.id.tv_comment) {
                selectTab(TAB_COMMENT_TAG);
                currentTab = TAB_COMMENT_TAG;
            } else if (vid == R.id.tv_cancel) {
                confirmCancel();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SHARE && resultCode == RESULT_OK) {
            startActivityForResult(new Intent(this, ForwardActivity.class), REQUEST_FORWARD);
        } else if (requestCode == REQUEST_FORWARD && resultCode == RESULT_OK) {
            // The extras name the receiver: a user id and name, or a circle id when "group_chat"
            // is true.
            String usrId = data.getStringExtra("cloudconstant_userid");
            String usrName = data.getStringExtra("cloudconstant_name");
            boolean isGroup = data.getBooleanExtra("group_chat", false);
            new ShareMessageTask(this, usrId, usrName, isGroup).executeTask(new Void[0]);
        } else if (requestCode == REQUEST_REFRESH && resultCode == RESULT_OK) {
            reload(true);
        }
    }

    /**
     * Chooses the label, whether the button is enabled and the action, in order of priority:
     * preview, expired, status 2, own movement (show/hide toggle), and otherwise sign-up. Discount
     * movements then override the result with seckill and ticket-holder states. Last, the cancel
     * link is shown only to the publisher of a live movement.
     */
    private void updateActionButton(Movement movement) {
        int resId = 0;
        int sta = -1;
        String text = null;

        tv_seckill_origin.setVisibility(View.GONE);
        boolean active = true;
        if (preview) {
            resId = movement.getProductType() == 1 ? R.string.buy_now : R.string.sign_now;
            sta = ButtonStateCodes.STATE_SIGN_UP;
            text = getString(resId);
        } else if (movement.isExpired()) {
            resId = movement.getProductType() == 1 ? R.string.goods_expired : R.string.i_is_expired;
            active = false;
            text = getString(resId);
        } else if (movement.getActivityStatus() == 2) {
            resId = movement.getProductType() == 1 ? R.string.goods_expired : R.string.i_activity_status_2;
            active = false;
            text = getString(resId);

        } else if (movement.getPublisherUserId() != null && movement.getPublisherUserId().equals(SessionManager2.getUserId(account))) {
            resId = movement.getActivityStatus() == 3 ? R.string.i_bt_show : R.string.i_bt_hide;
            text = getString(resId);
            sta = ButtonStateCodes.STATE_TOGGLE_SHOW;
        } else {
            if (movement.getSignUpStatus() == 0) {
                if (movement instanceof DiscountMovement) {
                    // With a ticket total, the argument is the remaining count: a total of 100
                    // with 37 sign-ups formats 63 into the "less ticket" text.
                    int count = MovementViewHelper.getTotalTicketCount(movement);
                    if (count == 0) {
                        resId = R.string.coupon_buy_now;
                        text = getString(resId, count - movement.getSignUpNumber());
                    } else {
                        resId = R.string.coupon_less_ticket;
                        text = getString(resId, count - movement.getSignUpNumber());
                    }
                } else {
                    resId = movement.getProductType() == 1 ? R.string.buy_now : R.string.sign_now;
                    text = getString(resId);
                }
            } else {
                // A sign-up status other than 0 offers to buy or sign up again.
                text = getString(movement.getProductType() == 1 ? R.string.buy_again : R.string.sign_again);
            }
            // A full movement disables the button with a sold-out label but keeps STATE_SIGN_UP. A
            // closed movement then replaces the label with the ended text.
            if (movement.isFullSignUpNumber()) {
                active = false;
                text = getString(R.string.sold_out);
            }
            if (movement.isClosed()) {
                text = getString(R.string.end_movement);
                sta = ButtonStateCodes.STATE_SIGN_UP;
                active = false;
            } else {
                sta = ButtonStateCodes.STATE_SIGN_UP;
            }
        }

        if (movement instanceof DiscountMovement) {
            if (((DiscountMovement) movement).getSecKill()) {
                // Seckill windows are judged against the movement's server time, not the device
                // clock. Before the begin time the user can ask for a reminder, or sees the
                // subscribed label. During the window the label shows the seckill price and
                // tv_seckill_origin shows the original price. After the end time buying has ended.
                if (((DiscountMovement) movement).isExpired()) {
                    text = getString(R.string.end_movement);
                    active = false;
                } else if (!((DiscountMovement) movement).isClosed() && ((DiscountMovement) movement).getSeckillEndTime() >= ((DiscountMovement) movement).getServerTime()) {
                    if (((DiscountMovement) movement).isFullSignUpNumber()) {
                        active = false;
                        text = getString(R.string.sold_out);
                    } else if (((DiscountMovement) movement).getSignUpStatus() == 0 || ((DiscountMovement) movement).getSignUpStatus() == 1) {
                        if (((DiscountMovement) movement).getSeckillBeginTime() > ((DiscountMovement) movement).getServerTime()) {
                            if (((DiscountMovement) movement).getSubscribe()) {
                                text = getString(R.string.coupon_subscribed);
                                sta = ButtonStateCodes.STATE_SIGN_UP;
                                active = false;
                            } else {
                                sta = ButtonStateCodes.STATE_REMIND;
                                text = getString(R.string.coupon_remind_me);
                                active = true;
                            }
                        } else {
                            String s = MovementViewHelper.getPriceString(this, (DiscountMovement) movement);
                            text = s;
                            tv_seckill_origin.setVisibility(View.VISIBLE);
                            tv_seckill_origin.setText("￥" + ((DiscountMovement) movement).getOriginalPriceText());
                            sta = ButtonStateCodes.STATE_SIGN_UP;
                            active = true;
                        }
                    }
                } else {
                    active = false;
                    text = getString(R.string.coupon_buy_end);
                }
            }
            // A discount holder who has already signed up is sent to view the ticket, whatever the
            // seckill state.
            if (((DiscountMovement) movement).getSignUpStatus() == 1 && ((DiscountMovement) movement).hasSignUp()) {
                text = getString(R.string.coupon_check_ticket);
                sta = ButtonStateCodes.STATE_CHECK_TICKET;
                active = true;
            }
        }

        // The state is kept both in actionState, which onClick and onBackPressed read, and in the
        // button tag.
        actionState = sta;
        bt_action.setEnabled(active);
        tv_action.setText(text);
        bt_action.setTag(sta);
        // The cancel link needs a logged-in user who is the publisher, a movement that is not
        // expired and not in status 2, and no preview mode.
        if (!preview && SessionManager2.hasUser(account) && movement.getActivityStatus() != 2 && !movement.isExpired() && SessionManager2.getUserId(account).equals(movement.getPublisherUserId())) {
            tv_cancel.setVisibility(View.VISIBLE);
            line_sign.setVisibility(View.VISIBLE);
        } else {
            tv_cancel.setVisibility(View.GONE);
            line_sign.setVisibility(View.GONE);
        }
    }


    /**
     * Lets the publisher cancel the whole movement. On success it sets stateChanged, hides the
     * cancel link and reloads from the server. Error -403 gets a dedicated dialog that cannot be
     * dismissed; other failures go to RequestHelper.
     */
    private void confirmCancel() {
        DialogBuilder builder = new DialogBuilder(this);
        builder.setText(getString(R.string.movement_cancel_confirm));
        builder.show();
        builder.setTitle("");
        builder.getDialog().setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(ConfirmDialog dialog) {
                dialog.dismiss();
                ActivityApi.cancelActivity(mActivity, SessionManager2.getUserId(account), movement.getMovementId(), mainHandler,
                        new ResultCallback2() {
                            @Override
                            public void onResult(RequestResult r) {
                                if (null != r && r.isSuccess()) {
                                    stateChanged = true;
                                    // 清除取消按钮
                                    tv_cancel.setVisibility(View.GONE);
                                    line_sign.setVisibility(View.GONE);
                                    reload(true);
                                } else {
                                    if (r != null && r.getErrorNo() == -403) {
                                        DialogBuilder builder = new DialogBuilder(mActivity);
                                        builder.setText(getString(R.string.movement_cancel_fail_dialog_text));
                                        builder.makeNotCancelable();
                                        builder.setMessage(getString(R.string.i_knew));
                                        builder.show();
                                    } else {
                                        RequestHelper.showResultError(mActivity, r);
                                    }
                                }
                            }
                        });
            }
        });
    }

    /**
     * Cancels the current user's sign-up or purchase. The request uses the intent movement's id,
     * while the dialog texts and refund checks use the currentMovement captured when the dialog
     * opened.
     */
    private void confirmCancelBuy() {
        DialogBuilder builder = new DialogBuilder(this);
        final Movement movement = currentMovement();
        builder.setText(getString(movement.getProductType() == 1 ? R.string.movement_cancelbuy_confirm : R.string.movement_cancelsignup_confirm));
        builder.show();
        builder.setTitle("");
        builder.getDialog().setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(ConfirmDialog dialog) {
                dialog.dismiss();
                ActivityApi.cancelActivitySignUp(mActivity, SessionManager2.getUserId(account), MovementActivity.this.movement.getMovementId(), 0,
                        mainHandler, new ResultCallback2() {
                            @Override
                            public void onResult(RequestResult r) {
                                if (null != r && r.isSuccess()) {
                                    // Only online movements (value 0) with a payment price show
                                    // the refund notice after cancelling.
                                    if (movement.getOnlineOrTheLine()==0 && movement.hasPaymentPrice()) {
                                        DialogBuilder builder = new DialogBuilder(mActivity);
                                        builder.setText(getString(movement.getProductType() == 1 ? R.string.movement_goods_refund_dialog_text : R.string.movement_refund_dialog_text));
                                        builder.makeNotCancelable();
                                        builder.setMessage(getString(R.string.i_knew));
                                        builder.show();
                                    }

                                    stateChanged = true;
                                    signedUp = true;
                                    reload(true);
                                } else {
                                    RequestHelper.showResultError(mActivity, r);
                                }
                            }
                        });
            }
        });
    }

    @Override
    public void onCollectChanged(Movement movement, int type, CollectionStatus cls) {
        Movement m = this.movement;
        m.setCollected(cls.isCollected());
        m.setCollectionTimes(cls.getCollectionTimes());
        if (savedMovement != null) {
            m = savedMovement;
            m.setCollected(cls.isCollected());
            m.setCollectionTimes(cls.getCollectionTimes());
        }
        if (savedMovementInfo != null) {
            m = savedMovementInfo.getMovement();
            m.setCollected(cls.isCollected());
            m.setCollectionTimes(cls.getCollectionTimes());
        }
        showMovement(m);
    }

    /**
     * Locks pager swiping and swaps the tab strip for the plain title; hideTitle undoes both.
     */
    public void showTitle() {
        mViewPager.setNoScroll(true);
        ll_title.setVisibility(View.GONE);
        tv_title.setVisibility(View.VISIBLE);
    }

    public void hideTitle() {
        mViewPager.setNoScroll(false);
        ll_title.setVisibility(View.VISIBLE);
        tv_title.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        if (actionState == ButtonStateCodes.STATE_SELECT_TICKET) {
            hideTicketPanel();
            actionState = ButtonStateCodes.STATE_SIGN_UP;
            refreshMovement(currentMovement());
        } else if (fromTicket && signedUp) {
            try {
                Activity activity = MovementTicketActivity.getInstance();
                if (activity != null) {
                    activity.finish();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            EventPoster.getInstance().postDismiss();
            finish();
        } else if (openedForResult && stateChanged) {
            setResult(RESULT_OK);
            finish();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Starting page, replaced in onCreate when the screen is opened for comments.
     */
    private String currentTab = TAB_FIRST_TAG;

    /**
     * Every page gets the same arguments: the intent movement and any loaded copies under their
     * own keys, plus the preview flag. Only the class differs; any tag other than the second or
     * comment tag yields the detail page.
     */
    private BaseFragment2 createTabFragment(String type) {
        BaseFragment2 fragment;
        Bundle bundle = new Bundle();
        if (movement != null) {
            bundle.putParcelable("constant_data", movement);
        }
        if (savedMovement != null) {
            bundle.putParcelable("cloudconstant_data", savedMovement);
        }
        if (savedMovementInfo != null) {
            bundle.putParcelable("cloudconstant_listdata", savedMovementInfo);
        }
        bundle.putBoolean(PREVIEW_EXTRA_KEY, preview);
        if (type.equals(TAB_SECOND_TAG)) {
            fragment = new MovementDetailDescTabFragment();
        } else if (type.equals(TAB_COMMENT_TAG)) {
            fragment = new MovementCommentFragment();
        } else {
            fragment = new MovementDetailMainTabFragment();
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns the prebuilt instances instead of creating new ones, so the apply methods update the
     * same fragments the pager shows.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return detailTabFragment;
            } else if (position == 1) {
                return tabSecondFragment;
            } else {
                return commentTabFragment;
            }
        }

        @Override
        public int getCount() {
            return TAB_COUNT;
        }
    }

    private Session account;

    /**
     * From API 11, the load runs on the shared BackgroundExecutor instead of the default executor
     * of AsyncTask.
     */
    private void fetchMovement(Movement movement, boolean fetchFromCache, boolean fetchServerData) {
        if (Build.VERSION.SDK_INT >= 11) {
            new MovementLoadTask(this, account, movement, fetchFromCache, fetchServerData).executeOnExecutor(BackgroundExecutor.getExecutor(), new Void[0]);
        } else {
            new MovementLoadTask(this, account, movement, fetchFromCache, fetchServerData).execute(new Void[0]);
        }
    }

    /**
     * Stores the loaded info so currentMovement prefers it, redraws the header and button, and
     * passes the info to each attached page.
     */
    private void applyMovementInfo(MovementInfo movementInfo) {
        this.savedMovementInfo = movementInfo;
        showMovement(movementInfo.getMovement());
        updateActionButton(movementInfo.getMovement());
        if (detailTabFragment != null && detailTabFragment.isAdded()) {
            detailTabFragment.setMovementInfo(movementInfo);
        }
        if (tabSecondFragment != null && tabSecondFragment.isAdded()) {
            tabSecondFragment.showMovementInfo(movementInfo);
        }
        if (commentTabFragment != null && commentTabFragment.isAdded()) {
            commentTabFragment.setMovementInfo(movementInfo);
        }
    }

    /**
     * Same as applyMovementInfo, for a bare movement from cache or from the discount endpoint.
     */
    private void applySavedMovement(Movement savedMovement) {
        this.savedMovement = savedMovement;
        showMovement(this.savedMovement);
        updateActionButton(this.savedMovement);
        if (detailTabFragment != null && detailTabFragment.isAdded()) {
            detailTabFragment.setMovement(this.savedMovement);
        }
        if (tabSecondFragment != null && tabSecondFragment.isAdded()) {
            tabSecondFragment.showMovement(this.savedMovement);
        }
        if (commentTabFragment != null && commentTabFragment.isAdded()) {
            commentTabFragment.setCloudMovement(this.savedMovement);
        }
    }

    /**
     * Runs after every load, whether it succeeded or not. It resets the detail page and, in quick
     * sign mode, starts signUp again.
     */
    private void refreshAfterLoad() {
        if (detailTabFragment != null && detailTabFragment.isAdded()) {
            detailTabFragment.resetDetails();
        }
        if (quickSign) {
            signUp();
        }
    }

    /**
     * Sends the movement as a chat message to the user or circle picked in ForwardActivity. On
     * success it opens that conversation.
     */
    private class ShareMessageTask extends BaseAsyncTask {
        private final String userId;
        private final String userName;
        private final boolean groupChat;

        @Override
        protected Object runInBackground(Object[] params) {
            return sendShareMessage((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onShareResult((SendResult) result);
        }

        public ShareMessageTask(Context activity, String usrId, String usrName, boolean isGroup) {
            super(activity);
            this.userId = usrId;
            this.userName = usrName;
            this.groupChat = isGroup;
        }

        /**
         * Code 200 counts as sent. The message is then written to the local unread store as a
         * group or private message. For a group, the circle is looked up in local contacts first,
         * then through CircleApi, and attached to the result for onShareResult. Any exception
         * gives a null result, so no chat is opened.
         */
        protected SendResult sendShareMessage(Void... arg0) {
            SendResult status = null;
            try {
                XMPPMessageWapper messageWapper = buildShareMessage(userId, userName, groupChat);
                status = sendMessage(messageWapper);
                if (status != null && status.getCode() == 200) {
                    User user = SessionManager2.getUser(account);
                    if (groupChat) {
                        UnreadCountStore.saveGroupMessage(MovementActivity.this, account, user.getUserId(), null,
                                messageWapper, userId, userName);
                    } else {
                        UnreadCountStore.saveChatMessage(MovementActivity.this, account, user
                                .getUserId(), null, messageWapper, 0, userName);
                    }
                    if (groupChat) {
                        CircleInfo c = ContactDataHelper.getCircleInfo(MovementActivity.this, account, userId);
                        if (c == null) {
                            c = CircleApi.getCircleInfo(MovementActivity.this, user.getUserId(), userId);
                        }
                        status.setExtra(c);
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
                status = null;
            }
            return status;
        }

        protected void onShareResult(SendResult result) {
            super.onPostExecute(result);
            // A group chat opens only if a circle was found; a private chat opens with the id and
            // name returned by the picker.
            if (result != null && result.getCode() == 200) {
                if (groupChat) {
                    CircleInfo c = (CircleInfo) result.getExtra();
                    if (c != null) {
                        SessionManager.openCircleChat(MovementActivity.this, c);
                    }
                } else {
                    SessionManager.openChat(MovementActivity.this, userId, userName);
                }
            }
        }
    }

    private SendResult sendMessage(XMPPMessageWapper messageWapper) throws Exception {
        return ContactSync.sendMessage(this, messageWapper);
    }

    /**
     * Builds an outgoing message from the logged-in user. Its body is the JSON that
     * currentMovement writes, and its message type is "activityShare". For a group, the receiver
     * id is also used as the circle id.
     */
    private XMPPMessageWapper buildShareMessage(String userId, String userName,
                                                boolean groupChat) throws JSONException {
        Date date = new Date();
        XMPPMessageWapper messageWapper = new XMPPMessageWapper(
                IXMPPMessage.Direction.OUT, date);
        messageWapper.getXmppMessage().setCreateTime(date);
        User user = SessionManager2.getUser(account);
        messageWapper.getXmppMessage().setFromId(user.getUserId());
        messageWapper.getXmppMessage().setSenderName(user.getUserName());

        messageWapper.getXmppMessage().setVip(user.isVip());
        messageWapper.getXmppMessage().setSenderIconUrl(user.getUserIconUrlSmall());

        messageWapper.getXmppMessage().setReceiver(userId);
        messageWapper.getXmppMessage().setReceiverName(userName);
        if (groupChat) {
            messageWapper.getXmppMessage().setKind(
                    IXMPPMessage.MessageKind.GROUPSEND);
            messageWapper.getXmppMessage().setCircleId(userId);
        } else {
            messageWapper.getXmppMessage().setKind(IXMPPMessage.MessageKind.NORMAL);
        }
        Movement movement = currentMovement();
        JSONObject json = new JSONObject();
        movement.writeToJson(json);
        String content = json.toString();
        messageWapper.getXmppMessage().setBody(content);
        messageWapper.getXmppMessage().setFileType(IXMPPMessage.FileType.MESSAGE);
        messageWapper.getXmppMessage().setTitle(movement.getTitle());
        messageWapper.getXmppMessage().setMessageType("activityShare");
        // The wrapper is already marked as sent when built; sendMessage and the stores then
        // receive it in that state.
        messageWapper.setSendStatus(AudioFileHelper.SendStatus.SENDED);
        return messageWapper;
    }

    private int screenWidth;
    //Tab线宽
    private int tabLineWidth;

    /**
     * Measures the screen width for the scroll math in onPageScrolled. The indicator is 60dp wide
     * for English and 50dp for other languages, matching the width of the tab titles.
     */
    private void setupTabLine() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        if (Language.fromContext(this) == Language.EN) {
            tabLineWidth = ScreenUtils.dpToPx(getApplicationContext(), 60); //设置TAB线的宽度
        } else {
            tabLineWidth = ScreenUtils.dpToPx(getApplicationContext(), 50); //设置TAB线的宽度
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv_tab_line.getLayoutParams();
        lp.width = tabLineWidth;
        iv_tab_line.setLayoutParams(lp);
    }

    /**
     * -1 until updateActionButton runs; it matches none of the codes in ButtonStateCodes.
     */
    private int actionState = -1;

    /**
     * Splits the tickets into online (value 0) and offline lists, keeping the order set by
     * TicketComparator. Each ticket's sign-up limit field receives the currency type, which
     * updateTicketPrice reads to choose "HK$ " for 3.
     */
    private void applyTicketData(MovementTicketData data) {
        ticketData = data;
        allTickets.clear();
        onlineTickets.clear();
        offlineTickets.clear();
        if (ticketData.getTicketList() != null) {
            allTickets.addAll(data.getTicketList());
            for (MovementTicket mTicket : allTickets) { //将数据添加到线上线下票的集合
                if (mTicket.getOnlineOrTheLine() == 0) { //线上票
                    onlineTickets.add(mTicket);
                } else { //线下票
                    offlineTickets.add(mTicket);
                }
                mTicket.setSignUpLimit(data.getCurrencyType());
            }

        }
        for (int i = 0; i < allTickets.size(); i++) {
            MovementTicket ticket = allTickets.get(i);
            ticket.setSignUpLimit(data.getCurrencyType());
        }
    }

    private void updateTicketPrice(MovementTicket ticket) {
        if (ticket != null && ticket.getCountLimit() > 0) {
            // The remaining count subtracts both real and initial sign-ups: a limit of 50 with 12
            // and 3 shows 35 left.
            int leave = ticket.getCountLimit() - ticket.getSignUpNumber() - ticket.getInitSignUpNumber();
            ticketLeaveText.setText(getString(R.string.ticket_leave, leave));
        } else {
            ticketLeaveText.setText("");
        }
        // BigDecimal keeps the displayed total exact: "12.50" times 3 shows "37.50". With no
        // ticket, the movement's budget text is used. A zero total shows the free label for the
        // current type.
        BigDecimal price = new BigDecimal(ticket != null ? ticket.formatBudget() : currentMovement().getBudgetText());
        price = price.multiply(new BigDecimal(ticketCount));
        if (price.compareTo(BigDecimal.ZERO) == 0) {
            tv_fee.setText(getString(type==1 ? R.string.coupon_free : R.string.free_of_charge));
        } else {
            StringBuffer sb = new StringBuffer();
            if (ticket != null && ticket.getSignUpLimit() == 3) {
                sb.append("HK$ ");
            } else {
                sb.append("￥ ");
            }
            sb.append(price.toString());
            tv_fee.setText(sb);
        }
        // The original price is hidden once a per-ticket total is shown.
        tv_origin_fee.setVisibility(View.GONE);
    }

    private int maxListHeight;

    private CountdownHandler countdownHandler;

    /**
     * Inflates the panel on first use. The ViewStub is only read while ticketView is null, because
     * after inflation its id no longer resolves. Each opening resets the quantity to 1, preselects
     * a ticket, slides the panel in and turns the button into "next step".
     */
    private void showTicketPanel() {
        ViewStub vs = (ViewStub) findViewById(R.id.viewstub_ticket);
        if (ticketView == null) {
            ticketView = vs.inflate();
            ticketListView = (ListView) ticketView.findViewById(R.id.listview);
            ticketOfflineTab = (TextView) ticketView.findViewById(R.id.tv_ticket_type_offline);
            ticketOnlineTab = (TextView) ticketView.findViewById(R.id.tv_ticket_type_online);
            closeTicketTab = (TextView) ticketView.findViewById(R.id.tv_close2);
            ticketCountText = (TextView) ticketView.findViewById(R.id.tv_count);
            ticketLeaveText = (TextView) ticketView.findViewById(R.id.tv_leave);
            ticketTypeLayout = ticketView.findViewById(R.id.rl_choose_ticket_type);
            ticketView.setOnClickListener(ticketClickListener);
            ticketView.findViewById(R.id.iv_minus).setOnClickListener(ticketClickListener);
            ticketView.findViewById(R.id.iv_plus).setOnClickListener(ticketClickListener);
            ticketView.findViewById(R.id.tv_close).setOnClickListener(ticketClickListener);
            ticketOfflineTab.setOnClickListener(ticketClickListener);
            ticketOnlineTab.setOnClickListener(ticketClickListener);
            closeTicketTab.setOnClickListener(ticketClickListener);
            ticketListView.setAdapter(ticketAdapter);
            initAnimations();
        }
        tv_seckill_origin.setVisibility(View.GONE);
        ticketCount = 1;
        ticketCountText.setText(String.valueOf(ticketCount));
        selectDefaultTicket();
        ticketView.setVisibility(View.VISIBLE);
        ticketView.findViewById(R.id.ll_ticket).startAnimation(slideInAnimation);
        actionState = ButtonStateCodes.STATE_SELECT_TICKET;
        tv_action.setText(getString(R.string.next_step));
        // Discount movements keep the share icon's space (INVISIBLE) while the panel is open;
        // other movements give it up (GONE).
        if (currentMovement() instanceof DiscountMovement) {
            iv_share.setVisibility(View.INVISIBLE);
        } else {
            iv_share.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the panel's controls. Close restores the sign-up footer. The type tabs refill
     * selectedTickets and preselect the first bookable ticket. Minus and plus change the quantity
     * and re-price.
     */
    private final View.OnClickListener ticketClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_close://关闭
                case R.id.tv_close2: //关闭按钮
                    hideTicketPanel();
                    actionState = ButtonStateCodes.STATE_SIGN_UP;
                    Movement m = currentMovement();
                    refreshMovement(m);
                    break;
                case R.id.tv_ticket_type_online: //显示线上票
                    // Ignored when the tab is already selected. The selected state is switched
                    // only when both tabs are visible, that is, when both kinds exist.
                    if (!ticketOnlineTab.isSelected()) {
                        if (ticketOfflineTab.getVisibility() == View.VISIBLE) {
                            ticketOfflineTab.setSelected(false);
                            ticketOnlineTab.setSelected(true);
                        }
                        selectedTickets.clear();
                        selectedTickets.addAll(onlineTickets);
                        for (MovementTicket ticket : selectedTickets) {
                            if (MovementViewHelper.isTicketBookable(account, ticket)) {
                                ticketAdapter.selectTicket(ticket);
                                break;
                            }
                        }
                        ticketAdapter.notifyDataSetChanged();
                        fitListHeight(ticketListView);
                    }
                    break;
                case R.id.tv_ticket_type_offline: //显示线下票
                    if (!ticketOfflineTab.isSelected()) {
                        if (ticketOnlineTab.getVisibility() == View.VISIBLE) {
                            ticketOfflineTab.setSelected(true);
                            ticketOnlineTab.setSelected(false);
                        }
                        selectedTickets.clear();
                        selectedTickets.addAll(offlineTickets);
                        for (MovementTicket ticket : selectedTickets) {
                            if (MovementViewHelper.isTicketBookable(account, ticket)) {
                                ticketAdapter.selectTicket(ticket);
                                break;
                            }
                        }
                        ticketAdapter.notifyDataSetChanged();
                        fitListHeight(ticketListView);
                    }
                    break;
                case R.id.iv_minus: //减号
                    MovementTicket mTicket = ticketAdapter.getSelectedTicket();
                    // The quantity never goes below 1, but the price is recomputed on every press.
                    if (ticketCount > 1) {
                        --ticketCount;
                        ticketCountText.setText(String.valueOf(ticketCount));
                    }
                    updateTicketPrice(mTicket);
                    break;
                case R.id.iv_plus: //加号
                    mTicket = ticketAdapter.getSelectedTicket();
                    // With a limit, the quantity is capped at the limit minus sign-ups: a limit of
                    // 10 with 8 sign-ups allows at most 2. Without a limit, or with no selected
                    // ticket, it grows freely.
                    if (mTicket != null && mTicket.getCountLimit() > 0) {
                        int count = mTicket.getCountLimit() - mTicket.getSignUpNumber();
                        if (ticketCount < count) {
                            ++ticketCount;
                            ticketCountText.setText(String.valueOf(ticketCount));
                        }
                    } else {
                        ++ticketCount;
                        ticketCountText.setText(String.valueOf(ticketCount));
                    }
                    updateTicketPrice(mTicket);
                    break;
            }

        }
    };

    /**
     * Starts the slide-out. The listener set in initAnimations sets the panel to GONE when the
     * slide ends, so callers change actionState before the panel has disappeared.
     */
    private void hideTicketPanel() {
        ticketView.findViewById(R.id.ll_ticket).startAnimation(slideOutAnimation);
    }

    /**
     * Restores the footer after the panel closes: the button state, the share icon and the price
     * area. The collect icon is left as it is.
     */
    private void refreshMovement(Movement movement) {
        updateActionButton(movement);
        iv_share.setVisibility(View.VISIBLE);
        updateMovementView(movement, false);
    }

    private Animation slideInAnimation;
    private Animation slideOutAnimation;

    /**
     * Loads each animation once. The slide-out listener needs ticketView, which exists because
     * this runs only after inflation.
     */
    private void initAnimations() {
        if (slideInAnimation == null) {
            slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
        }
        if (slideOutAnimation == null) {
            slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
            slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    ticketView.setVisibility(View.GONE);
                }
            });
        }
    }


    /**
     * Preselects the first bookable ticket across all tickets. The online list is shown when there
     * are online tickets and MovementViewHelper.areTicketsBookable accepts them; otherwise the offline
     * list is shown if there is one. When only one kind exists, the other tab is hidden and the
     * remaining one is colored black. With no tickets at all the type tabs and the list are hidden
     * and only the close button stays.
     */
    private void selectDefaultTicket() {
        if (allTickets.isEmpty()) { //allTickets: 所有的票
            ticketTypeLayout.setVisibility(View.GONE);
            ticketListView.setVisibility(View.GONE);
            closeTicketTab.setVisibility(View.VISIBLE);
        } else {
            for (MovementTicket ticket : allTickets) {
                if (MovementViewHelper.isTicketBookable(account, ticket)) {
                    ticketAdapter.selectTicket(ticket);
                    break;
                }
            }
            boolean needShowOnLine = false;
            if (!onlineTickets.isEmpty()) { //如果有线上票
                selectedTickets.clear();
                selectedTickets.addAll(onlineTickets);
                if (offlineTickets.isEmpty()) { //没有线下票
                    ticketOnlineTab.setTextColor(getResources().getColor(R.color.text_color_black));
                    ticketOfflineTab.setVisibility(View.GONE);
                } else {
                    ticketOnlineTab.setSelected(true);
                    ticketOfflineTab.setSelected(false);
                }
                // If online tickets exist but none can be booked, the method falls through to the
                // offline list. When there are no offline tickets, the list keeps showing the
                // online ones already placed in selectedTickets.
                if (MovementViewHelper.areTicketsBookable(account, onlineTickets)) {
                    ticketAdapter.notifyDataSetChanged();
                    fitListHeight(ticketListView);
                    needShowOnLine = true;
                }
            }
            if (!needShowOnLine) { //显示线下票
                if (!offlineTickets.isEmpty()) {
                    if (!onlineTickets.isEmpty()) { //有线下票，需要添加切换线上线下票的文字
                        ticketOfflineTab.setSelected(true);
                        ticketOnlineTab.setSelected(false);
                    } else { //没有线上票
                        ticketOfflineTab.setTextColor(getResources().getColor(R.color.text_color_black));
                        ticketOnlineTab.setVisibility(View.GONE);
                    }

                    selectedTickets.clear();
                    selectedTickets.addAll(offlineTickets);
                }
                ticketAdapter.notifyDataSetChanged();
                fitListHeight(ticketListView);
            }
        }
    }


    /**
     * Gives the list its content height so it can sit inside the panel without its own scroll
     * range, up to maxListHeight. Each row is measured unconstrained and dividers are added
     * between rows: 4 rows of 120px with 2px dividers give 486px, then the cap applies.
     */
    public void fitListHeight(ListView list) {
        ListAdapter listAdapter = list.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, list);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = list.getLayoutParams();
        totalHeight = totalHeight + (list.getDividerHeight() * (listAdapter.getCount() - 1));
        params.height = totalHeight > maxListHeight ? maxListHeight : totalHeight;
        list.setLayoutParams(params);
    }

    /**
     * Package-visible static reference to the live screen, set in onCreate and cleared in
     * onDestroy.
     */
    static MovementActivity current;

    /**
     * Sign-up proceeds only if the intent movement is not yet signed up and MovementViewHelper
     * accepts currentMovement as bookable. The ticket task then opens the panel.
     */
    private void signUp() {
        if (movement.getSignUpStatus() == 0 && MovementViewHelper.isBookable(this.account, currentMovement())) {
            new TicketDataTask(this, movement).executeTask(new Void[0]);
        } else {
            ScreenUtils.showToast(mActivity, R.string.movement_cant_sign);
        }
    }

    /**
     * selectedTickets is the adapter's backing list and always holds either the online or the
     * offline subset. allTickets is used for the default selection and the empty check.
     */
    private final List<MovementTicket> allTickets = new ArrayList<MovementTicket>(); //所有的票,列表中只显示线上或者线下的票
    private final List<MovementTicket> selectedTickets = new ArrayList<MovementTicket>();
    private final List<MovementTicket> onlineTickets = new ArrayList<MovementTicket>(); //所有的线上票
    private final List<MovementTicket> offlineTickets = new ArrayList<MovementTicket>();

    /**
     * Advances the movement's own server time by one second per tick instead of reading a clock,
     * so the countdown moves in step with the handler. It always returns true, so the handler
     * schedules the next tick. The action button is re-evaluated only while the ticket panel is
     * not inflated or is hidden, so an open panel's "next step" text is not overwritten.
     */
    private boolean tickCountdown() {
        if (currentMovement() instanceof DiscountMovement) {
            DiscountMovement mCurrentMovement = (DiscountMovement) currentMovement();
            Date date = new Date(mCurrentMovement.getServerTime());
            Calendar calender = Calendar.getInstance();
            calender.setTime(date);
            calender.add(Calendar.SECOND, 1);
            date = calender.getTime();
            mCurrentMovement.setServerTime(date.getTime());
            updateCountdown((DiscountMovement) mCurrentMovement);
            if (ticketView == null || ticketView.getVisibility() != View.VISIBLE) {
                updateActionButton(mCurrentMovement);
            }

        }
        return true;
    }

    /**
     * Counts down to the seckill start before the window opens, and to its end during the window.
     * At the end, or once expired, it shows zeros and stops ticking. For example, 90,061,000 ms
     * remaining shows 01 day, 01 hour, 01 min, 01 sec.
     */
    private void updateCountdown(DiscountMovement mCurrentMovement) {
        long mServerTime = mCurrentMovement.getServerTime();
        if (mCurrentMovement.isExpired() || mServerTime > mCurrentMovement.getSeckillEndTime()) {
            tv_countdown_day.setText("00");
            tv_countdown_hour.setText("00");
            tv_countdown_min.setText("00");
            tv_countdown_sec.setText("00");
            tv_countdown_status.setText(getString(R.string.coupon_seckill_end_tips));
            countdownHandler.stopTicking();
        } else {
            long after = 0L;
            if (mCurrentMovement.getSeckillBeginTime() > mServerTime) {
                after = mCurrentMovement.getSeckillBeginTime() - mServerTime;
            } else {
                after = mCurrentMovement.getSeckillEndTime() - mServerTime;
            }

            long day = after / (1000 * 60 * 60 * 24); // 天
            long hour = (after - day * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60); // 小时
            long min = (after - day * (1000 * 60 * 60 * 24) - hour * (1000 * 60 * 60)) / (1000 * 60);// 分钟
            long sec = (after - day * (1000 * 60 * 60 * 24) - hour * (1000 * 60 * 60) - min * (1000 * 60)) / 1000;// 秒

            tv_countdown_day.setText(formatTwoDigits(day));
            tv_countdown_hour.setText(formatTwoDigits(hour));
            tv_countdown_min.setText(formatTwoDigits(min));
            tv_countdown_sec.setText(formatTwoDigits(sec));
            tv_countdown_status.setText(getString(mCurrentMovement.getSeckillBeginTime() > mServerTime ? R.string.coupon_seckill_start_tips : R.string.coupon_seckill_end_tips));
            tv_countdown_status.setText(getString(mCurrentMovement.getSeckillBeginTime() > mServerTime ? R.string.coupon_seckill_start_tips : R.string.coupon_seckill_end_tips));
        }
    }

    /**
     * Pads to at least two digits: 7 becomes "07", and 123 stays "123".
     */
    private String formatTwoDigits(long value) {
        String ret = String.valueOf(value);
        if (ret.length() == 1) {
            ret = "0" + ret;
        }
        return ret;
    }

    /**
     * Holds the activity through a WeakReference so queued ticks do not keep a finished screen
     * alive. At most one TICK_WHAT message is pending: startTicking clears any pending tick first,
     * and each handled tick queues the next one a second later while tickCountdown returns true.
     */
    private static class CountdownHandler extends Handler {
        private static final int TICK_WHAT = 1;
        private final WeakReference<MovementActivity> activityRef;

        public CountdownHandler(MovementActivity activity) {
            activityRef = new WeakReference<MovementActivity>(activity);
        }

        public void startTicking() {
            if (this.hasMessages(TICK_WHAT)) {
                this.removeMessages(TICK_WHAT);
            }
            this.sendMessageDelayed(this.obtainMessage(TICK_WHAT), DateUtils.SECOND_IN_MILLIS);
        }

        public void stopTicking() {
            if (this.hasMessages(TICK_WHAT)) {
                this.removeMessages(TICK_WHAT);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // A collected activity ends the chain, because nothing schedules the next tick.
            MovementActivity activity = activityRef.get();
            if (activity != null) {
                if (msg.what == TICK_WHAT) {
                    if (activity.tickCountdown()) {
                        this.sendMessageDelayed(this.obtainMessage(TICK_WHAT), DateUtils.SECOND_IN_MILLIS);
                    }
                }
            }
        }
    }

    /**
     * Subscribes the user to the seckill start reminder for one discount movement.
     */
    private class RemindSubscribeTask extends BaseAsyncTask {

        private final DiscountMovement movement;

        @Override
        protected Object runInBackground(Object[] params) {
            return requestRemind((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onRemindResult((RequestResult) result);
        }

        public RemindSubscribeTask(Context context, DiscountMovement movement) {
            super(context);
            this.movement = movement;
        }

        protected RequestResult requestRemind(Void[] data) {
            String userId = SessionManager2.getUserId(account);
            // The movement id must be numeric, because Integer.parseInt throws on any other value.
            return DiscountApi.setSeckillClock(mActivity, Integer.parseInt(movement.getMovementId()), userId);
        }


        protected void onRemindResult(RequestResult response) {
            super.onPostExecute(response);
            if (response != null && response.isSuccess()) {
                // Marking it subscribed makes updateActionButton show the disabled subscribed
                // label while the seckill has not begun.
                movement.setSubscribe(true);
                updateActionButton(movement);
            }
        }
    }

    /**
     * Sorts by the online-or-offline value first, so online (0) comes before other values, then by
     * ascending ticket id. For example, (1, id 3), (0, id 9), (0, id 2) sorts to (0, 2), (0, 9),
     * (1, 3).
     */
    private static class TicketComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareTickets((MovementTicket) lhs, (MovementTicket) rhs);
        }

        public int compareTickets(MovementTicket lhs, MovementTicket rhs) {
            if (lhs.getOnlineOrTheLine() < rhs.getOnlineOrTheLine()) return -1;
            if (lhs.getOnlineOrTheLine() > rhs.getOnlineOrTheLine()) return 1;
            if (lhs.getTicketId() < rhs.getTicketId()) return -1;
            if (lhs.getTicketId() > rhs.getTicketId()) return 1;
            return 0;
        }
    }

    /**
     * Fetches and sorts the ticket list in the background and publishes it as progress before
     * returning, so applyTicketData fills the lists before showTicketPanel reads them.
     */
    private class TicketDataTask extends BaseAsyncTask {

        private final Activity activity;
        private final Movement movement;

        @Override
        protected Object runInBackground(Object[] params) {
            return loadTicketData((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onTicketDataResult((RequestResult) result);
        }

        public TicketDataTask(Activity activity, Movement movement) {
            super(activity);
            this.activity = activity;
            this.movement = movement;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
            MovementTicketData data = (MovementTicketData) values[0];
            applyTicketData(data);
        }

        protected void onTicketDataResult(RequestResult response) {
            super.onPostExecute(response);
            if (response != null && response.isSuccess()) {
                showTicketPanel();
            } else {
                RequestHelper.showResultError(activity, response);
            }
        }

        protected RequestResult loadTicketData(Void... data) {
            RequestResult response = LevelRankApi.getActivityTicketList(activity, movement.getMovementId());
            if (response != null && response.isSuccess()) {
                MovementTicketData ticketData = (MovementTicketData) response.getData();
                // Sorts in place, so applyTicketData's split keeps this order within each list.
                if (ticketData.getTicketList() != null && !ticketData.getTicketList().isEmpty()) {
                    Collections.sort(ticketData.getTicketList(), new TicketComparator());
                }
                publishProgress(ticketData);
            }
            return response;
        }
    }

    /**
     * Loads the movement in the background and publishes each result as progress, so the apply
     * methods run on the UI thread as soon as each result arrives.
     */
    private class MovementLoadTask extends AsyncTask {
        private final MovementActivity activity;
        private final Movement movement;
        private final Session account;
        private final boolean fetchInfo;
        private final boolean useCache;

        @Override
        protected Object doInBackground(Object[] params) {
            return loadMovement((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onLoadResult((RequestResult) result);
        }

        public MovementLoadTask(MovementActivity activity, Session account, Movement movement, boolean cache, boolean fetchInfo) {
            this.activity = activity;
            this.movement = movement;
            this.account = account;
            this.fetchInfo = fetchInfo;
            this.useCache = cache;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
            Object value = values[0];
            // Dispatches on the published type: a bare movement goes to applySavedMovement, detail
            // info goes to applyMovementInfo, and circle info has no effect.
            if (value instanceof Movement) {
                applySavedMovement((Movement) value);
            } else if (value instanceof CircleInfo) {
            } else if (value instanceof MovementInfo) {
                applyMovementInfo((MovementInfo) value);
            } else if (value instanceof DiscountMovement) {
                applySavedMovement((Movement) value);
            }
        }

        protected RequestResult loadMovement(Void... data) {
            RequestResult response = null;
            String accountId = SessionManager2.getUserId(account);

            // Cache mode publishes the stored movement only for a logged-in user and makes no
            // request, so the returned response stays null.
            if (useCache && movement.getMovementId() != null) {
                Movement mov = DataMigration.getCachedMovement(activity, accountId, movement.getMovementId());
                if (accountId != null) {
                    publishProgress(mov);
                }
                if (movement.getCircleId() != null) {
                }
            } else {
                // The extra detail request runs first, and its data is published before the main
                // detail request.
                if (fetchInfo) {
                    response = ActivityApi.loadActivityDetail(activity, accountId, movement.getMovementId());
                    if (response != null && response.isSuccess()) {
                        publishProgress(response.getData());
                    }
                }
                // The discount endpoint takes a numeric id, so parseInt applies here too; its data
                // is published as a movement.
                if (type == 1){
                    response = DiscountApi.getActivityDetail(activity, Integer.parseInt(movement.getMovementId()), accountId);
                    if (response != null && response.isSuccess()) {
                        publishProgress(response.getData());
                    }
                }else {
                    // Ordinary movements publish the full info, store the movement locally through
                    // MessageStore, and post it through EventPoster so other screens see the
                    // update.
                    response = ActivityApi.getActivityDetail(activity, accountId, movement.getMovementId());
                    if (response != null && response.isSuccess()) {
                        MovementInfo movementInfo = (MovementInfo) response.getData();
                        publishProgress(movementInfo);
                        MessageStore.saveMovement(activity, accountId, movementInfo.getMovement());

                        EventPoster.getInstance().postMovement(movementInfo.getMovement());
                    }
                }
            }
            return response;
        }

        /**
         * Runs refreshAfterLoad on success and on failure alike. The response is passed to
         * RequestHelper only outside cache mode.
         */
        protected void onLoadResult(RequestResult response) {
            super.onPostExecute(response);
            refreshAfterLoad();
            if (!useCache) {
                RequestHelper.showResultError(activity, response);
            }
        }
    }

}
