/*
 * Robolectric tests for the Settings screen, driven through its real views and dialogs. open
 * builds the activity and then idles the main looper; tap clicks a view and idles, so posted
 * listener work has finished before the checks. The tests cover text dialogs, the date and time
 * pickers, the colour picker, the style spinner, the unit checkbox rules, the theme grid with free
 * and paid cells, purchase results fed straight to the listener, and the invite button.
 */
package fenvedex.tools.xmascountdown;

import static fenvedex.tools.xmascountdown.MainActivityTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import fenvedex.tools.xmascountdown.helpers.IabResult;
import fenvedex.tools.xmascountdown.helpers.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    static Settings open(Intent intent) {
        // The intent may be null for a plain start, or the one Settings itself started to reload
        // the screen.
        Settings s = Robolectric.buildActivity(Settings.class, intent).setup().get();
        idle();
        return s;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(Settings s, int id) {
        s.findViewById(id).performClick();
        idle();
    }

    static void typeAndSave(Settings s, int button, String text) {
        tap(s, button);
        // The newest dialog is taken to be the text-entry dialog that the tapped button opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.userInputDialog)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static boolean checked(Settings s, int id) {
        return ((CheckBox) s.findViewById(id)).isChecked();
    }

    @Test
    public void nameAndPhraseDialogsStoreWhatWasTypedAndSaveShowsThem() {
        Settings s = open(null);
        typeAndSave(s, R.id.edit, "The Millers");
        typeAndSave(s, R.id.editphrase, "until we meet");
        assertEquals("The Millers", prefs().getString("name", ""));
        assertEquals("until we meet", prefs().getString("cdphrase", ""));
        assertEquals("until we meet", ((TextView) s.findViewById(R.id.phrase2)).getText().toString());

        // Save starts MainActivity. Building it from that intent shows the stored name reaches the
        // main screen.
        tap(s, R.id.save);
        Intent main = shadowOf(s).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity m = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals("The Millers", MainActivityTest.text(m, R.id.name));
    }

    @Test
    public void datePickerOpensOnTheStoredDateAndStoresThePickedOne() {
        Settings s = open(null);
        tap(s, R.id.date1);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months run from 0, so 11 is December, which is stored as month 12.
        assertEquals(11, dialog.getDatePicker().getMonth()); // December, the default month 12
        assertEquals(25, dialog.getDatePicker().getDayOfMonth());

        // Month 0 is January. The stored month is 1, and the date string pads to 01/06/2027 in
        // MM/dd/yyyy form.
        dialog.updateDate(2027, 0, 6);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2027, prefs().getInt("year", 0));
        assertEquals(1, prefs().getInt("month", 0));
        assertEquals(6, prefs().getInt("day", 0));
        assertEquals("January", prefs().getString("monthname", ""));
        assertEquals("01/06/2027", prefs().getString("eventDate", ""));
    }

    @Test
    public void timePickerStoresHourMinuteAndTwelveHourText() {
        Settings s = open(null);
        // Each time maps to a 12-hour text: 17:05 gives 5:05 PM, while 0 and 12 both show as 12,
        // with AM for midnight and PM for noon.
        int[][] times = { { 17, 5 }, { 0, 7 }, { 12, 30 } };
        String[] texts = { "5:05 PM", "12:07 AM", "12:30 PM" };
        for (int i = 0; i < times.length; i++) {
            tap(s, R.id.time1);
            TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
            dialog.updateTime(times[i][0], times[i][1]);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(times[i][0], prefs().getInt("hour", -1));
            assertEquals(times[i][1], prefs().getInt("minute", -1));
            assertEquals(texts[i], prefs().getString("timeStr", ""));
        }
    }

    @Test
    public void colourPickerAndStyleSpinnerStoreTheirChoice() {
        Settings s = open(null);
        tap(s, R.id.pick);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Color.YELLOW, prefs().getInt("tColor", 0));

        ((Spinner) s.findViewById(R.id.spinnerstyle)).setSelection(1);
        // The spinner's listener runs on the looper, so it has to idle before the stored style is
        // read.
        idle();
        assertEquals(1, prefs().getInt("style", 0));
    }

    @Test
    public void unitCheckBoxesFollowTheirRulesAndAreStoredOnSaveOrBack() {
        Settings s = open(null);
        // Unticking days also unticks months, but nothing is written until save.
        tap(s, R.id.cbdays);
        assertFalse(checked(s, R.id.cbmonths));
        assertFalse(prefs().contains("showDays"));
        tap(s, R.id.save);
        assertFalse(prefs().getBoolean("showDays", true));
        assertFalse(prefs().getBoolean("showMonths", true));

        // Clearing preferences gives the second screen the default ticks again.
        prefs().edit().clear().commit();
        s = open(null);
        // Unticking hours while days are shown also clears minutes and seconds, and ticking hours
        // again brings both back.
        tap(s, R.id.cbhours); // with days shown, minutes and seconds go too
        assertFalse(checked(s, R.id.cbmins));
        assertFalse(checked(s, R.id.cbsecs));
        tap(s, R.id.cbhours); // and come back with hours
        assertTrue(checked(s, R.id.cbmins) && checked(s, R.id.cbsecs));
        tap(s, R.id.cbhours);
        // With years shown, ticking seconds ticks again every unit between years and seconds.
        tap(s, R.id.cbsecs); // with years shown, seconds bring back the units between
        assertTrue(checked(s, R.id.cbyears) && checked(s, R.id.cbhours) && checked(s, R.id.cbmins));
        // Back stores the units just as save does.
        s.onBackPressed();
        assertTrue(prefs().getBoolean("showHours", false) && prefs().getBoolean("showSecs", false));
    }

    @Test
    public void freeThemeIsStoredAtOnceAndPaidOneStartsAPurchaseThatEndsUnpaid() {
        Settings s = open(null);
        tap(s, R.id.reltheme);
        GridView grid = s.findViewById(R.id.grid);
        // Cell 8 is a paid theme not yet owned, so it carries the "to buy" line, while cell 2 is
        // free and shows its name alone.
        String paidCell = ((TextView) grid.getAdapter().getView(8, null, grid).findViewById(R.id.grid_text)).getText().toString();
        String freeCell = ((TextView) grid.getAdapter().getView(2, null, grid).findViewById(R.id.grid_text)).getText().toString();
        assertTrue(paidCell.endsWith(s.getString(R.string.tobuy)));
        assertEquals("Stars", freeCell);

        // A free theme is stored at once, and the screen restarts itself with the chosen position
        // as an extra.
        grid.performItemClick(null, 2, 2);
        assertEquals(2, prefs().getInt("theme", 0));
        Intent reload = shadowOf(s).getNextStartedActivity();
        assertEquals(2, reload.getIntExtra("position", 99));

        s = open(null);
        tap(s, R.id.reltheme);
        ((GridView) s.findViewById(R.id.grid)).performItemClick(null, 8, 8);
        assertEquals(2, prefs().getInt("theme", 0));
        // Reopening from the intent the purchase started must leave the theme unpaid and unchanged
        // at 2. Cell 8's flag is named bg9purchased.
        open(shadowOf(s).getNextStartedActivity());
        assertFalse(prefs().getBoolean("bg9purchased", false));
        assertEquals(2, prefs().getInt("theme", 0));
    }

    @Test
    public void buyingAdRemovalOrPremiumEndsUnpaid() {
        Settings s = open(null);
        tap(s, R.id.buyButton);
        tap(s, R.id.buyButtonPrem);
        // Both purchases end unpaid here, so the flags stay false and the ad and no-ads panel stay
        // visible.
        assertFalse(prefs().getBoolean("purchased2017", false));
        assertFalse(prefs().getBoolean("hasPremium", false));
        assertEquals(View.VISIBLE, s.findViewById(R.id.adView).getVisibility());
        assertEquals(View.VISIBLE, s.findViewById(R.id.relnoads).getVisibility());
    }

    @Test
    public void paidResultsStoreTheirFlags() {
        Settings s = open(null);
        // The listener treats a result with code 0 as a success, as the flags stored below show.
        IabResult paid = new IabResult(0, "paid in a test");
        // Feeding results straight to the listener skips the purchase flow. Each product sets its
        // own flag.
        s.mPurchaseFinishedListener.onIabPurchaseFinished(paid, new Purchase("removeads2017", 0));
        assertTrue(prefs().getBoolean("purchased2017", false));
        assertEquals(View.GONE, s.findViewById(R.id.relnoads).getVisibility());

        s.mPurchaseFinishedListener.onIabPurchaseFinished(paid, new Purchase("premium", 0));
        assertTrue(prefs().getBoolean("hasPremium", false));
        assertEquals(s.getString(R.string.activated), ((TextView) s.findViewById(R.id.buyButtonPrem)).getText().toString());

        s.mPurchaseFinishedListener.onIabPurchaseFinished(paid, new Purchase("bgclock", 0));
        assertTrue(prefs().getBoolean("bg15purchased", false));
        // "bgclock" sets bg15purchased and selects theme 14, the same 0-based versus 1-based
        // offset the background names use.
        assertEquals(14, prefs().getInt("theme", 0));
        TextView themeName = s.findViewById(R.id.reltheme).findViewById(R.id.themename);
        assertEquals("Clock", themeName.getText().toString());
    }

    @Test
    public void inviteOpensMailOrToastsWithoutMailApp() {
        Settings s = open(null);
        tap(s, R.id.inviteBtn);
        Intent mail = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        // checkActivities(true) makes Robolectric refuse an intent that no activity can handle, so
        // the second tap takes the no-mail-client toast path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(s, R.id.inviteBtn);
        assertEquals("There is no email client installed.", ShadowToast.getTextOfLatestToast());
    }
}
