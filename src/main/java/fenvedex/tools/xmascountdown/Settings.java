/*
 * Runs the settings screen of a countdown app. It loads the target date, time, name, phrase, text
 * colour, theme, layout style and six unit checkboxes from default SharedPreferences, shows them,
 * and writes most changes back as soon as they are made; the unit flags stay in fields until
 * saveData runs from the save button or Back. onCreate also binds the billing service and starts
 * IabHelper, whose inventory and purchase callbacks turn owned products into boolean preference
 * flags that updateOwnedItems mirrors into ownedItems for the theme grid. Picking a theme swaps in
 * a grid layout, then restarts this activity with the tapped position so the screen reloads from
 * preferences and may start a purchase.
 */
package fenvedex.tools.xmascountdown;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

import org.joda.time.LocalDateTime;

import fenvedex.tools.xmascountdown.helpers.IabHelper;
import fenvedex.tools.xmascountdown.helpers.IabResult;
import fenvedex.tools.xmascountdown.helpers.Inventory;
import fenvedex.tools.xmascountdown.helpers.Purchase;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Every view lookup and listener is wired in onCreate; most setters both update a view and persist
 * through savePreferences, while fields such as the bshow flags hold unsaved state until saveData
 * reads them.
 */
public class Settings extends Activity {

	String TAG = "kulanadebug";

	/**
	 * Set when mServiceConn connects to the billing service and cleared when it disconnects.
	 */
	IInAppBillingService mService;

	Button save, inviteButton, buyButton, buyPremium;
	/**
	 * bg holds the drawable id chosen by setUserTheme; position is the grid index from the intent
	 * extra, 99 when absent; startPaid is the last theme index that can be chosen without a
	 * purchase flag.
	 */
	int bg, position, startPaid;

	String name;
	Context context;
	AdView adView;

	int textColor = Color.YELLOW;
	/**
	 * Theme indexes whose purchase flag is set; updateOwnedItems and updateInventory check
	 * contains before adding, and the vector is handed to CustomGrid when the theme grid is built.
	 */
	Vector<Integer> ownedItems = new Vector<Integer>();

	/**
	 * Used for both the shown and the stored eventDate, month first, so a stored value has the
	 * same shape as the "12/25/" + year default.
	 */
	private static final String DATE_FORMAT = "MM/dd/yyyy";

	// integers
	int bg1, bg2, bg3, bg4, bg5, bg6, bg7, bg8, bg9, bg10, bg11,
			bg12, bg13, bg14, bg15, bg16;

	/**
	 * Loaded from preferences in onCreate and set together by setBGAccess; the theme grid reads
	 * the stored flags through bgpurchasedList, not these fields.
	 */
	boolean bg7purchased, bg8purchased, bg9purchased, bg10purchased,
			bg11purchased, bg12purchased, bg13purchased, bg14purchased,
			bg15purchased, bg16purchased;

	/**
	 * Created in setupInAppBilling and disposed and nulled in onDestroy; the buy buttons and
	 * buyItem call it directly.
	 */
	IabHelper mHelper;

	/**
	 * Read from a string resource in onCreate, before setupInAppBilling hands it to IabHelper.
	 */
	String base64EncodedPublicKey;

	// TextViews
	TextView themeName, eventdateTV, eventtimeTV, nameTV, phraseTV;

	// calendar things
	private int mYear, mMonth, mDay, mHour, mMin;
	static String eventdate, cdphrase;
	int year, month, day, themeID;
	/**
	 * The default SharedPreferences, the same store savePreferences commits to, so values written
	 * there are visible to later reads through sP.
	 */
	SharedPreferences sP;

	// Theme and Style Lists
	String[] styles, themes;
	ImageButton changeImg, calIcon, timeImage, editIcon, editPhrase;
	RelativeLayout relnoads, relbg, reltheme;
	/**
	 * Accumulates the picked date and time; onDateSet and onTimeSet each change only their own
	 * fields, so picking a time keeps the date chosen earlier.
	 */
	Calendar mCalendar;
	SimpleDateFormat dateFormat;
	TimePickerDialog mTimePickerDialog;
	DatePickerDialog mDatePickerDialog;
	/**
	 * Unit flags that the checkbox listeners keep in step with the boxes; they reach preferences
	 * only through saveData.
	 */
	boolean bshowYears, bshowMonths, bshowDays, bshowHours, bshowMins,
			bshowSecs;
	CheckBox showYears, showMonths, showDays, showHours, showMins, showSecs;

	ImageView bgImage, themeImg;
	Spinner style_spinner;

	Button pick;
	ScrollView scrollView;

	/**
	 * Product ids passed to the billing helper; the purchase listener compares a finished
	 * purchase's sku with each of them to decide what to unlock.
	 */
	String skuremoveads = "removeads2017", skupremium = "premium",
			skubg7 = "bgreindeersanta", skubg8 = "bgmodern",
			skubg9 = "bggifts", skubg10 = "bgnativity",
			skubg11 = "bgsanta1", skubg12 = "bgsnowynight",
			skubg13 = "bgcookies", skubg14 = "bgstarfish",
			skubg15 = "bgclock";

	/**
	 * Slots 0 to 6 hold "0" and slots 7 to 15 the background ids; queryInventory walks it from
	 * index 1 and updateInventory writes bgpurchasedList[i - 1], so skus[7], skubg7, sets
	 * bg7purchased.
	 */
	String[] skus = { "0", "0", "0", "0", "0", "0", "0", skubg7, skubg8,
			skubg9, skubg10, skubg11, skubg12, skubg13, skubg14, skubg15 };

	/**
	 * Preference keys for purchase flags indexed by theme position: index 6 is bg7purchased,
	 * matching saveBG(imageId[6], 6, bgpurchasedList[6]) and the grid check in showThemes.
	 */
	String[] bgpurchasedList = { "0", "0", "0", "0", "0", "0",
			"bg7purchased", "bg8purchased", "bg9purchased", "bg10purchased",
			"bg11purchased", "bg12purchased", "bg13purchased", "bg14purchased",
			"bg15purchased" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		context = this;
		sP = PreferenceManager.getDefaultSharedPreferences(this);

		// 99 means this screen was not opened from a theme-grid tap; queryInventory starts an
		// automatic purchase only for other values.
		position = getIntent().getIntExtra("position", 99);

		themes = getResources().getStringArray(R.array.theme_array);
		styles = getResources().getStringArray(R.array.style_array);
		// Themes at indexes up to and including this value can be picked without a purchase flag.
		startPaid = getResources().getInteger(R.integer.startPaidID);

		pick = (Button) findViewById(R.id.pick);
		calIcon = (ImageButton) findViewById(R.id.date1);
		timeImage = (ImageButton) findViewById(R.id.time1);
		editIcon = (ImageButton) findViewById(R.id.edit);
		changeImg = (ImageButton) findViewById(R.id.changeimg);
		editPhrase = (ImageButton) findViewById(R.id.editphrase);
		buyButton = (Button) findViewById(R.id.buyButton);
		buyPremium = (Button) findViewById(R.id.buyButtonPrem);		
		save = (Button) findViewById(R.id.save);
		inviteButton = (Button) findViewById(R.id.inviteBtn);

		themeName = (TextView) findViewById(R.id.themename);
		nameTV = (TextView) findViewById(R.id.destination);
		phraseTV = (TextView) findViewById(R.id.phrase2);

		scrollView = (ScrollView) findViewById(R.id.scrollsettings);
		relnoads = (RelativeLayout) findViewById(R.id.relnoads);
		eventdateTV = (TextView) findViewById(R.id.eventdatefield1);
		eventtimeTV = (TextView) findViewById(R.id.eventtimefield1);
		adView = (AdView) findViewById(R.id.adView);

		relbg = (RelativeLayout) findViewById(R.id.relbg);
		reltheme = (RelativeLayout) findViewById(R.id.reltheme);
		bgImage = (ImageView) findViewById(R.id.bgimage);
		themeImg = (ImageView) findViewById(R.id.themeimg);

		// checkboxes
		showYears = (CheckBox) findViewById(R.id.cbyears);
		showMonths = (CheckBox) findViewById(R.id.cbmonths);
		showDays = (CheckBox) findViewById(R.id.cbdays);
		showHours = (CheckBox) findViewById(R.id.cbhours);
		showMins = (CheckBox) findViewById(R.id.cbmins);
		showSecs = (CheckBox) findViewById(R.id.cbsecs);

		mCalendar = Calendar.getInstance();
		dateFormat = new SimpleDateFormat(DATE_FORMAT);

		// get preferences

		bshowYears = sP.getBoolean("showYears", true);
		bshowMonths = sP.getBoolean("showMonths", true);
		bshowDays = sP.getBoolean("showDays", true);
		bshowHours = sP.getBoolean("showHours", true);
		bshowMins = sP.getBoolean("showMins", true);
		bshowSecs = sP.getBoolean("showSecs", true);

		// Purchase flags default to false, so a fresh install treats every paid background as
		// unowned until the inventory query or a purchase sets them.
		bg7purchased = sP.getBoolean("bg7purchased", false);
		bg8purchased = sP.getBoolean("bg8purchased", false);
		bg9purchased = sP.getBoolean("bg9purchased", false);
		bg10purchased = sP.getBoolean("bg10purchased", false);
		bg11purchased = sP.getBoolean("bg11purchased", false);
		bg12purchased = sP.getBoolean("bg12purchased", false);
		bg13purchased = sP.getBoolean("bg13purchased", false);
		bg14purchased = sP.getBoolean("bg14purchased", false);
		bg15purchased = sP.getBoolean("bg15purchased", false);
		bg16purchased = sP.getBoolean("bg16purchased", false);

		base64EncodedPublicKey = getResources().getString(R.string.licensekey);

		// tColor falls back to the yellow set in the field initializer.
		textColor = sP.getInt("tColor", textColor);
		cdphrase = sP.getString("cdphrase", "until Christmas Day");
		name = sP.getString("name", "");
		// the next Christmas, as in MainActivity
		year = sP.getInt("year", LocalDateTime.now().plusDays(7).getYear());
		month = sP.getInt("month", 12);
		day = sP.getInt("day", 25);
		// The default date string is built from the year just computed, so it agrees with the year
		// default.
		eventdate = sP.getString("eventDate", "12/25/" + year);

		// Index into themes, image and the bg1 to bg16 mapping; setUserTheme handles 0 to 15.
		themeID = sP.getInt("theme", 0);

		// set images
		setImgReferences();

		// set text and settings
		themeName.setText("x");
		// themes[themeID] and image[themeID] both require the stored index to lie within each
		// array.
		themeName.setText("" + themes[themeID]);
		themeImg.setImageResource(image[themeID]);

		nameTV.setText(name);
		phraseTV.setText(cdphrase);

		// Shows the string updateTime last stored, rather than rebuilding it from the stored hour
		// and minute.
		eventtimeTV.setText(sP.getString("timeStr", "5:00pm"));
		eventdateTV.setText(eventdate);

		// panels
		showYears.setChecked(bshowYears);
		// These run before linkUnitCheckBoxes attaches listeners, so restoring the saved states
		// does not trigger the cross-checking rules.
		showMonths.setChecked(bshowMonths);
		showHours.setChecked(bshowHours);
		showDays.setChecked(bshowDays);
		showMins.setChecked(bshowMins);
		showSecs.setChecked(bshowSecs);

		Calendar cal = Calendar.getInstance();
		// The time picker starts from the current clock time, while the date picker starts from
		// the stored year, month and day instead.
		mYear = cal.get(Calendar.YEAR);
		mMonth = cal.get(Calendar.MONTH);
		mDay = cal.get(Calendar.DATE);

		mHour = cal.get(Calendar.HOUR_OF_DAY);
		mMin = cal.get(Calendar.MINUTE);

		// Passes the same purchased2017 key that the purchase and inventory callbacks set once ads
		// are removed.
		Misc.showAds(adView, "purchased2017", sP, relnoads, true);

		// Purchase state arrives later through the inventory callback, which may hide ads and
		// change flags after the screen is already shown.
		setupInAppBilling();
		// Fills ownedItems from flags already stored, so the grid can show owned themes before the
		// inventory query answers.
		updateOwnedItems();

		// set background based on user setting

		setUserTheme();

		setUpSpinnerForStyle();

		linkUnitCheckBoxes();

		displayColor();

		final String subject = getResources().getString(R.string.app_name) + " App";

		inviteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				sendEmail(subject);
			}
		});

		editIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showDialog();
			}
		});

		reltheme.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showThemes();
			}
		});

		buyPremium.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request code 10001 is what onActivityResult hands to
				// mHelper.handleActivityResult; the last argument is the extra data string sent
				// with the purchase.
				mHelper.launchPurchaseFlow(Settings.this, skupremium, 10001,
						mPurchaseFinishedListener, "xmascountdownpremium");
			}
		});

		// change background when the change image button is clicked

		changeImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showThemes();
			}
		});

		// edit Phrase

		editPhrase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showPhraseDialog();
			}
		});

		// set theTime
		timeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showTimePicker(view);
			}
		});

		// open Color Picker
		pick.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openDialog(false);
			}
		});

		// set theDate
		calIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDatePicker(v);
			}
		});

		// finish button
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Unit flags are persisted only here and in onBackPressed; this activity is not
				// finished, so it stays on the back stack beneath MainActivity.
				saveData();
				Intent intent = new Intent(view.getContext(),
						MainActivity.class);
				startActivity(intent);
			}

		});

		// purchase removing of Ads
		buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				mHelper.launchPurchaseFlow(Settings.this, skuremoveads, 10001,
						mPurchaseFinishedListener, "xmascountdown");

			}
		});

		// put the focus on top
		scrollView.post(new Runnable() {
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_UP);
			}
		});

	}// onCreate

	@Override
	protected void onStart() {
		super.onStart();

	}

	/**
	 * Opens the colour picker seeded with the current textColor; on OK the colour is committed
	 * under tColor at once and shown on the pick button, and Cancel changes nothing. supportsAlpha
	 * is passed straight to the dialog.
	 */
	void openDialog(boolean supportsAlpha) {
		AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, textColor,
				supportsAlpha, new AmbilWarnaDialog.OnAmbilWarnaListener() {
					@Override
					public void onOk(AmbilWarnaDialog dialog, int color) {
						textColor = color;
						savePreferences("tColor", color);
						displayColor();
					}

					@Override
					public void onCancel(AmbilWarnaDialog dialog) {
					}
				});
		dialog.show();
	}

	void displayColor() {
		pick.setBackgroundColor(textColor);
	}

	/**
	 * Attaches listeners that keep the six unit boxes consistent: turning a unit on can pull in
	 * neighbouring units, and some unchecks clear others. Each setChecked on another box also
	 * fires that box's listener when its state actually changes, so one click can cascade; for
	 * example the months listener always unchecks years.
	 */
	private void linkUnitCheckBoxes() {
		// set checkbox actions
		showYears.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Turning years on while any of days, minutes, hours or seconds is shown forces
				// months on as well.
				if (showYears.isChecked()) {
					bshowYears = true;
					showYears.setChecked(true);
					if (bshowDays || bshowMins || bshowHours || bshowSecs) {
						showMonths.setChecked(true);
						bshowMonths = true;
					}
				} else if (!showYears.isChecked()) {
					bshowYears = false;
				}
			}
		});

		showMonths.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (showMonths.isChecked()) {
					bshowMonths = true;
					// Turning months on while hours, minutes or seconds are shown also turns days
					// on.
					if (bshowHours || bshowMins || bshowSecs) {
						bshowDays = true;
						showDays.setChecked(true);
					}
				} else if (!showMonths.isChecked()) {
					bshowMonths = false;
				}
				// any change to months unchecks years
				showYears.setChecked(false);
				bshowYears = false;
			}
		});

		showDays.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Days on while minutes or seconds are shown forces hours on; days off also clears
				// months.
				if (showDays.isChecked()) {
					bshowDays = true;
					if (bshowMins || bshowSecs) {
						showHours.setChecked(true);
						bshowHours = true;
					}
				} else if (!showDays.isChecked()) {
					bshowDays = false;
					showMonths.setChecked(false);
					bshowMonths = false;
				}
			}
		});

		showHours.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Hours on forces minutes and seconds on; hours off while days are shown clears
				// both boxes, whose own listeners then set bshowMins and bshowSecs to false.
				if (showHours.isChecked()) {
					bshowHours = true;
					bshowSecs = true;
					showSecs.setChecked(true);
					showMins.setChecked(true);
					bshowMins = true;
				} else if (!showHours.isChecked()) {
					bshowHours = false;
					if (bshowDays) {
						showMins.setChecked(false);
						showSecs.setChecked(false);
					} else if (bshowDays) {

					}
				}
			}
		});

		showMins.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Minutes on while days are shown forces hours on; minutes off while hours are
				// shown also clears seconds.
				if (showMins.isChecked()) {
					if (bshowDays) {
						showHours.setChecked(true);
						bshowHours = true;
					}
					bshowMins = true;
				} else if (!showMins.isChecked()) {
					bshowMins = false;
					if (bshowHours) {
						bshowSecs = false;
						showSecs.setChecked(false);
					}
				}
			}
		});

		showSecs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checking seconds fills the chain upward in three steps: with years shown, months
				// and minutes; with months shown, days and minutes; with days or hours shown,
				// hours and minutes. Later steps read flags that earlier steps, or listeners fired
				// by their setChecked calls, may have just changed.
				if (showSecs.isChecked()) {
					bshowSecs = true;
					if (bshowYears) {
						bshowMonths = true;
						showMonths.setChecked(true);
						bshowMins = true;
						showMins.setChecked(true);
					}
					if (bshowMonths) {
						bshowDays = true;
						showDays.setChecked(true);
						bshowMins = true;
						showMins.setChecked(true);
					}
					if (bshowDays || bshowHours) {
						bshowHours = true;
						showHours.setChecked(true);
						bshowMins = true;
						showMins.setChecked(true);
					}
				} else if (!showSecs.isChecked()) {
					bshowSecs = false;
				}
			}
		});
	}// linkUnitCheckBoxes

	/**
	 * Shows an edit box prefilled with cdphrase; Save stores the text under cdphrase and updates
	 * the label, even when it is empty, while Cancel keeps the old phrase.
	 */
	public void showPhraseDialog() {
		View promptsView = LayoutInflater.from(context).inflate(
				R.layout.user_input_dialog_box, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context, R.style.Dialog1);

		// set user_input_dialog_box to alertDialog builder
		alertDialogBuilder.setView(promptsView);
		TextView dialogTitle = (TextView) promptsView
				.findViewById(R.id.dialogTitle);
		dialogTitle.setText(getResources().getString(R.string.phraselabel));

		final EditText userInput = (EditText) promptsView
				.findViewById(R.id.userInputDialog);
		userInput.setText(cdphrase);

		// set dialog message
		alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.save),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// get user input and set it to result
								cdphrase = userInput.getText().toString();
								phraseTV.setText(cdphrase);
								savePreferences("cdphrase", cdphrase);
							}
						})
				.setNegativeButton(getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
		// The size is set after show(), once the window exists: full device width and 1/2.5 of the
		// height, for example 768 pixels on a display 1920 pixels tall.
		int height = (int) (getDeviceHeight() / 2.5);
		alertDialog.getWindow().setLayout(getDeviceWidth(), height);
		alertDialog.getWindow().setGravity(Gravity.CENTER);

	} // showPhraseDialog

	/**
	 * Replaces this activity's content with the theme grid instead of opening a dialog; the
	 * settings views stay referenced but leave the screen, and a grid tap reloads by restarting
	 * the activity.
	 */
	public void showThemes() {

		setContentView(R.layout.theme);
		CustomGrid adapter = new CustomGrid(Settings.this, themes, imageId,
				ownedItems, startPaid);
		GridView grid = (GridView) findViewById(R.id.grid);

		/**** this section sets the correct column width ****/
		int w = getDeviceWidth();
		int searchWidth = w;
		int columns = 3;
		boolean divFound = false;
		while (!divFound) {
			if (searchWidth % columns == 0) {
				// got it
				int columnWidth = searchWidth / columns;
				grid.setColumnWidth(columnWidth);
				w = (w - searchWidth) / 2;
				grid.setPadding(w, 0, w, 0);
				grid.setHorizontalSpacing(0);
				grid.setVerticalSpacing(0);
				divFound = true;
			} else {
				searchWidth--;
			}
		}
		grid.setAdapter(adapter);

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				boolean purchased = sP.getBoolean(bgpurchasedList[position],
						false);

				// Positions up to startPaid are saved as the theme at once, and later ones only if
				// their flag is already true; with startPaid of 5, a tap on 6 is saved only when
				// bg7purchased is set.
				if (position < startPaid + 1) {
					savePreferences("theme", position);
				} else if (position > startPaid) {
					if (purchased) {
						savePreferences("theme", position);
					}
				}

				// Restarts in both cases, passing the tapped position so the new instance's
				// inventory callback can offer a purchase; finishing this one keeps a single
				// settings screen on the stack.
				Intent i = new Intent(Settings.this, Settings.class); // calling it again for screen reload
				i.putExtra("position", position);
				Log.d("kulanadebugx", "position " + position);
				startActivity(i);
				Settings.this.finish();

			}

		});

	}

	/**
	 * Maps themeID to the bg1 to bg16 ids filled by setImgReferences, so it must run after that
	 * method; an id outside 0 to 15 leaves bg at its previous value, which is 0 on the first call.
	 */
	private void setUserTheme() {
		if (themeID == 0) {
			bg = bg1;
		} else if (themeID == 1) {
			bg = bg2;
		} else if (themeID == 2) {
			bg = bg3;
		} else if (themeID == 3) {
			bg = bg4;
		} else if (themeID == 4) {
			bg = bg5;
		} else if (themeID == 5) {
			bg = bg6;
		} else if (themeID == 6) {
			bg = bg7;
		} else if (themeID == 7) {
			bg = bg8;
		} else if (themeID == 8) {
			bg = bg9;
		} else if (themeID == 9) {
			bg = bg10;
		} else if (themeID == 10) {
			bg = bg11;
		} else if (themeID == 11) {
			bg = bg12;
		} else if (themeID == 12) {
			bg = bg13;
		} else if (themeID == 13) {
			bg = bg14;
		} else if (themeID == 14) {
			bg = bg15;
		} else if (themeID == 15) {
			bg = bg16;
		}

		bgImage.setImageResource(bg);
		bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}

	/**
	 * allow layout picker
	 */
	private void setUpSpinnerForStyle() {

		// The stored style index is selected before the listener is attached; rows come from
		// MyCustomAdapter using styles and styleimages.
		style_spinner = (Spinner) findViewById(R.id.spinnerstyle);
		int style_flag = sP.getInt("style", 0);

		// Application of the Array to the Spinner

		MyCustomAdapter customAdapter = new MyCustomAdapter(Settings.this,
				R.layout.rowstyle, styles, styleimages, "style");

		style_spinner.setAdapter(customAdapter);

		style_spinner.setSelection(style_flag);
		style_spinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						// The position argument is replaced by the spinner's current selection;
						// Android also calls this once when the spinner is first laid out, so the
						// stored style is then written back unchanged.
						position = style_spinner.getSelectedItemPosition();
						savePreferences("style", position);

						// change color to make it more obvious
						try {
							((RelativeLayout) view).setBackgroundColor(Color.TRANSPARENT);
						} catch (Exception e) {
							// The cast throws if the row view is not a RelativeLayout; the error
							// is only logged, and the style has already been saved.
							Log.e("kulanaerror", e.getMessage());
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						// do nothing
					}
				});

	}



	/**
	 * Thumbnails indexed by theme id, used for the theme preview in onCreate; index 15 repeats the
	 * bg3 thumbnail.
	 */
	Integer[] image = { R.drawable.bg_thumb, R.drawable.bg2_thumb,
			R.drawable.bg3_thumb, R.drawable.bg4_thumb, R.drawable.bg5_thumb,
			R.drawable.bg6_thumb, R.drawable.bg7_thumb, R.drawable.bg8_thumb,
			R.drawable.bg9_thumb, R.drawable.bg10_thumb, R.drawable.bg11_thumb,
			R.drawable.bg12_thumb, R.drawable.bg13_thumb, R.drawable.bg14_thumb,
			R.drawable.bg15_thumb, R.drawable.bg3_thumb, };

	/**
	 * Full-size backgrounds indexed by grid position, passed to CustomGrid and used by the
	 * purchase listener; index 15 reuses bg3, as bg16 does in setImgReferences.
	 */
	int[] imageId = { R.drawable.bg, R.drawable.bg2, R.drawable.bg3,
			R.drawable.bg4, R.drawable.bg5, R.drawable.bg6, R.drawable.bg7,
			R.drawable.bg8, R.drawable.bg9, R.drawable.bg10, R.drawable.bg11,
			R.drawable.bg12, R.drawable.bg13, R.drawable.bg14, R.drawable.bg15,
			R.drawable.bg3, };

	// Styles
	Integer[] styleimages = { R.drawable.modern, R.drawable.classic };

	/**
	 * method to set a Listener to the dialog
	 */

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		// Stores the picked date in mYear, mMonth and mDay and in mCalendar, with the month
		// zero-based, then updateDisplay formats and persists it.
		@Override
		public void onDateSet(DatePicker view, int year, int month,
				int dayOfMonth) {

			mYear = year;
			mMonth = month;
			mDay = dayOfMonth;

			mCalendar.set(Calendar.YEAR, mYear);
			mCalendar.set(Calendar.MONTH, mMonth);
			mCalendar.set(Calendar.DATE, mDay);

			updateDisplay();

		}
	};

	// TimePicker
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hour, int minute) {
			// Only hour and minute change, so the date already in mCalendar is kept.
			mCalendar.set(Calendar.HOUR_OF_DAY, hour);
			mCalendar.set(Calendar.MINUTE, minute);

			int ampm = mCalendar.get(Calendar.AM_PM);
			mCalendar.set(Calendar.AM_PM, ampm);

			// updateTime stores the display string, while the raw 24-hour values go under hour and
			// minute, for example 17 and 5 for 5:05 PM.
			updateTime(hour, minute);
			savePreferences("hour", hour);
			savePreferences("minute", minute);

		}
	};

	/**
	 * Binds the billing service directly and also starts IabHelper setup; inventory and purchase
	 * outcomes arrive through mGotInventoryListener and mPurchaseFinishedListener, which this
	 * method creates.
	 */
	private void setupInAppBilling() {

		// Initialize Pay API
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
			}
		};
		Intent serviceIntent = new Intent(
				"com.android.vending.billing.InAppBillingService.BIND");
		// setPackage limits the bind to the Play Store package, so no other app can answer this
		// action.
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

		mHelper = new IabHelper(this, base64EncodedPublicKey);

		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

			@Override
			public void onIabSetupFinished(IabResult result) {

				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Log.d("--", "Problem setting up In-app Billing: " + result);
				} else {
					Log.d("----", "In-app Billing is set up OK" + result);
				}
				// queryInventory only builds mGotInventoryListener, so it must run before
				// queryInventoryAsync receives that listener; false asks for ownership without
				// product details.
				queryInventory();

				mHelper.queryInventoryAsync(false, mGotInventoryListener);
				mHelper.enableDebugLogging(true, "INAPPBILLING");
			}
		});

		mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

			public void onIabPurchaseFinished(IabResult result,
					Purchase purchase) {
				// Response 7 is handled as an item already owned and is checked before isFailure,
				// so it gets the already-paid message instead of only a log line.
				if (result.getResponse() == 7) {
					showMsgAlreadyPaid();
				} else if (result.isFailure()) {
					Log.d("--", "Error purchasing: " + result);
				} else if (purchase != null) {

					// Each branch acts only when result.isSuccess(); for a background, saveBG
					// stores its position as the theme and sets its flag.
					if (purchase.getSku().equals(skuremoveads)) {
						if (result.isSuccess()) {
							savePreferences("purchased2017", true);
							adView.setVisibility(View.GONE);
							relnoads.setVisibility(View.GONE);
							Toast.makeText(getApplicationContext(),
									"Thank you. All ads are now removed.",
									Toast.LENGTH_SHORT).show();
						}
					
					} else if (purchase.getSku().equals(skupremium)) {
						if (result.isSuccess()) {
							savePreferences("hasPremium", true);
							savePreferences("purchased2017", true);
							adView.setVisibility(View.GONE);
							buyPremium.setText(getResources().getString(R.string.activated));
							buyPremium.setEnabled(false);
							relnoads.setVisibility(View.GONE);
							Toast.makeText(getApplicationContext(),
									getResources().getString(R.string.thankyoupurchasePremium),
									Toast.LENGTH_SHORT).show();
						}
						
					} else if (purchase.getSku().equals(skubg7)) {
						if (result.isSuccess()) {
							saveBG(imageId[6], 6, bgpurchasedList[6]);
						}
					} else if (purchase.getSku().equals(skubg8)) {
						if (result.isSuccess()) {
							saveBG(imageId[7], 7, bgpurchasedList[7]);
						}
					} else if (purchase.getSku().equals(skubg9)) {
						if (result.isSuccess()) {
							saveBG(imageId[8], 8, bgpurchasedList[8]);
						}
					} else if (purchase.getSku().equals(skubg10)) {
						if (result.isSuccess()) {
							saveBG(imageId[9], 9, bgpurchasedList[9]);
						}
					} else if (purchase.getSku().equals(skubg11)) {
						if (result.isSuccess()) {
							saveBG(imageId[10], 10, bgpurchasedList[10]);
						}

					} else if (purchase.getSku().equals(skubg12)) {
						if (result.isSuccess()) {
							saveBG(imageId[11], 11, bgpurchasedList[11]);
						}
					} else if (purchase.getSku().equals(skubg13)) {
						if (result.isSuccess()) {
							saveBG(imageId[12], 12, bgpurchasedList[12]);
						}
					} else if (purchase.getSku().equals(skubg14)) {
						if (result.isSuccess()) {
							saveBG(imageId[13], 13, bgpurchasedList[13]);
						}
					} else if (purchase.getSku().equals(skubg15)) {
						if (result.isSuccess()) {
							saveBG(imageId[14], 14, bgpurchasedList[14]);
						}

					}
					// After any successful purchase, ownedItems is rebuilt from the flags and the
					// theme label and image are refreshed from the stored theme, which saveBG may
					// have just committed.
					updateOwnedItems();
					int theme = sP.getInt("theme", 0);
					themeName.setText(themes[theme]);
					themeImg.setImageResource(imageId[theme]);
				}
			}

		};

	}

	/**
	 * Shows the bought background, makes its position the current theme and sets its purchase
	 * flag, all committed at once so the refresh that follows in the purchase listener reads them.
	 */
	private void saveBG(int image, int position, String bgpurchasedList) {
		Log.d("kulanadebugx", "purchased " + bgpurchasedList);
		bgImage.setImageResource(image);
		bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		savePreferences("theme", position);
		savePreferences(bgpurchasedList, true);
		showMsgPaidBG();
	}

	/**
	 * The dialog starts at mHour and mMin, the clock time taken in onCreate, and uses a 12-hour
	 * clock because the last argument is false.
	 */
	private void showTimePicker(View view) {
		mTimePickerDialog = new TimePickerDialog(view.getContext(),
				R.style.TimeDialogTheme1, mTimeSetListener, mHour, mMin, false);
		mTimePickerDialog.setCancelable(true);

		mTimePickerDialog.show();
	}

	/**
	 * Stored months run from 1 to 12 while DatePickerDialog expects 0 to 11, hence month - 1: a
	 * stored 12 opens on December.
	 */
	private void showDatePicker(View view) {
		mDatePickerDialog = new DatePickerDialog(view.getContext(),
				R.style.DateDialogTheme1, mDateSetListener, year, month - 1,
				day);
		mDatePickerDialog.setCancelable(true);

		mDatePickerDialog.show();
	}

	// formatting display and calling save method
	private void updateDisplay() {

		// mCalendar holds the zero-based month, so the stored month adds 1 to match the 1-to-12
		// values read in onCreate; the date text is stored exactly as shown.
		String strDate = dateFormat.format(mCalendar.getTime());
		eventdateTV.setText(strDate);
		int month = mCalendar.get(Calendar.MONTH) + 1; // months are zero-based
		String monthName = Misc.getMonthName(month);
		savePreferences("month", month);
		savePreferences("monthname", monthName);
		int year = mCalendar.get(Calendar.YEAR);
		savePreferences("year", year);
		int day = mCalendar.get(Calendar.DATE);
		savePreferences("day", day);

		savePreferences("eventDate", eventdateTV.getText().toString());
	}

	/**
	 * Converts a 24-hour value to a 12-hour label: 17:05 gives 5:05 PM, 0:30 gives 12:30 AM, 12:00
	 * gives 12:00 PM and 9:07 gives 9:07 AM, with minutes padded to two digits. The string is
	 * shown and stored under timeStr for onCreate to display.
	 */
	private void updateTime(int hours, int mins) {

		String timeSet = "";
		if (hours > 12) {
			hours -= 12;
			timeSet = "PM";
		} else if (hours == 0) {
			hours += 12;
			timeSet = "AM";
		} else if (hours == 12) {
			timeSet = "PM";
		} else {
			timeSet = "AM";
		}

		String min = "";
		if (mins < 10) {
			min = "0" + mins;
		} else {
			min = String.valueOf(mins);
		}

		String timeStr = hours + ":" + min + " " + timeSet;
		eventtimeTV.setText(timeStr);
		savePreferences("timeStr", timeStr);
	}

	/**
	 * Each overload writes one key and commits synchronously, so a read right after it sees the
	 * new value; the argument type picks the overload and stored type, which must match the getter
	 * used when reading.
	 */
	private void savePreferences(String key, String value) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	private void savePreferences(String key, boolean value) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	private void savePreferences(String key, int value) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * Fills bg1 to bg16 for setUserTheme; bg16 points at the bg3 drawable, like the last entries
	 * of image and imageId.
	 */
	public void setImgReferences() {
		bg1 = R.drawable.bg;
		bg2 = R.drawable.bg2;
		bg3 = R.drawable.bg3;
		bg4 = R.drawable.bg4;
		bg5 = R.drawable.bg5;
		bg6 = R.drawable.bg6;
		bg7 = R.drawable.bg7;
		bg8 = R.drawable.bg8;
		bg9 = R.drawable.bg9;
		bg10 = R.drawable.bg10;
		bg11 = R.drawable.bg11;
		bg12 = R.drawable.bg12;
		bg13 = R.drawable.bg13;
		bg14 = R.drawable.bg14;
		bg15 = R.drawable.bg15;
		bg16 = R.drawable.bg3;
	}

	/**
	 * Writes the six unit flags, the only settings not saved as they change; it runs from the save
	 * button and from Back.
	 */
	public void saveData() {
		savePreferences("showYears", bshowYears);
		savePreferences("showMonths", bshowMonths);
		savePreferences("showDays", bshowDays);
		savePreferences("showHours", bshowHours);
		savePreferences("showMins", bshowMins);
		savePreferences("showSecs", bshowSecs);
	}

	public void showMsgAlreadyPaid() {
		Toast.makeText(
				getApplicationContext(),
				"Thank you. You already paid for this background. You can use it now.",
				Toast.LENGTH_SHORT).show();

	}

	public void showMsgPaidBG() {
		Toast.makeText(getApplicationContext(),
				"Thank you. You can use this background now.",
				Toast.LENGTH_SHORT).show();
	}

	// pass value to dim value of device
	@SuppressWarnings("deprecation")
	public int getDeviceWidth() {
		// Reads full display metrics in pixels through the window manager; showThemes and both
		// input dialogs size themselves from this and getDeviceHeight.
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	public int getDeviceHeight() {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}

	// Use this to pop up a dialog box for entering a name
	public void showDialog() {
		// Uses the same layout and sizing as showPhraseDialog but edits the name, with fixed Save
		// and Cancel labels and the layout's own title; Save stores the text under name even when
		// empty.
		View promptsView = LayoutInflater.from(context).inflate(
				R.layout.user_input_dialog_box, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context, R.style.Dialog1);

		// set user_input_dialog_box to alertDialog builder
		alertDialogBuilder.setView(promptsView);

		final EditText userInput = (EditText) promptsView
				.findViewById(R.id.userInputDialog);
		userInput.setText(name);

		// set dialog message
		alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton("Save",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// get user input and set it to result
								name = userInput.getText().toString();
								nameTV.setText(name);
								savePreferences("name", name);
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
		int height = (int) (getDeviceHeight() / 2.5);
		alertDialog.getWindow().setLayout(getDeviceWidth(), height);
		alertDialog.getWindow().setGravity(Gravity.CENTER);

	} // showDialog

	@Override
	public void onDestroy() {
		// The helper is disposed and then nulled, so a late onActivityResult skips purchase
		// handling.
		super.onDestroy();
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;
	}

	@Override
	public void onBackPressed() {
		// saveData runs before finishing so Back keeps checkbox changes; the billing service
		// binding made in setupInAppBilling is released here.
		saveData();
		if (mServiceConn != null)
			unbindService(mServiceConn);
		Settings.this.finish();
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The helper gets the first chance at results such as request 10001, and unhandled ones go
		// to super; while mHelper is null, nothing is passed on.
		if (mHelper != null)
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			}


	}

	/**
	 * Assigned in setupInAppBilling and unbound in onBackPressed.
	 */
	ServiceConnection mServiceConn;
	/**
	 * Assigned at the end of setupInAppBilling and handed to every launchPurchaseFlow call in this
	 * class.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;

	/**
	 * Starts a purchase with the same request code and extra string as the ads button; the
	 * inventory callback calls it for a theme tapped in the grid.
	 */
	public void buyItem(String sku) {
		mHelper.launchPurchaseFlow(Settings.this, sku, 10001,
				mPurchaseFinishedListener, "xmascountdown");
	}

	/**
	 * Builds an HTML invitation with a store link for this package and opens an email app through
	 * a blank mailto: address, so the user picks recipients; if no app handles ACTION_SENDTO, a
	 * toast says so.
	 */
	protected void sendEmail(String subject) {
		String appname = getResources().getString(R.string.app_name);
		String emailBody = "Hi, <br>I'm using this " + appname
				+ " and thought you might like it, too.<br><br>";

		emailBody += "Download " + appname + " for Android:"
				+ "<br> "
				+ Uri.parse("https://play.google.com/store/apps/details?id="
						+ context.getPackageName());

		// build the email 'intent'
		Intent it = new Intent(Intent.ACTION_SENDTO,Uri.parse("mailto:" + ""));
		// put the subject line
		it.putExtra(Intent.EXTRA_SUBJECT, subject);
		// put the email's actual body
		it.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailBody));
		// send the email
		try {
			startActivity(it);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(
					this,
					"There is no email client installed.",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Stays null until queryInventory creates it.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener;

	/**
	 * Only creates the inventory listener; nothing is queried until setupInAppBilling passes it to
	 * queryInventoryAsync. On success it sets the ad removal and premium flags, refreshes each
	 * background flag and may start a purchase, while a failed result changes nothing.
	 */
	private void queryInventory() {

		mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

			@Override
			public void onQueryInventoryFinished(IabResult result,
					Inventory inventory) {

				// has set app to paid for premium or removeads?
				if (!result.isFailure()) {

					if (inventory.hasPurchase(skuremoveads)) {
						savePreferences("purchased2017", true);
						adView.setVisibility(View.GONE);
						relnoads.setVisibility(View.GONE);
					}
					
					// Premium unlocks every background by setting all purchase flags through
					// setBGAccess before the per-item loop runs.
					if (inventory.hasPurchase(skupremium)) {
						savePreferences("hasPremium", true);
						savePreferences("purchased2017", true);
						adView.setVisibility(View.GONE);
						relnoads.setVisibility(View.GONE);
						buyPremium.setText(getResources().getString(R.string.activated));
						buyPremium.setEnabled(false);
						setBGAccess(true);
					}
					
					// Index 0 is skipped; updateInventory acts only on skus the inventory reports
					// as owned, so other entries leave stored flags alone.
					for (int i = 1; i < skus.length; i++) {
						String sku = skus[i];
						updateInventory(inventory, sku, i);
					}

					// When this instance came from a grid tap above position 5 and that position's
					// flag is still false, the purchase flow for skus[position + 1] starts on its
					// own once the inventory arrives.
					if (position != 99 && position > 5) {
						String sku = skus[position + 1];
						Log.d("kulanadebug", "trying to buy " + sku);
						if (!sP.getBoolean(bgpurchasedList[position], false))//false = not yet bought
							buyItem(sku);
					}
					

				}

			}

		};
	}

	/**
	 * Sets the ten background flags in memory and commits each to preferences; the one caller
	 * passes true.
	 */
	private void setBGAccess(boolean purchased) {
		bg7purchased = purchased;
		bg8purchased = purchased;
		bg9purchased = purchased;
		bg10purchased = purchased;
		bg11purchased = purchased;
		bg12purchased = purchased;
		bg13purchased = purchased;
		bg14purchased = purchased;
		bg15purchased = purchased;
		bg16purchased = purchased;
		
		savePreferences("bg7purchased", purchased);
		savePreferences("bg8purchased", purchased);
		savePreferences("bg9purchased", purchased);
		savePreferences("bg10purchased", purchased);
		savePreferences("bg11purchased", purchased);
		savePreferences("bg12purchased", purchased);
		savePreferences("bg13purchased", purchased);
		savePreferences("bg14purchased", purchased);
		savePreferences("bg15purchased", purchased);
		savePreferences("bg16purchased", purchased);
	
	}

	/**
	 * For an owned sku, purchase state 0 counts as purchased: its flag at bgpurchasedList[i - 1]
	 * becomes true and i joins ownedItems, while any other state clears both. Skus not in the
	 * inventory are left untouched.
	 */
	public void updateInventory(Inventory inventory, String sku, int i) {

		if (inventory.hasPurchase(sku)) {

			// Check if purchase was successful.
			if (inventory.getPurchase(sku).getPurchaseState() == 0) {
				// purchase was good.
				savePreferences(bgpurchasedList[i - 1], true);
				Log.d("kulanadebugBGs", "sku " + sku + " at postion " + i
						+ "+ OWNED");
				if (!ownedItems.contains(i)) {
					ownedItems.add(i);
				}

			} else {
				savePreferences(bgpurchasedList[i - 1], false);
				if (ownedItems.contains(i)) {
					ownedItems.removeElement(i);
				}
			}
			savePreferences("bg6purchased", false);
		}
	}

	/**
	 * Brings indexes 1 to 14 of ownedItems in line with their stored flags, adding or removing
	 * each one; index 0 is never checked, and contains is checked first so no index is added
	 * twice.
	 */
	public void updateOwnedItems() {
		// sync ownedItems with the stored purchase flags
		for (int i = 1; i < bgpurchasedList.length; i++) {
			if (!sP.getBoolean(bgpurchasedList[i], false)) {
				if (ownedItems.contains(i)) {
					ownedItems.removeElement(i);
				}
			} else {
				if (!ownedItems.contains(i)) {
					ownedItems.add(i);
				}
			}
		}
	}

	/**
	 * Spinner adapter that draws the same custom row for the closed spinner and its drop-down
	 * list; the type string decides whether the icon is set.
	 */
	public class MyCustomAdapter extends ArrayAdapter<String> {

		private final Integer[] image;
		private final String[] values;
		private final int textViewResourceId;
		private final String type;

		public MyCustomAdapter(Context context, int textViewResourceId,
				String[] objects, Integer[] image, String type) {
			super(context, textViewResourceId, objects);
			this.values = objects;
			this.type = type;
			this.image = image;
			this.textViewResourceId = textViewResourceId;
		}

		@Override
		public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
			return getCustomView(position, cnvtView, prnt);
		}

		@Override
		public View getView(int pos, View cnvtView, ViewGroup prnt) {
			return getCustomView(pos, cnvtView, prnt);
		}

		public View getCustomView(int position, View convertView,
				ViewGroup parent) {

			// A new row is inflated on every call and convertView is not reused; the row layout
			// must contain themename and icon views.
			LayoutInflater inflater = getLayoutInflater();
			View mySpinner = inflater.inflate(textViewResourceId, parent,
					false);

			TextView main_text = (TextView) mySpinner
					.findViewById(R.id.themename);
			main_text.setText(values[position]);

			ImageView left_icon = (ImageView) mySpinner.findViewById(R.id.icon);

			// Only the "style" type sets the icon, from image at the same position, so image needs
			// at least as many entries as values.
			if (type.equals("style")) { // if there is one ImageView with
										// multiple images
				left_icon.setImageResource(image[position]);
			}

			return mySpinner;
		}

	}
}
