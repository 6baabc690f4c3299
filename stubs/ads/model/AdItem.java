// Stand-in for the ad network's ad model: an ad's title and icon, no network behind it.
package ads.model;

import android.graphics.Bitmap;

public class AdItem {
	private final String title;
	private final Bitmap icon;

	public AdItem(String title, Bitmap icon) {
		this.title = title;
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public Bitmap getIcon() {
		return icon;
	}
}
