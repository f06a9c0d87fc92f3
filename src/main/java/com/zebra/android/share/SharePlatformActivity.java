/*
 * Launches and runs the share screen for a movement, an article or free-form content. The static
 * entry points pack the share data into Intent extras, and onCreate reads them back into fields,
 * so the keys written by shareMovement, shareArticle and shareWithUriAndFlags must match the keys
 * read there. setupViews then builds a ShareDialog from those fields and shows its first page
 * adapter in one grid. A second grid is added to the ViewPager only when the second page is
 * non-empty. The screen closes on onShareFinished, the ShareCallback handed to ShareDialog, or
 * after any bound view is clicked.
 */
package com.zebra.android.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zebra.android.R;
import com.zebra.android.bo.Article;
import com.zebra.android.bo.ArticleParagraph;
import com.zebra.android.bo.DiscountMovement;
import com.zebra.android.bo.Movement;
import com.zebra.android.bo.User;
import com.zebra.android.ui.BarCodeCardActivity;
import com.zebra.android.ui.WebActivity;
import com.zebra.android.ui.base.ActivityBase;
import com.zebra.android.util.AppConfig;
import com.zebra.android.util.HtmlUtils;

import app.account.SessionManager;
import app.account.SessionManager2;

import session.Session;

import java.util.ArrayList;
import java.util.List;

public class SharePlatformActivity extends ActivityBase implements ShareCallback {

    public static final int SHARE_REQUEST_CODE = 0x01;
    private ViewPager viewPager;
    private GridView firstGrid, secondGrid;
    private ShareDialog shareAdapter;
    private Session session;
    /**
     * Only one of movement and article is filled from the "cloudconstant_data" extra, chosen by
     * the KEY_ARTICLE flag. Both stay null on the plain share() path, and setupViews picks the
     * ShareDialog constructor by which one is set.
     */
    private Movement movement;
    private Article article;
    private String shareContent, shareTitle, shareUrl, shareMiniPath, shareImgUrl;
    /**
     * hasContantFlag mirrors the optional "contant_flag" extra. contentType mirrors
     * "contant_type", which shareMovement sets to true and shareWithUriAndFlags to its isQrCode
     * argument. Both default to false when the extra is absent.
     */
    private boolean hasContantFlag, contentType;
    /**
     * Uri from the "constant_data" extra; null when the caller passed none.
     */
    private Uri imageUri;

    /**
     * Pages of the ViewPager: firstGrid always, secondGrid only when the second page has items.
     * The pager adapter takes its count and views directly from this list.
     */
    private final List<GridView> gridViews = new ArrayList<>();

    private static final String KEY_TITLE = "share_title";
    private static final String KEY_CONTENT = "share_content";
    private static final String KEY_URL = "share_url";
    private static final String KEY_MINI_PATH = "share_mini_path";
    private static final String KEY_IMG_URL = "share_ImgUrl";
    /**
     * Same literal as the "share_article" flag set by shareArticle; onCreate uses it to read the
     * parcelable as an Article rather than a Movement.
     */
    private static final String KEY_ARTICLE = "share_article";

    @BindView(R.id.page0_select)
    ImageView page0_select;
    @BindView(R.id.page1_select)
    ImageView page1_select;
    @BindView(R.id.page_select)
    LinearLayout page_select;
    @BindView(R.id.tv_share_movement_code)
    TextView tv_share_movement_code;


    /**
     * Starts this screen for a result under requestCode with the movement's title, image and share
     * url. A missing mini program path becomes "pages/detail/detail?id=" plus the movement id, so
     * id 42 gives "pages/detail/detail?id=42".
     */
    public static void shareMovement(Activity activity, Session session, String shareContent,
                                     Movement movement, int requestCode) {
        User user = SessionManager2.getUser(session);
        String shareTitle = movement.getTitle();

        String domain = AppConfig.getBaseUrl(activity);
        String shareUrl = movement.getShareUrl();
        String shareMiniPath = movement.getMiniProgramPath();

        // A url is built only when the movement supplies none. It is the base url plus
        // movement_url_uid (movement id and user id) for a signed-in user, or movement_url
        // followed by the id otherwise.
        if (TextUtils.isEmpty(shareUrl)) {
            if (SessionManager2.hasUser(session)) {
                shareUrl = domain +
                        activity.getString(R.string.movement_url_uid, movement.getId(),
                                SessionManager2.getUser(session).getUserId());
            } else {
                shareUrl = domain +
                        activity.getString(R.string.movement_url) + movement.getId();
            }
        }
        // This runs for both a supplied and a derived url, and only when the distributor id is
        // non-zero. The parameter is joined with "?" when the url has no query string, else "&".
        if (user != null && user.getDistributorId() != 0) {
            shareUrl += (shareUrl.contains("?") ? "&" : "?") + "distributorId=" + user.getDistributorId();
        }
        if (TextUtils.isEmpty(shareMiniPath)) {
            shareMiniPath = "pages/detail/detail?id=" + movement.getId();
        }

        // 正常跳转至分享平台
        Intent intent = new Intent(activity, SharePlatformActivity.class);
        intent.putExtra(KEY_TITLE, shareTitle);
        intent.putExtra(KEY_IMG_URL, movement.getImageUrl());
        intent.putExtra(KEY_URL, shareUrl);
        intent.putExtra(KEY_MINI_PATH, shareMiniPath);
        intent.putExtra("cloudconstant_data", movement);
        intent.putExtra(KEY_CONTENT, shareContent);
        // Marks the launch as a movement share; onCreate reads it into contentType for
        // ShareDialog.
        intent.putExtra("contant_type", true);
        activity.startActivityForResult(intent, requestCode);

    }

    /**
     * Starts this screen for a result with the article's title and image, and a url from the base
     * url plus article_share_url with the article id. No mini program path or contant_type is
     * sent, so onCreate leaves shareMiniPath null and contentType false.
     */
    public static void shareArticle(Activity activity, Article article, int requestCode) {
        String shareTitle = article.getTitle();
        String domain = AppConfig.getBaseUrl(activity);
        String shareUrl = domain + activity.getString(R.string.article_share_url, article.getId());

        // 取第一个非空段落作为摘要
        String brief = "";
        // A null or empty paragraph list leaves brief as "", which falls through to the default
        // text below.
        if (article.getParagraphList() != null && article.getParagraphList().size() > 0) {
            for (ArticleParagraph articleParagraph : article.getParagraphList()) {
                if (!TextUtils.isEmpty(articleParagraph.getParagraphText())) {
                    brief = articleParagraph.getParagraphText();
                    break;
                }
            }
        }

        // Html.fromHtml drops the markup and keeps the text, so "<b>Hi</b>" is shared as "Hi".
        if (!TextUtils.isEmpty(brief) && HtmlUtils.isHtml(brief)) {
            brief = String.valueOf(Html.fromHtml(brief));
        }

        String shareContent;
        // trim() makes a brief of only spaces, such as "   ", fall back to
        // article_default_share_content as well.
        if (TextUtils.isEmpty(brief.trim())) {
            shareContent = activity.getString(R.string.article_default_share_content);
        } else {
            shareContent = brief;
        }

        // 正常跳转至分享平台
        Intent intent = new Intent(activity, SharePlatformActivity.class);
        intent.putExtra(KEY_TITLE, shareTitle);
        intent.putExtra(KEY_IMG_URL, article.getArticleImgUrl());
        intent.putExtra(KEY_URL, shareUrl);
        intent.putExtra("cloudconstant_data", article);
        intent.putExtra(KEY_CONTENT, shareContent);
        intent.putExtra("share_article", true);
        activity.startActivityForResult(intent, requestCode);

    }

    /**
     * 选择第三方软件分享内容
     *
     * @param ctx    上下文
     * @param title  分享的主题
     * @param brief  分享的内容
     * @param url    分享的链接
     * @param imgUrl 分享的图片
     */
    public static void share(Context ctx, String title, String brief, String url, String imgUrl) {
        shareWithUri(ctx, title, brief, url, imgUrl, null, false);
    }

    /**
     * 选择第三方软件分享内容
     *
     * @param ctx            上下文
     * @param title          分享的主题
     * @param brief          分享的内容
     * @param url            分享的链接
     * @param imgUrl         分享的图片
     * @param uri            附带的 Uri，可为 null
     * @param hasContantFlag 是否设置 contant_flag
     */
    public static void shareWithUri(Context ctx, String title, String brief, String url, String imgUrl,
                                    Uri uri, boolean hasContantFlag) {
        shareWithUriAndFlags(ctx, title, brief, url, imgUrl, uri, hasContantFlag, false);
    }


    /**
     * Starts this screen with plain startActivity, so the caller gets no onActivityResult. No
     * movement or article is attached, so setupViews uses the plain ShareDialog constructor. The
     * Uri and contant_flag extras are added only when given, and onCreate reads their absence as
     * null and false.
     */
    public static void shareWithUriAndFlags(Context ctx, String title, String brief, String url, String imgUrl,
                                            Uri uri, boolean hasContantFlag, boolean isQrCode) {
        Intent intent = new Intent(ctx, SharePlatformActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_CONTENT, brief);
        intent.putExtra(KEY_IMG_URL, imgUrl);
        intent.putExtra(KEY_URL, url);
        intent.putExtra("contant_type", isQrCode);
        if (uri != null) {
            intent.putExtra("constant_data", uri);
        }
        if (hasContantFlag) {
            intent.putExtra("contant_flag", true);
        }

        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_platform);
        session = SessionManager.getSession(this);
        // A missing "cloudconstant_data" extra yields null, leaving both movement and article null
        // on the plain share path.
        if (getIntent().getBooleanExtra(KEY_ARTICLE, false)) {
            article = getIntent().getParcelableExtra("cloudconstant_data");
        } else {
            movement = getIntent().getParcelableExtra("cloudconstant_data");
        }
        shareContent = getIntent().getStringExtra(KEY_CONTENT);
        shareTitle = getIntent().getStringExtra(KEY_TITLE);
        shareUrl = getIntent().getStringExtra(KEY_URL);
        shareMiniPath = getIntent().getStringExtra(KEY_MINI_PATH);
        shareImgUrl = getIntent().getStringExtra(KEY_IMG_URL);

        imageUri = getIntent().getParcelableExtra("constant_data");
        hasContantFlag = getIntent().getBooleanExtra("contant_flag", false);
        contentType = getIntent().getBooleanExtra("contant_type", false);
        // For a DiscountMovement, any share field the Intent left empty is filled from the
        // movement itself; other movements keep the Intent values as they are.
        if (movement != null && movement instanceof DiscountMovement) {
            if (TextUtils.isEmpty(shareUrl)) {
                shareUrl = movement.getShareUrl();
            }
            if (TextUtils.isEmpty(shareTitle)) {
                shareTitle = movement.getTitle();
            }
            if (TextUtils.isEmpty(shareMiniPath)) {
                shareMiniPath = movement.getMiniProgramPath();
            }
            if (TextUtils.isEmpty(shareImgUrl)) {
                shareImgUrl = movement.getImageUrl();
            }
        }
        // Binding must follow setContentView, because the views are looked up in the inflated
        // layout. It must also precede setupViews, which uses page_select and
        // tv_share_movement_code.
        ButterKnife.bind(this);
        setupViews();
    }

    /**
     * tv_share_movement_code is made visible only for a movement. The page indicator stays hidden
     * unless the second page adapter has items, so a single-page share shows no dots.
     */
    private void setupViews() {
        firstGrid = (GridView) View.inflate(this, R.layout.share_grid, null);
        secondGrid = (GridView) View.inflate(this, R.layout.share_grid, null);
        page_select.setVisibility(View.INVISIBLE);
        if (movement != null) {
            tv_share_movement_code.setVisibility(View.VISIBLE);
            shareAdapter = new ShareDialog(this, movement, shareTitle, shareContent, shareUrl, shareMiniPath, shareImgUrl, imageUri, hasContantFlag, contentType, this);
        } else if (article != null) {
            shareAdapter = new ShareDialog(this, article, shareTitle, shareContent, shareUrl, shareImgUrl, imageUri, hasContantFlag, contentType, this);
        } else {
            shareAdapter = new ShareDialog(this, shareTitle, shareContent, shareUrl, shareImgUrl, imageUri, hasContantFlag, contentType, this);
        }
        // The first grid is added even when its adapter is empty; only the second page is
        // conditional.
        firstGrid.setAdapter(shareAdapter.getPageAdapter(1));
        gridViews.add(firstGrid);
        if (!shareAdapter.getPageAdapter(2).isEmpty()) {
            secondGrid.setAdapter(shareAdapter.getPageAdapter(2));
            gridViews.add(secondGrid);
            page_select.setVisibility(View.VISIBLE);
        }
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // isViewFromObject compares by identity because instantiateItem returns the grid view
        // itself as the page key.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return gridViews.size();
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(gridViews.get(position));
            }

            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(gridViews.get(position));
                return gridViews.get(position);
            }
        });
        // Only positions 0 and 1 move the focused dot, matching the at most two grids in
        // gridViews.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                switch (arg0) {
                    case 0:
                        page0_select.setImageDrawable(getResources().getDrawable(R.drawable.page_point_focused));
                        page1_select.setImageDrawable(getResources().getDrawable(R.drawable.page_point_unfocused));
                        break;
                    case 1:
                        page0_select.setImageDrawable(getResources().getDrawable(R.drawable.page_point_unfocused));
                        page1_select.setImageDrawable(getResources().getDrawable(R.drawable.page_point_focused));
                        break;
                }
            }
        });
    }

    /**
     * ShareCallback hook handed to ShareDialog in setupViews; ends the screen.
     */
    @Override
    public void onShareFinished() {
        finish();
    }

    /**
     * bt_share_for_gift opens a web page whose title and path depend on whether a movement is
     * shown. tv_share_movement_code opens the movement's barcode card. iv_cancel, main_layout and
     * logo only fall through. Every branch reaches finish(), so each of these clicks closes the
     * screen, including after starting the next one.
     */
    @OnClick({R.id.tv_share_movement_code, R.id.bt_share_for_gift, R.id.iv_cancel, R.id.main_layout, R.id.logo})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_share_for_gift:
                if (movement != null) {
                    WebActivity.start(this,
                            getString(R.string.share_invitation_explain_name),
                            getString(R.string.about_official_website_content)
                                    + getString(R.string.share_invitation_explain_url)
                    );
                } else {
                    WebActivity.start(this,
                            getString(R.string.share_for_gift),
                            getString(R.string.about_official_website_content)
                                    + getString(R.string.share_for_gift_url)
                    );
                }
                break;
            case R.id.tv_share_movement_code:
                if (movement != null) {
                    BarCodeCardActivity.startMovementCard(SharePlatformActivity.this, movement);
                }
                break;
        }
        finish();
    }
}
