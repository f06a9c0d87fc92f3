/*
 * Sends web pages, mini program cards and plain text to WeChat chats, Moments or Favorites through
 * the WeChat open SDK, and sends an authorization request. Every share method creates and
 * registers an API client with the wechat_share_key app id. It returns without doing anything when
 * WeChat is missing or reports an API level below MIN_WX_API_VERSION. Otherwise it wraps its
 * content in a WXMediaMessage and sends it with a timestamp transaction and a scene. The web page
 * and mini program shares each come in a form that decodes the thumbnail from a resource id and a
 * form that takes a ready Bitmap.
 */
package com.zebra.android.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zebra.android.R;

/**
 * 微信分享工具类
 */
public class WxShareHelper {

    /**
     * Lowest getWXAppSupportAPI() value that isApiSupported accepts; below it every share method
     * returns silently.
     */
    private static final int MIN_WX_API_VERSION = 0x21020001;

    private WxShareHelper() {
    }

    /**
     * 分享微信小程序
     *
     * @param content       分享的内容
     * @param title         分享的标题
     * @param url           分享的链接
     * @param programPath   微信打开小程序的路径
     */
    public static void shareMiniProgram(
            Context context,
            String title,
            String content,
            String url,
            String programPath,
            int defaultLogoResId
    ) {
        // Shares a mini program card to a chat, with programPath as the page it opens. An empty
        // title moves content into the title and leaves the description blank, so title "" with
        // content "Sale" gives title "Sale" and description "".
        IWXAPI wxApi = createApi(context);
        // isWeChatInstalled and isApiSupported each build and register their own client, so one
        // share call registers the app id up to three times.
        if (!isWeChatInstalled(context)) {
            return;
        }
        if (!isApiSupported(context)) {
            return;
        }
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        Bitmap logo =
                BitmapFactory.decodeResource(context.getResources(), defaultLogoResId);
        miniProgramObj.webpageUrl = url; // 网页链接
        miniProgramObj.miniprogramType = 0;
        miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";     // 小程序原始id
        miniProgramObj.path = programPath; //小程序页面路径
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        if (TextUtils.isEmpty(title)) {
            msg.title = content;
            msg.description = "";
        } else {
            msg.title = title;
            msg.description = content;
        }
        msg.setThumbImage(logo); // 小程序消息卡片的封面
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The millisecond timestamp is used as the request's transaction string.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    public static void shareMiniProgramWithBitmap(
            final Context context,
            final String title,
            final String content,
            final String url,
            final String programPath,
            final Bitmap logo
    ) {
        // Same card as shareMiniProgram, but with the caller's bitmap as thumbnail; the bitmap is
        // not recycled here, so the caller keeps it.
        IWXAPI wxApi = createApi(context);
        if (!isWeChatInstalled(context)) {
            return;
        }
        if (!isApiSupported(context)) {
            return;
        }
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = url; // 网页链接
        miniProgramObj.miniprogramType = 0;
        miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";     // 小程序原始id
        miniProgramObj.path = programPath; //小程序页面路径
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        if (TextUtils.isEmpty(title)) {
            msg.title = content;
            msg.description = "";
        } else {
            msg.title = title;
            msg.description = content;
        }
        msg.setThumbImage(logo); // 小程序消息卡片的封面
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    /**
     * 分享网页至朋友圈
     */
    public static void shareWebpageToTimeline(
            Context context,
            String title,
            String content,
            String url,
            int defaultLogoResId
    ) {
        // Shares a link card to Moments with a thumbnail decoded from defaultLogoResId, using the
        // same empty-title rule as the mini program share.
        IWXAPI wxApi = createApi(context);
        if (!isWeChatInstalled(context)) {
            return;
        }
        if (!isApiSupported(context)) {
            return;
        }
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        if (TextUtils.isEmpty(title)) {
            msg.title = content;
            msg.description = "";
        } else {
            msg.title = title;
            msg.description = content;
        }
        Bitmap logo =
                BitmapFactory.decodeResource(context.getResources(), defaultLogoResId);
        msg.setThumbImage(logo);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;  // 类型为分享到朋友圈
        wxApi.sendReq(req);
    }

    public static void shareWebpageToTimelineWithBitmap(
            final Context context,
            final String title,
            final String content,
            final String url,
            final Bitmap logo
    ) {
        // Moments share with the caller's bitmap, which is not recycled here.
        IWXAPI wxApi = createApi(context);
        if (!isWeChatInstalled(context)) {
            return;
        }
        if (!isApiSupported(context)) {
            return;
        }
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        if (TextUtils.isEmpty(title)) {
            msg.title = content;
            msg.description = "";
        } else {
            msg.title = title;
            msg.description = content;
        }
        msg.setThumbImage(logo);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;  // 类型为分享到朋友圈
        wxApi.sendReq(req);
    }

    /**
     * 分享网页至朋友
     */
    public static void shareWebpageToSession(
            Context context,
            String title,
            String content,
            String url,
            int defaultLogoResId
    ) {
        // Shares a link card to a chat. Unlike the Moments and mini program shares, title and
        // content are used as given, even when the title is empty.
        IWXAPI wxApi = createApi(context);
        if (!isWeChatInstalled(context)) {
            return;
        }
        if (!isApiSupported(context)) {
            return;
        }
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = title;
        msg.description = content;
        Bitmap logo =
                BitmapFactory.decodeResource(context.getResources(), defaultLogoResId);
        msg.setThumbImage(logo);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;  // 类型为分享到朋友
        wxApi.sendReq(req);
    }

    public static void shareWebpageToSessionWithBitmap(
            final Context context,
            final String title,
            final String content,
            final String url,
            final Bitmap logo
    ) {
        // Chat share with the caller's bitmap as thumbnail.
        IWXAPI wxApi = createApi(context);
        if (!isWeChatInstalled(context)) {
            return;
        }
        if (!isApiSupported(context)) {
            return;
        }
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = title;
        msg.description = content;
        msg.setThumbImage(logo);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;  // 类型为分享到朋友
        wxApi.sendReq(req);
        // The bitmap is recycled only after sendReq, so the caller must not draw it after a sent
        // share. When either check fails, the method returns before this line and the bitmap stays
        // usable.
        logo.recycle();
    }

    /**
     * 分享网页至微信收藏
     */
    public static void shareWebpageToFavorite(
            Context context,
            String title,
            String content,
            String url,
            int defaultLogoResId
    ) {
        // Saves a link card to WeChat Favorites, using title and content as given.
        IWXAPI wxApi = createApi(context);
        if (!isWeChatInstalled(context)) {
            return;
        }
        if (!isApiSupported(context)) {
            return;
        }
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = title;
        msg.description = content;
        Bitmap logo =
                BitmapFactory.decodeResource(context.getResources(), defaultLogoResId);
        msg.setThumbImage(logo);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneFavorite;
        wxApi.sendReq(req);
    }

    public static void shareWebpageToFavoriteWithBitmap(
            final Context context,
            final String title,
            final String content,
            final String url,
            final Bitmap logo
    ) {
        // Favorites share with the caller's bitmap, which is not recycled here.
        IWXAPI wxApi = createApi(context);
        if (!isWeChatInstalled(context)) {
            return;
        }
        if (!isApiSupported(context)) {
            return;
        }
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = title;
        msg.description = content;
        msg.setThumbImage(logo);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneFavorite;
        wxApi.sendReq(req);
    }

    /**
     * 分享普通文本
     */
    public static void shareText(Context context, String content) {
        // Posts content to Moments as plain text, with the same text as description and no
        // thumbnail.
        IWXAPI wxApi = createApi(context);
        if (!isWeChatInstalled(context)) {
            return;
        }
        if (!isApiSupported(context)) {
            return;
        }
        WXTextObject textObject = new WXTextObject();
        textObject.text = content;
        WXMediaMessage msg = new WXMediaMessage(textObject);
        msg.mediaObject = textObject;
        msg.description = content;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    /**
     * 检查微信客户端是否已安装
     *
     * @param context 上下文
     * @return true-已安装，false-未安装
     */
    public static boolean isWeChatInstalled(Context context) {
        // Builds and registers a fresh client just to ask whether WeChat is installed.
        IWXAPI wxApi = createApi(context);
        return wxApi.isWXAppInstalled();
    }

    /**
     * 检查微信的API版本是否支持
     *
     * @param context 上下文
     * @return true-支持，false-不支持
     */
    public static boolean isApiSupported(Context context) {
        IWXAPI wxApi = createApi(context);
        // A reported level below MIN_WX_API_VERSION makes every share method return early.
        return wxApi.getWXAppSupportAPI() >= MIN_WX_API_VERSION;
    }

    /**
     * 发送用户授权请求
     */
    public static void sendAuthRequest(Context context) {
        // Requests the snsapi_userinfo scope with the app's package name as state. Unlike the
        // share methods, it sends without the install and API level checks.
        IWXAPI wxApi = createApi(context);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = context.getPackageName();
        wxApi.sendReq(req);
    }

    // *******************************************************************************
    // Helper Methods
    // *******************************************************************************

    private static IWXAPI createApi(Context context) {
        // The app id comes from the wechat_share_key string, and registerApp runs on every call,
        // so each helper works with a newly registered client.
        final String APP_ID = context.getString(R.string.wechat_share_key);
        IWXAPI wxApi = WXAPIFactory.createWXAPI(context, APP_ID);
        wxApi.registerApp(APP_ID);
        return wxApi;
    }
}
