/*
 * Sets up a toolbar, a navigation drawer of four fixed rows followed by ad rows, and a content
 * frame whose fragment is swapped between the volume and settings screens. Drawer clicks are
 * routed by list position through onDrawerItemClick, and updateTitle serves as the
 * SettingsFragment.TitleListener callback. Flags stored in the PREFS_NAME preferences drive Back
 * handling, the ongoing status notification and a daily repeating alarm. refreshNotification and
 * refreshReminder reread those flags on each call, so a preference must be written before calling
 * them for a change to show. buildNotification is static so ReminderReceiver posts through the
 * same channel and tap target.
 */
package step.forward.volumebooster;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ads.AdSource;

/**
 * Hosts the volume and settings screens under a toolbar and a navigation drawer, and keeps the
 * notification and the daily reminder in line with the settings.
 */
public class MainActivity extends AppCompatActivity implements SettingsFragment.TitleListener {
	/**
	 * Preferences file read here for doubleClick, notificationIcon, boosted and appReminder; the
	 * tests open the same file to set and check these keys.
	 */
	public static final String PREFS_NAME = "VolumeBooster";
	/**
	 * Passed both to createNotificationChannel and to the builder, so every notification built by
	 * buildNotification lands in this one channel.
	 */
	static final String CHANNEL_ID = "VolumeBooster";
	/**
	 * Separate ids let the status notification and the reminder show together; posting again under
	 * an id replaces that notification instead of adding one.
	 */
	static final int NOTIFICATION_ID = 1, REMINDER_ID = 2;
	// Time within which a second Back press leaves the app when doubleClick is on.
	private static final long DOUBLE_CLICK_MS = 2000;

	private DrawerLayout drawerLayout;
	/**
	 * Uptime in ms before which a second Back press exits; it starts at 0, so the first press with
	 * doubleClick on is past it and only arms the window.
	 */
	private long backDeadline = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The title is drawn in the toolbar_title TextView by updateTitle, so the action bar's own
		// title is hidden.
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		// The order of these rows must match cases 0 to 3 in onDrawerItemClick; ad rows follow
		// from position 4.
		DrawerAdapter adapter = new DrawerAdapter(this, new DrawerItem[] {
				new DrawerItem(R.string.icon_volume, getString(R.string.app_name)),
				new DrawerItem(R.string.icon_settings, getString(R.string.settings)),
				new DrawerItem(R.string.icon_rate, getString(R.string.rate)),
				new DrawerItem(R.string.icon_share, getString(R.string.share)) });
		adapter.setAdItems(AdSource.getAdItems());
		ListView drawerList = (ListView) findViewById(R.id.left_drawer);
		drawerList.setAdapter(adapter);
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onDrawerItemClick(position);
			}
		});

		// The volume screen is the start screen and sets its own title and font.
		showVolumeScreen();
		if (Build.VERSION.SDK_INT >= 33) {
			// The request is not awaited; the notification and alarm are set up right after it.
			requestPermissions(new String[] { Manifest.permission.POST_NOTIFICATIONS }, 0);
		}
		// With the default flags (notificationIcon and appReminder both true) this posts the
		// status notification and schedules one alarm.
		refreshNotification();
		refreshReminder();
	}

	private void onDrawerItemClick(int position) {
		String storePage = "market://details?id=" + getPackageName();
		switch (position) {
		case 0:
			showVolumeScreen();
			break;
		case 1:
			showFragment(new SettingsFragment());
			break;
		case 2:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storePage)));
			break;
		case 3:
			Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
					.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + " " + storePage);
			startActivity(Intent.createChooser(share, getString(R.string.share)));
			break;
		// Positions 4 and up are ad rows, which do nothing when clicked; the drawer still closes
		// below.
		default:
			// ad rows only show
			break;
		}
		drawerLayout.closeDrawers();
	}

	private void showVolumeScreen() {
		showFragment(new VolumeFragment());
		updateTitle(getString(R.string.app_name), getString(R.string.custFont1));
	}

	private void showFragment(Fragment fragment) {
		// replace drops whatever fragment the frame held; commit runs the transaction later on the
		// main thread, not at once.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
	}

	@Override
	public void updateTitle(String title, String font) {
		TextView titleView = (TextView) findViewById(R.id.toolbar_title);
		titleView.setText(title);
		// font is an asset path such as the value of R.string.custFont1, loaded anew on each call.
		titleView.setTypeface(Typeface.createFromAsset(getAssets(), font));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The home button shown by setDisplayHomeAsUpEnabled opens the drawer instead of
			// navigating up.
			drawerLayout.openDrawer(GravityCompat.START);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Uptime is used because it is unaffected by changes to the wall clock.
		long now = SystemClock.uptimeMillis();
		// With doubleClick on: a press at 10000 ms arms the deadline to 12000 and shows the toast;
		// a press at 11000 is not past it and exits; a press at 13000 would re-arm. With
		// doubleClick off, Back exits at once.
		if (getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getBoolean("doubleClick", false)
				&& now > backDeadline) {
			backDeadline = now + DOUBLE_CLICK_MS;
			Toast.makeText(this, R.string.press_back_again, Toast.LENGTH_SHORT).show();
			return;
		}
		super.onBackPressed();
	}

	public void refreshNotification() {
		SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (!preferences.getBoolean("notificationIcon", true)) {
			manager.cancel(NOTIFICATION_ID);
			return;
		}
		// boosted defaults to false, so a fresh install shows the not-boosted text.
		String text = getString(preferences.getBoolean("boosted", false) ? R.string.boosted
				: R.string.not_boosted);
		// Ongoing keeps the user from swiping it away; reposting under the same id updates the
		// text in place.
		manager.notify(NOTIFICATION_ID, buildNotification(this, text).setOngoing(true).build());
	}

	public void refreshReminder() {
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// The same request code and target give an equal PendingIntent on each call, so cancel
		// matches the alarm set earlier and a new setInexactRepeating replaces it instead of
		// adding a second.
		PendingIntent reminder = PendingIntent.getBroadcast(this, 0,
				new Intent(this, ReminderReceiver.class), PendingIntent.FLAG_IMMUTABLE);
		if (getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getBoolean("appReminder", true)) {
			// The first reminder is due about a day from now, then daily; the system may shift
			// inexact alarms, and RTC_WAKEUP lets them wake the device.
			alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
					+ AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, reminder);
		} else {
			alarmManager.cancel(reminder);
		}
	}

	/** A notification of the app's channel that opens MainActivity when tapped. */
	static NotificationCompat.Builder buildNotification(Context context, String text) {
		// Runs on each build; creating a channel whose id already exists adds no second channel.
		if (Build.VERSION.SDK_INT >= 26) {
			((NotificationManager) context.getSystemService(NOTIFICATION_SERVICE))
					.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
							context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
		}
		PendingIntent open = PendingIntent.getActivity(context, 0,
				new Intent(context, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
		// Returned unbuilt so callers can add setOngoing or setAutoCancel before build().
		return new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(context.getString(R.string.app_name)).setContentText(text)
				.setContentIntent(open);
	}
}
