/*
 * Builds a paged grid of share targets from the installed apps, sends a tapped target down the
 * matching share route and then reports the share channel. Each constructor stores the share text,
 * link parameters and image source, then calls buildShareList. That method groups, sorts and
 * orders the targets and splits them into two pages of up to eight, one ShareAdapter per page,
 * which callers fetch through getPageAdapter. ShareAdapter.onClick picks a route by package name
 * or label: an image intent with an optional background download, WxShareHelper or
 * TencentShareHelper calls, an in-app result, or a plain-text ACTION_SEND. onClick reassigns
 * title, content, linkParams and imagePath in place, so what a later tap sends depends on earlier
 * taps.
 */
package com.zebra.android.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zebra.android.R;
import com.zebra.android.bo.Article;
import com.zebra.android.bo.Movement;
import com.zebra.android.bo.ShareTarget;
import com.zebra.android.util.AppConfig;
import com.zebra.android.util.FileUtil;
import com.zebra.android.util.ShareAppUtil;
import com.zebra.android.util.UrlChecker;

import app.account.AuthActions;
import app.account.Language;
import app.account.SessionManager;
import app.account.SessionManager2;

import app.api.LevelRankApi;

import app.dialog.LoadingToast;

import executor.BackgroundExecutor;

import app.http.OkHttpUtils;

import session.Session;

import task.BaseAsyncTask;

import app.util.BitmapLoader;
import app.util.HashUtil;
import util.StorageUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends nothing. It holds the share state and supplies the two page adapters, and its inner
 * classes read and change its fields directly.
 */
class ShareDialog {

    public static final int DEFAULT_SHARE_TYPE = 1;

    /**
     * Starting value of the text fields. content is also reset to this when an empty title takes
     * content's value.
     */
    public static final String EMPTY_TEXT = "";

    /**
     * Type given to the moments target that buildShareList creates itself.
     */
    private static final int WECHAT_MOMENT_TYPE = 5;

    /**
     * Static and mutable, so all dialogs share it. Each ShareAppComparator construction puts the
     * same seven keys again, so the map never grows past seven entries.
     */
    public static Map<String, String> PACKAGE_CODES = new HashMap<>();

    /**
     * Package names compared with ShareTarget.getPackageName() in buildShareList, getView, onClick
     * and the comparator.
     */
    public static final String MMS_PACKAGE = "com.android.mms";
    public static final String CONTACTS_PACKAGE = "com.android.contacts";
    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    public static final String TWITTER_PACKAGE = "com.twitter.android";
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String QZONE_PACKAGE = "com.qzone";
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final String WHATSAPP_PACKAGE = "com.whatsapp";
    public static final String INSTAGRAM_PACKAGE = "com.instagram.android";
    public static final String SNAPCHAT_PACKAGE = "com.snapchat.android";
    public static final String EMAIL_PACKAGE = "com.android.email";

    /**
     * Values the comparator constructor stores in PACKAGE_CODES, keyed by package.
     */
    private static final String FACEBOOK_CODE = "1001";
    private static final String TWITTER_CODE = "1002";
    private static final String MMS_CODE = "1003";
    private static final String QZONE_CODE = "1005";
    private static final String WECHAT_CODE = "1006";
    private static final String QQ_CODE = "1007";
    private static final String WEIBO_CODE = "1008";

    /**
     * Page selectors for getPageAdapter. Only TYPE_ONE and TYPE_TWO match there, so TYPE_THREE and
     * TYPE_FOUR return null.
     */
    private static final int TYPE_ONE = 1;
    private static final int TYPE_TWO = 2;
    private static final int TYPE_THREE = 3;
    private static final int TYPE_FOUR = 4;

    /**
     * onClick may reassign these: linkParams gains suffixes, and title can take content's value
     * while content is emptied.
     */
    private String title = EMPTY_TEXT;
    private String content = EMPTY_TEXT;
    private String linkParams = EMPTY_TEXT;
    /**
     * Only the Movement constructor sets this. It is passed only to the mini-program share in
     * ImageSaveTask.
     */
    private String extraInfo = EMPTY_TEXT;
    private Activity activity;

    /**
     * Built once per dialog by buildShareList. Page one holds entries 0 to 7 of the ordered list
     * and page two holds 8 to 15.
     */
    private ShareAdapter firstPageAdapter;
    private ShareAdapter secondPageAdapter;

    /**
     * Image source given to BitmapLoader.load, OkHttpUtils.downloadFile, HashUtil and the Tencent
     * helpers. When it is empty, the WeChat routes send the bundled share_logo and the QQ routes
     * swap in the configured logo URL.
     */
    private String imagePath = EMPTY_TEXT;

    /**
     * Set by the matching constructor, so at most one is non-null. Either one adds the in-app
     * target. movement also sends WeChat friend shares through ImageSaveTask and makes the report
     * carry the movement id.
     */
    private Article article;
    private Movement movement;

    /**
     * Called after most routes finish. A null value is skipped at each call site.
     */
    private ShareCallback shareCallback;

    /**
     * Used for the image intent only when imagePath is empty.
     */
    private Uri imageUri;

    /**
     * When true, buildShareList does not scan for INSTAGRAM_PACKAGE, so no image target appears.
     */
    private boolean instagramDisabled;

    /**
     * Gates reportShare. It also gates, separately, the per-package reports after a plain
     * ACTION_SEND.
     */
    private boolean trackingEnabled;

    /**
     * Session captured at construction. The in-app route checks it for a user, while reportShare
     * reads a fresh session each time.
     */
    private Session account;

    /**
     * Returns null for any pageType other than TYPE_ONE or TYPE_TWO. Both adapters exist once a
     * constructor has returned.
     */
    public ShareAdapter getPageAdapter(int pageType) {
        ShareAdapter currentPageAdapter = null;
        if (pageType == TYPE_ONE) {
            currentPageAdapter = firstPageAdapter;
        } else if (pageType == TYPE_TWO) {
            currentPageAdapter = secondPageAdapter;
        }
        return currentPageAdapter;
    }

    /**
     * Stores the share data and builds the target lists at once. The activity must therefore be
     * able to resolve strings and drawables when the constructor runs.
     */
    public ShareDialog(final Activity activity, Article article, String content,
                       String title, String linkParams, String imagePath, Uri imageUri,
                       boolean instagramDisabled, boolean trackingEnabled,
                       ShareCallback shareCallback) {
        this.activity = activity;
        this.article = article;
        this.title = content;
        this.content = title;
        this.linkParams = linkParams;
        this.imagePath = imagePath;
        this.shareCallback = shareCallback;
        this.imageUri = imageUri;
        this.instagramDisabled = instagramDisabled;
        this.trackingEnabled = trackingEnabled;
        this.account = SessionManager.getSession(activity);
        buildShareList();
    }

    /**
     * Same as the article constructor, plus shareExtra, which becomes extraInfo for the
     * mini-program share.
     */
    public ShareDialog(final Activity activity, Movement movement, String content, String title,
            String linkParams, String shareExtra, String imagePath, Uri imageUri,
            boolean instagramDisabled, boolean trackingEnabled,
            ShareCallback shareCallback) {
        this.activity = activity;
        this.movement = movement;
        this.title = content;
        this.content = title;
        this.linkParams = linkParams;
        this.extraInfo = shareExtra;
        this.imagePath = imagePath;
        this.shareCallback = shareCallback;
        this.imageUri = imageUri;
        this.instagramDisabled = instagramDisabled;
        this.trackingEnabled = trackingEnabled;
        this.account = SessionManager.getSession(activity);
        buildShareList();
    }

    /**
     * Takes no article or movement, so no in-app target is added and reports go through the
     * general share call.
     */
    public ShareDialog(final Activity activity, String content,
                       String title, String linkParams, String imagePath, Uri imageUri,
                       boolean instagramDisabled, boolean trackingEnabled,
                       ShareCallback shareCallback) {
        this.activity = activity;
        this.title = content;
        this.content = title;
        this.linkParams = linkParams;
        this.imagePath = imagePath;
        this.shareCallback = shareCallback;
        this.imageUri = imageUri;
        this.instagramDisabled = instagramDisabled;
        this.trackingEnabled = trackingEnabled;
        this.account = SessionManager.getSession(activity);
        buildShareList();
    }

    /**
     * Downloads a remote image to a cache file, then sends the image intent with that file's Uri.
     * The callback fires whether or not the download worked.
     */
    private class ImageDownloadTask extends BaseAsyncTask {

        private final Activity activity;

        private final ShareTarget target;

        private final String sourcePath;

        private final String filePath;

        public ImageDownloadTask(Activity activity, ShareTarget target,
                String sourcePath, String filePath) {
            super(activity);
            this.activity = activity;
            this.target = target;
            this.sourcePath = sourcePath;
            this.filePath = filePath;
        }

        @Override
        protected Object runInBackground(Object[] params) {
            // onClick starts the task with an empty Void array, so this cast holds.
            return downloadImage((Void[]) params);
        }

        protected String downloadImage(Void... voids) {
            try {
                // Only a positive returned length counts as success. Zero, a negative value or an
                // IOException all lead to null, which skips the intent.
                int length = OkHttpUtils.downloadFile(sourcePath, filePath);
                if (length > 0) {
                    return filePath;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object path) {
            onImageDownloaded((String) path);
        }

        protected void onImageDownloaded(String filePath) {
            super.onPostExecute(filePath);
            // The image intent and its report run only when the download produced a path. The
            // callback below runs either way.
            if (filePath != null) {
                Uri uri = Uri.fromFile(new File(filePath));
                shareToInstagram(target, uri, "instagram");
            }
            if (shareCallback != null) {
                shareCallback.onShareFinished();
            }
        }
    }

    /**
     * Sends an image intent pinned to the target's component and to the Instagram package.
     * EXTRA_TEXT holds content followed directly by linkParams and EXTRA_STREAM holds the image.
     * startActivity throws if no activity matches; when it returns, the given channel is reported.
     */
    private void shareToInstagram(ShareTarget target, Uri uri, String channel) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setComponent(new ComponentName(target.getPackageName(),
                target.getClassName()));
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, content + linkParams);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage("com.instagram.android");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        activity.startActivity(intent);
        reportShare(channel);
    }

    /**
     * Sorts installed share apps into three groups. SMS and contacts entries go straight into the
     * final list, regional ones into zhList and global ones into globalList, and entries that
     * match no branch are dropped.
     */
    private void buildShareList() {

        List<ShareTarget> shareList = ShareAppUtil.getShareApps(this.activity);
        List<ShareTarget> mAllShareList = new ArrayList<ShareTarget>();
        List<ShareTarget> globalList = new ArrayList<ShareTarget>();
        List<ShareTarget> zhList = new ArrayList<ShareTarget>();
        // The branches are tested in order. A QQ entry whose label is not tencent_send_friend
        // falls through, matches nothing and is dropped.
        for (int i = 0; i < shareList.size(); i++) {
            // This QQ entry becomes two new targets, QQ and QZone, that copy its icon, package and
            // type but no class name. QZone gets its own drawable. onClick later tells the two
            // apart by label.
            if (shareList.get(i).getPackageName().equals(QQ_PACKAGE)
                    && shareList.get(i).getLabel()
                    .equals(this.activity.getString(R.string.tencent_send_friend))) {
                ShareTarget qqShareTarget = new ShareTarget();
                qqShareTarget.setLabel(activity.getString(R.string.qq));
                qqShareTarget.setIcon(shareList.get(i).getIcon());
                qqShareTarget.setPackageName(shareList.get(i).getPackageName());
                qqShareTarget.setType(shareList.get(i).getType());
                zhList.add(qqShareTarget);

                ShareTarget qzoneShareTarget = new ShareTarget();
                qzoneShareTarget.setLabel(activity.getString(R.string.qZone));
                qzoneShareTarget.setIcon(
                        activity.getResources().getDrawable(R.drawable.qzone_share_logo));
                qzoneShareTarget.setPackageName(shareList.get(i).getPackageName());
                qzoneShareTarget.setType(shareList.get(i).getType());
                zhList.add(qzoneShareTarget);
            } else if (shareList.get(i).getPackageName().equals(MMS_PACKAGE) ||
                    shareList.get(i).getPackageName().equals(CONTACTS_PACKAGE) || shareList.get(i)
                    .getLabel()
                    .equals(activity.getString(R.string.mms))) {
                // These entries skip sorting and language ordering, so they always come first in
                // the final list, behind only the in-app target.
                mAllShareList.add(shareList.get(i));
            } else if ((shareList.get(i).getPackageName().equals(WECHAT_PACKAGE) && !shareList
                    .get(i).getLabel().equals(activity.getString(R.string.wechat_scene_favorite)))
                    || shareList.get(i).getPackageName().equals(WEIBO_PACKAGE)) {
                // WeChat entries other than the favourites one go here, along with Weibo. The
                // favourites entry matches no branch and is dropped.
                zhList.add(shareList.get(i));
            } else if ((shareList.get(i).getPackageName().equals(TWITTER_PACKAGE) && shareList
                    .get(i).getLabel().equals(activity.getString(R.string.twitter)))
                    || shareList.get(i).getPackageName().equals(FACEBOOK_PACKAGE) ||
                    shareList.get(i).getPackageName().equals(WHATSAPP_PACKAGE) ||
                    shareList.get(i).getPackageName().equals(SNAPCHAT_PACKAGE)) {
                // Twitter is kept only when its label equals the twitter string. The other targets
                // here are kept by package alone.
                globalList.add(shareList.get(i));
            }
        }

        // Instagram is taken from the wider getAllShareApps list, and only its first matching
        // entry is added.
        if (!instagramDisabled) {
            List<ShareTarget> list = ShareAppUtil.getAllShareApps(this.activity);
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getPackageName().equals(INSTAGRAM_PACKAGE)) {
                    globalList.add(list.get(i));
                    break;
                }
            }
        }

        // Adds its own moments target when the helper reports the app installed with a supported
        // API. It has no class name, and onClick sends it by label.
        if (WxShareHelper.isWeChatInstalled(this.activity) && WxShareHelper
                .isApiSupported(this.activity)) {
            ShareTarget target = new ShareTarget();
            target.setLabel(activity.getString(R.string.wechat_moment));
            target.setIcon(activity.getResources().getDrawable(R.drawable.wechat_share_logo));
            target.setPackageName(WECHAT_PACKAGE);
            target.setType(WECHAT_MOMENT_TYPE);
            zhList.add(target);
        }

        // Each group is sorted on its own, so sorting never moves a target from one group to the
        // other.
        Collections.sort(zhList, new ShareAppComparator());
        Collections.sort(globalList, new ShareAppComparator());
        // TW and EN put global targets before regional ones; every other language reverses that
        // order.
        if (Language.fromContext(this.activity) == Language.TW || Language
                .fromContext(this.activity) == Language.EN) {
            mAllShareList.addAll(globalList);
            mAllShareList.addAll(zhList);
        } else {
            mAllShareList.addAll(zhList);
            mAllShareList.addAll(globalList);
        }

        // The system entry is added last and stays last. Its package is the marker SYSTEM, which
        // onClick uses to leave the intent without a component.
        ShareTarget systemShare = new ShareTarget();
        systemShare.setLabel(activity.getString(R.string.system_share_label));
        systemShare.setIcon(
                activity.getResources().getDrawable(R.drawable.bt_system_share));
        systemShare.setPackageName("SYSTEM");
        mAllShareList.add(systemShare);

        // The in-app entry, marker ZEBRA, goes to index 0. Example: 3 SMS, 4 regional and 5 global
        // targets plus the system and in-app entries make 14, so page one gets indices 0 to 7 and
        // page two gets 8 to 13.
        if (movement != null || article != null) {
            ShareTarget momentShare = new ShareTarget();
            momentShare.setLabel(activity.getString(R.string.app_name));
            momentShare.setIcon(
                    this.activity.getResources().getDrawable(R.drawable.bt_zebra_movement_share));
            momentShare.setPackageName("ZEBRA");
            mAllShareList.add(0, momentShare);
        }

        // Any entry past index 15 appears on neither page.
        List<ShareTarget> firstPageList = new ArrayList<ShareTarget>();
        List<ShareTarget> secondPageList = new ArrayList<ShareTarget>();
        fillPage(firstPageList, mAllShareList, 0);
        fillPage(secondPageList, mAllShareList, 1);
        firstPageAdapter = new ShareAdapter(firstPageList);
        secondPageAdapter = new ShareAdapter(secondPageList);
    }

    // Copies the targets of one page (up to 8 per page) into pageList.
    private void fillPage(List<ShareTarget> pageList, List<ShareTarget> list, int pageIndex) {
        final int pageSize = 8;
        // Example: pageIndex 1 starts at 8. With 11 targets the loop copies indices 8, 9 and 10,
        // then the size check stops it.
        int startIndex = pageIndex * pageSize;
        for (int i = 0; i < pageSize && (i + startIndex) < list.size(); i++) {
            pageList.add(list.get(i + startIndex));
        }
    }

    /**
     * Adapter for one page of targets. Each row view keeps its ShareTarget under the iv_app_icon
     * tag key, and the adapter itself is the click listener.
     */
    class ShareAdapter extends BaseAdapter implements View.OnClickListener {

        List<ShareTarget> items;

        public ShareAdapter(List<ShareTarget> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list counts as empty here, but getItem and getView index the list without
            // checking it.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // Reuses convertView through the ViewHolder stored as its plain tag. Icon and label
            // first come from the target, then the branch chain below may replace them with
            // bundled artwork and fixed labels.
            ViewHolder holder;
            View view = convertView;
            if (view == null) {
                view = View.inflate(activity, R.layout.item_share_app, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) view.findViewById(R.id.iv_app_icon);
                holder.name = (TextView) view.findViewById(R.id.tv_app_name);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            ShareTarget target = items.get(i);
            holder.icon.setImageDrawable(target.getIcon());
            holder.name.setText(target.getLabel());
            // Only the first matching branch applies. QQ and QZone are matched by label because
            // both share the QQ package. Targets that match no branch keep their own icon and
            // label.
            if (target.getPackageName().equals(INSTAGRAM_PACKAGE)) {
                holder.icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.bt_instagram_share));
            }

            else if (target.getPackageName().equals(WECHAT_PACKAGE)
                    && target.getLabel().equals(activity.getString(R.string.wechat_scene_favorite))) {
                holder.icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.bt_wechat_favorites_share));
            }
            else if (target.getPackageName().equals(WECHAT_PACKAGE)
                    && target.getLabel().equals(activity.getString(R.string.wechat_moment))) {
                holder.icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.bt_wechat_moment_share));
                holder.name.setText(activity.getString(R.string.wechat_moment_share_label));
            }

            else if (target.getPackageName().equals(WECHAT_PACKAGE)
                    && target.getLabel().equals(activity.getString(R.string.wechat_send_friend))) {
                holder.icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.bt_wechat_share));
                holder.name.setText(activity.getString(R.string.wechat_share_name));
            }

            else if (target.getLabel().equals(activity.getString(R.string.qq))) {
                holder.icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.bt_qq_share));
            }
            else if (target.getLabel().equals(activity.getString(R.string.qZone))) {
                holder.icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.bt_qzone_share));
                holder.name.setText(activity.getString(R.string.qZone_share_label));
            }

            else if (target.getPackageName().equals(WEIBO_PACKAGE)) {
                holder.icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.bt_sina_weibo_share));
                holder.name.setText(activity.getString(R.string.sina_weibo_share_label));
            }

            else if (target.getPackageName().equals(CONTACTS_PACKAGE) || target.getPackageName()
                    .equals(MMS_PACKAGE) || target.getLabel()
                    .equals(activity.getString(R.string.mms))) {
                holder.icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.bt_mms_share));
                holder.name.setText(activity.getString(R.string.mms_share_label));
            }

            else if (target.getPackageName().equals(TWITTER_PACKAGE)) {
                holder.icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.bt_twitter_share));
            }

            else if (target.getPackageName().equals(FACEBOOK_PACKAGE)) {
                holder.icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.bt_facebook_share));
            }

            else if (target.getPackageName().equals(SNAPCHAT_PACKAGE)) {
                holder.icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.bt_snapchat_share));
            }

            else if (target.getPackageName().equals(WHATSAPP_PACKAGE)) {
                holder.icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.bt_whatsapp_share));
            }


            // The target is stored under a resource-id key, apart from the ViewHolder in the plain
            // tag, so onClick can read it back from the clicked view.
            view.setTag(R.id.iv_app_icon, target);
            view.setOnClickListener(this);
            return view;
        }

        @Override
        public void onClick(View view) {
            // Routes the tap: Instagram by image, WeChat and QQ/QZone by label, and everything
            // else through a text ACTION_SEND or the in-app route.
            ShareTarget target = (ShareTarget) view.getTag(R.id.iv_app_icon);
            // Picks the image source in this order: imageUri when imagePath is empty, otherwise a
            // hash-named cache file for imagePath, and a resource Uri only when imagePath is null.
            if (target.getPackageName().equals(INSTAGRAM_PACKAGE)) {
                if (TextUtils.isEmpty(imagePath) && imageUri != null) {
                    shareToInstagram(target, imageUri, "instagram");
                    if (shareCallback != null) {
                        shareCallback.onShareFinished();
                    }
                } else if (imagePath != null) {
                    String sourcePath = imagePath;
                    String fileDir = StorageUtil
                            .getDirPath(activity, "image");
                    // The file name is the hash of the source path, so a repeated source reuses
                    // the same file and skips the download.
                    String fileName = HashUtil.computeHash(sourcePath);
                    String filePath = fileDir + File.separator + fileName;
                    File file = new File(filePath);
                    if (file.exists()) {
                        Uri uri = Uri.fromFile(file);
                        shareToInstagram(target, uri, "instagram");
                        if (shareCallback != null) {
                            shareCallback.onShareFinished();
                        }
                    } else {
                        // The download path hands both the intent and the callback to
                        // ImageDownloadTask.
                        new ImageDownloadTask(activity, target, sourcePath, filePath).executeTask(new Void[0]);
                    }
                } else {
                    // The stream here is a resource Uri that names only the app package.
                    Uri uri = Uri.parse("android.resource://" + activity.getPackageName() + "");
                    shareToInstagram(target, uri, "instagram");
                    if (shareCallback != null) {
                        shareCallback.onShareFinished();
                    }
                }
                // Returns here so the shared callback at the end does not run a second time.
                return;
            } else if (target.getPackageName().equals(WECHAT_PACKAGE)) {
                // A WeChat target is sorted by label into one of three routes: moments, friend or
                // favourites.
                if (target.getLabel().equals(activity.getString(R.string.wechat_moment))) {
                    // The suffix is appended to the field itself and stays for later taps.
                    linkParams += "&fromType=2";
                    if (!TextUtils.isEmpty(imagePath)) {
                        // The bitmap is loaded and scaled off the calling thread. If it fails to
                        // load, the bundled share_logo is sent instead.
                        BackgroundExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap thumbBmp = null;
                                Bitmap bitmap = BitmapLoader.load(imagePath);
                                if (bitmap != null) {
                                    thumbBmp = scaleBitmap(bitmap);
                                    WxShareHelper
                                            .shareWebpageToTimelineWithBitmap(activity, title,
                                                    content,
                                                    linkParams, thumbBmp);
                                } else {
                                    WxShareHelper.shareWebpageToTimeline(activity, title, content,
                                            linkParams, R.drawable.share_logo);
                                }
                            }
                        });
                    } else {
                        WxShareHelper
                                .shareWebpageToTimeline(activity, title, content, linkParams,
                                        R.drawable.share_logo);
                    }
                    // Reported right after the background work is scheduled, before the share
                    // itself has run.
                    reportShare("moments");
                } else if (target.getLabel().equals(activity.getString(R.string.wechat_send_friend))
                        || "WeChat".equals(target.getLabel())) {
                    // A null title takes content. An empty title is left as it is here, unlike the
                    // routes below.
                    if (title == null) {
                        title = content;
                    }
                    linkParams += "&fromType=1";
                    if (!TextUtils.isEmpty(imagePath)) {
                        // For a movement the share goes out as a mini-program through
                        // ImageSaveTask. Otherwise it is a webpage with a 99 by 99 thumbnail.
                        if (movement != null) {
                            ImageSaveTask task = new ImageSaveTask();
                            task.execute(new Void[0]);
                        } else {
                            BackgroundExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    Bitmap thumbBmp = null;
                                    Bitmap bitmap = BitmapLoader.load(imagePath);
                                    if (bitmap != null) {
                                        thumbBmp = scaleBitmap(bitmap);
                                        WxShareHelper
                                                .shareWebpageToSessionWithBitmap(activity, title,
                                                        content,
                                                        linkParams, thumbBmp);
                                    } else {
                                        WxShareHelper
                                                .shareWebpageToSession(activity, title, content,
                                                        linkParams, R.drawable.share_logo);
                                    }
                                }
                            });
                        }

                    } else {
                        WxShareHelper
                                .shareWebpageToSession(activity, title, content, linkParams,
                                        R.drawable.share_logo);
                    }
                    // Returns without a callback or a report. ImageSaveTask sends both after its
                    // work, and the webpage shares here send neither.
                    return;
                } else if (target.getLabel()
                        .equals(activity.getString(R.string.wechat_scene_favorite))
                        || "WeChat Favorites".equals(target.getLabel())) {
                    // Uses the bundled logo only, whatever imagePath holds.
                    WxShareHelper
                            .shareWebpageToFavorite(activity, title, content, linkParams,
                                    R.drawable.share_logo);
                    reportShare("wechatfavorites");
                }
            } else if (target.getLabel().equals(activity.getString(R.string.qq))) {
                // The suffix stays on linkParams for later taps.
                linkParams += "&fromType=3";
                if (TextUtils.isEmpty(imagePath)) {
                    // The configured base URL plus the logo path replaces an empty imagePath, and
                    // the field keeps that value afterwards.
                    imagePath = AppConfig.getBaseUrl(activity) + activity
                            .getString(R.string.share_logo_url);
                }
                // With no title, content becomes the title and content is emptied.
                if (TextUtils.isEmpty(title)) {
                    title = content;
                    content = EMPTY_TEXT;
                }

                TencentShareHelper.shareToQQ(activity, title, content, imagePath, linkParams);
                reportShare("qq");
            } else if (target.getLabel().equals(activity.getString(R.string.qZone))) {
                linkParams += "&fromType=4";
                if (TextUtils.isEmpty(imagePath)) {
                    imagePath = AppConfig.getBaseUrl(activity) + activity
                            .getString(R.string.share_logo_url);
                } else if (!imagePath.endsWith(".jpg")) {
                    // A path not ending in .jpg gets .jpg appended. Then a path with /AuthFile/ or
                    // /AppFile/ that is not already under /Application/ has that segment moved
                    // under it. Example: x/AuthFile/abc becomes x/Application/AuthFile/abc.jpg.
                    imagePath += ".jpg";
                    if (!imagePath.contains("/Application/AuthFile/") && !imagePath
                            .contains("/Application/AppFile/")) {
                        if (imagePath.contains("/AuthFile/")) {
                            imagePath = imagePath.replace("/AuthFile/", "/Application/AuthFile/");
                        } else if (imagePath.contains("/AppFile/")) {
                            imagePath = imagePath.replace("/AppFile/", "/Application/AppFile/");
                        }
                    }
                }
                if (TextUtils.isEmpty(title)) {
                    title = content;
                    content = EMPTY_TEXT;
                }

                TencentShareHelper.shareToQzone(activity, title, content, imagePath, linkParams);
                reportShare("qzone");
            } else {
                // Plain-text route used by the system entry, the in-app entry, and installed apps
                // that have a component.
                Intent intent = new Intent(Intent.ACTION_SEND);
                if (TextUtils.isEmpty(title)) {
                    title = content;
                    content = EMPTY_TEXT;
                }
                // With a logged-in user, the hosting activity finishes with RESULT_OK and the
                // channel is reported. Without one, a login prompt opens and nothing is reported
                // or called back.
                if ("ZEBRA".equals(target.getPackageName())) {
                    if (SessionManager2.hasUser(account)) {
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    } else {
                        AuthActions.promptLogin(activity);
                        return;
                    }

                    reportShare("banma");
                    // Returns so the callback below is skipped for the in-app route.
                    return;

                }

                // For SYSTEM the intent stays implicit and the platform resolves it. Every other
                // target is sent to its own activity by component.
                if (!"SYSTEM".equals(target.getPackageName())) {
                    intent.setComponent(
                            new ComponentName(target.getPackageName(), target.getClassName()));
                }

                intent.setType("text/plain");
                // The text joins title and linkParams with no separator; for example, title "Hi "
                // and linkParams "?id=7" send "Hi ?id=7".
                intent.putExtra(Intent.EXTRA_TEXT, title + linkParams);

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                activity.startActivity(intent);

                // This check adds to reportShare's own trackingEnabled check. SMS and contacts
                // both report as sms, and packages not listed here, SYSTEM among them, report
                // nothing.
                if (trackingEnabled) {
                    if (target.getPackageName().equals(MMS_PACKAGE)) {
                        reportShare("sms");
                    } else if (target.getPackageName().equals(WECHAT_PACKAGE)) {
                        reportShare("wechat");
                    } else if (target.getPackageName().equals(WEIBO_PACKAGE)) {
                        reportShare("sina");
                    } else if (target.getPackageName().equals(CONTACTS_PACKAGE)) {
                        reportShare("sms");
                    } else if (target.getPackageName().equals(TWITTER_PACKAGE)) {
                        reportShare("twitter");
                    } else if (target.getPackageName().equals(FACEBOOK_PACKAGE)) {
                        reportShare("facebook");
                    } else if (target.getPackageName().equals(WHATSAPP_PACKAGE)) {
                        reportShare("whatsapp");
                    } else if (target.getPackageName().equals(SNAPCHAT_PACKAGE)) {
                        reportShare("snapchat");
                    }
                }
            }

            // The shared finish callback for the moments, favourites, QQ, QZone and plain-text
            // routes.
            if (shareCallback != null) {
                shareCallback.onShareFinished();
            }
        }

        class ViewHolder {

            ImageView icon;

            TextView name;
        }
    }

    /**
     * Shows a loading toast on creation, then in the background builds a thumbnail and sends a
     * mini-program share. If the toast is no longer showing, the share and the later report are
     * both skipped.
     */
    private class ImageSaveTask extends AsyncTask {

        private LoadingToast loadingDialog;

        public ImageSaveTask() {
            loadingDialog = LoadingToast.showLoading(activity,
                    activity.getString(R.string.share_pic_loading));
            loadingDialog.setBackgroundColor2(R.color.half_trans);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return saveImageInBackground((Void[]) objects);
        }

        @Override
        protected void onPostExecute(Object filePath) {
            onImageSaved((String) filePath);
        }

        /**
         * Always returns null. The return value only triggers onImageSaved.
         */
        protected String saveImageInBackground(Void... voids) {
            boolean crop = true;
            try {
                // A ready-made share thumbnail is used as it is, without cropping.
                if (UrlChecker.isUrlReachable(imagePath + "_share")) {
                    // imagePath itself gains the _share suffix, so later taps start from the
                    // suffixed path.
                    imagePath += "_share";
                    crop = false;
                }

                Bitmap bitmap = BitmapLoader.load(imagePath);
                if (bitmap != null) {
                    // FileUtil resizes the bitmap with 128.0 first. Only a bitmap that did not
                    // come from the _share variant is then center-cropped to 5:4.
                    bitmap = FileUtil.resizeBitmap(bitmap, 128.0);
                    if (crop) {
                        bitmap = cropBitmap(bitmap);
                    }
                    if (loadingDialog.isShowing()) {

                        WxShareHelper
                                .shareMiniProgramWithBitmap(activity, title, content, linkParams,
                                        extraInfo, bitmap);
                    }

                } else {
                    if (loadingDialog.isShowing()) {
                        WxShareHelper.shareMiniProgram(activity, title, content, linkParams,
                                extraInfo, R.drawable.share_logo);
                    }
                }
            } catch (Exception e) {
                // Any failure, including one in the reachability check, is logged and the share is
                // skipped. onImageSaved still runs afterwards.
                e.printStackTrace();
            }
            return null;
        }

        protected void onImageSaved(String filePath) {
            super.onPostExecute(filePath);
            // Dismisses the toast, reports and calls back only if the toast was still showing when
            // the work ended.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                reportShare("wechat");
                if (shareCallback != null) {
                    shareCallback.onShareFinished();
                }
            }
        }
    }

    /**
     * Needs both trackingEnabled and a logged-in user. The user id comes from a fresh session, not
     * the stored account.
     */
    private void reportShare(String channel) {
        if (trackingEnabled && SessionManager2.isLoggedIn(activity)) {
            String collectId = SessionManager2.getUserId(SessionManager.getSession(activity));
            sendStatAsync(collectId, channel);
        }
    }

    /**
     * Movement shares report with the movement id; all others use the general call. Runs on
     * BackgroundExecutor, so the API call stays off the caller's thread.
     */
    private void sendStatAsync(final String collectId, final String channel) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (movement != null) {
                    LevelRankApi.reportActivityShareSuccess(activity, collectId, channel, movement.getMovementId());
                } else  {
                    LevelRankApi.reportShareSuccess(activity, collectId, channel);
                }
            }
        });
    }

    /**
     * Scales to 99 by 99 pixels whatever the aspect ratio. Example: 396x198 gives scale factors
     * 0.25 and 0.5.
     */
    private Bitmap scaleBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float s1 = (float) 99 / w;
        float s2 = (float) 99 / h;
        matrix.postScale(s1, s2);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }

    // Center-crops the bitmap to a 5:4 aspect ratio.
    private Bitmap cropBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap newBitmap = null;
        try {
            // Example: 500x300 is wider than 5:4 because 2000 > 1500. The width becomes 300*5/4 =
            // 375 and the x offset (500-375)/2 = 62 with integer division.
            if (w * 4 > h * 5) {
                newBitmap = Bitmap.createBitmap(bitmap, (w - (h * 5 / 4)) / 2, 0, h * 5 / 4, h);
            } else {
                // Example: 400x400 keeps width 400, gets height 400*4/5 = 320 and a y offset of
                // 40.
                newBitmap = Bitmap.createBitmap(bitmap, 0, (h - (w * 4 / 5)) / 2, w, w * 4 / 5);
            }
        } catch (Exception e) {
            // On any failure newBitmap stays null, and null is returned.
            e.printStackTrace();
        }
        return newBitmap;
    }

    /**
     * Returns -1 when the left target is one of five listed packages and the right one is not SMS
     * or contacts, and 0 otherwise. It never returns a positive value.
     */
    class ShareAppComparator implements Comparator {

        private final List<String> systemPackages;

        /**
         * Besides its own list, the constructor writes into the static PACKAGE_CODES map each time
         * it runs.
         */
        public ShareAppComparator() {
            systemPackages = new ArrayList<String>();
            systemPackages.add(ShareDialog.MMS_PACKAGE);
            systemPackages.add(ShareDialog.CONTACTS_PACKAGE);
            PACKAGE_CODES.put(ShareDialog.WECHAT_PACKAGE, WECHAT_CODE);
            PACKAGE_CODES.put(ShareDialog.MMS_PACKAGE, MMS_CODE);
            PACKAGE_CODES.put(ShareDialog.FACEBOOK_PACKAGE, FACEBOOK_CODE);
            PACKAGE_CODES.put(ShareDialog.WEIBO_PACKAGE, WEIBO_CODE);
            PACKAGE_CODES.put(ShareDialog.QZONE_PACKAGE, QZONE_CODE);
            PACKAGE_CODES.put(ShareDialog.TWITTER_PACKAGE, TWITTER_CODE);
            PACKAGE_CODES.put(ShareDialog.QQ_PACKAGE, QQ_CODE);
        }

        public int compareApps(ShareTarget lhs, ShareTarget rhs) {
            if ((lhs.getPackageName().equals(ShareDialog.FACEBOOK_PACKAGE)
                    && !systemPackages.contains(rhs.getPackageName())) ||
                    (lhs.getPackageName().equals(ShareDialog.TWITTER_PACKAGE)
                            && !systemPackages.contains(rhs.getPackageName()))
                    || (lhs.getPackageName().equals(ShareDialog.WECHAT_PACKAGE)
                    && !systemPackages
                    .contains(rhs.getPackageName())) || (lhs.getPackageName()
                    .equals(ShareDialog.QQ_PACKAGE) && !systemPackages
                    .contains(rhs.getPackageName())) ||
                    (lhs.getPackageName().equals(ShareDialog.WEIBO_PACKAGE)
                            && !systemPackages.contains(rhs.getPackageName()))) {
                return -1;
            }
            return 0;
        }

        @Override
        public int compare(Object obj1, Object obj2) {
            // Both sorted lists hold only ShareTarget, so the casts hold.
            return compareApps((ShareTarget) obj1, (ShareTarget) obj2);
        }
    }
}
