/*
 * Security observation screen in copy mode. It sets isCopy before the parent's onCreate runs, then
 * marks the title as a copy and logs a Flurry start event. getStartIntent leaves building the
 * launch intent to AFAIntents, passing the event to copy and a user id.
 */
package se.selvabex.ia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;

import se.selvabex.ia.constants.AFAIntents;
import se.selvabex.ia.constants.OccurrenceType;
import se.selvabex.ia.storage.EventLog;

public class CopySecurityObservationActivity extends SecurityObservationActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must come before super.onCreate so the flag is already true while the parent's
        // setup runs.
        this.isCopy = true;
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.security_observation) + " (" + getString(R.string.copy).toLowerCase() + ")");
        FlurryAgent.logEvent("SAFETYOBSERVATION_COPY_START");
    }

    public static Intent getStartIntent(Context context, EventLog copyEvent, String userId) {
        return AFAIntents.INSTANCE.getCopyIntent(context, copyEvent, userId, OccurrenceType.SECURITY_OBSERVATION);
    }
}
