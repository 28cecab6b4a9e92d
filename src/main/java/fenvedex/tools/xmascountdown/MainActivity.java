/*
 * Shows a live countdown to a stored event date and time, refreshed by a background thread that
 * sleeps one second and then posts updateTextView to the UI thread. onCreate reads every display
 * setting from the default SharedPreferences. It calls setCDStyle before setTextColor and the
 * first update, because only setCDStyle assigns the five value TextViews those two use.
 * Interstitial ads can come before the quote and list screens; their listeners set the loaded
 * flags that the click handlers read. Sharing renders the wrapper view to a JPEG in external
 * storage and sends it through a chooser, requesting storage permissions first when they are
 * missing.
 */
package fenvedex.tools.xmascountdown;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.plattysoft.leonids.ParticleSystem;
import com.yalantis.beamazingtoday.util.TypefaceUtil;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.LocalDateTime;
import org.joda.time.Minutes;
import org.joda.time.Months;
import org.joda.time.Period;
import org.joda.time.PeriodType;

public class MainActivity extends Activity {

	Context context;
	SharedPreferences prefs;

	AdView adView;

	ProgressDialog shareWaitDialog;
	ProgressDialog progressDialog;

	RelativeLayout relbg;
	RelativeLayout relstyle;
	RelativeLayout viewclassic, viewtoConvert;
	TableLayout viewmodern;

	ImageView bgImage;

	Button lbutton, qbutton, sharebutton, settingsbutton, infobutton,
			santabutton, snowbutton;
	TextView names, until;
	TextView months, days, hours, minutes, seconds, eventdateTV;
	TextView lmonths, ldays, lhours, lmins, lsecs;

	String appname;
	File sharefile;


	/**
	 * Built once in onCreate from year, month, day, hour and minute, then read on every timer
	 * tick; changed settings only show once onRestart recreates the activity.
	 */
	LocalDateTime eventDate;
	String couple, eventdate, eventtime, name;

	/**
	 * Besides hiding a unit, each flag decides whether the next smaller unit shows only its
	 * remainder or the whole remaining total.
	 */
	boolean showYears, showMonths, showDays, showHours, showMins, showSecs;
	int sleeptime;
	/**
	 * 0 selects the table layout with bare numbers; 1 selects the classic layout, where each value
	 * carries its unit word.
	 */
	int countdownstyle;
	int year, month, day, hour, minute, totalHours, totalMins, totalSecs;
	/**
	 * bg holds the resource id returned by Misc.setUserTheme; startSharing reuses it as a
	 * temporary background so the shared image shows the theme.
	 */
	int themeID, bg, bg1, bg2, bg3, bg4, bg5, bg6;

	InterstitialAd inter;
	InterstitialAd inter1;

	/**
	 * Stops when interrupted in onStop; each recreated instance starts a new one in onCreate.
	 */
	Thread timer;

	ParticleSystem snow1;
	ParticleSystem snow2;
	ParticleSystem snow3;

	ImageView top;

	String monthname;
	TextView phrase;

	boolean adsRemoved;
	boolean hasPremium;
	boolean isSnowing = false;
	boolean purchase;
	/**
	 * Set only by the ad listener in setUpInterstitialAd once the matching ad finishes loading;
	 * the click handlers show the ad only when this is true.
	 */
	boolean inter1IsLoaded;
	/**
	 * Lets the snow toggle shrink the button only after it was enlarged, so repeated stops do not
	 * shrink it again.
	 */
	boolean btnEnlarged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		context = MainActivity.this;

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		appname = "xmascountdown";

		sleeptime = 1000;

		this.shareWaitDialog = new ProgressDialog(this.context, 0);

		top = (ImageView) findViewById(R.id.top);

		countdownstyle = prefs.getInt("style", 0);

		showYears = prefs.getBoolean("showYears", true);
		showMonths = prefs.getBoolean("showMonths", true);
		showDays = prefs.getBoolean("showDays", true);
		showHours = prefs.getBoolean("showHours", true);
		showMins = prefs.getBoolean("showMins", true);
		showSecs = prefs.getBoolean("showSecs", true);

		couple = prefs.getString("name", "");
		// by default the next Christmas: from 25 December on, that of the next year
		year = prefs.getInt("year", LocalDateTime.now().plusDays(7).getYear());
		month = prefs.getInt("month", 12);
		day = prefs.getInt("day", 25);
		hour = prefs.getInt("hour", 0);
		minute = prefs.getInt("minute", 0);

		monthname = prefs.getString("monthname", "");
		themeID = prefs.getInt("theme", 0);


		viewtoConvert = (RelativeLayout) findViewById(R.id.wrapper);

		viewclassic = (RelativeLayout) findViewById(R.id.relcountdown);
		viewmodern = (TableLayout) findViewById(R.id.tablecountdown);

		bgImage = (ImageView) findViewById(R.id.bgimage);

		relbg = (RelativeLayout) findViewById(R.id.relbg);
		relstyle = (RelativeLayout) findViewById(R.id.relstylecontainer);
		infobutton = (Button) findViewById(R.id.infobutton);
		settingsbutton = (Button) findViewById(R.id.settingsbutton);
		sharebutton = (Button) findViewById(R.id.share);
		qbutton = (Button) findViewById(R.id.qbutton);
		lbutton = (Button) findViewById(R.id.listbutton);
		snowbutton = (Button) findViewById(R.id.snow);
		santabutton = (Button) findViewById(R.id.santabutton);
		names = (TextView) findViewById(R.id.name);
		until = (TextView) findViewById(R.id.until);

		adView = (AdView) findViewById(R.id.adView);

		lmonths = (TextView) findViewById(R.id.labelmonths);
		ldays = (TextView) findViewById(R.id.labeldays);
		lhours = (TextView) findViewById(R.id.labelhours);
		lmins = (TextView) findViewById(R.id.labelmins);
		lsecs = (TextView) findViewById(R.id.labelseconds);

		adsRemoved = prefs.getBoolean("purchased2017", false);
		hasPremium = prefs.getBoolean("hasPremium", false);

		names.setText(couple);

		// Must run before setTextColor and updateTextView, because it is what points months, days,
		// hours, minutes and seconds at views of the chosen layout.
		setCDStyle();
		Misc.showAds(adView, "purchased2017", prefs, null, false);
		Misc.setImgReferences();


		// Ads are only prepared when a network is up and neither purchase flag is set. In every
		// other case both stay null, and the click handlers fall back to starting the target
		// screen directly.
		if(isOnline()) {
			if(adsRemoved == false && hasPremium == false) {
				inter1 = setUpInterstitialAd(1, QuoteActivity.class);
				inter2 = setUpInterstitialAd(2, ToDoList.class);
			}
			else{
				inter1 = null;
				inter2 = null;
			}
		}
		else{
			inter1 = null;
			inter2 = null;
		}

		bg = Misc.setUserTheme(themeID);
		bgImage.setImageResource(bg);

		bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

		setTextColor();

		//load countdown phrase from settings
		until.setText(prefs.getString("cdphrase", getResources().getString(R.string.cdphrase)));

		if (prefs.getBoolean("wantsToRateApp", true)) {
			requestAppReview(false, 5, 3);
		}

		eventDate = new LocalDateTime(year, month, day, hour, minute);

		// Fills the fields right away; otherwise they would stay empty until the first tick, one
		// second later.
		updateTextView(eventDate);

		// Views may only be touched on the UI thread, so the loop only sleeps and posts. An
		// interrupt during sleep throws InterruptedException and leaves the loop; an interrupt
		// between sleeps ends it at the while check.
		timer = new Thread() {
			public void run() {
				try {
					while (!isInterrupted()) {
						Thread.sleep(sleeptime);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {

								updateTextView(eventDate);
							}
						});
					}
				} catch (InterruptedException e) {
				}
			}
		};

		timer.start();

		sharebutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Both storage permissions must be granted before writing the screenshot.
				// Otherwise they are requested, and onRequestPermissionsResult starts sharing once
				// the user grants them.
				if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
					startSharing();
				}else {
					askForPermission();
				}

			}

		});
		infobutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent i = new Intent(v.getContext(), Info.class);
				startActivity(i);

			}
		});

		snowbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {


				// The three particle layers always start and stop together, so the three fields
				// stay in step with isSnowing.
				if (isSnowing == false) {
					snow1 = startSnowFall1();
					snow2 = startSnowFall2();
					snow3 = startSnowFall3();
					enlargeButton(snowbutton);
					isSnowing = true;
				} else if (isSnowing == true) {
					stopSnowFall1(snow1);
					stopSnowFall2(snow2);
					stopSnowFall3(snow3);
					isSnowing = false;
					if(btnEnlarged == true){
						minimizeButton(snowbutton);
					}
				}
			}
		});

		santabutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {


				Intent i = new Intent(context, PreSantaActivity.class);
				startActivity(i);


			}
		});

		settingsbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent i = new Intent(v.getContext(), Settings.class);
				MainActivity.this.startActivity(i);

			}
		});

		qbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// When the ad is shown, its onAdClosed callback opens QuoteActivity. Either way
				// the user ends up on the quote screen.
				if(adsRemoved == false && inter1 != null && inter1IsLoaded == true) {
					inter1.show();
				}
				else {
					Intent i = new Intent(v.getContext(), QuoteActivity.class);
					MainActivity.this.startActivity(i);
				}
			}
		});

		lbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(adsRemoved == false && inter2 != null && inter2IsLoaded == true) {
					inter2.show();
				}
				else {
					Intent i = new Intent(v.getContext(), ToDoList.class);
					MainActivity.this.startActivity(i);
				}
			}
		});
	}

	/**
	 * Scales the button's layout size by 1.2 and truncates to int; a 100 px height becomes 120.
	 * setLayoutParams triggers a new layout pass.
	 */
	private void enlargeButton(Button btn){
		int newHeight = (int) (snowbutton.getLayoutParams().height * 1.2);
		int newWidth = (int) (snowbutton.getLayoutParams().width * 1.2);

		btn.getLayoutParams().height = newHeight;
		btn.getLayoutParams().width = newWidth;
		btn.setLayoutParams(snowbutton.getLayoutParams());
		btnEnlarged = true;
	}

	/**
	 * Reverses enlargeButton by dividing by 1.2, so a 120 px height goes back to 100.
	 */
	private void minimizeButton(Button btn){
		int origHeight = (int) (snowbutton.getLayoutParams().height / 1.2);
		int origWidth = (int) (snowbutton.getLayoutParams().width / 1.2);

		btn.getLayoutParams().height = origHeight;
		btn.getLayoutParams().width = origWidth;
		btn.setLayoutParams(snowbutton.getLayoutParams());
		btnEnlarged = false;
	}

	/**
	 * Captures relbg and writes it as a full-quality JPEG to the root of external storage. The
	 * millisecond timestamp in the name keeps each file distinct. The file is then offered with a
	 * plain file URI through a share chooser.
	 */
	private void shareCountdown(){



		Bitmap bitmap = getScreenshot(relbg);

		String extStorage = Environment.getExternalStorageDirectory().toString();

		long timestamp = new DateTime().toDateTime().getMillis();

		File externalfile = new File(extStorage , appname + timestamp + ".jpg");

		try {
			FileOutputStream fos = new FileOutputStream(externalfile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.d("FILE NOT FOUND", "error " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}

		Uri extImageUri = Uri.fromFile(externalfile);

		Intent sharingIntent = new Intent();
		sharingIntent.setAction(Intent.ACTION_SEND);

		sharingIntent.setType("image/*");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "");
		sharingIntent.putExtra(Intent.EXTRA_TEXT,
				"Download Christmas Countdown for Android: "
						+ Uri.parse("https://play.google.com/store/apps/details?id="
						+ context.getPackageName()));
		sharingIntent.putExtra(Intent.EXTRA_STREAM, extImageUri);

		startActivity(Intent.createChooser(sharingIntent, "Share Image"));

	}


	/**
	 * Allows up to 80 flakes, each living 10000 ms. Flakes start with no horizontal speed and a
	 * downward speed of 0.05 to 0.1, accelerate at angle 90, and are emitted from the top view at
	 * 4 per second for 600000 ms, which is ten minutes.
	 */
	public ParticleSystem startSnowFall1() {
		snow1 = new ParticleSystem(this, 80, R.drawable.snowflake1, 10000);
		snow1.setSpeedByComponentsRange(0f, 0f, 0.05f, 0.1f);
		snow1.setAcceleration(0.00005f, 90);
		snow1.emitWithGravity(top, 80, 4, 600000);

		return snow1;

	}

	public ParticleSystem startSnowFall2() {
		snow2 = new ParticleSystem(this, 80, R.drawable.snowflake2, 10000);
		snow2.setSpeedByComponentsRange(0f, 0f, 0.05f, 0.1f);
		snow2.setAcceleration(0.00005f, 90);
		snow2.emitWithGravity(top, 80, 4, 600000);

		return snow2;

	}

	/**
	 * Same as the first layer but with nearly twice the acceleration and 6 flakes per second, so
	 * this layer falls faster and denser.
	 */
	public ParticleSystem startSnowFall3() {
		snow3 = new ParticleSystem(this, 80, R.drawable.snowflake3, 10000);
		snow3.setSpeedByComponentsRange(0f, 0f, 0.05f, 0.1f);
		snow3.setAcceleration(0.00009f, 90);
		snow3.emitWithGravity(top, 80, 6, 600000);

		return snow3;

	}


	/**
	 * stopEmitting ends the creation of new flakes, and cancel then clears the flakes already on
	 * screen; the same holds for the two methods below.
	 */
	public void stopSnowFall1(ParticleSystem snow) {
		snow.stopEmitting();
		snow.cancel();
	}

	public void stopSnowFall2(ParticleSystem snow) {
		snow.stopEmitting();
		snow.cancel();
	}

	public void stopSnowFall3(ParticleSystem snow) {
		snow.stopEmitting();
		snow.cancel();
	}

	/**
	 * Like shareCountdown, but the file name has no timestamp, so each share overwrites the
	 * previous appname.jpg, and the text takes the app name from resources.
	 */
	private void shareCountdownx(){


		Bitmap bitmap = getScreenshot(relbg);

		String extStorage = Environment.getExternalStorageDirectory().toString();

		File externalfile = new File(extStorage , appname + ".jpg");
		try {
			FileOutputStream fos = new FileOutputStream(externalfile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.d("FILE NOT FOUND", "error " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}

		Uri extImageUri = Uri.fromFile(externalfile);

		Intent sharingIntent = new Intent();
		sharingIntent.setAction(Intent.ACTION_SEND);

		sharingIntent.setType("image/*");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "");
		sharingIntent.putExtra(Intent.EXTRA_TEXT,
				"Download " + getResources().getString(R.string.app_name) + " for Android: "
						+ Uri.parse("https://play.google.com/store/apps/details?id="
						+ context.getPackageName()));
		sharingIntent.putExtra(Intent.EXTRA_STREAM, extImageUri);

		startActivity(Intent.createChooser(sharingIntent, "Share Image"));

	}


	/**
	 * Both layouts are part of the inflated view, so each style binds the value fields to its own
	 * view ids. The other layout is set to GONE so only one countdown shows.
	 */
	private void setCDStyle() {

		if (countdownstyle == 0) {

			viewclassic.setVisibility(View.GONE);
			viewmodern.setVisibility(View.VISIBLE);
			months = (TextView) findViewById(R.id.tvmonths);
			days = (TextView) findViewById(R.id.tvdays);
			hours = (TextView) findViewById(R.id.tvhours);
			minutes = (TextView) findViewById(R.id.tvmins);
			seconds = (TextView) findViewById(R.id.tvsecs);

		} else if (countdownstyle == 1) {

			viewclassic.setVisibility(View.VISIBLE);
			viewmodern.setVisibility(View.GONE);
			months = (TextView) findViewById(R.id.months);
			days = (TextView) findViewById(R.id.days);
			hours = (TextView) findViewById(R.id.hours);
			minutes = (TextView) findViewById(R.id.minutes);
			seconds = (TextView) findViewById(R.id.seconds);
		}
	}

	/**
	 * Reads the color from "tColor", defaulting to yellow. The phrase and name always get it. The
	 * five value views are recolored only when the style is not 0, so the table layout keeps the
	 * colors set in its layout.
	 */
	private void setTextColor() {
		int textColor = prefs.getInt("tColor", Color.YELLOW);

		Log.d("------------", "textcolor = " + textColor);

		until.setTextColor(textColor);
		names.setTextColor(textColor);

		names.setTypeface(TypefaceUtil.getAvenirTypeface(this));
		until.setTypeface(TypefaceUtil.getAvenirTypeface(this));

		if (countdownstyle != 0) {

			months.setTextColor(textColor);
			days.setTextColor(textColor);
			hours.setTextColor(textColor);
			minutes.setTextColor(textColor);
			seconds.setTextColor(textColor);

			months.setTypeface(TypefaceUtil.getAvenirTypeface(this));
			days.setTypeface(TypefaceUtil.getAvenirTypeface(this));
			hours.setTypeface(TypefaceUtil.getAvenirTypeface(this));
			minutes.setTypeface(TypefaceUtil.getAvenirTypeface(this));
			seconds.setTypeface(TypefaceUtil.getAvenirTypeface(this));
		}


	}

	/**
	 * commit writes synchronously on the calling thread; its boolean result is not checked.
	 */
	private void savePreferences(String key, String value) {

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);

		editor.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Sets every countdown field from the time left between now and eventTime. Once the event time
	 * is reached, the whole countdown block, the phrase and the share button are hidden instead.
	 */
	private void updateTextView(LocalDateTime eventTime) {

		LocalDateTime now = LocalDateTime.now();

		if (now.compareTo(eventTime) == -1) {

			relstyle.setVisibility(View.VISIBLE);
			until.setVisibility(View.VISIBLE);
			sharebutton.setVisibility(View.VISIBLE);

			// Splits the gap into years, months, days, hours, minutes and seconds. From 10 Nov
			// 12:00 to 25 Dec 00:00 it gives 1 month, 14 days, 12 hours, 0 minutes, 0 seconds.
			Period period = new Period(now, eventTime, PeriodType.yearMonthDayTime());

			if (showMonths) {
				months.setVisibility(View.VISIBLE);
				lmonths.setVisibility(View.VISIBLE);
				int totalMonths;

				// With years hidden, the month field carries all whole months; with years shown,
				// it carries only the remainder. An event 1 year 2 months away shows 14 in the
				// first case and 2 in the second.
				if(showYears == false){
					totalMonths = Months.monthsBetween(now, eventTime).getMonths();
				}else{
					totalMonths = period.getMonths();
				}

				String monthText;

				if (countdownstyle == 1) {
					//show countdown in big text
					monthText = totalMonths + " months";
					if (totalMonths == 1) {
						monthText = totalMonths + " month";
					}
				} else {
					monthText = totalMonths + "";
				}
				months.setText(monthText);
			} else {
				months.setVisibility(View.GONE);
				lmonths.setVisibility(View.GONE);
			}

			if (showDays) {
				days.setVisibility(View.VISIBLE);
				ldays.setVisibility(View.VISIBLE);
				int totalDays;

				// With months hidden, days becomes the whole day count. In the example above, 10
				// Nov 12:00 to 25 Dec 00:00 gives 44 days instead of 14.
				if(showMonths == false){
					totalDays = Days.daysBetween(now, eventTime).getDays();
				}else{
					totalDays = period.getDays();
				}

				// Style 1 writes the unit word next to the number, in the singular only for
				// exactly 1. Style 0 writes the bare number and leaves the units to the label
				// views.
				if (countdownstyle == 1) {
					//show countdown in big text
					days.setText(totalDays + " " + getString(R.string.days).toLowerCase());
					if (totalDays == 1) {
						days.setText(totalDays + " " + getString(R.string.day));
					}
				} else {
					days.setText(totalDays + "");
				}
			} else {
				days.setVisibility(View.GONE);
				ldays.setVisibility(View.GONE);
			}

			if (showHours) {
				hours.setVisibility(View.VISIBLE);
				lhours.setVisibility(View.VISIBLE);

				// The same cascade as for days: with days hidden, hours carries all whole hours,
				// e.g. 36 instead of 12 for an event 1 day 12 hours away.
				if(showDays == false){
					totalHours = Hours.hoursBetween(now, eventTime).getHours();
				}else{
					totalHours = period.getHours();
				}

				if (countdownstyle == 1) {
					//show countdown in big text
					hours.setText(totalHours + " " + getString(R.string.hours).toLowerCase());
					if (totalHours == 1) {
						hours.setText(totalHours + " " + getString(R.string.hour));
					}
				} else {
					hours.setText(totalHours + "");
				}
			} else {
				hours.setVisibility(View.GONE);
				lhours.setVisibility(View.GONE);
			}

			if (showMins) {
				minutes.setVisibility(View.VISIBLE);
				lmins.setVisibility(View.VISIBLE);

				// With hours hidden, minutes carries the whole minute count, so 2 hours 5 minutes
				// shows as 125.
				if(showHours == false){
					totalMins = Minutes.minutesBetween(now, eventTime).getMinutes();
				}else{
					totalMins = period.getMinutes();
				}

				if (countdownstyle == 1) {
					//show countdown in big text
					minutes.setText(totalMins + " " + getString(R.string.mins).toLowerCase());
					if (totalMins == 1) {
						minutes.setText(totalMins + " " + getString(R.string.minute));
					}
				} else {
					minutes.setText(totalMins + "");
				}
			} else {
				minutes.setVisibility(View.GONE);
				lmins.setVisibility(View.GONE);
			}

			if (showSecs) {
				seconds.setVisibility(View.VISIBLE);
				lsecs.setVisibility(View.VISIBLE);

				// Seconds always come from the period, so they stay in the range 0 to 59 whatever
				// the other flags are.
				if (countdownstyle == 1) {
					//show countdown in big text
					seconds.setText(period.getSeconds() + " " + getString(R.string.secs).toLowerCase());
					if (period.getSeconds() == 1) {
						seconds.setText(period.getSeconds() + " " + getString(R.string.second));
					}
				} else {
					seconds.setText(period.getSeconds() + "");
				}
			} else {

				seconds.setVisibility(View.GONE);
				lsecs.setVisibility(View.GONE);
			}
		} else {

			relstyle.setVisibility(View.INVISIBLE);
			until.setVisibility(View.GONE);
			sharebutton.setVisibility(View.GONE);
		}

	}


	/**
	 * Turns on the drawing cache of v and captures it. The ad banner is hidden for the capture and
	 * shown again afterwards. createBitmap copies the cached image, so the returned bitmap does
	 * not depend on the view's cache.
	 */
	private Bitmap getScreenshot(View v) {
		v.setDrawingCacheEnabled(true);

		//to exclude adview
		if (adView != null && purchase == false) {
			adView.setVisibility(View.GONE);
		}
		//the drawing (Bitmap) is saved in cache. It has to be copied

		Bitmap b = Bitmap.createBitmap(v.getDrawingCache());

		//to include adview
		if (adView != null && purchase == false) {
			adView.setVisibility(View.VISIBLE);
		}

		return b;
	}


	private void setWallpaper(int img) {
		try {

			// setResource applies the drawable as the system wallpaper, and the display's pixel
			// size is then suggested as the desired wallpaper size. An IOException only produces a
			// log entry and a failure toast.
			WallpaperManager myWallpaperManager = WallpaperManager
					.getInstance(this);
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inScaled = false;

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			int height = metrics.heightPixels;
			int width = metrics.widthPixels;

			myWallpaperManager.setResource(img);
			myWallpaperManager.suggestDesiredDimensions(width, height);
			Toast.makeText(getApplicationContext(), "Wallpaper set", Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			Log.e("ERROR", "failed to set wallpaper");
			Toast.makeText(getApplicationContext(), "Failed to set wallpaper", Toast.LENGTH_LONG).show();
		}
	}

	private void savePreferences(String key, boolean value) {

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, value);

		editor.commit();
	}

	/**
	 * Reads the current pixel size of the default display.
	 */
	public int getScreenWidth() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	public int getScreenHeight() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}


	/**
	 * Sets up AppRate to show after installDays days and nLaunches launches, reminding again after
	 * 2 days. A positive or negative answer stores wantsToRateApp as false, so onCreate stops
	 * calling this method; the later button keeps it active. With reset true, AppRate's stored
	 * agreement is cleared first.
	 */
	public void requestAppReview(boolean reset, int installDays, int nLaunches) {
		if (reset) {
			//reset AppRate
			AppRate.with(this).clearAgreeShowDialog();
		}

		AppRate.with(this)
				.setInstallDays(installDays)
				.setLaunchTimes(nLaunches)
				.setRemindInterval(2)
				.setShowLaterButton(true)
				.setDebug(false)
				.setOnClickButtonListener(new OnClickButtonListener() { // callback listener.
					@Override
					public void onClickButton(int which) {
						if (which == DialogInterface.BUTTON_NEGATIVE || which == DialogInterface.BUTTON_POSITIVE) { //don't ask again
							savePreferences("wantsToRateApp", false);
						}
					}
				})
				.monitor();

		// Show a dialog if meets conditions
		AppRate.showRateDialogIfMeetsConditions(this);
	}

	/**
	 * Declared here but used like inter1: set in onCreate and checked by the list button handler.
	 */
	InterstitialAd inter2;
	boolean inter2IsLoaded = false;

	/**
	 * Each call builds a new ad, starts loading it, and returns it, overwriting the shared inter
	 * field. The listener uses id to set the matching loaded flag. After the ad is closed, it
	 * opens activity c and loads the same ad slot again, so the next click can show an ad too.
	 */
	public InterstitialAd setUpInterstitialAd(int id, final Class c) {

		inter = new InterstitialAd(this);
		inter.setAdUnitId(getResources().getString(R.string.adIDinter));
		final AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("8261EDC811B6D8FE513D19B54372D5E8")
				.build();
		inter.loadAd(adRequest);
		inter.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				if(id == 1){
					inter1IsLoaded = true;
				}
				if(id == 2){
					inter2IsLoaded = true;
				}
			}

			// open the next screen once the ad is closed
			@Override
			public void onAdClosed() {
				Intent intent = new Intent(MainActivity.this, c);
				startActivity(intent);
				(id == 1 ? inter1 : inter2).loadAd(adRequest);
			}

		});

		return inter;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// shows what changed meanwhile, e.g. in Settings, on a new instance with its own timer
		recreate();
	}

	/**
	 * startSharing leaves its wait dialog open while the chooser runs; returning to this screen
	 * dismisses it here.
	 */
	@Override
	protected void onResume() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onResume();
	}

	/**
	 * Deletes the screenshot written by the last share. Any exception is swallowed, including the
	 * case where no share happened and sharefile is still null.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
        try {
            sharefile.delete();
        }catch (Exception e){

        }
	}

	/**
	 * Stops the ticks while the screen is not visible; onRestart then recreates the activity,
	 * which starts a new timer.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		timer.interrupt();
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Request code 78 is the one that onRequestPermissionsResult matches to resume sharing.
	 */
	private void askForPermission(){
		ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 78);
	}

	/**
	 * Shows a spinner, captures viewtoConvert with the theme background briefly applied, and
	 * writes the capture as a JPEG into an appname folder in external storage. It then sends the
	 * file with the app website text through a chooser. progressDialog is aliased to the spinner
	 * so onResume, onStop and onDestroy can dismiss it.
	 */
	private void startSharing() {

		//show sharing dialog
		this.shareWaitDialog
				.setTitle("Preparing screenshot");
		this.shareWaitDialog
				.setMessage("Please wait...");
		this.shareWaitDialog
				.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.shareWaitDialog
				.setIndeterminate(true);
		this.shareWaitDialog.show();
		progressDialog = shareWaitDialog;

		//add background to image to share
		viewtoConvert.setBackgroundResource(bg);

		//reference viewtoConvert has to be passed here
		Bitmap bitmap = getScreenshot(viewtoConvert);

		//remove background from screen
		viewtoConvert.setBackground(null);

		// Millisecond timestamps make each share's file name distinct.
		long timestamp = new DateTime().toDateTime().getMillis();
		String name = "xmasCountdown" + timestamp + ".jpg";
		Uri screenshotUri = null;

		File folder = new File(Environment.getExternalStorageDirectory()
				.toString() + "/"+ appname +"");
		if (!folder.exists())
			folder.mkdirs();

		// Before Android N a plain file URI is enough. From N on, handing a file URI to another
		// app throws FileUriExposedException, so a FileProvider content URI with this app's
		// authority is used instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			sharefile = new File(Environment.getExternalStorageDirectory()
					.toString() + "/"+ appname +"", "xmasCountdown" + timestamp + ".jpg");
			try {
				FileOutputStream fos = new  FileOutputStream(sharefile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Log.d("FILE NOT FOUND", "error " + e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
			}
			screenshotUri = Uri.fromFile(sharefile);
		} else {
			File imagePath = new File(folder, name);
			sharefile = new File(folder, name);
			try {
				FileOutputStream fos = new  FileOutputStream(imagePath);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}catch (FileNotFoundException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
			screenshotUri = FileProvider.getUriForFile(
					context, "fenvedex.tools.xmascountdown.provider", sharefile);

		}
		if (sharefile.length() == 0) { // the screenshot could not be written
			shareWaitDialog.dismiss();
			Toast.makeText(context, "Could not save the screenshot", Toast.LENGTH_SHORT).show();
			return;
		}

		Intent sharingIntent = new Intent();
		sharingIntent.setAction(Intent.ACTION_SEND);
		sharingIntent.putExtra(Intent.EXTRA_TEXT,
				"Download " + getResources().getString(R.string.app_name) + ": "
						+ Uri.parse(getResources().getString(R.string.appwebsite))
		);
		sharingIntent.putExtra(Intent.EXTRA_STREAM,
				screenshotUri);
		// Derives the MIME subtype from the file extension: a path ending in xmasCountdown123.jpg
		// yields image/jpg.
		sharingIntent.setType("image/" + sharefile.getAbsolutePath().substring(sharefile.getAbsolutePath().lastIndexOf(".") + 1));
		// Lets the receiving app read the content URI without holding storage permission itself.
		sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(sharingIntent,
				"Share Image"));


	}

	/**
	 * Only the first result, the write permission, is checked before sharing starts; any other
	 * request code is ignored.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 78: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startSharing();
				} else {
					Toast.makeText(MainActivity.this, "You can't use this feature without granting permission!", Toast.LENGTH_SHORT).show();
				}
				return;
			}
		}
	}

	/**
	 * Returns true only when there is an active network that is connected or connecting. onCreate
	 * uses it to decide whether to prepare ads.
	 */
	public boolean isOnline() {
		ConnectivityManager cm =
				(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnectedOrConnecting();
	}

}
