/*
 * Robolectric tests for the main countdown screen. Each test stores its event fields and style in
 * the default preferences, fixes the Joda clock at NOW and builds MainActivity, then reads the
 * shown views. They cover the countdown in both styles, the live ticking and the timer thread's
 * lifetime, the default event, past events, ads, sharing through a FileProvider with and without
 * storage permission, snowfall, navigation buttons, the Info screen, the rate prompt and the menu.
 * The helpers prefs, text, fixExternalStorage and assertShared are reused by the other test
 * classes.
 */
package fenvedex.tools.xmascountdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import hotchemi.android.rate.AppRate;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A fixed instant, 1 December 2026 at 10:00 local time, so every expected count is the same on
     * each run.
     */
    static final long NOW = new LocalDateTime(2026, 12, 1, 10, 0, 0).toDateTime().getMillis();

    @After
    public void resetClock() {
        // Puts the Joda clock back on system time, so the fixed instant cannot leak into a later
        // test.
        DateTimeUtils.setCurrentMillisSystem();
    }

    static SharedPreferences prefs() {
        // The application's default preferences, which is the store the activities read.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Stores an event, fixes the clock at NOW and starts the app. */
    static MainActivity start(LocalDateTime event, int style) {
        return launch(event, style).get();
    }

    /**
     * The clock is fixed before the activity is built, so its first countdown is measured from
     * NOW. month is stored as getMonthOfYear, which runs 1..12. setup runs create, start and
     * resume.
     */
    static ActivityController<MainActivity> launch(LocalDateTime event, int style) {
        DateTimeUtils.setCurrentMillisFixed(NOW);
        prefs().edit().putInt("year", event.getYear()).putInt("month", event.getMonthOfYear())
                .putInt("day", event.getDayOfMonth()).putInt("hour", event.getHourOfDay())
                .putInt("minute", event.getMinuteOfHour()).putInt("style", style).commit();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void modernCountdownShowsTimeLeftWithThemeAndAds() {
        prefs().edit().putString("name", "Family").putInt("theme", 3).commit();
        // Adding exactly 1 month, 3 days, 5 hours and 7 minutes to NOW must show those four
        // numbers, with 0 seconds.
        MainActivity a = start(new LocalDateTime(NOW).plusMonths(1).plusDays(3).plusHours(5).plusMinutes(7), 0);
        assertEquals("1", text(a, R.id.tvmonths));
        assertEquals("3", text(a, R.id.tvdays));
        assertEquals("5", text(a, R.id.tvhours));
        assertEquals("7", text(a, R.id.tvmins));
        assertEquals("0", text(a, R.id.tvsecs));
        assertEquals("Family", text(a, R.id.name));
        assertEquals(a.getString(R.string.cdphrase), text(a, R.id.until));
        // Style 0 uses the table layout, so the classic container is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.relcountdown).getVisibility());
        // Theme 3 maps to bg4 because the background array is indexed from 0.
        assertEquals(R.drawable.bg4, shadowOf(a.bgImage.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, a.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void classicCountdownRollsHiddenUnitsIntoTheNextOne() {
        prefs().edit().putBoolean("showMonths", false).putBoolean("showSecs", false)
                .putString("cdphrase", "until the party").putInt("tColor", 0xffff0000).commit();
        // Forty days from 1 December reach 10 January. With months hidden they are not split into
        // "1 month" and "9 days", so days shows 40. A single hour is written in the singular.
        MainActivity a = start(new LocalDateTime(NOW).plusDays(40).plusHours(1), 1);
        assertEquals("40 days", text(a, R.id.days));
        assertEquals("1 hour", text(a, R.id.hours));
        assertEquals(View.GONE, a.findViewById(R.id.months).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.seconds).getVisibility());
        // Style 1 is the classic layout, so the table used by style 0 is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.tablecountdown).getVisibility());
        assertEquals("until the party", text(a, R.id.until));
        assertEquals(0xffff0000, ((TextView) a.findViewById(R.id.days)).getCurrentTextColor());
    }

    @Test
    public void countdownTicksEverySecond() throws InterruptedException {
        MainActivity a = start(new LocalDateTime(NOW).plusDays(2), 0);
        assertEquals("0", text(a, R.id.tvsecs));
        // Moving the clock one second on makes the time left 1 day, 23 hours, 59 minutes and 59
        // seconds, so the seconds field should read 59.
        DateTimeUtils.setCurrentMillisFixed(NOW + 1000);
        Thread.sleep(2200); // the timer thread sleeps 1 s before each tick
        // The timer's display update is posted to the main looper, which runs only when idled
        // here.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("59", text(a, R.id.tvsecs));
    }

    @Test
    public void oneTimerStopsWithTheScreenAndAReturnShowsWhatChanged() throws InterruptedException {
        // A snapshot of the live threads, so that only threads started by this launch are counted
        // afterwards.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<MainActivity> c = launch(new LocalDateTime(NOW).plusDays(2), 0);
        List<Thread> timers = new ArrayList<>(Thread.getAllStackTraces().keySet());
        // Keeps only new threads whose class is nested in MainActivity. Exactly one must remain,
        // so a second timer started during resume would fail the test.
        timers.removeIf(t -> before.contains(t) || t.getClass().getEnclosingClass() != MainActivity.class);
        assertEquals(1, timers.size());
        c.pause().stop();
        // Waits up to 2 seconds for the timer to end after stop.
        timers.get(0).join(2000);
        assertFalse(timers.get(0).isAlive());

        // The preferences change while the screen is stopped, so the restart path has to read them
        // again to show the new name.
        prefs().edit().putString("name", "The Smiths").commit();
        c.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The Smiths", text(c.get(), R.id.name));
    }

    @Test
    public void freshInstallCountsToTheNextChristmas() {
        // 28 December 2026 is past this year's Christmas, so with no stored event the target is 25
        // December 2027. Eleven months lead to 28 November 2027; the assertion of 26 days shows
        // the rest to the event falls short of the 27th full day.
        DateTimeUtils.setCurrentMillisFixed(new LocalDateTime(2026, 12, 28, 10, 0).toDateTime().getMillis());
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("11", text(a, R.id.tvmonths));
        assertEquals("26", text(a, R.id.tvdays));
        Settings s = Robolectric.buildActivity(Settings.class).setup().get();
        // Settings shows the same default in MM/dd/yyyy form.
        assertEquals("12/25/2027", text(s, R.id.eventdatefield1));
    }

    @Test
    public void pastEventHidesCountdownPhraseAndShare() {
        MainActivity a = start(new LocalDateTime(NOW).minusDays(1), 0);
        // The counter is made INVISIBLE, which keeps its space in the layout, while the phrase and
        // the share button are GONE.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.relstylecontainer).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.until).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.share).getVisibility());
    }

    @Test
    public void purchasedAppHidesTheBannerOnEveryScreen() {
        prefs().edit().putBoolean("purchased2017", true).commit();
        MainActivity a = start(new LocalDateTime(NOW).plusDays(2), 0);
        assertEquals(View.GONE, a.findViewById(R.id.adView).getVisibility());
        Settings s = Robolectric.buildActivity(Settings.class).setup().get();
        // In Settings the no-ads panel is hidden too, as Misc.showAds does when it is asked to
        // hide the panel.
        assertEquals(View.GONE, s.findViewById(R.id.relnoads).getVisibility());
        for (Class<? extends android.app.Activity> screen : List.of(Settings.class, QuoteActivity.class, SantaActivity.class)) {
            android.app.Activity shown = Robolectric.buildActivity(screen).setup().get();
            assertEquals(View.GONE, shown.findViewById(R.id.adView).getVisibility());
        }
    }

    /**
     * FileProvider keeps the storage root it first saw for the whole process, as an app's storage
     * root never moves; Robolectric gives each test a new one, so the share tests keep one fixed.
     */
    static void fixExternalStorage() {
        // A path under the build's target directory that stays the same across tests.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("target", "external-storage").toAbsolutePath());
    }

    /** Checks that a chooser for ACTION_SEND with a FileProvider URI of a written JPEG was started. */
    static void assertShared(android.app.Activity a) {
        // getNextStartedActivity removes the intent from Robolectric's queue, so each call sees
        // the next one.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("fenvedex.tools.xmascountdown.provider", uri.getAuthority());
        // The URI's last segment is looked up as a file in the xmascountdown folder of external
        // storage. The file must exist with data in it and end in .jpg.
        File file = new File(new File(Environment.getExternalStorageDirectory(), "xmascountdown"),
                uri.getLastPathSegment());
        assertTrue(file.getName().endsWith(".jpg") && file.length() > 0);
    }

    @Test
    public void shareWithPermissionWritesPictureAndOpensChooser() {
        fixExternalStorage();
        // Both storage permissions are granted up front, so the tap shares straight away without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<MainActivity> c = launch(new LocalDateTime(NOW).plusDays(2), 0);
        MainActivity a = c.get();
        a.findViewById(R.id.share).performClick();
        assertShared(a);
        // Kept before resume, so the check reads the dialog that was showing during the share.
        ProgressDialog wait = a.shareWaitDialog;
        // Pausing and resuming stands for leaving to the chooser and coming back, after which the
        // waiting dialog must be gone.
        c.pause().resume(); // back from the chooser
        assertFalse(wait.isShowing());

        int sdk = Build.VERSION.SDK_INT;
        // Repeats the share with the reported platform level at 24. The finally block restores the
        // real level so later tests are not affected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 24); // Android 7.0
        try {
            a.findViewById(R.id.share).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertShared(a);
    }

    @Test
    public void shareWithoutPermissionAsksThenSharesOrToasts() {
        fixExternalStorage();
        MainActivity a = start(new LocalDateTime(NOW).plusDays(2), 0);
        a.findViewById(R.id.share).performClick();
        // 78 is MainActivity's request code; QuoteActivity uses 77, and results are matched by
        // code.
        assertEquals(78, shadowOf(a).getLastRequestedPermission().requestCode);
        // Robolectric records the permission request as a started activity, so it is removed first
        // to leave the chooser as the next intent.
        shadowOf(a).getNextStartedActivity(); // the permission request itself

        String[] perms = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
        // A denial must give a toast and start nothing.
        a.onRequestPermissionsResult(78, perms, new int[] { PackageManager.PERMISSION_DENIED });
        assertEquals("You can't use this feature without granting permission!", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(a).getNextStartedActivity());

        // The same request code with a grant must go on to share.
        a.onRequestPermissionsResult(78, perms, new int[] { PackageManager.PERMISSION_GRANTED });
        assertShared(a);
    }

    @Test
    public void snowButtonStartsAndStopsSnowfall() {
        MainActivity a = start(new LocalDateTime(NOW).plusDays(2), 0);
        ViewGroup content = a.findViewById(android.R.id.content);
        View snow = a.findViewById(R.id.snow);
        int children = content.getChildCount();
        int width = snow.getLayoutParams().width;

        snow.performClick();
        // Two seconds of main-looper time allow the snowfall to add its three views to the content
        // root.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(children + 3, content.getChildCount());
        // Starting scales the button width by 1.2 with truncation, for example 99 becomes 118.
        assertEquals((int) (width * 1.2), snow.getLayoutParams().width);

        snow.performClick();
        assertEquals(children, content.getChildCount());
        // Stopping divides by 1.2 and truncates again, so 118 becomes 98, not 99. The expected
        // value repeats both truncations.
        assertEquals((int) ((int) (width * 1.2) / 1.2), snow.getLayoutParams().width);
    }

    @Test
    public void buttonsOpenTheirScreens() {
        MainActivity a = start(new LocalDateTime(NOW).plusDays(2), 0);
        // Parallel arrays: button i must open screen i. The Santa button goes to PreSantaActivity,
        // not to SantaActivity.
        int[] buttons = { R.id.infobutton, R.id.santabutton, R.id.qbutton, R.id.listbutton, R.id.settingsbutton };
        Class<?>[] screens = { Info.class, PreSantaActivity.class, QuoteActivity.class, ToDoList.class, Settings.class };
        for (int i = 0; i < buttons.length; i++) {
            a.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void infoShowsTheAppsText() {
        Info info = Robolectric.buildActivity(Info.class).setup().get();
        View text = shadowOf(info).getContentView();
        assertNotNull(text);
        String shown = "";
        // The Info layout's root is expected to be a ViewGroup whose every child is a TextView.
        // Their texts are joined so that the three strings can be searched in one place.
        ViewGroup group = (ViewGroup) text;
        for (int i = 0; i < group.getChildCount(); i++) {
            shown += ((TextView) group.getChildAt(i)).getText() + "\n";
        }
        assertTrue(shown.contains(info.getString(R.string.app_name)));
        assertTrue(shown.contains(info.getString(R.string.infotext)));
        assertTrue(shown.contains(info.getString(R.string.appwebsite)));
    }

    @Test
    public void ratePromptShowsWhenDueAndNoStopsIt() throws ReflectiveOperationException {
        // AppRate keeps the first context it was given; drop the one of an earlier test's app
        Field singleton = AppRate.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        // An install date 10 days back and 10 launches are written so that the prompt is due on
        // this launch.
        RuntimeEnvironment.getApplication().getSharedPreferences("android_rate_pref_file", 0).edit()
                .putLong("android_rate_install_date", System.currentTimeMillis() - 10L * 24 * 3600 * 1000)
                .putInt("android_rate_launch_times", 10).commit();
        MainActivity a = start(new LocalDateTime(NOW).plusDays(2), 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The default here is true, so the test also fails if the key is never written.
        assertFalse(prefs().getBoolean("wantsToRateApp", true));
    }

    @Test
    public void optionsMenuInflates() {
        MainActivity a = start(new LocalDateTime(NOW).plusDays(2), 0);
        RoboMenu menu = new RoboMenu(a);
        // onCreateOptionsMenu has to return true for the menu to be shown.
        assertTrue(a.onCreateOptionsMenu(menu));
        assertNotNull(menu.findItem(R.id.action_settings));
    }
}
