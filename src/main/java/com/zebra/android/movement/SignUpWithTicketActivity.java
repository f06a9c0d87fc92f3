/*
 * Runs the sign-up and checkout flow for a movement, optionally for one chosen ticket type. It
 * collects answers to the movement's questions for each attendee, shows the price after any
 * voucher or gift, and then either submits the order directly or hands payment to
 * PaymentDispatcher. onCreate reads the movement, ticket and count from the intent, restores saved
 * lists, starts the gift and voucher loads, and picks the first screen. From then on the step
 * field decides which of three views is shown (attendee list, question form or summary) and what
 * the bottom button and the back key do. The question, answer, attendee, voucher and gift fields
 * are shared by the screens, the two adapters and the background tasks. A voucher and a gift are
 * never kept together: checking the voucher clears the gift, and returning from the gift picker
 * unchecks the voucher.
 */
package com.zebra.android.movement;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zebra.android.R;
import com.zebra.android.bo.Credential;
import com.zebra.android.bo.DiscountMovement;
import com.zebra.android.bo.Gift;
import com.zebra.android.bo.Movement;
import com.zebra.android.bo.MovementAnswer;
import com.zebra.android.bo.MovementQuestion;
import com.zebra.android.bo.MovementSignUpInfo;
import com.zebra.android.bo.MovementTicket;
import com.zebra.android.bo.UserInfo;
import com.zebra.android.bo.Voucher;
import com.zebra.android.data.FriendStore;
import com.zebra.android.gift.GiftForPayActivity;
import com.zebra.android.ui.ZebraActivity;
import com.zebra.android.ui.base.DialogActivityBase;
import com.zebra.android.user.RegisterBindActivity;
import com.zebra.android.util.AppConfig;
import com.zebra.android.util.ImageLoaderHelper;
import com.zebra.android.util.MovementViewHelper;
import com.zebra.android.view.ImageTextItemView;
import com.zebra.android.view.TopTitleView;

import app.account.AppEvent;
import app.account.EventListener;
import app.account.EventPoster;
import app.account.SessionManager;
import app.account.SessionManager2;
import app.api.ActivityApi;
import app.api.AuthApi;
import app.api.CouponApi;
import app.api.LevelRankApi;
import app.api.RequestHelper;
import app.dialog.BottomButtonDialog;
import app.dialog.DialogBuilder;
import executor.BackgroundExecutor;
import app.http.RequestResult;
import app.http.ResultCallback2;
import session.Session;
import app.pay.PaymentDispatcher;
import app.pay.PaymentListener;
import task.BaseAsyncTask;
import common.ScreenUtils;
import alert.ConfirmDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 报名（活动有报名票种）
 */
public class SignUpWithTicketActivity extends DialogActivityBase
        implements View.OnClickListener, AdapterView.OnItemClickListener,
                       CompoundButton.OnCheckedChangeListener, TopTitleView.TopTitleClickListener,
                       EventListener, PaymentListener {
    /**
     * Request codes handled in onActivityResult. A result carrying PaymentDispatcher.REQUEST_CODE
     * is checked first, so these codes are only matched for other results.
     */
    private static final int REQUEST_BIND_PHONE = 101;
    private static final int REQUEST_SIGN_UP_INFO = 102;
    private static final int REQUEST_GIFT = 103;

    /** 报名信息 */
    private static final int STEP_INFO_LIST = 1;
    /** 问题信息 */
    private static final int STEP_FILL_INFO = 2;
    /**
     * Summary and payment screen. Here the bottom button validates the phone number and then
     * submits the order or starts a payment.
     */
    private static final int STEP_MAIN = 3;

    /**
     * Ticket may be null. In that case every price is computed from the movement's own budget
     * text, and showMainPage uses showNoTicketPage instead.
     */
    private Movement movement;
    private MovementTicket ticket;
    /**
     * Number of tickets, which is also the number of attendee records that setQuestions creates.
     * It falls back to 1 when the intent has no count.
     */
    private int ticketCount;

    private Session session;
    /**
     * Vouchers from the last voucher load. The checkbox only takes effect at submit time when this
     * list is not empty.
     */
    private List<Voucher> vouchers = new ArrayList<Voucher>();
    /**
     * Questions and answers are index-aligned: answers.get(i) is the reply to questions.get(i) for
     * the attendee being edited. updateNextButton and QuestionAdapter.getView depend on both lists
     * having the same length.
     */
    private List<MovementQuestion> questions = new ArrayList<MovementQuestion>();
    /**
     * One record per attendee, created in setQuestions. Each record stores its own answers and a
     * checked flag that shows whether its required questions are answered.
     */
    private List<MovementSignUpInfo> signUpInfos = new ArrayList<MovementSignUpInfo>();
    private List<MovementAnswer> answers = new ArrayList<MovementAnswer>();
    /**
     * At most one gift is applied to the order. Null means none, and its price is subtracted from
     * the total, down to a floor of zero.
     */
    private Gift selectedGift;

    @BindView(R.id.listview)
    ListView mListView;
    @BindView(R.id.empty_layout)
    View mViewEmptyLayout;
    @BindView(R.id.sv_center)
    View mViewSignup;

    @BindView(R.id.iv_cover)
    ImageView iv_cover;
    @BindView(R.id.tv_theme)
    TextView tv_theme;
    @BindView(R.id.tv_date)
    TextView tv_date;
    @BindView(R.id.tv_area)
    TextView tv_area;
    @BindView(R.id.tv_ticket_name)
    TextView tv_ticket_name;
    @BindView(R.id.tv_single_price)
    TextView tv_single_price;
    @BindView(R.id.tv_count)
    TextView tv_count;
    @BindView(R.id.tv_number)
    TextView tv_number;
    @BindView(R.id.tv_price)
    TextView tv_price;
    @BindView(R.id.cb_voucher)
    CheckBox cb_voucher;
    @BindView(R.id.bt_payment)
    Button bt_payment;
    @BindView(R.id.rb_alipay)
    RadioButton rb_alipay;
    @BindView(R.id.rb_weixin)
    RadioButton rb_weixin;
    @BindView(R.id.rb_paypal)
    RadioButton rb_paypal;
    @BindView(R.id.rl_voucher)
    View rl_voucher;
    @BindView(R.id.rl_vouchertip)
    View rl_vouchertip;
    @BindView(R.id.rl_alipay)
    View rl_alipay;
    @BindView(R.id.rl_weixin)
    View rl_weixin;
    @BindView(R.id.rl_paypal)
    View rl_paypal;
    @BindView(R.id.it_iv_info)
    ImageTextItemView it_iv_info;
    @BindView(R.id.rl_phonenumber)
    View rl_phonenumber;
    @BindView(R.id.tv_num)
    TextView tv_num;
    /**
     * Current screen: one of the STEP_* values. Both onClick on the bottom button and
     * onBackPressed branch on it.
     */
    private int step;
    private QuestionAdapter questionAdapter;
    private SignUpInfoAdapter signUpInfoAdapter;
    /**
     * Created lazily on the first online payment and then reused, so that onActivityResult,
     * onPayResult and openOrderPages can reach the same instance and its order id.
     */
    private PaymentDispatcher paymentHelper;
    /**
     * Filled from the phone binding screen. At submit time the two strings are concatenated
     * without a separator into the phone number sent with the order.
     */
    private String areaCode;
    private String phoneNumber;

    @BindView(R.id.rl_gift)
    View rl_gift;
    @BindView(R.id.tv_gift_price)
    TextView tv_gift_price;
    @BindView(R.id.tv_gift_pay)
    TextView tv_gift_pay;
    @BindView(R.id.tv_gift_name)
    TextView tv_gift_name;
    @BindView(R.id.tv_gift_discount)
    TextView tv_gift_discount;
    @BindView(R.id.ll_after_gift)
    View ll_after_gift;

    /**
     * Passed to ActivityApi.submitActivitySignUp together with the result callback.
     */
    private final Handler handler = new Handler();

    /**
     * Launches this screen. The extra keys must match the ones onCreate reads exactly, including
     * their spelling; if the count extra were missing, onCreate would use 1.
     */
    public static void start(Activity activity,
            Movement movement, MovementTicket ticket, int count) {
        Intent i = new Intent(activity, SignUpWithTicketActivity.class);
        i.putExtra("constant_number", count);
        i.putExtra("constant_data", movement);
        i.putExtra("contant_value", ticket);
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_new);

        // The session is read before any user id lookups, which are all made through
        // SessionManager2 from this object.
        session = SessionManager.getSession(this);
        movement = getIntent().getParcelableExtra("constant_data");
        ticket = getIntent().getParcelableExtra("contant_value");
        ticketCount = getIntent().getIntExtra("constant_number", 1);

        // Views must be bound before initListeners, because it sets listeners and visibility on
        // the bound fields.
        ButterKnife.bind(this);
        initListeners();

        // The adapter receives the same list objects as the activity fields. Later clear/addAll
        // calls on questions and answers are therefore visible to it without rebuilding it.
        questionAdapter = new QuestionAdapter(this, questions, answers);

        // On recreation each list is restored only if it was saved. onSaveInstanceState skips
        // empty lists, so a missing key returns null and the list stays empty.
        if (savedInstanceState != null) {
            List<MovementSignUpInfo> savesInfos = savedInstanceState.getParcelableArrayList("state_listdata");
            if (savesInfos != null && !savesInfos.isEmpty()) {
                signUpInfos.addAll(savesInfos);
            }
            List<Voucher> savedVouchers = savedInstanceState.getParcelableArrayList("state_listdata1");
            if (savedVouchers != null && !savedVouchers.isEmpty()) {
                vouchers.addAll(savedVouchers);
            }
            List<MovementQuestion> savedQuestions = savedInstanceState.getParcelableArrayList("state_listdata3");
            if (savedQuestions != null && !savedQuestions.isEmpty()) {
                questions.addAll(savedQuestions);
            }
            List<MovementAnswer> savedAnswers = savedInstanceState.getParcelableArrayList("state_listdata4");
            if (savedAnswers != null && !savedAnswers.isEmpty()) {
                answers.addAll(savedAnswers);
            }
            // The parceled attendee is a separate object. The loop points currentSignUpInfo back
            // at the matching entry in signUpInfos (same signUpId), so that saving the form
            // updates the record in the list. If no match is found, the parceled copy is kept.
            MovementSignUpInfo savedCurrent = savedInstanceState.getParcelable("state_data");
            currentSignUpInfo = savedCurrent;
            if (savedCurrent != null) {
                for (MovementSignUpInfo info : signUpInfos) {
                    if (info.getSignUpId() == savedCurrent.getSignUpId()) {
                        currentSignUpInfo = info;
                        break;
                    }
                }
            }
            // Replaces the ticket read from the intent. It becomes null when no ticket was saved,
            // which happens only if the original was null.
            ticket = savedInstanceState.getParcelable("state_data1");

            areaCode = savedInstanceState.getString("state_data2");
            phoneNumber = savedInstanceState.getString("state_data3");
            selectedGift = savedInstanceState.getParcelable("state_data4");
        } else {
            // The gift row is offered only when the ticket (or the movement, if there is no
            // ticket) has getOnlineOrTheLine() equal to 0 and a positive budget, and the movement
            // is not a DiscountMovement.
            boolean showGift = false;
            if (ticket == null) {
                if (movement.getOnlineOrTheLine() == 0
                        && movement.getBudget() > 0) {
                    showGift = true;
                }
            } else {
                if (ticket.getOnlineOrTheLine() == 0
                        && ticket.getBudget() > 0) {
                    showGift = true;
                }
            }
            if (showGift && !(movement instanceof DiscountMovement)) {
                // Loads the user's gifts in the background. onPostExecute preselects the first
                // gift whose state is 0 and reprices.
                GiftLoadTask task = new GiftLoadTask();
                task.execute();
                ll_after_gift.setVisibility(View.VISIBLE);
                rl_gift.setVisibility(View.VISIBLE);
            } else {
                ll_after_gift.setVisibility(View.GONE);
                rl_gift.setVisibility(View.GONE);
            }
        }

        // Fills the header, the unit and total prices and the initial payment rows before the
        // first screen is chosen. showMainPage then relabels the button.
        bindMovementInfo();

        // Movements with questions start on the attendee list, which also triggers the question
        // load. Otherwise the flow goes straight to the summary.
        if (movement.hasQuestion()) {
            showSignUpInfoList();
        } else {
            showMainPage();
        }

        // Vouchers are loaded only for a ticket that allows them. The same task refreshes the
        // stored user info before it fetches vouchers.
        if (ticket != null && ticket.isUseVoucher()) {
            UserAndVoucherLoadTask loadTask = new UserAndVoucherLoadTask(this, movement);
            loadTask.executeTask();
        } else {
            rl_voucher.setVisibility(View.GONE);
            rl_vouchertip.setVisibility(View.GONE);
        }

        // Pay results can also arrive as AppEvent.IndexEvent through onEvent. The matching
        // unregister is in onDestroy.
        EventPoster.getInstance().register(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The casts hold because all four list fields are created as ArrayList. Only non-empty
        // lists and non-null values are written, which onCreate's null checks take into account.
        super.onSaveInstanceState(outState);
        if (!signUpInfos.isEmpty()) {
            outState.putParcelableArrayList("state_listdata", (ArrayList<? extends Parcelable>) signUpInfos);
        }
        if (!vouchers.isEmpty()) {
            outState.putParcelableArrayList("state_listdata1", (ArrayList<? extends Parcelable>) vouchers);
        }
        if (!questions.isEmpty()) {
            outState.putParcelableArrayList("state_listdata3", (ArrayList<? extends Parcelable>) questions);
        }
        if (!answers.isEmpty()) {
            outState.putParcelableArrayList("state_listdata4", (ArrayList<? extends Parcelable>) answers);
        }
        if (currentSignUpInfo != null) {
            outState.putParcelable("state_data", currentSignUpInfo);
        }
        if (ticket != null) {
            outState.putParcelable("state_data1", ticket);
        }
        if (areaCode != null) {
            outState.putString("state_data2", areaCode);
        }
        if (phoneNumber != null) {
            outState.putString("state_data3", phoneNumber);
        }
        if (selectedGift != null) {
            outState.putParcelable("state_data4", selectedGift);
        }
    }

    /**
     * Sets the title text. When showSend is true, the right button gets the next-step label; every
     * call in this class passes false, which blanks it.
     */
    private void setTitleBar(String title, boolean showSend) {
        TopTitleView titleView = (TopTitleView) findView(R.id.title_bar);
        titleView.setTitle(title);
        if (showSend) {
            titleView.setRightButtonText(R.string.next_step);
        } else {
            titleView.setRightButtonText("");
        }
    }

    /**
     * Must run after ButterKnife.bind. DiscountMovement screens hide the gift row and never make
     * it clickable.
     */
    private void initListeners() {
        ((TopTitleView) findView(R.id.title_bar)).setTopTitleViewClickListener(this);
        it_iv_info.setOnClickListener(this);
        if (movement instanceof DiscountMovement) {
            rl_gift.setVisibility(View.GONE);
        } else {
            rl_gift.setOnClickListener(this);
        }

        rl_alipay.setOnClickListener(this);
        rl_weixin.setOnClickListener(this);
        rl_paypal.setOnClickListener(this);

        bt_payment.setOnClickListener(this);

        if (phoneNumber != null) {
            tv_num.setText(getString(R.string.itl_code_prefix) + areaCode
                    + " " + phoneNumber);
        }

        // The phone row appears only for a session with a token whose user has no phone number.
        // When it is visible, submitting requires a bound number.
        Credential credential = SessionManager2.getSession(session);
        if (credential.getToken() == null
                || !TextUtils.isEmpty(credential.getUser().getTelnumber())) {
            rl_phonenumber.setVisibility(View.GONE);
        } else {
            rl_phonenumber.setVisibility(View.VISIBLE);
            rl_phonenumber.setOnClickListener(this);
        }
    }

    /**
     * Payment results go to the dispatcher. For other request codes only RESULT_OK is acted on, so
     * a cancelled sub-screen leaves the state unchanged.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PaymentDispatcher.REQUEST_CODE) {
            if (paymentHelper != null) {
                paymentHelper.onActivityResult(resultCode, data);
            }
        } else {
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == REQUEST_BIND_PHONE) {
                    // The binding screen returns the area code and number. They are shown with the
                    // international prefix and kept for submitOrder.
                    areaCode = data.getStringExtra("contant_from");
                    phoneNumber = data
                            .getStringExtra("constant_number");
                    tv_num.setText(getString(R.string.itl_code_prefix)
                            + areaCode + " " + phoneNumber);
                } else if (requestCode == REQUEST_SIGN_UP_INFO) {
                    // The attendee editor returned. The flag makes back from the reopened list
                    // return to the summary instead of closing the screen.
                    fromFillInfo = true;
                    showSignUpInfoList();
                } else if (requestCode == REQUEST_GIFT) {
                    //If any gift is selected, force uncheck the voucher.
                    cb_voucher.setChecked(false);
                    // With no data, the voucher stays unchecked but the previous gift and the
                    // displayed prices are left as they were.
                    if (data != null) {
                        selectedGift = data.getParcelableExtra("constant_data");
                        boolean giftUsed = data.getBooleanExtra("contant_flag", false);
                        updateGiftInfo(giftUsed, true);
                    }
                }
            }
        }
    }

    /**
     * Shows the gift section and, when updatePrice is true, also the final price and payment rows.
     * Example: 2 tickets at 50 with a 30 gift give a total of 100 and a cost of 70. With a 120
     * gift the total is not above the gift, so the deduction shown is capped at 100 and the order
     * is free. giftUsed only chooses which "no gift" text appears when selectedGift is null.
     */
    private void updateGiftInfo(final boolean giftUsed, boolean updatePrice) {
        BigDecimal total = calculateTotal(ticketCount);
        BigDecimal gift;
        if (selectedGift == null) {
            gift = BigDecimal.ZERO;
        } else {
            gift = new BigDecimal(selectedGift.getPrice());
        }

        // Strictly greater: when the gift equals the total, the free branch runs and the payment
        // rows are hidden.
        if (total.compareTo(gift) > 0) {
            BigDecimal realCost = total.subtract(gift);
            String giftPrice = selectedGift == null ? "" : getString(R.string.gift_movement_price, gift);
            tv_gift_price.setText(giftPrice);
            tv_gift_pay.setText(getString(R.string.money_rmb_decimal, realCost));
            if (updatePrice) {
                tv_price.setText(getString(R.string.money_rmb_decimal, realCost));
                updatePaymentMethods(realCost);
            }
        } else {
            String giftPrice = selectedGift == null ? "" : getString(R.string.gift_movement_price, total);
            tv_gift_price.setText(giftPrice);
            tv_gift_pay.setText(getString(R.string.free_of_charge));
            if (updatePrice) {
                tv_price.setText(getString(R.string.free_of_charge));
                updatePaymentMethods(BigDecimal.ZERO);
            }
        }

        if (selectedGift == null) {
            tv_gift_discount.setTextColor(getResources().getColor(R.color.color_gery));
            tv_gift_discount.setText(getString(!giftUsed ? R.string.gift_movement_no : R.string.gift_movement_no_use));
            tv_gift_name.setText(getString(R.string.gift));
        } else {
            tv_gift_discount.setTextColor(getResources().getColor(R.color.gift_red));
            tv_gift_discount.setText("-\uffe5" + selectedGift.getPriceText());
            tv_gift_name.setText(selectedGift.getName());
        }
    }

    /**
     * A voucher covers exactly one ticket price. Example: 3 tickets at 40 with the voucher checked
     * are priced as 2, giving 80. A single ticket with the voucher becomes 0 and is shown as free.
     */
    private void refreshPrice() {
        int count = cb_voucher.isChecked() ? (ticketCount - 1)
                :
                ticketCount;

        String priceText = formatPrice(count);
        tv_price.setText(priceText);
        BigDecimal realCost = calculateTotal(count);
        refreshVoucherPayment(realCost);
        if (cb_voucher.isChecked()) {
            //If the user chooses to use the voucher, give up
            //any selected gift.
            selectedGift = null;
        }
        // The gift has already been dropped if a voucher is in use. updatePrice is true only while
        // a gift remains; otherwise the voucher-adjusted tv_price set above is kept.
        updateGiftInfo(true, selectedGift != null);
    }

    /**
     * Parses the ticket's formatted budget, or the movement's budget text, as a decimal and
     * multiplies it by count. Example: "25.50" times 3 gives 76.50. The text must parse as a
     * decimal, otherwise the BigDecimal constructor throws.
     */
    private BigDecimal calculateTotal(int count) {
        BigDecimal price;
        if (ticket != null) {
            price = new BigDecimal(ticket.formatBudget());
        } else {
            price = new BigDecimal(movement.getBudgetText());
        }
        return price.multiply(new BigDecimal(count));
    }

    /**
     * Zero or negative totals show the free label. Currency type 3 uses the Hong Kong dollar
     * format, and every other type uses the RMB format.
     */
    private String formatPrice(int count) {
        BigDecimal price = calculateTotal(count);
        String priceText;
        if (price.compareTo(BigDecimal.ZERO) > 0) {
            if (movement.getCurrencyType() == 3) {
                priceText = getString(R.string.money_hkdollar_decimal, price);
            } else {
                priceText = getString(R.string.money_rmb_decimal, price);
            }
        } else {
            priceText = getString(R.string.free_of_charge);
        }
        return priceText;
    }

    /**
     * 报名明细
     */
    private void showMainPage() {
        // Tickets whose getOnlineOrTheLine() is 0 and that have a positive budget get the payment
        // label. Others get buy for product type 1 and sign-up otherwise.
        step = STEP_MAIN;
        tv_count.setVisibility(View.VISIBLE);
        tv_price.setVisibility(View.VISIBLE);

        // Without a ticket the summary is built from the movement alone, including its own voucher
        // and payment-row setup.
        if (ticket == null) {
            showNoTicketPage();
        } else {
            mViewEmptyLayout.setVisibility(View.GONE);
            mViewSignup.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);

            setTitleBar(getString(R.string.sign), false);
            if (ticket.getOnlineOrTheLine() == 0 && ticket.getBudget() > 0) {
                bt_payment.setText(R.string.bt_payment);
            } else {
                if (movement.getProductType() == 1) {
                    bt_payment.setText(R.string.bt_buy);
                } else {
                    bt_payment.setText(R.string.bt_sign_up);
                }
            }
            bt_payment.setBackgroundResource(R.drawable.selector_orange);
            // The attendee-info row is hidden until attendee records exist, so movements without
            // questions never show it.
            if (signUpInfos.isEmpty()) {
                it_iv_info.setVisibility(View.GONE);
            } else {
                it_iv_info.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Loads the cover image and fills the header. With a ticket it also fills the unit price
     * (count 1) and the total price, and picks the payment rows.
     */
    private void bindMovementInfo() {
        String imageUrl = movement.getHomeImgUrl();
        imageUrl = ImageLoaderHelper.appendSizeSuffix(imageUrl, true);
        ImageLoaderHelper.displayMovementFallback(this, iv_cover, imageUrl,
                R.drawable.activity_default_loading);
        tv_theme.setText(movement.getTitle());
        tv_date.setText(MovementViewHelper.getDateRangeText(this, movement, true));
        tv_area.setText(movement.getArea());
        tv_number.setText(String.valueOf("x" + ticketCount));
        if (ticket == null) {
            tv_ticket_name.setText("");
        } else {
            tv_ticket_name.setText(ticket.getName());
            tv_single_price.setText(formatPrice(1));
            String priceText = formatPrice(ticketCount);
            tv_price.setText(priceText);

            // PayPal is used when the platform version is above 15 and the currency type is not 2;
            // otherwise Alipay and WeChat are shown. Rows stay hidden for free tickets and for
            // tickets whose getOnlineOrTheLine() is not 0. updatePaymentMethods can later change
            // these rows again from the final cost.
            rl_paypal.setVisibility(View.GONE);
            if (ticket.getOnlineOrTheLine() == 0) {
                if (ticket.getBudget() == 0) {
                    rl_alipay.setVisibility(View.GONE);
                    rl_weixin.setVisibility(View.GONE);
                } else {
                    if (Build.VERSION.SDK_INT > 15
                            && movement.getCurrencyType() != 2) {
                        // 显示paypal支付
                        rl_paypal.setVisibility(View.VISIBLE);
                        rl_alipay.setVisibility(View.GONE);
                        rl_weixin.setVisibility(View.GONE);
                        rb_paypal.setChecked(true);
                        rb_weixin.setChecked(false);
                        rb_alipay.setChecked(false);
                    } else {
                        rl_paypal.setVisibility(View.GONE);
                        rl_alipay.setVisibility(View.VISIBLE);
                        rl_weixin.setVisibility(View.VISIBLE);
                    }
                    bt_payment.setText(getString(R.string.bt_payment));
                }
            } else {
                rl_alipay.setVisibility(View.GONE);
                rl_weixin.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Summary for a movement without a ticket type. Vouchers never apply here, because the voucher
     * path in onClick requires a ticket.
     */
    private void showNoTicketPage() {
        mViewEmptyLayout.setVisibility(View.GONE);
        mViewSignup.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);

        setTitleBar(getString(R.string.sign), false);

        // The listener is detached while the box is forced unchecked, so that onCheckedChanged
        // does not reprice. It is reattached right after, so user taps are still handled.
        cb_voucher.setOnCheckedChangeListener(null);
        rl_voucher.setVisibility(View.GONE);
        rl_vouchertip.setVisibility(View.GONE);
        cb_voucher.setChecked(false);
        cb_voucher.setOnCheckedChangeListener(this);

        if (movement.getProductType() == 1) {
            bt_payment.setText(R.string.bt_buy);
        } else {
            bt_payment.setText(R.string.bt_sign_up);
        }
        bt_payment.setBackgroundResource(R.drawable.selector_orange);
        // Same payment-row rules as bindMovementInfo, driven by the movement's budget text instead
        // of a ticket.
        BigDecimal budget = new BigDecimal(movement.getBudgetText());

        rl_paypal.setVisibility(View.GONE);
        if (movement.getOnlineOrTheLine() == 0) {
            if (budget.compareTo(BigDecimal.ZERO) <= 0) {
                rl_alipay.setVisibility(View.GONE);
                rl_weixin.setVisibility(View.GONE);
            } else {
                if (Build.VERSION.SDK_INT > 15
                        && movement.getCurrencyType() != 2) {
                    // 显示paypal支付
                    rl_paypal.setVisibility(View.VISIBLE);
                    rl_alipay.setVisibility(View.GONE);
                    rl_weixin.setVisibility(View.GONE);
                    rb_paypal.setChecked(true);
                    rb_weixin.setChecked(false);
                    rb_alipay.setChecked(false);
                } else {
                    rl_paypal.setVisibility(View.GONE);
                    rl_alipay.setVisibility(View.VISIBLE);
                    rl_weixin.setVisibility(View.VISIBLE);
                }
                bt_payment.setText(getString(R.string.bt_payment));
            }
        } else {
            rl_alipay.setVisibility(View.GONE);
            rl_weixin.setVisibility(View.GONE);
        }

        if (signUpInfos.isEmpty()) {
            it_iv_info.setVisibility(View.GONE);
        } else {
            it_iv_info.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces every other view with the spinner of the shared empty layout until a result or
     * another screen is shown.
     */
    private void showLoading() {
        mViewEmptyLayout.setVisibility(View.VISIBLE);
        mViewSignup.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mViewEmptyLayout.findViewById(R.id.common_refresh_img).setVisibility(
                View.GONE);
        mViewEmptyLayout.findViewById(R.id.comm_iv_loading).setVisibility(
                View.VISIBLE);
        TextView tv = (TextView) mViewEmptyLayout
                .findViewById(R.id.comm_tv_loading_tips);
        tv.setText(R.string.common_loading);
    }

    /**
     * Shows the refresh icon and a failure or empty message. Tapping the layout reaches onClick,
     * which reloads user info and vouchers.
     */
    private void showLoadResult(boolean isEmpty) {
        mViewEmptyLayout.setVisibility(View.VISIBLE);
        mViewSignup.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mViewEmptyLayout.findViewById(R.id.common_refresh_img).setVisibility(
                View.VISIBLE);
        mViewEmptyLayout.setOnClickListener(this);
        mViewEmptyLayout.findViewById(R.id.comm_iv_loading).setVisibility(
                View.GONE);
        TextView tv = (TextView) mViewEmptyLayout
                .findViewById(R.id.comm_tv_loading_tips);
        if (isEmpty) {
            tv.setText(R.string.common_loading_empty);
        } else {
            tv.setText(R.string.common_loading_fail);
        }
    }

    /**
     * Fetches the user's gifts that apply to this movement, sending the current undiscounted total
     * as a string so the server can judge which gifts fit.
     */
    private class GiftLoadTask extends AsyncTask<Void, Void, RequestResult> {
        public GiftLoadTask() {
        }

        @Override
        protected RequestResult doInBackground(Void... params) {
            String userId = SessionManager2.getUserId(session);
            return CouponApi.getUserCouponList(mActivity, userId, movement.getId(), calculateTotal(ticketCount).toString());
        }

        @Override
        protected void onPostExecute(RequestResult result) {
            super.onPostExecute(result);
            // A failed request leaves the gift section showing whatever was set before.
            if (result != null && result.isSuccess()) {
                List<Gift> gifts = (List<Gift>) result.getData();
                for (Gift gift: gifts) {
                    if (gift.getState() == 0) {
                        selectedGift = gift;
                        break;
                    }
                }
                // If the voucher is already checked, refreshPrice drops the just-selected gift
                // again, keeping the rule that a voucher excludes a gift. Otherwise the gift's
                // reduction is applied to the displayed price.
                if (cb_voucher.isChecked()) {
                    refreshPrice();
                } else {
                    updateGiftInfo(selectedGift != null, true);
                }
            }
        }
    }

    /**
     * Static and holding only a weak reference, so the background work does not keep the activity
     * alive. Each phase checks the reference before it touches the screen.
     */
    static class UserAndVoucherLoadTask extends BaseAsyncTask<Void, List<Voucher>, RequestResult> {
        private final Movement movement;
        private final WeakReference<SignUpWithTicketActivity> activityRef;

        public UserAndVoucherLoadTask(SignUpWithTicketActivity activity, Movement movement) {
            super(activity);
            this.activityRef = new WeakReference<>(activity);
            this.movement = movement;
        }

        /**
         * Runs on the UI thread with the voucher list, which may be null. updateVouchers then
         * updates the voucher row and the price.
         */
        @Override
        protected void onProgressUpdate(List<Voucher>... vouchers) {
            super.onProgressUpdate(vouchers);
            SignUpWithTicketActivity activity = activityRef.get();
            if (activity != null) {
                activity.updateVouchers(vouchers[0]);
            }
        }

        /**
         * The result is the voucher request only. When it failed, the screen is replaced by the
         * retry layout and the error is shown. A failed user-info refresh is not reported.
         */
        @Override
        protected void onPostExecute(RequestResult authResult) {
            super.onPostExecute(authResult);
            SignUpWithTicketActivity activity = activityRef.get();
            if (activity != null && (authResult == null || !authResult.isSuccess())) {
                activity.showLoadResult(false);
                RequestHelper.showResultError(activity, authResult);
            }
        }

        @Override
        protected RequestResult runInBackground(Void... params) {
            // Refreshes the user record first and saves it to FriendStore and the session, so
            // later reads of the user, such as the phone check, see current data.
            RequestResult authResult = null;
            SignUpWithTicketActivity activity = activityRef.get();
            if (activity != null) {
                //Use the latest user info.
                String userId = SessionManager2.getUserId(activity.session);
                RequestResult result = AuthApi.getUserInfo(activity, userId, userId);
                if (result != null && result.isSuccess()) {
                    UserInfo user = (UserInfo) result.getData();
                    FriendStore.save(activity, user);
                    SessionManager2.updateUser(activity.session, user);
                }

                // load voucher info
                authResult = LevelRankApi.getVoucherList(activity, userId, 0);
                // Progress is published even after a failed request, with null, so that
                // updateVouchers still runs and hides the voucher rows.
                List<Voucher> vouchers = null;
                if (authResult != null && authResult.isSuccess()) {
                    List<Voucher> data = (List<Voucher>) authResult.getData();
                    vouchers = data;
                }
                publishProgress(vouchers);
            }
            return authResult;
        }
    }

    /**
     * Payment rows are recomputed from the voucher-adjusted cost only while the voucher row is
     * visible; otherwise the rows set by bindMovementInfo are left in place.
     */
    private void refreshVoucherPayment(BigDecimal realCost) {
        if (rl_voucher.getVisibility() != View.GONE) {
            updatePaymentMethods(realCost);
        }
    }

    /**
     * Enables and shows payment choices only for a positive cost. For other currencies, WeChat is
     * preselected when neither Alipay nor WeChat is checked. A cost of 0 unchecks and hides all
     * three rows, and onClick then submits directly.
     */
    private void updatePaymentMethods(BigDecimal realCost) {
        rb_alipay.setEnabled(realCost.compareTo(BigDecimal.ZERO) > 0);
        rb_weixin.setEnabled(realCost.compareTo(BigDecimal.ZERO) > 0);
        rb_paypal.setEnabled(realCost.compareTo(BigDecimal.ZERO) > 0);
        rl_alipay.setEnabled(realCost.compareTo(BigDecimal.ZERO) > 0);
        rl_weixin.setEnabled(realCost.compareTo(BigDecimal.ZERO) > 0);
        rl_paypal.setEnabled(realCost.compareTo(BigDecimal.ZERO) > 0);
        if (realCost.compareTo(BigDecimal.ZERO) > 0) {
            if (movement.getCurrencyType() == 3) {
                // currency type 3 is paid with PayPal only
                rl_alipay.setVisibility(View.GONE);
                rl_weixin.setVisibility(View.GONE);
                rl_paypal.setVisibility(View.VISIBLE);
                rb_alipay.setChecked(false);
                rb_weixin.setChecked(false);
                rb_paypal.setChecked(true);
            } else {
                rl_weixin.setVisibility(View.VISIBLE);
                rl_alipay.setVisibility(View.VISIBLE);
                rl_paypal.setVisibility(View.GONE);

                if (!rb_alipay.isChecked() && !rb_weixin.isChecked()) {
                    rb_alipay.setChecked(false);
                    rb_weixin.setChecked(true);
                }
                rb_paypal.setChecked(false);
            }
        } else {
            rb_alipay.setChecked(false);
            rb_weixin.setChecked(false);
            rb_paypal.setChecked(false);
            rl_weixin.setVisibility(View.GONE);
            rl_alipay.setVisibility(View.GONE);
            rl_paypal.setVisibility(View.GONE);
        }
    }

    /**
     * The attendee whose answers are being edited. onItemClick or setQuestions sets it, and the
     * form's save in onClick writes the answers back to it.
     */
    private MovementSignUpInfo currentSignUpInfo;

    /**
     * 报名填写信息
     */
    private void showSignUpInfoFill() {
        // Swaps the list to the question form. Item clicks are cleared because rows handle their
        // own taps, and the button state is rechecked against required answers.
        step = STEP_FILL_INFO;
        updateNextButton();
        tv_count.setVisibility(View.GONE);
        tv_price.setVisibility(View.GONE);

        mListView.setAdapter(questionAdapter);
        mListView.setOnItemClickListener(null);
        questionAdapter.notifyDataSetChanged();

        mViewEmptyLayout.setVisibility(View.GONE);
        mViewSignup.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        mListView.setBackgroundResource(R.color.bg_grey);

        // With one attendee, the form is the only step before the summary, so the button reads
        // next. With several, it reads save and the title shows the 1-based attendee number
        // (signUpId 0 becomes 1).
        if (signUpInfos.size() == 1) {
            bt_payment.setText(R.string.next_step);
            setTitleBar(getString(R.string.sign_up_fill_info_title), false);
        } else {
            bt_payment.setText(R.string.save);
            setTitleBar(getString(R.string.movement_signup_info_name,
                    currentSignUpInfo.getSignUpId() + 1), false);
        }
    }

    /**
     * 报名信息填写列表
     */
    private void showSignUpInfoList() {
        // Questions are requested only when neither attendees nor questions exist yet. The list
        // screen shows meanwhile, and setQuestions fills it when the load finishes.
        if (signUpInfos.isEmpty() && movement.hasQuestion()
                && (questions == null || questions.isEmpty())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new QuestionLoadTask(mActivity).executeOnExecutor(BackgroundExecutor.getExecutor());
            } else {
                new QuestionLoadTask(mActivity).execute();
            }
        }
        // A single attendee skips the list and opens the form directly. Before questions arrive
        // there are no attendees, so the empty list shows and setQuestions makes the jump later.
        if (signUpInfos.size() == 1) {
            showSignUpInfoFill();
        } else {
            step = STEP_INFO_LIST;
            // With no attendees the button state is left alone here. setQuestions calls
            // updateNextButton once attendees exist.
            if (signUpInfos.size() > 0) {
                updateNextButton();
            }
            tv_count.setVisibility(View.GONE);
            tv_price.setVisibility(View.GONE);

            mViewEmptyLayout.setVisibility(View.GONE);
            mViewSignup.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mListView.setBackgroundResource(R.color.bg_grey);
            bt_payment.setText(R.string.next_step);
            setTitleBar(getString(R.string.sign_up_fill_info_title), false);
            if (signUpInfoAdapter == null) {
                // After a recreation the restored attendees have no adapter yet (setQuestions
                // builds it only for new attendees).
                signUpInfoAdapter = new SignUpInfoAdapter(this, signUpInfos);
            }
            mListView.setAdapter(signUpInfoAdapter);
            mListView.setOnItemClickListener(this);
        }
    }

    /**
     * On the list step the button is enabled only when every attendee is checked. On the form
     * step, every required question must have a non-empty answer at the same index. An empty
     * attendee or question list disables it. Example: a required name answered "" disables the
     * button even if an optional note is filled.
     */
    private void updateNextButton() {
        if (step == STEP_INFO_LIST) {
            if (signUpInfos.size() == 0) {
                bt_payment.setEnabled(false);
                return;
            } else {
                for (int i = 0; i < signUpInfos.size(); i++) {
                    MovementSignUpInfo ssInfo = signUpInfos.get(i);
                    if (!ssInfo.isChecked()) {
                        bt_payment.setEnabled(false);
                        return;
                    }
                }
            }
        } else if (step == STEP_FILL_INFO) {
            if (questions.size() == 0) {
                bt_payment.setEnabled(false);
                return;
            } else {
                for (int i = 0; i < questions.size(); i++) {
                    MovementQuestion mq = questions.get(i);
                    if (mq.getIsNeed()) {
                        MovementAnswer movementAnswer = answers.get(i);
                        String txt = movementAnswer.getContent();
                        if (TextUtils.isEmpty(txt)) {
                            bt_payment.setEnabled(false);
                            return;
                        }
                    }
                }
            }
        }
        // Reached on the summary step or when every check above passed.
        bt_payment.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Retry after a failed voucher load: shows the spinner and reruns the user and voucher
        // task.
        if (id == R.id.empty_layout) {
            showLoading();
            UserAndVoucherLoadTask loadTask = new UserAndVoucherLoadTask(this, movement);
            loadTask.executeTask();
        } else if (id == R.id.it_iv_info) {
            // One attendee is edited inline. The flag makes save and back return to the summary.
            // With several attendees the editor is a separate screen, and its OK result reopens
            // the list.
            if (signUpInfos.size() == 1) {
                showSignUpInfoFill();
                fromFillInfo = true;
            } else {
                ViewSignUpInfoActivity.startForResult(mActivity, signUpInfos,
                        questions, REQUEST_SIGN_UP_INFO);
            }
        } else if (id == R.id.rl_gift) {
            // Opens the gift picker with the current gift and the undiscounted total. Its result
            // is handled under REQUEST_GIFT.
            GiftForPayActivity.launch(mActivity, selectedGift, movement.getId(), calculateTotal(ticketCount).toString(), REQUEST_GIFT);
        } else if (id == R.id.bt_payment) {
            ScreenUtils.hideKeyboard(this);
            if (step == STEP_INFO_LIST) {
                showMainPage();
            } else if (step == STEP_FILL_INFO) {
                // Saving the form stores the edited answers on the attendee and marks it complete,
                // which is what lets updateNextButton enable the list's next button.
                currentSignUpInfo.setAnswers(answers);
                currentSignUpInfo.setChecked(true);
                if (signUpInfos.size() == 1) {
                    showMainPage();
                } else {
                    showSignUpInfoList();
                }
            } else {
                // The phone number is required only when the phone row is visible, that is, when
                // the logged-in user has no number on record.
                String normalPhone = null;
                if (rl_phonenumber.getVisibility() == View.VISIBLE) {
                    if (TextUtils.isEmpty(phoneNumber)) {
                        ScreenUtils.showToast(
                                mActivity, R.string.input_phone_number);
                        return;
                    }
                    normalPhone = areaCode + phoneNumber;
                }

                // Ticket path. The voucher applies only when vouchers were loaded and the box is
                // checked, and it removes one ticket price from the cost.
                int count = ticketCount;
                if (ticket != null) {
                    boolean useVoucher = false;
                    BigDecimal price = new BigDecimal(ticket.formatBudget());
                    BigDecimal realCost = null;
                    if (!vouchers.isEmpty() && cb_voucher.isChecked()) {
                        useVoucher = true;
                        realCost = price.multiply(new BigDecimal(count - 1));
                    } else {
                        realCost = price.multiply(new BigDecimal(count));
                    }

                    // Branch order matters: a gift that covers the cost comes first, then a zero
                    // cost, then online payment for tickets whose getOnlineOrTheLine() is 0.
                    // Anything else is submitted directly with its cost.
                    if (selectedGift != null && realCost.compareTo(new BigDecimal(selectedGift.getPrice())) <= 0) {
                        //If a gift can cover the total ticket cost, we can pay it directly.
                        submitOrder(realCost.doubleValue(), count, useVoucher, normalPhone);
                    } else if (realCost.compareTo(BigDecimal.ZERO) == 0) {
                        submitOrder(0, count, useVoucher, normalPhone);
                    } else if (ticket.getOnlineOrTheLine() == 0) {
                        String userId = SessionManager2.getUserId(session);
                        if (paymentHelper == null) {
                            paymentHelper = new PaymentDispatcher(this, this);
                        }
                        // The checked radio button sets the way code: Alipay 2, WeChat 1, PayPal
                        // 3, and 0 when none is checked.
                        int payWay = 0;
                        if (rb_alipay.isChecked()) {
                            payWay = 2;
                        } else if (rb_weixin.isChecked()) {
                            payWay = 1;
                        } else if (rb_paypal.isChecked()) {
                            payWay = 3;
                        }
                        paymentHelper.startPayment(payWay,
                                movement.getTitle(), movement.getTitle(),
                                realCost.doubleValue(), count, movement.getCurrencyType(), userId, movement.getId(), ticket,
                                normalPhone, useVoucher, signUpInfos, selectedGift);
                    } else {
                        submitOrder(realCost.doubleValue(), count,
                                useVoucher, normalPhone);
                    }
                } else {
                    // No-ticket path. No voucher is used, and the same branch order applies to the
                    // movement's own budget times the count.
                    BigDecimal cost = new BigDecimal(movement.getBudgetText()).multiply(new BigDecimal(count));
                    if (selectedGift != null && cost.compareTo(new BigDecimal(selectedGift.getPrice())) <= 0) {
                        //If a gift can cover the total ticket cost, we can pay it directly.
                        submitOrder(cost.doubleValue(), count, false, normalPhone);
                    } else if (cost.compareTo(BigDecimal.ZERO) == 0) {
                        submitOrder(0, count, false, normalPhone);
                    } else if (movement.getOnlineOrTheLine() == 0) {
                        String userId = SessionManager2.getUserId(session);
                        if (paymentHelper == null) {
                            paymentHelper = new PaymentDispatcher(this, this);
                        }
                        // Here a radio button counts only if its row is visible, so a checked but
                        // hidden choice is ignored.
                        int payWay = 0;
                        if (rl_alipay.getVisibility() == View.VISIBLE
                                && rb_alipay.isChecked()) {
                            payWay = 2;
                        } else if (rl_weixin.getVisibility() == View.VISIBLE
                                && rb_weixin.isChecked()) {
                            payWay = 1;
                        } else if (rl_paypal.getVisibility() == View.VISIBLE
                                && rb_paypal.isChecked()) {
                            payWay = 3;
                        }
                        paymentHelper.startPayment(payWay, movement.getTitle(),
                                movement.getTitle(), cost.doubleValue(),
                                count, movement.getCurrencyType(), userId, movement.getId(), null, normalPhone, false, signUpInfos, selectedGift);
                    } else {
                        submitOrder(cost.doubleValue(), count, false, normalPhone);
                    }
                }
            }
        } else if (id == R.id.rl_alipay) {
            // Each row acts as one choice of a group: selecting it unchecks the other two buttons.
            rb_alipay.setChecked(true);
            rb_weixin.setChecked(false);
            rb_paypal.setChecked(false);

        } else if (id == R.id.rl_weixin) {
            rb_weixin.setChecked(true);
            rb_alipay.setChecked(false);
            rb_paypal.setChecked(false);

        } else if (id == R.id.rl_paypal) {
            rb_paypal.setChecked(true);
            rb_alipay.setChecked(false);
            rb_weixin.setChecked(false);
        } else if (id == R.id.rl_phonenumber) {
            RegisterBindActivity.startForResult(this,
                    areaCode, phoneNumber, REQUEST_BIND_PHONE);
        }
    }

    /**
     * Sends the order straight to the server with the gift id (0 for none). On success it opens
     * the order pages. Error -410 shows the ticket-changed dialog, and other failures show the
     * request error.
     */
    private synchronized void submitOrder(double cost, int count,
            boolean useVoucher, String normalPhone) {
        showLoading("");
        int giftId = selectedGift == null ? 0 : selectedGift.getId();
        ActivityApi.submitActivitySignUp(mActivity,
                SessionManager2.getUserId(session),
                count,
                movement.getId(),
                ticket,
                cost,
                useVoucher,
                giftId,
                normalPhone,
                signUpInfos,
                handler,
                new ResultCallback2() {

                    @Override
                    public void onResult(RequestResult result) {
                        dismissLoading();
                        if (result != null
                                && result.isSuccess()) {
                            // If the returned id does not parse, the stack trace is printed and
                            // orderId keeps its old value, so the order page opens without an
                            // order key.
                            try {
                                String orderIdStr = (String) result.getData();
                                orderId = Integer.parseInt(orderIdStr);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            openOrderPages();
                        } else {
                            if (result != null && result.getErrorNo() == -410) {
                                showTicketChangedDialog();
                            } else {
                                RequestHelper.showResultError(mActivity,
                                        result);
                            }
                        }
                    }
                });
    }

    /**
     * Replaces this screen with a three-screen stack: the main tab screen (cleared to the top, on
     * the more tab), the joined-movements list, and the order detail on top. TYPE is 2 for a
     * DiscountMovement and 1 otherwise.
     */
    private void openOrderPages() {
        Intent[] launchIntents = new Intent[3];
        launchIntents[0] = new Intent(mActivity, ZebraActivity.class);
        launchIntents[1] = new Intent(mActivity,
                MyJoinMovementActivity.class);
        launchIntents[2] = new Intent(
                mActivity, MovementTicketOrderActivity.class);

        launchIntents[0].putExtra("EXTRA_SELECT_TAB", "TAG_TAB_MORE");
        launchIntents[0].setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        launchIntents[2].putExtra("constant_data", movement);
        launchIntents[2].putExtra("ISSHOWCANCLEBUTTON", false);

        if (movement instanceof DiscountMovement) {
            launchIntents[2].putExtra("TYPE", 2);
        } else {
            launchIntents[2].putExtra("TYPE", 1);
        }
        // After an online payment, the dispatcher's order id replaces the one from submitOrder.
        if (paymentHelper != null) {
            orderId = paymentHelper.orderId;
        }
        if (orderId > 0) {
            launchIntents[2].putExtra("constant_key", orderId);
        }
        mActivity.startActivities(launchIntents);
        mActivity.finish();
    }

    /**
     * Order id for the order detail page. Only values above 0 are passed on.
     */
    private int orderId = 0;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventPoster.getInstance().unregister(this);
    }

    @Override
    public void onPayResult(int code) {
        if (paymentHelper != null) {
            paymentHelper.onPayStatus(code);
        }
        if (code == 1) {
            openOrderPages();
            ScreenUtils.showToast(
                    mActivity, R.string.pay_success);
        } else if (code == 4) {
            showTicketChangedDialog();
        } else {
            if (selectedGift != null) {
                selectedGift = null;
                updateGiftInfo(true, true);
            }
            ScreenUtils.showToast(mActivity,
                    R.string.pay_fail);
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvent event) {
        if (event instanceof AppEvent.IndexEvent) {
            int index =
                    ((AppEvent.IndexEvent) event).getIndex();
            onPayResult(index);
        }
    }

    /**
     * Replaces the voucher list. The row stays hidden when the list is empty or the ticket budget
     * is zero, and for tickets that disallow vouchers or for DiscountMovement. Otherwise the
     * voucher is checked by default.
     */
    private void updateVouchers(List<Voucher> extraVouchers) {
        vouchers.clear();
        if (extraVouchers != null) {
            vouchers.addAll(extraVouchers);
        }
        if (vouchers.isEmpty()
                || new BigDecimal(ticket.getBudget()).compareTo(BigDecimal.ZERO) == 0) {
            rl_voucher.setVisibility(View.GONE);
            rl_vouchertip.setVisibility(View.GONE);
            cb_voucher.setChecked(false);
        } else {
            if (ticket.isUseVoucher() && !(movement instanceof DiscountMovement)) {
                rl_voucher.setVisibility(View.VISIBLE);
                rl_vouchertip.setVisibility(View.VISIBLE);
                cb_voucher.setChecked(!vouchers.isEmpty());
            } else {
                rl_voucher.setVisibility(View.GONE);
                rl_vouchertip.setVisibility(View.GONE);
                cb_voucher.setChecked(false);
            }
        }
        // The listener is attached only after the default state is set, so setting the box above
        // does not run onCheckedChanged. refreshPrice is called explicitly instead and clears any
        // gift if the box is checked.
        cb_voucher.setOnCheckedChangeListener(this);
        refreshPrice();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
            boolean isChecked) {
        // Checking the voucher drops the gift. Unchecking does not restore it: the gift stays
        // empty until one is picked again.
        if (buttonView == cb_voucher) {
            if (isChecked) {
                //Always give up gift if voucher is checked
                selectedGift = null;
            }
            refreshPrice();
        }
    }

    /**
     * True when the list or form was opened from the summary, so back and save return to the
     * summary instead of leaving the flow.
     */
    private boolean fromFillInfo = false;

    @Override
    public void onBackPressed() {
        ScreenUtils.hideKeyboard(this);
        if (step == STEP_INFO_LIST) {
            if (!fromFillInfo) {
                finish();
            } else {
                showMainPage();
                fromFillInfo = false;
            }
        } else if (step == STEP_FILL_INFO) {
            if (!fromFillInfo) {
                if (signUpInfos.size() == 1) {
                    finish();
                } else {
                    showSignUpInfoList();
                }
            } else {
                showMainPage();
                fromFillInfo = false;
            }
        } else if (step == STEP_MAIN) {
            if (movement.hasQuestion()) {
                showSignUpInfoList();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onTitleBarClick(TopTitleView titleView,
            View clickedView, int index) {
        // Index 0 of the title bar is handled as back.
        if (index == 0) {
            onBackPressed();
        }
    }

    /**
     * Ignored until questions are loaded. An attendee without answers gets one empty answer per
     * question. The form then works on fresh MovementAnswer copies, so edits reach the attendee
     * only when the form is saved.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        if (!questions.isEmpty()) {
            currentSignUpInfo = (MovementSignUpInfo) parent
                    .getItemAtPosition(position);
            if (currentSignUpInfo.getAnswers() == null
                    || currentSignUpInfo.getAnswers().isEmpty()) {
                List<MovementAnswer> answer = new ArrayList<MovementAnswer>();
                for (int i = 0; i < questions.size(); i++) {
                    MovementAnswer ma = new MovementAnswer();
                    ma.setContent("");
                    ma.setQuestionId(questions.get(i).getId());
                    answer.add(ma);
                }
                currentSignUpInfo.setAnswers(answer);
            }
            List<MovementAnswer> maList = new ArrayList<MovementAnswer>(
                    currentSignUpInfo.getAnswers().size());
            for (MovementAnswer ma : currentSignUpInfo.getAnswers()) {
                MovementAnswer temp = new MovementAnswer();
                temp.setContent(ma.getContent());
                temp.setQuestionId(ma.getQuestionId());
                maList.add(temp);
            }

            answers.clear();
            answers.addAll(maList);
            showSignUpInfoFill();
        }
    }

    /**
     * Shows a one-button dialog with no title and no cancel button for a ticket that changed on
     * the server. Confirming only dismisses it.
     */
    private void showTicketChangedDialog() {
        DialogBuilder dialogBuilder = new DialogBuilder(
                this);
        dialogBuilder.setMessage(getString(R.string.ticket_changed_error));
        dialogBuilder.setTitle("");
        dialogBuilder.hideTitle();
        dialogBuilder.setConfirmText(getString(R.string.i_knew));
        dialogBuilder.getDialog().setCancelVisible(false);
        ConfirmDialog dialog = (ConfirmDialog) dialogBuilder.show();
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {

            @Override
            public void onConfirm(ConfirmDialog dlg) {
                dlg.dismiss();
            }
        });
    }

    /**
     * Lists attendees as "attendee N", 1-based. The dot is hidden once an attendee is checked, and
     * the top spacer is shown only on the first row.
     */
    private class SignUpInfoAdapter extends BaseAdapter {
        private final List<MovementSignUpInfo> infos;
        private final Activity activity;

        public SignUpInfoAdapter(Activity activity,
                List<MovementSignUpInfo> signUpInfos) {
            this.infos = signUpInfos;
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return infos.size();
        }

        @Override
        public Object getItem(int position) {
            return infos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class SignUpInfoViewHolder {
            private ImageView pointIcon;
            private TextView nameText;
            private View blankView;

            public SignUpInfoViewHolder(View view) {
                pointIcon = (ImageView) view.findViewById(R.id.iv_point);
                nameText = (TextView) view.findViewById(R.id.tv_name);
                blankView = view.findViewById(R.id.blank);
            }
        }

        @Override
        public View getView(int position, View convertView,
                ViewGroup parent) {
            SignUpInfoViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(activity,
                        R.layout.item_signup_userinfo, null);
                holder = new SignUpInfoViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (SignUpInfoViewHolder) convertView.getTag();
            }

            MovementSignUpInfo signUpInfo = infos.get(position);
            holder.nameText.setText(activity.getString(
                    R.string.movement_signup_info_name, signUpInfo.getSignUpId() + 1));
            holder.pointIcon.setVisibility(signUpInfo.isChecked() ? View.INVISIBLE : View.VISIBLE);
            holder.blankView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }

    /**
     * Form rows for the current attendee. Type 1 questions get a text field, and all other types
     * get a tap-to-pick value. focusedPosition remembers which text row should keep focus when
     * rows are rebound; -1 means none.
     */
    private class QuestionAdapter extends BaseAdapter
            implements View.OnClickListener, View.OnFocusChangeListener,
            View.OnTouchListener, TextView.OnEditorActionListener {
        private final List<MovementQuestion> questions;
        private final List<MovementAnswer> answers;
        private Activity activity;
        private int focusedPosition = -1;

        @Override
        public Object getItem(int position) {
            return getQuestion(position);
        }

        public QuestionAdapter(Activity activity,
                List<MovementQuestion> questions,
                List<MovementAnswer> answers) {
            this.questions = questions;
            this.answers = answers;
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return questions.size();
        }

        public MovementQuestion getQuestion(int position) {
            return questions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class QuestionViewHolder {
            private TextView necessaryTips, title;
            private EditText input;
            private ImageView arrow;
            private TextView value;

            public QuestionViewHolder(View view) {
                necessaryTips = (TextView) view
                        .findViewById(R.id.tv_necessary_tips);
                title = (TextView) view
                        .findViewById(R.id.tv_info_title);
                input = (EditText) view
                        .findViewById(R.id.et_info);
                arrow = (ImageView) view
                        .findViewById(R.id.iv_arrow);
                value = (TextView) view
                        .findViewById(R.id.tv_info);
            }
        }

        @Override
        public View getView(int position, View convertView,
                ViewGroup parent) {
            QuestionViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(activity,
                        R.layout.item_fill_signup_info, null);
                holder = new QuestionViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (QuestionViewHolder) convertView.getTag();
            }
            MovementQuestion quest = questions.get(position);
            MovementAnswer answer = answers.get(position);

            // The position tag lets the text watcher find the answer, and the question tag lets
            // onClick find the question, even after the view is recycled for another row.
            holder.input.setTag(position);
            holder.value.setTag(quest);
            if (quest.getType() == 1) {
                holder.input.setVisibility(View.VISIBLE);
                holder.value.setVisibility(View.GONE);
                holder.arrow.setVisibility(View.INVISIBLE);
                holder.input.setHint(quest.getTips());
                holder.input.setText(answer.getContent());
                // The watcher reads the position from the input's tag each time the text changes,
                // so a recycled view writes into the answer of the row it currently shows.
                holder.input.addTextChangedListener(new AnswerTextWatcher(holder));
                holder.input.setOnTouchListener(this);
                holder.input.setOnEditorActionListener(this);
                holder.input.setOnFocusChangeListener(this);

                // Rebinding after notifyDataSetChanged would otherwise lose the focus. The cursor
                // is moved to the end of the restored text.
                if (focusedPosition == position) {
                    // keep the focus on the field the user last touched
                    if (!holder.input.hasFocus()) {
                        holder.input.requestFocus();
                    }
                    holder.input.setSelection(
                            String.valueOf(holder.input.getText()).length());
                } else {
                    if (holder.input.hasFocus()) {
                        holder.input.clearFocus();
                    }
                }
            } else {
                holder.input.setVisibility(View.GONE);
                holder.value.setVisibility(View.VISIBLE);
                holder.arrow.setVisibility(View.VISIBLE);
                holder.value.setHint(quest.getTips());
                holder.value.setText(answer.getContent());
                holder.value.setOnClickListener(this);
            }
            holder.necessaryTips
                    .setVisibility(quest.getIsNeed() ? View.VISIBLE
                            : View.INVISIBLE);

            holder.title.setText(quest.getName());
            return convertView;
        }

        private class AnswerTextWatcher implements TextWatcher {
            QuestionViewHolder holder = null;

            public AnswerTextWatcher(QuestionViewHolder holder) {
                this.holder = holder;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Writes the text straight into the shared answer and rechecks whether the button
                // can be enabled.
                String value = String.valueOf(s);
                int position = (Integer) holder.input.getTag();
                MovementAnswer answer = answers.get(position);
                answer.setContent(value);
                updateNextButton();
            }

        }

        /**
         * Option rows clear the remembered focus. indexOf returns the first question equal to the
         * tagged one, and its index picks the answer to fill.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_info) {
                focusedPosition = -1;
                MovementQuestion question = (MovementQuestion) v.getTag();
                int index = questions.indexOf(question);
                MovementAnswer answer = answers.get(index);
                showOptionPicker(answer, question.getOptions());
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Records the tapped row only on a finger-up over a field that does not yet have
            // focus. Returning false lets the EditText handle the touch as usual.
            if (v.getId() == R.id.et_info) {
                if (!v.hasFocus()
                        && event.getAction() == MotionEvent.ACTION_UP) {
                    focusedPosition = (Integer) v.getTag();
                }
            }
            return false;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId,
                KeyEvent event) {
            // Next, done or enter moves the remembered focus one row down. Example: at row 2 of 3
            // questions, the index becomes 3, which is out of range, so the keyboard is hidden and
            // the event is consumed. A type 2 next row is not a text field, so it stops the same
            // way; otherwise default handling moves the focus.
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_NEXT
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getKeyCode() == KeyEvent
                                                                       .KEYCODE_ENTER && event.getAction() == KeyEvent
                                                                                                                       .ACTION_DOWN)) {
                // Advance focus to the next control.
                focusedPosition++;
                MovementQuestion next = focusedPosition < questions.size()
                        ? questions.get(focusedPosition) : null;
                if (next == null || next.getType() == 2) {
                    focusedPosition = -1;
                    handled = true;
                    ScreenUtils.hideKeyboard(activity);
                }
            }
            return handled;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Whenever a field gains focus, the cursor is moved to the end of its text.
            if (v.getId() == R.id.et_info) {
                if (hasFocus) {
                    EditText editText = ((EditText) v);
                    editText.setSelection(String.valueOf(editText.getText()).length());
                }
            }
        }

        /**
         * Does nothing for a null or empty option list. The list travels as the dialog tag and
         * comes back as data, so the chosen text is read by index; a negative index means nothing
         * was chosen.
         */
        private void showOptionPicker(final MovementAnswer answer,
                List<String> list) {
            if (list != null && !list.isEmpty()) {
                int count = list.size();
                String[] options = new String[count];
                for (int i = 0; i < count; i++) {
                    options[i] = list.get(i);
                }
                BottomButtonDialog dialog = new BottomButtonDialog(activity);
                dialog.setTag(list);
                dialog.setItemListener(new BottomButtonDialog.ItemSelectListener() {

                    @Override
                    public void onItemSelected(View view, int which, String name, Object data) {
                        if (which >= 0) {
                            List list = (List) data;
                            String txt =(String) list.get(which);
                            answer.setContent(txt);
                            updateNextButton();
                            // The row is rebound so the chosen value appears, after the button
                            // state was rechecked.
                            notifyDataSetChanged();
                        }
                    }
                });
                dialog.showList(options, null);
            }
        }

    }

    /**
     * Loads the movement's questions. The movement id must parse as an int. The list is delivered
     * through progress so that setQuestions runs on the UI thread; on failure an error is shown
     * and no attendees are created.
     */
    private class QuestionLoadTask extends BaseAsyncTask<Void, List<MovementQuestion>, Void> {
        public QuestionLoadTask(Activity activity) {
            super(activity);
        }

        @Override
        protected void onProgressUpdate(List<MovementQuestion>... lists) {
            super.onProgressUpdate(lists);
            final List<MovementQuestion> quests = lists[0];
            setQuestions(quests);
        }

        @Override
        protected Void runInBackground(Void... params) {
            int activityId = Integer.parseInt(movement.getId());
            RequestResult result = ActivityApi.loadActivityQuestions(mActivity, activityId);

            if (result != null && result.isSuccess()) {
                List<MovementQuestion> mqs = (List<MovementQuestion>) result.getData();
                if (mqs != null) {
                    publishProgress(mqs);
                }
            } else {
                RequestHelper.showResultError(mActivity, result);
            }
            return null;
        }
    }

    /**
     * Replaces the questions. Only when no attendees exist does it create one per ticket, each
     * with an empty answer for every question. Attendees are marked complete up front when no
     * question is required. Example: 3 tickets with one required question give 3 unchecked
     * attendees, and next stays disabled.
     */
    private void setQuestions(List<MovementQuestion> quests) {
        questions.clear();
        questions.addAll(quests);
        boolean necessary = false;
        for (MovementQuestion mq : questions) {
            if (mq.getIsNeed()) {
                necessary = true;
                break;
            }
        }

        if (signUpInfos.isEmpty()) {
            for (int i = 0; i < ticketCount; i++) {
                MovementSignUpInfo movementSignUpInfo = new MovementSignUpInfo();
                movementSignUpInfo.setSignUpId(i);
                movementSignUpInfo.setChecked(!necessary);
                List<MovementAnswer> bts = new ArrayList<MovementAnswer>();
                for (int j = 0; j < questions.size(); j++) {
                    MovementAnswer ma = new MovementAnswer();
                    ma.setContent("");
                    ma.setQuestionId(questions.get(j).getId());
                    bts.add(ma);
                }
                movementSignUpInfo.setAnswers(bts);
                signUpInfos.add(movementSignUpInfo);
            }
            signUpInfoAdapter = new SignUpInfoAdapter(this,
                    signUpInfos);
            mListView.setAdapter(signUpInfoAdapter);
            mListView.setOnItemClickListener(this);
            // A single attendee goes straight into the form with its answers loaded, matching the
            // direct jump in showSignUpInfoList.
            if (signUpInfos.size() == 1) {
                if (!questions.isEmpty()) {
                    currentSignUpInfo = signUpInfos.get(0);
                    if (currentSignUpInfo.getAnswers() == null
                            || currentSignUpInfo.getAnswers().isEmpty()) {
                        final List<MovementAnswer> answer = new ArrayList<MovementAnswer>();
                        for (int i = 0; i < questions.size(); i++) {
                            MovementAnswer ma = new MovementAnswer();
                            ma.setContent("");
                            ma.setQuestionId(questions.get(i).getId());
                            answer.add(ma);
                        }
                        currentSignUpInfo.setAnswers(answer);
                    }
                    answers.clear();
                    answers.addAll(currentSignUpInfo.getAnswers());
                    showSignUpInfoFill();
                }
            }
        }
        // Runs even when attendees already existed, so the button reflects the loaded questions.
        updateNextButton();
    }
}
