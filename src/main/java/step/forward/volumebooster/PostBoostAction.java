package step.forward.volumebooster;

import android.widget.Toast;

/** Runs once a boost has finished and its dialog is dismissed. */
public class PostBoostAction {
	public static void perform(MainActivity activity) {
		Toast.makeText(activity, R.string.boosted, Toast.LENGTH_SHORT).show();
	}
}
