/*
 * Shows the user's gifts with animated progress values and lets the user share a gift offer. On a
 * fresh start the list is fetched with CouponApi.getUsedCoupons and put in place by setGifts,
 * which starts RefreshHandler's 50 ms tick. Each tick runs updateGiftProgress, which collects the
 * on-screen gifts into visibleGifts, a list shared with the adapter, and raises their progress
 * until isProgressComplete reports that every target is reached. The share button opens
 * GiftShareDialogActivity for a result, and an OK result shares the cached or freshly fetched
 * ShareData. onDestroy removes all queued ticks, which ends the loop.
 */
package com.zebra.android.gift;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;

import app.account.SessionManager;
import app.account.SessionManager2;
import app.api.CouponApi;
import app.http.RequestResult;

import com.zebra.android.R;
import com.zebra.android.bo.Gift;
import com.zebra.android.bo.ShareData;
import com.zebra.android.share.SharePlatformActivity;
import com.zebra.android.ui.base.ListActivityBase;
import com.zebra.android.view.TopTitleView;

import task.ListDataCallback;

import session.Session;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GainGiftActivity extends ListActivityBase {
  /**
   * Request code that routes the share dialog's result back to onActivityResult.
   */
  private static final int REQUEST_SHARE = 1;
  public static void launch(Activity context){
    Intent intent = new Intent(context, GainGiftActivity.class);
    context.startActivity(intent);
  }

  private ListView listView;
  private Session userManager;
  private RefreshHandler refreshHandler;
  private ShareData shareData;

  /**
   * Full list, replaced in place by setGifts, and saved into and restored from the instance state
   * under "state_listdata".
   */
  private final List<Gift> gifts = new ArrayList<Gift>();
  /**
   * Gifts on screen with a total above zero, rebuilt on every tick and handed to the adapter in
   * setupListView.
   */
  private final List<Gift> visibleGifts = new ArrayList<>();
  private GiftAdapter adapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    userManager = SessionManager.getSession(this);
    refreshHandler = new RefreshHandler(this);
    initViews(savedInstanceState);

    // On restore the saved list and share data are reused and no request is made; only a fresh
    // start loads page 1.
    if(savedInstanceState != null) {
      ArrayList<Parcelable> parcelables = savedInstanceState.getParcelableArrayList("state_listdata");
      if(parcelables!= null && !parcelables.isEmpty()) {
        for (Parcelable parcelable : parcelables) {
          gifts.add((Gift) parcelable);
        }
      }
      shareData = savedInstanceState.getParcelable("state_data");
    } else {
      loadData(1, false);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Nothing is written for an empty list, so a restore then also starts with an empty list.
    if(!gifts.isEmpty()) {
      outState.putParcelableArrayList("state_listdata", (ArrayList<? extends Parcelable>) gifts);
    }
    if (shareData != null) {
      outState.putParcelable("state_data", shareData);
    }
  }

  @Override
  protected void initViews(Bundle savedInstanceState) {
    super.initViews(savedInstanceState);

    TopTitleView titleBar = (TopTitleView) findView(R.id.title_bar);
    titleBar.setRightButtonDrawable(R.drawable.icon_share_gift);
    titleBar.setTitle(R.string.gift_for_free);
    titleBar.setTopTitleViewClickListener(new TopTitleView.TopTitleClickListener() {
      @Override
      public void onTitleBarClick(TopTitleView titleView, View v, int buttonIndex) {
        // Index 1 opens the share dialog for a result, index 0 closes this screen, and any other
        // index does nothing.
        if (buttonIndex == 1) {
          GiftShareDialogActivity.launch(activity,REQUEST_SHARE);
        } else if (buttonIndex == 0){
          finish();
        }
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // -1 is Activity.RESULT_OK, which the share dialog sets only from its confirm button; closing
    // the dialog leaves the cancel code, and nothing is shared.
    if (resultCode == -1 && requestCode == REQUEST_SHARE) {
      if (shareData != null) {
        SharePlatformActivity.share(activity, shareData.getShareTitle(),shareData.getShareText(), shareData.getShareUrl(), shareData.getShareImage());
      }else {
        // With no cached share data, the data is fetched first, cached for later shares and then
        // shared; a failed fetch or another result type shares nothing.
        String userId = SessionManager2.getUserId(userManager);
        GiftTask.startPage(activity,userId,0,new GiftTask.Callback() {
          @Override
          public void onResult(boolean success, Object data) {
            if (success && data instanceof ShareData) {
              shareData= (ShareData) data;
              SharePlatformActivity.share(activity, shareData.getShareTitle(),shareData.getShareText(), shareData.getShareUrl(), shareData.getShareImage());

            }
          }
        });
      }
    }
  }

  @Override
  protected void setupListView(ListView listView) {
    this.listView = listView;
    adapter = new GiftAdapter(this, gifts, 2,visibleGifts);
    listView.setAdapter(adapter);
    listView.setBackgroundColor(getResources().getColor(R.color.bg_grey));
  }

  @Override
  protected boolean isListEmpty() {
    return gifts.isEmpty();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Drops every queued tick so the self-rescheduling refresh loop stops with the screen.
    refreshHandler.removeCallbacksAndMessages(null);
  }

  private void setGifts(List<Gift> data) {
    // The list is cleared and refilled rather than replaced, because the final list was handed to
    // the adapter; a tick is then scheduled to start the progress animation.
    gifts.clear();
    gifts.addAll(data);

    adapter.notifyDataSetChanged();
    refreshHandler.scheduleRefresh();
  }

  @Override
  protected void onDataLoaded(int page, Object... results) {
    // results[0] must be the gift list; any other type fails the cast here.
    setGifts((List<Gift>) results[0]);
  }

  @Override
  protected RequestResult loadData(ListDataCallback listData, int page, boolean forceRefresh) {
    // The list goes to listData only on success; the raw result, whether null or failed, is
    // returned either way.
    String uid = SessionManager2.getUserId(userManager);
    RequestResult result = CouponApi.getUsedCoupons(activity, uid);
    if (result != null && result.isSuccess()) {
      listData.onProgress((List<?>) result.getData());
    }
    return result;
  }

  @Override
  protected void onLoadFinished(RequestResult response) {
    super.onLoadFinished(response);
  }

  // Advances the progress value of every gift a step towards its target; visible gifts move on by 3 per tick
  private void updateGiftProgress() {
    // Collects the on-screen rows; only gifts with a total above zero enter visibleGifts, which
    // keeps isProgressComplete from dividing by zero.
    int i = listView.getFirstVisiblePosition();
    int end = listView.getLastVisiblePosition();
    visibleGifts.clear();
    while (i <= end) {
      Gift gift = adapter.getGift(i);
      if (gift != null && gift.getTotalNum() > 0) {
        visibleGifts.add(adapter.getGift(i));
      }
      i++;
    }
    for (Gift gift : gifts) {
      // Visible gifts gain 3 per tick, so a target of 70 is reached from 0 in 24 ticks, about 1.2
      // s at 50 ms. Off-screen gifts are reset to a start value: 0 when giftNum*100/total is above
      // 60, otherwise 20. For example, 70 of 100 gives 70, which resets to 0.
      if(visibleGifts.contains(gift)) {
        gift.setSource(gift.getSource() + 3);
      } else if (gift.getTotalNum() > 0){
        int p = gift.getGiftNum() * 100 / gift.getTotalNum();
        if (p > 60) {
          gift.setSource(0);
        } else {
          gift.setSource(20);
        }
      }
    }
    // Once every visible gift has reached its target the list is no longer redrawn, though the
    // ticks keep running.
    if (!isProgressComplete()) {
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Compares each visible gift's progress with its target, giftNum*100/total. A non-zero share
   * that rounds down to 0 counts as 1, so 1 of 200 gives a target of 1. An empty visibleGifts
   * counts as complete.
   */
  private boolean isProgressComplete() {
    for (Gift gift : visibleGifts) {
      int p=gift.getGiftNum() * 100 / gift.getTotalNum();
      if(p==0 &&gift.getGiftNum()!=0){
        p=1;
      }
      if (gift.getSource() < p) {
        return false;
      }
    }
    return true;
  }

  /**
   * Created in onCreate, so it posts to the main thread; it holds the activity weakly and skips a
   * tick once that reference is cleared.
   */
  private class RefreshHandler extends Handler {
    private static final int MSG_REFRESH = 1;

    private final WeakReference<GainGiftActivity> activityRef;

    public RefreshHandler(GainGiftActivity activity) {
      activityRef = new WeakReference<>(activity);
    }

    /**
     * A pending tick is removed first, so at most one tick stays queued and repeated loads don't
     * speed the animation up.
     */
    public void scheduleRefresh() {
      if (hasMessages(MSG_REFRESH)) {
        removeMessages(MSG_REFRESH);
      }

      sendMessageDelayed(obtainMessage(MSG_REFRESH), 50);
    }

    public void cancelRefresh() {
      if (hasMessages(MSG_REFRESH)) {
        removeMessages(MSG_REFRESH);
      }
    }

    @Override
    public void handleMessage(Message msg) {
      GainGiftActivity activity = activityRef.get();
      if (activity == null) {
        return;
      }

      switch (msg.what) {
        case MSG_REFRESH:
          // Each tick updates progress and queues the next one 50 ms later, so the loop runs until
          // onDestroy clears the queue.
          if (adapter != null) {
            updateGiftProgress();
            sendMessageDelayed(obtainMessage(MSG_REFRESH), 50);
          }
          break;
      }

    }
  }
}
