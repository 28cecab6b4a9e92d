package fenvedex.tools.xmascountdown;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.DateFormatSymbols;
import java.util.Locale;

/**
 * Helpers that several screens share: the ad banner, the theme backgrounds and month names.
 */
public class Misc {

	// Background drawables by theme ID, the same as Settings' bg1..bg16.
	static int[] bgs;
	static int bg;

	/**
	 * Hides the banner when the flag stored under key is set (and the given panel too when
	 * hidePanel asks for it); otherwise shows it and loads an ad.
	 */
	public static void showAds(AdView adView, String key, SharedPreferences prefs,
			RelativeLayout panel, boolean hidePanel) {
		if (prefs.getBoolean(key, false)) {
			adView.setVisibility(View.GONE);
			if (hidePanel) {
				panel.setVisibility(View.GONE);
			}
		} else {
			adView.setVisibility(View.VISIBLE);
			adView.loadAd(new AdRequest.Builder().build());
		}
	}

	public static void setImgReferences() {
		bgs = new int[] { R.drawable.bg, R.drawable.bg2, R.drawable.bg3, R.drawable.bg4,
				R.drawable.bg5, R.drawable.bg6, R.drawable.bg7, R.drawable.bg8, R.drawable.bg9,
				R.drawable.bg10, R.drawable.bg11, R.drawable.bg12, R.drawable.bg13,
				R.drawable.bg14, R.drawable.bg15, R.drawable.bg3 };
	}

	/**
	 * Maps themeID 0..15 to its background as Settings does. Any other ID keeps the last one.
	 */
	public static int setUserTheme(int themeID) {
		if (themeID >= 0 && themeID < bgs.length) {
			bg = bgs[themeID];
		}
		return bg;
	}

	/** The month's name for 1..12. */
	public static String getMonthName(int month) {
		return new DateFormatSymbols(Locale.ENGLISH).getMonths()[month - 1];
	}
}
