package se.selvabex.ia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import se.selvabex.ia.backend.BackendStandIn;
import se.selvabex.ia.user.SharedPreferencesWrapper;

/** Starts the backend stand-in on a free port and points the app at it through its own setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {
    protected Application app;
    protected BackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps the paths of its first use, an earlier test's data directory, in a static map.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        backend = new BackendStandIn(0);
        backend.start();
        SharedPreferencesWrapper.setBackend(app, backend.getBaseUrl());
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits out the main screen's start-up cleanup, a background task that one second after the
     * screen is created marks occurrences still sending as failed, so that it cannot catch a post.
     * The task counts as active only once its thread runs it, so the wait lasts that second at least.
     */
    protected static ActivityController<MainActivity> settled(ActivityController<MainActivity> main) {
        long cleanupDelayOver = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > cleanupDelayOver
                && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        return main;
    }

    protected Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, StartActivity.class);
    }

    /** Types the account into the login dialog that StartActivity shows and presses the login button. */
    protected ActivityController<StartActivity> submitLogin(String userId, String password) {
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class, launcherIntent()).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.username_field)).setText(userId);
        ((EditText) dialog.findViewById(R.id.password_field)).setText(password);
        dialog.findViewById(R.id.dialog_login_btn).performClick();
        return start;
    }

    /**
     * Logs in as a new user would: the login dialog, the profile screen (name, email, the employment
     * unit and type picked in RecyclingPickerActivity), Done; returns the MainActivity StartActivity opens.
     */
    protected ActivityController<MainActivity> logIn(String userId, String password, String unit, String type) {
        ActivityController<StartActivity> start = submitLogin(userId, password);
        ShadowActivity startShadow = shadowOf(start.get());
        waitFor(() -> startShadow.peekNextStartedActivityForResult() != null);
        start.pause().stop();
        ActivityController<UserInfoActivity> info = Robolectric.buildActivity(UserInfoActivity.class,
                startShadow.getNextStartedActivityForResult().intent).setup();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        UserInfoActivity infoActivity = info.get();
        ((EditText) infoActivity.findViewById(R.id.name_field)).setText("Test Testsson");
        ((EditText) infoActivity.findViewById(R.id.email_field)).setText(userId + "@insurance-app.example");
        infoActivity.findViewById(R.id.emp_unit).performClick();
        pick(infoActivity, unit);
        infoActivity.findViewById(R.id.emp_type).performClick();
        pick(infoActivity, type);
        shadowOf(infoActivity).clickMenuItem(R.id.done);
        info.pause().stop().destroy();
        start.restart().start().resume();
        waitFor(() -> startShadow.peekNextStartedActivity() != null);
        return Robolectric.buildActivity(MainActivity.class, startShadow.getNextStartedActivity()).setup();
    }

    /** Opens the RecyclingPickerActivity the caller started, taps the named row and hands the result back. */
    protected static void pick(Activity caller, String name) {
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(RecyclingPickerActivity.class, request.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i)).getText().toString())) {
                row = list.getChildAt(i);
            }
        }
        if (row == null) {
            throw new AssertionError("no row " + name + " in the picker");
        }
        row.performClick();
        shadowOf(caller).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Adds a second account as a user does: Settings, "add account", the login dialog, the profile screen. */
    protected void addAccount(ActivityController<MainActivity> main, String userId, String password, String unit, String type) {
        shadowOf(main.get()).clickMenuItem(R.id.menu_settings);
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        main.pause().stop();
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        Dialog before = ShadowDialog.getLatestDialog();
        forgetStartedActivities(settings.get());
        shadowOf(settings.get()).clickMenuItem(R.id.add_account);
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.username_field) != null);
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.username_field)).setText(userId);
        ((EditText) login.findViewById(R.id.password_field)).setText(password);
        login.findViewById(R.id.dialog_login_btn).performClick();
        ShadowActivity settingsShadow = shadowOf(settings.get());
        waitFor(() -> settingsShadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = settingsShadow.getNextStartedActivityForResult();
        ActivityController<UserInfoActivity> info = Robolectric.buildActivity(UserInfoActivity.class, request.intent).setup();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        info.get().findViewById(R.id.emp_unit).performClick();
        pick(info.get(), unit);
        info.get().findViewById(R.id.emp_type).performClick();
        pick(info.get(), type);
        shadowOf(info.get()).clickMenuItem(R.id.done);
        settingsShadow.receiveResult(request.intent, shadowOf(info.get()).getResultCode(), shadowOf(info.get()).getResultIntent());
        info.pause().stop().destroy();
        settings.pause().stop().destroy();
        main.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Robolectric keeps one list of started activities for all activities: empties it. */
    protected static void forgetStartedActivities(Activity any) {
        while (shadowOf(any).getNextStartedActivityForResult() != null) {
        }
        while (shadowOf(any).getNextStartedActivity() != null) {
        }
    }
}
