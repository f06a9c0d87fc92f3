/*
 * Shows a full-screen overlay with four animated action buttons (post a movement, create a circle,
 * match, scan), a date and location header, and a carousel of recommended movements. Entry
 * animations play on create, and the end of the match button's animation triggers the concern
 * check. A button tap sets a pending flag and plays clickAnimation; when it ends, onAnimationEnd
 * opens the chosen screen and finishes. The movement list comes from the launching intent, saved
 * state or a page request, and AutoSwitchHandler rotates it between two item views inside the
 * ViewSwitcher. Share and invite data are cached in the session per user and handed back to the
 * caller as an activity result.
 */
package com.zebra.android.ui.tab;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.zebra.android.R;
import com.zebra.android.bo.City;
import com.zebra.android.bo.LocationInfo;
import com.zebra.android.bo.Movement;
import com.zebra.android.bo.MovementPageListEntry;
import com.zebra.android.bo.User;
import com.zebra.android.circle.CircleCreateActivity;
import com.zebra.android.concern.ConcernActivity;
import com.zebra.android.data.CityRepository;
import com.zebra.android.movement.MovementActivity;
import com.zebra.android.ui.BarCodeCheckActivity;
import com.zebra.android.ui.PostMovementGuideActivity;
import com.zebra.android.ui.StatusBarHelper;
import com.zebra.android.ui.ZebraActivity;
import com.zebra.android.ui.base.ListActivityBase;
import com.zebra.android.util.BitmapBlurUtil;
import com.zebra.android.util.DateTextFormatter;
import com.zebra.android.util.ImageLoaderHelper;
import com.zebra.android.util.PermissionHelper;
import com.zebra.android.util.ScreenshotUtil;

import app.account.Language;
import app.account.SessionManager;
import app.account.SessionManager2;

import app.api.ActivityApi;
import app.api.ConcernApi;
import app.api.LevelRankApi;

import app.dialog.DialogBuilder;

import app.http.RequestResult;
import app.http.ResultCallback2;

import alert.ConfirmDialog;

import task.ListDataCallback;

import session.Session;

import common.ScreenUtils;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import com.zebra.android.movement.CollectHelper;

public class TabAddActivity extends ListActivityBase implements View.OnClickListener,
        Animation.AnimationListener {

    /**
     * Result code returned to the caller whenever an action needs a logged-in user; the overlay
     * finishes right after setting it.
     */
    public static final int RESULT_NEED_LOGIN = 123;
    private View addMovementButton;
    private View addCircleButton;
    private View addMatchButton;
    private View addScanButton;
    private ImageView concernIcon;
    private ImageView cancelButton;
    /**
     * At most one of these four flags is set by a tap; onAnimationEnd reads it when clickAnimation
     * ends to decide which screen to open, then clears all four.
     */
    private boolean movementPending = false;
    private boolean matchPending = false;
    private boolean circlePending = false;
    private boolean scanPending = false;
    private Animation dismissAnimation;
    private Animation clickAnimation;
    private Animation movementInAnimation;
    private Animation circleInAnimation;
    private Animation matchInAnimation;
    private RotateAnimation cancelRotateAnimation;
    private RotateAnimation openRotateAnimation;
    private Animation buttonOutAnimation;
    private View mainLayout;
    private Session dataStore;
    /**
     * When true, finish() plays the tabadd open/close transition. It is set by the login, invite
     * and dismiss paths, so a movement-item tap or a finished click animation leaves with the
     * default transition.
     */
    private boolean finishOnExit = false;
    private TextView locationText;
    private TextView weekText;
    private TextView yearMonthText;
    private TextView dayText;
    private TextView inviteFriendText;
    private ViewSwitcher viewSwitcher;
    private AutoSwitchHandler autoSwitchHandler;
    /**
     * Position in movements of the item most recently bound to the visible carousel view;
     * showNextMovement advances it and wraps to 0.
     */
    private int currentIndex = 0;
    /**
     * Backing list for the carousel; it is always an ArrayList, which lets onSaveInstanceState
     * cast it for putParcelableArrayList.
     */
    private final List<Movement> movements = new ArrayList<>();

    private View movementItemView1;
    private View movementItemView2;
    private static final String SHARE_URL_KEY = "share_url";
    private static final String SHARE_TITLE_KEY = "share_title";
    private static final String INVITE_NUMBER_KEY = "invite_number";
    private static final int REQUEST_CODE_CONSTANT = 101;
    private static final int PAGE_SIZE = 10;
    private User currentUser;
    private String shareUrl;
    private String shareTitle;
    private String inviteNumber;
    /**
     * Holds the blurred screenshot set as the background, so releaseBackground can find and
     * recycle it on destroy.
     */
    private SoftReference<Bitmap> backgroundCache;
    /**
     * Carries the share-info callback; its messages are dropped in onDestroy, just like those of
     * inviteHandler.
     */
    private Handler handler = new Handler();
    private final Handler inviteHandler = new Handler();

    /**
     * Passes the movement list under the "constant_data" extra, which onCreate reads on a fresh
     * start, and opens the overlay with the same transition that finish() uses on exit.
     */
    public static void start(Activity activity, ArrayList<Movement> movements, int requestCode) {
        Intent intent = new Intent(activity, TabAddActivity.class);
        intent.putExtra("constant_data", movements);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.tabadd_open, R.anim.tabadd_close);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tab_add);
        StatusBarHelper.setTransparent(this);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dataStore = SessionManager.getSession(this);
        currentUser = SessionManager2.getUser(dataStore);
        // A restored state takes priority over the intent; the keys read here match those written
        // in onSaveInstanceState.
        if (savedInstanceState != null) {
            List<Movement> datas = savedInstanceState.getParcelableArrayList("state_listdata");
            if (datas != null && !datas.isEmpty()) {
                movements.addAll(datas);
            }
            shareUrl = savedInstanceState.getString("state_data1");
            shareTitle = savedInstanceState.getString("state_data2");
            inviteNumber = savedInstanceState.getString("state_data3");
        } else {
            List<Movement> datas = this.getIntent().getParcelableArrayListExtra("constant_data");
            if (datas != null && !datas.isEmpty()) {
                movements.addAll(datas);
            }

            // Cached share values are loaded first, so the invite button works right away, and
            // fetchShareInfo then refreshes them from the server. This only happens on a fresh
            // start.
            if (SessionManager2.isLoggedIn(dataStore)) {
                shareUrl = dataStore.getString(SHARE_URL_KEY + currentUser.getUserId());
                shareTitle = dataStore.getString(SHARE_TITLE_KEY + currentUser.getUserId());
                inviteNumber = dataStore.getString(INVITE_NUMBER_KEY + currentUser.getUserId());
                fetchShareInfo();
            }
        }

        // initViews must run before initAnimations, because initAnimations sets the fade
        // animations on viewSwitcher. Both must finish before updateHeader, which starts the
        // loaded animations on the buttons.
        initViews();

        initAnimations();

        updateHeader();
        // The handler must exist before showMovementPair, which schedules or cancels switches
        // through it.
        autoSwitchHandler = new AutoSwitchHandler(this);
        showMovementPair(movements, currentIndex);
        // A fresh start always requests the list. A restore requests it only when the saved list
        // was empty, since an empty list is never saved.
        if (savedInstanceState == null || movements.isEmpty()) {
            loadData(1, false);
        }
    }

    @Override
    protected boolean isListEmpty() {
        return movements.isEmpty();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null or empty values are left out, so onCreate reads back null for them, and an empty
        // list triggers a reload.
        if (!movements.isEmpty()) {
            outState.putParcelableArrayList("state_listdata", (ArrayList<? extends Parcelable>) movements);
        }
        if (shareUrl != null) {
            outState.putString("state_data1", shareUrl);
        }
        if (shareTitle != null) {
            outState.putString("state_data2", shareTitle);
        }
        if (inviteNumber != null) {
            outState.putString("state_data3", inviteNumber);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseBackground();
        // Pending share, invite and carousel messages are removed so none of their callbacks
        // reaches this destroyed activity.
        handler.removeCallbacksAndMessages(null);
        inviteHandler.removeCallbacksAndMessages(null);
        autoSwitchHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The view's background is cleared before the bitmap is recycled, so the view never draws a
     * recycled bitmap. setBackground exists only from API 16 on, hence the version check.
     */
    private void releaseBackground(){
        try {
            if (Build.VERSION.SDK_INT > 15) {
                mainLayout.setBackground(null);
            } else {
                mainLayout.setBackgroundDrawable(null);
            }
        }catch (Throwable t){
            t.printStackTrace();
        }
        // backgroundCache is null when blurBackground did not run or failed; a cleared soft
        // reference returns null from get(), and then nothing is recycled.
        if(backgroundCache==null) return;
        try {
            Bitmap bitmap = backgroundCache.get();
            if (bitmap != null) {
                backgroundCache.clear();
                bitmap.recycle();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void initViews() {
        addMovementButton = findViewById(R.id.add_movement);
        addMovementButton.setOnClickListener(this);
        addMatchButton = findViewById(R.id.add_match);
        addMatchButton.setOnClickListener(this);
        addCircleButton = findViewById(R.id.add_circle);
        addCircleButton.setOnClickListener(this);
        addScanButton = findViewById(R.id.add_scan);
        addScanButton.setOnClickListener(this);
        cancelButton = (ImageView) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
        cancelButton.setImageResource(R.drawable.btn_more_function_up);
        locationText = (TextView) findViewById(R.id.tv_location);
        concernIcon = (ImageView) findViewById(R.id.iv_concern_point);
        weekText = (TextView) findViewById(R.id.tv_week);
        yearMonthText = (TextView) findViewById(R.id.tv_year_month);
        dayText = (TextView) findViewById(R.id.tv_day);
        inviteFriendText = (TextView) findViewById(R.id.tv_invite_friend);
        inviteFriendText.setOnClickListener(this);

        viewSwitcher = (ViewSwitcher) findViewById(R.id.view_switcher);
        // On a fresh start the list is usually empty at this point; showMovementPair makes the
        // switcher visible once data arrives.
        viewSwitcher.setVisibility(movements.isEmpty()?View.INVISIBLE:View.VISIBLE);

        // Both carousel items are inflated from the same layout and given fixed ids, so onClick
        // can tell them apart from the action buttons.
        movementItemView1 = View.inflate(this, R.layout.item_tab_add_movement, null);
        movementItemView1.setId(R.id.movement_icon1);
        movementItemView1.setOnClickListener(this);

        movementItemView2 = View.inflate(this, R.layout.item_tab_add_movement, null);
        movementItemView2.setId(R.id.movement_icon2);
        movementItemView2.setOnClickListener(this);
        viewSwitcher.addView(movementItemView1);
        viewSwitcher.addView(movementItemView2);

        mainLayout = findViewById(R.id.ll_main);
        mainLayout.setOnClickListener(this);

        blurBackground();
    }

    /**
     * Screenshots the window of ZebraActivity.INSTANCE, blurs it and uses the result as this
     * overlay's background. If that instance is null or any step throws, the layout keeps its own
     * background.
     */
    private void blurBackground(){
        if(ZebraActivity.INSTANCE!=null) {
            try {
                ViewGroup decorView = (ViewGroup) ZebraActivity.INSTANCE.getWindow().getDecorView();
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);

                // Integer division: a 1080 px wide screen gives 3 and a 720 px screen gives 2.
                int ratio = ScreenUtils.getScreenWidth(this) / 320;

                Bitmap bitmap = ScreenshotUtil.capture(decorView, rect.right, rect.bottom, rect.left, rect.top, ratio);

                Bitmap blurredBitmap =BitmapBlurUtil.blur(bitmap, 80f);
                // The unblurred capture is recycled at once. Only the blurred bitmap is kept,
                // through a SoftReference that releaseBackground clears.
                bitmap.recycle();

                backgroundCache = new SoftReference<Bitmap>(blurredBitmap);
                if (Build.VERSION.SDK_INT > 15) {
                    mainLayout.setBackground(new BitmapDrawable(blurredBitmap));
                } else {
                    mainLayout.setBackgroundDrawable(new BitmapDrawable(blurredBitmap));
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    private void updateHeader() {
        // A city chosen by the user wins, shown in the name for the current language. Otherwise
        // the last located city name is used.
        City city = dataStore.getCity();
        if (city != null) {
            if (Language.fromContext(this) == Language.TW) {
                locationText.setText(city.getTwName());
            } else if (Language.fromContext(this) == Language.EN){
                locationText.setText(city.getEnName());
            } else {
                locationText.setText(city.getName());
            }
        } else {
            LocationInfo info = dataStore.getLocation();
            if (info != null && info.getCity() != null) {
                String lastCity = info.getCity();
                // The two suffix characters are stripped so the name can match a CityRepository
                // entry. For TW or EN the text stays unchanged when no match or translation is
                // found.
                lastCity = lastCity.replace("市","");
                lastCity = lastCity.replace("省","");
                if (Language.fromContext(this) == Language.TW) {
                    City c = CityRepository.findByName(this, lastCity);
                    if (c != null && c.getTwName() != null) {
                        locationText.setText(c.getTwName());
                    }
                } else if (Language.fromContext(this) == Language.EN){
                    City c = CityRepository.findByName(this, lastCity);
                    if (c != null && c.getEnName() != null) {
                        locationText.setText(c.getEnName());
                    }
                } else {
                    locationText.setText(lastCity);
                }
            }
        }

        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the array is indexed with
        // DAY_OF_WEEK - 1, and its first entry is the label used for Sunday.
        String[] dayOfWeek = {getString(R.string.date_7), getString(R.string.date_1), getString(R.string.date_2), getString(R.string.date_3),
                getString(R.string.date_4), getString(R.string.date_5), getString(R.string.date_6)};
        weekText.setText(dayOfWeek[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
        // The month is not zero-padded, so March renders as year + "/3".
        yearMonthText.setText(String.valueOf(currentYear + "/" + currentMonth));
        String str = String.valueOf(currentDay);
        // Pads single-digit days, so day 7 shows as "07" and day 12 as "12".
        if (str.length() > 1) {
            dayText.setText(String.valueOf(currentDay));
        } else {
            dayText.setText("0" + currentDay);
        }

        // Entry animations. addScanButton shares movementInAnimation with addMovementButton. Only
        // matchInAnimation has a listener; its end triggers checkInvite in onAnimationEnd.
        cancelButton.startAnimation(openRotateAnimation);
        addMovementButton.startAnimation(movementInAnimation);
        addCircleButton.startAnimation(circleInAnimation);
        addScanButton.startAnimation(movementInAnimation);
        addMatchButton.startAnimation(matchInAnimation);
    }

    /**
     * Fills one carousel item from a Movement and tags the view with it, so that onClick can open
     * that movement.
     */
    private void bindMovementView(View view, Movement data) {
        TextView theme = (TextView) view.findViewById(R.id.tv_theme);
        TextView msg = (TextView) view.findViewById(R.id.tv_movement_msg);
        TextView signNumber = (TextView) view.findViewById(R.id.tv_sign_number);
        TextView collect = (TextView) view.findViewById(R.id.tv_collect);
        View childView = view.findViewById(R.id.ll_collect);
        ImageView ivCollect = (ImageView) view.findViewById(R.id.iv_collect);
        ImageView image = (ImageView) view.findViewById(R.id.iv);
        view.setTag(data);

        theme.setText(data.getTheme());
        msg.setText(DateTextFormatter.formatPeriodLocalized(TabAddActivity.this, data.getStartTime(), data.getEndTime()));

        // The sign-up count is hidden when zero or negative.
        if(data.getSignUpNumber()>0){
            signNumber.setText(getString(R.string.movement_number_signup, data.getSignUpNumber()));
            signNumber.setVisibility(View.VISIBLE);
        }else{
            signNumber.setVisibility(View.GONE);
        }
        collect.setText(String.valueOf(data.getCollectionTimes()));
        // The collect area is clickable only for a logged-in user. Its tag carries the movement
        // for the ll_collect branch of onClick, and logged-out users always see the un-collected
        // icon.
        if (SessionManager2.isLoggedIn(dataStore)) {
            if (data.isCollected()) {
                ivCollect.setImageResource(R.drawable.icon_collect_down);
            } else {
                ivCollect.setImageResource(R.drawable.icon_collect_up);
            }
            childView.setTag(data);
            childView.setOnClickListener(this);
        } else {
            ivCollect.setImageResource(R.drawable.icon_collect_up);
            childView.setOnClickListener(null);
        }
        ImageLoaderHelper.displayImage(this, image, data.getImageUrl(), null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A carousel item opens its tagged movement and closes the overlay without the custom exit
        // transition.
        if(id==R.id.movement_icon1||id==R.id.movement_icon2){
            MovementActivity.launch(this, (Movement) v.getTag());
            this.finish();
            return;
        }
        // These three actions need a login. Without one the caller gets RESULT_NEED_LOGIN and the
        // overlay closes before any animation.
        if (id == R.id.add_movement || id == R.id.add_circle || id == R.id.add_match) {
            if (!SessionManager2.isLoggedIn(dataStore)) {
                 // 需要登录
                this.setResult(RESULT_NEED_LOGIN);
                finishOnExit = true;
                this.finish();
                return;
            }
            switch (id) {
                // Each case sets its pending flag, plays clickAnimation on the tapped button and
                // dismisses the others. The actual launch waits for clickAnimation to end in
                // onAnimationEnd.
                case R.id.add_movement:
                    movementPending = true;
                    v.startAnimation(clickAnimation);
                    addMatchButton.startAnimation(dismissAnimation);
                    addCircleButton.startAnimation(dismissAnimation);
                    addScanButton.startAnimation(dismissAnimation);
                    break;
                case R.id.add_circle:
                    circlePending = true;
                    v.startAnimation(clickAnimation);
                    addMovementButton.startAnimation(dismissAnimation);
                    addScanButton.startAnimation(dismissAnimation);
                    addMatchButton.startAnimation(dismissAnimation);
                    break;
                case R.id.add_match:
                    matchPending = true;
                    v.startAnimation(clickAnimation);
                    addMovementButton.startAnimation(dismissAnimation);
                    addCircleButton.startAnimation(dismissAnimation);
                    addScanButton.startAnimation(dismissAnimation);
                    break;
            }
        } else if (id == R.id.add_scan) {
            // When permission is missing the tap is dropped. onRequestPermissionsResult replays
            // this same sequence if request 126 is granted.
            if (!PermissionHelper.checkCameraPermission(this)) {
                return;
            }
            scanPending = true;
            v.startAnimation(clickAnimation);
            addMovementButton.startAnimation(dismissAnimation);
            addCircleButton.startAnimation(dismissAnimation);
            addMatchButton.startAnimation(dismissAnimation);
        } else if (id == R.id.ll_collect) {
            if (SessionManager2.isLoggedIn(dataStore)) {
                Movement movement = (Movement) v.getTag();
                if (movement != null) {
                    CollectHelper.toggleCollect(this, movement, new CollectHelper.CollectTextIconUpdater(v));
                }
            } else {
                this.setResult(RESULT_NEED_LOGIN);
                finishOnExit = true;
                this.finish();
            }
        } else if (id == R.id.tv_invite_friend) {
            if (SessionManager2.isLoggedIn(dataStore)) {
                // Nothing happens until all three share values are present, either from the cache
                // or from fetchShareInfo. The caller then receives them as extras under RESULT_OK.
                if (TextUtils.isEmpty(shareUrl) || TextUtils.isEmpty(shareTitle) || TextUtils.isEmpty(inviteNumber)) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("SHARE_TITLE", shareTitle);
                intent.putExtra("SHARE_NUMBER", inviteNumber);
                intent.putExtra("SHARE_URL", shareUrl);
                this.setResult(Activity.RESULT_OK, intent);
            } else {
                this.setResult(RESULT_NEED_LOGIN);
            }
            finishOnExit = true;
            this.finish();
        } else {
            // Any other click (mainLayout, the cancel button, or back via onBackPressed) dismisses
            // the overlay. The cancel button's listener is removed so it can't restart this, and
            // the end of cancelRotateAnimation finishes the activity.
            cancelButton.setImageResource(R.drawable.btn_add_cancel);
            cancelButton.startAnimation(cancelRotateAnimation);
            addMovementButton.startAnimation(buttonOutAnimation);
            addCircleButton.startAnimation(buttonOutAnimation);
            addMatchButton.startAnimation(buttonOutAnimation);
            addScanButton.startAnimation(buttonOutAnimation);
            cancelButton.setOnClickListener(null);
            finishOnExit = true;
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (finishOnExit) {
            overridePendingTransition(R.anim.tabadd_open, R.anim.tabadd_close);   // 退出动画
        }
    }

    @Override
    public void onBackPressed() {
        // Back is routed through the mainLayout click, so it plays the same dismiss animation
        // instead of closing at once.
        mainLayout.performClick();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        // Only request code 101 with a returned intent updates the user's phone number, read from
        // the "constant_key" extra.
        if (requestCode == REQUEST_CODE_CONSTANT && data != null) {
            String tel = data.getStringExtra("constant_key");
            currentUser.setTelnumber(tel);
        }
    }

    private void initAnimations() {
        clickAnimation = AnimationUtils.loadAnimation(this, R.anim.match_button_onclick);
        // Fill-after keeps the button in its end state until finish, and the listener lets
        // onAnimationEnd launch the pending action. dismissAnimation has no listener, so the other
        // buttons only animate.
        clickAnimation.setFillAfter(true);
        clickAnimation.setAnimationListener(this);

        dismissAnimation = AnimationUtils.loadAnimation(this, R.anim.match_button_dismiss);
        dismissAnimation.setFillAfter(true);

        // Rotates the cancel icon +45° about its centre on open; cancelRotateAnimation turns it
        // -45° on dismiss, and its listener ends the activity.
        openRotateAnimation = new RotateAnimation(0, 45, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        openRotateAnimation.setFillAfter(true);
        openRotateAnimation.setDuration(250);

        cancelRotateAnimation = new RotateAnimation(0, -45, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        cancelRotateAnimation.setAnimationListener(this);
        cancelRotateAnimation.setFillAfter(true);
        cancelRotateAnimation.setDuration(250);

        movementInAnimation = AnimationUtils.loadAnimation(this, R.anim.match_tabadd_movement_in);
        circleInAnimation = AnimationUtils.loadAnimation(this, R.anim.match_tabadd_circle_in);
        matchInAnimation = AnimationUtils.loadAnimation(this, R.anim.match_tabadd_match_in);
        matchInAnimation.setAnimationListener(this);

        buttonOutAnimation = AnimationUtils.loadAnimation(this, R.anim.match_button_out);

        // One-second cross-fade used each time the ViewSwitcher changes item.
        Animation animationIn = new AlphaAnimation(0f, 1f);
        animationIn.setDuration(1000);
        Animation animationOut = new AlphaAnimation(1f, 0f);
        animationOut.setDuration(1000);
        viewSwitcher.setInAnimation(animationIn);
        viewSwitcher.setOutAnimation(animationOut);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The pending action is launched, then all flags are reset. Control then falls through to
        // hide the buttons and finish the overlay.
        if(animation.equals(clickAnimation)){
            if (movementPending) {
                PostMovementGuideActivity.start(this);
            } else if (matchPending) {
                ConcernActivity.launch(this);
            } else if (circlePending) {
                startActivity(new Intent(this, CircleCreateActivity.class));
            } else if (scanPending) {
                BarCodeCheckActivity.launchScanner(this);
            }
            scanPending = false;
            circlePending = false;
            matchPending = false;
            movementPending = false;
        }
        else if (animation.equals(matchInAnimation)) {
            checkInvite();
            return;
        }

        // Reached when clickAnimation or cancelRotateAnimation ends, the only other animations
        // with this listener. Views are hidden before finishing so their filled-after end states
        // don't linger during the exit transition.
        addMovementButton.setVisibility(View.GONE);
        addCircleButton.setVisibility(View.GONE);
        addScanButton.setVisibility(View.GONE);
        addMatchButton.setVisibility(View.GONE);
        movementItemView1.setVisibility(View.GONE);
        TabAddActivity.this.finish();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * A null activity list leaves the current carousel as it is. Otherwise the list is replaced
     * and the carousel restarts from the first item.
     */
    private void loadEntries(MovementPageListEntry results) {
        if (results.getActivities() != null) {
            movements.clear();
            movements.addAll(results.getActivities());
            currentIndex = 0;
            showMovementPair(movements, currentIndex);
        }
    }


    /**
     * Binds the item at index to the first view and the next item to the second. Past the end it
     * wraps to item 0: with 3 items and index 2, view 2 gets item 0, and with 1 item both views
     * show it. An empty list stops the timer and hides the switcher.
     */
    private void showMovementPair(List<Movement> movements, int index) {
        if (!movements.isEmpty()) {

            Movement data;
            data = movements.get(index);
            bindMovementView(movementItemView1, data);

            if (movements.size() > index + 1) {
                data = movements.get(index + 1);
            } else {
                data = movements.get(0);
            }

            bindMovementView(movementItemView2,data);
            autoSwitchHandler.scheduleSwitch();
            viewSwitcher.setVisibility(View.VISIBLE);
        } else {
            autoSwitchHandler.cancelSwitch();
            viewSwitcher.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * After showNext, the view that was hidden is now on screen, and it is rebound with the item
     * at the advanced index. Example with 3 items starting at 0: tick 1 shows view 2 bound to 1,
     * tick 2 shows view 1 bound to 2, tick 3 wraps and shows view 2 bound to 0.
     */
    private boolean showNextMovement() {
        View current = viewSwitcher.getCurrentView();
        viewSwitcher.showNext();
        currentIndex += 1;
        if (currentIndex >= movements.size()) {
            currentIndex = 0;
        }
        Movement data = movements.get(currentIndex);
        if (current == movementItemView2) {
            bindMovementView(movementItemView1, data);
        } else {
            bindMovementView(movementItemView2, data);
        }
        return true;
    }

    @Override
    protected void onDataLoaded(int mode, Object... params) {
        // params[0] is cast to MovementPageListEntry. It is the value loadData forwards through
        // callback.onProgress.
        MovementPageListEntry result = (MovementPageListEntry) params[0];
        loadEntries(result);
    }

    @Override
    protected RequestResult loadData(ListDataCallback callback, int pageNum, boolean refresh) {
        // With a selected city its id is sent and the location stays null. Without one, the
        // default id 66 is sent together with the stored location.
        String userId = SessionManager2.getUserId(dataStore);
        City city = dataStore.getCity();
        LocationInfo locationInfo = null;
        // 默认城市
        int cityId = 66;
        if(city!=null){
            cityId = city.getId();
        }else{
            locationInfo = dataStore.getLocation();
        }
        RequestResult httpResult = ActivityApi.fetchFavouriteActivityList(this, userId, locationInfo, cityId, 0L, PAGE_SIZE);
        // Data is forwarded only on success; the result itself always goes back to the caller,
        // whether it succeeded, failed or is null.
        if (httpResult != null && httpResult.isSuccess()) {
            callback.onProgress(httpResult.getData());
        }
        return httpResult;
    }

    @Override
    protected void onLoadFinished(RequestResult result) {
        if (result != null && !result.isSuccess()) {
        }
    }


    /**
     * Results are delivered through handler, which onDestroy clears.
     */
    public void fetchShareInfo() {
        String userId = SessionManager2.getUserId(dataStore);
        LevelRankApi.getInvitedUrl(this, handler, new ResultCallback2() {
            @Override
            public void onResult(RequestResult r) {
                if (r != null && r.isSuccess()) {
                    // The response is read as a list of at least three strings, in this order:
                    // share URL, share title, invite number.
                    List<String> info = (ArrayList<String>) r.getData();
                    shareUrl = info.get(0);
                    shareTitle = info.get(1);
                    inviteNumber = info.get(2);
                    // Only non-empty values are cached, so an empty response field never
                    // overwrites a stored value, though it still clears the in-memory field.
                    if (!TextUtils.isEmpty(shareUrl)) {
                        dataStore.putString(SHARE_URL_KEY + currentUser.getUserId(), shareUrl);
                    }
                    if (!TextUtils.isEmpty(shareTitle)) {
                        dataStore.putString(SHARE_TITLE_KEY + currentUser.getUserId(), shareTitle);
                    }
                    if (!TextUtils.isEmpty(inviteNumber)) {
                        dataStore.putString(INVITE_NUMBER_KEY + currentUser.getUserId(), inviteNumber);
                    }
                }
            }
        }, userId);
    }

    /**
     * Asks the server for concern info for the logged-in user; a reply whose data parses to 1
     * shows the concern dot. Does nothing when logged out.
     */
    public void checkInvite() {
        if (SessionManager2.isLoggedIn(dataStore)) {
            String userId = SessionManager2.getUserId(dataStore);
            ConcernApi.checkConcernInfo(this, inviteHandler, new ResultCallback2() {
                @Override
                public void onResult(RequestResult r) {
                    if (r != null && r.isSuccess()) {
                        String isConcern = (String)r.getData();
                        Integer value = Integer.parseInt(isConcern);
                        if (value == 1) {
                            showConcernPoint();
                        }
                    }
                }
            }, userId);
        }
    }

    private void showConcernPoint(){
        concernIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Grant replays the scan button's click sequence, so the scanner opens when
            // clickAnimation ends. Denial shows a non-cancelable dialog whose confirm button only
            // dismisses it. An empty result array does nothing.
            case 126: // 扫码权限
                if (grantResults != null && grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        scanPending = true;
                        addScanButton.startAnimation(clickAnimation);
                        addMovementButton.startAnimation(dismissAnimation);
                        addCircleButton.startAnimation(dismissAnimation);
                        addMatchButton.startAnimation(dismissAnimation);
                    } else {
                        String allAlbum = getString(R.string.allow_to_accessalbum);
                        DialogBuilder builder = new DialogBuilder(this);
                        builder.setText(allAlbum);
                        builder.getDialog().setCancelable(false);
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
                }
                break;
        }
    }

    /**
     * Drives the carousel. The activity is held through a WeakReference, so queued messages don't
     * keep it alive. Once the activity is collected, messages are ignored and the loop stops.
     */
    private static class AutoSwitchHandler extends Handler {
        private static final int MSG_SWITCH = 1;

         private final WeakReference<TabAddActivity> activityRef;

        public AutoSwitchHandler(TabAddActivity activity){
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Any queued switch is removed first so only one is pending; the first switch comes after
         * 3 s.
         */
        public void scheduleSwitch() {
            if (hasMessages(MSG_SWITCH)) {
                removeMessages(MSG_SWITCH);
            }
            sendMessageDelayed(obtainMessage(MSG_SWITCH), 3000);
        }

        public void cancelSwitch() {
            if (hasMessages(MSG_SWITCH)) {
                removeMessages(MSG_SWITCH);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            TabAddActivity activity = activityRef.get();
            if(activity==null) return;
            if (msg.what == MSG_SWITCH) {
                // showNextMovement always returns true, so every later switch is queued 4 s after
                // the previous one. The loop runs until cancelSwitch or onDestroy removes the
                // message.
                boolean accepted = activity.showNextMovement();
                if (accepted) {
                    sendMessageDelayed(obtainMessage(MSG_SWITCH), 4000);
                }
            }
        }
    }

}
