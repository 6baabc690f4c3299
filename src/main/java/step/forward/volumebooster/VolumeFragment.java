/*
 * Drives the volume screen: three seek bars set the system, media and notification stream volumes,
 * and each level is saved under its own preference key. A Boost button runs a timed task that
 * maxes all three streams and raises an equalizer. On view creation, each stream is set to its
 * saved level, defaulting to the stream's maximum, before any listener exists. A slider change
 * writes the stream, stores the level with boosted cleared and asks MainActivity to refresh its
 * notification; a finished boost stores all maxima with boosted set. Background animations start
 * in onResume and stop in onPause.
 */
package step.forward.volumebooster;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import step.forward.volumebooster.ui.ViewAnimator;

public class VolumeFragment extends Fragment {
	private Vibrator vibrator = null;
	private TextView mediaProgressView, systemProgressView, noticesProgressView;
	private SeekBar systemSeekBar, mediaSeekBar, notifySeekBar;
	private SharedPreferences preferences;
	private AudioManager audioManager;
	/**
	 * Boxed stream maxima from AudioManager, filled in setupControls. They stay 0 until
	 * onCreateView has run, and both the slider labels and BoostTask read them.
	 */
	private Integer systemMaxVolume = 0, mediaMaxVolume = 0,
			notifyMaxVolume = 0;
	private View rootView = null;
	// kept so the boost outlives collection; replaced and released on the next Boost
	private static Equalizer mEqualizer;

	protected ImageView raindropView1, raindropView2, raindropView3,
			raindropView4, circleView1, circleView2, circleView3;
	protected RelativeLayout systemWrapper, mediaWrapper, notificationsWrapper;
	protected Animation animation = null;

	private ViewAnimator raindropAnimator1, raindropAnimator2,
			raindropAnimator3;
	private ViewAnimator raindropAnimator4;
	private ViewAnimator circleAnimator1, circleAnimator2, circleAnimator3;
	private ViewAnimator systemWrapperAnimator, mediaWrapperAnimator;
	private ViewAnimator notificationsWrapperAnimator;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_main, container, false);

		setupControls(rootView);

		bindViews(rootView);

		return rootView;
	}

	/**
	 * Looks up seven image views and three wrapper layouts and wraps each in a ViewAnimator with
	 * its view id and animation resource. Every animator field stays null until this runs.
	 */
	private void bindViews(View rootView) {
		raindropView1 = (ImageView) rootView.findViewById(R.id.raindrop_1);
		raindropView2 = (ImageView) rootView.findViewById(R.id.raindrop_2);
		raindropView3 = (ImageView) rootView.findViewById(R.id.raindrop_3);
		raindropView4 = (ImageView) rootView.findViewById(R.id.raindrop_4);
		circleView1 = (ImageView) rootView.findViewById(R.id.circle_1);
		circleView2 = (ImageView) rootView.findViewById(R.id.circle_2);
		circleView3 = (ImageView) rootView.findViewById(R.id.circle_3);
		systemWrapper = (RelativeLayout) rootView
				.findViewById(R.id.system_wrapper);
		mediaWrapper = (RelativeLayout) rootView
				.findViewById(R.id.media_wrapper);
		notificationsWrapper = (RelativeLayout) rootView
				.findViewById(R.id.notifications_wrapper);

		raindropAnimator1 = new ViewAnimator(raindropView1, getActivity(),
				ViewAnimator.ViewType.IMAGEVIEW, R.id.raindrop_1,
				R.anim.raindrop_1, true);
		raindropAnimator2 = new ViewAnimator(raindropView2, getActivity(),
				ViewAnimator.ViewType.IMAGEVIEW, R.id.raindrop_2,
				R.anim.raindrop_2, true);
		raindropAnimator3 = new ViewAnimator(raindropView3, getActivity(),
				ViewAnimator.ViewType.IMAGEVIEW, R.id.raindrop_3,
				R.anim.raindrop_3, true);
		raindropAnimator4 = new ViewAnimator(raindropView4, getActivity(),
				ViewAnimator.ViewType.IMAGEVIEW, R.id.raindrop_4,
				R.anim.raindrop_4, true);

		circleAnimator1 = new ViewAnimator(circleView1, getActivity(),
				ViewAnimator.ViewType.IMAGEVIEW, R.id.circle_1, R.anim.circle_1,
				true);
		circleAnimator2 = new ViewAnimator(circleView2, getActivity(),
				ViewAnimator.ViewType.IMAGEVIEW, R.id.circle_2, R.anim.circle_2,
				true);
		circleAnimator3 = new ViewAnimator(circleView3, getActivity(),
				ViewAnimator.ViewType.IMAGEVIEW, R.id.circle_3, R.anim.circle_3,
				true);

		systemWrapperAnimator = new ViewAnimator(systemWrapper, getActivity(),
				ViewAnimator.ViewType.RELATIVELAYOUT, R.id.system_wrapper,
				R.anim.appear_1, true);
		mediaWrapperAnimator = new ViewAnimator(mediaWrapper, getActivity(),
				ViewAnimator.ViewType.RELATIVELAYOUT, R.id.media_wrapper,
				R.anim.appear_2, true);
		notificationsWrapperAnimator = new ViewAnimator(notificationsWrapper,
				getActivity(), ViewAnimator.ViewType.RELATIVELAYOUT,
				R.id.notifications_wrapper, R.anim.appear_3, true);
	}

	/**
	 * Requires bindViews to have run first; the animator fields are null until then. This is
	 * called from onResume(), and stopAnimations is called from onPause().
	 */
	private void startAnimations() {
		raindropAnimator1.startAnimation(R.anim.raindrop_1);
		raindropAnimator2.startAnimation(R.anim.raindrop_2);
		raindropAnimator3.startAnimation(R.anim.raindrop_3);
		raindropAnimator4.startAnimation(R.anim.raindrop_4);

		circleAnimator1.startAnimation(R.anim.circle_1);
		circleAnimator2.startAnimation(R.anim.circle_2);
		circleAnimator3.startAnimation(R.anim.circle_3);
	}

	/**
	 * Stops exactly the seven raindrop and circle animators that startAnimations started.
	 */
	private void stopAnimations() {
		raindropAnimator1.stopAnimation();
		raindropAnimator2.stopAnimation();
		raindropAnimator3.stopAnimation();
		raindropAnimator4.stopAnimation();

		circleAnimator1.stopAnimation();
		circleAnimator2.stopAnimation();
		circleAnimator3.stopAnimation();
	}

	@Override
	public void onPause() {
		super.onPause();
		stopAnimations();
	}

	@Override
	public void onResume() {
		super.onResume();

		startAnimations();
	}

	/**
	 * Looks up the labels and sliders and gets the vibrator, preferences and audio manager. It
	 * then repeats one sequence per stream: read the maximum, restore the saved level, configure
	 * the slider and attach its listener.
	 */
	private void setupControls(View rootView) {
		mediaProgressView = (TextView) rootView
				.findViewById(R.id.mediaProgressView);
		systemProgressView = (TextView) rootView
				.findViewById(R.id.systemProgressView);
		noticesProgressView = (TextView) rootView
				.findViewById(R.id.noticesProgressView);
		systemSeekBar = (SeekBar) rootView.findViewById(R.id.systemSeekBar);
		mediaSeekBar = (SeekBar) rootView.findViewById(R.id.mediaSeekBar);
		notifySeekBar = (SeekBar) rootView.findViewById(R.id.notifySeekBar);
		vibrator = (Vibrator) getActivity().getSystemService(
				Context.VIBRATOR_SERVICE);
		preferences = getActivity().getSharedPreferences(MainActivity.PREFS_NAME,
				Context.MODE_PRIVATE);
		audioManager = (AudioManager) getActivity().getSystemService(
				Context.AUDIO_SERVICE);

		// System volume
		systemMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
		// The saved level defaults to the stream maximum; e.g. with a maximum of 7 and nothing
		// saved, the label reads 7/7.
		systemProgressView.setText(preferences.getInt("systemVolume", systemMaxVolume) + "/"+ systemMaxVolume);
		// Restores the saved level on every view creation, using the flag that suppresses sound
		// and vibration.
		audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, preferences.getInt("systemVolume", systemMaxVolume), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		systemSeekBar.setMax(systemMaxVolume);
		// This setProgress runs before the listener below is attached, so it does not write
		// preferences or play a sound.
		systemSeekBar.setProgress(preferences.getInt("systemVolume", systemMaxVolume));
		systemSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Runs for user drags and for programmatic setProgress calls, including
						// BoostTask's step 3. Every run stores the level and clears boosted.
						systemProgressView.setText(progress + "/"+ String.valueOf(systemMaxVolume));
						// FLAG_PLAY_SOUND asks the system to play a sound when the volume changes.
						audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, progress, AudioManager.FLAG_PLAY_SOUND);
						Editor prefsEditor = preferences.edit();
						prefsEditor.putBoolean("boosted", false);
						prefsEditor.putInt("systemVolume", progress);
						prefsEditor.commit();
						// a boost that ends after the screen was left moves the sliders detached
						if (getActivity() != null) {
							((MainActivity) getActivity()).refreshNotification();
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// A 20 ms vibration marks the end of a drag.
						vibrator.vibrate(20);

					}
				});

		// Media volume
		mediaMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mediaProgressView.setText(preferences.getInt("mediaVolume", mediaMaxVolume) + "/"+ mediaMaxVolume);
		// Same restore sequence as the system stream, keyed by mediaVolume.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, preferences.getInt("mediaVolume", mediaMaxVolume), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		mediaSeekBar.setMax(mediaMaxVolume);
		mediaSeekBar.setProgress(preferences.getInt("mediaVolume", mediaMaxVolume));
		mediaSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						mediaProgressView.setText(progress + "/"+ String.valueOf(mediaMaxVolume));
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_PLAY_SOUND);
						Editor prefsEditor = preferences.edit();
						prefsEditor.putBoolean("boosted", false);
						prefsEditor.putInt("mediaVolume", progress);
						prefsEditor.commit();
						// The refresh is skipped when the fragment has no activity.
						if (getActivity() != null) {
							((MainActivity) getActivity()).refreshNotification();
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						vibrator.vibrate(20);
					}
				});

		// Notification volume
		notifyMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
		noticesProgressView.setText(preferences.getInt("notifyVolume", notifyMaxVolume) + "/"+ notifyMaxVolume);
		// The notification stream is restored the same way, keyed by notifyVolume.
		audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, preferences.getInt("notifyVolume", notifyMaxVolume), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		notifySeekBar.setMax(notifyMaxVolume);
		notifySeekBar.setProgress(preferences.getInt("notifyVolume", notifyMaxVolume));
		notifySeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						noticesProgressView.setText(progress + "/"+ String.valueOf(notifyMaxVolume));
						audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, progress, AudioManager.FLAG_PLAY_SOUND);
						Editor prefsEditor = preferences.edit();
						prefsEditor.putBoolean("boosted", false);
						prefsEditor.putInt("notifyVolume", progress);
						prefsEditor.commit();
						if (getActivity() != null) {
							((MainActivity) getActivity()).refreshNotification();
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// This slider ends a drag with a 30 ms vibration instead of 20 ms.
						vibrator.vibrate(30);

					}
				});

		final Button button = (Button) rootView.findViewById(R.id.Boost);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBoostClick(v);
			}
		});

	}

	/**
	 * Each tap vibrates for 50 ms and starts a new BoostTask bound to the current activity, which
	 * must be a MainActivity.
	 */
	public void onBoostClick(View v) {

		vibrator.vibrate(50);

		BoostTask boostTask = new BoostTask((MainActivity) getActivity());
		boostTask.execute();

	}

	/**
	 * Replaces the shared equalizer with a new one at priority 5 on audio session 0. It sets every
	 * band to the top of the supported range and enables the equalizer; any exception is
	 * swallowed.
	 */
	protected void applyEqualizerBoost() {
		try {
			if (mEqualizer != null) {
				// Releasing first frees the previous instance before the static field is
				// overwritten.
				mEqualizer.release();
			}
			mEqualizer = new Equalizer(5, 0);
			short numFreqBands = mEqualizer.getNumberOfBands();

			// raise every band to the highest supported level
			for (short i = 0; i < numFreqBands; i++) {
				// getBandLevelRange returns {minimum, maximum} in millibels; e.g. if it were
				// {-1500, 1500}, every band would be set to 1500.
				mEqualizer.setBandLevel(i, mEqualizer.getBandLevelRange()[1]);
			}

			mEqualizer.setEnabled(true);
		} catch (Exception e) {
			// equalizer could not be created or configured; ignored
		}
	}

	/**
	 * Paces the boost behind a progress dialog. doInBackground does nothing but sleep: five waits
	 * of 2000 ms (about 10 s), publishing 1 to 4 between them. onProgressUpdate runs on the UI
	 * thread to change the dialog text and apply the boost at step 3. onPostExecute then dismisses
	 * the dialog and saves the result.
	 */
	private class BoostTask extends AsyncTask<Void, Integer, Integer> {

		private ProgressDialog progressDialog;
		private MainActivity activity;

		public BoostTask(MainActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			// The indeterminate dialog is created on the UI thread before doInBackground starts,
			// so later progress updates can reach it.
			progressDialog = ProgressDialog.show(activity, "",
					"Checking your hardware ...", true);
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			// Each sleep is 2000 ms, so steps 1 to 4 arrive at about 2, 4, 6 and 8 s.
			SystemClock.sleep(2000);
			publishProgress(1);
			SystemClock.sleep(2000);
			publishProgress(2);
			SystemClock.sleep(2000);
			publishProgress(3);
			SystemClock.sleep(2000);
			publishProgress(4);
			SystemClock.sleep(2000);

			return 1;
		}

		@Override
		protected void onProgressUpdate(Integer... messageId) {
			// Step 4 matches no case, so the step-3 message stays up through the last two waits,
			// about 4 s.
			switch (messageId[0]) {
			case 1:
				progressDialog.setMessage("Calibrating your eQualizer ...");
				break;
			case 2:
				progressDialog.setMessage("Almost there ...");
				break;
			// Runs on the UI thread about 6 s after the start, so it can update the labels and
			// sliders directly.
			case 3:
				// Equalizer
				applyEqualizerBoost();
				// System volume to maximum
				systemProgressView.setText(String.valueOf(systemMaxVolume) + "/"
						+ String.valueOf(systemMaxVolume));
				// If the value changes, setProgress fires the slider listener. The listener also
				// sets the stream, stores the level with boosted false and refreshes the
				// notification.
				systemSeekBar.setProgress(systemMaxVolume);
				audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, systemMaxVolume,
						AudioManager.FLAG_PLAY_SOUND);

				// Media volume to maximum
				mediaProgressView.setText(String.valueOf(mediaMaxVolume) + "/"
						+ String.valueOf(mediaMaxVolume));
				mediaSeekBar.setProgress(mediaMaxVolume);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mediaMaxVolume,
						AudioManager.FLAG_PLAY_SOUND);

				// Notification volume to maximum
				noticesProgressView.setText(String.valueOf(notifyMaxVolume)
						+ "/" + String.valueOf(notifyMaxVolume));
				notifySeekBar.setProgress(notifyMaxVolume);
				audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
						notifyMaxVolume, AudioManager.FLAG_PLAY_SOUND);

				progressDialog.setMessage("And Voila! You are all set!");
				break;
			default:
				break;
			}

		}

		@Override
		protected void onPostExecute(Integer result) {
			// The dialog is dismissed first, and PostBoostAction gets the same activity the dialog
			// was shown on.
			progressDialog.dismiss();
			PostBoostAction.perform(activity);
			// This commit comes after the step-3 listener writes, so it leaves boosted true and
			// all three saved levels at their maxima, which setupControls restores next time.
			Editor prefsEditor = preferences.edit();
			prefsEditor.putBoolean("boosted", true);
			prefsEditor.putInt("systemVolume", systemMaxVolume);
			prefsEditor.putInt("mediaVolume", mediaMaxVolume);
			prefsEditor.putInt("notifyVolume", notifyMaxVolume);
			prefsEditor.commit();
			activity.refreshNotification();
		}

	}
}
