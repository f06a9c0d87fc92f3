/*
 * Shows the detail page of one movement: header, image carousel, sign-up counts, an optional
 * discount block, an optional circle block, and a description that is either a web page or a list
 * of intro images. onCreate picks data from the arguments and saved state, and getCurrentMovement
 * chooses the best of three sources each time views are bound or a click is handled. bindMovement
 * fills the top page at creation and whenever the host pushes new data through setMovementInfo or
 * setMovement. The lower description page is built lazily: when the bound movement has a link, or
 * when the slide layout first opens. Either setupWebDescription or bindDescription then creates
 * the shared adapter and list header once.
 */
package com.zebra.android.movement;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.account.AuthActions;
import app.account.CircleApi;
import app.account.SessionManager;
import app.account.SessionManager2;
import app.api.ActivityApi;
import app.dialog.DialogBuilder;
import app.http.RequestResult;
import com.jude.rollviewpager.OnItemClickListener;
import com.jude.rollviewpager.RollPagerView;
import com.zebra.android.R;
import com.zebra.android.bo.ActivityObjectIntroduceImage;
import com.zebra.android.bo.CircleInfo;
import com.zebra.android.bo.DiscountMovement;
import com.zebra.android.bo.Movement;
import com.zebra.android.bo.MovementInfo;
import com.zebra.android.bo.MovementTicket;
import com.zebra.android.circle.CircleActivity;
import com.zebra.android.ui.ShowLocationActivity;
import com.zebra.android.ui.StatusBarHelper;
import com.zebra.android.ui.base.BaseFragment2;
import com.zebra.android.ui.photo.PhotoBrowseActivity;
import com.zebra.android.util.AppConfig;
import com.zebra.android.util.DateTextFormatter;
import com.zebra.android.util.ImageLoaderHelper;
import com.zebra.android.view.NewWebView;
import com.zebra.android.view.SlideDetailsLayout;
import alert.ConfirmDialog;
import session.Session;
import executor.BackgroundExecutor;
import common.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MovementDetailMainTabFragment extends BaseFragment2 implements SwipeRefreshLayout.OnRefreshListener, SlideDetailsLayout.OnSlideListener {
    private static final String TAG = "MovementDetailMainTabFragment";
    /**
     * Request code matched in onActivityResult; a successful result reloads the detail in the
     * background unless in preview.
     */
    private final int requestCodeRefresh = 11;
    /**
     * Request code for the edit result; that branch only reads the returned movement.
     */
    private final int requestCodeEdit = 18;
    @BindView(R.id.rl_location)
    View rl_location;
    @BindView(R.id.tv_date)
    TextView tv_date;
    @BindView(R.id.tv_end_date)
    TextView tv_end_date;
    @BindView(R.id.tv_subject)
    TextView tv_subject;
    @BindView(R.id.listview)
    ListView mListDescPics;
    @BindView(R.id.tv_location)
    TextView tv_location;
    @BindView(R.id.sv_switch)
    SlideDetailsLayout sv_switch;
    @BindView(R.id.iv_vip)
    ImageView iv_vip;
    @BindView(R.id.iv_publisher)
    View iv_publisher;
    @BindView(R.id.tv_publisher_name)
    TextView tv_publisher_name;
    @BindView(R.id.tv_sign_info)
    TextView tv_sign_info;
    @BindView(R.id.tv_sign)
    TextView tv_sign;
    @BindView(R.id.rl_circle)
    View rl_circle;
    @BindView(R.id.rl_circle_top)
    View rl_circle_top;
    @BindView(R.id.rl_joined)
    RelativeLayout rl_joined;
    @BindView(R.id.rl_movement_host)
    View rl_movement_host;
    @BindView(R.id.line_host_contact)
    View line_host_contact;
    @BindView(R.id.tv_circle_name)
    TextView tv_circle_name;
    @BindView(R.id.tv_circle_des)
    TextView tv_circle_des;
    @BindView(R.id.ll_detail)
    View ll_detail;
    @BindView(R.id.ll_gallery_view)
    RollPagerView mRollPagerView;
    @BindView(R.id.btn_contact)
    ImageButton btn_contact;
    @BindView(R.id.btn_tel)
    ImageButton btn_tel;
    @BindView(R.id.tv_circle_number)
    TextView tv_circle_number;
    @BindView(R.id.tv_coupon_intro)
    TextView tv_coupon_intro;
    @BindView(R.id.tv_coupon_date)
    TextView tv_coupon_date;
    @BindView(R.id.ll_coupon_rule)
    View ll_coupon_rule;
    private View rootView;
    private ImagePagerAdapter galleryAdapter;
    private IntroImageAdapter descAdapter;
    /**
     * Kept only so it survives onSaveInstanceState; its concrete ArrayList type is what allows the
     * cast when saving it.
     */
    private List<Movement> movementList = new ArrayList();
    /**
     * Movement passed in the arguments; it is the last fallback in getCurrentMovement and supplies
     * the activity and circle ids.
     */
    private Movement argMovement;
    private boolean isPreview;
    /**
     * Movement pushed by the host through setMovement or restored from state; it ranks between
     * movementInfo and argMovement.
     */
    private Movement cloudMovement;
    /**
     * Full detail from the server or saved state; when present, its movement wins over the other
     * two sources.
     */
    private MovementInfo movementInfo;
    private ImageView circlePortrait;
    private Session session;
    /**
     * Circle data fetched in preview or restored from state; when set, bindMovement shows it
     * instead of the circle fields stored on the movement.
     */
    private CircleInfo circleInfo;
    private CircleApi.CircleInfoCallback circleCallback;
    /**
     * Found in the root layout only by setupWebDescription; it stays null until a linked movement
     * is shown.
     */
    private NewWebView webView;
    /**
     * Built from the base URL plus the movement's activity id; loadIntroUrl does nothing while it
     * is empty.
     */
    private String introUrl;

    /**
     * Header text and title row are created by whichever of bindDescription or setupWebDescription
     * runs first.
     */
    private TextView descText;
    private View descTitleLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saved state is read after the arguments, so restored movementInfo, cloudMovement and
        // circleInfo replace the argument values on recreation.
        super.onCreate(savedInstanceState);
        this.session = SessionManager.getSession(this.getActivity());
        if (this.getArguments() != null) {
            this.argMovement = this.getArguments().getParcelable("constant_data");
            this.isPreview = this.getArguments().getBoolean("EXTRA_IS_PREVIEW", false);
            this.cloudMovement = this.getArguments().getParcelable("cloudconstant_data");
            this.movementInfo = this.getArguments().getParcelable("cloudconstant_listdata");
            // circleInfo is taken from the arguments only in preview; otherwise it comes from
            // saved state or stays null.
            if (this.isPreview) {
                this.circleInfo = this.getArguments().getParcelable("cloudconstant_circleInfo");
            }
        }
        if (savedInstanceState != null) {
            this.cloudMovement = savedInstanceState.getParcelable("state_data");
            this.movementInfo = savedInstanceState.getParcelable("state_data1");
            List<Movement> s = savedInstanceState.getParcelableArrayList("state_listdata");
            if (s != null && !s.isEmpty()) {
                this.movementList.addAll(s);
            }
            this.circleInfo = savedInstanceState.getParcelable("state_data2");
        }
        // A preview on first creation loads circle data asynchronously. The callback keeps the
        // result only if loading succeeded and returned a non-null circle, then binds it into the
        // circle views.
        if (this.isPreview && savedInstanceState == null) {
            if (!TextUtils.isEmpty(this.argMovement.getCircleId())) {
                circleCallback = new CircleApi.CircleInfoCallback() {
                    @Override
                    public void onCircleInfoLoaded(boolean isLoaded, String message, CircleInfo circleInfo) {
                        if (isLoaded && circleInfo != null) {
                            MovementDetailMainTabFragment.this.circleInfo = circleInfo;
                            bindCircle(MovementDetailMainTabFragment.this.circleInfo);
                        }
                    }
                };
                CircleApi.fetchCircleInfo(getActivity(), session, argMovement.getCircleId(), circleCallback);
            }
        }

        if (savedInstanceState == null && !TextUtils.isEmpty(this.argMovement.getActivityId()) && !this.isPreview) {
            ((MovementActivity) this.getActivity()).reload(false);
        }

    }

    /**
     * Prefers the richest data: movementInfo's movement, then cloudMovement, then argMovement. For
     * example, after setMovement, movementInfo still wins if it was set earlier.
     */
    private Movement getCurrentMovement() {
        if (this.movementInfo != null) {
            return movementInfo.getMovement();
        } else if (this.cloudMovement != null) {
            return this.cloudMovement;
        }
        return this.argMovement;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys match the ones read back in onCreate. Null or empty values are skipped, so restore
        // leaves those fields at their argument values.
        super.onSaveInstanceState(outState);
        if (this.cloudMovement != null) {
            outState.putParcelable("state_data", this.cloudMovement);
        }
        if (movementInfo != null) {
            outState.putParcelable("state_data1", movementInfo);
        }
        if (!this.movementList.isEmpty()) {
            outState.putParcelableArrayList("state_listdata", (ArrayList<Movement>) this.movementList);
        }
        if (this.circleInfo != null) {
            outState.putParcelable("state_data2", this.circleInfo);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_movement_detail, null);
        ButterKnife.bind(this, rootView);
        sv_switch.setOnSlideDetailsListener(this);
        // Minimum height of the detail area is screen width minus status bar minus 100dp. For
        // example, 1080 - 72 - 300 (100dp at density 3) gives 708 pixels.
        int height = ScreenUtils.getScreenWidth() - StatusBarHelper.getStatusBarHeight(getActivity()) - ScreenUtils.dpToPx(getActivity(), 100);

        this.ll_detail.setMinimumHeight(height);
        // The circle portrait is an ImageView nested inside an included layout, so it is looked up
        // in two steps.
        View portraitLayout = this.rootView.findViewById(R.id.iv_circle_portrait);
        this.circlePortrait = (ImageView) portraitLayout.findViewById(R.id.iv_icon);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        galleryAdapter = new ImagePagerAdapter(getActivity(), mRollPagerView);
        mRollPagerView.setAdapter(galleryAdapter);
        // A tap on a carousel page records its index and opens the photo browser at that index
        // over the full image list.
        mRollPagerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int i) {
                galleryAdapter.setCurrentPosition(i);
                PhotoBrowseActivity.launch(getActivity(), galleryAdapter.getImages(), i);
            }
        });
        // The first binding happens here, after ButterKnife has set the views, using whichever
        // data source is best at this point.
        bindMovement(this.getCurrentMovement());
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of -1 is Activity.RESULT_OK; any other result is ignored.
        if (resultCode == -1) {
            if (requestCode == requestCodeRefresh) {
                if (!isPreview) {
                    if (data != null) {
                        data.getParcelableArrayListExtra("constant_data");
                    }
                    // fetchMovementInfo makes a blocking network call, so it runs off the main
                    // thread.
                    BackgroundExecutor.execute(new Runnable() {
                        public void run() {
                            fetchMovementInfo();
                        }
                    });
                }
            } else if (requestCode == this.requestCodeEdit) {
                Movement movement = data.getParcelableExtra("constant_data");
            }
        }
    }

    @OnClick({R.id.ll_pull_up, R.id.iv_publisher, R.id.rl_location, R.id.rl_circle, R.id.btn_tel, R.id.btn_contact})
    public void onClick(View v) {
        int i = v.getId();
        // Opening the lower page needs no data or login, so it returns before the current movement
        // is read.
        if (i == R.id.ll_pull_up) {
            this.sv_switch.setOpen(true);
            return;
        }

        Movement movement = this.getCurrentMovement();
        // The publisher avatar asks for login first. In preview it does nothing; otherwise it
        // opens a chat with the publisher.
        if (i == R.id.iv_publisher) {
            if (!SessionManager2.hasUser(session)) {
                AuthActions.promptLogin(getActivity());
            } else if (this.isPreview) {
                return;
            } else {
                SessionManager.openChat(getActivity(), movement.getPublisherUserId(), movement.getPublisherName());
            }
        } else if (i == R.id.rl_location) {
            ShowLocationActivity.launch(this.getActivity(), movement.getLatitude(), movement.getLongitude());
        } else if (i == R.id.rl_circle) {
            if (!SessionManager2.hasUser(session)) {
                AuthActions.promptLogin(getActivity());
            } else if (this.isPreview) {
                return;
            } else {
                // Circle sources are tried in order: the fetched or restored circleInfo, the
                // circle inside movementInfo, then just the circle id on the movement.
                if (this.circleInfo != null) {
                    CircleActivity.launch(this.getActivity(), this.circleInfo);
                } else if (this.movementInfo != null && movementInfo.getCircleInfo() != null) {
                    CircleActivity.launch(this.getActivity(), movementInfo.getCircleInfo());
                } else if (movement.getCircleId() != null) {
                    CircleActivity.launch(this.getActivity(), movement.getCircleId());
                }
            }
        } else if (i == R.id.btn_contact) {
            // Contact is skipped in preview or when there is no publisher id. A logged-in user is
            // never sent into a chat with themselves.
            if (isPreview || TextUtils.isEmpty(getCurrentMovement().getPublisherUserId()))
                return;
            if (SessionManager2.hasUser(session)) {
                String currentUserId = SessionManager2.getUserId(session);
                if (currentUserId != null && !currentUserId.equals(movement.getPublisherUserId())) {
                    SessionManager.openChat(getActivity(), movement.getPublisherUserId(), movement.getPublisherName());
                }
            } else {
                AuthActions.promptLogin(getActivity());
            }
        } else if (i == R.id.btn_tel) {
            // The dialog shows the number with a leading plus sign. On confirm, spaces are
            // removed, so "12 345 678" dials "tel:+12345678".
            if (isPreview || TextUtils.isEmpty(getCurrentMovement().getPublisherUserNumber()))
                return;
            DialogBuilder builder = new DialogBuilder(getActivity());
            builder.setText("+" + movement.getPublisherUserNumber());
            builder.setTitle("");
            builder.setMessage(getString(R.string.apply_refund_dialog_bt));
            builder.getDialog().setConfirmListener(new ConfirmDialog.ConfirmListener() {//确认

                @Override
                public void onConfirm(ConfirmDialog dlg) {
                    Intent intent = new Intent();
                    // The movement is read again when the user confirms, so the number reflects
                    // any data pushed while the dialog was open.
                    Movement movement = getCurrentMovement();
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + "+" + movement.getPublisherUserNumber().replace(" ", "")));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                    dlg.dismiss();
                }
            });
            builder.show();

        }
    }

    /**
     * Called by the host with fresh server detail. Setting the field first makes it the top source
     * for later getCurrentMovement calls.
     */
    public void setMovementInfo(MovementInfo movementInfo) {
        this.movementInfo = movementInfo;
        this.bindMovement(movementInfo.getMovement());
    }

    /**
     * Stores a host-supplied movement and rebinds with it. getCurrentMovement still prefers
     * movementInfo if one is already set.
     */
    public void setMovement(Movement movement) {
        this.cloudMovement = movement;
        this.bindMovement(this.cloudMovement);
    }

    /**
     * Binds the movement and, when the detail carries circle data, overwrites the circle block
     * through bindCircleInfo.
     */
    private void bindMovementInfo(MovementInfo mi) {
        Movement mo = mi.getMovement();
        this.bindMovement(mo);
        if (mi.getCircleInfo() != null) {
            this.bindCircleInfo(mi.getCircleInfo());
        }

    }

    /**
     * The header, gallery and sign-up line are bound first; visibility rules for the other
     * sections follow.
     */
    private void bindMovement(Movement mo) {
        this.bindMovementHeader(mo);
        this.bindGallery(mo);
        this.bindSignInfo(mo);
        // Only DiscountMovement shows the coupon block, with its period and purchase guidance; any
        // other type hides it.
        if (mo instanceof DiscountMovement) {
            DiscountMovement discountMovement = (DiscountMovement) mo;
            String timeInterval = DateTextFormatter.formatMovementPeriod(getActivity(), discountMovement);
            tv_coupon_date.setText(timeInterval);
            tv_coupon_intro.setText(discountMovement.getPurchaseGuidance());
            ll_coupon_rule.setVisibility(View.VISIBLE);
        } else {
            ll_coupon_rule.setVisibility(View.GONE);
        }

        // The host row and contact divider are only ever hidden here, never shown again. A later
        // bind with a non-official movement leaves them as they were.
        if (mo.isOfficialRelease()) {
            rl_movement_host.setVisibility(View.GONE);
            line_host_contact.setVisibility(View.GONE);
        }
        // The contact and phone buttons are hidden when the current user published the movement.
        // Like the host row, they are not made visible again in this method.
        if (mo.getPublisherUserId() != null && mo.getPublisherUserId().equals(SessionManager2.getUserId(session))) {
            btn_contact.setVisibility(View.GONE);
            btn_tel.setVisibility(View.GONE);
        }
        iv_vip.setVisibility(mo.isPublisherVip() ? View.VISIBLE : View.INVISIBLE);
        if (!mo.isBindCircle()) {
            rl_circle_top.setVisibility(View.GONE);
            rl_circle.setVisibility(View.GONE);
        } else {
            rl_circle_top.setVisibility(View.VISIBLE);
            rl_circle.setVisibility(View.VISIBLE);
            // Circle data that was fetched or restored takes precedence. Otherwise the name, the
            // people count against the maximum (as HTML from a format string), the description and
            // the image come from the movement.
            if (circleInfo != null) {
                bindCircle(circleInfo);
            } else {
                tv_circle_name.setText(mo.getCircleName());
                Spanned spanned = Html.fromHtml(getString(R.string.circle_number, mo.getPeopleSum(), mo.getMaxCount()));
                this.tv_circle_number.setText(spanned);
                this.tv_circle_des.setText(mo.getDescription());
                ImageLoaderHelper.displayCoverImage(getActivity(), circlePortrait, mo.getCircleImageUrl());
            }
        }

        // A linked movement builds the intro URL and loads the web view at once. Otherwise
        // bindDescription is called with isRefresh false, which only refreshes an existing adapter
        // and never creates one.
        if (mo.hasLink()) {
            introUrl = AppConfig.getBaseUrl(getActivity()).concat(getString(R.string.movement_detail_intro_url, mo.getActivityId()));
            setupWebDescription();
            configureWebSettings();
            loadIntroUrl();
        } else {
            this.bindDescription(mo, false);
        }
    }

    private void bindCircle(CircleInfo circleInfo) {
        this.tv_circle_name.setText(circleInfo.getName());
        // A member count of zero leaves the number blank; otherwise it shows count over maximum,
        // for example "12/50".
        if (circleInfo.getMemberCount() == 0) {
            this.tv_circle_number.setText("");
        } else {
            this.tv_circle_number.setText(circleInfo.getMemberCount() + "/" + circleInfo.getMaxMemberCount());
        }
        if (TextUtils.isEmpty(circleInfo.getDescription())) {
            this.tv_circle_des.setText("");
        } else {
            this.tv_circle_des.setText(circleInfo.getDescription());
        }
        ImageLoaderHelper.displayCoverImage(getActivity(), circlePortrait, circleInfo.getImageUrl());
    }

    private void bindMovementHeader(Movement mo) {
        this.tv_subject.setText(mo.getTitle());
        // Product type 1 hides location and both dates; every other type shows the date, the area
        // and, when present, the deadline.
        if (mo.getProductType() == 1) {
            this.rl_location.setVisibility(View.GONE);
            this.tv_date.setVisibility(View.GONE);
            this.tv_end_date.setVisibility(View.GONE);
        } else {
            String timeInterval = DateTextFormatter.formatMovementDate(getActivity(), mo);
            tv_date.setText(timeInterval);

            this.tv_date.setVisibility(View.VISIBLE);
            String deadline = DateTextFormatter.formatMovementEndDate(getActivity(), mo);
            // The end-date row is shown only when the formatter returns text, with the end-join
            // string appended. An empty deadline leaves the row's previous visibility unchanged.
            if (!TextUtils.isEmpty(deadline)) {
                this.tv_end_date.setVisibility(View.VISIBLE);
                this.tv_end_date.setText(deadline + getString(R.string.end_join));
            }
            this.rl_location.setVisibility(View.VISIBLE);
            StringBuffer sb = new StringBuffer().append(mo.getArea());
            this.tv_location.setText(sb);
        }
        // The publisher avatar is the iv_icon inside the iv_publisher layout, not the iv_publisher
        // view itself.
        ImageView tmpIcon = (ImageView) iv_publisher.findViewById(R.id.iv_icon);
        ImageLoaderHelper.displayBorderedAvatar(getActivity(), tmpIcon, mo.getPublisherIconUrl());
        this.tv_publisher_name.setText(mo.getPublisherName());
    }

    /**
     * The home image always comes first, followed by at most four intro images. Six intro images
     * give five carousel pages; none gives one.
     */
    private void bindGallery(Movement mo) {
        List<String> imageUrls = new ArrayList<>();
        imageUrls.add(mo.getHomeImgUrl());
        if (mo.getIntroductionImgList() != null && mo.getIntroductionImgList().size() > 0) {
            int size = mo.getIntroductionImgList().size();
            for (int i = 0; i < size && i < 4; i++) {
                imageUrls.add(((ActivityObjectIntroduceImage) mo.getIntroductionImgList().get(i)).getImgUrl());
            }
        }

        // The old images are cleared before the new list is set, so rebinding replaces the
        // carousel rather than appending to it.
        galleryAdapter.clearImages();
        galleryAdapter.setImages(imageUrls);
        if (galleryAdapter.getImageCount() > 1) {
        }
    }

    /**
     * Lazily creates the description list header and adapter, but only on a refresh from the slide
     * layout. Later calls just update the text and images.
     */
    private void bindDescription(Movement mo, boolean isRefresh) {
        if (descAdapter == null) {
            if (!isRefresh) {
                return;
            }
            descAdapter = new IntroImageAdapter(getActivity());
            View headerView = View.inflate(getActivity(), R.layout.fragment_movement_detail_descheader, null);
            descTitleLayout = headerView.findViewById(R.id.ll_movement_des_title);
            descText = (TextView) headerView.findViewById(R.id.tv_movement_des);
            descTitleLayout.setVisibility(View.VISIBLE);
            // For product type 1, the header title switches to the goods wording.
            if (mo.getProductType() == 1) {
                TextView descTitle = (TextView) headerView.findViewById(R.id.tv_movement_des_title);
                descTitle.setText(getString(R.string.movement_intro_goods));
            }
            // The header is added as non-selectable and before setAdapter, and the null adapter
            // guard keeps it from being added twice.
            mListDescPics.addHeaderView(headerView, null, false);
            mListDescPics.setAdapter(descAdapter);
        }
        // An empty introduction hides the text view; any other value is shown in full.
        if (descText != null) {
            if (!TextUtils.isEmpty(mo.getIntroduction())) {
                descText.setVisibility(View.VISIBLE);
                descText.setText(mo.getIntroduction());
            } else {
                descText.setVisibility(View.GONE);
            }
        }
        descAdapter.setImages(mo.getIntroductionImgList());

    }

    /**
     * Sums the per-ticket limits, for example 50 + 30 = 80. With 20 signed up, the line shows 20
     * signed and 60 left. No tickets, or any ticket with a limit of zero or less, shows the
     * no-limit text.
     */
    private void bindSignInfo(Movement mo) {
        boolean hasTotal = false;
        int total = 0;

        if (mo.getTickets() != null && !mo.getTickets().isEmpty()) {
            // a limit is known only when every ticket has one
            hasTotal = true;
            for (MovementTicket ticket : mo.getTickets()) {
                if (ticket.getCountLimit() > 0) {
                    total += ticket.getCountLimit();
                } else {
                    hasTotal = false;
                    break;
                }
            }
        }

        StringBuffer sb = new StringBuffer();
        sb.append(getString(R.string.sign_content_signed, mo.getSignUpNumber()));
        sb.append("  |  ");
        if (hasTotal) {
            // No floor is applied, so sign-ups above the total give a negative remainder.
            sb.append(getString(R.string.sign_content_leave, total - mo.getSignUpNumber()));
        } else {
            sb.append(getString(R.string.sign_content_no_limit));
        }
        this.tv_sign_info.setText(sb);
    }

    /**
     * Unlike bindCircle, this forces the circle rows visible and always shows count over maximum,
     * even when the count is zero.
     */
    private void bindCircleInfo(CircleInfo circleInfo) {
        this.rl_circle_top.setVisibility(View.VISIBLE);
        this.rl_circle.setVisibility(View.VISIBLE);
        this.tv_circle_number.setVisibility(View.VISIBLE);
        this.tv_circle_name.setText(circleInfo.getName());
        ImageLoaderHelper.displayCoverImage(getActivity(), circlePortrait, circleInfo.getImageUrl());
        this.tv_circle_number.setText(circleInfo.getMemberCount() + "/" + circleInfo.getMaxMemberCount());
        this.tv_circle_des.setText(circleInfo.getDescription());
    }

    /**
     * Runs on the background executor. It replaces movementInfo only on a successful result with
     * data and does no view binding, so the new data appears on the next bind that calls
     * getCurrentMovement.
     */
    private void fetchMovementInfo() {
        RequestResult requestResult = ActivityApi.getActivityDetail(this.getActivity(),
                SessionManager2.getUserId(session), argMovement.getActivityId());
        if (requestResult != null && requestResult.isSuccess()) {
            if (requestResult.getData() != null) {
                movementInfo = (MovementInfo) requestResult.getData();
            }
        }
    }

    @Override
    public void onRefresh() {
        // A swipe refresh is passed to the host activity as a forced reload; nothing happens if
        // the host is another kind of activity.
        if (this.getActivity() != null && this.getActivity() instanceof MovementActivity) {
            ((MovementActivity) this.getActivity()).reload(true);
        }

    }

    public void resetDetails() {

    }

    @Override
    public void onSlideStateChanged(SlideDetailsLayout.SlideState state) {
        // Title and description work only apply when hosted by MovementActivity.
        if (this.getActivity() != null && !(this.getActivity() instanceof MovementActivity)) return;
        MovementActivity ma = (MovementActivity) this.getActivity();
        // Opening the lower page shows the title bar. The first opening builds and loads the web
        // description, or the image description. Later openings reuse the web view and just make
        // it visible.
        if (state == SlideDetailsLayout.SlideState.OPEN) {
            ma.showTitle();
            Movement movement = getCurrentMovement();
            if (movement.hasLink()) {
                if (webView == null) {
                    introUrl = AppConfig.getBaseUrl(getActivity()).concat(getString(R.string.movement_detail_intro_url, movement.getActivityId()));
                    setupWebDescription();
                    configureWebSettings();
                    loadIntroUrl();
                } else {
                    webView.setVisibility(View.VISIBLE);
                }
            } else {
                // The null adapter guard means the image description is built once, on the first
                // opening only.
                if (descAdapter == null) {
                    this.bindDescription(movement, true);
                }
            }
        } else {
            ma.hideTitle();
        }
    }


    /**
     * Shares the descAdapter guard with bindDescription, so only the first of the two adds the
     * list header. The web view comes from the root layout, and the header's own title and text
     * are hidden because the web page shows the introduction.
     */
    private void setupWebDescription() {
        if (descAdapter == null) {
            descAdapter = new IntroImageAdapter(getActivity());
            final View headerView = View.inflate(getActivity(), R.layout.fragment_movement_detail_descheader, null);
            webView = (NewWebView) rootView.findViewById(R.id.web_view);
            //隐藏部分描述头部信息
            descTitleLayout = headerView.findViewById(R.id.ll_movement_des_title);
            descText = (TextView) headerView.findViewById(R.id.tv_movement_des);
            descTitleLayout.setVisibility(View.GONE);
            descText.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            mListDescPics.addHeaderView(headerView, null, false);
            mListDescPics.setAdapter(descAdapter);
        }
    }

    private void configureWebSettings() {
        // Does nothing until setupWebDescription has found the web view.
        if (webView != null) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // 设置可以支持缩放
            webSettings.setSupportZoom(true);
            webSettings.setAppCacheEnabled(true);
            webSettings.setBlockNetworkImage(false);
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setDomStorageEnabled(true);
            // The app cache limit is 20 * 1024 * 1024 = 20,971,520 bytes.
            webSettings.setAppCacheMaxSize(1024 * 1024 * 20);
            // Any failure while preparing the cache directory is printed and skipped, so the
            // remaining settings are still applied.
            try {
                File cacheDirPath = getActivity().getCacheDir();
                if (!cacheDirPath.exists()) {
                    cacheDirPath.mkdirs();
                }
                webSettings.setAppCachePath(cacheDirPath.getAbsolutePath());
            } catch (Throwable t) {
                t.printStackTrace();
            }
            // The cache mode is set last, so every load goes to the network.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    //覆写该方法使网页在本视图中加载，而不是打开浏览器
                    view.loadUrl(url);
                    return true;
                }
            });
            // The outer slide layout may be dragged only while the web page is scrolled to its
            // top. Scrolling away disables it, so that inner scrolling does not switch pages.
            webView.setOnScrollChangeListener(new NewWebView.ScrollListener() {
                @Override
                public void onScroll(int l, int t, int oldl, int oldt) {

                }

                @Override
                public void onScrollToTop(int l, int t, int oldl, int oldt) {
                    sv_switch.setEnabled(true);
                }

                @Override
                public void onScrollAway(int l, int t, int oldl, int oldt) {
                    sv_switch.setEnabled(false);
                }
            });
        }
    }

    /**
     * Needs both a web view and a non-empty intro URL; otherwise nothing is loaded.
     */
    private void loadIntroUrl() {
        if (webView != null && !TextUtils.isEmpty(introUrl)) {
            webView.loadUrl(introUrl);
        }
    }


}
