/*
 * Shows the current user's profile tab (name, avatar, gender icon, VIP level, gift and collection
 * counts, interest labels) or a signed-out placeholder, and routes taps to feature screens.
 * onCreate takes the session and registers for app events; onStart binds the cached user at once
 * and, at most every 30 seconds, starts UserInfoFetchTask, which fetches fresh info off the main
 * thread, stores it in FriendStore and the session, then rebinds on the main thread. bindUser is
 * where a User is mapped onto the views; onStart, onEvent and the fetch result all go through it.
 * Taps go to OnClick, which requires a signed-in user for everything but the profile header and
 * settings.
 */
package com.zebra.android.ui.tab;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zebra.android.R;
import com.zebra.android.article.MyPaperActivity;
import com.zebra.android.bo.User;
import com.zebra.android.bo.UserInfo;
import com.zebra.android.circle.UserCircleActivity;
import com.zebra.android.data.FriendStore;
import com.zebra.android.gift.GainGiftActivity;
import com.zebra.android.gift.MyGiftActivity;
import com.zebra.android.integral.ObjectLevelActivity;
import com.zebra.android.integral.UserCouponActivity;
import com.zebra.android.movement.MyJoinMovementActivity;
import com.zebra.android.movement.MyMovementManagerActivity;
import com.zebra.android.profit.UserProfitActivity;
import com.zebra.android.ui.LabelActivity;
import com.zebra.android.ui.SettingActivity;
import com.zebra.android.ui.StatusBarHelper;
import com.zebra.android.ui.base.BaseFragment;
import com.zebra.android.user.MyCollectActivity;
import com.zebra.android.user.MyFriendActivity;
import com.zebra.android.user.PersonalInfoSetActivity;
import com.zebra.android.user.RegisterActivity;
import com.zebra.android.util.ImageLoaderHelper;
import com.zebra.android.view.HeadZoomScrollView;
import com.zebra.android.view.LabelsView;
import com.zebra.android.wallet.MyWalletActivity;

import app.account.AppEvent;
import app.account.AuthActions;
import app.account.EventListener;
import app.account.EventPoster;
import app.account.Language;
import app.account.SessionManager;
import app.account.SessionManager2;

import app.api.AuthApi;

import common.ScreenUtils;

import executor.BackgroundExecutor;

import app.http.RequestResult;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import session.Session;

/**
 * Receives AppEvent through EventPoster between the register call in onCreate and the unregister
 * call in onDestroy.
 */
public class MoreFragment extends BaseFragment implements EventListener {
    @BindView(R.id.tv_username) TextView tv_username;
    @BindView(R.id.tv_level) TextView tv_level;
    @BindView(R.id.tv_label_empty) TextView tv_label_empty;
    @BindView(R.id.iv_portrait) ImageView iv_portrait;
    @BindView(R.id.iv_sex) ImageView iv_sex;
    @BindView(R.id.iv_level) ImageView iv_level;
    @BindView(R.id.ll_label) View ll_label;
    @BindView(R.id.labels) LabelsView labels;
    @BindView(R.id.iv_background) ImageView iv_background;
    @BindView(R.id.iv_background_cover) ImageView iv_background_cover;
    @BindView(R.id.zoomScrollView) HeadZoomScrollView zoomScrollView;
    @BindView(R.id.empty_distance)
    View empty_distance;
    @BindView(R.id.ll_content) View ll_content;
    @BindView(R.id.tv_gift_num) TextView tv_gift_num;
    @BindView(R.id.tv_collect_num) TextView tv_collect_num;
    @BindView(R.id.iv_edit) ImageView iv_edit;
    @BindView(R.id.ll_gift_collect) View ll_gift_collect;
    /**
     * Millis when the last fetch was started; it starts at 0, so the first onStart with a user
     * always fetches.
     */
    private long lastRefreshTime;
    /**
     * Session handle read once in onCreate; every SessionManager2 call in this class, including
     * those in the background tasks, goes through it.
     */
    private Session account;
    /**
     * Sized by LABEL_LIMIT, which is a compile-time constant and so is already 4 here despite
     * being declared below; filled in onCreateView and used only by the non-English label branch
     * of bindUser.
     */
    private TextView[] labelViews = new TextView[LABEL_LIMIT];
    private static final int LABEL_LIMIT = 4;
    /**
     * Index i here fills labelViews[i], so this order is the display order of interests; its
     * length must not exceed LABEL_LIMIT or the fill loop in onCreateView would overrun
     * labelViews.
     */
    private static final int[] LABEL_VIEW_IDS = new int[]{
            R.id.tv_label1,
            R.id.tv_label2,
            R.id.tv_label3,
            R.id.tv_label4};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The session is fetched before registering so that any event handled afterwards can
        // already query it.
        account = SessionManager.getSession(getActivity());
        EventPoster.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventPoster.getInstance().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // With a user, the cached copy is bound first so the screen fills immediately, then a
            // network refresh may follow.
            if (SessionManager2.hasUser(account)) {
                bindUser(SessionManager2.getUser(account));
                long now = System.currentTimeMillis();
                // Throttle example: last start at 10000 ms and onStart at 35000 gives 25000, not
                // over 30000, so no fetch; at 40001 it fetches. The stamp is set when the task
                // starts, so a failed fetch also blocks retries for 30 s.
                if (now - lastRefreshTime > 30000) {
                    new UserInfoFetchTask().execute();
                    lastRefreshTime = now;
                }
                return;
            }

            // Signed out: the views are reset only when the name does not already show the
            // un_login text, so repeated starts skip the work.
            if (tv_username != null && !tv_username.getText().toString().equals(getString(R.string.un_login))) {
                tv_username.setText(getString(R.string.un_login));
                iv_portrait.setImageResource(R.drawable.portait_default);
                tv_level.setVisibility(View.GONE);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvent event) {
        // ThreadMode.MAIN delivers this on the main thread, so views can be touched directly.
        if (event instanceof AppEvent.UserEvent) {
            try {
                if (SessionManager2.hasUser(account)) {
                    User user = SessionManager2.getUser(account);
                    // The portrait is reset to the default before bindUser sets the avatar from
                    // the user's URL.
                    iv_portrait.setImageResource(R.drawable.portait_default);
                    bindUser(user);
                } else if (!tv_username.getText().toString().equals(getString(R.string.un_login))){
                    tv_username.setText(getString(R.string.un_login));
                    iv_portrait.setImageResource(R.drawable.portait_default);
                    iv_background.setImageResource(R.drawable.me_bg);
                    tv_level.setVisibility(View.INVISIBLE);
                    iv_level.setVisibility(View.INVISIBLE);
                    iv_sex.setVisibility(View.INVISIBLE);
                    labels.setVisibility(View.INVISIBLE);
                    ll_label.setVisibility(View.INVISIBLE);
                    tv_label_empty.setVisibility(View.VISIBLE);
                    iv_edit.setVisibility(View.INVISIBLE);
                    tv_gift_num.setText("0");
                    tv_collect_num.setText("0");
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else if (event instanceof AppEvent.ResetEvent) {
            try {
                if (SessionManager2.hasUser(account)) {
                    User user = SessionManager2.getUser(account);
                    iv_portrait.setImageResource(R.drawable.portait_default);
                    bindUser(user);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_more, null);

        // Fills the @BindView fields and click handlers from this view; every field use below
        // depends on it.
        ButterKnife.bind(this, view);

        // On API 23 and up the status bar height becomes the settings icon's top margin; the
        // branch at the SDK_INT < 23 check is its complement and subtracts that height from the
        // content instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            ImageView setting = (ImageView) view.findViewById(R.id.iv_setting);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) setting.getLayoutParams();
            lp.topMargin = StatusBarHelper.getStatusBarHeight(getContext());
            setting.setLayoutParams(lp);
        }

        ViewGroup.LayoutParams vlayoutParams = iv_background.getLayoutParams();
        // Background height is 223/375 of the screen width; e.g. 1080 px wide gives 1080*223 =
        // 240840, /375 = 642 with integer division.
        vlayoutParams.height = ScreenUtils.getScreenWidth(getActivity()) * 223 / 375;
        iv_background.setLayoutParams(vlayoutParams);

        // The cover gets the same params object, so both images share one size until onZoom hands
        // the cover new params.
        iv_background_cover.setLayoutParams(vlayoutParams);

        // Minimum content height is the screen height less 50 dp, and below API 23 also less the
        // status bar; the +1 keeps the content at least one pixel taller than that value.
        int h = ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(getContext(), 50);
        if(Build.VERSION.SDK_INT < 23){
            h-= StatusBarHelper.getStatusBarHeight(getContext());
        }
        ll_content.setMinimumHeight(h +1);

        // Label views are looked up here by id rather than bound as fields.
        for (int i = 0; i < LABEL_VIEW_IDS.length; ++i) {
            TextView label = (TextView) view.findViewById(LABEL_VIEW_IDS[i]);
            labelViews[i] = label;
        }

        // The scroll view stretches the background as the zoom view; the listener keeps the spacer
        // and cover in step with it.
        zoomScrollView.setZoomView(iv_background);
        zoomScrollView.setOnZoomListener(new HeadZoomScrollView.OnZoomListener() {
            @Override
            public void onZoom(int dy, ViewGroup.LayoutParams lp) {
                ViewGroup.LayoutParams llp = empty_distance.getLayoutParams();
                // The spacer grows by half the stretch, e.g. dy = 200 gives a 100 px spacer, and
                // the cover takes the zoom view's params so it matches the background.
                llp.height = dy / 2;
                empty_distance.setLayoutParams(llp);
                iv_background_cover.setLayoutParams(lp);
            }
        });
        return view;
    }
    @OnClick({R.id.iv_edit, R.id.iv_portrait, R.id.tv_username,
            R.id.tv_level,
            R.id.it_iv_my_exp, R.id.it_iv_myactivity,
            R.id.it_iv_gaingift, R.id.it_iv_mygift,
            R.id.it_iv_recommend_to_friend, R.id.it_iv_my_coupon, R.id.it_iv_my_wallet,
            R.id.it_iv_mypaper, R.id.it_iv_myfriend, R.id.it_iv_mycircle, R.id.it_iv_mycollect, R.id.iv_setting,
            R.id.it_iv_manager_movement})
    public void OnClick(View v) {
        // Order matters: the profile header opens the editor or sign-up and settings opens
        // regardless of sign-in; every later branch is reached only with a user, because the
        // hasUser check comes first.
        if (v.getId() == R.id.iv_edit || v.getId() == R.id.iv_portrait || v.getId() == R.id.tv_username) {
            if (SessionManager2.hasUser(account)) {
                Intent intent = new Intent(getActivity(), PersonalInfoSetActivity.class);
                getActivity().startActivity(intent);
            } else {
                RegisterActivity.start(getActivity());
            }
        } else if (v.getId() == R.id.iv_setting) {
            Intent intent = new Intent(getActivity(), SettingActivity.class);
            getActivity().startActivity(intent);
        } else if (!SessionManager2.hasUser(account)) {
            AuthActions.promptLogin(getActivity());
        } else if (v.getId() == R.id.it_iv_recommend_to_friend) {
            Intent intent = new Intent(getActivity(), UserProfitActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.it_iv_mycircle) {
            Intent intent = new Intent(getActivity(), UserCircleActivity.class);
            getActivity().startActivity(intent);
        } else if (v.getId() == R.id.it_iv_myfriend) {
            Intent intent = new Intent(getActivity(), MyFriendActivity.class);
            getActivity().startActivity(intent);
        } else if (v.getId() == R.id.it_iv_myactivity) {
            MyJoinMovementActivity.start(getActivity());
        } else if (v.getId() == R.id.it_iv_manager_movement) {
            Intent intent = new Intent(getActivity(), MyMovementManagerActivity.class);
            getActivity().startActivity(intent);
        } else if (v.getId() == R.id.tv_level) {
            ObjectLevelActivity.start(this, SessionManager2.getUserId(account));
        } else if (v.getId() == R.id.it_iv_mycollect) {
            Intent intent = new Intent(getActivity(), MyCollectActivity.class);
            getActivity().startActivity(intent);
        } else if (v.getId() == R.id.it_iv_mypaper) {
            MyPaperActivity.start(getActivity());
        } else if (v.getId() == R.id.it_iv_my_exp) {
            ObjectLevelActivity.start(this, SessionManager2.getUserId(account));
        } else if (v.getId() == R.id.it_iv_my_wallet) {
            MyWalletActivity.start(getActivity());
        } else if (v.getId() == R.id.it_iv_my_coupon) {
            UserCouponActivity.start(getActivity());
        } else if (v.getId() == R.id.it_iv_gaingift) {
            GainGiftActivity.launch(getActivity());
        } else if (v.getId() == R.id.it_iv_mygift) {
            MyGiftActivity.launch(getActivity());
        }
    }

    /**
     * Precondition: user is non-null and getGender() is non-null, since their methods are called
     * before any null test; the name falls back from user name to phone number to empty text.
     */
    private void bindUser(User user) {
        if (tv_username != null) {
            if (!TextUtils.isEmpty(user.getUserName())) {
                tv_username.setText(user.getUserName());
            } else if (!TextUtils.isEmpty(user.getTelnumber())) {
                tv_username.setText(user.getTelnumber());
            } else {
                tv_username.setText("");
            }
        }

        tv_gift_num.setText(String.valueOf(user.getCouponCount()));
        tv_collect_num.setText(String.valueOf(user.getCollectionCount()));
        iv_sex.setVisibility(View.VISIBLE);
        // Both English and Chinese gender values are matched; any other value gets the neutral
        // icon.
        if (user.getGender().equals("female") || user.getGender().equals("女")) {
            iv_sex.setImageResource(R.drawable.icon_w);
        } else if (user.getGender().equals("male") || user.getGender().equals("男")) {
            iv_sex.setImageResource(R.drawable.icon_m);
        } else {
            iv_sex.setImageResource(R.drawable.icon_mw);
        }
        tv_level.setVisibility(View.VISIBLE);
        iv_level.setVisibility(View.VISIBLE);
        iv_edit.setVisibility(View.VISIBLE);
        ll_gift_collect.setVisibility(View.VISIBLE);

        // Levels 0 and 1 both show "VIP1"; any other level shows as is, e.g. 3 gives "VIP3".
        if(user.getExpLevel() == 1 || user.getExpLevel() == 0){
            tv_level.setText("VIP1");
        } else {
            tv_level.setText("VIP" + user.getExpLevel());
        }


        ImageLoaderHelper.displayAvatar(getActivity(), iv_portrait, user.getUserIconUrl());

        if (user != null && user.getInterestNames() != null && !user.getInterestNames().isEmpty()) {
            tv_label_empty.setVisibility(View.INVISIBLE);
            // labelCnt is the smaller of the interest count and LABEL_LIMIT, e.g. 6 interests give
            // 4 and 2 give 2.
            int labelCnt = user.getInterestNames().size() > LABEL_LIMIT ? LABEL_LIMIT : user.getInterestNames().size();

            // English shows the first labelCnt interests in the flowing LabelsView; other
            // languages use the four fixed TextViews.
            if (Language.fromContext(getActivity()) == Language.EN) {
                labels.setVisibility(View.VISIBLE);
                ll_label.setVisibility(View.GONE);
                List<String> labelsList = new ArrayList<>();
                for (int i = 0; i < labelCnt; ++i) {
                    labelsList.add(user.getInterestNames().get(i));
                }
                labels.setLabels(labelsList);
            } else {
                labels.setVisibility(View.GONE);
                ll_label.setVisibility(View.VISIBLE);

                // other languages use the fixed label views
                for (int i = 0; i < LABEL_LIMIT; ++i) {
                    // With labelCnt 2, views 0 and 1 show interests and views 2 and 3 are GONE, so
                    // stale labels from an earlier bind do not linger.
                    if (i < labelCnt) {
                        labelViews[i].setText(user.getInterestNames().get(i));
                        labelViews[i].setVisibility(View.VISIBLE);
                    } else {
                        labelViews[i].setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // No interests (null or empty list) hides both label containers and shows the empty
            // text.
            ll_label.setVisibility(View.GONE);
            labels.setVisibility(View.GONE);
            tv_label_empty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Started with execute() from onStart; the fetch runs on a worker thread and the result is
     * bound on the main thread.
     */
    private class UserInfoFetchTask extends AsyncTask<Void, Void, RequestResult> {

        @Override
        protected RequestResult doInBackground(Void... params) {
            return fetchInBackground(params);
        }

        @Override
        protected void onPostExecute(RequestResult rr) {
            onFetchResult(rr);
        }

        protected RequestResult fetchInBackground(Void... params) {
            // Returns null once the fragment has no activity; onFetchResult then skips binding.
            if (getActivity() == null) {
                return null;
            }

            RequestResult rr;
            // The current user's id is passed as both arguments, requesting the user's own info.
            String userId = SessionManager2.getUserId(account);
            rr = AuthApi.getUserInfo(getActivity(), userId, userId);
            // Only a successful result is written to FriendStore and the session, so the next
            // onStart binds this fresh copy.
            if (rr != null && rr.isSuccess()) {
                UserInfo userInfo = (UserInfo) rr.getData();
                // update user session
                FriendStore.save(getActivity(), userInfo);
                SessionManager2.updateUser(account, userInfo.toUser());
            }
            return rr;
        }

        protected void onFetchResult(RequestResult rr) {
            super.onPostExecute(rr);
            if (rr != null && rr.isSuccess()) {
                UserInfo userInfo = (UserInfo) rr.getData();
                try {
                    // UserInfo is passed straight in as a User here.
                    bindUser(userInfo);
                    // When the info reports interestShow as false, "interestShow" is submitted
                    // with value "1" through submitLabel.
                    if (!userInfo.isInterestShow()) {
                        submitLabel(userInfo.getUserId(), "interestShow", "1");
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }

    /**
     * likeValue becomes the task's authToken field and is sent as the last argument to
     * AuthApi.updateUserInfo; on Honeycomb and later the task runs on the shared
     * BackgroundExecutor pool, otherwise on the default executor.
     */
    private void submitLabel(final String userId, final String label, final String likeValue) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            new LabelSubmitTask(userId, label, likeValue).executeOnExecutor(BackgroundExecutor.getExecutor());
        } else {
            new LabelSubmitTask(userId, label, likeValue).execute();
        }
    }

    private class LabelSubmitTask extends AsyncTask<Void, String, RequestResult> {
        private final String userKey;
        private final String label;
        private final String authToken;

        public LabelSubmitTask(String userKey, String label, String authToken) {
            this.label = label;
            this.userKey = userKey;
            this.authToken = authToken;
        }

        @Override
        protected RequestResult doInBackground(Void... params) {
            return submitInBackground(params);
        }

        @Override
        protected void onPostExecute(RequestResult rr) {
            onSubmitResult(rr);
        }

        /**
         * After a successful update the label is published as progress, the user's info is fetched
         * again and saved to the session and FriendStore, and label selection opens with the fresh
         * labels and request code 101; the update result, not the info result, is returned.
         */
        protected RequestResult submitInBackground(Void... params) {
            RequestResult rr = AuthApi.updateUserInfo(getContext(), userKey, label, authToken);
            if (rr != null && rr.isSuccess()) {
                publishProgress(label);
                RequestResult infoResult = AuthApi.getUserInfo(getContext(), userKey, userKey);
                if (infoResult != null && infoResult.isSuccess()) {
                    UserInfo userInfo = (UserInfo) infoResult.getData();
                    // update user session
                    SessionManager2.updateUser(account, userInfo.toUser());
                    FriendStore.save(getContext(), userInfo);

                    LabelActivity.startLabelSelection(getActivity(), userInfo.getLabels(), 101);
                }
            }
            return rr;
        }

        /**
         * Only AsyncTask's default onPostExecute is called, so finishing this task changes no
         * views.
         */
        protected void onSubmitResult(RequestResult rr) {
            super.onPostExecute(rr);
        }
    }
}
