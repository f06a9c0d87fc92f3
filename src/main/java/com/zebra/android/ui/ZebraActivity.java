package com.zebra.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import app.account.AuthActions;

import com.zebra.android.R;
import com.zebra.android.article.ArticleDetailWebActivity;
import com.zebra.android.bo.AdvInfo;
import com.zebra.android.bo.Article;
import com.zebra.android.bo.Movement;
import com.zebra.android.movement.MovementActivity;
import com.zebra.android.push.HwPushHelper;
import com.zebra.android.share.SharePlatformActivity;
import com.zebra.android.ui.tab.TabAddActivity;
import com.zebra.android.ui.tab.DiscoverFragment;
import com.zebra.android.ui.tab.DiscoverFragment2;
import com.zebra.android.ui.tab.IMFragment;
import com.zebra.android.ui.tab.MoreFragment;
import com.zebra.android.ui.tab.MovementHomeFragment;

/**
 * The main screen: a tab host with the home, discover, messages and more tabs. Started again
 * with a tab (startWithTab), the running instance is reused and switches to that tab.
 */
public class ZebraActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG_TAB_MAIN = "TAG_TAB_MAIN";
    public static final String TAG_TAB_FIND = "TAG_TAB_FIND";
    public static final String TAG_TAB_MSG = "TAG_TAB_MSG";
    public static final String TAG_TAB_MORE = "TAG_TAB_MORE";

    public static final String EXTRA_SELECT_TAB = "EXTRA_SELECT_TAB";
    /** Which part of the tab to show: "MOVEMENT" on the main tab shows the movement home. */
    public static final String EXTRA_SOURCE = "EXTRA_SOURCE";

    private static final String[] TAGS = {TAG_TAB_MAIN, TAG_TAB_FIND, TAG_TAB_MSG, TAG_TAB_MORE};
    private static final int[] TAB_IDS = {R.id.tab_main, R.id.tab_find, R.id.tab_msg, R.id.tab_more};
    /** The add overlay (TabAddActivity) opened by the add button between the tabs. */
    private static final int REQUEST_TAB_ADD = 1;

    /** The running instance, or null; other screens draw over it. */
    public static ZebraActivity INSTANCE;

    private View tabBar;
    private String currentTag;

    public static void startWithTab(Activity activity, String tag) {
        startWithTabAndSource(activity, tag, null);
    }

    public static void startWithTabAndSource(Activity activity, String tag, String source) {
        Intent intent = new Intent(activity, ZebraActivity.class);
        intent.putExtra(EXTRA_SELECT_TAB, tag);
        intent.putExtra(EXTRA_SOURCE, source);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zebra);
        INSTANCE = this;
        tabBar = findViewById(R.id.tab_bar);
        for (int i = 0; i < TAGS.length; i++) {
            View tab = findViewById(TAB_IDS[i]);
            tab.setTag(TAGS[i]);
            tab.setOnClickListener(this);
            // A tab whose screen is not part of the app yet stays out of the bar.
            tab.setVisibility(createTab(TAGS[i], null) != null ? View.VISIBLE : View.GONE);
        }
        findViewById(R.id.tab_add).setOnClickListener(this);
        String tag = savedInstanceState != null ? savedInstanceState.getString(EXTRA_SELECT_TAB) : null;
        selectTab(tag != null ? tag : getIntent().getStringExtra(EXTRA_SELECT_TAB),
                getIntent().getStringExtra(EXTRA_SOURCE));
        if (savedInstanceState == null) {
            openAdv(getIntent());
        }
        // Huawei push connects through an Activity: on a Huawei ROM the main screen connects the
        // client and asks for the token, which HwPushMessageReceiver.onToken hands to the server.
        if (HwPushHelper.isHuaweiEmui()) {
            HwPushHelper.connectPush(this);
            HwPushHelper.requestToken();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.hasExtra(EXTRA_SELECT_TAB)) {
            selectTab(intent.getStringExtra(EXTRA_SELECT_TAB), intent.getStringExtra(EXTRA_SOURCE));
        }
        openAdv(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_SELECT_TAB, currentTag);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (INSTANCE == this) {
            INSTANCE = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tab_add) {
            // No list is at hand here: the overlay loads its own movement cards.
            TabAddActivity.start(this, null, REQUEST_TAB_ADD);
            return;
        }
        String tag = (String) v.getTag();
        Fragment shown = getSupportFragmentManager().findFragmentByTag(tag);
        // Tapping the home tab again scrolls the home back to its top.
        if (tag.equals(currentTag) && shown instanceof DiscoverFragment2) {
            ((DiscoverFragment2) shown).resetHeaderScroll();
        }
        selectTab(tag, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_TAB_ADD) {
            return;
        }
        if (resultCode == TabAddActivity.RESULT_NEED_LOGIN) {
            AuthActions.promptLogin(this);
        } else if (resultCode == RESULT_OK && data != null) {
            // The overlay's invite line: share the invitation with the user's invite number.
            SharePlatformActivity.shareWithUriAndFlags(this, data.getStringExtra("SHARE_TITLE"),
                    getString(R.string.me_invited_content, data.getStringExtra("SHARE_NUMBER")),
                    data.getStringExtra("SHARE_URL"), null, null, false, true);
        }
    }

    /**
     * Opens what the tapped start ad that AdvActivity hands on ("cloudconstant_data") points at:
     * its movement, article or web page.
     */
    private void openAdv(Intent intent) {
        AdvInfo adv = intent.getParcelableExtra("cloudconstant_data");
        if (adv == null) {
            return;
        }
        if (adv.getType() == AdvInfo.TYPE_1) {
            Movement movement = new Movement();
            movement.setId(adv.getActivityId());
            MovementActivity.launch(this, movement);
        } else if (adv.getType() == AdvInfo.TYPE_2) {
            Article article = new Article();
            article.setId(adv.getArticleId());
            ArticleDetailWebActivity.start(this, article);
        } else if (adv.getType() == AdvInfo.TYPE_3) {
            WebActivity.start(this, null, adv.getWebUrl());
        }
    }

    /**
     * Shows the tab, creating its screen the first time; an unknown tag, or none, shows the main
     * tab.
     */
    private void selectTab(String tag, String source) {
        if (tag == null || java.util.Arrays.asList(TAGS).indexOf(tag) < 0) {
            tag = TAG_TAB_MAIN;
        }
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(tag);
        FragmentTransaction ft = fm.beginTransaction();
        // A source asks for a particular screen of the tab, so the tab's screen is made anew.
        if (fragment == null || source != null) {
            Fragment created = createTab(tag, source);
            if (created == null) {
                return;
            }
            if (fragment != null) {
                ft.remove(fragment);
            }
            fragment = created;
            ft.add(R.id.tab_content, fragment, tag);
        }
        for (String other : TAGS) {
            Fragment f = fm.findFragmentByTag(other);
            if (f != null && f != fragment) {
                ft.hide(f);
            }
        }
        ft.show(fragment).commitNowAllowingStateLoss();
        currentTag = tag;
        for (int i = 0; i < TAGS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(TAGS[i].equals(tag));
        }
    }

    /**
     * The screen of each tab; the tab classes join here as they come into the app.
     */
    private Fragment createTab(String tag, String source) {
        if (TAG_TAB_MAIN.equals(tag)) {
            return "MOVEMENT".equals(source) ? new MovementHomeFragment() : new DiscoverFragment2();
        }
        if (TAG_TAB_FIND.equals(tag)) {
            return new DiscoverFragment();
        }
        if (TAG_TAB_MSG.equals(tag)) {
            return new IMFragment();
        }
        if (TAG_TAB_MORE.equals(tag)) {
            return new MoreFragment();
        }
        return null;
    }

    public void hideTabBar() {
        tabBar.setVisibility(View.GONE);
    }

    public void showTabBar() {
        tabBar.setVisibility(View.VISIBLE);
    }
}
