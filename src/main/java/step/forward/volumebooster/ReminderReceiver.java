package step.forward.volumebooster;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Posts the reminder notification when the alarm set by MainActivity.refreshReminder is due. */
public class ReminderReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(
				MainActivity.REMINDER_ID, MainActivity.buildNotification(context,
						context.getString(R.string.reminder)).setAutoCancel(true).build());
	}
}
