/*
 * Robolectric tests of the volume screen hosted by MainActivity, checked through the audio
 * manager's stream levels, the stored preferences, the slider labels and the vibrator shadow's
 * last duration. Each test writes levels into PREFS_NAME before launching, and compares against
 * each stream's maximum read from AudioManager rather than fixed numbers. Boost tests route
 * AsyncTask work through a direct executor, so the background step runs inline and idling the main
 * looper finishes the rest.
 */
package step.forward.volumebooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VolumeFragmentTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences preferences = context.getSharedPreferences(
			MainActivity.PREFS_NAME, Context.MODE_PRIVATE);
	private final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	/**
	 * Maxima come from the platform, so the expected labels, e.g. "2/" followed by the system
	 * maximum, hold whatever the emulated device reports.
	 */
	private final int systemMax = audio.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
	private final int mediaMax = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	private final int notifyMax = audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);

	private String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private long vibration() {
		// getMilliseconds gives the duration of the last vibrate call, which tells a slider
		// release apart from a Boost tap.
		return shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE))
				.getMilliseconds();
	}

	@Test
	public void slidersShowApplyAndStoreLevels() {
		// Only the system level is stored; boosted is set to true so the test can see a slider
		// change clear it.
		preferences.edit().putInt("systemVolume", 2).putBoolean("boosted", true).commit();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("2/" + systemMax, text(activity, R.id.systemProgressView));
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_SYSTEM));
		// With no mediaVolume stored, the media slider and stream are expected at their maximum.
		assertEquals(mediaMax + "/" + mediaMax, text(activity, R.id.mediaProgressView));
		assertEquals(mediaMax, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		SeekBar notify = (SeekBar) activity.findViewById(R.id.notifySeekBar);
		// setProgress fires the change listener as a drag would, so the label, stream, stored
		// level and cleared boosted flag all follow from this one call.
		notify.setProgress(1);
		assertEquals("1/" + notifyMax, text(activity, R.id.noticesProgressView));
		assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
		assertEquals(1, preferences.getInt("notifyVolume", -1));
		assertFalse(preferences.getBoolean("boosted", true));
		// Releasing a slider is expected to give a 30 ms vibration.
		shadowOf(notify).getOnSeekBarChangeListener().onStopTrackingTouch(notify);
		assertEquals(30, vibration());
	}

	@Test
	public void boostRaisesEveryStreamToItsMaximum() {
		// All three streams start at 1 so the boost has something to raise.
		preferences.edit().putInt("systemVolume", 1).putInt("mediaVolume", 1).putInt("notifyVolume", 1)
				.commit();
		// Runnable::run makes AsyncTask work run on the calling thread as soon as it is executed.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.Boost).performClick();
		// Tapping Boost is expected to give a 50 ms vibration, distinct from a slider's 30 ms.
		assertEquals(50, vibration());
		// Taken before idling, since the dialog is expected to be dismissed once the main looper
		// runs.
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Runs the main-thread work posted by the boost: dismissing the dialog, the toast, the
		// stored levels and the slider updates.
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(dialog.isShowing());
		assertEquals("Volume is boosted", ShadowToast.getTextOfLatestToast());
		assertTrue(preferences.getBoolean("boosted", false));
		assertEquals(systemMax, preferences.getInt("systemVolume", 0));
		assertEquals(mediaMax, preferences.getInt("mediaVolume", 0));
		assertEquals(notifyMax, preferences.getInt("notifyVolume", 0));
		assertEquals(mediaMax, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(notifyMax, ((SeekBar) activity.findViewById(R.id.notifySeekBar)).getProgress());
		assertEquals(systemMax + "/" + systemMax, text(activity, R.id.systemProgressView));
	}

	@Test
	public void boostFinishesAfterTheScreenIsLeft() {
		preferences.edit().putInt("mediaVolume", 1).commit();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.Boost).performClick();
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		// Opens Settings before the boost's main-thread work has run, so the volume screen is
		// already replaced when it finishes.
		drawer.performItemClick(drawer.getAdapter().getView(1, null, drawer), 1, 1);
		activity.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(preferences.getBoolean("boosted", false));
		// The boost is still expected to store its flag and apply the maximum even though its
		// screen has left.
		assertEquals(mediaMax, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void animationsRunWhileResumed() {
		// Not made visible: no frame is drawn, so the panels' one-shot animations are still set.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class)
				.create().start().resume();
		MainActivity activity = controller.get();
		assertTrue(activity.findViewById(R.id.raindrop_4).getAnimation() != null);
		assertTrue(activity.findViewById(R.id.circle_1).getAnimation() != null);
		assertTrue(activity.findViewById(R.id.notifications_wrapper).getAnimation() != null);
		// Pausing is expected to clear the looping animations, and resuming to start them again.
		controller.pause();
		assertNull(activity.findViewById(R.id.raindrop_4).getAnimation());
		assertNull(activity.findViewById(R.id.circle_1).getAnimation());
		controller.resume();
		assertTrue(activity.findViewById(R.id.raindrop_4).getAnimation() != null);
	}
}
