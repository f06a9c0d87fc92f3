/*
 * Turns a failure into a localized message, checking in order: missing context, missing exception,
 * network state, then known socket and I/O exception types.
 */
package app.account;

import android.content.Context;

import com.zebra.android.R;

import common.ScreenUtils;

import java.io.EOFException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ErrorMessages {
    public static String getErrorMessage(Context context, Exception e) {
        if (context == null)
            return "";
        if (e == null)
            return context.getString(R.string.common_loading_system_error);
        // Checked before the exception type, so when getNetworkType returns 0 the network-error
        // text wins even for a SocketTimeoutException.
        if (ScreenUtils.getNetworkType(context) == 0){
            return context.getString(R.string.common_loading_net_error);
        }
        if (e instanceof EOFException
                || e instanceof ConnectException
                || e instanceof SocketException
                || e instanceof SocketTimeoutException
                || e instanceof UnknownHostException){
            return context.getString(R.string.common_loading_no_service);
        }
        // Any other exception, such as an IllegalStateException, falls through to the system-error
        // text.
        return context.getString(R.string.common_loading_system_error);
    }
}
