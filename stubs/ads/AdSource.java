// Stand-in for the ad network: serves a few house ads from its own list, each with a plain
// solid-colour icon, and fetches nothing.
package ads;

import android.graphics.Bitmap;
import android.graphics.Color;

import ads.model.AdItem;

public class AdSource {
	private static final String[] TITLES = { "Battery Saver", "Flashlight", "Music Player" };
	private static final int[] COLORS = { Color.rgb(76, 175, 80), Color.rgb(255, 193, 7),
			Color.rgb(233, 30, 99) };

	public static AdItem[] getAdItems() {
		AdItem[] ads = new AdItem[TITLES.length];
		for (int i = 0; i < ads.length; i++) {
			Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
			icon.eraseColor(COLORS[i]);
			ads[i] = new AdItem(TITLES[i], icon);
		}
		return ads;
	}
}
