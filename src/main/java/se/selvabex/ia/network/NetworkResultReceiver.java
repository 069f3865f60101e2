/*
 * Receives result codes and bundles from background work, logs each bundle and keeps its latest
 * status message for later reads; the constants are the codes and bundle keys that senders use.
 */
package se.selvabex.ia.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import se.selvabex.ia.utils.ALog;

public class NetworkResultReceiver extends ResultReceiver {

    public static final int INTERNAL_SERVER_ERROR = 500;
    public static final int WRONG_CREDENTIALS = 401;
    public static final int OLD_APP = 470;
    public static final int NO_APP_PERMISSION = 471;
    public static final int ARCHIVE_CHECK_LIST = 472;
    public static final int GENERAL_ERROR = 1;

    public static final String MSG = "STATUS_MESSAGE";
    public static final String USER_ID = "USER_ID";

    private String lastResultString = null;

    public NetworkResultReceiver(Handler handler) {
        super(handler);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        ALog.w(String.valueOf(resultData));
        if (resultData != null) {
            // A null bundle keeps the previous message; a bundle without MSG clears it to null.
            lastResultString = resultData.getString(MSG);
        }
    }

    public String getLastResultMessage() {
        return lastResultString;
    }
}
