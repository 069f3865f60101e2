/*
 * Gathers the parameters for one Flurry event and measures the time from construction to posting.
 * The constructor records the start time and addParam collects entries. Either post method then
 * adds UPLOAD_TIME and logs under the success or failure event name. The failure post also adds
 * FAIL_REASON from the result receiver.
 */
package se.selvabex.ia.utils;

import com.flurry.android.FlurryAgent;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import se.selvabex.ia.network.NetworkResultReceiver;

public class FlurryPackage
{
    private NetworkResultReceiver resultReceiver;
    private HashMap<String, String> params = new HashMap<String, String>();
    private String onSuccess, onFail;
    private Date time;

    public FlurryPackage(String onSuccess, String onFail, NetworkResultReceiver resultReceiver)
    {
        this.onSuccess = onSuccess;
        this.onFail = onFail;
        this.resultReceiver = resultReceiver;

        this.time = Calendar.getInstance().getTime();
    }

    public void addParam(String key, String value)
    {
        this.params.put(key, value);
    }

    public void postSuccessToFlurry()
    {
        addPostTime();
        FlurryAgent.logEvent(onSuccess, params);
    }

    private void addPostTime()
    {
        Date endTime = Calendar.getInstance().getTime();
        // Integer division truncates, so 2500 ms is stored as "2".
        long sec = (endTime.getTime() - time.getTime()) / 1000;
        params.put("UPLOAD_TIME", sec + "");
    }

    public void postFailToFlurry()
    {
        addPostTime();
        // Appending "" turns a null message into the text "null" instead of leaving the value
        // null.
        params.put("FAIL_REASON", resultReceiver.getLastResultMessage() + "");
        FlurryAgent.logEvent(onFail, params);
    }


}
