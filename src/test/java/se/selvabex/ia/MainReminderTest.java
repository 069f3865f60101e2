/*
 * Tests the reminder alarm for reports that failed to send. setLocalNow installs a default time
 * zone whose offset makes the real current instant read as a chosen weekday and time. localTime
 * turns a scheduled alarm back into wall-clock time through the same offset. One test checks that
 * a failed post schedules an alarm and that the receiver's broadcast posts the "Osända rapporter"
 * notification. The other test tabulates where the alarm lands, and checks that the receiver
 * postpones rather than notifies on a Saturday.
 */
package se.selvabex.ia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.TemporalAdjusters;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class MainReminderTest extends MainScreenTestBase {
    /**
     * Captured when the test object is built, so that restoreZone can put back the JVM-wide
     * default that setLocalNow replaces.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Milliseconds from the real current instant to the wanted local time, kept between
     * setLocalNow and localTime.
     */
    private long offset;

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Moves the local clock to the given weekday and time of this week, through the default time zone. */
    private void setLocalNow(DayOfWeek day, int hour, int minute) {
        // Takes Monday of the current UTC week, then the wanted day on or after it, so the target
        // always falls in this week; run on a Wednesday, MONDAY 10:00 lies two days back and gives
        // a negative offset.
        LocalDateTime wanted = LocalDate.now(ZoneOffset.UTC).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
                .with(TemporalAdjusters.nextOrSame(day)).atTime(hour, minute);
        offset = wanted.toInstant(ZoneOffset.UTC).toEpochMilli() - Instant.now().toEpochMilli();
        // The offset stays within about a week, well inside the int range of roughly ±24.8 days;
        // SimpleTimeZone with only a raw offset has no daylight saving, so the shift holds all
        // test long.
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "Prov"));
    }

    private LocalDateTime localTime(long millis) {
        // Adding the offset and reading in UTC yields the shifted zone's wall time; an alarm set
        // for the current instant maps back to exactly the wanted day and time.
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis + offset), ZoneOffset.UTC);
    }

    private ShadowAlarmManager.ScheduledAlarm alarm() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void failedItemSchedulesTheReminderWhichNotifiesOnAWeekday() {
        setLocalNow(DayOfWeek.MONDAY, 10, 0);
        MainActivity main = settled(logIn("anna", "anna123", "Arbetsplats Umeå", "Visstidsanställd")).get();
        backend.stop();
        long failed = postOccurrence(main, "anna", 3, 101, 31, false);
        // With the backend stopped the post fails, and both the row's resend button and a
        // scheduled alarm must appear.
        waitFor(() -> shown(row(main, failed), R.id.resend_button) && alarm() != null);
        LocalDateTime at = localTime(alarm().triggerAtTime);
        // From Monday 10:00 the reminder lands three days later, Thursday, at the same hour.
        assertEquals(DayOfWeek.THURSDAY, at.getDayOfWeek());
        assertEquals(10, at.getHour());
        notifications().clear();

        // The receiver is triggered by a direct broadcast instead of waiting for the alarm to
        // fire.
        app.sendBroadcast(new Intent(app, EventSyncIntentReceiver.class));
        waitFor(() -> !notifications().isEmpty());
        Notification reminder = notifications().get(0);
        assertEquals("Osända rapporter", shadowOf(reminder).getContentTitle().toString());
        assertEquals("ia_event", reminder.getChannelId());
        assertTrue(shadowOf(reminder.contentIntent).isImmutable());
    }

    @Test
    public void alarmSkipsWeekendsAndKeepsToOfficeHoursAndTheReceiverWaitsOutTheWeekend() {
        // Each row holds the current day, hour and minute, then the expected alarm day, hour and
        // minute. Friday 06:15 expects Monday 08:00, Monday 18:30 expects Thursday 17:00, and
        // Tuesday 16:59 keeps its time on Friday.
        Object[][] cases = {
                {DayOfWeek.WEDNESDAY, 12, 30, DayOfWeek.MONDAY, 12, 30},
                {DayOfWeek.THURSDAY, 12, 30, DayOfWeek.MONDAY, 12, 30},
                {DayOfWeek.FRIDAY, 6, 15, DayOfWeek.MONDAY, 8, 0},
                {DayOfWeek.MONDAY, 18, 30, DayOfWeek.THURSDAY, 17, 0},
                {DayOfWeek.THURSDAY, 18, 30, DayOfWeek.MONDAY, 17, 0},
                {DayOfWeek.TUESDAY, 16, 59, DayOfWeek.FRIDAY, 16, 59}};
        for (Object[] c : cases) {
            setLocalNow((DayOfWeek) c[0], (int) c[1], (int) c[2]);
            ((AFAApplication) app).scheduleSync();
            LocalDateTime at = localTime(alarm().triggerAtTime);
            // Labels the assertion messages so that a failure names the table row that broke.
            String name = c[0] + " " + c[1] + ":" + c[2];
            assertEquals(name, c[3], at.getDayOfWeek());
            assertEquals(name, c[4], at.getHour());
            assertEquals(name, c[5], at.getMinute());
        }

        // On Saturday 11:00 the receiver must post nothing and move the alarm to Tuesday, keeping
        // the hour.
        setLocalNow(DayOfWeek.SATURDAY, 11, 0);
        app.sendBroadcast(new Intent(app, EventSyncIntentReceiver.class));
        waitFor(() -> localTime(alarm().triggerAtTime).getDayOfWeek() == DayOfWeek.TUESDAY);
        assertEquals(11, localTime(alarm().triggerAtTime).getHour());
        assertTrue(notifications().isEmpty());
    }
}
