/*
 * Result receiver that keeps the STATUS_MESSAGE string from the latest result bundle for later
 * reading through getLastResultMessage; the result code is not inspected.
 */
package se.selvabex.ia;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import se.selvabex.ia.utils.ALog;

public class NetworkResultReceiver extends ResultReceiver {
	public static final int WRONG_CREDENTIALS = 401;
	public static final int OLD_APP = 470;
	public static final int NO_APP_PERMISSION = 471;
	public static final int INTERNAL_SERVER_ERROR = 500;
	public static final int GENERAL_ERROR = 1;
	
	public static final String MSG = "STATUS_MESSAGE";
	private String lastResultString = null;

	public NetworkResultReceiver(Handler handler) {
		super(handler);
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		// A null bundle leaves the earlier message in place, while a bundle without the key sets
		// it to null.
		if (resultData != null) {
			ALog.w(resultData.toString());
			lastResultString = resultData.getString(MSG);
		}
	}
	
	public String getLastResultMessage(){
		return lastResultString;
	}
}
