package com.zebra.android.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.zebra.android.R;

/**
 * A screen of two tabs in its title bar, each showing its own fragment below. The subclass names
 * the tabs and makes the fragment of each tag (TAB_FIRST, TAB_SECOND); a fragment is made when its
 * tab is first shown and kept, hidden, while the other one shows. Clicks on the tabs and on the
 * back button (bt_left, which closes the screen) come to {@link #onClick}.
 */
public abstract class PageTabActivtyBase extends ActivityBase implements View.OnClickListener {

    public static final String TAB_FIRST = "TAB_FIRST";
    public static final String TAB_SECOND = "TAB_SECOND";

    private static final String STATE_TAB = "PageTabActivtyBase.tab";

    private TextView tab1;
    private TextView tab2;
    private String currentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_tab);
        findViewAndClick(R.id.bt_left, this);
        tab1 = (TextView) findViewAndClick(R.id.tv_tab_first, this);
        tab2 = (TextView) findViewAndClick(R.id.tv_tab_second, this);
        setTabTitles(tab1, tab2);
        String tab = savedInstanceState != null ? savedInstanceState.getString(STATE_TAB) : null;
        showTab(tab != null ? tab : TAB_FIRST);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_TAB, currentTab);
    }

    /**
     * Sets the texts of the two tabs.
     */
    protected abstract void setTabTitles(TextView tab1, TextView tab2);

    /**
     * Makes the fragment of the tab with this tag.
     */
    protected abstract BaseFragment2 createFragment(String tag);

    /**
     * The tag of the tab on show.
     */
    public String getCurrentTab() {
        return currentTab;
    }

    /**
     * Shows the tab with this tag, making its fragment the first time.
     */
    public void showTab(String tag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (String other : new String[] { TAB_FIRST, TAB_SECOND }) {
            Fragment fragment = fm.findFragmentByTag(other);
            if (!other.equals(tag) && fragment != null) {
                ft.hide(fragment);
            }
        }
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment == null) {
            ft.add(R.id.fl_tab_content, createFragment(tag), tag);
        } else {
            ft.show(fragment);
        }
        ft.commitAllowingStateLoss();
        currentTab = tag;
        boolean first = TAB_FIRST.equals(tag);
        tab1.setSelected(first);
        tab2.setSelected(!first);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_tab_first) {
            showTab(TAB_FIRST);
        } else if (id == R.id.tv_tab_second) {
            showTab(TAB_SECOND);
        } else if (id == R.id.bt_left) {
            finish();
        }
    }
}
