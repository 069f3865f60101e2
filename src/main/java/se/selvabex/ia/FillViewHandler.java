/*
 * A callback with one method, fillViewClick, that receives a view together with its item's data.
 */
package se.selvabex.ia;

import android.net.Uri;
import android.view.View;

import se.selvabex.ia.storage.EventLog;

public interface FillViewHandler {
    void fillViewClick(int index, int type, String name, EventLog eventLog, String parameter, Uri uri, View view);
}
