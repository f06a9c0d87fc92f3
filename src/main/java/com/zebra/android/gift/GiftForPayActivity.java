/*
 * Lets the user pick a gift to apply to a payment and returns the choice to the caller. The
 * caller's gift, key and count arrive as extras and are saved with the list across recreation. The
 * key and count go into the CouponApi.getUserCouponList request made on a fresh start. setGifts
 * puts usable gifts first, marks the caller's gift enabled and sets the header icon. A tap on a
 * usable gift returns that gift under "constant_data", while a tap on the header returns only a
 * flag saying whether any usable gift exists.
 */
package com.zebra.android.gift;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import app.account.SessionManager;
import app.account.SessionManager2;
import app.api.CouponApi;
import app.http.RequestResult;

import com.zebra.android.R;
import com.zebra.android.bo.Gift;
import com.zebra.android.ui.base.ListActivityBase;
import com.zebra.android.view.TopTitleView;

import task.ListDataCallback;

import session.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 支付页面选择礼物
 */

public class GiftForPayActivity extends ListActivityBase implements AdapterView.OnItemClickListener{
  /**
   * Starts the picker for a result; a null gift makes setGifts show the header as the selected
   * option.
   */
  public static void launch(Activity activity, Gift gift, String key, String count, int requestCode) {
    Intent intent = new Intent(activity, GiftForPayActivity.class);
    intent.putExtra("cloudconstant_data", gift);
    intent.putExtra("cloudconstant_count", count);
    intent.putExtra("cloudconstant_key", key);
    activity.startActivityForResult(intent, requestCode);
  }

  private Session userManager;

  private String countText;
  private Gift selectedGift;
  private String giftKey;

  private final List<Gift> gifts = new ArrayList<>();
  private GiftAdapter adapter;
  private ImageView useImage;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    userManager = SessionManager.getSession(this);
    countText = getIntent().getStringExtra("cloudconstant_count");
    selectedGift = getIntent().getParcelableExtra("cloudconstant_data");
    giftKey = getIntent().getStringExtra("cloudconstant_key");

    // Extras are read first and then replaced by the saved values on restore; only a fresh start
    // queries the server.
    initViews(savedInstanceState);
    if(savedInstanceState != null) {
      ArrayList<Parcelable> parcelables = savedInstanceState.getParcelableArrayList("state_listdata");
      if(parcelables != null && !parcelables.isEmpty()) {
        for (Parcelable parcelable : parcelables) {
          gifts.add((Gift) parcelable);
        }
      }
      countText = savedInstanceState.getString("state_data");
      selectedGift = savedInstanceState.getParcelable("state_data1");
      giftKey = savedInstanceState.getString("state_data2");
    } else {
      loadData(1, false);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    if(!gifts.isEmpty()) {
      outState.putParcelableArrayList("state_listdata", (ArrayList<? extends Parcelable>) gifts);
    }
    // These values are written even when null, so a restore brings back the same nulls.
    outState.putString("state_data", countText);
    outState.putParcelable("state_data1", selectedGift);
    outState.putString("state_data2", giftKey);
  }

  @Override
  protected boolean isListEmpty() {
    return gifts.isEmpty();
  }

  @Override
  protected void initViews(Bundle savedInstanceState) {
    super.initViews(savedInstanceState);
    TopTitleView titleBar = (TopTitleView) findViewById(R.id.title_bar);
    titleBar.setTitle(R.string.gift_pay_title);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The header row is not a Gift, so the type check skips it; the header has its own listener.
    Object item = parent.getItemAtPosition(position);
    if (item != null && item instanceof Gift) {
      Gift gift = (Gift) item;
      // Only gifts in state 0 can be picked; a tap on any other row leaves the screen open.
      if (gift.getState() == 0) {
        Intent data = new Intent();
        data.putExtra("constant_data", gift);
        setResult(RESULT_OK, data);
        finish();
      }
    }
  }

  @Override
  protected void setupListView(ListView listView) {
    // The header is added after the adapter is set and shifts list positions by one, which
    // getItemAtPosition accounts for.
    adapter = new GiftAdapter(this, gifts, 3);
    listView.setAdapter(adapter);
    listView.setBackgroundColor(getResources().getColor(R.color.bg_grey));
    listView.setOnItemClickListener(this);

    View header = View.inflate(this, R.layout.item_gift_pay_header, null);
    useImage = (ImageView) header.findViewById(R.id.iv_use);
    header.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent data = new Intent();
        // Reports whether any gift in state 0 exists, without choosing one.
        boolean hasUseGift = false;
        for (Gift gift : gifts) {
          if (gift.getState() == 0) {
            hasUseGift = true;
            break;
          }
        }
        data.putExtra("contant_flag", hasUseGift);
        setResult(RESULT_OK, data);
        finish();
      }
    });
    listView.addHeaderView(header);
  }

  private void setGifts(List<Gift> data) {
    gifts.clear();
    gifts.addAll(data);
    // Usable gifts first, as the adapter's headings expect; the sort keeps the server's order otherwise.
    Collections.sort(gifts, (a, b) -> Boolean.compare(a.getState() != 0, b.getState() != 0));
    // Marks at most one gift, the first whose id matches the caller's gift.
    for (Gift gift : gifts) {
      if (selectedGift != null && selectedGift.getId() == gift.getId()) {
        gift.setEnabled(true);
        break;
      }
    }

    adapter.notifyDataSetChanged();
    // The header icon shows as selected only when the caller passed no gift.
    int res = selectedGift == null ? R.drawable.icon_gift_selected : R.drawable.icon_gift_unselected;
    useImage.setImageResource(res);
  }

  @Override
  protected void onDataLoaded(int page, Object... results) {
    setGifts((List<Gift>) results[0]);
  }

  @Override
  protected RequestResult loadData(ListDataCallback listData, int page, boolean forceRefresh) {
    String uid = SessionManager2.getUserId(userManager);
    // The key and count are sent as received, and the list reaches listData only on success.
    RequestResult result = CouponApi.getUserCouponList(activity, uid, giftKey, countText);
    if (result != null && result.isSuccess()) {
      listData.onProgress((List<?>) result.getData());
    }
    return result;
  }

  @Override
  protected void onLoadFinished(RequestResult response) {
    super.onLoadFinished(response);
  }
}
