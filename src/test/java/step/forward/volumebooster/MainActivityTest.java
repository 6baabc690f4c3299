/*
 * Robolectric tests of MainActivity through its real layout: launch() drives the activity to a
 * resumed, visible state, and the shadows of the application's notification and alarm managers
 * show what refreshNotification, refreshReminder and ReminderReceiver posted or scheduled. Tests
 * change behaviour by writing the same PREFS_NAME preferences the activity reads, then calling a
 * refresh method or launching again. Drawer rows are clicked by position, so the tests rely on the
 * fixed order of volume, settings, rate and share, followed by the ad rows.
 */
package step.forward.volumebooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import ads.AdSource;
import ads.model.AdItem;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences preferences = context.getSharedPreferences(
			MainActivity.PREFS_NAME, Context.MODE_PRIVATE);
	private final ShadowNotificationManager notifications = shadowOf(
			(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
	/**
	 * Shadows record what was posted and scheduled, so tests can read notifications and alarms
	 * back without any real system service.
	 */
	private final ShadowAlarmManager alarms = shadowOf(
			(AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

	private MainActivity launch() {
		// setup() runs create, start, postCreate, resume and visible in order.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private String notificationText(int id) {
		// getNotification yields null when nothing is posted under the id, so this helper is only
		// for ids expected to be showing.
		return notifications.getNotification(id).extras.getCharSequence(Notification.EXTRA_TEXT)
				.toString();
	}

	private void openDrawerRow(MainActivity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.left_drawer);
		// The row view is only passed along; the click reaches the activity's OnItemClickListener,
		// and idling the main looper lets the fragment transaction it commits run.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startShowsToolbarVolumeScreenNotificationAndReminder() {
		MainActivity activity = launch();
		assertTrue(activity.getSupportActionBar() != null);
		assertEquals("Volume Booster",
				((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
		assertTrue(activity.getSupportFragmentManager()
				.findFragmentById(R.id.content_frame) instanceof VolumeFragment);
		assertTrue(activity.findViewById(R.id.Boost).isShown());
		// appReminder defaults to true, so launching schedules exactly one alarm.
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertTrue(notifications.getNotification(MainActivity.NOTIFICATION_ID) != null);
	}

	@Test
	public void notificationTellsBoostedAndGoesWhenTurnedOff() {
		MainActivity activity = launch();
		assertEquals("Volume is not boosted", notificationText(MainActivity.NOTIFICATION_ID));
		preferences.edit().putBoolean("boosted", true).commit();
		activity.refreshNotification();
		assertEquals("Volume is boosted", notificationText(MainActivity.NOTIFICATION_ID));
		// Turning notificationIcon off makes refreshNotification cancel the notification instead
		// of reposting it.
		preferences.edit().putBoolean("notificationIcon", false).commit();
		activity.refreshNotification();
		assertNull(notifications.getNotification(MainActivity.NOTIFICATION_ID));
	}

	@Test
	public void dueReminderPostsNotificationAndTurningItOffCancelsAlarm() {
		MainActivity activity = launch();
		// Fires the alarm scheduled at launch, whose broadcast reaches ReminderReceiver once the
		// main looper idles.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Time to boost your volume", notificationText(MainActivity.REMINDER_ID));
		preferences.edit().putBoolean("appReminder", false).commit();
		activity.refreshReminder();
		// Cancelling with an equal PendingIntent removes the one scheduled alarm.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void backLeavesAfterTwoPressesOnlyWithDoubleClick() {
		MainActivity activity = launch();
		// doubleClick is unset here, so it reads as false and the first Back press finishes the
		// activity.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());

		preferences.edit().putBoolean("doubleClick", true).commit();
		// A new activity starts with backDeadline at 0, so its first press only arms the window.
		activity = launch();
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		assertEquals("Press Back again to exit", ShadowToast.getTextOfLatestToast());
		// Robolectric's clock does not advance between the presses, so the second press falls
		// within 2000 ms and exits.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void drawerListsFixedRowsThenAdsAndOpensEach() {
		MainActivity activity = launch();
		ListView list = (ListView) activity.findViewById(R.id.left_drawer);
		// Four fixed rows plus one row per ad item.
		assertEquals(4 + AdSource.getAdItems().length, list.getAdapter().getCount());
		TextView ad = (TextView) list.getAdapter().getView(4, null, list).findViewById(R.id.drwLabel);
		assertEquals(AdSource.getAdItems()[0].getTitle(), ad.getText().toString());
		// Checks that an ad slot holding null gives a row with visibility GONE; the four null
		// fixed items only fill positions 0 to 3.
		DrawerAdapter emptySlot = new DrawerAdapter(activity, new DrawerItem[4]);
		emptySlot.setAdItems(new AdItem[] { null });
		assertEquals(View.GONE, emptySlot.getView(4, null, list).getVisibility());

		openDrawerRow(activity, 2);
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=step.forward.volumebooster", rate.getDataString());
		openDrawerRow(activity, 3);
		// Sharing goes through a chooser, so the started intent is ACTION_CHOOSER wrapping the
		// ACTION_SEND intent.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void settingsLoadDefaultsAndSaveEachToggle() {
		MainActivity activity = launch();
		openDrawerRow(activity, 1);
		assertTrue(activity.getSupportFragmentManager()
				.findFragmentById(R.id.content_frame) instanceof SettingsFragment);
		assertEquals("Settings",
				((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
		CheckBox doubleClick = (CheckBox) activity.findViewById(R.id.doubleClickSwitch);
		// Defaults expected on a fresh install: doubleClick off, reminder and notification icon
		// on, matching the defaults the activity reads.
		assertFalse(doubleClick.isChecked());
		assertTrue(((CheckBox) activity.findViewById(R.id.appReminderSwitch)).isChecked());
		assertTrue(((CheckBox) activity.findViewById(R.id.notificationIconSwitch)).isChecked());

		// Clicking a row's layout is expected to toggle its checkbox and save the flag; the
		// notification switch is clicked directly further down.
		activity.findViewById(R.id.doubleClickLayout).performClick();
		assertTrue(doubleClick.isChecked());
		assertTrue(preferences.getBoolean("doubleClick", false));
		activity.findViewById(R.id.appReminderLayout).performClick();
		assertFalse(preferences.getBoolean("appReminder", true));
		// Turning the reminder off is expected to cancel the alarm at once, not only to store the
		// flag.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		activity.findViewById(R.id.notificationIconSwitch).performClick();
		assertFalse(preferences.getBoolean("notificationIcon", true));
		assertNull(notifications.getNotification(MainActivity.NOTIFICATION_ID));
	}
}
