/*
 * Checks server responses for an error number and reacts to the forced-logout code. wrapListener
 * picks one of three decorators by listener type; each pulls the errno from the parsed result or
 * the raw JSON, passes it to handleErrno, and then forwards to the wrapped listener. handleErrno
 * acts only on -407, which it turns into an incoming system message delivered by Intent to the
 * core service.
 */
package app.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cc.velroro.im.xmpp.IXMPPMessage;

import com.zebra.android.service.ZebraCoreService;

import app.http.CacheableCallback;
import app.http.RawCallback;
import app.http.RequestResult;
import app.http.ResponseListener;
import app.http.ResultCallback2;

import common.ScreenUtils;

import java.util.Date;

import org.json.JSONObject;

/**
 * 服务器统一错误号处理
 *
 * */
class ServiceErrnoHandler {
    /** 被踢下线错误号 -407**/
    private static final int EXCLUSIVE_LOGIN_ERRNO = -407;

    /** 统一处理服务器错误号 */
    public static void handleErrno(Context context, int errno){
        // Any other errno, including 0, falls through with no action.
        switch (errno){
            case EXCLUSIVE_LOGIN_ERRNO:
                startExclusiveLoginService(context);
                break;
        }
    }

    /**
     * 调用ZebraCoreService处理被踢下线逻辑
     */
    private static void startExclusiveLoginService(Context context){
        // The message is sent only when the service is already running; otherwise the forced
        // logout is dropped rather than starting the service.
        if(ScreenUtils.isServiceRunning(context, ZebraCoreService.class.getName())){
            try {
                Bundle b = new Bundle();
                // Incoming SYSTEM message stamped with the current time, body "exclusivelogin",
                // packed under the extra "cloudconstant_data"; setClass makes the Intent explicit,
                // so ACTION_MAIN does not decide which component receives it.
                IXMPPMessage msg = new IXMPPMessage(IXMPPMessage.Direction.IN, new Date());
                msg.setBody("exclusivelogin");
                msg.setKind(IXMPPMessage.MessageKind.SYSTEM);
                b.putParcelable("cloudconstant_data", msg);
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.setClass(context, ZebraCoreService.class);
                i.putExtras(b);
                context.startService(i);
            }catch (Throwable throwable){
                // Catching Throwable keeps a failure to reach the service from propagating into
                // the response callback that triggered it.
                throwable.printStackTrace();
            }
        }
    }

    /**
     * 包装c，统一处理服务器错误号
     */
    public static ResponseListener wrapListener(Context context, ResponseListener c){
        // The instanceof order matters: a listener implementing several of these interfaces is
        // wrapped as CacheableCallback first, then ResultCallback2. A null listener or any other
        // type yields null, so the caller gets no listener back.
        if(c != null){
            if(c instanceof CacheableCallback){
                return new ErrnoCheckingCallback(context, (CacheableCallback)c);
            }else if(c instanceof ResultCallback2){
                return new ErrnoCheckingResultCallback(context, (ResultCallback2)c);
            }else if(c instanceof RawCallback){
                return new ErrnoCheckingStringCallback(context, (RawCallback)c);
            }
        }
        return null;
    }

    /**
     * 包装RawCallback，检查JSON串是否有errno，有则调用handleErrno方法
     */
    public static class ErrnoCheckingStringCallback implements RawCallback{
        private final RawCallback delegate;
        private final Context context;

        public ErrnoCheckingStringCallback(Context ctx, RawCallback delegate){
            this.delegate = delegate;
            this.context = ctx;
        }

        @Override
        public void onRawResult(String content) {
            // parse json and check errno
            if(delegate != null){
                if(content != null){
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        if(jsonObject != null && jsonObject.has("errno")){
                            int errno = jsonObject.optInt("errno");
                            handleErrno(context, errno);
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
                delegate.onRawResult(content);
            }
        }
    }

    /**
     * 包装ResultCallback2，检查result是否有errno，有则调用handleErrno方法
     */
    public static class ErrnoCheckingResultCallback implements ResultCallback2{
        private final ResultCallback2 delegate;
        private final Context context;

        public ErrnoCheckingResultCallback(Context context, ResultCallback2 c){
            this.delegate = c;
            this.context = context;
        }

        @Override
        public void onResult(RequestResult result) {
            // A null result skips the check but is still forwarded; unlike the raw wrapper,
            // delegate is not null-checked here.
            if(result != null){
                handleErrno(context, result.getErrorNo());
            }
            delegate.onResult(result);
        }
    }

    /**
     * 包装CacheableCallback，检测result是否有errno，有则调用handleErrno方法
     */
    public static class ErrnoCheckingCallback implements CacheableCallback{
        private final CacheableCallback delegate;
        private final Context context;

        public ErrnoCheckingCallback(Context ctx, CacheableCallback c){
            this.delegate = c;
            this.context = ctx;
        }

        @Override
        public void onResult(RequestResult result) {
            // errno check
            if(result != null){
                handleErrno(context, result.getErrorNo());
            }

            // callback
            delegate.onResult(result);
        }

        @Override
        public void cacheResult(RequestResult result){
            // Caching passes straight through with no errno check, so only onResult can trigger
            // the forced-logout handling.
            delegate.cacheResult(result);
        }
    }

}
