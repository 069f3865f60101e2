/*
 * Reports the outcome of a checklist upload once a subclass has done the upload in doInBackground
 * and returned the server's JSON reply. onPostExecute runs on the main thread and judges the
 * reply. It writes the result into the stored row named by the constructor's URI, sends a success
 * or failure analytics event and posts a notification that opens MainActivity. On success it also
 * starts a refresh of occurrence statuses. The constructor's URI is the only row this task writes
 * to.
 */
package se.selvabex.ia.tasks;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import se.selvabex.ia.MainActivity;
import se.selvabex.ia.R;
import se.selvabex.ia.network.Backend;
import se.selvabex.ia.storage.StorageHelper;
import se.selvabex.ia.utils.FlurryPackage;

/**
 * Async task for posting a checklist
 */
public abstract class PostChecklistTask extends AsyncTask<Void, Void, JSONObject> {

    /**
     * Source of the notification strings and system services, and of the ContentResolver taken
     * once in the constructor.
     */
    private Context context;
    private ContentResolver contentResolver;
    /**
     * URI of the stored row whose success, externalId and internalId columns receive the outcome.
     */
    private Uri insert;
    /**
     * May be null, in which case no analytics event is sent for either outcome.
     */
    private FlurryPackage flurryPackage;

    public PostChecklistTask(final Context context, final Uri insert, final FlurryPackage flurryPackage) {
        this.context = context;
        this.insert = insert;
        this.flurryPackage = flurryPackage;
        this.contentResolver = context.getContentResolver();
    }

    /**
     * Subclasses run the upload here, off the main thread, and return the reply; returning null
     * sends onPostExecute down the failure path.
     */
    @Override
    protected abstract JSONObject doInBackground(final Void... voids);

    @Override
    protected void onPostExecute(final JSONObject json) {
        try {
            NotificationCompat.Builder builder;

            // A response holding both ids counts as success. Any other response marks the row
            // failed with success = 2.
            if (json != null && json.has("ChecklistExternalId") && json.optInt("ChecklistId", -1) != -1) {
                // Skicka event till Flurry
                if (flurryPackage != null) {
                    flurryPackage.postSuccessToFlurry();
                }

                ContentValues values = new ContentValues();
                values.put("success", StorageHelper.SUCCESS);
                values.put("externalId", json.getString("ChecklistExternalId"));
                // optInt above has already shown that ChecklistId converts to an int other than
                // -1, so this read cannot fail for it; an id of exactly -1 counts as failure.
                values.put("internalId", json.getInt("ChecklistId"));
                // The update has no selection, so only the addressed row changes. It comes after
                // both reads, so a JSONException from them leaves the row as it was and posts no
                // notification.
                contentResolver.update(insert, values, null, null);

                // Both branches post on the ia_event channel, which must exist on Android 8 and
                // later for the notification to appear.
                builder = new NotificationCompat.Builder(context, "ia_event")
                        .setSmallIcon(R.drawable.checklist_white)
                        .setContentTitle(context.getString(R.string.noti_checklist_registered))
                        .setContentText(context.getString(R.string.noti_checklist_registered_long))
                        .setAutoCancel(true);

                // kick off fetching occurrence statuses
                Backend.fetchOccurrenceStatusesCompletable(context).subscribe();
            } else {
                // Skicka event till Flurry
                if (flurryPackage != null) {
                    flurryPackage.postFailToFlurry();
                }

                ContentValues values = new ContentValues();
                values.put("success", StorageHelper.FAILURE);
                // Only the success column is written here; externalId and internalId keep whatever
                // the row already held.
                contentResolver.update(insert, values, null, null);

                builder = new NotificationCompat.Builder(context, "ia_event")
                        .setSmallIcon(R.drawable.checklist_white)
                        .setContentTitle(context.getString(R.string.noti_checklist_fail))
                        .setContentText(context.getString(R.string.noti_checklist_fail_long))
                        .setAutoCancel(true);
            }

            // Creates an Intent for the Activity
            Intent notifyIntent = new Intent(context.getApplicationContext(), MainActivity.class);

            // Creates the PendingIntent
            final TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

            // Adds the back stack for the Intent (but not the Intent itself)
            stackBuilder.addParentStack(MainActivity.class);

            // Adds the Intent that starts the Activity to the top of the stack
            stackBuilder.addNextIntent(notifyIntent);
            // Request code 0 with FLAG_UPDATE_CURRENT means equal MainActivity intents resolve to
            // one PendingIntent, which is updated in place rather than duplicated.
            final PendingIntent notifyPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(notifyPendingIntent);
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A fixed id of 1337, so a newer checklist result replaces the previous checklist
            // notification instead of adding another.
            mNotificationManager.notify(1337, builder.build());
        } catch (JSONException e) {
            // Only the two JSON reads can throw here. The super call below still runs either way.
            Log.e("AFA", "Error", e);
        }
        super.onPostExecute(json);
    }
}
