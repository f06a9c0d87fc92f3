/*
 * Lets the user pick sports movement classes and hands the choice back to the caller through an
 * activity result. The static start methods put the title under "cloudconstant_title" and add
 * boolean flags to the intent. onCreate reads them, picks a MovementClassPicker mode and the list
 * or grid it renders into, then registers itself as the picker's listener before init. A single
 * tapped class comes back at once through onClassClick. Interest mode instead collects several
 * classes and returns them when the title bar's right button is pressed.
 */
package com.zebra.android.movement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.android.R;
import com.zebra.android.bo.MovementClass;
import com.zebra.android.ui.base.DialogActivityBase;
import com.zebra.android.view.TopTitleView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.account.SessionManager;
import session.Session;

/**
 * 选择运动项目
 */
public class MovementClassActivity extends DialogActivityBase implements MovementClassPicker.OnMovementClassClickListener,
        TopTitleView.TopTitleClickListener {
    /**
     * 选择运动项目参数
     */
    public static final String MOVEMENT_CLASS_KEY = "movement_class";
    /**
     * MOVEMENT_ID_LIST_EXTRA holds a comma-separated string of ids to preselect and is read only
     * in interest mode; MOVEMENT_LIST_EXTRA is the key of the returned list of selected classes.
     */
    public static final String MOVEMENT_ID_LIST_EXTRA = "EXTRA_MOVEMENT_ID_LIST";
    public static final String MOVEMENT_LIST_EXTRA = "EXTRA_MOVEMENT_LIST";

    public static void startForResult(Activity host, String title, int requestCode) {
        Intent intent = new Intent(host, MovementClassActivity.class);
        intent.putExtra("cloudconstant_title", title);
        host.startActivityForResult(intent, requestCode);
    }

    public static void startForResultFromFragment(Fragment fragment, String title, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), MovementClassActivity.class);
        intent.putExtra("cloudconstant_title", title);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static final String NO_RECOMMEND_EXTRA = "EXTRA_IS_NORECOMAND";

    /**
     * Same as startForResult but sets NO_RECOMMEND_EXTRA, which onCreate passes to the picker
     * constructor as its last argument.
     */
    public static void startNoRecommend(Activity host, String title, int requestCode) {
        final Intent intent = new Intent(host, MovementClassActivity.class);
        intent.putExtra("cloudconstant_title", title);
        intent.putExtra(NO_RECOMMEND_EXTRA, true);
        host.startActivityForResult(intent, requestCode);
    }


    public static final String SELECT_ALL_EXTRA = "EXTRA_SELECTALL";

    /**
     * SELECT_ALL_EXTRA makes onCreate use MODE_MANAGE with the grid, unless the interest flag is
     * also set, which takes precedence.
     */
    public static void startSelectAll(Activity host, String title, int requestCode) {
        final Intent intent = new Intent(host, MovementClassActivity.class);
        intent.putExtra("cloudconstant_title", title);
        intent.putExtra(SELECT_ALL_EXTRA, true);
        host.startActivityForResult(intent, requestCode);
    }

    public static void startSelectAllFromFragment(Fragment fragment, String title, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), MovementClassActivity.class);
        intent.putExtra("cloudconstant_title", title);
        intent.putExtra(SELECT_ALL_EXTRA, true);
        fragment.startActivityForResult(intent, requestCode);
    }


    /**
     * Interest mode always sets NO_RECOMMEND_EXTRA as well; select is a comma-separated id string
     * such as "3,7". isPushInterest adds a skip link and hides the back button.
     */
    public static void startInterest(Activity host, String title, String select, int requestCode, boolean isPushInterest) {
        Intent intent = new Intent(host, MovementClassActivity.class);
        intent.putExtra("cloudconstant_title", title);
        intent.putExtra(INTEREST_EXTRA, true);
        intent.putExtra(NO_RECOMMEND_EXTRA, true);
        intent.putExtra(MOVEMENT_ID_LIST_EXTRA, select);
        if (isPushInterest)
            intent.putExtra(PUSH_INTEREST_EXTRA, true);
        host.startActivityForResult(intent, requestCode);
    }


    private String title;
    private Session session;
    private MovementClassPicker presenter;

    public static final String INTEREST_EXTRA = "EXTRA_IS_INTEREST";
    private boolean isInterest;

    private ListView listView;
    private GridView gridView;
    private TextView limitTitleView;
    private boolean selectAll;
    private boolean pushInterest;
    private TextView skipView;

    public static final String PUSH_INTEREST_EXTRA = "EXTRA_PUSH_INTEREST";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movement_class);
        session = SessionManager.getSession(this);
        title = getIntent().getStringExtra("cloudconstant_title");
        handler = new Handler();
        isInterest = getIntent().getBooleanExtra(INTEREST_EXTRA, false);
        String movementIds = getIntent().getStringExtra(MOVEMENT_ID_LIST_EXTRA);
        boolean noRecommand = getIntent().getBooleanExtra(NO_RECOMMEND_EXTRA, false);
        selectAll = getIntent().getBooleanExtra(SELECT_ALL_EXTRA, false);
        pushInterest = getIntent().getBooleanExtra(PUSH_INTEREST_EXTRA, false);
        // initViews reads title, isInterest and pushInterest, so it runs only after all extras are
        // read.
        initViews();
        // In interest mode initViews has found listView and gridView is cleared here, so the list
        // is used. Otherwise listView was never assigned and the grid is passed, with MODE_MANAGE
        // when selectAll is set and MODE_VIEW otherwise.
        int mode = MovementClassPicker.MODE_VIEW;
        if (isInterest) {
            mode = MovementClassPicker.MODE_CHOOSE_INTEREST;
            gridView = null;
        } else if (selectAll) {
            mode = MovementClassPicker.MODE_MANAGE;
            listView = null;
        }
        presenter = new MovementClassPicker(this, session, listView == null ? gridView : listView, mode, noRecommand);
        // For "3,7" the preselected ids are ["3","7"]; they are added before init so the picker
        // starts with them selected.
        if (isInterest && !TextUtils.isEmpty(movementIds)) {
            String[] values = movementIds.split(",");
            presenter.addSelectedIds(Arrays.asList(values));
        }
        // The listener is set before init so that class taps reach onClassClick.
        presenter.setListener(this);
        presenter.init(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The presenter writes its state into the same bundle that onCreate passes to
        // presenter.init when the activity is recreated.
        presenter.saveState(outState);
    }

    private void initViews() {
        TopTitleView titleView = (TopTitleView) findView(R.id.title_bar);
        titleView.setTopTitleViewClickListener(this);
        gridView = (GridView) findViewById(R.id.gridview);
        titleView.setTitle(title);
        // Only interest mode looks up the list view and the limit title, and it hides the grid.
        if (isInterest) {
            titleView.setRightButtonText(R.string.save);
            listView = (ListView) findViewById(R.id.listview);
            limitTitleView = (TextView) findViewById(R.id.tv_limit_title);
            limitTitleView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
            // Push interest replaces the back button with a skip link that finishes without
            // setResult, so the caller gets RESULT_CANCELED and no data.
            if (pushInterest) {
                titleView.setLeftButtonVisible(View.GONE);
                skipView = (TextView) findViewById(R.id.tv_skip);
                skipView.setVisibility(View.VISIBLE);
                skipView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        }
    }

    @Override
    public void onTitleBarClick(TopTitleView titleBar, View triggerView, int buttonType) {
        // buttonType 0 closes the screen; 1 returns a result only in interest mode and does
        // nothing otherwise.
        switch (buttonType) {
            case 0:
                finish();
                break;
            case 1:
                if (isInterest) {
                    List<MovementClass> movementClasses = presenter.getSelectedClasses();
                    Intent intent = new Intent();
                    // putParcelableArrayListExtra takes an ArrayList, so the presenter's list is
                    // cast to that type.
                    ArrayList list = (ArrayList) movementClasses;
                    intent.putParcelableArrayListExtra(MOVEMENT_LIST_EXTRA, list);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }

    }

    @Override
    public void onClassClick(MovementClass klass) {
        // The launching intent itself is reused as the result, so the caller gets back its
        // original extras together with the chosen class under MOVEMENT_CLASS_KEY.
        Intent intent = getIntent();
        intent.putExtra(MOVEMENT_CLASS_KEY, klass);
        setResult(RESULT_OK, intent);
        finish();
    }

}
