/*
 * Shows an article as a web page and lets the user praise it or share it into a chat. The article
 * comes from start's intent extra or from the saved instance state. initContent builds shareUrl
 * from the article's id, configures the WebView and loads the page. Sharing runs as a chain of
 * screens: the title bar's right button opens the share platform screen, and an OK result there
 * opens ForwardActivity to pick a recipient. That result starts ShareMessageTask, which builds the
 * message with buildShareMessage, sends it, records it through UnreadCountStore and then opens the
 * conversation.
 */
package com.zebra.android.article;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cc.velroro.im.xmpp.IXMPPMessage;
import cc.velroro.im.xmpp.SendResult;

import com.zebra.android.R;
import com.zebra.android.bo.Article;
import com.zebra.android.bo.CircleInfo;
import com.zebra.android.bo.Movement;
import com.zebra.android.bo.User;
import com.zebra.android.data.ContactDataHelper;
import com.zebra.android.data.user.UnreadCountStore;
import com.zebra.android.movement.MovementActivity;
import com.zebra.android.share.SharePlatformActivity;
import com.zebra.android.ui.base.ActivityBase;
import com.zebra.android.util.AppConfig;
import com.zebra.android.view.TopTitleView;
import com.zebra.android.xmpp.ForwardActivity;
import com.zebra.android.xmpp.XMPPMessageWapper;
import com.zebra.android.xmpp.ContactSync;
import com.zebra.android.xmpp.AudioFileHelper;

import session.Session;

import task.BaseAsyncTask;

import app.account.CircleApi;
import app.account.SessionManager;
import app.account.SessionManager2;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleDetailWebActivity extends ActivityBase implements TopTitleView.TopTitleClickListener {

    /**
     * Any link whose URL contains this path is intercepted in shouldOverrideUrlLoading and opened
     * in the native movement screen instead of in the page, using the text after '=' as the
     * activity id.
     */
    private static final String SHARE_ACTIVITY_PATH = "/Application/ShareActivityManager/getShareActivity?activityId=";

    /**
     * The page address is the configured base URL joined with the article_url string formatted
     * with the article id. It stays null when the article has no id, and loadShareUrl then loads
     * nothing.
     */
    private String shareUrl;
    @BindView(R.id.iv_praise)
    ImageView iv_praise;
    @BindView(R.id.ll_praise)
    View ll_praise;
    @BindView(R.id.title_bar)
    TopTitleView mTopTitleView;
    @BindView(R.id.web_view)
    WebView webView;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.tv_praise)
    TextView tv_praise;

    private Session session;
    private Article article;

    /**
     * Request codes for the two-step share: REQUEST_SHARE returns from the share platform screen
     * and REQUEST_FORWARD from the recipient picker, and onActivityResult tells them apart.
     */
    private final int REQUEST_SHARE = 100;
    private final int REQUEST_FORWARD = 101;

    /**
     * The article travels as a parcelable under "constant_data", the key onCreate reads on a fresh
     * start.
     */
    public static void start(final Activity activity, final Article data) {
        final Intent intent = new Intent(activity, ArticleDetailWebActivity.class);
        intent.putExtra("constant_data", data);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_web);
        ButterKnife.bind(this);
        session = SessionManager.getSession(this);

        // After recreation the saved copy under "state_data" is used instead of the launching
        // intent. Either way, article must be non-null before initContent runs, because
        // initContent reads its id.
        if (savedInstanceState != null) {
            article = savedInstanceState.getParcelable("state_data");
        } else {
            article = getIntent().getParcelableExtra("constant_data");
        }
        initContent();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the key that onCreate checks first when the screen is recreated.
        if (article != null) {
            outState.putParcelable("state_data", article);
        }
    }

    private void initContent() {
        // The title bar is wired even when the article has no id, so back and share still respond;
        // only the web view setup and page load are skipped then.
        mTopTitleView.setRightButtonDrawable(R.drawable.icon_share_black);
        mTopTitleView.setTopTitleViewClickListener(this);
        if (!TextUtils.isEmpty(article.getId())) {
            shareUrl = AppConfig.getBaseUrl(this).concat(getString(R.string.article_url, article.getId()));
            configureWebView();
            loadShareUrl();
        }
    }

    private void configureWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);

        // With LOAD_NO_CACHE the page is always fetched from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The progress bar is only ever hidden here, once loading reports 100; nothing in this
        // class shows it again for later navigations.
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(final WebView web, final int progress) {
                if (progress >= 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {


            // Every path returns true: either the native movement screen opens, or the URL is
            // loaded into this same WebView by the explicit loadUrl call.
            @Override
            public boolean shouldOverrideUrlLoading(final WebView web, final String url) {
                // Shared activity links are opened in the native movement screen
                if (url.contains(SHARE_ACTIVITY_PATH)) {

                    // The id runs from just after the first '=' to the first '&', or to the end
                    // when there is no '&'. For example,
                    // .../getShareActivity?activityId=42&from=app gives 42.
                    final int start = url.indexOf("=");
                    int end = url.length();
                    if (url.contains("&")) {
                        end = url.indexOf("&");
                    }

                    final String activityId = url.substring(start + 1, end);
                    // An empty id, as in a URL ending in '=', falls through to loading the URL in
                    // the page.
                    if (!TextUtils.isEmpty(activityId)) {
                        Movement movement = new Movement();
                        movement.setId(activityId);
                        MovementActivity.launch(activity, movement);
                        return true;
                    }
                }
                web.loadUrl(url);
                return true;
            }

        });
    }

    private void loadShareUrl() {
        if (!TextUtils.isEmpty(shareUrl)) {
            webView.loadUrl(shareUrl);
        }
    }


    @OnClick({R.id.ll_praise})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_praise:
                // The updater gets the praise container and the pressed-state drawable so the task
                // can change the icon, and the praise is sent under the signed-in user's id taken
                // from the session.
                ArticlePraiseTask.PraiseIconUpdater praiseIconUpdater = new ArticlePraiseTask.PraiseIconUpdater(activity, ll_praise, R.drawable.icon_article_zan_down);
                ArticlePraiseTask.praise(this, SessionManager2.getUserId(session), article, praiseIconUpdater);
                break;
        }
    }

    @Override
    public void onTitleBarClick(TopTitleView titleBar, View view, int index) {
        // 0: left button, 1: right button
        if (index == 0) {
            finish();
        } else if (index == 1) {
            // An OK return from the share screen leads on to the recipient picker in
            // onActivityResult.
            SharePlatformActivity.shareArticle(activity, article, REQUEST_SHARE);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An OK share result opens ForwardActivity. Its OK result carries the chosen recipient's
        // id, name and a group flag that defaults to false, and these start the background send.
        if (requestCode == REQUEST_SHARE && resultCode == Activity.RESULT_OK) {
            final Intent intent = new Intent(this, ForwardActivity.class);
            startActivityForResult(intent, REQUEST_FORWARD);
        } else if (requestCode == REQUEST_FORWARD && resultCode == Activity.RESULT_OK) {
            final String userId = data.getStringExtra("cloudconstant_userid");
            final String name = data.getStringExtra("cloudconstant_name");
            final boolean groupChat = data.getBooleanExtra("group_chat", false);
            new ShareMessageTask(ArticleDetailWebActivity.this, userId,
                    name, groupChat).execute();
        }

    }


    /**
     * Sends the article message off the UI thread and opens the conversation afterwards.
     * doInBackground returns the SendResult, or null when anything throws.
     */
    private class ShareMessageTask extends BaseAsyncTask<Void, Void, SendResult> {
        private final String userId;
        private final String userName;
        private final boolean groupChat;

        public ShareMessageTask(Context context, final String userId, final String userName, final boolean groupChat) {
            super(context);
            this.userId = userId;
            this.userName = userName;
            this.groupChat = groupChat;
        }

        @Override
        protected SendResult doInBackground(Void... params) {
            final SendResult result;
            try {
                final XMPPMessageWapper message = buildShareMessage(userId, userName, groupChat);
                result = sendMessage(message);
                if (result != null) {
                    // 200: message delivered
                    if (result.getCode() == 200) {
                        // Only a delivered message is recorded locally: as a group message when
                        // groupChat is set, otherwise as a one-to-one chat message, both under the
                        // session user's id.
                        final User shareUser = SessionManager2.getUser(session);
                        if (groupChat) {
                            UnreadCountStore.saveGroupMessage(ArticleDetailWebActivity.this, session, shareUser.getUserId(), null, message, userId, userName);
                        } else {
                            UnreadCountStore.saveChatMessage(ArticleDetailWebActivity.this, session, shareUser.getUserId(), null, message, 0, userName);
                        }
                        if (groupChat) {
                            // For a group, the circle details come from local contact data first
                            // and are fetched through CircleApi only when missing. They ride on
                            // the result as its extra so onPostExecute can open the circle chat.
                            CircleInfo circleInfo = ContactDataHelper.getCircleInfo(ArticleDetailWebActivity.this, session, userId);
                            if (circleInfo == null) {
                                circleInfo = CircleApi.getCircleInfo(ArticleDetailWebActivity.this, shareUser.getUserId(), userId);
                            }
                            result.setExtra(circleInfo);
                        }
                        return result;
                    }
                }
            } catch (final Throwable th) {
                // Any failure, including a JSONException from buildShareMessage, yields null,
                // which onPostExecute ignores.
                th.printStackTrace();
                return null;
            }
            // A non-200 result is returned unchanged without being saved locally, and
            // onPostExecute then opens nothing.
            return result;
        }

        @Override
        protected void onPostExecute(SendResult result) {
            super.onPostExecute(result);

            // A chat opens only on code 200. A group result without circle info opens nothing.
            if (result != null && result.getCode() == 200) {
                if (groupChat) {
                    if (result.getExtra() != null) {
                        SessionManager.openCircleChat(ArticleDetailWebActivity.this, (CircleInfo) result.getExtra());
                    }
                } else {
                    SessionManager.openChat(ArticleDetailWebActivity.this, userId, userName);
                }
            }
        }
    }


    /**
     * Builds an outgoing message addressed to friendId; for a group send, friendId also serves as
     * the circle id. Sender id, name, VIP flag and small icon come from the session user, and the
     * wrapper and the message share one Date as their creation time.
     */
    private XMPPMessageWapper buildShareMessage(final String friendId, final String friendName, final boolean groupChat) throws JSONException {
        final Date date = new Date();
        final XMPPMessageWapper message = new XMPPMessageWapper(IXMPPMessage.Direction.OUT, date);
        message.getXmppMessage().setCreateTime(date);
        final User user = SessionManager2.getUser(session);
        message.getXmppMessage().setFromId(user.getUserId());
        message.getXmppMessage().setSenderName(user.getUserName());
        message.getXmppMessage().setVip(user.isVip());
        message.getXmppMessage().setSenderIconUrl(user.getUserIconUrlSmall());
        message.getXmppMessage().setReceiver(friendId);
        message.getXmppMessage().setReceiverName(friendName);
        if (groupChat) {
            message.getXmppMessage().setKind(IXMPPMessage.MessageKind.GROUPSEND);
            message.getXmppMessage().setCircleId(friendId);
        } else {
            message.getXmppMessage().setKind(IXMPPMessage.MessageKind.NORMAL);
        }
        final JSONObject content = new JSONObject();
        // The message body is the article's JSON, and its image URL travels as the file path;
        // writeToJson may throw JSONException to the caller.
        article.writeToJson(content);
        final String str = content.toString();
        message.getXmppMessage().setBody(str);
        message.getXmppMessage().setFileType(IXMPPMessage.FileType.MESSAGE);
        message.getXmppMessage().setFilePath(article.getArticleImgUrl());
        message.getXmppMessage().setMessageType("articleShare");

        // The status is set to SENDED while the message is being built, before sendMessage runs,
        // so the copy saved after a delivered send carries that status.
        message.setSendStatus(AudioFileHelper.SendStatus.SENDED);
        return message;
    }

    /**
     * Delegates to ContactSync. Any exception passes up to ShareMessageTask, which catches it and
     * returns null.
     */
    private SendResult sendMessage(final XMPPMessageWapper msg) throws Exception {
        return ContactSync.sendMessage(this, msg);
    }
}
