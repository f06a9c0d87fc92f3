/*
 * Dialog that asks the user to share. Its confirm button finishes with RESULT_OK, and its close
 * button finishes without setting a result, which the caller receives as cancelled.
 */
package com.zebra.android.gift;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zebra.android.R;
import com.zebra.android.ui.base.ActivityBase;

public class GiftShareDialogActivity extends ActivityBase {
  @BindView(R.id.tv_login)
  TextView tv_login;

  /**
   * @param requestCode if the requestCode less than 0,it will never get the onActivityForResult call
   */
  public static void launch(Activity context,int requestCode){
    Intent intent=new Intent(context,GiftShareDialogActivity.class);
    context.startActivityForResult(intent,requestCode);
  }
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_dialog_gift_share);
    ButterKnife.bind(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }


  public void onClickLogin(View view) {
    // RESULT_OK is the code GainGiftActivity checks before sharing.
    setResult(RESULT_OK);
    finish();
  }

  public void onClickClose(View view) {
    // No result is set, so the caller gets RESULT_CANCELED and does nothing.
    finish();
  }
}
