/*
 * Binds one click target to a fixed set of arguments: the constructor stores them in public final
 * fields, and each click forwards them, with the clicked view, to FillViewHandler.fillViewClick.
 */
package se.selvabex.ia;

import android.net.Uri;
import android.view.View;

import se.selvabex.ia.storage.EventLog;

public final class FillViewClickListener implements View.OnClickListener {
    public final FillViewHandler handler;
    public final int index;
    public final int type;
    public final String name;
    public final EventLog eventLog;
    public final String parameter;
    public final Uri uri;

    public FillViewClickListener(FillViewHandler handler, int index, int type, String name, EventLog eventLog, String parameter, Uri uri) {
        this.handler = handler;
        this.index = index;
        this.type = type;
        this.name = name;
        this.eventLog = eventLog;
        this.parameter = parameter;
        this.uri = uri;
    }

    @Override
    public final void onClick(View v) {
        // The stored values reach the handler exactly as given at construction, on every click;
        // this listener keeps no other state.
        handler.fillViewClick(index, type, name, eventLog, parameter, uri, v);
    }
}
