/*
 * Tests local notification scheduling. startSchedule takes JSON entries with id, title, content
 * and time, and is expected to arm an AlarmManager alarm for each future entry. A fired alarm
 * posts a notification under the entry's id, and clearNotificationBar removes them all. A saved
 * schedule is armed again when the game launches, and init(false) keeps a schedule from being
 * armed at all.
 */
package com.jalsania.wrap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.jalsania.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NotificationLocalWrapTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = context.getSystemService(AlarmManager.class);

    private static String schedule() {
        // Times come from the current clock: two entries fall 1 and 2 minutes ahead, and the third
        // 1 second in the past.
        long now = System.currentTimeMillis();
        return "{\"notifications\":["
                + "{\"id\":1,\"title\":\"Energy\",\"content\":\"Your energy is full\",\"time\":" + (now + 60_000) + "},"
                + "{\"id\":2,\"title\":\"Chest\",\"content\":\"A chest is ready\",\"time\":" + (now + 120_000) + "},"
                + "{\"id\":3,\"title\":\"Past\",\"content\":\"Gone\",\"time\":" + (now - 1000) + "}]}";
    }

    @Test
    public void scheduledNotificationsAreShownWhenDueThenCleared() {
        Game.launch();
        NotificationLocalWrap.startSchedule(schedule());
        // Two alarms, not three: the entry already past is not armed.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            shadowOf(alarms).fireAlarm(alarm);
        }
        // Runs the work that the fired alarms queued, so both notifications are posted before
        // counting.
        ShadowLooper.idleMainLooper();
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        assertEquals(2, shadowOf(notifications).size());
        // Notification 2 carries the second entry's title, so notification ids follow the ids in
        // the JSON.
        assertEquals("Chest", shadowOf(notifications).getNotification(2).extras.getString(Notification.EXTRA_TITLE));

        NotificationLocalWrap.clearNotificationBar("");
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void savedScheduleIsArmedAgainAtStart() {
        Game.launch();
        NotificationLocalWrap.startSchedule(schedule());
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // With every alarm canceled, any alarm after the relaunch must come from the saved
            // schedule.
            alarms.cancel(alarm.operation);
        }
        Game.launch();
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void nothingIsArmedWhenDisabled() {
        Game.launch();
        NotificationLocalWrap.init(false);
        NotificationLocalWrap.startSchedule(schedule());
        // Turning scheduling back on does not arm the schedule given while it was off.
        NotificationLocalWrap.init(true);
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }
}
