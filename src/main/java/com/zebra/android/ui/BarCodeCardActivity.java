/*
 * Shows a QR card for one of four kinds, the signed-in user, a circle, a movement or an invite
 * code, chosen by the "contant_type" extra that the static start methods set. onCreate reads the
 * kind and its payload and picks a layout; initViews then finds and sizes the views, and loadCard
 * fills them and has showQrCode encode the kind's share URL into a bitmap this activity owns. The
 * title bar's second button saves a snapshot of the card area as a JPEG in the picture directory.
 * For invite cards, name events from EventPoster show a success banner that HideHandler hides
 * three seconds later.
 */
package com.zebra.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.account.EventListener;
import app.account.AppEvent;
import app.account.EventPoster;
import app.account.SessionManager;
import app.account.SessionManager2;

import qrcode.QrCodeEncoder;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zebra.android.R;
import com.zebra.android.bo.CircleInfo;
import com.zebra.android.bo.Movement;
import com.zebra.android.bo.User;
import com.zebra.android.ui.base.ActivityBase;
import com.zebra.android.util.AppConfig;
import com.zebra.android.util.FileUtil;
import com.zebra.android.util.ImageLoaderHelper;
import com.zebra.android.view.TopTitleView;

import session.Session;

import utils.DateUtils;
import common.ScreenUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 二维码界面
 */
public class BarCodeCardActivity extends ActivityBase implements TopTitleView.TopTitleClickListener, EventListener {

	/**
	 * Appended to the base URL in loadMyCard; for user id 42 it yields
	 * "/Application/ShareUserManager/shareUser.do?userId=42".
	 */
	private static final String SHARE_USER_URL_FORMAT = "/Application/ShareUserManager/shareUser.do?userId=%1$s";

	/**
	 * Filled with the circle id in loadCircleCard and appended to the base URL the same way.
	 */
	private static final String SHARE_CIRCLE_URL_FORMAT = "/Application/shareCircleManager/shareCircle.do?circleId=%1$s";

	/**
	 * Values of the "contant_type" extra; onCreate falls back to this one when the extra is
	 * missing.
	 */
	private static final int TYPE_MY_CARD = 1;

	private static final int TYPE_CIRCLE_CARD = 2;

	private static final int TYPE_MOVEMENT_CARD = 3;

	private static final int TYPE_INVITE_CARD = 4;

	/* 加载人脉卡的类型 */
	private int contentType;

	private ImageView qrCodeView;

	/**
	 * The bitmap currently shown in qrCodeView; this activity recycles it when it is replaced and
	 * in onDestroy.
	 */
	private Bitmap qrBitmap;

	private Session session;

	private CircleInfo circleInfo;

	private Movement movement;

	private TextView nameView;

	private TextView subtitleView;

	private ImageView sexView;

	private String inviteCode;

	/**
	 * Set only by loadInviteCard, so for other kinds they stay null and the event and show/hide
	 * methods do nothing.
	 */
	private View invitedSuccessLayout;

	private TextView invitedSuccessView;

	/**
	 * Created only for invite cards, which are the only kind whose banner views are set.
	 */
	private HideHandler hideHandler;

	/**
	 * 我的人脉卡
	 */
	public static void startMyCard(Activity activity) {
		Intent intent = new Intent(activity, BarCodeCardActivity.class);
		intent.putExtra("contant_type", TYPE_MY_CARD);
		activity.startActivity(intent);
	}

	/**
	 * 自由部落人脉卡
	 */
	public static void startCircleCard(Activity activity, CircleInfo circle) {
		Intent intent = new Intent(activity, BarCodeCardActivity.class);
		intent.putExtra("contant_type", TYPE_CIRCLE_CARD);
		// The same "constant_data" key carries a Movement or a String for the other kinds.
		intent.putExtra("constant_data", circle);
		activity.startActivity(intent);
	}

	/**
	 * Movement人脉卡
	 */
	public static void startMovementCard(Activity activity, Movement movement) {
		Intent intent = new Intent(activity, BarCodeCardActivity.class);
		intent.putExtra("contant_type", TYPE_MOVEMENT_CARD);
		intent.putExtra("constant_data", movement);
		activity.startActivity(intent);
	}

	/**
	 * 我的邀请卡
	 */
	public static void startInviteCard(Activity activity, String inviteCode) {
		Intent intent = new Intent(activity, BarCodeCardActivity.class);
		intent.putExtra("contant_type", TYPE_INVITE_CARD);
		intent.putExtra("constant_data", inviteCode);
		activity.startActivity(intent);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		session = SessionManager.getSession(this);
		contentType = getIntent().getIntExtra("contant_type", TYPE_MY_CARD);
		// User and invite cards need a signed-in user; without one the screen closes before any
		// layout is set.
		if ((contentType == TYPE_MY_CARD || contentType == TYPE_INVITE_CARD)
				&& !SessionManager2.hasUser(session)) {
			finish();
			return;
		}

		if (contentType == TYPE_CIRCLE_CARD) {
			circleInfo = getIntent().getParcelableExtra("constant_data");
		} else if (contentType == TYPE_MOVEMENT_CARD) {
			movement = getIntent().getParcelableExtra("constant_data");
		} else if (contentType == TYPE_INVITE_CARD) {
			inviteCode = getIntent().getStringExtra("constant_data");
		}

		// Invite cards use their own layout, and initViews skips the subtitle, sex and four
		// background views for them.
		if (contentType != TYPE_INVITE_CARD) {
			setContentView(R.layout.activity_barcode_card);
		} else {
			setContentView(R.layout.activity_barcode_card_invite);
			hideHandler = new HideHandler(this);
		}

		// initViews must run first because the load methods write into the views it looks up.
		initViews();
		loadCard();
		EventPoster.getInstance().register(this);
	}

	private void initViews() {
		TopTitleView topTitleView = (TopTitleView) findView(R.id.title_bar);
		topTitleView.setTopTitleViewClickListener(this);

		TextView tvTips = (TextView) findView(R.id.tv_tips);
		// Invite cards get neither a title nor a tips text here.
		if (TYPE_MY_CARD == contentType) {
			topTitleView.setTitle(R.string.per_set_mycard);
			tvTips.setText(R.string.scan_to_addfriend);
		} else if (TYPE_CIRCLE_CARD == contentType) {
			topTitleView.setTitle(R.string.circle_card);
			tvTips.setText(R.string.scan_to_addcircle);
		} else if (TYPE_MOVEMENT_CARD == contentType) {
			topTitleView.setTitle(R.string.movement_barcode);
			tvTips.setText(R.string.scan_to_report);
		}

		qrCodeView = (ImageView) findView(R.id.iv_qr_code);
		nameView = (TextView) findView(android.R.id.text1);
		if (contentType != TYPE_INVITE_CARD) {
			subtitleView = (TextView) findView(android.R.id.text2);
			sexView = (ImageView) findViewById(R.id.iv_sex);

			int screenWidth = ScreenUtils.getScreenWidth(this);
			// The four background views span the screen width at a 480:268 ratio; a 1080 px screen
			// gives 268*1080/480 = 603 px.
			int image1Height = 268 * screenWidth / 480;

			View viewone = findViewById(R.id.view1);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewone.getLayoutParams();
			params.width = screenWidth;
			params.height = image1Height;
			viewone.setLayoutParams(params);

			View viewtwo = findViewById(R.id.view2);
			RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) viewtwo.getLayoutParams();
			params2.width = screenWidth;
			params2.height = image1Height;
			viewtwo.setLayoutParams(params2);

			View viewthree = findViewById(R.id.view3);
			RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) viewthree.getLayoutParams();
			params3.width = screenWidth;
			params3.height = image1Height;
			viewthree.setLayoutParams(params3);

			View viewfour = findViewById(R.id.view4);
			RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) viewfour.getLayoutParams();
			params4.width = screenWidth;
			params4.height = image1Height;
			viewfour.setLayoutParams(params4);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (qrCodeView != null) {
			// The image is cleared before recycling so the view never holds a recycled bitmap.
			qrCodeView.setImageBitmap(null);
		}
		if (qrBitmap != null && !qrBitmap.isRecycled()) {
			qrBitmap.recycle();
		}
		EventPoster.getInstance().unregister(this);
		if (contentType == TYPE_INVITE_CARD && hideHandler != null) {
			// Drops a pending hide so none is delivered after destruction.
			hideHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void onTitleBarClick(TopTitleView topTitleView, View view, int position) {
		// 0: back, 1: save the card to the album
		if (position == 0) {
			finish();
		} else if (position == 1) {
			String key = null;
			if (TYPE_MY_CARD == contentType) {
				key = SessionManager2.getUserEmail(session);
			} else if (TYPE_CIRCLE_CARD == contentType) {
				key = circleInfo.getName();
			} else if (TYPE_MOVEMENT_CARD == contentType) {
				key = movement.getTitle();
			} else if (TYPE_INVITE_CARD == contentType) {
				key = getString(R.string.invite_code);
			} else {
				return;
			}

			// Cut to eight characters, so "abcdefghij" becomes "abcdefgh"; the result is the
			// prefix of the saved file's name.
			if (key != null && key.length() > 8) {
				key = key.substring(0, 8);
			}

			if (saveCardToAlbum(key)) {
				ScreenUtils.showToast(this, R.string.save_to_album);
			} else {
				ScreenUtils.showToast(this, R.string.save_to_album_failed);
			}
		}
	}

	private void loadCard() {
		if (TYPE_MY_CARD == contentType) {
			loadMyCard();
		} else if (TYPE_CIRCLE_CARD == contentType) {
			loadCircleCard(circleInfo);
		} else if (TYPE_MOVEMENT_CARD == contentType) {
			loadMovementCard(movement);
		} else if (TYPE_INVITE_CARD == contentType) {
			loadInviteCard(inviteCode);
		}
	}

	private void loadMyCard() {
		User user = SessionManager2.getUser(session);
		nameView.setText(user.getName());
		subtitleView.setVisibility(View.INVISIBLE);
		sexView.setVisibility(View.VISIBLE);
		// "female" or "女" picks the female icon, any other non-empty value the male icon, and an
		// empty or null gender the neutral one.
		if (!TextUtils.isEmpty(user.getGender())) {
			if (user.getGender().equals("female") || user.getGender().equals("女")) {
				sexView.setImageResource(R.drawable.icon_w);
			} else {
				sexView.setImageResource(R.drawable.icon_m);
			}
		} else {
			sexView.setImageResource(R.drawable.icon_mw);
		}
		ImageLoaderHelper.displayBorderedAvatar(this, (ImageView) findViewById(R.id.iv_icon), user.getUserIconUrl());
		ImageLoaderHelper.displayRoundedAvatar(this, (ImageView) findViewById(R.id.iv_portrait1), user.getUserIconUrl());
		String url = String.format(SHARE_USER_URL_FORMAT, user.getUserId());
		url = AppConfig.getBaseUrl(this).concat(url);
		showQrCode(url);
	}

	private void loadMovementCard(Movement movement) {
		nameView.setText(movement.getTitle());
		subtitleView.setText(movement.getArea());
		ImageView iconView = (ImageView) findViewById(R.id.iv_icon);
		ImageView markView = (ImageView) findViewById(R.id.iv_mark);
		// Reads the field rather than the parameter; loadCard passes the field, so both are the
		// same object.
		String url = ImageLoaderHelper.appendSizeSuffix(this.movement.getHomeImgUrl(), true);
		ImageLoaderHelper.displayCoverOrFallback(this, iconView, url, R.drawable.icon_default_cover);
		markView.setImageResource(R.drawable.icon_movement_mark);
		ImageLoaderHelper.displayCoverOrFallback(this, (ImageView) findViewById(R.id.iv_portrait1), url, R.drawable.icon_default_cover);

		// A server-provided share URL wins; otherwise one is built from the base URL, with the
		// user's invite code included only when someone is signed in.
		String shareURL = movement.getShareUrl();
		if (TextUtils.isEmpty(shareURL)) {
			String path;
			if (SessionManager2.hasUser(session)) {
				String inviteCode = SessionManager2.getUser(session).getInviteCode();
				path = getString(R.string.movement_url_uid, movement.getId(), inviteCode);
			} else {
				path = getString(R.string.movement_url) + movement.getId();
			}
			shareURL = AppConfig.getBaseUrl(this).concat(path);
		}
		showQrCode(shareURL);
	}

	private void loadCircleCard(CircleInfo circleInfo) {
		nameView.setText(circleInfo.getName());
		// Shows members over limit, for example "12/50".
		subtitleView.setText(circleInfo.getMemberCount() + "/" + circleInfo.getMemberLimit());
		ImageLoaderHelper.displayIconCircle(this, (ImageView) findViewById(R.id.iv_icon), circleInfo.getIcon());
		ImageLoaderHelper.displayCoverImage(this, (ImageView) findViewById(R.id.iv_portrait1), circleInfo.getIcon());
		String url = String.format(SHARE_CIRCLE_URL_FORMAT, circleInfo.getId());
		url = AppConfig.getBaseUrl(this).concat(url);
		showQrCode(url);
	}

	private void loadInviteCard(String inviteCode) {
		User user = SessionManager2.getUser(session);
		nameView.setText(user.getName());
		ImageView iconView = (ImageView) findViewById(R.id.iv_icon);
		invitedSuccessLayout = findViewById(R.id.ll_invited_success);
		invitedSuccessView = (TextView) findViewById(R.id.tv_invited_success);

		ImageLoaderHelper.displayBorderedAvatar(this, iconView, user.getUserIconUrl());
		// Unlike the other kinds, the invite URL is a string resource plus the code, with no base
		// URL prefixed.
		String url = getString(R.string.profit_invite_url).concat(inviteCode);
		showQrCode(url);
	}

	private void showQrCode(String qrCodeUrl) {
		// The dpToPx result is capped at 600: a result of 570 is kept, while 760 is cut to 600.
		int size = ScreenUtils.dpToPx(this, 190);
		size = size > 600 ? 600 : size;
		Bitmap bitmap = QrCodeEncoder.encode(qrCodeUrl, size);
		// If encoding returns null, the previous QR bitmap stays on screen.
		if (bitmap != null) {
			qrCodeView.setImageBitmap(null);
			if (qrBitmap != null && !qrBitmap.isRecycled()) {
				qrBitmap.recycle();
			}
			qrBitmap = bitmap;
			qrCodeView.setImageBitmap(qrBitmap);
		}
	}

	private boolean saveCardToAlbum(String cardName) {
		boolean res = true;
		View view = findViewById(R.id.rl_content);
		view.setDrawingCacheEnabled(true);
		try {
			view.buildDrawingCache();
			File dir = FileUtil.getPictureDir(this);
			// File.createTempFile rejects prefixes shorter than three characters, so an empty name
			// becomes a time-based name and one- or two-character names get a string resource
			// appended.
			if (TextUtils.isEmpty(cardName)) {
				cardName = DateUtils.currentTimeName();
			} else if (cardName.length() == 1) {
				cardName = cardName + getString(R.string.circle_card);
			} else if (cardName.length() < 3) {
				cardName = cardName + getString(R.string.card);
			}
			// createTempFile inserts a unique number between prefix and suffix and creates the
			// file, so the check below normally finds it present.
			File file = File.createTempFile(cardName, ".jpg", dir);
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream out = new FileOutputStream(file);
			// Snapshots rl_content from its drawing cache as a JPEG at quality 80.
			view.getDrawingCache().compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.flush();
			out.close();
			// Asks the media scanner to index the file so it appears in the gallery.
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		} catch (Throwable e) {
			res = false;
			ThrowableExtension.printStackTrace(e);
		}
		// Runs on both paths so the cache is turned off after success or failure.
		view.setDrawingCacheEnabled(false);
		return res;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	@Override
	public void onEvent(AppEvent event) {
		// Runs on the main thread; only name events change the screen, and only when the invite
		// banner views exist.
		if (event instanceof AppEvent.NameEvent && invitedSuccessView != null) {
			String name = getString(R.string.profit_invite_success, ((AppEvent.NameEvent) event).getName());
			invitedSuccessView.setText(name);
			showInviteSuccess();
		}
	}

	public void showInviteSuccess() {
		if (invitedSuccessLayout != null && invitedSuccessView != null) {
			invitedSuccessLayout.setVisibility(View.VISIBLE);
			invitedSuccessView.setVisibility(View.VISIBLE);
			hideHandler.scheduleHide();
		}
	}

	public void hideInviteSuccess() {
		if (invitedSuccessLayout != null && invitedSuccessView != null) {
			invitedSuccessLayout.setVisibility(View.GONE);
			invitedSuccessView.setVisibility(View.GONE);
		}
	}

	/**
	 * Holds the activity weakly so a delayed hide message does not keep a finished activity
	 * reachable.
	 */
	private static class HideHandler extends Handler {

		private static final int MSG_HIDE = 1;
		private final WeakReference<BarCodeCardActivity> activityRef;

		public HideHandler(BarCodeCardActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		public void scheduleHide() {
			// Restarting the delay means the banner hides three seconds after the latest event:
			// events at 0 s and 2 s hide it at 5 s.
			if (hasMessages(MSG_HIDE)) {
				removeMessages(MSG_HIDE);
			}
			sendMessageDelayed(obtainMessage(MSG_HIDE), 3000);
		}

		@Override
		public void handleMessage(Message msg) {
			BarCodeCardActivity activity = activityRef.get();
			switch (msg.what) {
				case MSG_HIDE:
					// The activity may already be collected, in which case the message is ignored.
					if (activity != null) {
						activity.hideInviteSuccess();
					}
					break;
			}
		}
	}
}
