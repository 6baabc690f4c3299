/*
 * Shows three checkboxes that mirror boolean preferences in the MainActivity.PREFS_NAME store:
 * doubleClick (default off), and appReminder and notificationIcon (both default on). Each box
 * saves its own value with a synchronous commit when toggled, and the last two then ask
 * MainActivity to refresh its reminder or notification. Tapping a box's surrounding row flips the
 * box, which runs the same listener. The host must implement TitleListener, which onAttach checks.
 * It must also be an AppCompatActivity with a toolbar, which onCreateView installs as the action
 * bar before sending the title.
 */
package step.forward.volumebooster;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

public class SettingsFragment extends Fragment {
	private SharedPreferences preferences;
	/**
	 * Host activity, cast in onAttach; onCreateView sends it the title strings.
	 */
	private TitleListener listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		preferences = getActivity().getSharedPreferences(MainActivity.PREFS_NAME,
				Context.MODE_PRIVATE);
		View view = inflater.inflate(R.layout.fragment_settings, container,
				false);
		final CheckBox doubleClickBox = (CheckBox) view
				.findViewById(R.id.doubleClickSwitch);
		// The stored value is applied before the listener is attached, so this initial setChecked
		// writes nothing back.
		doubleClickBox.setChecked(preferences.getBoolean("doubleClick", false));
		doubleClickBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						Editor prefsEditor = preferences.edit();
						prefsEditor.putBoolean("doubleClick", isChecked);
						// commit writes synchronously on the UI thread and returns once the value
						// is stored.
						prefsEditor.commit();
					}
				});

		RelativeLayout double_click_container = (RelativeLayout) view
				.findViewById(R.id.doubleClickLayout);
		double_click_container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Flipping the box fires its change listener, so a row tap is saved through the
				// same code as a direct tap on the box.
				doubleClickBox.setChecked(!doubleClickBox.isChecked());
			}
		});

		final CheckBox appReminderBox = (CheckBox) view
				.findViewById(R.id.appReminderSwitch);
		appReminderBox
				.setChecked(preferences.getBoolean("appReminder", true));
		appReminderBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						Editor prefsEditor = preferences.edit();
						prefsEditor.putBoolean("appReminder", isChecked);
						// The commit completes before refreshReminder runs, so MainActivity sees
						// the new value if it reads the preference.
						prefsEditor.commit();
						((MainActivity) getActivity()).refreshReminder();
					}
				});

		RelativeLayout app_reminder_container = (RelativeLayout) view
				.findViewById(R.id.appReminderLayout);
		app_reminder_container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				appReminderBox.setChecked(!appReminderBox.isChecked());
			}
		});
		final CheckBox notificationIconBox = (CheckBox) view
				.findViewById(R.id.notificationIconSwitch);
		notificationIconBox.setChecked(preferences.getBoolean(
				"notificationIcon", true));
		notificationIconBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						Editor prefsEditor = preferences.edit();
						prefsEditor.putBoolean("notificationIcon", isChecked);
						// Same order here: the value is stored before refreshNotification is
						// called.
						prefsEditor.commit();
						((MainActivity) getActivity()).refreshNotification();
					}
				});

		RelativeLayout notification_container = (RelativeLayout) view
				.findViewById(R.id.notificationLayout);
		notification_container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				notificationIconBox.setChecked(!notificationIconBox
						.isChecked());
			}
		});

		// The toolbar is looked up in the activity's layout, not in this fragment's view, and
		// these casts require the host to be an AppCompatActivity.
		Toolbar toolbar = (Toolbar) ((AppCompatActivity) getActivity())
				.findViewById(R.id.toolbar);
		((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
		// Sends the settings string as title and the custFont1 string as subtitle.
		if (listener != null) {
			listener.updateTitle(getResources().getString(R.string.settings),
					getResources().getString(R.string.custFont1));
		}

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			listener = (TitleListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement TitleListener");
		}
	}

	/**
	 * Callback the host activity implements to receive a title and subtitle for the current
	 * screen.
	 */
	public interface TitleListener {
		void updateTitle(String title, String subtitle);
	}
}
