/*
 * Reports the outcome of an occurrence upload after a subclass's doInBackground has sent the JSON
 * it was given and returned the server's reply. On the main thread, onPostExecute treats the reply
 * as a success only when it carries an external id and a usable OccurrenceId. It records the
 * outcome in the row at the constructor's URI, sends an analytics event and posts a notification
 * leading to MainActivity. A successful post also triggers a fetch of occurrence statuses, whose
 * result is not observed here.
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

public abstract class PostOccurrenceTask extends AsyncTask<JSONObject, Void, JSONObject> {

    /**
     * Supplies strings, the notification service and the ContentResolver read once at
     * construction.
     */
    private Context context;
    private ContentResolver contentResolver;
    /**
     * The stored occurrence row that the outcome is written back to.
     */
    private Uri insert;
    /**
     * Optional; a null value suppresses both the success and the failure event.
     */
    private FlurryPackage flurryPackage;

    public PostOccurrenceTask(final Context context, final Uri insert, final FlurryPackage flurryPackage) {
        this.context = context;
        this.insert = insert;
        this.flurryPackage = flurryPackage;
        this.contentResolver = context.getContentResolver();
    }

    /**
     * Receives the occurrence JSON passed to execute and must return the server reply, or null,
     * which is handled as a failure.
     */
    @Override
    protected abstract JSONObject doInBackground(final JSONObject... json);

    @Override
    protected void onPostExecute(final JSONObject json) {
        try {
            NotificationCompat.Builder builder;

            // A response holding both ids counts as success. Any other response marks the row
            // failed with success = 2.
            if (json != null && json.has("OccurrenceExternalId") && json.optInt("OccurrenceId", -1) != -1) {
                // Skicka event till Flurry
                if (flurryPackage != null) {
                    flurryPackage.postSuccessToFlurry();
                }

                ContentValues values = new ContentValues();
                values.put("success", StorageHelper.SUCCESS);
                values.put("externalId", json.getString("OccurrenceExternalId"));
                // getInt cannot throw here because optInt in the condition already converted the
                // same value to something other than -1.
                values.put("internalId", json.getInt("OccurrenceId"));
                // Written only after both reads succeed, so a JSONException skips both the row
                // update and the notification.
                contentResolver.update(insert, values, null, null);

                builder = new NotificationCompat.Builder(context, "ia_event")
                        .setSmallIcon(R.drawable.occurrence_white)
                        .setContentTitle(context.getString(R.string.noti_occurrence_registered))
                        .setContentText(context.getString(R.string.noti_occurrence_registered_long))
                        .setAutoCancel(true);

                // kick off fetching occurrence statuses
                Backend.fetchOccurrenceStatusesCompletable(context).subscribe();
            } else {
                // Skicka event till Flurry
                if (flurryPackage != null) {
                    flurryPackage.postFailToFlurry();
                }

                ContentValues values = new ContentValues();
                // The external and internal id columns are not touched on failure.
                values.put("success", StorageHelper.FAILURE);
                contentResolver.update(insert, values, null, null);

                builder = new NotificationCompat.Builder(context, "ia_event")
                        .setSmallIcon(R.drawable.occurrence_white)
                        .setContentTitle(context.getString(R.string.noti_occurrence_fail))
                        .setContentText(context.getString(R.string.noti_occurrence_fail_long))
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
            // Request code 0 and an identical MainActivity intent make this the same PendingIntent
            // the other post tasks use, refreshed by FLAG_UPDATE_CURRENT.
            final PendingIntent notifyPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(notifyPendingIntent);
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Id 1338 is also used by PostSecurityObservationTask, so a result from either task
            // replaces the other's notification.
            mNotificationManager.notify(1338, builder.build());
        } catch (JSONException e) {
            // Logged only. No notification is posted, and super.onPostExecute below still runs.
            Log.e("AFA", "Error", e);
        }
        super.onPostExecute(json);
    }
}
