/*
 * Two-tab screen of movements the user posted and movements delegated to them; the base class
 * builds the tabs and asks createFragment for each page. When opened with EXTRA_IS_NEW_POST set,
 * both the back key and the title bar's left button go to the main screen's "TAG_TAB_MORE" tab
 * instead of the previous screen.
 */
package com.zebra.android.movement;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zebra.android.R;
import com.zebra.android.ui.ZebraActivity;
import com.zebra.android.ui.base.BaseFragment2;
import com.zebra.android.ui.base.PageTabActivtyBase;

public class MyMovementManagerActivity extends PageTabActivtyBase {
  public static final String EXTRA_IS_NEW_POST = "isnew_post";
  /** 是否来自新增活动之后. */
  private boolean isNewPost = false;

  @Override
  protected void onCreate(final Bundle savedState) {
    super.onCreate(savedState);
    isNewPost = getIntent().getBooleanExtra(EXTRA_IS_NEW_POST, false);
  }

  @Override
  protected void setTabTitles(TextView tab1, TextView tab2) {
    tab1.setText(R.string.i_post);
    tab2.setText(R.string.movement_delegated);
  }

  @Override
  protected BaseFragment2 createFragment(String tag) {
    // The "TAB_SECOND" tag gets MovementListFragment; every other tag gets MovementListFragment2.
    return tag.equals("TAB_SECOND") ? new MovementListFragment() : new MovementListFragment2();
  }

  @Override
  public void onBackPressed() {
    if (isNewPost) {
      ZebraActivity.startWithTab(this, "TAG_TAB_MORE");
      finish();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void onClick(View v) {
    // The left button always finishes; the main-screen tab opens first only on the new-post path.
    if (v.getId() == R.id.bt_left) {
      if (isNewPost) {
        ZebraActivity.startWithTab(this, "TAG_TAB_MORE");
      }
      finish();
    } else {
      super.onClick(v);
    }
  }
}
