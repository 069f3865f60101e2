/*
 * Application subclass that, at process start, sets up notifications, Flurry analytics, the user
 * manager and App Center crash reporting, and sends errors reaching RxJava's global error handler
 * to a debug log and App Center. It also holds one PendingIntent for a one-shot broadcast to
 * EventSyncIntentReceiver. scheduleSync replaces any earlier alarm with a new one, and
 * cancelScheduledSync cancels it; both share the alarmSender field. isNetworkAvailable checks for
 * an active network and can show a toast when there is none.
 */
package se.selvabex.ia;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.crashes.Crashes;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.Calendar;

import se.selvabex.ia.main.Notifications;
import se.selvabex.ia.user.UserManager;

import timber.log.Timber;

public class AFAApplication extends Application {
    public static final String LOG_TAG = "AFA";
    /**
     * Last sync broadcast that was scheduled, or null before scheduleSync first runs; holding it
     * lets a later schedule or cancel remove the pending alarm.
     */
    private PendingIntent alarmSender;

    @Override
    public void onCreate() {
        super.onCreate();
        Notifications.INSTANCE.setup(this);
        initFlurry();
        UserManager.init(this);
        AppCenter.start(this, getString(R.string.app_center_key), Crashes.class);
        // Errors RxJava cannot deliver to a subscriber end up here; they are logged and reported
        // to App Center instead of reaching the default handler.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                Timber.d(throwable, "RxJava error handler caught exception");
                Crashes.trackError(throwable);
            }
        });
    }

    private void initFlurry() {
        // Flurry is told not to capture uncaught exceptions, leaving crash capture to App Center's
        // Crashes started in onCreate.
        new FlurryAgent.Builder().withCaptureUncaughtExceptions(false).build(this, getString(R.string.flurry_key));
    }

    public void scheduleSync() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (this.alarmSender != null) {
            alarmManager.cancel(this.alarmSender);
        }
        // The broadcast fires at most once; from API 23 the PendingIntent is made immutable.
        this.alarmSender = PendingIntent.getBroadcast(this, 0, new Intent(this, EventSyncIntentReceiver.class), PendingIntent.FLAG_ONE_SHOT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_MUTABLE));
        // Three days ahead, moved from a weekend to Monday and clamped to 8:00-17:00
        Calendar calendar = Calendar.getInstance();
        // Example: Wednesday 19:45 plus three days is Saturday 19:45, moved two days to Monday
        // 19:45, then clamped to Monday 17:00. Thursday 10:30 becomes Sunday, then Monday 10:30,
        // which stays unchanged.
        calendar.add(Calendar.DAY_OF_MONTH, 3);
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            // Saturday moves ahead two days and Sunday one day, so the alarm always lands
            // on a weekday.
            calendar.add(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY ? 2 : 1);
        }
        // Hours from 8 through 16 are kept as they are, so 16:59 stays 16:59; when clamping,
        // seconds and milliseconds keep their current values.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour < 8) {
            calendar.set(Calendar.HOUR_OF_DAY, 8);
            calendar.set(Calendar.MINUTE, 0);
        } else if (hour >= 17) {
            calendar.set(Calendar.HOUR_OF_DAY, 17);
            calendar.set(Calendar.MINUTE, 0);
        }
        // RTC does not wake the device, so a sleeping device gets the broadcast at its next wake
        // after this time.
        alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), this.alarmSender);
    }

    public void cancelScheduledSync() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (this.alarmSender != null) {
            alarmManager.cancel(this.alarmSender);
        }
    }

    public boolean isNetworkAvailable(boolean showDialog) {
        // A non-null active network only shows that a network is connected; it does not test
        // whether the internet can be reached.
        boolean isAvailable = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null;
        if (!isAvailable && showDialog) {
            Toast.makeText(getBaseContext(), getString(R.string.toast_prompt_connect_internet), Toast.LENGTH_LONG).show();
        }
        return isAvailable;
    }
}
